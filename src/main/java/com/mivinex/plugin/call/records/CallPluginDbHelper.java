/*
 * Provides one shared SQLiteOpenHelper for a version-2 database that holds the tables defined by
 * CallShowInfoStore, CallRecordStore, LazyInfoDao and LazyVerInfoDao. getInstance uses
 * double-checked locking on a volatile field, so threads see a fully built helper. Every insert,
 * update, delete and query runs inside the public static lock, so these operations are serialized
 * against each other and against any other code that holds the same lock.
 */
package com.mivinex.plugin.call.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallPluginDbHelper extends SQLiteOpenHelper {
    
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "call_show_plgin.db";
    
    private static volatile CallPluginDbHelper instance = null;
    
    public static final Object lock = new Object();

    private CallPluginDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public static CallPluginDbHelper getInstance(Context context) {
    	if(instance == null) {
    		synchronized(lock) {
    			if(instance == null) {
    				instance = new CallPluginDbHelper(context);
    			}
    		}
    	}
    	
    	return instance;
    }
    
    /**
     * Returns SQLiteDatabase.update's count of changed rows.
     */
    public int updateRows(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
    	synchronized(lock) {
    		return getWritableDatabase().update(tableName, contentValues, whereClause, whereArgs);
    	}
    }
    
    public int deleteRows(String tableName, String whereClause, String[] whereArgs) {
    	synchronized(lock) {
    		return getWritableDatabase().delete(tableName, whereClause, whereArgs);
    	}
    }
    
    /**
     * Passes a null column hack, so an empty ContentValues makes the insert fail, and
     * SQLiteDatabase.insert reports that as -1.
     */
    public long insertRow(String tableName, ContentValues contentValues) {
    	synchronized(lock) {
    		return getWritableDatabase().insert(tableName, null, contentValues);
    	}
    }
    
    /** Returns a cursor already moved to its first row, or null when nothing matched. */
    public Cursor queryRows(String tableName, String[] columns, String selection, String[] selectionArgs, 
    		String groupBy, String having, String orderBy, String limit){
    	synchronized(lock) {
    		// The caller owns any returned cursor and must close it; empty results are closed
    		// here, so callers only need to check for null.
    		Cursor cursor=getWritableDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    		if(cursor==null){
    			cursor=null;
    		}else if(!cursor.moveToFirst()){
    			if(!cursor.isClosed()){
    				cursor.close();
    			}
    			cursor=null;
    		}
    		return cursor;
    	}
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CallShowInfoStore.createTableSql());
        db.execSQL(CallRecordStore.createTableSql());
        
        db.execSQL(LazyInfoDao.buildCreateTableSql());
        db.execSQL(LazyVerInfoDao.buildCreateTableSql());
        
    }

    /**
     * Only an upgrade from version 1 does anything: it adds the two lazy tables and leaves the
     * CallShowInfoStore and CallRecordStore tables and their rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if (oldVersion == 1) {
		    db.execSQL(LazyInfoDao.buildCreateTableSql());
		    db.execSQL(LazyVerInfoDao.buildCreateTableSql());
        }
    }
}
