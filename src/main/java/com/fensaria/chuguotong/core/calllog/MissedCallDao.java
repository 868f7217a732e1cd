/*
 * Persists missed-call entries in their own SQLite table and keeps a read or unread status on each
 * row. Like the call-log DAO, it uses BaseDao's writable database, converts entries to
 * ContentValues for writes and maps cursor columns by position for reads, newest calls first. The
 * status column drives getRead, which returns read rows, and markUnread and resetReadStatus, which
 * move rows back to unread: markUnread acts on one call id, resetReadStatus on every read row at
 * once.
 */
package com.fensaria.chuguotong.core.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.fensaria.chuguotong.core.db.schema.MissedCallTable;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 未接通话记录数据库操作类。
 */
public class MissedCallDao extends BaseDao {

    public MissedCallDao(Context context) {
        super(context);
    }

    /**
     * 在事务中批量插入
     *
     * @param list
     * @return 列表非空时返回true,否则返回false
     */
    public boolean insertAll(List<MissedCallEntry> list) {
        // Null or empty input returns false before a transaction is opened.
        if (list != null && !list.isEmpty()) {

            database.beginTransaction();
            for (MissedCallEntry o : list) {
                // Individual insert results are not checked; true only reports a non-empty list.
                insert(o);
            }
            // Without this call, endTransaction would roll back all inserts of the batch.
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
    public boolean delete(MissedCallEntry o) {
        String whereClause = MissedCallTable.COLUMN_CALL_ID + "=?";
        String[] whereArgs = new String[]{o.getCallId()};
        // True means at least one row with the entry's call id was deleted.
        return database.delete(MissedCallTable.TABLE_NAME, whereClause, whereArgs) > 0;
    }

    /**
     * 删除表中所有记录
     */
    public boolean deleteAll() {
        // Returns false when the table was already empty, since no row was deleted.
        return database.delete(MissedCallTable.TABLE_NAME, null, null) > 0;
    }

    /**
     * 批量删除列表中集合
     *
     * @param list
     */
    public boolean deleteList(List<MissedCallEntry> list) {
        if (list == null || list.isEmpty()) {
            return false;
        } else {
            StringBuilder placeholders = new StringBuilder();
            String[] whereArgs = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                whereArgs[i] = list.get(i).getCallId();
                // The last placeholder gets no comma; two entries give "?,?", with their call ids
                // bound in list order.
                if (i == list.size() - 1) {
                    placeholders.append("?");
                } else
                    placeholders.append("?,");
            }

            StringBuilder sb = new StringBuilder();
            sb.append(MissedCallTable.COLUMN_CALL_ID).append("")
                    .append(placeholders.toString()).append(")");
            return database.delete(MissedCallTable.TABLE_NAME, sb.toString(), whereArgs) > 0;
        }
    }

    /**
     * 将一条记录插入表中
     *
     * @param o
     * @return true 插入成功,false 插入失败
     */
    public boolean insert(MissedCallEntry o) {
        boolean rs = false;
        // A null entry returns false without a database call.
        if (o != null) {
            ContentValues cv = buildValues(o);
            // insert returns -1 on failure, so only a positive row id counts as success.
            rs = database.insert(MissedCallTable.TABLE_NAME, null, cv) > 0;
        }

        return rs;
    }

    /**
     * Columns written here must match those read in queryMissedCalls, or a stored field comes back
     * empty.
     */
    private ContentValues buildValues(MissedCallEntry entry) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(MissedCallTable.COLUMN_CALL_ID, entry.getCallId());
        initialValues.put(MissedCallTable.COLUMN_CALLED, entry.getCalled());
        initialValues.put(MissedCallTable.COLUMN_CALLED_TYPE, entry.getCalledType());
        initialValues.put(MissedCallTable.COLUMN_CALLER, entry.getCaller());
        initialValues.put(MissedCallTable.COLUMN_CALLER_TYPE, entry.getCallerType());
        initialValues.put(MissedCallTable.COLUMN_CREATE_TIME, entry.getCreateDate());
        initialValues.put(MissedCallTable.COLUMN_DSID, entry.getDsid());
        initialValues.put(MissedCallTable.COLUMN_EVENT, entry.getEvent());
        initialValues.put(MissedCallTable.COLUMN_STATUS, entry.getStatus());
        initialValues.put(MissedCallTable.COLUMN_LONG_TIME, entry.getLongDate());
        return initialValues;
    }

