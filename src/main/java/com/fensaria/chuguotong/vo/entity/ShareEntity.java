/*
 * Carries one QR code address string; it does not extend BaseEntity.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 分享信息
 */
public class ShareEntity {
    private String qrcodeaddr;

    public String getQrcodeaddr() {
        return qrcodeaddr;
    }

    public void setQrcodeaddr(String qrcodeaddr) {
        this.qrcodeaddr = qrcodeaddr;
    }
}
