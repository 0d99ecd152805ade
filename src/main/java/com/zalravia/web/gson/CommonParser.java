/*
 * Turns a JSON reply into a BaseDataInfo that records only a success code.
 */
package com.zalravia.web.gson;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;

/**
 * 公用解析
 */
public class CommonParser extends BaseParser<BaseDataInfo> {
    @Override
    public BaseDataInfo parseJSON(String json) throws JSONException {
        BaseDataInfo baseInfo = null;
        // Null, empty or blank input returns null without any parsing.
        if (json != null && !"".equals(json.trim())) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            String itmcode = this.getString(jsonObject, "code");
            // Any code other than "200" leaves the result null, so callers cannot tell a failure
            // reply from empty input.
            if ("200".equals(itmcode)) {
                baseInfo = new BaseDataInfo();
                baseInfo.setMcode(itmcode);
            }
        }
        return baseInfo;
    }
}
