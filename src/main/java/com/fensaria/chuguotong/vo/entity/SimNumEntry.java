/*
 * Holds a SIM card's ICCID, IMSI and card number as strings on top of BaseEntity, stored as given
 * with no format check.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : SIM 卡信息
 */
public class SimNumEntry extends BaseEntity {
    private String iccid;
    private String imsi;
    private String simcardno;

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setSimcardno(String simcardno) {
        this.simcardno = simcardno;
    }
}
