/*
 * Holds one recharge record on top of BaseEntity: amount, mobile number, refilling time, remark
 * and type. Amount and time are plain strings, so a caller that needs numbers or dates parses them
 * itself.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 充值记录
 */
public class AccountsRHEntry extends BaseEntity {
    private String amount;
    private String mobile;
    /**
     * Time kept as raw text, in whatever form the setter received.
     */
    private String refillingtime;
    private String remark;
    private String type;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRefillingtime() {
        return refillingtime;
    }

    public void setRefillingtime(String refillingtime) {
        this.refillingtime = refillingtime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(String type) {
        this.type = type;
    }
}
