/*
 * Drives the rates, online recharge, card recharge and recharge history screens under Robolectric
 * against a local API server. The server is started and signed in to before each test and stopped
 * after it. Static helpers find the inner ListView of a list view, render a rate page's adapter
 * rows as one comparable string, tap a named country, open the screen a tap started, enter card
 * numbers and simulate a pull-down drag. Tests chain these helpers, and a picked country goes back
 * to its calling screen through receiveResult. Server replies arrive asynchronously, so checks on
 * their content poll through Await.until instead of asserting at once.
 */
package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.activity.AccountsRechargeActivity;
import com.fensaria.chuguotong.ui.activity.AccountsRechargeHistory;
import com.fensaria.chuguotong.ui.activity.CallChargeActivity;
import com.fensaria.chuguotong.ui.activity.ChangeMainActivity;
import com.fensaria.chuguotong.ui.activity.ChargeCardActivity;
import com.fensaria.chuguotong.ui.activity.CountrySearchActivity;
import com.fensaria.chuguotong.ui.activity.SelectCountryActivity;
import com.fensaria.chuguotong.ui.fragment.ChangeInCallFragment;
import com.fensaria.chuguotong.ui.view.CustomRadioGroup;
import com.fensaria.chuguotong.ui.view.pulltorefresh.library.PullToRefreshListView;
import com.fensaria.chuguotong.vo.entity.AccountsRHEntry;
import com.fensaria.chuguotong.vo.entity.CountryInfo;
import com.fensaria.chuguotong.vo.entity.RateEntity;

