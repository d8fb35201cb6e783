/*
 * Tests how AdStateDatabase keeps the ad_state table, whose rows are keyed bundleid#adid: syncing
 * a server list, recording clicks and activations, and picking rows by their date. Each test
 * resets the singleton and then checks cid, state and i_date by reading SQLite directly through
 * AdStateDbHelper. ad and ads build the map shape that syncAds takes: a list of rows under the
 * sync_name key, each with bundleid, adid, cid, i_date and state.
 */
package com.sellevo.dr.adstate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdStateDatabaseTest {
    /**
     * A fixed timestamp in the table's text format. It is old enough for the date rules to treat
     * it as old, and as text it sorts below any current date.
     */
    private static final String OLD = "2015-01-01 00:00:00";

    private Application app;
    private AdStateDatabase db;

    @Before
    public void setUp() throws Exception {
        // the singleton keeps the first test's context
        Field instance = AdStateDatabase.class.getDeclaredField("instance");
        // Clearing the private static instance through reflection makes getInstance build a new
        // one on this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        db = AdStateDatabase.getInstance(app);
    }

    @Test
    public void syncReplacesByKeyAndClicksAndActivationsAreStored() {
        // A row with no date and no state is stored with state 0 and the current date, as com.a#1
        // shows.
        db.syncAds(ads(ad("com.a", 1, 5, null, null), ad("com.b", 2, 6, OLD, 3)));
        assertEquals("0", row("com.a#1")[1]);
        // Only the first ten characters, the day, are compared, so the test does not depend on the
        // time of day.
        assertTrue(row("com.a#1")[2].startsWith(AdValues.currentDate().substring(0, 10)));

        // active rows are dropped, a known key is replaced rather than added
        db.syncAds(ads(ad("com.a", 1, 9, OLD, null)));
        assertArrayEquals(new String[] {"9", "0", OLD}, row("com.a#1"));
        assertNull(row("com.b#2"));
        // Only com.a#1 is left, so syncing a known key did not add a second row.
        assertEquals(1, count());

        // a click on an inactive row refreshes its date; a new click adds a row in state 0
        db.recordClick("com.a", 1, 9, null, null);
        // Dates are compared as text in one shared format, so a refreshed date sorts after OLD.
        assertTrue(row("com.a#1")[2].compareTo(OLD) > 0);
        db.recordClick("com.c", 3, 4, null, null);
        assertEquals("0", row("com.c#3")[1]);

        // updateStateByActive sets that row's state to 1.
        db.updateStateByActive("com.c", 3);
        assertEquals("1", row("com.c#3")[1]);
        // an active row takes the clicked state and date only when the state differs
        db.recordClick("com.c", 3, 4, "1", OLD);
        // The click carries the same state 1, so OLD is not taken and the date stays later than
        // OLD.
        assertTrue(row("com.c#3")[2].compareTo(OLD) > 0);
        db.recordClick("com.c", 3, 4, "2", OLD);
        // State 2 differs from the stored 1, so cid, state and date all come from the click.
        assertArrayEquals(new String[] {"4", "2", OLD}, row("com.c#3"));
    }

    @Test
    public void dateRulesPickUnactiveAndDeprecatedRows() {
        // The rows are: old with state 1, old with state 7, old with state 0, undated with state
        // 0, and then one row added by a click.
        db.syncAds(ads(ad("old.active", 1, 0, OLD, 1), ad("old.done", 2, 0, OLD, 7),
                ad("old.idle", 3, 0, OLD, 0), ad("new.idle", 4, 0, null, 0)));
        db.recordClick("clicked", 5, 0, null, null);

        // queryUnActive returns the keys of old.active, new.idle and clicked but not those of
        // old.done or old.idle. Comparing sets makes the order of the result irrelevant.
        assertEquals(new HashSet<Object>(Arrays.asList("old.active#1", "new.idle#4", "clicked#5")),
                new HashSet<Object>(db.queryUnActive()));

        // Of the five rows, deleteByDeprecated removes only old.idle#3, leaving four.
        db.deleteByDeprecated();
        assertNull(row("old.idle#3"));
        assertEquals(4, count());
    }

    /** On a device whose language writes other digits a sync still drops the active rows and writes the new ones. */
    @Test
    public void syncUnderALocaleWithOtherDigits() {
        db.syncAds(ads(ad("com.a", 1, 5, OLD, 2)));
        Locale before = Locale.getDefault();
        // The locale changes for the second sync only and is restored in finally, so later tests
        // run with the usual default.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            db.syncAds(ads(ad("com.b", 2, 6, OLD, 0)));
        } finally {
            Locale.setDefault(before);
        }
        // The earlier row with state 2 is gone, and the new row kept its own cid, state and date.
        assertNull(row("com.a#1"));
        assertArrayEquals(new String[] {"6", "0", OLD}, row("com.b#2"));
    }

    /**
     * Values go in as given, so passing null for date or state tests the defaults that syncAds
     * fills in.
     */
    private static HashMap ad(String bundle, int adid, int cid, String date, Integer state) {
        HashMap<String, Object> ad = new HashMap<String, Object>();
        ad.put("bundleid", bundle);
        ad.put("adid", adid);
        ad.put("cid", cid);
        ad.put("i_date", date);
        ad.put("state", state);
        return ad;
    }

    private static HashMap<String, ArrayList<HashMap>> ads(HashMap... rows) {
        HashMap<String, ArrayList<HashMap>> ads = new HashMap<String, ArrayList<HashMap>>();
        ads.put("sync_name", new ArrayList<HashMap>(Arrays.asList(rows)));
        return ads;
    }

    /** cid, state and i_date of the row with this key, or null. */
    private String[] row(String key) {
        // A separate helper connection, closed in finally, reads the table apart from
        // AdStateDatabase's own connection.
        SQLiteDatabase sql = new AdStateDbHelper(app).getReadableDatabase();
        Cursor c = sql.rawQuery("SELECT cid, state, i_date FROM ad_state WHERE ad_info=?", new String[] {key});
        try {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2)} : null;
        } finally {
            c.close();
            sql.close();
        }
    }

    /**
     * Counts every row in ad_state through a separate helper connection that is closed in finally.
     */
    private int count() {
        SQLiteDatabase sql = new AdStateDbHelper(app).getReadableDatabase();
        Cursor c = sql.rawQuery("SELECT COUNT(*) FROM ad_state", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
            sql.close();
        }
    }
}
