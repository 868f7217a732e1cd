/*
 * Base for network logic classes. It receives the HTTP client's string callbacks and forwards each
 * one to an abstract hook a subclass implements, while connection-state changes go straight to
 * ObserverManager. sendRequest picks an endpoint from the request type, lets the subclass fill the
 * form fields through buildParams and posts them through its HttpHelper with itself as listener.
 * addCommonParams adds the shared client, session and signature fields. dispatchResponse turns a
 * return code into an observer event.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;
import android.text.TextUtils;

import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.core.network.http.HttpHelper;
import com.fensaria.chuguotong.core.network.http.RequestParams;
import com.fensaria.chuguotong.core.network.http.StringResponseListener;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.util.AppInfoUtils;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.BaseEntity;
import com.fensaria.chuguotong.vo.entity.SoftUpdate;

import java.util.HashMap;
import java.util.Map;

/**
 * The listener callbacks below only forward their arguments unchanged to the matching abstract
 * hook, so subclasses put their handling in the hooks.
 */
public abstract class BaseLogic extends StringResponseListener {

    private static final String TAG = BaseLogic.class.getSimpleName();

    private HttpHelper httpClient;

    protected Context context;

    /**
     * Only read in this class: while it is true, a type 2017 request is skipped.
     */
    protected boolean loading;
    
    public BaseLogic(Context pContext) {
        this.context = pContext;
        this.httpClient = new HttpHelper(this.context);
    }

    @Override
    public void onResponse(int pAction, int pStatusCode, String pResponse) {
        this.onResponseReceived(pAction, pStatusCode, pResponse);
    }

    @Override
    public void onStart(int pAction, String pUrl) {
        this.onRequestStarted(pAction, pUrl);
    }

    @Override
    public void onFinish(int pAction) {
        this.onRequestFinished(pAction);
    }

    @Override
    public void onFailure(int pAction, int pStatusCode, String pResponse, Throwable pError) {
        this.onNetworkError(pAction, pStatusCode, pResponse, pError);
    }

    @Override
    public void onConnectionState(int pAction, boolean pNetworked, int pStatusCode) {
        Logger.info(getClass().getSimpleName(), "action: " + pAction + " isConnection: "
                + pNetworked);
        // Connection state bypasses the subclass hooks. It is sent to observers under the
        // request's action with STATUS_CONNECTION.
        ObserverManager.getInstance().notifyObservers(pAction, pNetworked, ObserverManager.STATUS_CONNECTION);
    }

    protected abstract void onRequestStarted(int pAction, String pUrl);

    protected abstract void onNetworkError(int pAction, int pStatusCode, String pResponse,
                                           Throwable pError);

    protected abstract void onResponseReceived(int pAction, int pStatusCode, String pResponse);

    protected abstract void onRequestFinished(int pAction);

    protected abstract void buildParams(Map<String, String> pParams, BaseEntity pValues, int pType);

