/*
 * Parses a question list reply into a QuestionInfo holding one Question per item of the "list"
 * array. Unparseable JSON is logged and returns null, as do blank input and any code other than
 * "200". Each item's fields are copied by key into the matching setters, all as strings.
 */
package com.zalravia.web.gson.index;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.bean.Question;
import com.zalravia.web.gson.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 问题解析
 */
public class QuestionParser extends BaseParser<QuestionInfo> {
    @Override
    public QuestionInfo parseJSON(String json) throws JSONException {

        QuestionInfo questionInfo = null;
        if (json != null && !"".equals(json.trim())) {

            JsonParser parser = new JsonParser();
            JsonObject jsonObject;
            try {
                // Only this parse step is guarded. Exceptions thrown while reading fields later
                // are not caught in this method.
                jsonObject = parser.parse(json).getAsJsonObject();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("QuestionParser", ex.getLocalizedMessage(), ex);
                // questionInfo is still null at this point, so this returns null.
                return questionInfo;
            }
            String code = this.getString(jsonObject, "code");
            if ("200".equals(code)) {
                // The result is created only on success, so a code other than "200" returns null
                // and the server message is not kept.
                questionInfo = new QuestionInfo();
                List<Question> questions = new ArrayList<Question>();
                // An empty array gives a QuestionInfo with an empty list, not null.
                JsonArray jsonArr_item = jsonObject.get("list").getAsJsonArray();

                for (int i = 0; i < jsonArr_item.size(); i++) {
                    Question question = new Question();
                    JsonObject jsonObject_item = jsonArr_item.get(i).getAsJsonObject();
                    // Keys are looked up by exact name, so changing a key string here changes
                    // which reply field is read.
                    String questionId = this.getString(jsonObject_item, "questionId");
                    question.setQuestionId(questionId);
                    String title = this.getString(jsonObject_item, "questionTitle");
                    question.setTitle(title);
                    String subjectId = this.getString(jsonObject_item, "subjectId");
                    question.setSubjectId(subjectId);
                    String subjectName = this.getString(jsonObject_item, "subjectName");
                    question.setSubjectName(subjectName);
                    String content = this.getString(jsonObject_item, "content");
                    question.setContent(content);
                    // The createTimeStr value is stored as-is; no date parsing happens here.
                    String dataTime = this.getString(jsonObject_item, "createTimeStr");
                    question.setDataTime(dataTime);
                    String state = this.getString(jsonObject_item, "statusName");
                    question.setStatusName(state);
                    String score = this.getString(jsonObject_item, "evaluationStars");
                    question.setEvaluationStars(score);
                    String school = this.getString(jsonObject_item, "schoolName");
                    question.setSchoolName(school);
                    String nj = this.getString(jsonObject_item, "gradeName");
                    question.setGradeName(nj);
                    String js = this.getString(jsonObject_item, "questionSate");
                    question.setQuestionSate(js);
                    String audios = this.getString(jsonObject_item, "audioSrc");
                    question.setAudios_src(audios);
                    questions.add(question);
                }
                questionInfo.setQuestion(questions);
                // On success this early return and the final one give the same object. The final
                // return covers blank input and codes other than "200", both of which give null.
                return questionInfo;
            }
        }
        return questionInfo;
    }
}
