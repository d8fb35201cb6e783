/*
 * Opens ad_state.db at version 1 and builds its single table on first use.
 */
package com.sellevo.dr.adstate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the ad_state table. ad_info (the joined bundle/adid key) is unique, so REPLACE INTO
 * overwrites the row of an ad already stored. A row inserted without i_date is stamped with the
 * local time in the same "yyyy-MM-dd HH:mm:ss" form as AdValues.currentDate().
 */
class AdStateDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ad_state.db";
    private static final int DB_VERSION = 1;

    AdStateDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // state starts at 0 for a newly inserted ad; adid and cid are stored as integers, and _id
        // grows with each insert, including a REPLACE of an existing ad.
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, bundle_id TEXT,"
                + " adid INTEGER, cid INTEGER, i_date TEXT DEFAULT (DATETIME('NOW','LOCALTIME')),"
                + " state INTEGER DEFAULT 0, ad_info TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored ad state instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS ad_state");
        onCreate(db);
    }
}
