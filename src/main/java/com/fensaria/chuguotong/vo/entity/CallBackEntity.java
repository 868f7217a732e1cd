/*
 * Mutable holder for the five strings of one call-back: the caller, the callee, the number shown,
 * the call time and the relay platform. Setters store values as given with no checks, and toString
 * prints all five.
 */
package com.fensaria.chuguotong.vo.entity;

public class CallBackEntity extends BaseEntity{

    private String fromPhone; //主叫号码

    private String toPhone; // 被叫号码

    private String mobile; // 显示号码

    /**
     * Kept as text, and no date format is parsed or enforced here, so callers must agree on one.
     */
    private String currentTime; // 呼叫时间

    private String forWordPhone; // 中继平台

    public String getFromPhone() {
    
        return fromPhone;
    }

    public void setFromPhone(String fromPhone) {
    
        this.fromPhone = fromPhone;
    }

    public String getToPhone() {
    
        return toPhone;
    }

    public void setToPhone(String toPhone) {
    
        this.toPhone = toPhone;
    }

    public String getMobile() {
    
        return mobile;
    }

    public void setMobile(String mobile) {
    
        this.mobile = mobile;
    }

    public String getCurrentTime() {
    
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
    
        this.currentTime = currentTime;
    }

    public String getForWordPhone() {
    
        return forWordPhone;
    }

    public void setForWordPhone(String forWordPhone) {
    
        this.forWordPhone = forWordPhone;
    }

    @Override
    public String toString() {
    
        // Null fields appear as the word null.
        return "CallBackEntity [fromPhone=" + fromPhone + ", toPhone=" + toPhone + ", mobile=" + mobile
                + ", currentTime=" + currentTime + ", forWordPhone=" + forWordPhone + "]";
    }

}
