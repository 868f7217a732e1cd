/*
 * Drives the settings screen and the screens it opens under Robolectric, against the local
 * ApiServer that each test starts first and stops afterwards, which also wipes the server's
 * accounts, stored feedback and latestVersion so nothing carries between tests. Tests that call
 * the server first go through signIn, which waits for the post-login sync to finish so that its
 * requests cannot overlap the test's own. Tests click views by id, take the next screen with
 * Screens.open and poll with Await.until for results that arrive later. They check both what the
 * UI shows and what the server recorded, and texts flattens a view tree into lines of text for
 * such checks.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.activity.AboutActivity;
import com.fensaria.chuguotong.ui.activity.CustomerServiceActivity;
import com.fensaria.chuguotong.ui.activity.FeedBackActivity;
import com.fensaria.chuguotong.ui.activity.HelperActivity;
import com.fensaria.chuguotong.ui.activity.HelperAnswerActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.activity.MoreActivity;
import com.fensaria.chuguotong.ui.activity.MsgSystemNewsActivity;
import com.fensaria.chuguotong.ui.activity.NotificationSettingActivity;
import com.fensaria.chuguotong.ui.activity.PromocodeActivity;
import com.fensaria.chuguotong.ui.activity.ShareToFriendsActivity;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

/** The settings screen and what it opens: feedback, update, notifications, promo code, share, help, about, messages, exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application context, used for PreferenceStore and system services; the stored values read
     * through it are the ones the app's screens wrote in the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // start reuses a server that is already running, so a second start within a test does not
        // try to bind port 80 again.
        ApiServer.start();
    }

    @After
    public void stopServer() {
        // stop also clears all server state and resets latestVersion to 1, so the update test's
        // raised version and every account, code and feedback entry end with the test.
        ApiServer.stop();
    }

    /** Signs in and lets the post-login sync pass, its own update check (2008) included. */
    private void signIn() {
        // The observer is registered before signing in, so an update-check event raised during
        // sign-in is not missed.
        List<Object[]> check = ServerSignInTest.observe(EventCodes.CODE_CHECK_UPDATE);
        ServerSignInTest.signIn(context);
        // Both conditions are needed: the update check and the balance come from separate
        // requests, and waiting for only one would leave the other still running when the test
        // starts its own clicks.
        Await.until("post-login sync", () -> !check.isEmpty()
                && !PreferenceStore.getInstance(context).getString("balance", "").isEmpty());
    }

    @Test
    public void feedbackIsStoredByTheServerAndAnEmptyTextIsRefused() {
        signIn();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.feed).performClick();
        FeedBackActivity feed = Screens.open(more, FeedBackActivity.class);
        // The app refuses an empty submit with a toast, and the singleton list checked below shows
        // that nothing was stored for it.
        feed.findViewById(R.id.btnCommit).performClick();
        assertEquals(feed.getString(R.string.set_about_contentnotnull), ShadowToast.getTextOfLatestToast());

        ((EditText) feed.findViewById(R.id.etInput)).setText(" 信号不好 ");
        feed.findViewById(R.id.btnCommit).performClick();
        // The screen finishing marks a successful submit, and waiting for it orders the server
        // check after the reply.
        Await.until("feedback sent", feed::isFinishing);
        assertEquals(Collections.singletonList("信号不好"), ApiServer.feedback());
        assertEquals(feed.getString(R.string.set_about_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckSaysAlreadyLatestOrShowsTheNewVersionAndDownloadsIt() {
        signIn();
        // Storage is reported as mounted because the downloaded package is expected under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Cleared so that the wait below cannot be satisfied by a toast left over from the sync's
        // own update check.
        ShadowToast.reset();
        more.findViewById(R.id.update).performClick();
        // With latestVersion still 1, the server answers the version check with an error whose
        // info is this already-latest text, and the app shows that text as a toast.
        Await.until("already latest", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // At 2 the version check takes the update branch and answers with versionno 2, versionname
        // 2.0 and the fixed content text asserted below; the field is volatile because the
        // server's handler thread reads it.
        ApiServer.latestVersion = 2;
        more.findViewById(R.id.update).performClick();
        // The dialog appears only once the reply arrives, so the test waits on its type rather
        // than for a fixed delay.
        Await.until("update dialog", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // cancelled, the next check shows it again
        Screens.byText(root, more.getString(R.string.set_cancle)).performClick();
        more.findViewById(R.id.update).performClick();
        // Waits on the same dialog object, so the app is expected to show the instance it
        // cancelled again rather than build a new one.
        Await.until("update dialog again", dialog::isShowing);
        // texts ends each TextView with a newline, so this checks that the server's content text
        // comes directly after a TextView ending in 2.02.
        assertTrue(texts(root).contains("2.02\n修复已知问题，提升通话质量。"));
        // Confirming starts the download from the server's /download path, which serves the apk
        // data file.
        Screens.byText(root, more.getString(R.string.login_ok)).performClick();

        // The installer is the first activity started after the download; peeking leaves the
        // intent for the next line to take.
        Await.until("installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // An equal length to the server's data file shows that the whole body was written; the
        // path assumes the server's default data directory.
        assertEquals(new File("stubs/apiserver/data/chuguotong.apk").length(), apk.length());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "travelcall/chuguotong.apk"), apk);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The update flow is also expected to have posted a notification under id 112 and to have
        // killed the app's own process, which ShadowProcess records instead of doing.
        assertNotNull(shadowOf(nm).getNotification(112));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void notificationSettingsAreKept() {
        // This test makes no server call, so it does not sign in.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.notify).performClick();
        NotificationSettingActivity settings = Screens.open(more, NotificationSettingActivity.class);
        assertTrue(((Switch) settings.findViewById(R.id.notification_missedcall)).isChecked());
        // The missed-call setting is toggled through its row and vibrate through its switch
        // directly, so both ways of changing a setting are exercised.
        settings.findViewById(R.id.missedCall).performClick();
        ((Switch) settings.findViewById(R.id.notification_vibrate)).performClick();
        settings.finish();

        // A fresh instance reads the stored settings: missed call goes from on to off, sound keeps
        // its on state, and vibrate reads off after a single toggle, which means it started on.
        NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.notification_missedcall)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.notification_sound)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.notification_vibrate)).isChecked());
    }

    @Test
    public void promoCodeIsAcceptedAndShownOnTheSettingsScreen() {
        signIn();
        // An empty stored code keeps the promo item enabled; once a code is stored the item is
        // disabled, as the end of the test checks.
        PreferenceStore.getInstance(context).putString("promocode", "");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        View item = more.findViewById(R.id.promocode);
        assertTrue(item.isEnabled());
        item.performClick();
        // Peeked rather than taken, so the same intent can be passed back to receiveResult after
        // the promo screen finishes.
        Intent started = shadowOf(more).peekNextStartedActivity();
        PromocodeActivity promo = Screens.open(more, PromocodeActivity.class);
        ((EditText) promo.findViewById(R.id.etInput)).setText("CGT2024");
        promo.findViewById(R.id.btnCommit).performClick();
        Await.until("promo code accepted", promo::isFinishing);

        // Robolectric does not deliver activity results on its own, so this hands the promo
        // screen's result code and intent to the settings screen as a real return would.
        shadowOf(more).receiveResult(started, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        assertTrue(texts(item).contains("CGT2024"));
        assertFalse(item.isEnabled());
        assertEquals("CGT2024", PreferenceStore.getInstance(context).getString("promocode", ""));
    }

    @Test
    public void shareShowsTheServersShareInfoAndHandsItsTextToOtherApps() {
        signIn();
        MainActivity main = MainScreenTest.main();
        main.findViewById(R.id.setting).performClick();
        MoreActivity more = Screens.open(main, MoreActivity.class);
        more.findViewById(R.id.share).performClick();
        ShareToFriendsActivity share = Screens.open(more, ShareToFriendsActivity.class);
        TextView web = share.findViewById(R.id.share_webaddr);
        // The share fields fill in only after the server answers, hence the wait on the address
        // text.
        Await.until("share info", () -> web.length() > 0);
        // The server builds the share address from HOST, /share?from= and the signed-in mobile.
        assertEquals(ApiUrls.HOST + "/share?from=" + ServerSignInTest.MOBILE, web.getText().toString());
        assertFalse(((TextView) share.findViewById(R.id.share_title)).getText().toString().isEmpty());
        assertFalse(((TextView) share.findViewById(R.id.share_content)).getText().toString().isEmpty());
        ImageView qrcode = share.findViewById(R.id.share_qrcode);
        // The QR code is a separate download of the server's qrcode.png, so it can arrive after
        // the text fields.
        Await.until("QR code", () -> qrcode.getDrawable() != null);

        share.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT carries the actual plain-text send.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The server's smscontent also ends with this share address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(web.getText().toString()));
    }

    @Test
    public void helpAboutAndMessagesOpenAndExitClosesEveryScreen() {
        // None of these screens needs the server, so the test does not sign in.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
        ListView questions = help.findViewById(R.id.helper_listView);
        // Questions and answers come from resources; the loop below finds the first answer that
        // mentions key1 and throws ArrayIndexOutOfBoundsException if none does.
        String[] answers = help.getResources().getStringArray(R.array.helper_answer);
        String key1 = help.getString(R.string.set_help_key1);
        int index = 0;
        while (!answers[index].contains(key1)) {
            index++;
        }
        // performItemClick takes a row view, built here from the adapter at the same index, just
        // as the list's own click would pass it.
        questions.performItemClick(questions.getAdapter().getView(index, null, questions), index, 0);
        HelperAnswerActivity answer = Screens.open(help, HelperAnswerActivity.class);
        TextView text = answer.findViewById(R.id.tvAnswer);
        assertEquals(answers[index], text.getText().toString());
        Spanned spanned = (Spanned) text.getText();
        // The span is looked up at the first character of key1 within the answer; clicking it is
        // expected to open the customer service screen.
        int at = answers[index].indexOf(key1);
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        CustomerServiceActivity service = Screens.open(answer, CustomerServiceActivity.class);
        assertEquals(3, ((ListView) service.findViewById(R.id.abroad_cs_list)).getAdapter().getCount());

        MsgSystemNewsActivity news = Robolectric.buildActivity(MsgSystemNewsActivity.class).setup().get();
        TextView empty = news.findViewById(R.id.emptyView);
        // With no system messages stored, the empty view is shown with its no-message text.
        assertEquals(news.getString(R.string.set_nosystemmessage), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // About is started; it can't open: its website text (AboutActivity.java:55-60) is a blanked literal.
        more.findViewById(R.id.about).performClick();
        Screens.started(more, AboutActivity.class);

        // Exit is clicked on the settings screen, yet all five screens must be finishing
        // afterwards, including those built directly rather than opened from it.
        more.findViewById(R.id.btnExit).performClick();
        for (Activity screen : new Activity[] { more, help, answer, service, news }) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    /** All texts shown under a view, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not visible adds nothing, and neither do its children, because the
        // recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            // This branch also covers subclasses such as EditText and Button; each TextView adds
            // its text and one newline, so TextViews a and b in one group give a\nb\n.
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are visited in order, so the text order follows the layout's child order;
            // views that are neither text nor groups add nothing.
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
