package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.AccountsManagerLogic;
import com.fensaria.chuguotong.logic.RequestLogic;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.vo.entity.LoginEntity;
import com.fensaria.chuguotong.vo.entity.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** Sign-in through RequestLogic against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSignInTest {
    static final String MOBILE = "13800138000";
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() {
        ApiServer.start();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** Collects what observers of one event code receive, as extra:data pairs. */
    static List<Object[]> observe(int code) {
        final List<Object[]> got = new ArrayList<>();
        ObserverManager.getInstance().addObserver(code, new ReceiverObserver() {
            @Override
            public void onReceiverNotify(int action, Object data, int extra) {
                got.add(new Object[] { extra, data });
            }
        });
        return got;
    }

    static LoginEntity login(String mobile, String code) {
        LoginEntity entity = new LoginEntity();
        entity.setMobile(mobile);
        entity.setVerifyCode(code);
        entity.setPromocode("");
        return entity;
    }

    /** Requests a code, reads it from the server's SMS and signs in with it. */
    static void signIn(Context context) {
        List<Object[]> sent = observe(EventCodes.SEND_CODE);
        RequestLogic.getInstance(context).sendRequest(EventCodes.SEND_CODE, login(MOBILE, null), 2002);
        Await.until("verify code", () -> !sent.isEmpty());
        String sms = ApiServer.lastSms(MOBILE);
        assertTrue(sms, sms.contains(context.getString(R.string.app_name)));
        String code = sms.substring(sms.indexOf(':') + 1, sms.indexOf(':') + 7);
        RequestLogic.getInstance(context).sendRequest(EventCodes.LOGIN, login(MOBILE, code), 2001);
    }

    @Test
    public void signInStoresTheServersSessionAndBalance() {
        ApiServer.setBalance(MOBILE, "25.50");
        signIn(context);
        Await.until("balance", () -> "25.50".equals(prefs.getString("balance", "")));
        assertTrue(prefs.getBoolean("login_success", false));
        assertEquals(MOBILE, prefs.getString("phone_number", ""));
        assertEquals(ApiServer.session(MOBILE), prefs.getString("sessionid", ""));
    }

    @Test
    public void wrongCodeGivesTheServersInfoToLoginObservers() {
        List<Object[]> got = observe(EventCodes.LOGIN);
        RequestLogic.getInstance(context).sendRequest(EventCodes.SEND_CODE, login(MOBILE, null), 2002);
        Await.until("code sent", () -> ApiServer.lastCode(MOBILE) != null);
        RequestLogic.getInstance(context).sendRequest(EventCodes.LOGIN, login(MOBILE, "000000".equals(ApiServer.lastCode(MOBILE)) ? "111111" : "000000"), 2001);
        Await.until("login reply", () -> !got.isEmpty());
        assertEquals(5, got.get(0)[0]);
        assertEquals("验证码错误", ((Response) got.get(0)[1]).getDesc());
    }

    @Test
    public void staleSessionGetsTheForcedReloginCode() {
        signIn(context);
        Await.until("signed in", () -> prefs.getString("sessionid", "").equals(ApiServer.session(MOBILE)));
        prefs.putString("sessionid", "stale");
        List<Object[]> got = observe(EventCodes.BALANCE_UPDATE);
        UserEntity user = new UserEntity();
        user.setMobile(MOBILE);
        AccountsManagerLogic.getInstance(context).sendRequest(EventCodes.USER_TYPE, user, 2009);
        Await.until("reply", () -> got.stream().anyMatch(o -> (int) o[0] == 5));
        Object[] reply = got.stream().filter(o -> (int) o[0] == 5).findFirst().get();
        assertEquals(900002, ((Response) reply[1]).getCode());
    }
}
