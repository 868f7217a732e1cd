/*
 * Builds request parameters for a set of numbered server events and turns each JSON reply into
 * entities, preferences, static caches and observer broadcasts. The base class hooks are
 * overridden here: buildParams fills a request's parameter map by event type, and
 * onResponseReceived routes a reply on its "code" field before parsing by event. The static
 * country and rate lists are shared state that later replies clear and refill in place. The
 * loading flag is reset by both the finish and the network-error hooks.
 */
package com.fensaria.chuguotong.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.core.db.schema.MissedCallTable;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.fensaria.chuguotong.logic.util.JsonMapper;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.BaseEntity;
import com.fensaria.chuguotong.vo.entity.ChargeCardEntity;
import com.fensaria.chuguotong.vo.entity.CountryInfo;
import com.fensaria.chuguotong.vo.entity.FeedBackEntity;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;
import com.fensaria.chuguotong.vo.entity.RateEntity;
import com.fensaria.chuguotong.vo.entity.ShareEntity;
import com.lanmetec.support.search.utils.PinyinConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every request and reply for these events goes through the one instance
 * returned by getInstance.
 */
public class CallDataRequest extends BaseLogic {
    private static final String TAG = CallDataRequest.class.getSimpleName();
    private static CallDataRequest instance;
    /**
     * Created non-null at class load and then only cleared and refilled, so readers keep the same
     * list object across country-list replies.
     */
    public static List<CountryInfo> countries =new ArrayList<CountryInfo>();

    public static List<CountryInfo> cachedCountries;
    /**
     * Stays null until the first rate-list reply creates it; after that it is cleared and refilled
     * in place.
     */
    public static List<RateEntity> rates;

    /**
     * 下面的几个Key值用于Json字段的解析。请勿修改此值，否则
     * 会导致应用无法正常解析服务器端返回的数据。
     */
    static String[] missedCallKeys = new String[]{
        MissedCallTable.COLUMN_CALL_ID, MissedCallTable.COLUMN_CALLED,
        MissedCallTable.COLUMN_CALLED_TYPE, MissedCallTable.COLUMN_CALLER,
        MissedCallTable.COLUMN_CALLER_TYPE, MissedCallTable.COLUMN_CREATE_TIME,
        MissedCallTable.COLUMN_DSID, MissedCallTable.COLUMN_LONG_TIME,
        MissedCallTable.COLUMN_EVENT, MissedCallTable.COLUMN_STATUS
    };

