/*
 * ORMLite open helper for the local sj.db database at version 1. It creates no tables itself; the
 * DAOs create their per-user tables when they are first used.
 */
package me.zalvanix.sj.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * 本地数据库。表按用户分开，用到时才建（见 MsgDao、SearchDao）
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "sj.db";
    /**
     * Raising this number makes the platform call onUpgrade on existing databases, and onUpgrade
     * does nothing here.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * No tables are created when the database file is first made.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
