/*
 * Parses the initialization response into an InitInfo. It fills three timestamps, three question
 * strings, a codes string and three progress strings, and does so only when the response flag is
 * "200".
 */
package com.zalravia.qiuruisi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

public class InitParser extends BaseParser<InitInfo> {

    @Override
    public InitInfo parseJSON(String json) throws JSONException {
        // Null or blank input returns null before any parsing.
        if (json == null || "".equals(json.trim()))
            return null;

        InitInfo responseInfo = null;
        JsonParser parser = new JsonParser();
        JsonElement element = null;
        JsonObject jsonObject = null;

        // Malformed JSON, or JSON whose root is not an object, is caught, printed and returned as
        // null.
        try {
            element = parser.parse(json);
            jsonObject = element.getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return responseInfo;
        }

        String returnFlag = this.getString(jsonObject, "flag");

        // Any flag other than "200" also yields null, the same result as blank or malformed input.
        if ("200".equals(returnFlag)) {
            responseInfo = new InitInfo();
            // Long values come from getLong and text from getString. JSON keys differ from setter
            // names: for example, "codes" feeds setReturnCodes and "one" feeds setProgress1.
            responseInfo.setSysDate(getLong(jsonObject, "sysDate"));
            responseInfo.setOneDate(getLong(jsonObject, "oneDate"));
            responseInfo.setTwoDate(getLong(jsonObject, "twoDate"));
            responseInfo.setThreeDate(getLong(jsonObject, "threeDate"));
            responseInfo.setQuestionOne(getString(jsonObject, "questionOne"));
            responseInfo.setQuestionTwo(getString(jsonObject, "questionTwo"));
            responseInfo.setQuestionThree(getString(jsonObject, "questionThree"));
            responseInfo.setReturnCodes(getString(jsonObject, "codes"));
            responseInfo.setProgress1(getString(jsonObject, "one"));
            responseInfo.setProgress2(getString(jsonObject, "two"));
            responseInfo.setProgress3(getString(jsonObject, "three"));
        }

        return responseInfo;
    }
}
