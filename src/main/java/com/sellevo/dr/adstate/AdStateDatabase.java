/*
 * Keeps per-ad state rows in a SQLite table named ad_state, each found by an ad_info key built
 * from a bundle id and an ad id. syncAds rebuilds the active rows from a map of entries,
 * recordClick and updateStateByActive change single rows, deleteByDeprecated prunes stale
 * zero-state rows, and queryUnActive lists the keys that match date and state rules. Each public
 * operation is synchronized on the single instance, gets its handle through openDatabase, writes
 * inside its own transaction, and closes the handle before returning, so no connection is kept
 * between calls. Exceptions raised during the SQL steps are caught and logged through AdLogger.
 */
package com.sellevo.dr.adstate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AdStateDatabase {

    private static String tag;
    /**
     * Created lazily by getInstance and returned to every later caller.
     */
    private static AdStateDatabase instance;

    private Context context;
    /**
     * Supplies the writable handle; every operation here closes the handle it gets before it
     * returns.
     */
    private AdStateDbHelper dbHelper;

    static {
        AdStateDatabase.class.getCanonicalName();
    }

    private AdStateDatabase(Context context) {
        this.context = context;

        dbHelper = new AdStateDbHelper(context);
    }

    /**
     * Only the Context from the first call is kept; later calls get the same instance and their
     * argument is not used.
     */
    public static AdStateDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AdStateDatabase(context);
        }
        return instance;
    }

    /**
     * Builds the ad_info key used to match rows, e.g. bundle "a.b" with adid 7 gives "a.b#7";
     * syncAds, updateStateByActive and recordClick must build it the same way or their rows will
     * not line up.
     */
    private static String joinKey(Object bundle_id, Object adid) {
        return bundle_id + "#" + adid;
    }

    /**
     * Returns null instead of throwing when the database cannot be opened, so each caller checks
     * for null and quietly does nothing.
     */
    private synchronized SQLiteDatabase openDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        return sqLiteDatabase;
    }

    /**
     * Removes every row whose state is above zero in its own committed transaction, then closes
     * the handle; returns true only when the DELETE ran without an exception, which syncAds uses
     * to decide whether to write the fresh rows.
     */
    private synchronized boolean deleteActive() {
        boolean deleted = false;
        SQLiteDatabase db = openDatabase();

        if (db == null)
            return deleted;

        try {
            db.beginTransaction();

            String sql = String.format(Locale.US, "DELETE FROM %s WHERE %s>%d", "ad_state",
                    "state", 0);
            db.execSQL(sql);

            db.setTransactionSuccessful();

            deleted = true;
        } catch (Exception e) {

            AdLogger.logError("deleteActive has an exception cause by:" + e.getMessage(), this.context);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e2) {
                    AdLogger.logError("deleteActive has an exception cause by:" + e2.getMessage(), this.context);
                }

                if (db.isOpen()) {
                    db.close();
                    db = null;
                }
            }
        }

        return deleted;
    }

    /**
     * Expects obj to be a HashMap whose "sync_name" entry is a list of maps holding bundleid,
     * adid, cid, i_date and state. An empty map or an empty list leaves the table untouched; a
     * missing "sync_name" entry leaves sync_name null, and the resulting exception is logged
     * before any database is opened.
     */
    public final synchronized void syncAds(Object obj) {

        HashMap<String, ArrayList<HashMap>> adstates = (HashMap<String, ArrayList<HashMap>>) obj;
        if (adstates == null)
            return;

        SQLiteDatabase db = null;
        try {
            if (adstates.size() == 0)
                return;

            ArrayList<HashMap> sync_name = adstates.get("sync_name");

            if (sync_name.size() == 0)
                return;

            AdLogger.log("sync:" + sync_name);

            // The delete commits on its own before the insert transaction starts, so if an insert
            // later fails, the old active rows are already gone while the new rows are rolled
            // back.
            boolean deleted = deleteActive();

            db = openDatabase();
            if (db == null) {
                return;
            }

            db.beginTransaction();

            // When the delete failed, the transaction commits with nothing written, so the old
            // rows stay in place.
            if (deleted) {
                for (HashMap values : sync_name) {
                    // Empty fields fall back to defaults: bundle id "", adid, cid and state 0, and
                    // i_date the current date from AdValues; an entry with only adid 7 is
                    // therefore stored under the key "#7".
                    String bundle_id = AdValues.isEmpty(values.get("bundleid")) ? "" : String.valueOf(values
                            .get("bundleid"));
                    Object adid = AdValues.isEmpty(values.get("adid")) ? 0 : values.get("adid");
                    Object cid = AdValues.isEmpty(values.get("cid")) ? 0 : values.get("cid");
                    Object idate = AdValues.isEmpty(values.get("i_date")) ? AdValues.currentDate() : values
                            .get("i_date");
                    Object state = AdValues.isEmpty(values.get("state")) ? 0 : values.get("state");
                    String key = joinKey(bundle_id, adid);

                    String sql = String
                            .format(Locale.getDefault(),
                                    "REPLACE INTO %s (%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)",
                                    "ad_state", "bundle_id", "adid", "cid",
                                    "i_date", "state", "ad_info");
                    // Every value is bound as a string, and the ad_info column gets the joined key
                    // so that later lookups by key find this row.
                    db.execSQL(sql, new Object[] { bundle_id, String.valueOf(adid), String.valueOf(cid),
                            String.valueOf(idate), String.valueOf(state), key });
                }

            }

            db.setTransactionSuccessful();

        } catch (Exception e) {

            AdLogger.logError("sync has an exception cause by:" + e.getMessage(), this.context);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e2) {
                    AdLogger.logError("sync has an exception cause by:" + e2.getMessage(), this.context);
                }

                if (db.isOpen()) {
                    db.close();
                    db = null;
                }
            }
        }
    }

    /**
     * Sets i_date to the current date and adds one to state for the row whose ad_info is
     * bundle_id#adid, e.g. state 2 becomes 3; when no row has that key, nothing changes and the
     * empty transaction still commits.
     */
    public final synchronized void updateStateByActive(String bundle_id, int adid) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        try {
            db.beginTransaction();

            String key = joinKey(bundle_id, adid);
            String sql = String.format(Locale.getDefault(), "UPDATE %s SET %s=?, %s=%s+1 WHERE %s=?",
                    "ad_state", "i_date", "state", "state", "ad_info");

            db.execSQL(sql, new Object[] { AdValues.currentDate(), key });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            AdLogger.logError("updateStateByActive cause by:" + e.getMessage(), this.context);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e2) {
                    AdLogger.logError("updateStateByActive cause by:" + e2.getMessage(), this.context);
                }

                if (db.isOpen()) {
                    db.close();
                    db = null;
                }
            }
        }
    }

    /**
     * Records a click for bundle_id#adid in one transaction: an existing row is updated according
     * to its stored state, otherwise a new row is inserted.
     */
    public final synchronized void recordClick(String bundle_id, int adid, int cid, String state, String idate) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        Cursor cursor = null;
        try {
            db.beginTransaction();

            AdLogger.log("click: pName-" + bundle_id + ",adid-" + adid + ",cid" + cid);

            // A null or empty state counts as "0"; when idate is also empty, a non-numeric state
            // makes parseInt throw, which is logged, and the transaction rolls back.
            if (AdValues.isEmpty(state))
                state = String.valueOf(0);

            if (AdValues.isEmpty(idate)) {
                // A positive state with no date gets a fixed timestamp far in the past, while
                // state 0 gets the current date.
                idate = Integer.parseInt(state) > 0 ? "2015-01-01 00:00:00" : AdValues.currentDate();
            }

            String key = joinKey(bundle_id, adid);
            final String sql = String.format("SELECT %s, %s FROM %s WHERE %s=?", "_id",
                    "state", "ad_state", "ad_info");
            cursor = db.rawQuery(sql, new String[] { key });

            if (cursor.moveToFirst()) {
                int row_id = cursor.getInt(0);
                int prevState = cursor.getInt(1);

                String update_sql = "";
                Object[] update_args = null;
                // For an already active row, the date and state are overwritten only when the
                // stored state differs from the given one as text: stored 2 with "2" writes
                // nothing, while stored 2 with "3" writes idate and 3.
                if (prevState > 0) {
                    if (!String.valueOf(prevState).equals(state)) {
                        update_sql = String.format("UPDATE %s SET %s=?,%s=? WHERE %s=?", "ad_state",
                                "i_date", "state", "_id");
                        update_args = new Object[] { String.valueOf(idate), String.valueOf(state),
                                String.valueOf(row_id) };
                    }
                } else {
                    // A row whose state is 0 or less only has its date refreshed to now; the given
                    // state and idate are not written.
                    update_sql = String.format("UPDATE %s SET %s=? WHERE %s=?", "ad_state",
                            "i_date", "_id");
                    update_args = new Object[] { AdValues.currentDate(), String.valueOf(row_id) };
                }

                // update_sql stays empty when an active row already has the same state, so no
                // statement runs.
                if (!AdValues.isEmpty(update_sql)) {
                    db.execSQL(update_sql, update_args);
                }

                cursor.close();

            } else {
                String insert_sql = String.format(Locale.getDefault(), "INSERT INTO %s (%s,%s,%s,%s) VALUES (?,?,?,?)",
                        "ad_state", "ad_info", "adid", "bundle_id", "cid");

                // The new row gets only these four columns; state and i_date take whatever the
                // table definition supplies.
                db.execSQL(insert_sql, new Object[] { key, adid, String.valueOf(bundle_id), cid });
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {

            AdLogger.logError("click has an exception cause by:" + e.getMessage(), this.context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e2) {
                    AdLogger.logError("click has an exception cause by:" + e2.getMessage(), this.context);
                }

                if (db.isOpen()) {
                    db.close();
                    db = null;
                }
            }
        }
    }

    /**
     * Deletes rows with state 0 whose i_date is more than one day behind local now by JULIANDAY,
     * e.g. an i_date 36 hours old gives 1.5 and is removed, while one 20 hours old gives about
     * 0.83 and stays.
     */
    public final synchronized void deleteByDeprecated() {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        try {
            db.beginTransaction();

            final String where = String.format("JULIANDAY('NOW','LOCALTIME') - JULIANDAY(%s) > 1 AND %s=0",
                    "i_date", "state");
            db.delete("ad_state", where, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {

            AdLogger.logError("deleteByDeprecated cause by:" + e.getMessage(), this.context);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e2) {
                    AdLogger.logError("deleteByDeprecated cause by:" + e2.getMessage(), this.context);
                }

                if (db.isOpen()) {
                    db.close();
                    db = null;
                }
            }
        }
    }

    /**
     * Returns the ad_info keys the query matches, or an empty list when the database cannot be
     * opened or the query throws.
     */
    public final synchronized ArrayList queryUnActive() {
        SQLiteDatabase db = openDatabase();
        ArrayList keys = new ArrayList();
        if (db == null) {
            return keys;
        }

        try {
            // SQL binds AND tighter than OR, so a row matches when its state is positive, not 7
            // and its i_date is before today's UTC date, or when its state is 0 and its i_date is
            // less than a day behind local now.
            final String sql = String
                    .format(Locale.getDefault(),
                            "SELECT %s FROM %s WHERE %s <>7 AND (%s < DATE('NOW') AND %s>0) OR (JULIANDAY('NOW','LOCALTIME') - JULIANDAY(%s)<1 AND %s=0)",
                            "ad_info", "ad_state", "state", "i_date",
                            "state", "i_date", "state");
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }

            cursor.close();
        } catch (Exception e) {

            AdLogger.logError("queryUnActive has an exception cause by:" + e.getMessage(), this.context);
        } finally {
            if (db != null) {
                if (db.isOpen()) {
                    db.close();
                    db = null;
                }
            }
        }

        return keys;
    }

    /**
     * Logs every column after the first from the first row, then collects column 0 from each row
     * that follows it.
     */
    private synchronized ArrayList queryAll() {
        SQLiteDatabase db = openDatabase();

        ArrayList infos = new ArrayList();
        if (db != null) {
            try {
                final String sql = String.format("SELECT * FROM %s", "ad_state");
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    int cols_len = cursor.getColumnCount();
                    for (int i = 1; i < cols_len; i++) {
                        AdLogger.log("" + cursor.getString(i));
                    }

                }

                while (cursor.moveToNext()) {
                    infos.add(cursor.getString(0));
                }

                cursor.close();
                cursor = null;

            } catch (Exception e) {

                AdLogger.log("queryAll has an exception cause by:" + e.getMessage());
            } finally {
                if (db != null) {
                    if (db.isOpen()) {
                        db.close();
                        db = null;
                    }
                }
            }
        }

        return infos;
    }
}
