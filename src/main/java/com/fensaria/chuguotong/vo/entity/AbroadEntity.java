/*
 * Mutable holder for five strings: a platform number, a forward number, an outbound platform
 * number, and a country code and name. Each field has a plain getter and setter with no checks, so
 * any value, null included, is stored as given.
 */
package com.fensaria.chuguotong.vo.entity;

public class AbroadEntity extends BaseEntity {
	
	private String platFormNum;
	private String forWordNum;
	private String platFormNumOut;
	
	private String countrycode;
	private String countryname;

	public String getPlatFormNum() {
	
	    return platFormNum;
	}

	public void setPlatFormNum(String platFormNum) {
	
	    this.platFormNum = platFormNum;
	}

	public String getForWordNum() {
	
	    return forWordNum;
	}

	public void setForWordNum(String forWordNum) {
	
	    this.forWordNum = forWordNum;
	}

	public String getCountrycode() {
	
	    return countrycode;
	}

	public void setCountrycode(String countrycode) {
	
	    this.countrycode = countrycode;
	}

	public String getCountryname() {
	
	    return countryname;
	}

	public void setCountryname(String countryname) {
	
	    this.countryname = countryname;
	}

	public String getPlatFormNumOut() {
	    return platFormNumOut;
	}

	public void setPlatFormNumOut(String platFormNumOut) {
	    this.platFormNumOut = platFormNumOut;
	}

	@Override
	public String toString() {
	
	    // Lists platFormNumOut right after platFormNum rather than in declaration order, and null
	    // fields print as the word null.
	    return "AbroadEntity [platFormNum=" + platFormNum + ", platFormNumOut=" + platFormNumOut + ", forWordNum="
	            + forWordNum + ", countrycode=" + countrycode + ", countryname=" + countryname + "]";
	}

}
