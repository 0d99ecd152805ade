/*
 * Reads the token from a token response. It returns a QiNiuToken holding the "token" value when
 * the flag is "200", and null for blank, unparsable or other-flag input.
 */
package com.zalravia.qiuruisi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

/**
 * 七牛Token获取解析
 */
public class QiNiuParser extends BaseParser<QiNiuToken> {

    @Override
    public QiNiuToken parseJSON(String json) throws JSONException {
        if (json == null || "".equals(json.trim()))
            return null;

        QiNiuToken responseInfo = null;
        JsonParser parser = new JsonParser();
        JsonElement element = null;
        JsonObject jsonObject = null;

        try {
            element = parser.parse(json);
            jsonObject = element.getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return responseInfo;
        }

        String returnFlag = this.getString(jsonObject, "flag");

        if ("200".equals(returnFlag)) {
            responseInfo = new QiNiuToken();
            // Only the token key is read. A "200" response yields a non-null QiNiuToken whatever
            // the token value turns out to be.
            responseInfo.setToken(getString(jsonObject, "token"));
        }

        return responseInfo;
    }

}
