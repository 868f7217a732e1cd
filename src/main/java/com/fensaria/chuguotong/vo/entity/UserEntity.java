/*
 * Holds a user's balance and mobile number as strings; the balance is text, so any arithmetic
 * needs parsing.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 用户信息
 */
public class UserEntity extends BaseEntity {
    private String balance;
    private String mobile;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
