/*
 * Caches task records and tracked package names from TaskDatabase in one process-wide instance.
 * Writes go straight to the database and set dirty. The next read calls refreshIfNeeded, which
 * reloads the whole cache, so lookups always walk the in-memory list. Records removed from the
 * database stay in the list until that reload.
 */
package com.evlarel.publisher.task;

import android.content.Context;
import android.text.TextUtils;

import com.evlarel.publisher.service.AdsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskManager {
    /**
     * getInstance is unsynchronized; the first caller creates the instance and keeps only its
     * application context.
     */
    private static TaskManager instance = null;
    /**
     * Used as a set, with each package name as both key and value.
     */
    private HashMap packageSet = new HashMap();
    private ArrayList tasks = new ArrayList();
    private boolean dirty = false;
    private Context appContext;

    private TaskManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager(context);
        }
        return instance;
    }

    /**
     * Replaces both collections completely, each under its own lock, so a reader may see new tasks
     * alongside old package names.
     */
    private void reloadFromDatabase() {
        ArrayList loaded = TaskDatabase.getInstance(this.appContext).loadTasks();
        synchronized (this.tasks) {
            this.tasks.clear();
            Iterator it = loaded.iterator();
            while (it.hasNext()) {
                this.tasks.add((AdTaskRecord) it.next());
            }
        }
        synchronized (this.packageSet) {
            this.packageSet.clear();
            Iterator i = TaskDatabase.getInstance(this.appContext).loadPackageNames().iterator();
            while (i.hasNext()) {
                String packageName = (String) i.next();
                this.packageSet.put(packageName, packageName);
            }
        }
    }

    private void saveTask(AdTaskRecord task) {
        TaskDatabase.getInstance(this.appContext).updateStatus(task.getTaskKey(), task.getPackageName(), 0);
        markDirty();
    }

    /**
     * Reloads when either collection is empty or a write marked the cache dirty. An empty database
     * therefore causes a reload on every call.
     */
    private void refreshIfNeeded() {
        boolean emptyPkg;
        synchronized (this.packageSet) {
            emptyPkg = this.packageSet.size() == 0;
        }
        boolean emptyTask;
        synchronized (this.tasks) {
            emptyTask = this.tasks.size() == 0;
        }

        if (emptyTask || emptyPkg || this.dirty) {
            reloadFromDatabase();
        }
        this.dirty = false;
    }

    /**
     * Deletes a record whose total exceeds its done count by more than 10; for example, total 30
     * and done 15 gives 15, so it is deleted.
     */
    private void removeIfExpired(AdTaskRecord task) {
        if (task != null && task.getTotal() - task.getDone() > 10) {
            deleteTask(task);
        }
    }

    private void markDirty() {
        this.dirty = true;
    }

    /**
     * Deletes the record from the database and clears the object in place without marking the
     * cache dirty. The cached list still holds the cleared object.
     */
    private void deleteTask(AdTaskRecord task) {
        if (task != null) {
            TaskDatabase.getInstance(this.appContext).deleteTask(task);
            task.clear();
        }
    }

    /**
     * A record whose id is already cached is updated in the database and its status reset; an
     * unknown id is inserted. Any parse or storage exception yields null.
     */
    private AdTaskRecord parseTask(String json) {
        try {
            AdTaskRecord task = new AdTaskRecord();
            if (task.parse(json, "")) {
                if (findById(task.getId()) != null) {
                    TaskDatabase.getInstance(this.appContext).updateTask(task);
                    saveTask(task);
                    markDirty();
                    return task;
                }
                addTask(task);
                return task;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public int getTaskCount() {
        refreshIfNeeded();
        return this.tasks.size();
    }

    /**
     * Works only for tracked packages and returns the first match. It checks again after
     * removeIfExpired, because a deleted record is cleared and no longer matches, and then returns
     * null.
     */
    public AdTaskRecord findTask(String packageName, String name, int type) {
        AdTaskRecord task = null;
        if (packageName != null) {
            refreshIfNeeded();
            if (this.packageSet.containsKey(packageName)) {
                Iterator<AdTaskRecord> it = this.tasks.iterator();
                while (it.hasNext()) {
                    AdTaskRecord candidate = it.next();
                    if (candidate.matches(packageName, name, type)) {
                        task = candidate;
                        removeIfExpired(task);
                        if (!candidate.matches(packageName, name, type)) {
                            task = null; // removeIfExpired deleted and cleared it
                        }
                        break;
                    }
                }
            }
        }
        return task;
    }

    /**
     * Compares in milliseconds; for example, timestamp 1000000 s with 3 valid days expires once
     * now passes 1000000000 + 259200000 ms. removeById changes only the database, so iterating the
     * cached list stays valid.
     */
    public void expireOldTasks(long now) {
        if (now != 0) {
            refreshIfNeeded();
            Iterator<AdTaskRecord> it = this.tasks.iterator();
            while (it.hasNext()) {
                AdTaskRecord record = it.next();
                // server time and task timestamp are in seconds, validity in days
                if (1000L * now > record.getValidDays() * 86400000L + 1000L * record.getTimestamp()) {
                    removeById(record.getId());
                }
            }
            TaskDatabase.getInstance(this.appContext).removeExpired();
            markDirty();
        }
    }

    /**
     * Marks the cache dirty only when the database reports deleted rows.
     */
    public void removeById(String taskId) {
        if (TaskDatabase.getInstance(this.appContext).deleteById(taskId) != 0) {
            markDirty();
        }
    }

    public void setPackageEnabled(String packageName, boolean enabled) {
        if (!TextUtils.isEmpty(packageName)) {
            refreshIfNeeded();
            TaskDatabase.getInstance(this.appContext).setPackageEnabled(packageName, enabled);
            markDirty();
        }
    }

    /**
     * Inserts, then resets the status through saveTask. An insert id of -1 counts as failure.
     */
    public boolean addTask(AdTaskRecord task) {
        long id = TaskDatabase.getInstance(this.appContext).insertTask(task);
        saveTask(task);
        markDirty();
        return id != -1;
    }

    /**
     * Sends feedback for the record only when countTimeInFront returns true.
     */
    public boolean markCompleted(AdTaskRecord record, boolean inFront) {
        if (record != null && record.countTimeInFront(inFront)) {
            AdsService.callAdsServiceFeedBack(this.appContext, record.getId());
            return true;
        }
        return false;
    }

    /**
     * Stores every element of a JSON array but returns the first one parsed successfully; for
     * example, [bad, A, B] returns A. Text that is not an array is parsed as a single task.
     */
    public AdTaskRecord parseTasks(String json) {
        AdTaskRecord task = null;
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                int i = 0;
                while (i < array.length()) {
                    AdTaskRecord parsed = parseTask(array.getString(i));
                    if (task != null || parsed == null) {
                        parsed = task;
                    }
                    i++;
                    task = parsed;
                }
            } catch (JSONException e) {
                task = parseTask(json);
            }
        }
        return task;
    }

    public boolean isPackageTracked(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            refreshIfNeeded();
            return this.packageSet.containsKey(packageName);
        }
        return false;
    }

    public AdTaskRecord findById(String id) {
        refreshIfNeeded();
        Iterator<AdTaskRecord> it = this.tasks.iterator();
        while (it.hasNext()) {
            AdTaskRecord task = it.next();
            if (task.getId().equals(id)) {
                return task;
            }
        }
        return null;
    }

    public AdTaskRecord findByPackageName(String packageName) {
        refreshIfNeeded();
        Iterator<AdTaskRecord> it = this.tasks.iterator();
        while (it.hasNext()) {
            AdTaskRecord task = it.next();
            if (task.getPackageName().equals(packageName)) {
                return task;
            }
        }
        return null;
    }

    public boolean hasPackage(String pkg) {
        refreshIfNeeded();
        return this.packageSet.containsKey(pkg);
    }
}
