/*
 * Recharge product bean that does not extend BaseEntity. Name, balance, real balance and order
 * number are kept as the strings given. checkId is the only int field and is 0 until setCheckId
 * runs.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 充值产品
 */
public class ProduceEntity {
    private String id;
    private String name;
    private String balance;
    /**
     * A second amount string next to balance; nothing here computes one from the other.
     */
    private String realBalance;
    private String orderNo;
    private int checkId;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRealBalance() {
        return realBalance;
    }

    public void setRealBalance(String realBalance) {
        this.realBalance = realBalance;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }
}
