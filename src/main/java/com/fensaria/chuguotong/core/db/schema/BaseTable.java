/*
 * Holds shared SQL pieces for the table schema classes: column type names, separators, a DROP
 * TABLE builder and the optional user id column. Subclasses use these constants to build their
 * CREATE TABLE statements.
 */
package com.fensaria.chuguotong.core.db.schema;

/**
 * 数据库基础表
 */
public abstract class BaseTable
{
    
    /**
     * Field type
     */
    public static final String TYPE_TEXT = "TEXT";
    
    /**
     * Field type
     */
    public static final String TYPE_INTEGER = "INTEGER";
    
    /**
     * Field type
     */
    public static final String TYPE_REAL = "REAL";
    
    /**
     * Field type
     */
    public static final String TYPE_BLOB = "BLOB";
    
    public static final String EMPTY = "";
    
    public static final String SPACE = " ";
    
    public static final String COMMA = ",";
    
    public static final String USER_ID_COLUMN = "userid"; // 用户ID
    
    public static String getDropTableSql(String tableName)
    {
        return "DROP TABLE IF EXISTS " + tableName;
    }
    
    /**
     * Returns ",userid TEXT". The leading comma lets it be appended right after an existing column
     * definition inside a column list.
     */
    public static String getUserIdColumnSql()
    {
        StringBuilder sql = new StringBuilder();
        sql.append(COMMA).append(USER_ID_COLUMN).append(SPACE).append(TYPE_TEXT);
        return sql.toString();
    }
}
