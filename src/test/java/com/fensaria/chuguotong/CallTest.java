/*
 * Drives the call flows under Robolectric against ApiServer, started before and stopped after each
 * test. The first test signs in, dials from the keypad, checks the call-back request the server
 * got and that a ringing phone closes the call screen, then lowers the balance and dials a
 * contact's number to see the call refused. The second feeds a missed-call push to JPushReceiver
 * with the app in the background, checks that the notification setting switches the notice off and
 * on, and follows the notice's tap into MainActivity.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fensaria.chuguotong.logic.receiver.JPushReceiver;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.activity.CallActivity;
import com.fensaria.chuguotong.ui.activity.ContactsDetailActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.activity.NotificationSettingActivity;
import com.fensaria.chuguotong.ui.fragment.ContactsDetailInfoFragment;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import apiserver.ApiServer;

/** Calling through the call-back service, and missed-call notices. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(context);

    @Before
    public void start() {
        ApiServer.start();
    }

    @After
    public void stop() {
        // JUnit runs this even when the test fails, so a failed test does not leave the server
        // running.
        ApiServer.stop();
    }

    /** Presses the keypad's keys for the given digits. */
    static void press(View pad, String digits) {
        // Each digit is clicked on the key labelled with it: 13912345678 makes eleven clicks, in
        // order.
        for (char c : digits.toCharArray()) {
            MainScreenTest.key(pad, String.valueOf(c)).performClick();
        }
    }

    @Test
    public void dialFromTheKeypadAndFromAContact() throws Exception {
        ServerSignInTest.signIn(context);
        // Sign-in finishes off the main thread; the stored phone_number equalling MOBILE marks it
        // done before the dial pad is used.
        Await.until("signed in", () -> ServerSignInTest.MOBILE.equals(prefs.getString("phone_number", "")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.bottomBar);
        bar.findViewById(R.id.tabDial).performClick();
        ShadowLooper.idleMainLooper();
        View pad = main.findViewById(R.id.t9_numpad);
        press(pad, "13912345678");
        // This is the pad's own dial button, looked up inside t9_numpad rather than in the bottom
        // bar.
        pad.findViewById(R.id.tabDial).performClick();

        CallActivity call = Screens.open(main, CallActivity.class);
        assertEquals("13912345678", ((TextView) call.findViewById(R.id.call_d_num)).getText().toString());
        // The call-back request is sent in the background; the server's call list growing to one
        // shows it arrived.
        Await.until("call-back", () -> ApiServer.calls().size() == 1);
        // The number is passed on with 0086 put in front: 13912345678 becomes 008613912345678.
        assertEquals("008613912345678", ApiServer.calls().get(0).to());
        shadowOf((TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "075586001000");
        // The incoming ring finishes the call screen at once, with no looper idle in between.
        assertTrue(call.isFinishing());
        // Returns the phone to idle so the ringing state does not carry into the contact call
        // below.
        shadowOf((TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        // With 0.10 left, the contact call below is expected to be refused with the low-balance
        // toast.
        ApiServer.setBalance(ServerSignInTest.MOBILE, "0.10");
        // The contact as the contacts list would pass it: the list's own entities carry no numbers,
        // because ContactDao's blanked _id projection (ContactDao.java:44) keeps phones from their contacts.
        ContactEntity contact = new ContactEntity();
        contact.setLocalname("张三");
        contact.addPhone("13912345678", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // Only records the start; its intent is built into an activity by hand next, so a tab can
        // be tapped between create and start.
        ContactsDetailActivity.startContactsDetailActivity(main, contact);
        // a tab tapped while the contact is still being looked up
        ActivityController<ContactsDetailActivity> opening = Robolectric.buildActivity(ContactsDetailActivity.class,
                Screens.started(main, ContactsDetailActivity.class)).create();
        opening.get().findViewById(R.id.tabInfo).performClick();
        ContactsDetailActivity detail = opening.start().resume().visible().get();
        // The pages are added once the contact's lookup returns, so an empty fragment list means
        // it is still running.
        Await.until("numbers", () -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            if (page instanceof ContactsDetailInfoFragment) {
                // The contact has one number, so row 0 of the info page's list is the one dialled.
                shadowOf((ListView) page.getView().findViewById(R.id.listView)).performItemClick(0);
            }
        }
        CallActivity refused = Screens.open(detail, CallActivity.class);
        // The call screen closes on its own without placing a call; this happens asynchronously,
        // so it is awaited.
        Await.until("refusal", () -> refused.isFinishing());
        assertEquals("余额不足，请充值后再拨打", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missedCallPushRaisesTheNoticeThatOpensTheCallsTab() {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The process is reported at background importance, the state in which this push is
        // expected to raise a notice.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A type "0" message with one call from 13912345678, stamped with the current time.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
                "{\"type\":\"0\",\"balance\":\"9.81\",\"list\":[{\"callid\":\"c1\",\"called\":\"13800138000\","
                + "\"caller\":\"13912345678\",\"calltype\":\"0\",\"duration\":\"0\",\"longtime\":\""
                + System.currentTimeMillis() + "\",\"callresult\":\"0\",\"type\":\"0\",\"displayname\":\"\"}]}");

        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        // The first click switches missed-call notices off, so this push must leave notification
        // 111 unset.
        settings.findViewById(R.id.missedCall).performClick();
        new JPushReceiver().onReceive(context, push);
        assertNull(shadowOf(notices).getNotification(111));

        // A second click switches them back on, and the same push now posts the notice.
        settings.findViewById(R.id.missedCall).performClick();
        new JPushReceiver().onReceive(context, push);
        Notification notice = shadowOf(notices).getNotification(111);
        // One call in the pushed list gives a count of 1 in the content text.
        assertEquals("1个未接来电", shadowOf(notice).getContentText());

        // The notice's PendingIntent is unwrapped to the Intent it would start when tapped.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // That intent opens the calls tab, index 0, with the missed-call filter already selected.
        assertEquals(0, main.currentTab);
        assertTrue(((RadioButton) main.findViewById(R.id.btnMissedCall)).isChecked());
    }
}