import com.pingplusplus.libone.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Rates by country, recharge online, recharge card and recharge history, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class RatesRechargeTest {

    @Before
    public void startServer() {
        // Started before signing in, because signIn sends its requests to this server.
        ApiServer.start();
        // signIn only sends the code and login requests without waiting for the login reply. The
        // poll below holds the test until the stored session id matches the one the server issued
        // for MOBILE.
        ServerSignInTest.signIn(RuntimeEnvironment.getApplication());
        // the session is stored after login_success
        Await.until("signed in", () -> PreferenceStore.getInstance(RuntimeEnvironment.getApplication())
                .getString("sessionid", "").equals(ApiServer.session(ServerSignInTest.MOBILE)));
    }

    @After
    public void stopServer() {
        // Paired with the start in startServer, so each test runs between its own start and stop.
        ApiServer.stop();
    }

    /** The list inside a StickyListHeadersListView (or a plain ListView). */
    static ListView list(View v) {
        // A ListView is used as it is; any other view is taken to be a group whose first child is
        // the list, and the cast throws ClassCastException if it is not.
        return v instanceof ListView ? (ListView) v : (ListView) ((ViewGroup) v).getChildAt(0);
    }

    /** Rows of a rate page as "origin→destination rate". */
    static String rates(Fragment page) {
        // The adapter is null until the page's first rate reply arrives, and the loop guard then
        // yields an empty string, so a waiting poll simply tries again.
        ListAdapter a = list(page.getView().findViewById(R.id.listView)).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            RateEntity r = (RateEntity) a.getItem(i);
            // A comma goes only between rows. A page with a single US-to-China row renders as
            // "美国→中国 0.39", which is the exact form the tests compare against.
            b.append(b.length() == 0 ? "" : ",").append(r.getOrg_countryname()).append("→")
                    .append(r.getDest_countryname()).append(" ").append(r.getRate());
        }
        return b.toString();
    }

    /** Taps the row of the named country in a country list. */
    static void pick(ListView l, String name) {
        // Linear scan by getContryName; the first row with an equal name wins.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (name.equals(((CountryInfo) l.getAdapter().getItem(i)).getContryName())) {
                // A null view with position and id both i is enough for the list's item listener,
                // which acts on the position.
                l.performItemClick(null, i, i);
                return;
            }
        }
        // Failing with the name makes a missing country show up in the test report instead of
        // passing silently.
        throw new AssertionError(name + " not listed");
    }

    /** Taps a view that starts a screen and opens that screen. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // The click only records the started Intent; Screens.open builds the activity from that
        // Intent and checks its class.
        from.findViewById(id).performClick();
        return Screens.open(from, type);
    }

    /** Enters a card number on the card screen and taps the button. */
    static void charge(ChargeCardActivity card, String number) {
        ((EditText) card.findViewById(R.id.setfloor_floornum)).setText(number);
        // The caller checks the outcome, either a toast or, after a server reply, the result text.
        card.findViewById(R.id.abroad_set_fn_button).performClick();
    }

    /** Pulls a pull-to-refresh list down and lets go. */
    static void pullDown(View pull) {
        // All four events share down time t, and their event times step by 50 ms so the drag has a
        // plausible pace.
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=100 and moves down in two steps, a short one to 140 and a long one
        // to 400, then releases at 400. That is 300 px below the start.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 140, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a country field, picks the named country from the list and hands the result back. */
    static void pickByList(Activity main, int field, String name) {
        // The click records an Intent for SelectCountryActivity. The picker is built from that
        // same Intent, so it sees whatever extras the calling screen put in it.
        main.findViewById(field).performClick();
        Intent select = Screens.started(main, SelectCountryActivity.class);
        SelectCountryActivity picker = Robolectric.buildActivity(SelectCountryActivity.class, select).setup().get();
        pick(list(picker.findViewById(R.id.selectcountrylistView)), name);
        // The picker's result code and Intent are handed back to the calling screen by hand, as
        // the framework would do when the picker finishes.
        shadowOf(main).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void ratesForAPairOfCountriesChangedByListAndBySearch() {
        // The controller is kept so that main can be paused and resumed around the picker, as a
        // real screen change would do.
        ActivityController<ChangeMainActivity> c = Robolectric.buildActivity(ChangeMainActivity.class).setup();
        ChangeMainActivity main = c.get();
        // Pager fragments are found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives them. Position 0 is the outgoing-rate page and position 1 the
        // incoming page.
        Fragment out = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.change_call_viewPager + ":0");
        Fragment in = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.change_call_viewPager + ":1");
        // With no pick yet, the outgoing page shows a single US-to-China row.
        Await.until("US to China", () -> "美国→中国 0.39".equals(rates(out)));
        // each rate keeps its origin's country code
        assertEquals("001", ((RateEntity) list(out.getView().findViewById(R.id.listView)).getAdapter().getItem(0)).getCode());

        // Picking Japan updates both the name and the +81 code fields, and then the outgoing
        // rates.
        pickByList(main, R.id.change_fromcall, "日本");
        assertEquals("日本 +81", text(main, R.id.fromcountryname) + " " + text(main, R.id.fromcountrycode));
        Await.until("Japan to China", () -> "日本→中国 0.39".equals(rates(out)));

        main.findViewById(R.id.change_tocall).performClick();
        // The pause is held while the picker and search screens are in front; the resume below
        // lets main apply the new destination.
        c.pause();
        SelectCountryActivity picker = Screens.open(main, SelectCountryActivity.class);
        // the A-Z list: the countries in pinyin order, each under its own letter
        ListView countries = list(picker.findViewById(R.id.selectcountrylistView));
        StringBuilder shown = new StringBuilder();
        // Each row is inflated with a null convert view, and its texts are flattened. The
        // replaceAll drops each "+code" line, which leaves only the letter headers and names. The
        // expected string shows that a header appears once per letter, as with "Z 中国 中国香港".
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            shown.append(SettingsTest.texts(countries.getAdapter().getView(i, null, countries)));
        }
        assertEquals("A 澳大利亚 D 德国 F 法国 H 韩国 J 加拿大 M 美国 R 日本 T 泰国 X 新加坡 Y 英国 Z 中国 中国香港 ",
                shown.toString().replaceAll("\\+\\d+\n", "").replace('\n', ' '));
        picker.findViewById(R.id.tvSearch).performClick();
        CountrySearchActivity search = Screens.open(picker, CountrySearchActivity.class);
        ((EditText) search.findViewById(R.id.country_etInput)).setText("英");
        // Picking in the search screen finishes the search screen and the picker together, as the
        // next assert requires.
        pick((ListView) search.findViewById(R.id.country_listView), "英国");
        assertTrue(picker.isFinishing() && search.isFinishing());
        c.resume();
        assertEquals("英国 +44", text(main, R.id.tocountryname) + " " + text(main, R.id.tocountrycode));
        Await.until("Japan to UK", () -> "日本→英国 0.39".equals(rates(out)));
        // a country the app has no flag for is shown without one
        main.findViewById(R.id.change_tocall).performClick();
        // The result is injected directly with name, code "0039" and encode "IT". The field shows
        // +39, so the leading zeros of the code are dropped for display.
        shadowOf(main).receiveResult(Screens.started(main, SelectCountryActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("name", "意大利").putExtra("code", "0039").putExtra("encode", "IT"));
        assertEquals("意大利 +39", text(main, R.id.tocountryname) + " " + text(main, R.id.tocountrycode));
        // the server lists no IT, so it answers with every destination; both pages take RATE_LIST replies
        Await.until("Japan to every country", () -> rates(out).split(",").length > 1);

        // a swipe to the incoming page
        ((ViewPager) main.findViewById(R.id.change_call_viewPager)).setCurrentItem(1);
        // The incoming page starts on the US. Its single row has an empty origin, so the rendered
        // string begins with the arrow.
        Await.until("incoming in the US", () -> "→美国 0.59".equals(rates(in)));
        // The incoming country field has its own picker flow, and picking China there changes the
        // incoming rate to 0.10.
        pickByList(main, R.id.change_intocall, "中国");
        Await.until("incoming in China", () -> "→中国 0.10".equals(rates(in)));
        // emptied as a tab switch does, the page's look-up button asks for its rates again
        ((ChangeInCallFragment) in).clearData();
        // With the data cleared, only this tap can repopulate the list, so the wait proves the
        // button issues a new request.
        in.getView().findViewById(R.id.look_callchange).performClick();
        Await.until("looked up again", () -> "→中国 0.10".equals(rates(in)));
    }

    @Test
    public void ratesScreenAsksForThePickedCountry() {
        // A separate rate screen with its own destination field and look-up button, tested without
        // the pager.
        CallChargeActivity charge = Robolectric.buildActivity(CallChargeActivity.class).setup().get();
        // Canada shares its code 1 with the US: only its en code tells them apart
        pickByList(charge, R.id.change_tocall, "加拿大");
        charge.findViewById(R.id.look_callchange).performClick();
        ListView rows = list(charge.findViewById(R.id.listView));
        // The adapter is null until the reply arrives. Exactly one row must come back, and its
        // destination must be Canada, so the US, with the same code 1, is not returned as well.
        Await.until("China to Canada", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
                && "加拿大".equals(((RateEntity) rows.getAdapter().getItem(0)).getDest_countryname()));
    }

    @Test
    public void buyAProductOrdersAndHandlesTheUnpaidAnswer() throws Exception {
        // The products are radio buttons added after the product reply. The wait for id 2 detects
        // that they exist, and the first one, id 0, is checked by default.
        AccountsRechargeActivity recharge = Robolectric.buildActivity(AccountsRechargeActivity.class).setup().get();
        CustomRadioGroup products = recharge.findViewById(R.id.radioGroup);
        Await.until("products", () -> products.findViewById(2) != null);
        assertEquals(0, products.getCheckedRadioButtonId());
        recharge.findViewById(R.id.btnBuy).performClick();
        // Buying first needs an order reply from the server, so the wait is for the screen to
        // start an activity for result.
        Await.until("order", () -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(recharge).getNextStartedActivity();
        // The payment Intent carries the order as JSON in "bill": a 20-digit order_no and an
        // amount of 3000.0.
        JSONObject bill = new JSONObject(pay.getStringExtra("bill"));
        assertTrue(bill.getString("order_no").matches("\\d{20}"));
        assertEquals(3000.0, bill.getDouble("amount"), 0);
        // The payment activity is built from the Intent and given no user action. The result it
        // leaves is fed back to the recharge screen, which shows the pay-failed toast.
        PayActivity ping = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(recharge).receiveResult(pay, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        assertEquals(recharge.getString(R.string.set_pay_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeWithACard() {
        AccountsRechargeActivity recharge = Robolectric.buildActivity(AccountsRechargeActivity.class).setup().get();
        ChargeCardActivity card = open(recharge, R.id.chargecard, ChargeCardActivity.class);
        // An empty number gets the hint toast, and a 17-digit number gets the number-error toast.
        charge(card, "");
        assertEquals(card.getString(R.string.set_paycard_hint), ShadowToast.getTextOfLatestToast());
        charge(card, "88000000000000000");
        assertEquals(card.getString(R.string.abroad_floor_numbererror), ShadowToast.getTextOfLatestToast());
        // An 18-digit number is credited: 50.00 onto a balance that becomes 60.00. Sending the
        // same card a second time brings the server's already-used toast.
        charge(card, "880000000000000001");
        Await.until("credited", () -> text(card, R.id.result_text).equals("充值成功\n充值金额为50.00元\n当前余额为60.00元"));
        charge(card, "880000000000000001");
        Await.until("used card", () -> "该充值卡已被使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rechargeHistoryNewestFirstRefreshedByPullingDown() {
        AccountsRechargeActivity recharge = Robolectric.buildActivity(AccountsRechargeActivity.class).setup().get();
        ChargeCardActivity card = open(recharge, R.id.chargecard, ChargeCardActivity.class);
        // The first card credits 50.00, so the balance text contains 60.00 before the history
        // screen opens.
        charge(card, "880000000000000001");
        Await.until("credited", () -> text(card, R.id.result_text).contains("60.00"));
        AccountsRechargeHistory history = open(recharge, R.id.rechargeHistory, AccountsRechargeHistory.class);
        PullToRefreshListView pull = history.findViewById(R.id.listView);
        ListView rows = pull.getRefreshableView();
        // The history screen loads one row on creation. The second card below, credited 100.00 for
        // a 160.00 balance, is only listed after a pull.
        Await.until("one row", () -> rows.getAdapter().getCount() == 1);
        charge(card, "880000000000000003");
        Await.until("credited again", () -> text(card, R.id.result_text).contains("160.00"));

        // offline, a pull only says so; back online, the list can be pulled again
        ConnectivityManager cm = history.getSystemService(ConnectivityManager.class);
        // The active network is saved so that it can be restored after the offline pull.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pullDown(pull);
        // With no active network, the pull only shows the no-connection toast.
        assertEquals(history.getString(R.string.no_http_connect), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        pullDown(pull);
        // After the pull the server returns both top-ups. The 100.00 row is first and the 50.00
        // row second, so the list is ordered newest first.
        Await.until("two rows", () -> rows.getAdapter().getCount() == 2);
        assertEquals("100.00", ((AccountsRHEntry) rows.getAdapter().getItem(0)).getAmount());
        assertEquals("50.00", ((AccountsRHEntry) rows.getAdapter().getItem(1)).getAmount());
    }
}
