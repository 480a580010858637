package com.melvavex.yycarrental.entity;

import com.google.gson.Gson;

/**
 * 驾驶证识别信息
 */
public class DriverCardInfo {
    private String num;//证号
    private String name;//姓名
    private String vehicle_type;//准驾车型
    private String issueDate;//初次领证日期
    private String start_date;//有效起始日期
    private String end_date;//有效截止日期

    public void setNum(String num) {
        this.num = num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    /**
     * One bare JSON member, without surrounding braces, for the hand-joined upload body:
     * "driveCardInfo":{"num":...,"name":...,"vehicle_type":...,"issueDate":...,"start_date":...,
     * "end_date":...}. Unset fields are left out.
     */
    public String getDriveCardResultJson() {
        return "\"driveCardInfo\":" + new Gson().toJson(this);
    }
}
