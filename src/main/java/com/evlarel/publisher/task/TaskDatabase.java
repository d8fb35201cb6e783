/*
 * Keeps ad-wall tasks and the packages they install in one SQLite database, shared process-wide
 * through getInstance. Tasks are stored by id with their raw content and a done value, and
 * loadTasks rebuilds AdTaskRecord objects by parsing that content. updateStatus adds a task's
 * package as a row with enabled 0. setPackageEnabled later flips that flag, and loadPackageNames
 * returns only the rows whose flag is 1. removeExpired prunes package rows once no task refers to
 * them, so it belongs after task deletions.
 */
package com.evlarel.publisher.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Tasks (raw JSON, counted seconds) and the packages they install; a package is enabled once it was
 * installed after its task was taken.
 */
class TaskDatabase extends SQLiteOpenHelper {
    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static TaskDatabase instance = null;

    private TaskDatabase(Context context) {
        super(context, "dtn_tasks.db", null, 1);
    }

    static synchronized TaskDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived helper does not hold on to an
            // Activity.
            instance = new TaskDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // task_id is UNIQUE, so inserting an id already stored fails and insertTask gets -1;
        // updateTask is the path for ids already known.
        db.execSQL("CREATE TABLE tasks (task_key INTEGER PRIMARY KEY AUTOINCREMENT, task_id TEXT UNIQUE NOT NULL,"
                + " package_name TEXT, content TEXT, done INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE packages (package_name TEXT PRIMARY KEY, enabled INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change throws away all stored tasks and package states rather than migrating
        // them.
        db.execSQL("DROP TABLE IF EXISTS tasks");
        db.execSQL("DROP TABLE IF EXISTS packages");
        onCreate(db);
    }

    ArrayList loadTasks() {
        ArrayList<AdTaskRecord> tasks = new ArrayList<AdTaskRecord>();
        // The column order here fixes the indices read below: 0 key, 1 id, 2 content, 3 done.
        Cursor c = getReadableDatabase().rawQuery("SELECT task_key, task_id, content, done FROM tasks", null);
        try {
            while (c.moveToNext()) {
                AdTaskRecord rec = new AdTaskRecord();
                // parse gets the content and the id; a false result skips the row in the returned
                // list, but the row stays in the table.
                if (rec.parse(c.getString(2), c.getString(1))) {
                    rec.taskKey = c.getLong(0);
                    rec.done = c.getInt(3);
                    tasks.add(rec);
                }
            }
        } finally {
            c.close();
        }
        return tasks;
    }

    /** Packages installed through their task. */
    Collection<String> loadPackageNames() {
        ArrayList<String> names = new ArrayList<String>();
        // Only rows set to 1 by setPackageEnabled qualify; rows added by updateStatus start at 0.
        Cursor c = getReadableDatabase().rawQuery("SELECT package_name FROM packages WHERE enabled = ?",
                new String[]{"1"});
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /** Sets the task's counted seconds and starts tracking its package (left as it is when known). */
    void updateStatus(long taskKey, String packageName, int done) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("done", done);
        // done is overwritten, not added to; a key with no matching row changes nothing.
        db.update("tasks", values, "task_key = ?", new String[]{String.valueOf(taskKey)});
        if (packageName != null && packageName.length() > 0) {
            ContentValues pkg = new ContentValues();
            pkg.put("package_name", packageName);
            pkg.put("enabled", 0);
            // CONFLICT_IGNORE keeps the existing row, so a package already enabled is not reset to
            // 0 by a later status update.
            db.insertWithOnConflict("packages", null, pkg, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    long insertTask(AdTaskRecord rec) {
        ContentValues values = new ContentValues();
        values.put("task_id", rec.getId());
        values.put("package_name", rec.getPackageName());
        values.put("content", rec.source);
        values.put("done", rec.done);
        // insert returns -1 on failure, for example a duplicate task_id, and that -1 is also
        // stored in taskKey.
        long key = getWritableDatabase().insert("tasks", null, values);
        rec.taskKey = key;
        return key;
    }

    /** Replaces the stored task of the same id and gives rec that row's key. */
    void updateTask(AdTaskRecord rec) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("package_name", rec.getPackageName());
        values.put("content", rec.source);
        // done is not in values, so the counted progress survives a content refresh.
        db.update("tasks", values, "task_id = ?", new String[]{rec.getId()});
        // The key is read back because update reports only a row count; when no row has this id,
        // taskKey keeps its old value.
        Cursor c = db.rawQuery("SELECT task_key FROM tasks WHERE task_id = ?", new String[]{rec.getId()});
        try {
            if (c.moveToFirst()) {
                rec.taskKey = c.getLong(0);
            }
        } finally {
            c.close();
        }
    }

    void deleteTask(AdTaskRecord rec) {
        // Only the task row goes; its package row stays until removeExpired runs.
        getWritableDatabase().delete("tasks", "task_id = ?", new String[]{rec.getId()});
    }

    /** Removes the task of this id. Returns the rows removed. */
    int deleteById(String taskId) {
        return getWritableDatabase().delete("tasks", "task_id = ?", new String[]{taskId});
    }

    /** Drops the packages whose tasks are all gone. */
    void removeExpired() {
        // The IS NOT NULL filter matters: one NULL in a NOT IN list makes the test never true, and
        // nothing would be deleted.
        getWritableDatabase().delete("packages",
                "package_name NOT IN (SELECT package_name FROM tasks WHERE package_name IS NOT NULL)", null);
    }

    void setPackageEnabled(String packageName, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        // Changes only a package row already added by updateStatus; an unknown name changes
        // nothing.
        getWritableDatabase().update("packages", values, "package_name = ?", new String[]{packageName});
    }
}
