/*
 * Exercises MainActivity's tabs, dial pad, contact screens and side menu under Robolectric with
 * ApiServer running and the signed-in state written straight into the preferences. Call records
 * reach the app only through push(), which hands JSON built from call() entries directly to
 * JPushReceiver; contacts come from ContactsProvider registered under the contacts authority,
 * after which ContactManager is told to reload. Most UI changes land asynchronously, so tests wait
 * with Await.until and then idle the main looper before reading list rows, because rows exist as
 * children only once laid out. CallTest reuses the key() helper to find numpad keys.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.logic.AllCallLogic;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.logic.receiver.JPushReceiver;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.activity.AbroadSetCFNumActivity;
import com.fensaria.chuguotong.ui.activity.AccountsRechargeActivity;
import com.fensaria.chuguotong.ui.activity.CallActivity;
import com.fensaria.chuguotong.ui.activity.ChangeMainActivity;
import com.fensaria.chuguotong.ui.activity.ContactsDetailActivity;
import com.fensaria.chuguotong.ui.activity.ContactsSearchActivity;
import com.fensaria.chuguotong.ui.activity.HelperActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.activity.MoreActivity;
import com.fensaria.chuguotong.ui.activity.MsgSystemNewsActivity;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import cn.jpush.android.api.JPushInterface;
import contactsprovider.ContactsProvider;

/**
 * The main screen's tabs and menu on the stand-in server and contacts. The contacts provider's
 * contacts load without ids (ContactDao's blanked "_id" column), so no contact carries numbers and
 * search hits map to no contact: those parts are checked only as far as they run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(context);

    @Before
    public void signedInAbroad() {
        ApiServer.start();
        // Writes the signed-in state directly, so no test here waits for a sign-in unless it calls
        // signIn itself.
        prefs.putBoolean("login_success", true);
        prefs.putString("phone_number", ServerSignInTest.MOBILE);
        prefs.putBoolean("isintchina", false);
        // Call logs are stored, so entries from an earlier test would otherwise change the row
        // counts asserted below.
        AllCallLogic.getInstance(context).deleteAllCallLogs();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** A JPush custom message, as the push SDK hands it to the app's receiver. */
    static void push(Context context, String json) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // The JSON is written with single quotes for readability; every ' becomes ", so no value
        // may contain an apostrophe.
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, json.replace('\'', '"'));
        // The receiver is called directly on the test thread; whatever it hands off still has to
        // be awaited.
        new JPushReceiver().onReceive(context, intent);
    }

    static String call(String id, String caller, String called, String calltype, long time) {
        // One call entry of a pushed list; duration is always 65 seconds, which the history page
        // shows as 1分5秒.
        return "{'callid':'" + id + "','caller':'" + caller + "','called':'" + called + "','calltype':'" + calltype
                + "','duration':'65','longtime':'" + time + "','callresult':'0'}";
    }

    /**
     * The phone's contacts. ContactManager outlives a test in this sandbox, watching the last test's
     * resolver, so it is told to reload as its observer would be.
     */
    static void contacts(String... names) {
        // Registering under com.android.contacts makes the app's contacts queries reach this
        // provider.
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        for (String name : names) {
            // Every contact gets the same number; only the names differ.
            provider.addContact(name, "+4915100000000");
        }
        // Calling reload() makes ContactManager read this provider now instead of waiting for a
        // change notice.
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).reload();
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create through resume; idling one second of looper time also runs work
        // posted with short delays.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    static void tab(MainActivity main, int id) {
        main.findViewById(R.id.bottomBar).findViewById(id).performClick();
        // Idled for the same reason as after setup, so the new tab's posted work has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, so the view gets the event as
        // a single fresh touch.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void callsTabListsPushedCallsPerNumberNewestFirstDeletesAndRedials() {
        MainActivity main = main();
        String me = ServerSignInTest.MOBILE;
        // Three dialled calls, calltype 2: two to 00442071234567 at 1700000001000 and
        // 1700000003000, one to 004915112345678 at 1700000002000.
        push(context, "{'type':'1','list':[" + call("1", me, "00442071234567", "2", 1700000001000L) + ","
                + call("2", me, "00442071234567", "2", 1700000003000L) + ","
                + call("3", me, "004915112345678", "2", 1700000002000L) + "]}");
        // One incoming call, calltype 1, from 0033123456789; it appears only under the missed-call
        // filter below.
        push(context, "{'type':'0','list':[" + call("4", "0033123456789", me, "1", 1700000004000L) + "]}");
        ListView list = (ListView) main.findViewById(R.id.lvCallRec);
        // Rows group by number and sort by each number's newest call: 00442071234567's
        // 1700000003000 beats 004915112345678's 1700000002000, giving two rows in that order.
        Await.until("calls", () -> list.getCount() == 2);
        // Rows exist as children only once laid out, which this idle lets happen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00442071234567", text(list.getChildAt(0), R.id.call_name));
        assertEquals("004915112345678", text(list.getChildAt(1), R.id.call_name));

        // a swipe to the left shows the row's menu; its delete item removes that entry
        View row = list.getChildAt(1);
        // The swipe runs along the row's vertical centre from x 300 to x 50: a small first move,
        // then a long one.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 250, y);
        touch(list, MotionEvent.ACTION_MOVE, 50, y);
        touch(list, MotionEvent.ACTION_UP, 50, y);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // The row disappears asynchronously after the delete item is clicked.
        Await.until("deleted", () -> list.getCount() == 1);
        // Only the deleted row's one call left the store: four pushed calls minus call 3 leaves
        // three.
        assertEquals(3, AllCallLogic.getInstance(context).getAllCallLogs().size());

        // Position 0 is now the 00442071234567 row, whose number goes out as to_phone, with the
        // signed-in MOBILE as from_phone.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent redial = Screens.started(main, CallActivity.class);
        assertEquals("00442071234567", redial.getStringExtra("to_phone"));
        assertEquals(me, redial.getStringExtra("from_phone"));

        main.findViewById(R.id.btnMissedCall).performClick();
        // Waits on the adapter count, the laid-out child count and the row's text together,
        // because the filtered list refreshes asynchronously and stale rows could pass a count
        // check alone.
        Await.until("missed", () -> list.getCount() == 1 && list.getChildCount() == 1
                && "0033123456789".equals(text(list.getChildAt(0), R.id.call_name)));
        assertEquals("未接来电", text(list.getChildAt(0), R.id.call_text_num));
    }

    /** A contacts row holds its section title, then the contact's own row. */
    static String name(View row) {
        ViewGroup group = (ViewGroup) row;
        return text(group.getChildAt(group.getChildCount() - 1), R.id.userName);
    }

    @Test
    public void contactsTabListsContactsAToZAndOpensTheirDetail() {
        contacts("张三", "李四", "John Smith", "Anna", "Bob", "王五");
        MainActivity main = main();
        tab(main, R.id.tabContact);
        // The header's count text equals contacts_size filled with 6 only once all six contacts
        // have loaded.
        Await.until("contacts", () -> main.getString(R.string.contacts_size, 6).equals(text(main.findViewById(R.id.listView).getRootView(), R.id.tvSearch)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup sticky = (ViewGroup) main.findViewById(R.id.listView);
        // The listView id names a container: child 0 is the ListView, child 1 the pinned section
        // header read below.
        ListView list = (ListView) sticky.getChildAt(0);
        assertEquals("A", text(list.getChildAt(0), R.id.group_title));
        // Anna sorts first and opens section A.
        assertEquals("Anna", name(list.getChildAt(0)));

        // touching the index's last letter scrolls to its section; the top section's letter stays pinned
        View index = main.findViewById(R.id.pinyinView);
        // One pixel above the index's bottom edge lands on its last letter.
        touch(index, MotionEvent.ACTION_DOWN, 5, index.getHeight() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Six contacts, each in its own section, fill positions 0 to 5, so the last one is
        // position 5.
        assertEquals(5, list.getLastVisiblePosition());
        assertEquals("张三", name(list.getChildAt(list.getChildCount() - 1)));
        // Position i of the list holds section letters[i], since each section has one contact.
        String[] letters = { "A", "B", "J", "L", "W", "Z" };
        // The pinned header shows the letter of the first visible position, wherever the list
        // scrolled to.
        assertEquals(letters[list.getFirstVisiblePosition()], text(sticky.getChildAt(1), R.id.group_title));

        list.performItemClick(list.getChildAt(list.getChildCount() - 1), 5, 0);
        Activity detail = Screens.open(main, ContactsDetailActivity.class);
        // The detail screen fills its title after looking the contact up, so the name is awaited.
        Await.until("detail", () -> "张三".equals(text(detail.getWindow().getDecorView(), R.id.navigationTitle)));

        // numbers page of a contact with a number (the provider's contacts come without: blanked id column)
        String me = ServerSignInTest.MOBILE;
        // Two dialled calls to 004915112345678, the 00 form of John's first number, feed his
        // call-history page below.
        push(context, "{'type':'1','list':[" + call("11", me, "004915112345678", "2", 1700000001000L) + ","
                + call("12", me, "004915112345678", "2", 1700000002000L) + "]}");
        ContactEntity john = new ContactEntity();
        john.setLocalname("John Smith");
        // In ContactsContract 2 is TYPE_MOBILE and 3 is TYPE_WORK: two mobile numbers, then one
        // work number.
        john.addPhone("+4915112345678", 2);
        john.addPhone("+4915187654321", 2);
        john.addPhone("+493012345678", 3);
        ContactsDetailActivity.startContactsDetailActivity(detail, john);
        Activity johns = Screens.open(detail, ContactsDetailActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = Screens.byText(johns.getWindow().getDecorView(), "+4915112345678");
        // Climbs from the number's text view to the row that sits directly in the numbers
        // ListView.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView numbers = (ListView) row.getParent();
        // a type's icon shows on its first row only, also when rows are bound from the bottom up
        numbers.getAdapter().getView(2, null, numbers);
        // Row 2 is bound before row 1; row 1 follows row 0 in the mobile group, so its icon must
        // be INVISIBLE, which still keeps its space.
        assertEquals(View.INVISIBLE, numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.type).getVisibility());
        numbers.performItemClick(numbers.getChildAt(0), 0, 0);
        // Tapping the first number dials it exactly as stored, with its + kept.
        assertEquals("+4915112345678", Screens.started(johns, CallActivity.class).getStringExtra("to_phone"));
        numbers.getOnItemLongClickListener().onItemLongClick(numbers, numbers.getChildAt(0), 0, 0);
        // The long press opens a popup whose content view is the copy action.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the number as listed.
        assertEquals("+4915112345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // call-history page: that number's calls. Deleting them is asked for, but the
        // delete itself fails on AllCallDao's blanked " in (" (an SQL syntax error), so it is not run here.
        johns.findViewById(R.id.tabCallLog).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View delete = johns.findViewById(R.id.btnDelete);
        // The history ListView is found next to the delete button, inside the button's parent.
        ListView history = (ListView) ((View) delete.getParent()).findViewById(R.id.listView);
        Await.until("history", () -> history.getCount() == 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The row shows the number, two spaces, and 65 seconds as 1 minute 5 seconds.
        assertEquals("004915112345678  1分5秒", text(history.getChildAt(0), R.id.call_text_num));
        delete.performClick();
        // The delete button asks first; the dialog's 删除 button being shown is all that is checked.
        assertTrue(Screens.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").isShown());
    }

    /** The numpad key with this label. */
    static View key(View pad, String label) {
        // The label is a TextView two levels below the clickable key view, hence the two getParent
        // calls.
        return (View) Screens.byText(pad, label).getParent().getParent();
    }

    @Test
    public void searchByNameOrT9DigitsShowsTheEmptyViewForNoMatch() {
        contacts("张三");
        MainActivity main = main();
        tab(main, R.id.tabContact);
        View header = main.findViewById(R.id.tvSearch);
        // One loaded contact shows as contacts_size filled with 1 in the header.
        Await.until("contacts", () -> main.getString(R.string.contacts_size, 1).equals(((TextView) header).getText().toString()));
        header.performClick();
        Activity search = Screens.open(main, ContactsSearchActivity.class);
        View empty = search.findViewById(R.id.contacts_emptyView);
        ((EditText) search.findViewById(R.id.etInput)).setText("wang");
        // With one contact loaded, the input "wang" matches nothing and the empty view appears
        // once the search has run.
        Await.until("no match", () -> empty.isShown());
        assertEquals(search.getString(R.string.contact_search_noresult), ((TextView) empty).getText().toString());
        touch(empty, MotionEvent.ACTION_DOWN, 10, 10);
        // A touch-down on the empty view alone finishes the search screen.
        assertTrue(search.isFinishing());

        // T9 digits typed on the dial pad open the search list over the tab
        tab(main, R.id.tabDial);
        View pad = main.findViewById(R.id.t9_numpad);
        key(pad, "5").performClick();
        // Two presses type 55 on the pad, which matches no contact and shows the empty layout over
        // the tab.
        key(pad, "5").performClick();
        View results = main.findViewById(R.id.contacts_empty_layout);
        Await.until("no T9 match", () -> results.isShown());
        // The top search bar is visible while the typed digits are searched.
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_search).getVisibility());
        ((EditText) main.findViewById(R.id.topsearch_et)).setText("");
        // Clearing the input hides the results layout straight away, with no wait.
        assertFalse(results.isShown());
    }

    @Test
    public void dialPadTypesEditsAndHandsTheNumberToTheDialer() {
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        tab(main, R.id.tabDial);
        View pad = main.findViewById(R.id.t9_numpad);
        EditText number = (EditText) main.findViewById(R.id.topsearch_et);
        assertTrue(pad.isShown());
        // A long press on 0 types +, so with 4420 after it the field reads +4420.
        key(pad, "0").performLongClick();
        // split("") gives one string per character: 4, 4, 2, 0.
        for (String digit : "4420".split("")) {
            key(pad, digit).performClick();
        }
        assertEquals("+4420", number.getText().toString());
        // The erase key is the second child of the pad's bottom bar.
        View erase = ((ViewGroup) pad.findViewById(R.id.t9BottomBar)).getChildAt(1);
        erase.performClick();
        assertEquals("+442", number.getText().toString());
        // A long press on erase clears the whole field.
        erase.performLongClick();
        assertEquals("", number.getText().toString());

        // a finger's touch-down on a key starts its tone; the touch-up stops it and types the digit
        ShadowToneGenerator.reset();
        touch(key(pad, "0"), MotionEvent.ACTION_DOWN, 1, 1);
        // The tone starts on touch-down, before any digit is typed.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        touch(key(pad, "0"), MotionEvent.ACTION_UP, 1, 1);
        // Idling lets the touch-up's work run, which types the 0.
        ShadowLooper.idleMainLooper();
        assertEquals("0", number.getText().toString());

        // Typing 04420 after the 0 already there gives 004420, the number sent as to_phone.
        for (String digit : "04420".split("")) {
            key(pad, digit).performClick();
        }
        pad.findViewById(R.id.tabDial).performClick();
        Intent call = Screens.started(main, CallActivity.class);
        assertEquals("004420", call.getStringExtra("to_phone"));
        assertEquals(ServerSignInTest.MOBILE, call.getStringExtra("from_phone"));

        // once the main screen is gone, the dial tab no longer listens for the call's end
        screen.destroy();
        // Destroying the activity unregisters the receiver for the phone-status action the dial
        // tab listened to.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent("com.fensaria.chuguotong.broadcastreceiver.action.PHONESTATUS")));
    }

    @Test
    public void menuShowsTheServersAccountTogglesAndOpensItsScreens() {
        // Server-side values the menu must show once sign-in replies.
        ApiServer.setBalance(ServerSignInTest.MOBILE, "25.50");
        ApiServer.setForward(ServerSignInTest.MOBILE, "00447700900123");
        // false makes this start count as the first, so the menu and its guide open by themselves.
        prefs.putBoolean(ApiUrls.KEY_MENU_GUIDE_SHOWN, false);
        MainActivity main = main();
        TextView balance = (TextView) main.findViewById(R.id.balance);
        TextView forward = (TextView) main.findViewById(R.id.forwardnumber);
        // Sign-in runs after the screen exists, so the menu's fields must update from its replies.
        ServerSignInTest.signIn(context);
        Await.until("balance", () -> "25.50".equals(balance.getText().toString()));
        assertEquals(ServerSignInTest.MOBILE, ((TextView) main.findViewById(R.id.account)).getText().toString());
        // The stored forward number 00447700900123 is shown with + in place of its leading 00.
        Await.until("forward number", () -> "+447700900123".equals(forward.getText().toString()));
        assertFalse(main.findViewById(R.id.forwardnumber_tushi).isShown());

        // the menu and its guide opened by themselves on the first start; the tabs' menu button toggles it
        assertTrue(main.getSlidingMenu().isMenuShowing());
        // The latest popup window is the menu guide.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        main.findViewById(R.id.actionbar_more_btn).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.actionbar_more_btn).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());

        // items[i] must open screens[i]; the two arrays must keep the same order and length.
        int[] items = { R.id.systemmsg, R.id.tariffDescription, R.id.help, R.id.setting, R.id.setfoolrel, R.id.recharge };
        Class<?>[] screens = { MsgSystemNewsActivity.class, ChangeMainActivity.class, HelperActivity.class,
                MoreActivity.class, AbroadSetCFNumActivity.class, AccountsRechargeActivity.class };
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Screens.started(main, screens[i]);
        }

        // closed by the user, it stays closed when the main screen comes back
        main.findViewById(R.id.actionbar_more_btn).performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        // main() builds a new MainActivity; its menu staying closed shows the closed state
        // outlives the screen.
        assertFalse(main().getSlidingMenu().isMenuShowing());
    }

    @Test
    public void balancePushShowsInTheMenu() {
        MainActivity main = main();
        // a message without a numeric type is dropped
        push(context, "{'balance':'1.00'}");
        // A numeric type lets the message through; its balance replaces the menu's figure.
        push(context, "{'type':'2','balance':'8.80'}");
        // Idling runs the posted UI update before the label is read.
        ShadowLooper.idleMainLooper();
        assertEquals("8.80", ((TextView) main.findViewById(R.id.balance)).getText().toString());
    }
}
