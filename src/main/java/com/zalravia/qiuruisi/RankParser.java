/*
 * Parses a leaderboard response into a ScoreRankList. For flag "200", each object in the "list"
 * array becomes a ScoreRankInfo holding id, name, score and address strings, kept in array order.
 * Blank, unparsable or other-flag input yields null.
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

/**
 * 排行榜数据解析
 */
public class RankParser extends BaseParser<ScoreRankList> {
    @Override
    public ScoreRankList parseJSON(String json) throws JSONException {
        if (json == null || "".equals(json.trim()))
            return null;

        ScoreRankList responseInfo = null;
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
            responseInfo = new ScoreRankList();
            List<ScoreRankInfo> rankInfoList = new ArrayList<>();
            // This runs outside the try block. A "200" response with no "list" key throws
            // NullPointerException to the caller, and a non-object item throws at getAsJsonObject.
            JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();
            ScoreRankInfo scoreRankInfo = null;
            for (int i = 0; i < jsonArray.size(); i++) {
                scoreRankInfo = new ScoreRankInfo();
                JsonObject jsonObject_item = jsonArray.get(i).getAsJsonObject();
                // Keys are read exactly as spelled here, "edcationId" for the id and "contiyName"
                // for the address, and each must match the response key character for character.
                scoreRankInfo.setId(getString(jsonObject_item, "edcationId"));
                scoreRankInfo.setName(getString(jsonObject_item, "name"));
                // Score stays a string, so this parser does no sorting or numeric comparison.
                scoreRankInfo.setScore(getString(jsonObject_item, "score"));
                scoreRankInfo.setAddress(getString(jsonObject_item, "contiyName"));
                rankInfoList.add(scoreRankInfo);
            }
            responseInfo.setRankList(rankInfoList);
        }

        return responseInfo;
    }

}
