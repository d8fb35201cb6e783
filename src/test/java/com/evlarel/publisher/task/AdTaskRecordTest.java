/*
 * Exercises AdTaskRecord in three ways: building it from a task JSON object, matching it against
 * an installed app, and adding up time spent in front until the task counts as done. TASK is the
 * shared JSON that every test parses, with no fallback id. The timing test depends on real sleeps,
 * so each of its steps must run in the order written.
 */
package com.evlarel.publisher.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTaskRecordTest {
    static final String TASK = "{\"id\":\"t1\",\"package_name\":\"com.game.a\",\"app_name\":\"Game A\","
            + "\"download_url\":\"http://x/a.apk\",\"type\":2,\"total\":1,\"delay\":5,\"valid_days\":3,"
            + "\"timestamp\":1700000000,\"server_time\":1700000100,\"tip\":\"play 1 s\"}";

    @Test
    public void parsesTasks() {
        AdTaskRecord rec = new AdTaskRecord();
        // The second argument is used as the id when the JSON has none. A parsed task starts with
        // an empty status.
        assertTrue(rec.parse(TASK, ""));
        assertEquals("t1", rec.getId());
        assertEquals("com.game.a", rec.getPackageName());
        assertEquals(5, rec.getDelaySeconds());
        assertEquals(3, rec.getValidDays());
        assertEquals(1700000000L, rec.getTimestamp());
        assertEquals(1700000100L, rec.getServerTime());
        assertEquals("", rec.getStatus());

        AdTaskRecord noId = new AdTaskRecord();
        // When the JSON has no id, the fallback id is used. When the fallback is also empty, parse
        // returns false, as it does for text that is not JSON.
        assertTrue(noId.parse("{\"package_name\":\"p\"}", "stored"));
        assertEquals("stored", noId.getId());
        assertFalse(new AdTaskRecord().parse("{\"package_name\":\"p\"}", ""));
        assertFalse(new AdTaskRecord().parse("not json", "x"));
    }

    @Test
    public void matchesPackageNameAndType() {
        AdTaskRecord rec = new AdTaskRecord();
        rec.parse(TASK, "");
        // matches needs the same package name and type. An empty app name skips the name check,
        // but a different non-empty name fails.
        assertTrue(rec.matches("com.game.a", "Game A", 2));
        assertTrue(rec.matches("com.game.a", "", 2));
        assertFalse(rec.matches("com.game.b", "Game A", 2));
        assertFalse(rec.matches("com.game.a", "Other", 2));
        assertFalse(rec.matches("com.game.a", "Game A", 1));
    }

    @Test
    public void completesAfterTheRequiredTimeInFront() throws InterruptedException {
        AdTaskRecord rec = new AdTaskRecord();
        rec.parse(TASK, "");
        // Trace: the first true call only starts the clock. The false call 1.1 s later adds
        // nothing. The next true call starts again, and the true call 1.1 s after that counts the
        // stretch, which is enough, so done rises to 1.
        assertFalse(rec.countTimeInFront(true));
        Thread.sleep(1100);
        assertFalse("time away from the front does not count", rec.countTimeInFront(false));
        assertFalse(rec.countTimeInFront(true));
        Thread.sleep(1100);
        assertTrue(rec.countTimeInFront(true));
        assertEquals(1, rec.getDone());
    }
}
