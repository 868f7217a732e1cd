/*
 * Base for searchable records. Subclasses supply the photo URI and display name. The shared fields
 * hold id, local name, phone number and pinyin, plus three highlighted copies that stay null until
 * their setters run. Comparable is implemented raw and without compareTo, so each concrete
 * subclass must write its own. Being Serializable, the fields of a subclass are serialized along
 * with these.
 */
package com.fensaria.chuguotong.vo.entity;

import java.io.Serializable;

/**
 * 功能描述 : 可被检索的条目: 名称、号码、拼音与检索高亮后的文本
 */
public abstract class SearchEntity extends BaseEntity implements Comparable, Serializable {
    protected String id;
    protected String localname;
    protected String phoneNum;
    protected String pinyin;
    /**
     * Display copies set from outside this class; each is null until its setter is called.
     */
    private String hlName;
    private String hlNamePinyin;
    private String hlPhoneNum;

    public abstract String getPhotoUri();

    public abstract String getDisplayName();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getHlName() {
        return hlName;
    }

    public void setHlName(String hlName) {
        this.hlName = hlName;
    }

    public String getHlNamePinyin() {
        return hlNamePinyin;
    }

    public void setHlNamePinyin(String hlNamePinyin) {
        this.hlNamePinyin = hlNamePinyin;
    }

    public String getHlPhoneNum() {
        return hlPhoneNum;
    }

    public void setHlPhoneNum(String hlPhoneNum) {
        this.hlPhoneNum = hlPhoneNum;
    }
}
