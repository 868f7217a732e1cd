package com.fensaria.chuguotong.ui.view.countrypicker;

import com.fensaria.chuguotong.vo.entity.CountryInfo;

/**
 * 选择国家后的回调
 */
public interface CountryPickListener {
	void onCountrySelected(CountryInfo country);
}
