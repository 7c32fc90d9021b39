/*
 * Opens the gala_log.db database at version 1 and creates the single log table on first use.
 */
package com.rendario.galabasesdk.galalog.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日志数据库：建表并持有数据库连接，读写由 {@link LogDataOperator} 完成
 */
public class LogDataManager extends SQLiteOpenHelper {

    static final String TABLE = "gala_log";

    public LogDataManager(Context context) {
        // 只保存 ApplicationContext，避免持有 Activity
        super(context.getApplicationContext(), "gala_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names match the LogBean fields one to one and are the names LogDataOperator reads
        // and writes. AUTOINCREMENT ids only grow, so ordering by id gives write order.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, logInfo TEXT, startTime INTEGER, endTime INTEGER, "
                + "tag INTEGER, logLevel INTEGER, extraInfo TEXT, networkType INTEGER, ip TEXT, userId TEXT, "
                + "systemVersion TEXT, gameVersion TEXT, serverId TEXT, serverName TEXT, packageTag TEXT, "
                + "uploadTime INTEGER, uploadStatus INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
