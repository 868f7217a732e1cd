/*
 * Reads, groups, inserts, updates and deletes rows of the system call log through the
 * ContentResolver of the Context held by a single shared instance. Callers get that instance from
 * getInstance and then call the query methods, which all sort newest first. getCallLogsWithLimit
 * also fills missing names from ContactManager and saves the newest date in PreferenceStore under
 * "call_last_time". groupCallLogsByNumber and getLastCallDate keep only incoming, outgoing and
 * missed rows, and most read methods return what was read before an error rather than throwing.
 */
package com.fensaria.chuguotong.core.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.fensaria.chuguotong.core.util.PhoneNumberHelper;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.vo.entity.CallLogEntity;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通话记录管理
 */
public class CallLogManager {

    /**
     * 应用程序Context
     */
    public Context context;

    /**
     * Shared instance; it is created on the first getInstance call and kept for the life of the
     * process.
     */
    private static CallLogManager instance; 

    private CallLogManager(Context context){
        this.context = context;
    }

    /**
     * The Context passed on the first call is the one kept, so Context arguments on later calls
     * are ignored.
     */
    public static CallLogManager getInstance(Context context){
        if (instance == null){
            instance = new CallLogManager(context);
        }
        return instance;
    }

    /**
     * 获取通话记录表的所有记录
     * 
     * @param date 日期
     * @return
     */
    public ArrayList<CallLogEntity> getCallLogs(String date){
        
        // A null limit means no limit clause is added, so every matching row is returned.
        return getCallLogsWithLimit(date, null);
    }

    /**
     * 
     * 获取通话记录表的所有记录
     * 
     * @param date
     * @return
     */
    public ArrayList<CallLogEntity> getAllCallLogs(String date){
        return getCallLogsWithLimit(date, "");
    }


