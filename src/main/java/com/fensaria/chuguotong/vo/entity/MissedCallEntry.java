/*
 * Serializable record of one missed-call event: call and extension ids, caller and callee with
 * their types, start and end times, a timestamp and a handling status, all kept as strings. It has
 * getters, setters and a toString that prints every field, with no checks on what is stored.
 */
package com.fensaria.chuguotong.vo.entity;

import java.io.Serializable;

/**
 * BaseEntity is not Serializable, so on deserialization Java runs its no-argument constructor; it
 * holds no state, so nothing is lost.
 */
public class MissedCallEntry extends BaseEntity implements Serializable {

    /**
     * Record id, kept apart from callId.
     */
    private String id;

    private String callId; // 通话ID

    private String event; // 呼叫事件

    private String dsid; // 免费电话分机号

    private String callerType; // 主叫类型

    private String caller; // 主叫号码

    private String calledType; // 被叫类型

    private String called; // 被叫号码

    /**
     * The fixed-width, zero-padded pattern lets two such strings compare in time order with
     * String.compareTo, e.g. day 09 at 08:00:00 before day 10 at 07:00:00.
     */
    private String createDate; // 通话开始时间:yyyy-MM-dd HH:mm:ss

    /**
     * Also text, so parse timestamps before comparing them: as strings "9" sorts after "10".
     */
    private String longDate; // 时间戳

    private String updateDate; // 呼叫结束时间:yyyy-MM-dd HH:mm:ss

    /**
     * Held as text, so test it with equals, e.g. "1".equals(getStatus()), not ==.
     */
    private String status; // 状态：0未处理 1处理

    public String getCallId() {

        return callId;
    }

    public void setCallId(String callId) {

        this.callId = callId;
    }

    public String getEvent() {

        return event;
    }

    public void setEvent(String event) {

        this.event = event;
    }

    public String getDsid() {

        return dsid;
    }

    public void setDsid(String dsid) {

        this.dsid = dsid;
    }

    public String getCallerType() {

        return callerType;
    }

    public void setCallerType(String callerType) {

        this.callerType = callerType;
    }

    public String getCaller() {

        return caller;
    }

    public void setCaller(String caller) {

        this.caller = caller;
    }

    public String getCalledType() {

        return calledType;
    }

    public void setCalledType(String calledType) {

        this.calledType = calledType;
    }

    public String getCalled() {

        return called;
    }

    public void setCalled(String called) {

        this.called = called;
    }

    public String getCreateDate() {

        return createDate;
    }

    public void setCreateDate(String createDate) {

        this.createDate = createDate;
    }

    public String getLongDate() {

        return longDate;
    }

    public void setLongDate(String longDate) {

        this.longDate = longDate;
    }

    public String getUpdateDate() {

        return updateDate;
    }

    public void setUpdateDate(String updateDate) {

        this.updateDate = updateDate;
    }

    public String getStatus() {

        return status;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    @Override
    public String toString() {

        return "MissedCallEntry [id=" + id + ", callId=" + callId + ", event=" + event + ", dsid=" + dsid
                + ", callerType=" + callerType + ", caller=" + caller + ", calledType=" + calledType + ", called="
                + called + ", createDate=" + createDate + ", longDate=" + longDate + ", updateDate=" + updateDate
                + ", status=" + status + "]";
    }

}
