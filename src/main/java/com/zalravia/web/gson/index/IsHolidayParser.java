/*
 * Parses a holiday check reply into a HolidayInfo. It returns null for blank input, for a code
 * other than "0", or for any exception raised while reading.
 */
package com.zalravia.web.gson.index;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

/**
 * 非节假日参数解析
 */
public class IsHolidayParser extends BaseParser<HolidayInfo> {
    @Override
    public HolidayInfo parseJSON(String json) throws JSONException {
        HolidayInfo holidayInfo = null;
        if (json != null && !"".equals(json.trim())) {
            JsonParser parser = new JsonParser();
            try {
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                // The data object is fetched before the code is checked, so a reply without one
                // throws here and ends in the catch, whatever its code.
                JsonObject obj = jsonObject.get("data").getAsJsonObject();
                String itmcode = this.getString(jsonObject, "code");
                // Success here is "0", not the "200" used by the other parsers.
                if ("0".equals(itmcode)) {
                    boolean isHo = obj.get("isoff").getAsBoolean();
                    String msg = obj.get("msg").getAsString();
                    holidayInfo = new HolidayInfo();
                    holidayInfo.setOff(isHo);
                    holidayInfo.setMsg(msg);
                }
            } catch (Exception ex) {
                // The exception is logged and swallowed, so callers get null instead of a
                // JSONException.
                ex.printStackTrace();
                Log.e("IsHolidayParser", ex.getLocalizedMessage(), ex);
            }
        }
        return holidayInfo;
    }
}
