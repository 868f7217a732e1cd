/*
 * Serializable result of a call-list query: the total fee and total talk time, both kept as
 * strings, plus the list of CallListEntity rows.
 */
package com.fensaria.chuguotong.vo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 呼叫记录列表
 */
public class CallListResultEntity implements Serializable {

	/** 总金额 150分*/
	private String totalFee;

	 /** 通话总时长 300秒*/
	private String totalSecond;

	/** 呼叫列表 */
	private List<CallListEntity> callList;

    public String getTotalFee() {
    
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
    
        this.totalFee = totalFee;
    }

    public String getTotalSecond() {
    
        return totalSecond;
    }

    public void setTotalSecond(String totalSecond) {
    
        this.totalSecond = totalSecond;
    }

    public List<CallListEntity> getCallList() {
    
        return callList;
    }

    /**
     * Stores the given list itself, so later changes to it show through getCallList; null is
     * accepted.
     */
    public void setCallList(List<CallListEntity> callList) {
    
        this.callList = callList;
    }

}
