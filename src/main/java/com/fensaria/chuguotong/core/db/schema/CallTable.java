/*
 * Names the local "call" table and its columns, and builds its CREATE TABLE statement from them
 * with the BaseTable constants. Because the names are non-final static fields, the statement is
 * built from whatever values they hold when getCreateTableSql runs.
 */
package com.fensaria.chuguotong.core.db.schema;

/**
 * 会话记录表
 */
public class CallTable extends BaseTable {
    
    public static String TABLE_NAME = "call";
    
    public static String COLUMN_CALL_ID = "callid";
    
    public static String COLUMN_DURATION = "duration";
    
    public static String COLUMN_CALLER = "caller";// 主叫
    
    public static String COLUMN_CALLED = "called";// 被叫
    
    public static String COLUMN_LONG_TIME = "longtime";// 通话时间
    
    public static String COLUMN_CALL_RESULT = "callresult"; // 通话结果
    
    public static String COLUMN_CALL_TYPE = "calltype";
    
    public static String COLUMN_TYPE = "type";
    
    public static String COLUMN_DISPLAY_NAME = "displayname";// 显示姓名
    
    /** 显示的电话号码 */
    public static String COLUMN_VIEW_PHONE_NUMBER = "viewphonenumber";
    
    public static String COLUMN_CREATE_DATE = "createdate";// 插入日期
    
    /** 其他字段 */
    public static String COLUMN_OTHER = "other";
    
    /**
     * Builds "CREATE TABLE if not exists call (_id INTEGER PRIMARY KEY,callid TEXT,duration
     * TEXT,caller TEXT,called TEXT,longtime TEXT,callresult TEXT,calltype TEXT,type
     * TEXT,viewphonenumber TEXT,createdate TEXT,other TEXT,displayname TEXT)". Every column except
     * _id is TEXT, displayname comes last although it is declared earlier, and "if not exists"
     * lets the statement run again without error.
     */
    public static String getCreateTableSql(){
        StringBuilder sql = new StringBuilder("CREATE TABLE if not exists");
        sql.append(SPACE).append(TABLE_NAME).append(" (_id INTEGER PRIMARY KEY")
                .append(COMMA).append(COLUMN_CALL_ID).append(" ")
                .append(BaseTable.TYPE_TEXT).append(COMMA).append(COLUMN_DURATION).append(" ").append(BaseTable.TYPE_TEXT)
                .append(COMMA).append(COLUMN_CALLER).append(" ").append(BaseTable.TYPE_TEXT).append(COMMA)
                .append(COLUMN_CALLED).append(" ").append(BaseTable.TYPE_TEXT).append(COMMA)
                .append(COLUMN_LONG_TIME).append(" ").append(BaseTable.TYPE_TEXT).append(COMMA)
                .append(COLUMN_CALL_RESULT).append(" ").append(BaseTable.TYPE_TEXT).append(COMMA)
                .append(COLUMN_CALL_TYPE).append(" ").append(BaseTable.TYPE_TEXT).append(COMMA).append(COLUMN_TYPE)
                .append(" ").append(BaseTable.TYPE_TEXT).append(COMMA).append(COLUMN_VIEW_PHONE_NUMBER).append(" ")
                .append(BaseTable.TYPE_TEXT).append(COMMA).append(COLUMN_CREATE_DATE).append(" ").append(BaseTable.TYPE_TEXT).append(COMMA)
                .append(COLUMN_OTHER).append(" ").append(BaseTable.TYPE_TEXT).append(COMMA).append(COLUMN_DISPLAY_NAME)
                .append(" ").append(BaseTable.TYPE_TEXT).append(")");
        return sql.toString();
    }
    
}
