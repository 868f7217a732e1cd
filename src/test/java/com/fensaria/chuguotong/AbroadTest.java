/*
 * Drives the abroad call-forwarding flow through Robolectric. @Before starts the local ApiServer,
 * installs a contacts provider, fakes the SIM, signs in, and waits until the follow-up requests
 * after sign-in have refreshed destno and forwardphone. Each test builds MainActivity under a
 * chosen cell country code, taps menu controls and opens the child screens. It then checks toasts,
 * dialled intents, stored preferences, the status notification and what the server recorded.
 * Finished screens return their results through back(), so the main screen's switch and texts can
 * be checked afterwards.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.activity.AbroadCloseActivity;
import com.fensaria.chuguotong.ui.activity.AbroadOpenActivity;
import com.fensaria.chuguotong.ui.activity.AbroadSetCFNumActivity;
import com.fensaria.chuguotong.ui.activity.HelperActivity;
import com.fensaria.chuguotong.ui.activity.HelperAnswerActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.activity.RenGongActivity;
import com.fensaria.chuguotong.ui.util.NotificationHelper;
import com.fensaria.chuguotong.vo.entity.AbroadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import apiserver.ApiServer;
import contactsprovider.ContactsProvider;

/** Abroad call forwarding from the sliding menu: open, close, forward number, test call. */
@RunWith(RobolectricTestRunner.class)
public class AbroadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);
    /**
     * Set by mainScreen and used by back(), so each test calls mainScreen before anything else.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        ApiServer.start();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // the SIM of the last sign-in: no SIM report (whose reply sets the forward number again);
        // wait for the sign-in's follow-ups that fetch the platform and forward numbers
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        prefs.putString(ApiUrls.KEY_IMSI, "460001234567890");
        // destno is emptied and forwardphone set to a marker, so the wait below can only end once
        // fresh values have replaced both.
        prefs.putString("destno", "");
        prefs.putString("forwardphone", "?");
        ServerSignInTest.signIn(app);
        Await.until("sign-in follow-ups", () -> !prefs.getString("destno", "").isEmpty()
                && !"?".equals(prefs.getString("forwardphone", "")));
    }

    @After
    public void stopServer() {
        // Stopping the server after every test means the next test starts with a server of its
        // own.
        ApiServer.stop();
    }

    /** The main screen, the phone seeing a cell of country mcc; returns the menu's abroad switch. */
    private Switch mainScreen(String mcc) {
        // An LTE cell with the given MCC and MNC 00 becomes the only cell the telephony shadow
        // reports. It is set before the screen is built, so the isintchina value checked
        // afterwards comes from this cell.
        CellInfo cell = CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc("00").build()).build();
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Collections.singletonList(cell));
        // setup drives the activity from create through resume and makes it visible, so the menu
        // views exist before findViewById.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (Switch) main.findViewById(R.id.setting_abroadmode);
    }

    /** A touch on the switch, as the user gives it (the menu acts only on touched changes). */
    private static void touch(View view) {
        // The down event comes first so the switch records a touch, and then performClick delivers
        // the change.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }

    /** Hands a finished screen's result back to the main screen. */
    private void back(Activity screen) {
        // Only a finishing screen has a final result to deliver.
        assertTrue(screen.isFinishing());
        // The screen's own starting intent identifies which request the main screen is getting an
        // answer to, followed by the result code and data.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private Object abroadNotification() {
        // The abroad status is looked up under notification id 0; null means no notification is
        // shown.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void openInChinaDialsTheForwardingCodeSetsTheModeAndShowsTheNotification() {
        Switch abroad = mainScreen("460");
        // A cell with MCC 460 marks the phone as inside China.
        assertTrue(prefs.getBoolean("isintchina", false));
        // Cleared again so the wait below passes only on the platform numbers fetched because of
        // this touch.
        prefs.putString("destno", "");
        Object[] reply = { null };
        // Captures the data sent for ABROAD_DEST_NUM; the one-element array lets the lambda store
        // it.
        ObserverManager.getInstance().addObserver(EventCodes.ABROAD_DEST_NUM, (action, data, extra) -> reply[0] = data);
        touch(abroad);
        Await.until("platform numbers", () -> !prefs.getString("destno", "").isEmpty() && reply[0] != null);
        // the reply reaches the observers too
        assertEquals(prefs.getString("destno", ""), ((AbroadEntity) reply[0]).getPlatFormNum());
        AbroadOpenActivity open = Screens.open(main, AbroadOpenActivity.class);
        open.findViewById(R.id.abroad_open_otherways).performClick();
        // The other-ways link leads to RenGongActivity.
        Screens.open(open, RenGongActivity.class);
        View button = open.findViewById(R.id.abroad_open_content);

        // With airplane mode on, the open button only shows the no-service toast.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        button.performClick();
        assertEquals(open.getString(R.string.abroad_noconnectService), ShadowToast.getTextOfLatestToast());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // Outside China the button shows the rengong toast and dials nothing.
        prefs.putBoolean("isintchina", false);
        button.performClick();
        assertEquals(open.getString(R.string.abroad_rengong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(open).getNextStartedActivity());

        // Back in China the button dials ACTION_CALL to the platform number, sets
        // abroadmode_open_f_o to 1 and posts the notification.
        prefs.putBoolean("isintchina", true);
        button.performClick();
        Intent call = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // the carrier's code around the platform number is a blanked literal
        assertEquals("tel:" + prefs.getString("destno", ""), call.getData().toString());
        assertEquals(open.getString(R.string.abroad_opened), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("abroadmode_open_f_o", 0));
        assertNotNull(abroadNotification());
        // Once the result is back the switch is checked, and touching it again now opens the close
        // screen.
        back(open);
        assertTrue(abroad.isChecked());
        touch(abroad);
        Screens.open(main, AbroadCloseActivity.class);
    }

    @Test
    public void closeReturnsTheModeToZeroAndRemovesTheNotification() {
        // Starts as if the mode were already open: the flag is 1 and the status notification is
        // shown, so the switch comes up checked.
        prefs.putInt("abroadmode_open_f_o", 1);
        NotificationHelper.getInstance(app).showStatus(1);
        Switch abroad = mainScreen("460");
        assertTrue(abroad.isChecked());
        touch(abroad);
        AbroadCloseActivity close = Screens.open(main, AbroadCloseActivity.class);
        close.findViewById(R.id.abroad_close_otherways).performClick();
        Screens.open(close, RenGongActivity.class);
        // With airplane mode on, closing fails: the screen stays open and the flag keeps 1.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        close.findViewById(R.id.abroad_close_button).performClick();
        assertEquals(close.getString(R.string.abroad_noconnectService), ShadowToast.getTextOfLatestToast());
        assertFalse(close.isFinishing());
        assertEquals(1, prefs.getInt("abroadmode_open_f_o", 0));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // With service back, closing dials, sets the flag to 0 and removes the notification.
        close.findViewById(R.id.abroad_close_button).performClick();
        // the carrier's cancel code is a blanked literal: what is dialled is empty
        assertEquals(Intent.ACTION_CALL, shadowOf(close).getNextStartedActivity().getAction());
        assertEquals(close.getString(R.string.abroad_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("abroadmode_open_f_o", 1));
        assertNull(abroadNotification());
        back(close);
        assertFalse(abroad.isChecked());
        // Now unchecked, the switch leads to the open screen again.
        touch(abroad);
        Screens.open(main, AbroadOpenActivity.class);
    }

    @Test
    public void forwardNumberIsCheckedStoredByTheServerAndShownInTheMenu() {
        mainScreen("460");
        main.findViewById(R.id.setfoolrel).performClick();
        AbroadSetCFNumActivity set = Screens.open(main, AbroadSetCFNumActivity.class);
        EditText number = set.findViewById(R.id.setfloor_floornum);
        View ok = set.findViewById(R.id.abroad_set_fn_button);
        // A number without a leading + is refused with the add-country-code toast.
        number.setText("12345678901");
        ok.performClick();
        assertEquals(set.getString(R.string.abroad_floor_addcountrycode), ShadowToast.getTextOfLatestToast());
        // '+1234' is refused with the number-error toast.
        number.setText("+1234");
        ok.performClick();
        assertEquals(set.getString(R.string.abroad_floor_numbererror), ShadowToast.getTextOfLatestToast());

        // A valid number goes to the server, which stores it with + replaced by 00, while the menu
        // shows it as typed.
        number.setText("+4915112345678");
        ok.performClick();
        Await.until("forward number set", set::isFinishing);
        assertEquals("004915112345678", ApiServer.forward(ServerSignInTest.MOBILE));
        back(set);
        assertEquals("+4915112345678", ((TextView) main.findViewById(R.id.forwardnumber)).getText().toString());
    }

    @Test
    public void testCallFromTheHelpAnswerIsRecordedAndTheServersAnswerShown() {
        // A cell with MCC 262 puts the phone outside China.
        mainScreen("262");
        main.findViewById(R.id.help).performClick();
        assertFalse(prefs.getBoolean("isintchina", true));
        HelperActivity help = Screens.open(main, HelperActivity.class);
        ListView list = help.findViewById(R.id.helper_listView);
        // Position 6 of the help list opens its answer screen.
        list.performItemClick(null, 6, 6);
        HelperAnswerActivity answer = Screens.open(help, HelperAnswerActivity.class);
        TextView text = answer.findViewById(R.id.tvAnswer);
        // Finds the clickable span at the start of the set_help_key3 text and clicks it as a tap
        // would.
        int at = text.getText().toString().indexOf(answer.getString(R.string.set_help_key3));
        ((Spanned) text.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(text);

        // The test call goes through the server. Success shows in both toasts, and the server
        // records one test call, for the signed-in mobile number.
        Await.until("the server's answer", () -> ShadowToast.showedToast("测试电话已发起，请注意接听"));
        assertEquals(Collections.singletonList(ServerSignInTest.MOBILE), ApiServer.testCalls());
        assertTrue(ShadowToast.showedToast("请求成功，请接听出国通测试电话"));
    }
}
