/*
 * Checks where a start lands, and the sign-in flow, against the local ApiServer that each test
 * starts and stops. The first test launches three times through StartApp.launch, so preferences
 * kept by earlier launches decide the later ones: the guide first, then straight to login, then
 * main once login_success is stored. The second test drives the login screen directly. A malformed
 * number and a blank code are refused with toasts, and the six-digit code the server put in its
 * SMS signs in.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.activity.GuideActivity;
import com.fensaria.chuguotong.ui.activity.LoginActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The start: splash, guide once per version, sign-in, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void startServer() {
        ApiServer.start();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void guideShowsOnceThenSignInThenMainOnceSignedIn() throws Exception {
        Activity guide = StartApp.launch();
        assertEquals(GuideActivity.class, guide.getClass());
        guide.findViewById(R.id.goto_login).performClick();
        assertEquals(LoginActivity.class, StartApp.follow(guide).getClass());

        // The guide was seen in the first launch, so this second launch goes straight to sign-in.
        assertEquals(LoginActivity.class, StartApp.launch().getClass());

        // Only the stored flag is set and no server session exists, yet the start is expected to
        // reach the main screen.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("login_success", true);
        assertEquals(MainActivity.class, StartApp.launch().getClass());
    }

    @Test
    public void signInFromTheLoginScreenOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText number = login.findViewById(R.id.login_numberInput);
        number.setText("12345");
        login.findViewById(R.id.login_getCode_layout).performClick();
        assertEquals(login.getString(R.string.login_inputwrong), ShadowToast.getTextOfLatestToast());

        number.setText(ServerSignInTest.MOBILE);
        login.findViewById(R.id.login_getCode_layout).performClick();
        Await.until("code", () -> login.getString(R.string.login_sendsms).equals(ShadowToast.getTextOfLatestToast()));
        EditText code = login.findViewById(R.id.login_codeInput);
        // A code made only of spaces is refused as if no code had been entered.
        code.setText("   ");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.login_codeinputnull), ShadowToast.getTextOfLatestToast());

        String sms = ApiServer.lastSms(ServerSignInTest.MOBILE);
        // The server's SMS places the six-digit code right after the first colon, so the substring
        // takes those six characters; for example, a message ending ":042517，..." gives 042517.
        code.setText(sms.substring(sms.indexOf(':') + 1, sms.indexOf(':') + 7));
        login.findViewById(R.id.login).performClick();
        Await.until("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Screens.open(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }
}
