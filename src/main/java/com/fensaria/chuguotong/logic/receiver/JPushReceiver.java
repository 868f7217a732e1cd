/*
 * Receives JPush broadcasts and turns their JSON payloads into app events. Custom messages and
 * received notifications are parsed and routed through handlePushType, which stores pushed call
 * records, publishes a balance change or publishes a verification code to ObserverManager
 * observers. Opened notifications forward their raw extras to observers and clear the tray. The
 * context passed to onReceive is kept in a field so handlePushType can reach preferences, contacts
 * and the call store during the same broadcast.
 */
package com.fensaria.chuguotong.logic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.db.schema.CallTable;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.AllCallLogic;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.logic.util.CallNotifier;
import com.fensaria.chuguotong.logic.util.JsonMapper;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.fensaria.chuguotong.vo.entity.UserEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Overwritten at the start of every onReceive; handlePushType reads it, so it must only be
     * called after that assignment.
     */
    private Context context;
    private static final String LOG_TAG = "JPushReceiver";
    
    /**
     * Keys handed to JsonMapper.parseToList for each item of the pushed "list"; handlePushType
     * reads the values back with the same CallTable column constants.
     */
    static String[] CALL_KEYS = new String[] {CallTable.COLUMN_CALL_ID, CallTable.COLUMN_CALLED,
        CallTable.COLUMN_CALLER, CallTable.COLUMN_CALL_TYPE, CallTable.COLUMN_DURATION,
        CallTable.COLUMN_LONG_TIME, CallTable.COLUMN_CALL_RESULT, CallTable.COLUMN_TYPE,
        CallTable.COLUMN_DISPLAY_NAME };
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())){
            // 无需处理
        }else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
            String extras = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.debug(LOG_TAG, extras);
            try {
                JSONObject msgObj = new JSONObject(extras);
                // A missing or non-numeric "type" makes optString return "" and parseInt throw
                // NumberFormatException; the catch below then also skips the balance update that
                // follows.
                handlePushType(Integer.parseInt(msgObj.optString("type")),msgObj);

                // After handlePushType returns, each custom message also stores its balance and
                // notifies BALANCE_CHANGED; a message without "balance" stores the empty string
                // from optString.
                String balance = msgObj.optString("balance");
                PreferenceStore.getInstance(this.context).putString("balance",balance);
                UserEntity user = new UserEntity();
                user.setBalance(balance);
                user.setMobile(PreferenceStore.getInstance(this.context).getString("phone_number", ""));
                // 通知余额变化
                ObserverManager.getInstance().notifyObservers(AppConstants.EventCodes.BALANCE_CHANGED, user, ObserverManager.STATUS_SUCCESS);
            } catch (JSONException | NumberFormatException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
            try{
                // Notification payloads nest the data: the extra JSON carries a "result" string
                // that is itself parsed as a second JSON object before dispatch. Any failure here,
                // including a bad type number, is only logged.
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Logger.debug(LOG_TAG, extras);
                JSONObject obj = new JSONObject(extras);
                if (obj != null) {
                    String content = obj.optString("result");
                    JSONObject msgObj = new JSONObject(content);
                    handlePushType(Integer.parseInt(msgObj.optString("type")),msgObj);
                }
            } catch(Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Logger.debug(LOG_TAG, extras);
            // Observers of PUSH_NOTIFICATION get the raw extras string, not parsed JSON.
            ObserverManager.getInstance().notifyObservers(AppConstants.EventCodes.PUSH_NOTIFICATION, extras, ObserverManager.STATUS_SUCCESS);
            JPushInterface.clearAllNotifications(this.context);
            CallNotifier.onNotificationOpened(this.context);
        }else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())){
            // 无需处理
        }else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
            // 无需处理
        }
        return;
    }
    
    /**
     * Dispatches on the numeric push type. Types 0 and 1 go on to store a batch of incoming or
     * outgoing call records, 2 saves and broadcasts the balance, 3 broadcasts the verification
     * code, and any other value is ignored.
     */
    private void handlePushType( int type, JSONObject msgObj)
    {
        boolean incoming = false;
        switch (type) {
            case 0:
                incoming = true;
                break;
            case 1:
                incoming = false;
                break;
            case 2:
                String balance = msgObj.optString("balance");
                PreferenceStore.getInstance(context).putString("balance",balance);
                UserEntity user = new UserEntity();
                user.setBalance(balance);
                user.setMobile(PreferenceStore.getInstance(context).getString("phone_number", ""));
                // 通知余额变化
                ObserverManager.getInstance().notifyObservers(AppConstants.EventCodes.BALANCE_CHANGED, user, ObserverManager.STATUS_SUCCESS);
                return;
            case 3:
                String code = msgObj.optString("code");
                ObserverManager.getInstance().notifyObservers(AppConstants.EventCodes.VERIFY_CODE, code, ObserverManager.STATUS_SUCCESS);
                return;
            default:
                return;
        }
        
        // Only types 0 and 1 reach here. The loop condition also covers a null result, which
        // leaves the list empty while insertCallLogs is still called.
        List<Map<String,Object>> mapList = JsonMapper.parseToList(msgObj.optString("list"), CALL_KEYS, null);
        List<AllCallEntry> list = new ArrayList<AllCallEntry>();
        int incomingCount = 0;
        for (int i = 0; mapList != null && i < mapList.size(); i++)
        {
            Map<String, Object> map = mapList.get(i);
            AllCallEntry entry = new AllCallEntry();
            // String.valueOf on a missing map value yields the text "null", not a Java null, for
            // every field copied this way.
            entry.setCallId(String.valueOf(map.get(CallTable.COLUMN_CALL_ID)));
            entry.setCalltype(String.valueOf(map.get(CallTable.COLUMN_CALL_TYPE)));
            entry.setCaller(String.valueOf(map.get(CallTable.COLUMN_CALLER)));
            entry.setCalled(String.valueOf(map.get(CallTable.COLUMN_CALLED)));
            entry.setLongDate(String.valueOf(map.get(CallTable.COLUMN_LONG_TIME)));
            // The creation time is the local receive time in milliseconds, not a value from the
            // push.
            entry.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            
            ContactEntity contact = null;
            String caller = String.valueOf(map.get(CallTable.COLUMN_CALLER));
            String called = String.valueOf(map.get(CallTable.COLUMN_CALLED));
            // The contact is looked up by the remote party: the caller for incoming records and
            // the called number for outgoing ones. With no match, the display name stays unset.
            if (incoming)
            {
                contact = ContactManager.getInstance(context).findContactByNumber(caller);
                // Counts every record of an incoming batch; for example, a type 0 push with three
                // items gives 3.
                incomingCount += 1;
            }
            else
            {
                contact = ContactManager.getInstance(context).findContactByNumber(called);
            }
            if (contact != null)
            {
                entry.setDisplayname(contact.getDisplayName());
            }

            entry.setCallResult(String.valueOf(map.get(CallTable.COLUMN_CALL_RESULT)));
            // Stores the push type itself, "0" or "1", as the entry's type.
            entry.setType(String.valueOf(type));
            entry.setDuration(String.valueOf(map.get(CallTable.COLUMN_DURATION)));
            // Set last because PhoneUtil.getCallNumber receives the whole entry, after its caller,
            // called and type fields are filled.
            entry.setViewNumber(PhoneUtil.getCallNumber(entry));

            list.add(entry);
        }
        AllCallLogic.getInstance(context).insertCallLogs(list);
        
        // Only incoming batches trigger the new-call notification; outgoing records are stored
        // silently.
        if (incoming)
        {
            CallNotifier.notifyNewCalls(context, incomingCount);
        }
    }
}
