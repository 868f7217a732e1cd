/*
 * Searchable result of a rate lookup between two countries: the user's number, origin and
 * destination country details, the rate with its name, code and type, a service status, and a
 * status code with message, all as strings. getFirstLetter gives the upper-case first pinyin
 * letter or '#'. The SearchEntity display name and photo URI are null and compareTo returns 0, so
 * these entries carry data but supply no sort order or display text.
 */
package com.fensaria.chuguotong.vo.entity;

import android.text.TextUtils;

public class RateEntity extends SearchEntity {

    /**
     * Kept fixed at 1, so serialized forms stay readable while it is unchanged; changing it makes
     * older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The org_ and dest_ fields form two matching sets of four: country code, country name, area
     * code and English name.
     */
    private String org_countrycode; // 始发国家编码

    private String mobile; // 用户号码

    private String dest_countrycode; // 目的国家编码

    private String servicestatus; // 服务状态

    private String ratetype; // 费率类型

    /**
     * code, info and servicestatus are stored as text and not interpreted here; compare them with
     * equals.
     */
    private String code; // 状态码

    private String info; // 消息体

    private String org_countryname; // 起始国家名称

    private String org_areacode; // 起始区码

    private String org_encode; // 起始国家英文名称

    /**
     * The rate stays text; no unit or currency is fixed here, so parse it before any arithmetic.
     */
    private String rate; // 资费

    private String ratename; // 费率名称

    private String ratecode; // 费率编码

    private String dest_countryname; // 目标国家名称

    private String dest_areacode; // 目的区码

    private String dest_encode; // 目的国家英文名称

    

    public String getMobile() {
    
        return mobile;
    }

    public void setMobile(String mobile) {
    
        this.mobile = mobile;
    }

    public String getOrg_countrycode() {

        return org_countrycode;
    }

    public void setOrg_countrycode(String org_countrycode) {

        this.org_countrycode = org_countrycode;
    }

    public String getDest_countrycode() {

        return dest_countrycode;
    }

    public void setDest_countrycode(String dest_countrycode) {

        this.dest_countrycode = dest_countrycode;
    }

    public String getServicestatus() {

        return servicestatus;
    }

    public void setServicestatus(String servicestatus) {

        this.servicestatus = servicestatus;
    }

    public String getRatetype() {

        return ratetype;
    }

    public void setRatetype(String ratetype) {

        this.ratetype = ratetype;
    }

    public String getCode() {

        return code;
    }

    public void setCode(String code) {

        this.code = code;
    }

    public String getInfo() {

        return info;
    }

    public void setInfo(String info) {

        this.info = info;
    }

    public String getOrg_countryname() {

        return org_countryname;
    }

    public void setOrg_countryname(String org_countryname) {

        this.org_countryname = org_countryname;
    }

    public String getOrg_areacode() {

        return org_areacode;
    }

    public void setOrg_areacode(String org_areacode) {

        this.org_areacode = org_areacode;
    }

    public String getOrg_encode() {

        return org_encode;
    }

    public void setOrg_encode(String org_encode) {

        this.org_encode = org_encode;
    }

    public String getRate() {

        return rate;
    }

    public void setRate(String rate) {

        this.rate = rate;
    }

    public String getRatename() {

        return ratename;
    }

    public void setRatename(String ratename) {

        this.ratename = ratename;
    }

    public String getRatecode() {

        return ratecode;
    }

    public void setRatecode(String ratecode) {

        this.ratecode = ratecode;
    }

    public String getDest_countryname() {

        return dest_countryname;
    }

    public void setDest_countryname(String dest_countryname) {

        this.dest_countryname = dest_countryname;
    }

    public String getDest_areacode() {

        return dest_areacode;
    }

    public void setDest_areacode(String dest_areacode) {

        this.dest_areacode = dest_areacode;
    }

    public String getDest_encode() {

        return dest_encode;
    }

    public void setDest_encode(String dest_encode) {

        this.dest_encode = dest_encode;
    }
    
    private static final String FORMAT = "^[a-z,A-Z].*$";
    
    /**
     * Same rule as the other search entities: pinyin "faguo" gives 'F', and a pinyin that is empty
     * or starts with a digit gives '#'.
     */
    public char getFirstLetter() {
        if (!TextUtils.isEmpty(getPinyin())) {
            String firstWords = String.valueOf(getPinyin().charAt(0)).toUpperCase();
            if (firstWords.matches(FORMAT)) {
                return firstWords.charAt(0);
            }
        }
        return '#';
    }

    /**
     * Static accessor for the serialVersionUID above; always returns 1.
     */
    public static long getSerialversionuid() {
    
        return serialVersionUID;
    }

    @Override
    public String toString() {
    
        return "RateEntity [org_countrycode=" + org_countrycode + ", dest_countrycode=" + dest_countrycode
                + ", servicestatus=" + servicestatus + ", ratetype=" + ratetype + ", code=" + code + ", info=" + info
                + ", org_countryname=" + org_countryname + ", org_areacode=" + org_areacode + ", org_encode="
                + org_encode + ", rate=" + rate + ", ratename=" + ratename + ", ratecode=" + ratecode
                + ", dest_countryname=" + dest_countryname + ", dest_areacode=" + dest_areacode + ", dest_encode="
                + dest_encode + "]";
    }

    @Override
    public int compareTo(Object another) {
        // All pairs compare equal, so a stable sort leaves rate entries in the order given.
        return 0;
    }

    @Override
    public String getPhotoUri() {
        // Both this override and getDisplayName return null, which callers of SearchEntity must
        // allow for.
        return null;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

}
