/*
 * Persists call-log entries in the call table of the app's local SQLite database and reads them
 * back. Every operation goes through the writable database that BaseDao opens in its constructor,
 * so a DAO is usable as soon as it is constructed. Writes turn an AllCallEntry into ContentValues
 * one column at a time, and reads map cursor columns back by position, so the write mapping and
 * the read projection must name the same columns. Deletions match rows by call id, and reads
 * return the newest calls first.
 */
package com.fensaria.chuguotong.core.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fensaria.chuguotong.core.db.schema.CallTable;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有通话记录数据库操作类。
 */
public class AllCallDao extends BaseDao {

    public AllCallDao(Context context) {
        super(context);
    }

    /**
     * 在事务中批量插入
     *
     * @param list
     * @return 列表非空时返回true,否则返回false
     */
    public boolean insertAll(List<AllCallEntry> list) {
        // A null or empty list returns false at once, without opening a transaction.
        if (list != null && !list.isEmpty()) {

            // Running all inserts inside one transaction lets SQLite commit them together instead
            // of once per row.
            database.beginTransaction();
            for (AllCallEntry o : list) {
                // The result of each insert is ignored, so true only means the list was non-empty,
                // not that every row was written.
                insert(o);
            }
            // Marking success before endTransaction makes it commit; ending without this mark
            // would roll back every insert of the batch.
            database.setTransactionSuccessful();
            database.endTransaction();

            return true;
        }
        return false;
    }

    /**
     * 删除一条记录
     *
     * @param o
     * @return boolean 成功/失败
     */
    public boolean delete(AllCallEntry o) {
        String whereClause = CallTable.COLUMN_CALL_ID + "=?";
        String[] whereArgs = new String[]{o.getCallId()};
        // Every row whose call id equals the entry's id is removed; true means at least one row
        // was deleted.
        return database.delete(CallTable.TABLE_NAME, whereClause, whereArgs) > 0;
    }

    /**
     * 删除表中所有记录
     */
    public boolean deleteAll() {
        // A null where clause deletes all rows; on a table that is already empty this returns
        // false.
        return database.delete(CallTable.TABLE_NAME, null, null) > 0;
    }

    /**
     * 批量删除列表中集合
     *
     * @param list
     */
    public boolean deleteList(List<AllCallEntry> list) {
        if (list == null || list.isEmpty()) {
            return false;
        } else {
            StringBuilder placeholders = new StringBuilder();
            // Call ids are bound in list order, one per placeholder.
            String[] whereArgs = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                whereArgs[i] = list.get(i).getCallId();
                // The last item gets no trailing comma, so three entries yield the placeholder
                // string "?,?,?".
                if (i == list.size() - 1) {
                    placeholders.append("?");
                } else
                    placeholders.append("?,");
            }

            StringBuilder sb = new StringBuilder();
            sb.append(CallTable.COLUMN_CALL_ID).append("")
                    .append(placeholders.toString()).append(")");
            return database.delete(CallTable.TABLE_NAME, sb.toString(), whereArgs) > 0;
        }
    }

    /**
     * 将一条记录插入表中
     *
     * @param o
     * @return true 插入成功,false 插入失败
     */
    public boolean insert(AllCallEntry o) {
        boolean rs = false;
        // A null entry yields false without touching the database.
        if (o != null) {
            ContentValues cv = buildValues(o);
            // SQLiteDatabase.insert returns the new row id, or -1 on error, so a positive value
            // counts as success.
            rs = database.insert(CallTable.TABLE_NAME, null, cv) > 0;
        }

        return rs;
    }

    /**
     * Each entry field goes to its own column; a field added to the table must be added here and
     * to the projection in queryCalls.
     */
    private ContentValues buildValues(AllCallEntry entry) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CallTable.COLUMN_CALL_ID, entry.getCallId());
        initialValues.put(CallTable.COLUMN_CALLED, entry.getCalled());
        initialValues.put(CallTable.COLUMN_CALL_TYPE, entry.getCalltype());
        initialValues.put(CallTable.COLUMN_CALLER, entry.getCaller());
        initialValues.put(CallTable.COLUMN_DURATION, entry.getDuration());
        initialValues.put(CallTable.COLUMN_LONG_TIME, entry.getLongDate());
        initialValues.put(CallTable.COLUMN_CALL_RESULT, entry.getCallResult());
        initialValues.put(CallTable.COLUMN_TYPE, entry.getType());
        initialValues.put(CallTable.COLUMN_DISPLAY_NAME, entry.getDisplayname());
        initialValues.put(CallTable.COLUMN_VIEW_PHONE_NUMBER, entry.getViewNumber());
        initialValues.put(CallTable.COLUMN_CREATE_DATE, entry.getCreateDate());
        initialValues.put(CallTable.COLUMN_OTHER, entry.getOther());
        return initialValues;
    }

    /**
     * 得到所有通话记录
     */
    public List<AllCallEntry> getAll() {
        // A null selection applies no filter, so every row is returned.
        return queryCalls(null);
    }

    private List<AllCallEntry> queryCalls(String selection) {
        List<AllCallEntry> list = new ArrayList<>();

        // Positions in this array are the indices read below, so reordering it requires reordering
        // the getString calls.
        String[] columns = new String[]{
                CallTable.COLUMN_CALL_ID,
                CallTable.COLUMN_DURATION,
                CallTable.COLUMN_CALLER,
                CallTable.COLUMN_CALLED,
                CallTable.COLUMN_LONG_TIME,
                CallTable.COLUMN_CALL_RESULT,
                CallTable.COLUMN_CALL_TYPE,
                CallTable.COLUMN_TYPE,
                CallTable.COLUMN_DISPLAY_NAME,
                CallTable.COLUMN_VIEW_PHONE_NUMBER,
                CallTable.COLUMN_CREATE_DATE,
                CallTable.COLUMN_OTHER,
        };

        // Sorting descending on the long time column puts the most recent call first.
        String sortOrder = CallTable.COLUMN_LONG_TIME + " desc";
        Cursor cursor = database.query(CallTable.TABLE_NAME, columns, selection, null, null, null, sortOrder);
        // A null cursor, or one with no rows, leaves the list empty rather than returning null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AllCallEntry o = new AllCallEntry();
                    o.setCallId(cursor.getString(0));
                    o.setDuration(cursor.getString(1));
                    o.setCaller(cursor.getString(2));
                    o.setCalled(cursor.getString(3));
                    o.setLongDate(cursor.getString(4));
                    o.setCallResult(cursor.getString(5));
                    o.setCalltype(cursor.getString(6));
                    o.setType(cursor.getString(7));
                    o.setDisplayname(cursor.getString(8));
                    o.setViewNumber(cursor.getString(9));
                    o.setCreateDate(cursor.getString(10));
                    o.setOther(cursor.getString(11));
                    list.add(o);
                } while (cursor.moveToNext());
            }

            // The cursor is closed after the loop; the returned entries no longer depend on it.
            cursor.close();
        }
        return list;
    }

}
