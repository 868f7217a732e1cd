/*
 * Carries one feedback content string on top of BaseEntity.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 意见反馈
 */
public class FeedBackEntity extends BaseEntity {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
