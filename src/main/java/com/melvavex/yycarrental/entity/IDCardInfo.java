package com.melvavex.yycarrental.entity;

import com.google.gson.Gson;

/**
 * 身份证识别信息
 */
public class IDCardInfo {
    private String num;//身份证号
    private String name;//姓名
    private String nationality;//民族
    private String birth;//出生日期
    private String address;//住址

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * One bare JSON member, without surrounding braces, for the hand-joined upload body:
     * "idCardInfo":{"num":...,"name":...,"nationality":...,"birth":...,"address":...}. Unset
     * fields are left out.
     */
    public String getIdCardResultJson() {
        return "\"idCardInfo\":" + new Gson().toJson(this);
    }
}
