/*
 * Opens the app's SQLite database through a single SQLiteOpenHelper and hands database handles to
 * the DAOs. DatabaseManager and its DatabaseHelper are each process-wide singletons created on
 * first request, so every DAO shares one helper. The helper creates the missed-call and call
 * tables on first open and rebuilds the call table when upgrading from version 1.
 */
package com.fensaria.chuguotong.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensaria.chuguotong.core.db.schema.CallTable;
import com.fensaria.chuguotong.core.db.schema.MissedCallTable;

public class DatabaseManager {
    private final static String DB_NAME = "chuguotong.db";
    /**
     * Raising this version makes the helper run onUpgrade on existing databases.
     */
    private final static int DB_VERSION = 2;

    private static DatabaseManager instance;
    private DatabaseHelper helper;

    private DatabaseManager(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public synchronized SQLiteDatabase getDatabase(boolean writable) {
        // The helper caches the opened database, so repeated calls return the same open handle
        // until it is closed.
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public static DatabaseManager getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public static DatabaseHelper instance;

        private DatabaseHelper(Context context) {
            this(context, DB_NAME, null, DB_VERSION);
        }

        public static synchronized DatabaseHelper getInstance(Context context) {
            if (instance != null)
                return instance;

            instance = new DatabaseHelper(context);
            return instance;
        }

        private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The name, factory and version arguments are ignored; the file name and version
            // constants are always passed on.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(MissedCallTable.getCreateTableSql());
            db.execSQL(CallTable.getCreateTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only an upgrade from version 1 changes anything: the call table is dropped, losing
            // its rows, and onCreate runs again to create the tables.
            if (1 == oldVersion) {
                db.execSQL(CallTable.getDropTableSql(CallTable.TABLE_NAME));
                onCreate(db);
            }
        }
    }

}