    /**
     * 获取通话记录表的所有记录
     * 
     * @param date 日期
     * 
     * @param limit 列表数量
     * @return
     */
    public ArrayList<CallLogEntity> getCallLogsWithLimit(String date, String limit){
        ArrayList<CallLogEntity> list = new ArrayList<CallLogEntity>();
        Cursor cursor = null;
        // Calls.DEFAULT_SORT_ORDER sorts by date descending, so the first row read is the newest
        // call.
        String sortOrder = Calls.DEFAULT_SORT_ORDER;
        if (!TextUtils.isEmpty(limit)){
            // The row limit rides on the sort order string, so limit "20" gives "date DESC limit
            // 20".
            sortOrder = Calls.DEFAULT_SORT_ORDER + " limit " + limit;
        }
        String projection[] = {
                "", Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.NUMBER, Calls.CACHED_NAME
        };
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(date)){
            // Keeps only calls newer than the given date, which is compared with the stored date
            // value (milliseconds since the epoch).
            selection = "date>?";
            selectionArgs = new String[]{ date };
        }
        cursor = context.getContentResolver().query(Calls.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (cursor != null){
            try
            {
                while (cursor.moveToNext()){
                    // 号码
                    String phoneNumber = PhoneNumberHelper.normalize(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));

                    // 通话类型
                    int calltype = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));

                    // 通话日期
                    String callDate = cursor.getString(cursor.getColumnIndex(Calls.DATE));

                    // 通话时长
                    String duration = cursor.getString(cursor.getColumnIndex(Calls.DURATION));

                    // 通话记录ID
                    int id = cursor.getInt(cursor.getColumnIndex(""));

                    // 显示名称
                    String displayname = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));

                    // When the provider has no cached name, ContactManager is asked for a contact
                    // by the normalized number, and the name stays null if no contact is found.
                    if (displayname == null){
                        // 从联系人获取显示名称
                        ContactEntity contact = ContactManager.getInstance(context).findContact(null, phoneNumber);
                        if (null != contact){
                            displayname = contact.getDisplayName();
                        }
                    }

                    CallLogEntity entity = new CallLogEntity();
                    entity.setCalltype(calltype);
                    entity.setPhonenum(phoneNumber);
                    entity.setDate(callDate);
                    entity.setDuration(duration);
                    entity.setDisplayname(displayname);
                    entity.set_id(id);

                    list.add(entity);
                }
                // Because of the descending sort, element 0 holds the newest date, which is stored
                // for later calls. When nothing was read, get(0) throws, the catch takes it,
                // nothing is stored and the empty list is returned.
                String last = list.get(0).getDate();
                PreferenceStore.getInstance(context).putString("call_last_time", last);

            } catch (Exception e){
                // 无记录或读取出错时返回已读取的记录
            } finally{
                if (cursor != null){
                    cursor.close();
                }
            }
        }

        return list;
    }


    /**
     * 获取通话记录表的所有记录并按电话号码分组
     * 
     * @param date 日期（传空查全部）
     * 
     * @return 
     */
    public Map<String, List<CallLogEntity>> groupCallLogsByNumber(String date) {
        
        // Map keys are phone numbers after resolving. Each value keeps its calls in the cursor's
        // newest-first order.
        Map<String, List<CallLogEntity>> map = new HashMap<String, List<CallLogEntity>>();
        // Holds the map's keys in the order each number was first seen and decides whether a new
        // group is started.
        List<String> numberKeyList = new ArrayList<String>();
        Cursor cursor = null;

        String projection[] = {
                "", // 通话记录ID
                Calls.DATE, // 日期
                Calls.DURATION, // 通话时长
                Calls.TYPE, // 通话类型
                Calls.NUMBER, // 号码
        };

        String[] selectionArgs = null;
        // Keeps only incoming (1), outgoing (2) and missed (3) calls, the CallLog.Calls type
        // constants.
        String selection = "type IN (1,2,3)";
        if (!TextUtils.isEmpty(date)) {
            selection = "date>? AND " + selection;
            selectionArgs = new String[] { date };
        }
        cursor = context.getContentResolver().query(Calls.CONTENT_URI, projection, selection, selectionArgs, Calls.DEFAULT_SORT_ORDER);

        if (cursor != null) {
            try {

                while (cursor.moveToNext())
                {

                    /** 号码 */
                    String phonenumber = PhoneNumberHelper.normalize(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));
                    
                    /** 通话记录ID */
                    int id = cursor.getInt(cursor.getColumnIndex(""));

                    /** 通话类型 */
                    int calltype = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));

                    /** 通话日期 */
                    String callDate = cursor.getString(cursor.getColumnIndex(Calls.DATE));

                    /** 通话时长 */
                    String duration = cursor.getString(cursor.getColumnIndex(Calls.DURATION));
                    
                    CallLogEntity entity = new CallLogEntity();
                    entity.set_id(id);
                    entity.setCalltype(calltype);
                    if (phonenumber.contains("")) {
                    	phonenumber = phonenumber.replace("", "");
                    }
                    // 判断短号是不是可以解析成国通号码，如果不能解析，使用原来的；能，使用国通号码
                    if (PhoneNumberHelper.needsResolving(phonenumber)) {
                    	entity.setPhonenum(PhoneNumberHelper.resolveNumber(phonenumber,context));
                    }else{
                    	entity.setPhonenum(phonenumber);
                    }
                    entity.setDate(callDate);
                    entity.setDuration(duration);
                    // 将通话记录按号码进行分组
                    if (!numberKeyList.contains(entity.getPhoneNumber())) {
                        numberKeyList.add(entity.getPhoneNumber());
                        List<CallLogEntity> callList = new ArrayList<CallLogEntity>();
                        callList.add(entity);
                        map.put(entity.getPhoneNumber(), callList);
                    } else {
                        map.get(entity.getPhoneNumber()).add(entity);
                    }
                }
            } catch (Exception e) {
                // 读取出错时返回已分组的记录
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return map;
    }
    
    /**
     * 获取最新的通话记录的通话日期
     * 
     * @param date
     * @return
     */
    public String getLastCallDate(String date) {
        String lastDate = null;
        Cursor cursor = null;
        
        String projection[] = {
                "", // 通话记录ID
                Calls.DATE, // 日期
        };

        String[] selectionArgs = null;
        String selection = "type IN (1,2,3)";
        if (!TextUtils.isEmpty(date)) {
            selection = "date>? AND " + selection;
            selectionArgs = new String[] { date };
        }
        // With the descending sort and "limit 1", at most one row comes back, so the loop runs
        // once at most.
        cursor = context.getContentResolver().query(Calls.CONTENT_URI, projection, selection, selectionArgs, Calls.DEFAULT_SORT_ORDER + " limit 1");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {

                    /** 通话日期 */
                    lastDate = cursor.getString(cursor.getColumnIndex(Calls.DATE));
                }
            } catch (Exception e) {
                // 读取出错时返回已读取的日期
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        // Null when no call matches, when the cursor is null or when reading fails.
        return lastDate;
    }
    
    /**
     * 根据电话号码获取联系人名称
     * 
     * @param phoneNum 电话号码
     * @return
     */
    public String getContactName(String phoneNum){
        Cursor cursor = null;
        try {
            String projection[] = {
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER
            };

            // PhoneLookup matches contacts by the encoded number in the URI, and the "number=?"
            // selection further requires an exact match on the number column.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));

            cursor = context.getContentResolver().query(uri, projection, "number=?", new String[]{ phoneNum }, null);
            if (cursor != null){
                // An empty cursor gives null. The finally block still closes the cursor after
                // these early returns.
                if (0 == cursor.getCount() || !cursor.moveToFirst()){
                    return null;
                }
                return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else{
                return null;
            }
        } catch (Exception e){
            // Errors are printed and swallowed, so the caller gets null.
            e.printStackTrace();
        } finally{
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * <获取通话概要列表>
     * @return
     */
    public ArrayList<CallLogEntity> getCallLogSummaries(){
        final String[] PROJECTION = new String[]{
        Calls.DATE, Calls.DURATION, Calls.TYPE
        };

        String sOrder = Calls.DEFAULT_SORT_ORDER;
        // Reads every call with no filter. The values are read by position, so the order of
        // PROJECTION (date, duration, type) must match indexes 0, 1 and 2 below.
        Cursor cur = context.getContentResolver().query(Calls.CONTENT_URI, PROJECTION, null, null, sOrder);
        // Stays null if the provider returns no cursor, so callers must handle null as well as an
        // empty list.
        ArrayList<CallLogEntity> list = null;
        try{
            if (null != cur){
                list = new ArrayList<CallLogEntity>();
                while (cur.moveToNext()){
                    CallLogEntity call = new CallLogEntity();
                    call.setDate(cur.getString(0));
                    call.setDuration(cur.getString(1));
                    call.setCalltype(cur.getInt(2));
                    list.add(call);
                }
            }
        } finally{
            if (null != cur){
                cur.close();
            }
        }

        return list;
    }

    /**
     * <删除一条通话记录>
     * @param entity
     */
    public void deleteCallLog(CallLogEntity entity){
        Log.i("", "111111111111111111111111");
        // The match is by number, so every log row with that number is deleted, not only the row
        // of this entity.
        context.getContentResolver().delete(Calls.CONTENT_URI, "number=?", new String[]{ String.valueOf(entity.getPhoneNumber()) });
        Log.i("", "222222222222222222222222");
    }

    /**
     * <删除一批通话记录>
     * @param list
     */
    public boolean deleteCallLogs(List<CallLogEntity> list){

        // A null or empty list deletes nothing and returns false without calling the provider.
        if (list == null || list.isEmpty()){
            return false;
        }

        // 通话记录ID
        String ids = "";
        for (CallLogEntity entity : list){

            // Each id is wrapped in single quotes and followed by a comma.
            ids = ids + "'" + entity.get_id() + "',";
        }

        String where = new StringBuilder(String.valueOf(ids)).append("").toString();

        String str = "";
        int rows = context.getContentResolver().delete(Calls.CONTENT_URI, str + where + ")", null);
        Log.i(getClass().getSimpleName(), String.valueOf(rows));
        // True only when the provider reports at least one deleted row.
        return rows > 0;
    }

    /**
     * <清空通话记录>
     */
    public void clearCallLog(){
        try{
            // A null where clause deletes every row of the call log.
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            
        } catch (SQLException e){
            // Only SQLException is caught and printed, so other exceptions reach the caller.
            e.printStackTrace();
        }
    }

    /**
     * <更新未读记录为已读>
     */
    public void markMissedCallsRead(){
        ContentValues values = new ContentValues(); 
        values.put(Calls.NEW, "0"); 
        // Clears the NEW flag only on missed calls that are still flagged new. Other call types
        // and calls already seen are left as they are.
        int rows = context.getContentResolver().update(Calls.CONTENT_URI, values, "new=? and type=?", new String[] 
                { "1", String.valueOf(Calls.MISSED_TYPE) });
        Log.i(getClass().getSimpleName(), String.valueOf(rows));
    }

    /**
     * 
     * insert a call log
     * 
     * @param phoneNum
     * @param date
     * @param duration
     * @param type
     */
    public void insertCallLog(String phoneNum,String date,String duration,String type){
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, phoneNum);
        values.put(Calls.DATE, date);
        values.put(Calls.DURATION, duration);
        values.put(Calls.TYPE, type);        
        // NEW is set to 0 so the inserted row is not counted as an unseen call.
        values.put(Calls.NEW, 0);
        context.getContentResolver().insert(Calls.CONTENT_URI, values);
    }
}