    /**
     * 得到所有未接通话记录
     */
    public List<MissedCallEntry> getAll() {
        return queryMissedCalls(null);
    }

    /**
     * 将该项标记为未读
     *
     * @param o
     */
    public boolean markUnread(MissedCallEntry o) {
        // A null entry, or one with an empty id, returns false without any update.
        if (o == null || TextUtils.isEmpty(o.getId())) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MissedCallTable.COLUMN_STATUS, MissedCallTable.STATE_UNREAD);
        // The row is chosen by call id, and true means at least one row was set to unread.
        String whereClause = MissedCallTable.COLUMN_CALL_ID + "=?";
        String[] whereArgs = new String[]{o.getCallId()};
        return database.update(MissedCallTable.TABLE_NAME, values, whereClause, whereArgs) > 0;
    }

    /**
     * 获取已读未接来电列表
     */
    public List<MissedCallEntry> getRead() {
        // The read-state constant is concatenated into the selection rather than bound, so
        // queryMissedCalls needs no selection arguments.
        String selection = MissedCallTable.COLUMN_STATUS + "=" + MissedCallTable.STATE_READ;
        return queryMissedCalls(selection);
    }


    private List<MissedCallEntry> queryMissedCalls(String selection) {
        List<MissedCallEntry> list = new ArrayList<>();

        // Array position is the cursor index used below; changing the order means changing the
        // getString indices too.
        String[] columns = new String[]{
                MissedCallTable.COLUMN_CALL_ID,
                MissedCallTable.COLUMN_CALLED,
                MissedCallTable.COLUMN_CALLED_TYPE,
                MissedCallTable.COLUMN_CALLER,
                MissedCallTable.COLUMN_CALLER_TYPE,
                MissedCallTable.COLUMN_CREATE_TIME,
                MissedCallTable.COLUMN_DSID,
                MissedCallTable.COLUMN_EVENT,
                MissedCallTable.COLUMN_STATUS,
                MissedCallTable.COLUMN_LONG_TIME,
                ""
        };

        String sortOrder = MissedCallTable.COLUMN_LONG_TIME + " desc";
        Cursor cursor = database.query(MissedCallTable.TABLE_NAME, columns, selection, null, null, null, sortOrder);
        // A null or empty cursor leaves the returned list empty, never null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MissedCallEntry o = new MissedCallEntry();
                    o.setCallId(cursor.getString(0));
                    o.setCalled(cursor.getString(1));
                    o.setCalledType(cursor.getString(2));
                    o.setCaller(cursor.getString(3));
                    o.setCallerType(cursor.getString(4));
                    o.setCreateDate(cursor.getString(5));
                    o.setDsid(cursor.getString(6));
                    o.setEvent(cursor.getString(7));
                    o.setStatus(cursor.getString(8));
                    o.setLongDate(cursor.getString(9));
                    o.setUpdateDate(cursor.getString(10));
                    list.add(o);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    /**
     * 重置已读状态
     */
    public void resetReadStatus() {
        // One UPDATE statement turns every read row to unread; execSQL reports no row count, so
        // nothing is returned.
        StringBuilder updateSql = new StringBuilder();
        updateSql.append("update ").append(MissedCallTable.TABLE_NAME);
        updateSql.append(" set ").append(MissedCallTable.COLUMN_STATUS).append("=");
        updateSql.append(MissedCallTable.STATE_UNREAD);
        updateSql.append(" where ").append(MissedCallTable.COLUMN_STATUS).append("=");
        updateSql.append(MissedCallTable.STATE_READ);
        database.execSQL(updateSql.toString());
    }
}
