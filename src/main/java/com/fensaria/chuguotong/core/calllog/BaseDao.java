/*
 * Base for the call-log DAOs: it takes a writable handle to the shared database from
 * DatabaseManager and offers small query and delete helpers that subclasses reuse through the
 * protected database field.
 */
package com.fensaria.chuguotong.core.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fensaria.chuguotong.core.db.DatabaseManager;

/**
 * 数据库操作基类
 */
public abstract class BaseDao {

    protected SQLiteDatabase database;

    public BaseDao(Context context) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        database = manager.getDatabase(true);
    }

    public boolean tableExists(String tableName) {
        StringBuilder sql = new StringBuilder();
        // Type and name are bound as arguments, so the sqlite_master count is above zero only when
        // a table of that name exists.
        sql.append("SELECT ").append("COUNT(*)").append(" FROM ").append("sqlite_master").append(" WHERE ").append("type=?")
                .append(" AND ").append("name=?");
        return hasRows(sql.toString(), new String[]{"table", tableName});
    }

    public boolean hasRows(String sql, String[] args) {
        boolean hasData = false;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            // Only the first column of the first row is read, so the SQL passed in must return a
            // count there; an empty result counts as no rows.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                hasData = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasData;
    }

    public int deleteByColumn(String tableName, String columnName, String columnValue) {
        String whereClause = columnName + "=?";
        // Returns the number of rows deleted, which is zero when nothing matches.
        return database.delete(tableName, whereClause, new String[]{columnValue});
    }

}
