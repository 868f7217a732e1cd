/*
 * Exposes one download string, read-only, on top of BaseEntity.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 软件更新
 */
public class SoftUpdate extends BaseEntity {
    private String download;

    public String getDownload() {
        return download;
    }
}
