/*
 * Converts a diagnosis history reply into a DiagnoseHistoryInfo whose data list holds a single
 * ExamPaperInfo carrying the total and the per-test entries. Each item of the "list" array becomes
 * one ExamPapersDataInfo with id, subject name, start time, accuracy and unit names. Any code
 * other than "200" keeps only the server message.
 */
package com.zalravia.web.gson.diagnoseHistory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 诊断历史解析
 */
public class DiagnoseHistoryParser extends BaseParser<DiagnoseHistoryInfo> {
    @Override
    public DiagnoseHistoryInfo parseJSON(String json) throws JSONException {

        DiagnoseHistoryInfo diagnoseHistoryInfo = null;

        if (json != null && !"".equals(json.trim())) {
            // Any non-blank reply yields a non-null result, even when the code is not "200".
            diagnoseHistoryInfo = new DiagnoseHistoryInfo();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            String code = this.getString(jsonObject, "code");
            if ("200".equals(code)) {
                List<ExamPaperInfo> data = new ArrayList<ExamPaperInfo>();//诊断历史信息
                List<ExamPapersDataInfo> papers = new ArrayList<ExamPapersDataInfo>();//每次诊断信息
                // One ExamPaperInfo holds the whole page: data holds it once, and its own data is
                // the full papers list of n entries.
                ExamPaperInfo examPaperInfo = new ExamPaperInfo();
                // mcode is set only on success and is not touched on the message branch.
                diagnoseHistoryInfo.setMcode(code);

                // The total is read as a string from the top level of the reply and is not counted
                // from the list.
                String total = this.getString(jsonObject, "total");//总数
                examPaperInfo.setTotal(total);
                data.add(examPaperInfo);

                JsonArray jsonArr_item = jsonObject.get("list").getAsJsonArray();
                for (int i = 0; i < jsonArr_item.size(); i++) {
                    ExamPapersDataInfo papersDataInfo = new ExamPapersDataInfo();
                    JsonObject jsonObject_item = jsonArr_item.get(i).getAsJsonObject();
                    String paperId = this.getString(jsonObject_item, "id");
                    papersDataInfo.setPaperId(paperId);
                    String subjectName = this.getString(jsonObject_item, "subjectName");
                    papersDataInfo.setSubjectName(subjectName);
                    String startTime = this.getString(jsonObject_item, "startTime");
                    papersDataInfo.setTime(startTime);
                    String accuracy = this.getString(jsonObject_item, "accuracy");
                    papersDataInfo.setAccuracy(accuracy);
                    String unitNames = this.getString(jsonObject_item, "unitNames");
                    papersDataInfo.setUnitName(unitNames);

                    papers.add(papersDataInfo);
                    // These setters store the same papers and data lists on every pass, so each
                    // new item shows through them. Example: 3 items give data of size 1 whose
                    // ExamPaperInfo holds 3 entries. With an empty array neither setter runs, so
                    // the result's data stays null even though total was read.
                    examPaperInfo.setData(papers);

                    diagnoseHistoryInfo.setData(data);
                }
            } else {
                // Only the message is kept here, so getData() returns null for this result.
                String itmedesc = this.getString(jsonObject, "message");
                diagnoseHistoryInfo.setMessage(itmedesc);
            }
        }
        return diagnoseHistoryInfo;
    }

}
