/*
 * Builds request parameters and handles responses for verification, registration, client info,
 * login acknowledgement and promo-code requests. buildParams picks a builder by numeric request
 * id. onResponseReceived parses the JSON body: a code of 0 is turned into an entity and passed to
 * observers under the action's event code, and any other code goes to dispatchResponse. A
 * successful login saves session data in PreferenceStore and sends REGISTER_ACK. A successful
 * REGISTER_ACK then sends follow-up requests through AbroadLogic, CallDataRequest and
 * AccountsManagerLogic. Network errors and JSON that cannot be parsed both reach observers as a
 * Response with STATUS_FAILED.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;
import android.text.TextUtils;

import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.util.AppInfoUtils;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.fensaria.chuguotong.logic.util.JsonMapper;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.ActivityAmountEntity;
import com.fensaria.chuguotong.vo.entity.BaseEntity;
import com.fensaria.chuguotong.vo.entity.LoginEntity;
import com.fensaria.chuguotong.vo.entity.RateEntity;
import com.fensaria.chuguotong.vo.entity.SimNumEntry;
import com.fensaria.chuguotong.vo.entity.UserEntity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogic extends BaseLogic {

	private static final String logTag = RequestLogic.class.getSimpleName();

	/**
	 * Keys read by JsonMapper.parseToMap from a verify-code response; loginKeys lists the four
	 * fields handleLogin reads from a login response.
	 */
	private String[] codeKeys;
	private String[] loginKeys;

	public static RequestLogic instance;
	
	/**
	 * Lazily created without locking.
	 */
	public static RequestLogic getInstance(Context context) {
		if (instance == null) {
			instance = new RequestLogic(context);
		}
		return instance;
	}

	public RequestLogic(Context ctx) {
		super(ctx);
		initKeys();
	}

	private void initKeys() {
		codeKeys = new String[] { "code" };
		loginKeys = new String[] { "code", "sessionid", "mobile",
				"promocode" };
	}

	/**
	 * The mobile is sent through DigestUtil.xorEncode, and handleLogin reads it back from the login
	 * response with DigestUtil.xorDecode. AppInfoUtils.init is called only in this builder, before
	 * its getters.
	 */
	public void putRegisterParams(Map<String, String> params, BaseEntity data) {
		
		// data must be a LoginEntity, or the cast throws ClassCastException.
		LoginEntity loginEntity = (LoginEntity) data;
		
		AppInfoUtils.init(context);
		params.put("versioncode", AppInfoUtils.getVersionCode(context));
		params.put("clientname", "chuguotong");
		params.put("clienttype", "android");
		params.put("ip", AppInfoUtils.getIpAddress());
		params.put("product", AppInfoUtils.getProduct());
		params.put("mobile", DigestUtil.xorEncode(loginEntity.getMobile()));
	}

	/**
	 * Reads AppInfoUtils.getProduct without calling AppInfoUtils.init, which only
	 * putRegisterParams calls.
	 */
	public void putVerifyParams(Map<String, String> params,BaseEntity data){
		LoginEntity loginEntity = (LoginEntity) data;
		addCommonParams(params, loginEntity.getMobile());
		params.put("product", AppInfoUtils.getProduct());
		params.put("verifycode", loginEntity.getVerifyCode());
		params.put("promocode", loginEntity.getPromocode());
	}
	
	/**
	 * Sends the same client fields as putRegisterParams but no mobile; data is not read, and a
	 * null params is skipped.
	 */
	public void putClientParams(Map<String, String> params, BaseEntity data) {
		if (params != null) {
			params.put("versioncode",
					AppInfoUtils.getVersionCode(context));
			params.put("clientname", "chuguotong");
			params.put("clienttype", "android");
			params.put("ip", AppInfoUtils.getIpAddress());
			params.put("product", AppInfoUtils.getProduct());
		}
	}
	
	/**
	 * Passes null where the other builders pass a mobile.
	 */
	public void putLoginParams(Map<String, String> params) {
		
		addCommonParams(params, null);
	}
	
	public void putPromoParams(Map<String, String> params,BaseEntity data){
		LoginEntity loginEntity = (LoginEntity) data;
		addCommonParams(params, "");
		params.put("promocode", loginEntity.getPromocode());
	}
	
	@Override
	protected void onResponseReceived(final int action, int statusCode,
			final String content) {
		Logger.debug(logTag, "action: " + action + "statusCode: " + statusCode);
		String respDesc = "";
		try {
			JSONObject object = new JSONObject(content);
			int respCode = object.optInt("code");
			respDesc = object.optString("info");
			if ((respCode == 0)) {
				// The verification code is taken from the "code" field; if parseToMap returns
				// null, no observer is told.
				if (action == EventCodes.GET_VERIFY_CODE) {
					Logger.debug(logTag, "getVerifyCode success!");
					Map codeMap = JsonMapper.parseToMap(content,
							codeKeys, null);
					if (codeMap != null) {
						LoginEntity codeEntity = new LoginEntity();
						codeEntity.setVerifyCode(codeMap.get("code")
								.toString().trim());
						ObserverManager.getInstance().notifyObservers(action,
								codeEntity, ObserverManager.STATUS_SUCCESS);
					}

				} else if (action == EventCodes.LOGIN) {
					handleLogin(action, statusCode, content);
				}else if(action == EventCodes.ACTIVITY_NOTICE){
					// The notice text comes from the body's "content" field.
					ActivityAmountEntity activityAmountEntity = new ActivityAmountEntity();
					if(object != null){
						activityAmountEntity.setNotice(object.optString("content"));
					}
					ObserverManager.getInstance().notifyObservers(action,
							activityAmountEntity, ObserverManager.STATUS_SUCCESS);
				}else if (action == EventCodes.REGISTER_ACK) {
					Logger.debug(logTag, "register ack SUCCESS!!!");
					AbroadLogic.getInstance(context).sendRequest(
							EventCodes.RUNNED, null, 2004);
					
					AbroadLogic.getInstance(context).sendRequest(
							EventCodes.APP_INFO, null, 2024);
					CallDataRequest.getInstance(context).sendRequest(
							EventCodes.UPLOAD_LOG, null, 2008);
					
					queryRates();
					String phoneNum = PreferenceStore.getInstance(context).getString("phone_number", "");
					requestUserInfo(phoneNum);
					
					// 获取上次手机卡的IMSI，跟现在获取的对比，如果不一样，上报IMSI
					String oldImsi = PreferenceStore.getInstance(context).getString(ApiUrls.KEY_OLD_IMSI, "");
					// The stored IMSI is compared with the current one, and an UPDATE_IMEI request
					// is sent only when they differ.
					String newImsi = PhoneUtil.getSubscriberId(context);
					if(!oldImsi.equals(newImsi)){
						AbroadLogic.getInstance(context).sendRequest(EventCodes.UPDATE_IMEI, null, 2028);
						
						//替换SP中存储的IMSI
						PreferenceStore.getInstance(context).putString(ApiUrls.KEY_IMSI, newImsi);
					}
					
				} else if(action == EventCodes.PROMOCODE){
					// The promo code is saved in preferences before observers are told.
					String promocode = object.optString("promocode").toString()
							.trim();
					LoginEntity codeEntity = new LoginEntity();
					codeEntity.setPromocode(promocode);
					PreferenceStore.getInstance(context).putString(
							"promocode", promocode);
					ObserverManager.getInstance().notifyObservers(action,
							codeEntity, ObserverManager.STATUS_SUCCESS);
				}
			} else {
				// Any non-zero code is handed to dispatchResponse together with the "info" text.
				dispatchResponse(action, respCode, respDesc);
			}

		} catch (JSONException e) {
			Logger.error(logTag, e.getMessage() + "action : " + action
					+ "respDesc : " + respDesc);
			// respDesc keeps its initial value when the body could not be parsed before "info" was
			// read.
			Response response = new Response();
			response.setDesc(respDesc);
			ObserverManager.getInstance().notifyObservers(action, response,
					ObserverManager.STATUS_FAILED);
		}
	}

	/**
	 * Stops without notifying when the map is null or empty. Otherwise observers get the entity
	 * first, then the session data is saved, and last REGISTER_ACK is sent.
	 */
	private void handleLogin(int action, int statusCode, String content) {
		
		Logger.debug(logTag, "action: " + action + "statusCode: " + statusCode);
		Logger.debug(logTag, "login success!");
		Map loginMap = JsonMapper.parseToMap(content, loginKeys, null);
		
		if ((loginMap == null) || loginMap.isEmpty()) {
			return;
		}
		
		LoginEntity loginEntity = new LoginEntity();
		String verifyCode = loginMap.get("code").toString()
				.trim();
		String mobile = loginMap.get("mobile").toString()
				.trim();
		String promo = loginMap.get("promocode").toString().trim();

		// Reverses the xorEncode applied to the mobile in putRegisterParams.
		String realMobile = DigestUtil.xorDecode(mobile);
		
		loginEntity.setVerifyCode(verifyCode);
		loginEntity.setSessionId(loginMap.get("sessionid")
				.toString().trim());
		loginEntity.setMobile(realMobile);
		loginEntity.setPromocode(promo);
		
		ObserverManager.getInstance().notifyObservers(action, loginEntity,
				ObserverManager.STATUS_SUCCESS);
		
		ApiUrls.loginSuccess = true;   // 全局变量 表示登录成功
		PreferenceStore.getInstance(context).putBoolean(
				"login_success", true);
		PreferenceStore.getInstance(context).putString(
				"promocode", promo);
		PreferenceStore.getInstance(context).putString(
				"sessionid", loginEntity.getSessionId());
		PreferenceStore.getInstance(context).putString(
				"phone_number", realMobile);
		
		
		// Request id 2025 is the id buildParams maps to putLoginParams; if this request fails with
		// a network error, onNetworkError clears the saved sessionid.
		sendRequest(EventCodes.REGISTER_ACK, null, 2025);
	}

	/**
	 * Sends USER_TYPE through AccountsManagerLogic with request id 2009.
	 */
	private void requestUserInfo(String number){
		
		UserEntity userEntity = new UserEntity();
		userEntity.setMobile(number);
		AccountsManagerLogic.getInstance(context).sendRequest(EventCodes.USER_TYPE, userEntity, 2009);
	}
	
	// 费率列表为空时才请求
	protected void queryRates() {
		
		String phoneNumber = PreferenceStore.getInstance(context)
				.getString("phone_number", "");
		
		// Returns early only when CallDataRequest.countries is non-null and has entries; otherwise
		// it asks for outgoing, in-service rates for the saved phone number with request id 2011.
		if ((CallDataRequest.countries != null)
				&& ((CallDataRequest.countries == null) || (!CallDataRequest.countries
						.isEmpty()))){
			return;
		}
		
		RateEntity data = new RateEntity();
		data.setRatetype("outgoing");
		data.setServicestatus("inservice");
		data.setMobile(phoneNumber);
		CallDataRequest.getInstance(context).sendRequest(EventCodes.RATE, data, 2011);
	}
	
	/**
	 * Uses the ICCID when both the current and the stored one are present, and the IMSI otherwise.
	 * REPORT_SIM is sent in every case, even when neither field was set above. Both current values
	 * are then saved for the next comparison.
	 */
	private void reportSimChange(){
		
		String iccId = PhoneUtil.getSimSerialNumber(context);
		String imsi = PhoneUtil.getSubscriberId(context);
		Logger.info("LoginActivity--", "newIccid : " + iccId + "newImsi : "
				+ imsi);

		String oldIccId = PreferenceStore.getInstance(context).getString(
				"iccid", "");
		SimNumEntry simNum = new SimNumEntry();

		// iccid有则优先使用iccid
		if (!TextUtils.isEmpty(iccId) && !TextUtils.isEmpty(oldIccId)) {

			if (!iccId.equals(oldIccId)) { // 手机卡变更
				simNum.setIccid(iccId);
				simNum.setImsi("");
			}

		} else { // 没有iccid 或者第一次使用

			String oldImsi = PreferenceStore.getInstance(context).getString(
					"imsi", "");

			if ((imsi != null) && !imsi.equals(oldImsi)) {
				simNum.setIccid("");
				simNum.setImsi(imsi);
			}
		}

		AbroadLogic.getInstance(context).sendRequest(EventCodes.REPORT_SIM, simNum,
				2019);

		// 更新SharePreference中的iccid或imsi
		PreferenceStore.getInstance(context).putString(
				"iccid", iccId);
		PreferenceStore.getInstance(context).putString(
				"imsi", imsi);
	}

	@Override
	protected void onRequestStarted(int event, String requestUrl) {
		Logger.debug(logTag, "action: " + event + "url: " + requestUrl);

	}

	@Override
	protected void onRequestFinished(int event) {
		Logger.debug(logTag, "action: " + event);
	}

	@Override
	protected void onNetworkError(int event, int statusCode, String content,
			Throwable error) {
		
		// A failed acknowledgement drops the stored session id.
		if(event == EventCodes.REGISTER_ACK){
			PreferenceStore.getInstance(context).putString("sessionid", "");
		}
		
		Logger.debug(logTag, "action: " + event + "statusCode: " + statusCode
				+ "content: " + content + "error: " + error);
		Logger.debug(logTag, "login failure!!!");

		// Every network error reaches observers as a failed Response whose desc is the raw
		// content.
		Response response = new Response();
		response.setDesc(content);
		ObserverManager.getInstance().notifyObservers(event, response,
				ObserverManager.STATUS_FAILED);
	}

	@Override
	protected void buildParams(Map<String, String> params, BaseEntity data,
			int action) {
		// The numbers match the third argument of the shown sendRequest calls; for example,
		// handleLogin sends 2025. Any other id adds no parameters.
		if (action == 2001) {
			putVerifyParams(params, data);
		} else if (action == 2002) {
			putRegisterParams(params, data);
		} else if (action == 2023) {
			putClientParams(params, data);
		}else if(action == 2025){
			putLoginParams(params);
		}else if(action == 2026){
			putPromoParams(params,data);
		}
	}

}
