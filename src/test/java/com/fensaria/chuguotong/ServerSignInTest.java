/*
 * Signs in through RequestLogic against the local API server and checks what is stored in
 * PreferenceStore and what reaches ObserverManager observers. observe registers a collector for
 * one event code. signIn chains the send-code request, the code read from the server's last SMS
 * and the login request; the other test class reuses it and MOBILE. The tests cover a normal
 * sign-in, a wrong code with a destroyed screen present, and a stale session that leads back to a
 * locked login screen.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.RequestLogic;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.ui.activity.FeedBackActivity;
import com.fensaria.chuguotong.ui.activity.LoginActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.activity.MoreActivity;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;
import com.fensaria.chuguotong.vo.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** Sign-in through RequestLogic against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSignInTest {
    /**
     * The single number every sign-in here uses, shared with RatesRechargeTest.
     */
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
        // Each observer entry stores the extra first and the data second, so got.get(0)[0] is the
        // extra.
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
        // The promocode is set empty. The verify code is null for the send-code request and set
        // only for the login request.
        LoginEntity entity = new LoginEntity();
        entity.setMobile(mobile);
        entity.setVerifyCode(code);
        entity.setPromocode("");
        return entity;
    }

    /** Requests a code, reads it from the server's SMS and signs in with it. */
    static void signIn(Context context) {
        // The observer is registered before the request is sent, so the reply cannot arrive before
        // anyone listens.
        List<Object[]> sent = observe(EventCodes.SEND_CODE);
        RequestLogic.getInstance(context).sendRequest(EventCodes.SEND_CODE, login(MOBILE, null), 2002);
        Await.until("verify code", () -> !sent.isEmpty());
        String sms = ApiServer.lastSms(MOBILE);
        // The SMS text must mention the app name.
        assertTrue(sms, sms.contains(context.getString(R.string.app_name)));
        // The code is the six characters after the first colon. An SMS whose first colon is
        // followed by 123456 yields "123456".
        String code = sms.substring(sms.indexOf(':') + 1, sms.indexOf(':') + 7);
        // Only the login request is sent here; callers wait on stored preferences to know it
        // succeeded.
        RequestLogic.getInstance(context).sendRequest(EventCodes.LOGIN, login(MOBILE, code), 2001);
    }

    @Test
    public void signInStoresTheServersSessionAndBalance() {
        // The server's balance for MOBILE is set first, so the wait below proves the balance was
        // taken from the login reply.
        ApiServer.setBalance(MOBILE, "25.50");
        signIn(context);
        Await.until("balance", () -> "25.50".equals(prefs.getString("balance", "")));
        assertTrue(prefs.getBoolean("login_success", false));
        assertEquals(MOBILE, prefs.getString("phone_number", ""));
        assertEquals(ApiServer.session(MOBILE), prefs.getString("sessionid", ""));
    }

    @Test
    public void wrongCodeGivesTheServersInfoToLoginObservers() {
        // a screen that was left no longer hears sign-ins (it would show their errors)
        Activity left = Robolectric.buildActivity(FeedBackActivity.class).setup().destroy().get();
        List<Object[]> got = observe(EventCodes.LOGIN);
        RequestLogic.getInstance(context).sendRequest(EventCodes.SEND_CODE, login(MOBILE, null), 2002);
        Await.until("code sent", () -> ApiServer.lastCode(MOBILE) != null);
        // The wrong code is whichever of 000000 and 111111 differs from the one the server sent,
        // so it is wrong on every run.
        RequestLogic.getInstance(context).sendRequest(EventCodes.LOGIN, login(MOBILE, "000000".equals(ApiServer.lastCode(MOBILE)) ? "111111" : "000000"), 2001);
        Await.until("login reply", () -> !got.isEmpty());
        // The login observer gets extra 5 and a Response carrying the server's description.
        assertEquals(5, got.get(0)[0]);
        assertEquals("验证码错误", ((Response) got.get(0)[1]).getDesc());
        // No toast may have been created with the destroyed screen as its context. The context is
        // read through reflection from the toast's mContext field.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            assertNotSame(left, ReflectionHelpers.getField(toast, "mContext"));
        }
    }

    @Test
    public void staleSessionAsksToSignInAgainAndOkReturnsToTheLockedLoginScreen() {
        signIn(context);
        Await.until("signed in", () -> MOBILE.equals(prefs.getString("phone_number", "")));
        // The screen chain main, then more, then feedback is opened the way a user taps through
        // it.
        MainActivity main = MainScreenTest.main();
        main.findViewById(R.id.setting).performClick();
        MoreActivity more = Screens.open(main, MoreActivity.class);
        more.findViewById(R.id.feed).performClick();
        FeedBackActivity feed = Screens.open(more, FeedBackActivity.class);

        // Replacing the stored session makes the server reject the next request, which is the
        // feedback commit below.
        prefs.putString("sessionid", "stale");
        ((EditText) feed.findViewById(R.id.etInput)).setText("信号不好");
        feed.findViewById(R.id.btnCommit).performClick();
        Await.until("relogin dialog", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Screens.byText(dialog, feed.getString(R.string.login_relogin)));
        // Tapping OK on the re-login dialog starts LoginActivity from the feedback screen, as
        // Screens.started checks.
        Screens.byText(dialog, feed.getString(R.string.login_ok)).performClick();

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                Screens.started(feed, LoginActivity.class)).setup();
        LoginActivity login = controller.get();
        // All three earlier screens must be finishing, so that the login screen is left alone.
        for (Activity screen : new Activity[] { main, more, feed }) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        EditText number = login.findViewById(R.id.login_numberInput);
        assertEquals(MOBILE, number.getText().toString());
        // The number is prefilled with MOBILE and locked. login_success is read with a default of
        // true, so a false result proves that false was stored.
        assertFalse(number.isEnabled());
        assertFalse(prefs.getBoolean("login_success", true));
        // left, the login screen stops observing sign-ins (it would store its empty number on the next one)
        controller.destroy();
    }
}
