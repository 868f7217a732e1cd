/*
 * Builds request parameters and turns server replies into entities for the balance, recharge
 * history, call records, products and order numbers. buildParams chooses a fill method by numeric
 * code, and each method adds the common parameters plus, where needed, an xor-encoded mobile
 * number, amount or month. onResponseReceived parses the JSON reply, fills entities or lists,
 * saves the balance and phone number in PreferenceStore, and reports to ObserverManager under the
 * event code. Product results go into the static produces list, which each product reply reuses
 * and clearProducts empties. The end of every request also sends a STATUS_FINISHED notice, so
 * observers can get both a result and a finish for the same code.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;

import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.util.JsonMapper;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.vo.entity.AccountsRHEntry;
import com.fensaria.chuguotong.vo.entity.BaseEntity;
import com.fensaria.chuguotong.vo.entity.CallListEntity;
import com.fensaria.chuguotong.vo.entity.CallListResultEntity;
import com.fensaria.chuguotong.vo.entity.ProduceEntity;
import com.fensaria.chuguotong.vo.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountsManagerLogic extends BaseLogic {

	/**
	 * Keys passed to JsonMapper.parseToList for each list reply; every row is then read back by
	 * these names.
	 */
	static String[] rechargeKeys = new String[] { "mobile", "type", "refillingtime",
			"amount", "remark" };
	static String[] callRecordKeys = new String[] { "amount", "callmodecode", "calltime",
			"calltype", "cdrtype", "calledno", "createdate", "duration",
			"mobile", "rate", "shownumbertype", "waitingtime" };
	static String[] productKeys = new String[] { "ID", "NAME", "BALANCE", "REALBALANCE" };

	private static AccountsManagerLogic instance;

	/**
	 * Uses double-checked creation under the class lock and keeps the application context rather
	 * than the caller's; contexts from later callers are ignored.
	 */
	public static AccountsManagerLogic getInstance(Context context) {
		if (instance == null) {
			synchronized (AccountsManagerLogic.class) {
				if(instance == null) {
					instance = new AccountsManagerLogic(context
								.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private AccountsManagerLogic(Context context) {
		super(context);
	}

	@Override
	protected void buildParams(Map<String, String> params, BaseEntity entity,
			int eventCode) {
		// Each numeric code selects one fill method; other codes leave params untouched.
		if (eventCode == 2014) {
			fillMobileParams(params, entity);
		} else if (eventCode == 2009) {
			fillBaseParams(params, entity);
		} else if (eventCode == 2015) {
			fillMonthlyParams(params, entity);
		} else if (eventCode == 2016) {
			fillRechargeParams(params, entity);
		} else if (eventCode == 2021) {
			fillDefaultParams(params);
		} else if (eventCode == 2022) {
		    fillSimpleParams(params);
		}
	}
	
	public void fillBaseParams(Map<String, String> params, BaseEntity entity) {
	    addCommonParams(params,"");
	}
	
	public void fillRechargeParams(Map<String, String> params, BaseEntity entity) {
		AccountsRHEntry entry = (AccountsRHEntry) entity;
		params.put("mobile", DigestUtil.xorEncode(entry.getMobile()));
		params.put("money", entry.getAmount());
		addCommonParams(params,"");
	}
	
	public void fillSimpleParams(Map<String, String> params) {
	    addCommonParams(params,"");
	}
	
	public void fillDefaultParams(Map<String, String> params) {
	    addCommonParams(params,"");
	}
	
	public void fillMobileParams(Map<String, String> params, BaseEntity entity) {
		AccountsRHEntry entry = (AccountsRHEntry) entity;
		params.put("mobile", DigestUtil.xorEncode(entry.getMobile()));
		addCommonParams(params,"");
	}
	
	public void fillMonthlyParams(Map<String, String> params, BaseEntity entity) {
		AccountsRHEntry entry = (AccountsRHEntry) entity;
		params.put("mobile", DigestUtil.xorEncode(entry.getMobile()));
		// The month is sent under the key yyyyMM and taken from the entity's refilling-time field.
		params.put("yyyyMM", entry.getRefillingtime());
		addCommonParams(params,"");
	}
	
	@Override
	protected void onResponseReceived(int eventCode, int code, String content) {
		Logger.debug(getClass().getSimpleName(), "action: " + eventCode + "statusCode: " + code
				+ "content: " + content);
		JSONObject obj;

		String message = "";
		try {
			obj = new JSONObject(content);
			// optInt yields 0 when code is missing or not numeric, so such a reply counts as
			// success.
			int statusCode = obj.optInt("code");
			message = obj.optString("info");

			if (statusCode == 0) {
				if (EventCodes.BALANCE_QUERY == eventCode) {
					UserEntity entity = new UserEntity();
					String balance = obj.optString("balance");
					// The mobile number arrives xor-encoded and is decoded before it is used.
					String mobile = DigestUtil.xorDecode(obj.optString("mobile"));
					entity.setBalance(balance);
					entity.setMobile(mobile);
					
					// The entity keeps the raw balance, but the saved copy is clamped: "-3.5" is
					// reported as "-3.5" and stored as "0". Text that fails to parse is stored
					// unchanged.
					try {
						double bal = Double.parseDouble(balance);
						if(bal < 0) {
							balance = "0";
						}
					} catch (Exception e) {
					}
					
					PreferenceStore.getInstance(context).putString("balance", balance);
					PreferenceStore.getInstance(context).putString("phone_number", mobile);
					
					ObserverManager.getInstance().notifyObservers(eventCode, entity, ObserverManager.STATUS_SUCCESS);
				} else if (EventCodes.STRING_RESULT == eventCode) {
					// For this code, only the info text is reported as the result.
					ObserverManager.getInstance().notifyObservers(eventCode, message, ObserverManager.STATUS_SUCCESS);
				} else if (EventCodes.RECHARGE_RECORD == eventCode) { 
					List<AccountsRHEntry> entities = new ArrayList<AccountsRHEntry>();
					// When parseToList returns null, the loop is skipped and observers receive an
					// empty list.
					List<Map<String, Object>> inMap = JsonMapper.parseToList(obj.optString("list"), rechargeKeys, null);
					if (inMap != null) {
						for (int i = 0; i < inMap.size(); i++) {
							Map<String, Object> map = inMap.get(i);
							AccountsRHEntry entity = new AccountsRHEntry();
							// String.valueOf turns a missing key into the text "null" rather than
							// a null field.
							entity.setAmount(String.valueOf(map.get("amount")));
							entity.setMobile(String.valueOf(map.get("mobile")));
							entity.setRefillingtime(String.valueOf(map.get("refillingtime")));
							entity.setRemark(String.valueOf(map.get("remark")));
							entity.setType(String.valueOf(map.get("type")));
							entities.add(entity);
						}
					}
					ObserverManager.getInstance().notifyObservers(eventCode,
							entities, ObserverManager.STATUS_SUCCESS);
				} else if (EventCodes.CALL_RECORD == eventCode) {
					// The totals come from the top level of the reply, and the rows come from its
					// list field.
					String totalFee = obj.optString("totalfee");
					String totalSecond = obj.optString("totalsecond");
					List<CallListEntity> callLists = new ArrayList<CallListEntity>();
					CallListResultEntity resultEntity = new CallListResultEntity();
					resultEntity.setTotalFee(totalFee);
					resultEntity.setTotalSecond(totalSecond);
					resultEntity.setCallList(callLists);
					
					List<Map<String, Object>> inMapList = JsonMapper.parseToList(obj.optString("list"), callRecordKeys, null);
					
					if (inMapList != null) {
						for (int i = 0; i < inMapList.size(); i++) {
							Map<String, Object> map = inMapList.get(i);
							CallListEntity entity = new CallListEntity();
							entity.setAmount(String.valueOf(map.get("amount")));
							entity.setCalledNo(String.valueOf(map
									.get("calledno")));
							entity.setCallModeCode(String.valueOf(map
									.get("callmodecode")));
							entity.setCallTime(String.valueOf(map
									.get("calltime")));
							entity.setCallType(String.valueOf(map
									.get("calltype")));
							entity.setCdrType(String.valueOf(map
									.get("cdrtype")));
							entity.setCreateDate(String.valueOf(map
									.get("createdate")));
							entity.setDuration(String.valueOf(map
									.get("duration")));
							entity.setMobile(String.valueOf(map.get("mobile")));
							entity.setRate(String.valueOf(map.get("rate")));
							entity.setShowNumberType(String.valueOf(map
									.get("shownumbertype")));
							entity.setWaitingTime(String.valueOf(map
									.get("waitingtime")));
							callLists.add(entity);
						}
					}

					ObserverManager.getInstance().notifyObservers(eventCode,
							resultEntity, ObserverManager.STATUS_SUCCESS);
				} else if (EventCodes.PRODUCT_LIST == eventCode) {
					// The shared list is recreated if clearProducts set it to null, then emptied
					// so that each reply replaces its contents instead of appending. Observers
					// receive that same static list object.
					if (produces == null) {
						produces = new ArrayList<ProduceEntity>();
					}
					produces.clear();
					List<Map<String, Object>> inMapList = JsonMapper.parseToList(obj.optString("list"), productKeys, null);
					if (inMapList != null) {
						for (int i = 0; i < inMapList.size(); i++) {
							Map<String, Object> map = inMapList.get(i);
							ProduceEntity entity = new ProduceEntity();
							entity.setId(String.valueOf(map.get("ID")));
							entity.setName(String.valueOf(map.get("NAME")));
							entity.setBalance(String.valueOf(map
									.get("BALANCE")));
							entity.setRealBalance(String.valueOf(map
									.get("REALBALANCE")));
							produces.add(entity);
						}
					}

					ObserverManager.getInstance().notifyObservers(eventCode,
							produces, ObserverManager.STATUS_SUCCESS);
				} else if(EventCodes.ORDER_NO == eventCode) {
					// The order number is passed to observers as a bare string.
					String orderno = obj.optString("orderno");
					Logger.info("AccountsManagerLogic", "action is : " + eventCode + "and orderno is + " + orderno);
					ObserverManager.getInstance().notifyObservers(eventCode, orderno, ObserverManager.STATUS_SUCCESS);
				}
			} else {
				dispatchResponse(eventCode, statusCode, message);
			}
		} catch (Exception e) {
			Response response = new Response();
			response.setDesc(message);
			ObserverManager.getInstance().notifyObservers(eventCode, response, ObserverManager.STATUS_FAILED);
		}
	}
	
	@Override
	protected void onRequestStarted(int eventCode, String url) {
		Logger.debug(getClass().getSimpleName(), "start url: " + url);
	}

	@Override
	protected void onRequestFinished(int eventCode) {
		// Unlike AbroadLogic, this class also notifies observers when a request finishes, sending
		// an empty string with STATUS_FINISHED.
		ObserverManager.getInstance().notifyObservers(eventCode, "", ObserverManager.STATUS_FINISHED);
		Logger.debug(getClass().getSimpleName(), "finish action: " + eventCode);
	}

	@Override
	protected void onNetworkError(int eventCode, int code, String content,
			Throwable throwable) {

		Logger.debug(getClass().getSimpleName(), "failure action: " + eventCode
				+ " content: " + content);

		// Network failures are reported with STATUS_FAILED, using the raw content as the
		// description.
		Response response = new Response();
		response.setDesc(content);

		ObserverManager.getInstance().notifyObservers(eventCode, response, ObserverManager.STATUS_FAILED);
	}

	/**
	 * Only a non-empty list is cleared and set to null; an empty list stays in place. A null list
	 * is recreated by the next product reply.
	 */
	public void clearProducts() {
		if (produces != null && produces.size() > 0) {
			produces.clear();
			produces = null;
		}
	}
	
	/**
	 * Static and public, so this list is shared by every user of the class. Anyone holding a
	 * reference sees it cleared and refilled on the next product reply.
	 */
	public static List<ProduceEntity> produces = new ArrayList<ProduceEntity>();
}
