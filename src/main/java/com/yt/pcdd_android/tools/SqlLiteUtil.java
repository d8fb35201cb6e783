/*
 * Opens an app-private SQLite database by name, creating it if absent, and checks whether a table
 * exists by counting matching rows in sqlite_master.
 */
package com.yt.pcdd_android.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlLiteUtil {
	public static SQLiteDatabase openOrCreateDatabase(Context context, String dbName) {
		return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/** 表是否存在 */
	public static boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		// The name is bound as a parameter and compared with =, which is case-sensitive, so it
		// must match the stored table name exactly.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName });
		try {
			return cursor.moveToNext() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}
}
