package com.fensaria.chuguotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.logic.AllCallLogic;
import com.fensaria.chuguotong.logic.RequestLogic;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;
import com.fensaria.chuguotong.vo.entity.LoginEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** Jobs of the logic layer, through the classes the app itself uses. */
@RunWith(RobolectricTestRunner.class)
public class LogicTest {

    @Test
    public void mobileSentByRequestLogicDecodesBack() {
        LoginEntity login = new LoginEntity();
        login.setMobile("+8613800138000");
        Map<String, String> params = new HashMap<>();
        RequestLogic.getInstance(RuntimeEnvironment.getApplication()).putRegisterParams(params, login);
        assertEquals(3 * 14, params.get("mobile").length());
        assertEquals("+8613800138000", DigestUtil.xorDecode(params.get("mobile")));
        // codes of 100 and more are written as three digits too
        String wide = "\u0007" + "a";
        assertEquals(wide, DigestUtil.xorDecode(DigestUtil.xorEncode(wide)));
    }

    private static AllCallEntry call(String id, String number, long time, String type) {
        AllCallEntry entry = new AllCallEntry();
        entry.setCallId(id);
        entry.setCaller(number);
        entry.setCalled("8613800138000");
        entry.setCalltype("1");
        entry.setLongDate(String.valueOf(time));
        entry.setType(type);
        entry.setViewNumber(number);
        return entry;
    }

    @Test
    public void storedCallsComeBackGroupedPerNumberNewestFirst() {
        final List<AllCallEntry> loaded = new ArrayList<>();
        ObserverManager.getInstance().addObserver(EventCodes.CALL_LOGS_LOADED, new ReceiverObserver() {
            @Override
            public void onReceiverNotify(int action, Object data, int extra) {
                loaded.addAll((List<AllCallEntry>) data);
            }
        });
        AllCallLogic logic = AllCallLogic.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(logic.insertCallLogs(Arrays.asList(
                call("1", "0044201", 1700000001000L, "1"),
                call("2", "0086139", 1700000002000L, "1"),
                call("3", "0044201", 1700000003000L, "1"),
                call("4", "0086150", 1700000004000L, "0"))));
        logic.loadCallLogs("1");
        Await.until("call logs", () -> !loaded.isEmpty());
        assertEquals(2, loaded.size());
        assertEquals("3", loaded.get(0).getCallId());
        assertEquals("2", loaded.get(1).getCallId());
    }

    @Test
    public void requestsOfOneLogicShareTheirConnection() throws Exception {
        ApiServer.start();
        try {
            List<Object[]> sent = ServerSignInTest.observe(EventCodes.SEND_CODE);
            for (int i = 1; i <= 3; i++) {
                RequestLogic.getInstance(RuntimeEnvironment.getApplication()).sendRequest(EventCodes.SEND_CODE,
                        ServerSignInTest.login(ServerSignInTest.MOBILE, null), 2002);
                final int replies = i;
                Await.until("reply " + i, () -> sent.size() == replies);
            }
            int open = 0;
            for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
                for (String line : Files.readAllLines(Paths.get(table))) {
                    String[] f = line.trim().split("\\s+");
                    // established connections to the stand-in server's 127.0.0.1:80
                    if (f[2].endsWith("0100007F:0050") && "01".equals(f[3])) {
                        open++;
                    }
                }
            }
            assertTrue(open + " connections open after 3 requests", open < 3);
        } finally {
            ApiServer.stop();
        }
    }

    @Test
    public void anObserverLeavingInItsCallbackLeavesTheNextOneItsNotice() {
        final List<String> got = new ArrayList<>();
        final ObserverManager observers = ObserverManager.getInstance();
        observers.addObserver(EventCodes.PUSH_NOTIFICATION, new ReceiverObserver() {
            @Override
            public void onReceiverNotify(int action, Object data, int extra) {
                got.add("first");
                observers.removeObserver(action, this);
            }
        });
        observers.addObserver(EventCodes.PUSH_NOTIFICATION, (action, data, extra) -> got.add("second"));
        observers.notifyObservers(EventCodes.PUSH_NOTIFICATION, null, 0);
        Await.until("notice", () -> got.size() == 2);
        assertEquals(Arrays.asList("first", "second"), got);
    }
}
