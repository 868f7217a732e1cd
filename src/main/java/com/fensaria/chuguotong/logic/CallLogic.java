/*
 * Serves the callback-call request and the in-call duration clock. For request action 2006,
 * buildParams writes the caller and callee numbers in international 00 form, each passed through
 * DigestUtil.xorEncode. The JSON reply is read for "code" and "info" and turned into success or
 * failure notifications on ObserverManager. startTimer runs a java.util.Timer that counts seconds
 * in shared fields and broadcasts the formatted elapsed time once a second until stopTimer cancels
 * it.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;
import android.text.TextUtils;

import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.BaseEntity;
import com.fensaria.chuguotong.vo.entity.CallBackEntity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogic extends BaseLogic {
	/**
	 * Index 0 is the response code key and index 1 the message key; initKeys sets both in the
	 * constructor.
	 */
	private String[] RESPONSE_KEYS;
	private static CallLogic instance;
	private static final String TAG = CallLogic.class.getSimpleName();
	private String url;
	private String elapsedSeconds = "0";

	private CallLogic(Context context) {
		super(context);
		initKeys();
	}

	/**
	 * Lazily creates the single instance without locking; the context is used only on the first
	 * call.
	 */
	public static CallLogic getInstance(Context context) {
		if (instance == null) {
			instance = new CallLogic(context);
		}
		return instance;
	}

	private void initKeys() {
		RESPONSE_KEYS = new String[] { "code", "info" };
	}

	/**
	 * A code of 0 means success. A reply without "code" also reads as 0 through optInt, so it
	 * counts as success too. For the CALLBACK action an empty CallBackEntity is sent with
	 * STATUS_SUCCESS, and nothing from the reply is copied into it. Other successful actions
	 * notify nothing here, and any nonzero code goes to dispatchResponse with the info text. Only
	 * the JSONObject constructor can throw here, so info is still empty when a parse failure is
	 * reported as STATUS_FAILED.
	 */
	@Override
	protected void onResponseReceived(int requestAction, int code, String result) {
		Logger.info(TAG, "action: " + requestAction + "statusCode: " + code
				+ "content: " + result);
		JSONObject jo;
		String info = "";
		try {
			jo = new JSONObject(result);
			int respCode = jo.optInt(RESPONSE_KEYS[0]);
			info = jo.optString(RESPONSE_KEYS[1]);
			if (respCode == 0) {
				if (requestAction == AppConstants.EventCodes.CALLBACK) {
					CallBackEntity response = new CallBackEntity();
					ObserverManager.getInstance().notifyObservers(requestAction,
							response, ObserverManager.STATUS_SUCCESS);
				}
			} else {
				dispatchResponse(requestAction, respCode, info);
			}
		} catch (JSONException e) {
			Response response = new Response();
			response.setDesc(info);
			ObserverManager.getInstance().notifyObservers(requestAction,
					response, ObserverManager.STATUS_FAILED);
		}
	}

	@Override
	protected void onRequestStarted(int requestAction, String url) {
		Logger.info(TAG, "start---action : " + requestAction + "url : " + url);
	}

	@Override
	protected void onRequestFinished(int requestAction) {
		Logger.info(TAG, "finish---action : " + requestAction);
	}

	/**
	 * Only errorStr reaches observers, wrapped in a Response sent with STATUS_FAILED.
	 */
	@Override
	protected void onNetworkError(int requestAction, int errorCode,
			String errorStr, Throwable error) {

		Response response = new Response();
		response.setDesc(errorStr);
		ObserverManager.getInstance().notifyObservers(requestAction, response,
				ObserverManager.STATUS_FAILED);
	}

	private String callerNumber = "";
	private String calleeNumber = "";

	/**
	 * Casts entity to CallBackEntity, so any other type throws ClassCastException. The from phone
	 * becomes partya_no and the to phone partyb_no.
	 */
	public void fillPhoneParams(Map<String, String> params, BaseEntity entity) {
		CallBackEntity callbackEntity = (CallBackEntity) entity;
		String toPhone = callbackEntity.getToPhone();
		String fromPhone = callbackEntity.getFromPhone();
		addCommonParams(params, "");
		String partyaNo = fromPhone, partybNo = toPhone;
		// 主叫：加86
		if (!TextUtils.isEmpty(partyaNo)) {
			// Every "+" is replaced, not only a leading one, and a number still lacking the 00
			// prefix gets 0086: "+85212345678" becomes "0085212345678", and "13912345678" becomes
			// "008613912345678". Empty or null numbers skip both steps and go to xorEncode as they
			// are.
			if (partyaNo.startsWith("+")) { // 国际码
				partyaNo = partyaNo.replace("+", "00");
			}
			if (!partyaNo.startsWith("00")) {
				partyaNo = "0086" + partyaNo;
			}
		}
		// 被叫：加86
		if (!TextUtils.isEmpty(partybNo)) {
			if (partybNo.startsWith("+")) {
				partybNo = partybNo.replace("+", "00");
			}
			if (!partybNo.startsWith("00")) {
				partybNo = "0086" + partybNo;
			}
		}
		params.put("partya_no", DigestUtil.xorEncode(partyaNo));
		params.put("partyb_no", DigestUtil.xorEncode(partybNo));
	}

	/**
	 * Null whenever no count is running. A cancelled Timer cannot schedule again, so each start
	 * needs a new one.
	 */
	private Timer timer = null;

	/**
	 * The timer thread writes these and startTimer resets them; seconds and minutes stay below 60.
	 */
	private int seconds = 0;
	private int minutes = 0;
	private int hours = 0;

	/**
	 * 每秒计时并通知已用时间
	 */
	public void startTimer() {
		// Cancels any running count first so that only one timer ticks. After this, the null check
		// below always creates a fresh Timer.
		stopTimer();

		if (timer == null) {
			timer = new Timer();
		}

		seconds = 0;
		minutes = 0;
		hours = 0;

		// The first tick fires with no delay and already counts one second. After 65 ticks the
		// text is "01:05". After 3725 ticks hours is 1 and it reads "01:02:05"; the hour field
		// appears only once it is nonzero.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				StringBuffer time = new StringBuffer();
				seconds++;

				if (seconds >= 60) {
					minutes++;

					seconds = 0;
				}

				if (minutes >= 60) {
					hours++;

					minutes = 0;
				}

				if (hours != 0) {
					if (hours < 10) {
						time.append(0);
					}

					time.append(hours);
					time.append(":");
				}
				if (minutes < 10) {
					time.append(0);
				}
				time.append(minutes);
				time.append(":");
				if (seconds < 10) {
					time.append(0);
				}
				time.append(seconds);

				// Equals the number of ticks since the start.
				int totalSecond = hours * 3600 + minutes * 60 + seconds;
				elapsedSeconds = String.valueOf(totalSecond);
				// Runs on the Timer's own thread, not the main thread.
				ObserverManager.getInstance().notifyObservers(
						AppConstants.UiEvents.CALL_TIME_TICK, time.toString(),
						ObserverManager.STATUS_SUCCESS);
			}
		}, 0, 1000);

	}

	/**
	 * 停止计时
	 */
	public void stopTimer() {
		// Timer.cancel discards pending ticks but lets a tick that is already running finish.
		if (timer != null) {
			timer.cancel();

			timer = null;
		}
	}

	/**
	 * Only action 2006 adds parameters; any other action leaves the map as it is.
	 */
	@Override
	protected void buildParams(Map<String, String> params, BaseEntity entity,
			int requestAction) {
		switch (requestAction) {
		case 2006:
			fillPhoneParams(params, entity);
			break;
		}

	}

}
