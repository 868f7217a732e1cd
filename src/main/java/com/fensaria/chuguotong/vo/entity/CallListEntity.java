/*
 * Serializable record for one row of a call list, returned with totals inside
 * CallListResultEntity. Every field is a String, numeric ones such as duration, amount and rate
 * included, so callers parse and format them. Coded fields keep their codes as text, so compare
 * them with equals, e.g. "2".equals(getCallType()) rather than ==. The class offers getters and
 * setters only, with no checks on what is stored.
 */
package com.fensaria.chuguotong.vo.entity;

import java.io.Serializable;

/**
 * 呼叫记录实体类
 */
public class CallListEntity implements Serializable {

    /** 用户号码 */
	private String mobile;

	 /** 季度 如:2015-01 */
	private String createDate;

    /** 呼叫类型 0：RingBack 1:Offer */
	private String cdrType;

    /** 通话时间 如：2014-12-08 13:54:50 */
	private String callTime;

    /** 被叫方号码 */
	private String calledNo;

    /** 呼叫类型 1:国内转接 2:国际回拨 3:普通话 4:其它 5:国内直连 6:国际电话 100:VoIP呼入 */
	private String callType;

    /** 等待通话计费 1:计费，0:不计费 */
	private String waitingTime;

    /** 通话时长 */
	private String duration;

    /** 话费 */
	private String amount;

    /** 资费费率 */
	private String rate;

    /** 呼叫方式编码(固定值) */
	private String callModeCode;

    /** 显示号码类型 0:主叫显示被叫 1：网内号码 2:中间号码 3:原始号码 */
	private String showNumberType;

    public String getMobile() {
    
        return mobile;
    }

    public void setMobile(String mobile) {
    
        this.mobile = mobile;
    }

    public String getCdrType() {
    
        return cdrType;
    }

    public void setCdrType(String cdrType) {
    
        this.cdrType = cdrType;
    }

    public String getCallTime() {
    
        return callTime;
    }

    public void setCallTime(String callTime) {
    
        this.callTime = callTime;
    }

    public String getCalledNo() {
    
        return calledNo;
    }

    public void setCalledNo(String calledNo) {
    
        this.calledNo = calledNo;
    }

    public String getCallType() {
    
        return callType;
    }

    public void setCallType(String callType) {
    
        this.callType = callType;
    }

    public String getWaitingTime() {
    
        return waitingTime;
    }

    public void setWaitingTime(String waitingTime) {
    
        this.waitingTime = waitingTime;
    }

    /**
     * Returned as stored text; turn it into a number with a parse call such as Integer.parseInt,
     * which throws NumberFormatException on empty or non-numeric text.
     */
    public String getDuration() {
    
        return duration;
    }

    public void setDuration(String duration) {
    
        this.duration = duration;
    }

    public String getAmount() {
    
        return amount;
    }

    public void setAmount(String amount) {
    
        this.amount = amount;
    }

    public String getRate() {
    
        return rate;
    }

    public void setRate(String rate) {
    
        this.rate = rate;
    }

    public String getCallModeCode() {
    
        return callModeCode;
    }

    public void setCallModeCode(String callModeCode) {
    
        this.callModeCode = callModeCode;
    }

    public String getShowNumberType() {
    
        return showNumberType;
    }

    public void setShowNumberType(String showNumberType) {
    
        this.showNumberType = showNumberType;
    }

    /**
     * These accessors sit last although createDate is declared second; they read and write that
     * second field.
     */
    public String getCreateDate() {
    
        return createDate;
    }

    public void setCreateDate(String createDate) {
    
        this.createDate = createDate;
    }

}
