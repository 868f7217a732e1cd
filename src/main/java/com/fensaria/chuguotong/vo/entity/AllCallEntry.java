/*
 * Bean for one call-log row: twelve string fields, each with a getter and a setter, and no
 * BaseEntity parent. Every value, including duration and both date fields, is text. Sorting or
 * arithmetic on them needs parsing by the caller, and nothing here checks or relates one field to
 * another.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 通话记录 (表 call)
 */
public class AllCallEntry {
    /**
     * Identifier kept as text; uniqueness is not checked here.
     */
    private String callId;
    private String callResult;
    private String called;
    private String caller;
    /**
     * calltype and type are two separate strings; nothing in this class ties one to the other.
     */
    private String calltype;
    private String createDate;
    private String displayname;
    private String duration;
    /**
     * A second date string next to createDate; the two are stored independently.
     */
    private String longDate;
    /**
     * Free text with no rule on its content in this class.
     */
    private String other;
    private String type;
    private String viewNumber;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallResult() {
        return callResult;
    }

    public void setCallResult(String callResult) {
        this.callResult = callResult;
    }

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLongDate() {
        return longDate;
    }

    public void setLongDate(String longDate) {
        this.longDate = longDate;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }
}
