/*
 * Location with a country code, latitude and longitude, all strings with getters only; callers
 * parse the coordinates for numbers.
 */
package com.fensaria.chuguotong.vo.entity;

/**
 * 功能描述 : 位置信息
 */
public class LocationEntity extends BaseEntity {
    private String countrycode;
    private String lat;
    private String lng;

    public String getCountrycode() {
        return countrycode;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
