/*
 * Searchable country entry holding a zone number, country code, country name and an English code,
 * all as strings. getFirstLetter gives the upper-case first pinyin letter or '#', as in the
 * contact and rate entities. The display name and photo URI are null, and compareTo returns 0 for
 * any pair.
 */
package com.fensaria.chuguotong.vo.entity;

import android.text.TextUtils;

public class CountryInfo extends SearchEntity{

    private String zoneNumber; // 区号

    private String ContryCode; // 国家编码

    private String ContryName; // 国家名称
    
    private String enCode;

    public CountryInfo() {
    
        super();
    }

    /**
     * enCode stays null until setEnCode runs.
     */
    public CountryInfo(String zoneNumber, String contryCode, String contryName) {
    
        super();
        this.zoneNumber = zoneNumber;
        ContryCode = contryCode;
        ContryName = contryName;
    }

    public String getZoneNumber() {
    
        return zoneNumber;
    }

    public void setZoneNumber(String zoneNumber) {
    
        this.zoneNumber = zoneNumber;
    }

    public String getContryCode() {
    
        return ContryCode;
    }

    public void setContryCode(String contryCode) {
    
        ContryCode = contryCode;
    }

    public String getContryName() {
    
        return ContryName;
    }

    public void setContryName(String contryName) {
    
        ContryName = contryName;
    }

    @Override
    public String toString() {
    
        return "ContryInfo [zoneNumber=" + zoneNumber + ", ContryCode=" + ContryCode + ", ContryName=" + ContryName
                + "]";
    }


    private static final String FORMAT = "^[a-z,A-Z].*$";

    public char getFirstLetter() {
        if (!TextUtils.isEmpty(getPinyin())) {
            String firstWords = String.valueOf(getPinyin().charAt(0)).toUpperCase();
            if (firstWords.matches(FORMAT)) {
                return firstWords.charAt(0);
            }
        }
        return '#';
    }

    @Override
    public String getDisplayName() {
        // Returns null, so any caller that shows SearchEntity display names must allow for null
        // with countries.
        return null;
    }

    @Override
    public int compareTo(Object another) {
        // Every pair compares equal, so a stable sort such as Collections.sort leaves countries in
        // their input order.
        return 0;
    }

    @Override
    public String getPhotoUri() {
        return null;
    }

    public String getEnCode() {
    
        return enCode;
    }

    public void setEnCode(String enCode) {
    
        this.enCode = enCode;
    }

}
