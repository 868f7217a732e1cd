/*
 * Names the local "missed_call" table, its columns and the two read-state values, and builds its
 * CREATE TABLE statement from them with the BaseTable constants. The names are non-final static
 * fields read when the statement is built.
 */
package com.fensaria.chuguotong.core.db.schema;

/**
 * 未接来电表
 */
public class MissedCallTable extends BaseTable {
    
    public static String TABLE_NAME = "missed_call";
    
    //会话标识符
    public static String COLUMN_CALL_ID = "callid";
    
    public static String COLUMN_EVENT = "EVENT";
    
    public static String COLUMN_DSID = "DSID";
    
    //主叫设备类别
    public static String COLUMN_CALLER_TYPE = "CALLERTYPE";
    
    //主叫
    public static String COLUMN_CALLER = "caller";

    //被叫设备类别
    public static String COLUMN_CALLED_TYPE = "CALLEDTYPE";
    
    /** 被叫者号码 */
    public static String COLUMN_CALLED = "called";
    
    //呼叫开始时间
    public static String COLUMN_CREATE_TIME = "createtime";
    
    //通话时间
    public static String COLUMN_LONG_TIME = "longtime";
    
    /** 读取状态 */
    public static String COLUMN_STATUS = "status";
    
    public static String COLUMN_DURATION = "duration";
    
    /** 存储状态(未读) */
    public static int STATE_UNREAD = 1;
    
    /** 存储状态(读) */
    public static int STATE_READ = 0;
    /**
     * Builds "CREATE TABLE if not exists missed_call (_id INTEGER PRIMARY KEY,callid TEXT,EVENT
     * TEXT,DSID TEXT,CALLERTYPE TEXT,caller TEXT,CALLEDTYPE TEXT,called TEXT,createtime
     * TEXT,longtime TEXT,status TEXT)". The duration column is declared here but not included in
     * the table, and status is TEXT even though STATE_UNREAD and STATE_READ are ints.
     */
    public static String getCreateTableSql(){
        StringBuilder sql = new StringBuilder("CREATE TABLE if not exists");
        sql.append(SPACE).append(TABLE_NAME).append(" (_id INTEGER PRIMARY KEY")
                .append(COMMA).append(COLUMN_CALL_ID).append(" ")
                .append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_EVENT).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_DSID).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_CALLER_TYPE).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_CALLER).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_CALLED_TYPE).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_CALLED).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_CREATE_TIME).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_LONG_TIME).append(" ").append(TYPE_TEXT).append(COMMA)
                .append(COLUMN_STATUS).append(" ").append(TYPE_TEXT).append(")");
        return sql.toString();
    }
}