    /**
     * pAction tags the request in callbacks and observer events, while pType selects the endpoint.
     * For example, type 2003 posts to ApiUrls.Response.url2003, and types 2010 and 2011 share one
     * endpoint.
     */
    public void sendRequest(int pAction, BaseEntity pValues, int pType) {
        Map<String, String> params = new HashMap<String, String>();
        String url = "";
        switch (pType) {
            case 2001:
                url = ApiUrls.Response.url2001;
                break;
            case 2002:
                url = "http://www.api-host.example/api/applogin/getVerifyCode";
                break;
            case 2003:
                url = ApiUrls.Response.url2003;
                break;
            case 2004:
                url = "http://www.api-host.example/api/forward/callForwardDestReq";
                break;
            case 2005:
                url = "http://www.api-host.example/api/forward/openForward";
                break;
            case 2006:
                url = "http://www.api-host.example/api/forward/callBack";
                break;
            case 2007:
                url = ApiUrls.Response.url2007;
                break;
            case 2008:
                url = ApiUrls.Response.url2008;
                break;
            case 2009:
                url = ApiUrls.Response.url2009;
                break;
            case 2010:
                url = "http://www.api-host.example/api/country/getCode";
                break;
            case 2011:
                url = "http://www.api-host.example/api/country/getCode";
                break;
            case 2012:
                url = "http://www.api-host.example/api/country/getRate";
                break;
            case 2013:
                url = ApiUrls.Response.url2013;
                break;
            case 2014:
                url = ApiUrls.Response.url2014;
                break;
            case 2017:
            	// Type 2017 is a plain GET of the download address carried by pValues, which must
            	// be a SoftUpdate for the cast to succeed. It returns early, so buildParams and
            	// the POST below are skipped.
            	SoftUpdate softUpdate = (SoftUpdate) pValues;
            	if (!loading) {
            		this.httpClient.get(pAction, softUpdate.getDownload(), this);
            	}
            	return;
            case 2018:
            	url = ApiUrls.Response.url2018;
            	break;
            case 2019:
            	url = ApiUrls.Response.url2019;
            	break;
            case 2020:
            	url = ApiUrls.Response.url2020;
            	break;
            case 2021:
            	url = ApiUrls.Response.url2021;
            	break;
            case 2022:
            	url = ApiUrls.Response.url2022;
            	break;
            case 2023:
            	url = ApiUrls.Response.url2023;
            	break;
            case 2024:
            	url = ApiUrls.Response.url2024;
            	break;
            case 2025:
            	url = ApiUrls.Response.url2025;
            	break;
            case 2026:
            	url = ApiUrls.Response.url2026;
            	break;
            case 2027:
            	url = ApiUrls.Response.url2027;
            	break;
            case 2028:
            	url = ApiUrls.Response.url2028;
            	break;
            case 2029:
            	url = ApiUrls.Response.url2029;
            	break;
            // An unlisted type leaves url as the empty string and still goes on to buildParams and
            // the POST.
            default:
                break;
        }

        // The subclass fills params for this type before they are wrapped and posted; the reply
        // arrives later through onResponse or onFailure.
        buildParams(params, pValues, pType);

        RequestParams requestParams = new RequestParams(params);

        this.httpClient.postParams(pAction, url, requestParams, this);
    }

    /**
     * Wraps the code and the raw content in a Response and posts it under pAction. The listed
     * codes are reported with STATUS_KNOWN_ERROR and any other code with STATUS_FAILED, so this
     * method never reports success.
     */
    protected void dispatchResponse(int pAction, int retcode, String pContent) {
        Response response = new Response();
        response.setCode(retcode);
        response.setDesc(pContent);

        switch (retcode) {
            case 100001:
            case 100010:
            case 100011:
            case 100101:
            case 100102:
            case 100103:
            case 100104:
            case 100301:
            case 100302:
            case 100303:
            case 100304:
            case 100501:
            case 100502:
            case 100503:
            case 200001:
            case 200002:
            case 900001:
            case 900002:
            case 900003:
            case 999998:
            case 999999:
                ObserverManager.getInstance().notifyObservers(pAction, response, ObserverManager.STATUS_KNOWN_ERROR);
                break;
            default:
                ObserverManager.getInstance().notifyObservers(pAction, response, ObserverManager.STATUS_FAILED);
                break;
        }
    }

    /**
     * Adds the shared fields to pParams in place and returns the same map; a null map is returned
     * unchanged.
     */
    protected Map<String, String> addCommonParams(Map<String, String> pParams, String pMobile) {
        if (null != pParams) {
            pParams.put("versioncode", AppInfoUtils.getVersionCode(this.context));
            pParams.put("clientname", "travelcall");
            pParams.put("clienttype", "android");

            String ip = PreferenceStore.getInstance(this.context).getString("ip", "");
            // An empty stored ip is sent as 0.0.0.0.
            ip = "".equals(ip) ? "0.0.0.0" : ip;
            pParams.put("ip", ip);

            String sessionId = PreferenceStore.getInstance(context).getString("sessionid", "");
            long sendTime = System.currentTimeMillis();
            // An empty or null pMobile falls back to the stored phone_number, which may itself be
            // empty.
            String mobile = TextUtils.isEmpty(pMobile) ? PreferenceStore.getInstance(context)
                    .getString("phone_number", "") : pMobile;                 
            // The mobile field is sent XOR-encoded, while the signature below is computed over the
            // plain number.
            pParams.put("mobile", DigestUtil.xorEncode(mobile));

            pParams.put("sessionid", sessionId);
            pParams.put("sendtime", String.valueOf(sendTime));
            // The signature must use the same sendTime that is sent, so the time is read once into
            // a local. Example: for mobile 123, session abc and time 1000, the digest input is
            // 123abc1000 followed by the sign key.
            pParams.put("sign", DigestUtil.digestHex(mobile + sessionId + sendTime
                    + ApiUrls.ApiCipherKeys.signKey));
        }
        return pParams;
    }
}
