/*
 * Reads and writes LogBean rows in the log table, mapping each field to the column of the same
 * name. Every call gets the database from LogDataManager, which caches the open connection. All
 * methods therefore share one database, and the transaction in updateAll covers the writes it
 * makes. Queries select by upload status in id order; cleanup deletes by start time or by upload
 * time.
 */
package com.rendario.galabasesdk.galalog.log.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志记录的增删改查；SQLiteDatabase 自身加锁，可在多个线程中调用
 */
public class LogDataOperator {

    private static final String TABLE = LogDataManager.TABLE;

    private final LogDataManager dataManager;

    public LogDataOperator(LogDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * getWritableDatabase opens the database and creates the table on its first call, and returns
     * the same open instance after that.
     */
    private SQLiteDatabase db() {
        return dataManager.getWritableDatabase();
    }

    /**
     * 删除开始时间早于给定时间的所有日志
     */
    public int deleteRecordsBeforeDate(long timestamp) {
        // The bound string is compared as a number because the column has INTEGER affinity.
        // Returns the number of rows deleted.
        return db().delete(TABLE, "startTime < ?", new String[]{String.valueOf(timestamp)});
    }

    /**
     * 删除上传时间早于给定时间的已上传日志
     */
    public int deleteUploadedRecordBeforeDate(long timestamp) {
        // Only rows marked STATUS_UPLOADED are removed; ready and deferred rows stay however old
        // they are.
        return db().delete(TABLE, "uploadStatus = ? AND uploadTime < ?",
                new String[]{String.valueOf(LogBean.STATUS_UPLOADED), String.valueOf(timestamp)});
    }

    /**
     * 按上传状态查询日志，按写入顺序返回
     *
     * @param limit 最多返回的条数，小于等于 0 表示不限
     */
    public List<LogBean> queryAllByUploadStatus(int uploadStatus, int limit) {
        List<LogBean> list = new ArrayList<LogBean>();
        Cursor cursor = db().query(TABLE, null, "uploadStatus = ?", new String[]{String.valueOf(uploadStatus)},
                null, null, "id", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    public void updateAll(List<LogBean> logs) {
        SQLiteDatabase db = db();
        // One transaction covers the whole list: either every row is written or, if any write
        // throws, none are.
        db.beginTransaction();
        try {
            for (LogBean log : logs) {
                insertOrUpdate(log);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 新记录（id 为 0）插入并回填 id，已有记录按 id 更新
     */
    public void insertOrUpdate(LogBean log) {
        ContentValues values = new ContentValues();
        values.put("logInfo", log.logInfo);
        values.put("startTime", log.startTime);
        values.put("endTime", log.endTime);
        values.put("tag", log.tag);
        values.put("logLevel", log.logLevel);
        values.put("extraInfo", log.extraInfo);
        values.put("networkType", log.networkType);
        values.put("ip", log.ip);
        values.put("userId", log.userId);
        values.put("systemVersion", log.systemVersion);
        values.put("gameVersion", log.gameVersion);
        values.put("serverId", log.serverId);
        values.put("serverName", log.serverName);
        values.put("packageTag", log.packageTag);
        values.put("uploadTime", log.uploadTime);
        values.put("uploadStatus", log.uploadStatus);
        if (log.id == 0) {
            // insertOrThrow throws on failure instead of returning -1. The new id is stored back,
            // so a later call updates this row instead of inserting a copy.
            log.id = db().insertOrThrow(TABLE, null, values);
        } else {
            // An id with no matching row updates nothing and raises no error.
            db().update(TABLE, values, "id = ?", new String[]{String.valueOf(log.id)});
        }
    }

    public void clear() {
        // Removes every row. AUTOINCREMENT keeps counting, so new ids continue above the old
        // highest id.
        db().delete(TABLE, null, null);
    }

    private static LogBean read(Cursor c) {
        LogBean log = new LogBean();
        // getColumnIndexOrThrow throws if a column is missing; the all-columns query always
        // includes every column.
        log.id = c.getLong(c.getColumnIndexOrThrow("id"));
        log.logInfo = c.getString(c.getColumnIndexOrThrow("logInfo"));
        log.startTime = c.getLong(c.getColumnIndexOrThrow("startTime"));
        log.endTime = c.getLong(c.getColumnIndexOrThrow("endTime"));
        log.tag = c.getInt(c.getColumnIndexOrThrow("tag"));
        log.logLevel = c.getInt(c.getColumnIndexOrThrow("logLevel"));
        log.extraInfo = c.getString(c.getColumnIndexOrThrow("extraInfo"));
        log.networkType = c.getInt(c.getColumnIndexOrThrow("networkType"));
        log.ip = c.getString(c.getColumnIndexOrThrow("ip"));
        log.userId = c.getString(c.getColumnIndexOrThrow("userId"));
        log.systemVersion = c.getString(c.getColumnIndexOrThrow("systemVersion"));
        log.gameVersion = c.getString(c.getColumnIndexOrThrow("gameVersion"));
        log.serverId = c.getString(c.getColumnIndexOrThrow("serverId"));
        log.serverName = c.getString(c.getColumnIndexOrThrow("serverName"));
        log.packageTag = c.getString(c.getColumnIndexOrThrow("packageTag"));
        log.uploadTime = c.getLong(c.getColumnIndexOrThrow("uploadTime"));
        log.uploadStatus = c.getInt(c.getColumnIndexOrThrow("uploadStatus"));
        return log;
    }
}
