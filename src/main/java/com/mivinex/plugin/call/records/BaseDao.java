/*
 * Gives each DAO subclass its log tag, table name and database helper, which is obtained through
 * getInstance with the application context rather than the caller's context.
 */
package com.mivinex.plugin.call.records;

import android.content.Context;

/**
 * <pre>
 * desc : dao基类
 * </pre>
 */
class BaseDao {

    public String logTag;

    public String tableName;

    protected CallPluginDbHelper database;

    public BaseDao(Context context, String tag, String tableName) {
        this.logTag = tag;
        this.tableName = tableName;
        this.database = CallPluginDbHelper.getInstance(context.getApplicationContext());
    }
}
