/*
 * Turns a subject list reply into SubjectInfo. The text is first parsed into a JSON object, and
 * only code "200" is accepted. For each element of list, subjectId and name are copied into a new
 * Subject. Only that first parse sits inside the try.
 */
package com.zalravia.web.gson.subject;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.bean.Subject;
import com.zalravia.web.gson.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 学科解析
 */
public class SubjectParser extends BaseParser<SubjectInfo> {

	/**
	 * code 为 "200" 时返回 list 中的学科（服务器顺序）；空文本、无法解析或其他 code 返回 null。
	 */
	@Override
	public SubjectInfo parseJSON(String json) throws JSONException {
		SubjectInfo subjectInfo = null;
		if (json != null && !"".equals(json.trim())) {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject;
			try {
				jsonObject = parser.parse(json).getAsJsonObject();
			} catch (Exception ex) {
				Log.e("SubjectParser", ex.getLocalizedMessage(), ex);
				// subjectInfo is still null at this point, so text that cannot be parsed returns
				// null.
				return subjectInfo;
			}
			String code = this.getString(jsonObject, "code");
			// "200".equals treats a missing code (null) as failure. A numeric 200 also matches,
			// because getString reads numbers as text.
			if ("200".equals(code)) {
				subjectInfo = new SubjectInfo();
				List<Subject> subjects = new ArrayList<Subject>();
				// Once code is "200", list must be present and must be an array. The loop keeps
				// the array's order.
				JsonArray jsonArr_item = jsonObject.get("list").getAsJsonArray();
				for (int i = 0; i < jsonArr_item.size(); i++) {
					JsonObject jsonObject_item = jsonArr_item.get(i).getAsJsonObject();
					Subject subject = new Subject();
					// A key missing from an item becomes a null field instead of a failure.
					subject.setSubjectId(this.getString(jsonObject_item, "subjectId"));
					subject.setName(this.getString(jsonObject_item, "name"));
					subjects.add(subject);
				}
				subjectInfo.setSubject(subjects);
			}
		}
		return subjectInfo;
	}
}
