/*
 * Holds sign-in values as strings: mobile number, promo code, session id and verification code,
 * each with a getter and a setter. This class checks none of them for presence or format.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 登录信息
 */
public class LoginEntity extends BaseEntity {
    private String mobile;
    private String promocode;
    private String sessionId;
    private String verifyCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
