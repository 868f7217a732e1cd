/*
 * Collects identity data for nearby cells from TelephonyManager.getAllCellInfo into a JSON array
 * of small objects, one per usable GSM, WCDMA or LTE cell. getCellInfo gets the list and branches
 * on the cell type. add writes one object with fixed key names and drops cells whose country code
 * is unknown. Any failure to read the list gives an empty array rather than an exception.
 */
package com.fensaria.chuguotong.ui.location;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 功能描述 : 读取周围基站. 每个基站一个 JSON 对象:
 * cell_id, location_area_code, mobile_country_code (字符串, 如 "460"), mobile_network_code.
 * 只收 GSM / WCDMA / LTE 基站 (CDMA 没有 MCC); MCC 未知的不收.
 */
public class CellInfoHelper {

	private final Context mContext;

	public CellInfoHelper(Context context) {
		mContext = context;
	}

	/** 没有权限、没有 SIM 或读取失败时返回空数组 */
	public JSONArray getCellInfo() {
		JSONArray array = new JSONArray();
		List<CellInfo> infos = null;
		// getAllCellInfo throws SecurityException without location permission; that case returns
		// the still-empty array.
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				infos = tm.getAllCellInfo();
			}
		} catch (SecurityException e) {
			return array;
		}
		// The platform may return null, for example when no cell data is available yet.
		if (infos == null) {
			return array;
		}
		for (CellInfo info : infos) {
			try {
				if (info instanceof CellInfoGsm) {
					CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
					add(array, id.getCid(), id.getLac(), id.getMcc(), id.getMnc());
				} else if (info instanceof CellInfoWcdma) {
					CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
					add(array, id.getCid(), id.getLac(), id.getMcc(), id.getMnc());
				} else if (info instanceof CellInfoLte) {
					CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
					// LTE has no LAC or CID, so the cell identity and tracking area code fill the
					// same two keys.
					add(array, id.getCi(), id.getTac(), id.getMcc(), id.getMnc());
				}
			} catch (JSONException e) {
				// 跳过这个基站
			}
		}
		return array;
	}

	private void add(JSONArray array, int cellId, int areaCode, int mcc, int mnc) throws JSONException {
		// Integer.MAX_VALUE is the platform's "unavailable" value for these fields, so cells with
		// no known country code are skipped.
		if (mcc == Integer.MAX_VALUE) {
			return;
		}
		JSONObject cell = new JSONObject();
		cell.put("cell_id", cellId);
		cell.put("location_area_code", areaCode);
		// The country code is stored as a string while the other three fields stay numeric,
		// matching the format documented on the class.
		cell.put("mobile_country_code", String.valueOf(mcc));
		cell.put("mobile_network_code", mnc);
		array.put(cell);
	}
}
