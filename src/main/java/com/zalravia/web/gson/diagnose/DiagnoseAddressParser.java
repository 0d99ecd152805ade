/*
 * Parses a reply that carries a URL and keeps either the URL or the server message.
 */
package com.zalravia.web.gson.diagnose;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

/**
 * 获取考试卷地址信息
 */
public class DiagnoseAddressParser extends BaseParser<DiagnoseAddressInfo> {
    @Override
    public DiagnoseAddressInfo parseJSON(String json) throws JSONException {

        DiagnoseAddressInfo tcPaperInfo = null;

        if (json != null && !"".equals(json.trim())) {
            // The object is created before the code is checked, so any non-blank reply yields a
            // non-null result.
            tcPaperInfo = new DiagnoseAddressInfo();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            String code = this.getString(jsonObject, "code");
            // On "200" only the url is stored. Any other code stores the message instead, and the
            // code itself is never recorded.
            if ("200".equals(code)) {
                String url = this.getString(jsonObject, "url");
                tcPaperInfo.setData(url);
            } else {
                String itmedesc = this.getString(jsonObject, "message");
                tcPaperInfo.setMessage(itmedesc);
            }
        }
        return tcPaperInfo;
    }
}
