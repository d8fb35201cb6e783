/*
 * Round-trips AdTaskRecord objects through the TaskDatabase singleton: insert, rejection of a
 * duplicate id, status updates, per-package tracking, update by id, load, delete and removal of
 * expired entries. One test walks the whole sequence, so each step relies on the rows the earlier
 * steps left behind.
 */
package com.evlarel.publisher.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {

    /**
     * Builds a record that has only an id, a package name and a total of 30, with an empty
     * fallback id.
     */
    private static AdTaskRecord task(String id, String pkg) {
        AdTaskRecord rec = new AdTaskRecord();
        rec.parse("{\"id\":\"" + id + "\",\"package_name\":\"" + pkg + "\",\"total\":30}", "");
        return rec;
    }

    @Test
    public void storesAndReadsBackTasksAndPackages() {
        TaskDatabase db = TaskDatabase.getInstance(RuntimeEnvironment.getApplication());
        AdTaskRecord a = task("t1", "com.game.a");
        // insertTask returns the new row key and also stores it on the record. A second insert
        // with the same id returns -1.
        long key = db.insertTask(a);
        assertTrue(key > 0);
        assertEquals(key, a.getTaskKey());
        assertEquals(-1, db.insertTask(task("t1", "com.game.a")));
        db.insertTask(task("t2", "com.game.b"));

        // Neither status update, not even the one with key -1, makes a package show up in
        // loadPackageNames. After setPackageEnabled, com.game.a is listed on its own.
        db.updateStatus(a.getTaskKey(), "com.game.a", 7);
        db.updateStatus(-1, "com.game.b", 0);
        assertEquals("packages start untracked", 0, db.loadPackageNames().size());
        db.setPackageEnabled("com.game.a", true);
        db.updateStatus(a.getTaskKey(), "com.game.a", 0);
        assertEquals(Collections.singletonList("com.game.a"), new ArrayList<>(db.loadPackageNames()));

        AdTaskRecord changed = task("t1", "com.game.c");
        // The row is found by id t1 even though the package differs, and its existing key is
        // written back onto the new record.
        db.updateTask(changed);
        assertEquals(key, changed.getTaskKey());

        ArrayList<AdTaskRecord> tasks = db.loadTasks();
        assertEquals(2, tasks.size());
        // The order of loadTasks is not relied on, so the t1 record is picked out by its id.
        AdTaskRecord t1 = tasks.get(0).getId().equals("t1") ? tasks.get(0) : tasks.get(1);
        assertEquals("com.game.c", t1.getPackageName());
        assertEquals(30, t1.getTotal());
        assertEquals(key, t1.getTaskKey());

        // deleteById returns the number of rows it removed. deleteTask with a new record carrying
        // t2's id and package removes the second task.
        assertEquals(1, db.deleteById("t1"));
        db.deleteTask(task("t2", "com.game.b"));
        assertEquals(0, db.loadTasks().size());
        db.setPackageEnabled("com.game.b", true);
        // With both tasks gone, removeExpired also drops the newly enabled com.game.b, so no
        // tracked package remains.
        db.removeExpired();
        assertEquals(0, db.loadPackageNames().size());
    }
}
