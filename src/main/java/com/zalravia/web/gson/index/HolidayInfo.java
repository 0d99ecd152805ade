/*
 * Holds the result of the holiday check: whether the day is off and the accompanying text. The
 * holiday parser fills it only on success code "0".
 */
package com.zalravia.web.gson.index;

import com.zalravia.web.gson.BaseDataInfo;

public class HolidayInfo extends BaseDataInfo {
    private boolean isOff;
    private String msg;
    public boolean isOff() {
        return isOff;
    }
    public void setOff(boolean isOff) {
        this.isOff = isOff;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
