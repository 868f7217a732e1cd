/*
 * Builds request parameters and handles server replies for call forwarding, destination numbers
 * and SIM data, on top of BaseLogic's request cycle. buildParams picks a fill method by a numeric
 * code, and each fill method adds the shared common parameters plus any entity fields.
 * onResponseReceived parses the reply JSON, saves selected values in PreferenceStore and reports
 * success or failure to ObserverManager under the event code. A successful SIM_INFO reply also
 * starts a second, forwarding request through the shared singleton. The forwarding mode and alarm
 * settings are read and written directly in preferences.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;

import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.fensaria.chuguotong.logic.util.JsonMapper;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.vo.entity.AbroadEntity;
import com.fensaria.chuguotong.vo.entity.BaseEntity;
import com.fensaria.chuguotong.vo.entity.LocationEntity;
import com.fensaria.chuguotong.vo.entity.SimNumEntry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AbroadLogic extends BaseLogic {
	private static final String TAG = AbroadLogic.class.getSimpleName();
	
	/**
	 * Key lists handed to JsonMapper.parseToMap for the destination-number and SIM replies.
	 */
	private String[] abroadKeys;
	private String[] simKeys;
	private static AbroadLogic instance;
	
	/**
	 * Creates the single instance lazily under the class lock; later calls return it and ignore
	 * their context argument.
	 */
	public static synchronized AbroadLogic getInstance(Context context) {
		if(instance == null) {
			instance = new AbroadLogic(context);
		}
		
		return instance;
	}
	
	private AbroadLogic(Context context) {
		super(context);
		initKeys();
	}
	
	/**
	 * These key lists must match the JSON field names later read with map.get in onResponseReceived.
	 */
	private void initKeys() {
		abroadKeys = new String[] {
			"code", "destno", "destno1", "info"
		};
		
		simKeys = new String[] {
			"iccid", "imsi", "simcardno"
		};
	}

	@Override
	protected void buildParams(Map<String, String> params, BaseEntity entity, int eventCode) {
		if(eventCode == 2004) {
			fillBaseParams(params, entity);
		} else if(eventCode == 2005) {
			fillAbroadParams(params, entity);
		} else if(eventCode == 2013) {
			fillLocationParams(params, entity);
		} else if(eventCode == 2019) {
			fillSimParams(params, entity);
		} else if(eventCode == 2024) {
			fillCommonParams(params);
		} else if(eventCode == 2027) {
			fillDefaultParams(params);
		} else if(eventCode == 2028) {
			fillStoredSimParams(params);
		}
	}
	
	public void fillBaseParams(Map<String, String> params, BaseEntity entity) {
	    addCommonParams(params,"");
	}
	
	public void fillAbroadParams(Map<String, String> params, BaseEntity entity) {
	    AbroadEntity abroadEntity = (AbroadEntity) entity;
	    addCommonParams(params,"");
	    // The number and country code are both sent xor-encoded, and the country code is sent a
	    // second time as plain text under countrycode.
	    params.put("forwardphone", DigestUtil.xorEncode(abroadEntity.getForWordNum()));
	    params.put("forwardcode", DigestUtil.xorEncode(abroadEntity.getCountrycode()));
        params.put("countrycode", abroadEntity.getCountrycode());
	}
	
	public void fillLocationParams(Map<String, String> params, BaseEntity entity) {
		LocationEntity loc = (LocationEntity)entity;
		addCommonParams(params,"");
		params.put("lng", loc.getLng());
		params.put("lat", loc.getLat());
		params.put("countrycode", loc.getCountrycode());
	}
	
	public void fillSimParams(Map<String, String> params, BaseEntity entity) {
		SimNumEntry num = (SimNumEntry)entity;
		addCommonParams(params,"");
		params.put("iccid", num.getIccid());
		params.put("imsi", num.getImsi());
	}
	
	private void fillCommonParams(Map<String, String> params) {
	    addCommonParams(params,"");
	}
	
	private void fillDefaultParams(Map<String, String> params) {
	    addCommonParams(params,"");
	}
	
	private void fillStoredSimParams(Map<String, String> params) {
		// Reads the IDs from the device through PhoneUtil rather than from an entity, then sends
		// the SIM serial as iccid and the subscriber ID as imsi.
		String subscriberId = PhoneUtil.getSubscriberId(context);
		String simSerialNumber = PhoneUtil.getSimSerialNumber(context);
		addCommonParams(params,"");
		params.put("iccid", simSerialNumber);
		params.put("imsi", subscriberId);
	}
	
	@Override
	protected void onResponseReceived(int eventCode, int code, String content) {
		Logger.info(TAG, "action: " + eventCode + "statusCode: " + code + "content: " + content);
		
		String message = "";
		
		try {
			JSONObject obj = new JSONObject(content);
			// optInt gives 0 when code is absent or not numeric, so a reply without code takes the
			// success path.
			int statusCode = obj.optInt("code");
			message = obj.optString("info");
			
			if ( statusCode == 0 ) {
				if(eventCode == EventCodes.ABROAD_FORWARD) {
					AbroadEntity entity = new AbroadEntity();
					// This reply's number is used as sent, without xorDecode, unlike the
					// forward-query branch below.
					String forwardNumber = PhoneUtil.toInternationalNumber(obj.optString("forwardphone"));
					String countryCode = obj.optString("countrycode");
					String countryName = obj.optString("countryname");
					entity.setForWordNum(forwardNumber);
					entity.setCountrycode(countryCode);
					entity.setCountryname(countryName);
					
					PreferenceStore.getInstance(context).putString("forwardphone", forwardNumber);
					// Saved as the country code and name joined by one space, so code 44 with name
					// X is stored as "44 X".
					PreferenceStore.getInstance(context).putString("forwardcode", countryCode + " " + countryName);
					ObserverManager.getInstance().notifyObservers(eventCode, entity, ObserverManager.STATUS_SUCCESS);
				} else if(eventCode == EventCodes.ABROAD_DEST_NUM) {
					Map<String, Object> map = JsonMapper.parseToMap(content, abroadKeys, null);
				
					if(map != null) {	
						AbroadEntity destEntity = new AbroadEntity();
						String destno = map.get("destno").toString().trim();
						String destno1 = map.get("destno1").toString().trim();
						
						destEntity.setPlatFormNum(destno);
						destEntity.setPlatFormNumOut(destno1);
						
						PreferenceStore.getInstance(context).putString("destno", destno);
						PreferenceStore.getInstance(context).putString("destno1", destno1);
						
						// Runs after both numbers are saved, so PhoneUtil sees the new values in
						// preferences.
						PhoneUtil.ensureDestNo(context);
						ObserverManager.getInstance().notifyObservers(eventCode, destEntity, ObserverManager.STATUS_SUCCESS);
					} else {
						Response response = new Response();
						response.setDesc(message);
						ObserverManager.getInstance().notifyObservers(eventCode, response, ObserverManager.STATUS_FAILED);
					}
				} else if(eventCode == EventCodes.SIM_INFO) {
					Map<String, Object> map = JsonMapper.parseToMap(content, simKeys, null);
					
					if(map != null) {
						SimNumEntry entity = new SimNumEntry();
						String iccid = map.get("iccid").toString().trim();
						String imsi = map.get("imsi").toString().trim();
						String simcardno = map.get("simcardno").toString().trim();
						
						entity.setIccid(iccid);
						entity.setImsi(imsi);
						entity.setSimcardno(simcardno);
						
						ObserverManager.getInstance().notifyObservers(eventCode, entity, ObserverManager.STATUS_SUCCESS);
						
						// After observers get the SIM data, the SIM card number is sent as the new
						// forward number with an empty country code; 2005 is the code that
						// buildParams maps to fillAbroadParams.
						AbroadEntity forwardEntity = new AbroadEntity();
						forwardEntity.setForWordNum(simcardno);
						forwardEntity.setCountrycode("");
						AbroadLogic.getInstance(context).sendRequest(EventCodes.ABROAD_FORWARD, forwardEntity, 2005);
					} else {
						Response response = new Response();
						response.setDesc(message);
						ObserverManager.getInstance().notifyObservers(eventCode, response, ObserverManager.STATUS_FAILED);
					}
				} else if(eventCode == EventCodes.ABROAD_FORWARD_QUERY) {
					if(obj != null) {
						// The returned number is decoded with xorDecode before it is put into
						// international form, then saved and reported.
						String forwardPhone = PhoneUtil.toInternationalNumber(DigestUtil.xorDecode(obj.optString("forwardphone")));
						AbroadEntity forwardEntity = new AbroadEntity();
						forwardEntity.setForWordNum(forwardPhone);
						PreferenceStore.getInstance(context).putString("forwardphone", forwardPhone);
						ObserverManager.getInstance().notifyObservers(eventCode, forwardEntity, ObserverManager.STATUS_SUCCESS);
					}
				} else if(eventCode == EventCodes.ABROAD_CANCEL) {
					if(obj != null) {
						Response res = new Response();
						res.setDesc(message);
						ObserverManager.getInstance().notifyObservers(eventCode, res, ObserverManager.STATUS_SUCCESS);
					}
				} else if(eventCode == EventCodes.SIM_FORWARD_SET) {
					if(obj != null) {
						// The SIM card number from the reply becomes the saved forward number
						// unchanged.
						String forwardNum = obj.optString("simcardno");
						AbroadEntity forwardEntity = new AbroadEntity();
						forwardEntity.setForWordNum(forwardNum);
						PreferenceStore.getInstance(context).putString("forwardphone", forwardNum);
						ObserverManager.getInstance().notifyObservers(eventCode, forwardEntity, ObserverManager.STATUS_SUCCESS);
					}
				} 
			} else {
				// Non-zero codes go to BaseLogic's shared handler along with the info text.
				dispatchResponse(eventCode, statusCode, message);
			}
		} catch (JSONException e) {
			Response response = new Response();
			response.setDesc(message);
			ObserverManager.getInstance().notifyObservers(eventCode, response, ObserverManager.STATUS_FAILED);
		}
	}
	
	/**
	 * The mode defaults to 0 when never set; setAbroadMode writes the same key.
	 */
	public int getAbroadMode() {
		return PreferenceStore.getInstance(context).getInt("abroadmode_open_f_o", 0);
	}
	
	public void setAbroadMode(int mode) {
		PreferenceStore.getInstance(context).putInt("abroadmode_open_f_o", mode);
	}
	
	@Override
	protected void onRequestStarted(int eventCode, String url) {
		Logger.info(TAG, "action: " + eventCode + "statusCode: " + url);
	}
	
	@Override
	protected void onRequestFinished(int eventCode) {
		Logger.info(TAG, "action: " + eventCode + "finish");
	}

	@Override
	protected void onNetworkError(int eventCode, int code, String content,
	            Throwable throwable) {
	        // Network failures are reported with STATUS_FAILED, using the raw content as the
	        // description.
	        Response response = new Response();
	        response.setDesc(content);
	        ObserverManager.getInstance().notifyObservers(eventCode, response, ObserverManager.STATUS_FAILED);
	}
	
	/**
	 * Each call overwrites both alarm values.
	 */
	public void saveAlarm(String time, boolean open) {
		PreferenceStore.getInstance(context).putString("alarmTime", time);
		PreferenceStore.getInstance(context).putBoolean("openAlarm", open);
	}
}
