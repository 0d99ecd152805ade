/*
 * Turns a submit response into success or not: a CommonResponse carrying flag "200" on success,
 * and null otherwise.
 */
package com.zalravia.qiuruisi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

/**
 * 通用结果解析
 */
public class QiuruisiSubmitParser extends BaseParser<CommonResponse> {

    @Override
    public CommonResponse parseJSON(String json) throws JSONException {
        if (json == null || "".equals(json.trim()))
            return null;

        CommonResponse responseInfo = null;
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
            responseInfo = new CommonResponse();
            // The stored flag is always "200", since this line runs only inside that check.
            // Callers can treat any non-null result as success, and null as blank, unparsable or
            // rejected input.
            responseInfo.setFlag(returnFlag);
        }

        return responseInfo;
    }

}
