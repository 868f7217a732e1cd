/*
 * Carries a single notice string through its getter and setter.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 登录页活动公告
 */
public class ActivityAmountEntity extends BaseEntity {
    private String notice;

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
