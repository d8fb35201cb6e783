package com.evlarel.publisher.task;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** One offer task as the wall server sends it (JSON), plus the trial time counted on this device. */
public class AdTaskRecord {
    long taskKey = -1;
    String source = "";
    private String id = "";
    private String packageName = "";
    private String downloadUrl = "";
    private String appName = "";
    private String status = "";
    private String notice = "";
    private String tipMessage = "";
    private int type;
    private int delaySeconds;
    /** seconds of use the task asks for */
    private int total;
    /** seconds of use counted so far */
    int done;
    private int validDays;
    /** task creation, server seconds */
    private long timestamp;
    /** server clock (seconds) when the task was handed out */
    private long serverTime;
    private long lastSeen;

    /** Reads a task; defaultId stands in for a missing "id". False when the text is no task. */
    public boolean parse(String json, String defaultId) {
        try {
            JSONObject o = new JSONObject(json);
            id = o.optString("id", defaultId);
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            source = json;
            packageName = o.optString("package_name");
            downloadUrl = o.optString("download_url");
            appName = o.optString("app_name");
            status = o.optString("status");
            notice = o.optString("notice");
            tipMessage = o.optString("tip");
            type = o.optInt("type");
            delaySeconds = o.optInt("delay");
            total = o.optInt("total");
            validDays = o.optInt("valid_days");
            timestamp = o.optLong("timestamp");
            serverTime = o.optLong("server_time");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean matches(String packageName, String name, int type) {
        return this.packageName.equals(packageName) && (TextUtils.isEmpty(name) || name.equals(appName))
                && this.type == type;
    }

    /**
     * Counts the time the task's app stayed in front since the last call while inFront holds;
     * true once the task's required time is reached.
     */
    public boolean countTimeInFront(boolean inFront) {
        long now = System.currentTimeMillis();
        if (inFront && lastSeen > 0) {
            done += (int) ((now - lastSeen) / 1000);
        }
        lastSeen = inFront ? now : 0;
        return done >= total;
    }

    public void clear() {
        taskKey = -1;
        source = "";
        id = "";
        packageName = "";
        downloadUrl = "";
        appName = "";
        status = "";
        notice = "";
        tipMessage = "";
        type = 0;
        delaySeconds = 0;
        total = 0;
        done = 0;
        validDays = 0;
        timestamp = 0;
        serverTime = 0;
        lastSeen = 0;
    }

    public String getId() {
        return id;
    }

    /** The server time stamp sent with the task (seconds), used to expire old tasks. */
    public long getServerTime() {
        return serverTime;
    }

    public long getTaskKey() {
        return taskKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public String getTipMessage() {
        return tipMessage;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    public int getTotal() {
        return total;
    }

    public int getDone() {
        return done;
    }

    public int getValidDays() {
        return validDays;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