    /**
     * Top-level fields read from login-token and version-check replies.
     */
    static String[] versionKeys = new String[]{
            "versionno", "versionname", "updatetype", "content", "download", "publishtime"};
    /**
     * Fields read from each item of the "list" array in a country-list reply.
     */
    static String[] countryKeys = new String[] {
            "COUNTRYCODE", "COUNTRYNAME", "AREACODE", "ENCODE"};
    /**
     * Fields read from each item of a rate-list reply's "list" array.
     */
    static String[] rateKeys = new String[] {"ORG_COUNTRYCODE","ORG_COUNTRYNAME","ORG_AREACODE","ORG_ENCODE",
            "RATE","RATENAME","RATEID", "DEST_COUNTRYCODE","DEST_COUNTRYNAME","DEST_AREACODE", "DEST_ENCODE"};
    /**
     * Fields read from the top level of a share-info reply.
     */
    static String[] shareKeys = new String[]{
            "code", "qrcodeaddr", "sharewebaddr", "title", "content", "smscontent"};
    /**
     * Fields read from the top level of a charge-card reply.
     */
    static String[] chargeCardKeys = new String[] {"refamount","balance"};

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private CallDataRequest(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the second null check inside the lock stops two threads that both
     * passed the first check from each making an instance. Only the application context is kept,
     * so the singleton holds no reference to the caller's own context.
     */
    public static CallDataRequest getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountsManagerLogic.class) {
                if (instance == null) {
                    instance = new CallDataRequest(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Chooses the parameter builder by numeric event type; an event type not listed here leaves
     * the map exactly as the caller passed it.
     */
    @Override
    protected void buildParams(Map<String, String> params, BaseEntity entity, int eventType) {
        if (eventType == 2007) {
            addBasicParams(params, entity);
        } else if (eventType == 2008) {
            addCallParams(params, entity);
        } else if (eventType == 2010) {
            addRateTypeParams(params, entity);
        } else if (eventType == 2011) {
            addRateStatusParams(params, entity);
        } else if (eventType == 2012) {
            addRateDetailParams(params, entity);
        } else if (eventType == 2018) {
            addFeedbackParams(params, entity);
        } else if (eventType == 2020) {
            addDefaultParams(params, entity);
        } else if (eventType == 2029) {
            addChargeCardParams(params, entity);
        }
    }

    /**
     * Only the common parameters, with an empty string argument; the entity is not read.
     */
    public void addBasicParams(Map<String, String> params, BaseEntity entity) {
        addCommonParams(params, "");

    }

    /**
     * Same as addBasicParams: common parameters only, entity ignored.
     */
    public void addCallParams(Map<String, String> params, BaseEntity entity) {
        addCommonParams(params, "");
    }

    /**
     * The entity must be a FeedBackEntity, or the cast throws ClassCastException before any
     * parameter is added.
     */
    public void addFeedbackParams(Map<String, String> params, BaseEntity entity) {
        FeedBackEntity baseEntity = (FeedBackEntity) entity;
        addCommonParams(params, "");
        params.put("content", baseEntity.getContent());
    }

    /**
     * Common parameters only, entity ignored.
     */
    public void addDefaultParams(Map<String, String> params, BaseEntity entity) {
        addCommonParams(params, "");
    }

    /**
     * Entity must be a RateEntity; adds the service status and rate type on top of the common
     * parameters.
     */
    public void addRateStatusParams(Map<String, String> params, BaseEntity entity) {
        RateEntity rateEntity = (RateEntity) entity;
        addCommonParams(params, "");
        params.put("servicestatus", rateEntity.getServicestatus());
        params.put("ratetype", rateEntity.getRatetype());
    }

    /**
     * Sends the same two rate fields as addRateStatusParams; only the event type that picks it
     * differs.
     */
    public void addRateTypeParams(Map<String, String> params, BaseEntity entity) {
        RateEntity rateEntity = (RateEntity) entity;
        addCommonParams(params, "");
        params.put("servicestatus", rateEntity.getServicestatus());
        params.put("ratetype", rateEntity.getRatetype());
    }
    /**
     * Case-insensitive substring match against the cached countries, returning the first hit in
     * list order. With code "cn" an entry whose code is "CN" matches, and so would any earlier
     * entry whose code merely contains "cn". A null or empty code, or an empty cache, gives null.
     */
    @SuppressLint("DefaultLocale")
    public CountryInfo findCountryByCode(String code) {
        if (code == null || "".equals(code)) {
            return null;
        }
        if (countries == null || countries.isEmpty()) {
           return null;
        }
        for (CountryInfo info : countries) {
            if (info.getContryCode().toLowerCase(Locale.ENGLISH).contains(code.toLowerCase())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Adds origin and destination country codes and encodes on top of the fields sent by
     * addRateStatusParams.
     */
    public void addRateDetailParams(Map<String, String> params, BaseEntity entity) {
        RateEntity rateEntity = (RateEntity) entity;
        addCommonParams(params, "");
        params.put("servicestatus", rateEntity.getServicestatus());
        params.put("ratetype", rateEntity.getRatetype());
        params.put("org_countrycode", rateEntity.getOrg_countrycode());
        params.put("dest_countrycode", rateEntity.getDest_countrycode());
        params.put("org_encode",rateEntity.getOrg_encode());
        params.put("dest_encode",rateEntity.getDest_encode());
    }

    /**
     * The card value from the entity is passed through DigestUtil.xorEncode and sent under
     * "cardno" instead of as plain text.
     */
    public void addChargeCardParams(Map<String, String> params, BaseEntity entity) {
        ChargeCardEntity chargeCardEntity = (ChargeCardEntity) entity;
        addCommonParams(params, "");

        params.put("cardno", DigestUtil.xorEncode(chargeCardEntity.getCardPrassword()));
    }



    /**
     * Replies with a non-zero "code" are handed to dispatchResponse with the reply's "info" text
     * and nothing else is parsed. Only code 0 reaches the per-event branches, and an event type
     * with no branch produces no broadcast here.
     */
    @Override
    protected void onResponseReceived(int eventType, int code, String content) {
        Logger.log(getClass().getSimpleName(), "action: " + eventType + "statusCode: " + code + "content: " + content);
        // Declared outside the try so the catch block can still use info; if the content is not
        // valid JSON, info is still "" when the failure is reported.
        int statusCode = 0;
        String info = "";
        try {
            JSONObject jsonObject = new JSONObject(content);
            statusCode = jsonObject.optInt("code");
            info = jsonObject.optString("info");
            // optInt returns 0 when "code" is missing, so a reply without that field is treated as
            // success.
            if (statusCode != 0) {
                dispatchResponse(eventType, statusCode, info);
                return;
            }

            if (AppConstants.EventCodes.ACTION_LOGIN_TOKEN == eventType ||
                    AppConstants.EventCodes.ACTION_CHECK_VERSION == eventType) {
                // Parses the whole reply, not the "list" field, and broadcasts the resulting map
                // unchanged.
                Map<String, Object> data = JsonMapper.parseToMap(content, versionKeys, null);
                ObserverManager.getInstance().notifyObservers(eventType, data, ObserverManager.STATUS_SUCCESS);
            } else if (AppConstants.EventCodes.ACTION_SHARE_INFO == eventType) {
                Map<String, Object> data = JsonMapper.parseToMap(content, shareKeys, null);
                final ShareEntity shareEntity = new ShareEntity();
                // If parsing yields null, nothing is stored and observers get no success broadcast
                // for this event.
                if (data != null) {
                    // String.valueOf on a missing key stores the four-letter text "null", not an
                    // empty value.
                    PreferenceStore.getInstance(context)
                            .putString("sharewebaddr", String.valueOf(data.get("sharewebaddr")));
                    PreferenceStore.getInstance(context)
                            .putString("title", String.valueOf(data.get("title")));
                    PreferenceStore.getInstance(context)
                            .putString("content", String.valueOf(data.get("content")));
                    PreferenceStore.getInstance(context)
                            .putString("smscontent", String.valueOf(data.get("smscontent")));
                    // The QR code address goes only on the entity, while the other four share
                    // fields are stored in preferences.
                    shareEntity.setQrcodeaddr(String.valueOf(data.get("qrcodeaddr")));
                    ObserverManager.getInstance().notifyObservers(eventType, shareEntity, ObserverManager.STATUS_SUCCESS);
                }
            } else if (AppConstants.EventCodes.ACTION_MISSED_CALLS == eventType) {
                // Each list item is copied field by field into a MissedCallEntry; a missing field
                // becomes the text "null".
                List<Map<String, Object>> datas = JsonMapper.parseToList(jsonObject.optString("list"), missedCallKeys, null);
                List<MissedCallEntry> missedCalls = new ArrayList<>();
                for (int i = 0; datas != null && i < datas.size(); i++) {
                    Map<String, Object> item = datas.get(i);

                    MissedCallEntry m = new MissedCallEntry();
                    m.setCalled(String.valueOf(item.get(MissedCallTable.COLUMN_CALLED)));
                    m.setCalledType(String.valueOf(item.get(MissedCallTable.COLUMN_CALLED_TYPE)));
                    m.setCaller(String.valueOf(item.get(MissedCallTable.COLUMN_CALLER)));
                    m.setCallerType(String.valueOf(item.get(MissedCallTable.COLUMN_CALLER_TYPE)));
                    m.setCallId(String.valueOf(item.get(MissedCallTable.COLUMN_CALL_ID)));
                    m.setCreateDate(String.valueOf(item.get(MissedCallTable.COLUMN_CREATE_TIME)));
                    m.setLongDate(String.valueOf(item.get(MissedCallTable.COLUMN_LONG_TIME)));
                    m.setDsid(String.valueOf(item.get(MissedCallTable.COLUMN_DSID)));
                    m.setEvent(String.valueOf(item.get(MissedCallTable.COLUMN_EVENT)));
                    m.setStatus(String.valueOf(item.get(MissedCallTable.COLUMN_STATUS)));
                    missedCalls.add(m);
                }
                // Entries are handed to MissedCallLogic before observers are told, and an empty
                // list is still passed to both.
                MissedCallLogic.getInstance(context).addCalls(missedCalls);
                ObserverManager.getInstance().notifyObservers(eventType, missedCalls, ObserverManager.STATUS_SUCCESS);
            } else if (AppConstants.EventCodes.ACTION_COUNTRY_LIST == eventType) {
                // The shared list is emptied before parsing, so if the "list" field is absent or
                // empty the cache ends up empty.
                if (countries != null) {
                    countries.clear();
                }
                List<Map<String, Object>> datas = JsonMapper.parseToList(jsonObject.optString("list"), countryKeys, null);
                PinyinConverter pinyinConverter=PinyinConverter.getInstance(context);
                for (int i = 0; datas != null && i < datas.size(); i++) {
                    Map<String, Object> item = datas.get(i);
                    String countryName = String.valueOf(item.get("COUNTRYNAME"));
                    String countryCode = String.valueOf(item.get("COUNTRYCODE"));
                    String enCode = String.valueOf(item.get("ENCODE"));
                    String areaCode = String.valueOf(item.get("AREACODE"));
                    CountryInfo countryInfo = new CountryInfo();
                    countryInfo.setContryCode(countryCode);
                    countryInfo.setContryName(countryName);
                    countryInfo.setEnCode(enCode);
                    countryInfo.setZoneNumber(areaCode);
                    // Pinyin is added only for a non-empty name so that list can be searched by
                    // pinyin spelling.
                    if(!TextUtils.isEmpty(countryName)){
                        countryInfo.setPinyin(pinyinConverter.convertToPinyin(countryName, true));
                    }
                    // This branch updates the static list in place and makes no observer
                    // broadcast.
                    countries.add(countryInfo);
                }
            }
            else if (AppConstants.EventCodes.ACTION_RATE_LIST == eventType) {
                List<Map<String, Object>> datas = JsonMapper.parseToList(jsonObject.optString("list"), rateKeys, null);
                // First rate reply creates the list; later replies reuse and empty it so any
                // existing reference sees the new rows.
                if(rates == null){
                    rates = new ArrayList<RateEntity>();
                }
                if(!rates.isEmpty()){
                    rates.clear();
                }
                for (int i = 0; datas != null && i < datas.size(); i++) {
                    Map<String, Object> item = datas.get(i);
                    String orig_code = String.valueOf(item.get("ORG_COUNTRYCODE"));
                    String org_countryname = String.valueOf(item.get("ORG_COUNTRYNAME"));
                    String org_areacode = String.valueOf(item.get("ORG_AREACODE"));
                    String org_encode = String.valueOf(item.get("ORG_ENCODE"));

                    String rate = String.valueOf(item.get("RATE"));
                    String ratename = String.valueOf(item.get("RATENAME"));
                    String ratecode = String.valueOf(item.get("RATEID"));
                    String dest_countryname = String.valueOf(item.get("DEST_COUNTRYNAME"));
                    String dest_areacode = String.valueOf(item.get("DEST_AREACODE"));
                    String dest_encode = String.valueOf(item.get("DEST_ENCODE"));

                    RateEntity rateEntity=new RateEntity();
                    // The origin country code is stored through setCode.
                    rateEntity.setCode(orig_code);
                    rateEntity.setOrg_countryname(org_countryname);
                    rateEntity.setOrg_areacode(org_areacode);
                    rateEntity.setOrg_encode(org_encode);

                    rateEntity.setRate(rate);
                    rateEntity.setRatename(ratename);
                    rateEntity.setRatecode(ratecode);

                    rateEntity.setDest_countryname(dest_countryname);
                    rateEntity.setDest_areacode(dest_areacode);
                    rateEntity.setDest_encode(dest_encode);
                    PinyinConverter pinyinConverter=PinyinConverter.getInstance(context);
                    // Pinyin comes from the origin country name, not the destination.
                    if(!TextUtils.isEmpty(org_countryname)){
                        rateEntity.setPinyin(pinyinConverter.convertToPinyin(org_countryname, true));
                    }
                    rates.add(rateEntity);
                }
                // Observers receive the shared static list itself, so it changes again on the next
                // rate reply.
                ObserverManager.getInstance().notifyObservers(eventType, rates, ObserverManager.STATUS_SUCCESS);
            }
            else if (AppConstants.EventCodes.ACTION_FEEDBACK == eventType) {
                // A success reply carries no data of its own; observers get an empty
                // FeedBackEntity as the signal.
                FeedBackEntity feedBackEntity = new FeedBackEntity();
                ObserverManager.getInstance().notifyObservers(eventType, feedBackEntity, ObserverManager.STATUS_SUCCESS);
            }
            else if (AppConstants.EventCodes.ACTION_CHARGE_CARD == eventType) {
                Map<String, Object> datas = JsonMapper.parseToMap(content, chargeCardKeys, null);
                ChargeCardEntity chargeCard = new ChargeCardEntity();
                // As in the share branch, a null parse result means no broadcast.
                if (datas != null ) {
                    chargeCard.setRefaMount(String.valueOf(datas.get("refamount")));
                    chargeCard.setCurrentBalance(String.valueOf(datas.get("balance")));
                    ObserverManager.getInstance().notifyObservers(eventType, chargeCard, ObserverManager.STATUS_SUCCESS);
                }
            }
        } catch (JSONException e) {
            Response response = new Response();
            response.setDesc(info);
            ObserverManager.getInstance().notifyObservers(eventType, response, ObserverManager.STATUS_FAILED);
        }
    }

    @Override
    protected void onRequestStarted(int eventType, String url) {
        Logger.log(TAG, "start url: " + url);
    }

    @Override
    protected void onRequestFinished(int eventType) {
        if (eventType == AppConstants.EventCodes.ACTION_LOADING) {
            loading = false;
        }
        ObserverManager.getInstance().notifyObservers(eventType, "", ObserverManager.STATUS_FINISHED);
        Logger.log(getClass().getSimpleName(), "finish action: " + eventType);
    }

    @Override
    protected void onNetworkError(int eventType, int statusCode, String content, Throwable error) {
        if (eventType == AppConstants.EventCodes.ACTION_LOADING) {
            loading = false;
        }
        Logger.log(TAG, "failure action: " + eventType + " content: " + content);
        Response response = new Response();
        response.setDesc(content);
        ObserverManager.getInstance().notifyObservers(eventType, response, ObserverManager.STATUS_FAILED);
    }

}
