/*
 * Parses a personal score response into a PersonalScoreListBean. When the flag is "200", it walks
 * the "list" array and turns each object into a PersonalScoreInfo built from its three question
 * keys, keeping array order. Blank, unparsable or non-"200" input yields null.
 */
package com.zalravia.qiuruisi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PersonalScoreParser extends BaseParser<PersonalScoreListBean> {
    @Override
    public PersonalScoreListBean parseJSON(String json) throws JSONException {
        if (json == null || "".equals(json.trim()))
            return null;

        PersonalScoreListBean responseInfo = null;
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
            responseInfo = new PersonalScoreListBean();
            List<PersonalScoreInfo> scoreInfoList = new ArrayList<>();
            // This runs outside the try block. A "200" response with no "list" key makes get
            // return null, and the call throws NullPointerException to the caller. A non-object
            // array item likewise throws at getAsJsonObject.
            JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();
            // The reference is reused, but each pass assigns a new object, so every list entry is
            // distinct.
            PersonalScoreInfo scoreInfo = null;
            for (int i = 0; i < jsonArray.size(); i++) {
                scoreInfo = new PersonalScoreInfo();
                JsonObject jsonObject_item = jsonArray.get(i).getAsJsonObject();
                scoreInfo.setScoreQuestion1(getString(jsonObject_item, "questionOne"));
                scoreInfo.setScoreQuestion2(getString(jsonObject_item, "questionTwo"));
                scoreInfo.setScoreQuestion3(getString(jsonObject_item, "questionThree"));
                scoreInfoList.add(scoreInfo);
            }
            // An empty array still gives a non-null bean with an empty list.
            responseInfo.setScoreList(scoreInfoList);
        }

        return responseInfo;
    }
}
