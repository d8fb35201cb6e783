package com.evlarel.publisher.service;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.evlarel.publisher.task.AdTaskRecord;
import com.evlarel.publisher.task.TaskManager;
import com.evlarel.publisher.utils.PackageUtils;

import java.util.List;

/**
 * Periodic check of the app in front: counts the trial of a task's app (installed through its task), reports it
 * when done, and settles it (tip toast when too short) when the app leaves the front.
 */
class AdsForegroundChecker implements Runnable {
    final AdsService service;
    private ComponentName trialComponent;

    AdsForegroundChecker(AdsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TaskManager manager = TaskManager.getInstance(this.service);
        if (manager.getTaskCount() == 0) {
            this.service.finish();
            return;
        }
        ComponentName top = foregroundComponent();
        String pkg = top == null ? null : top.getPackageName();
        if (this.trialComponent != null && !this.trialComponent.getPackageName().equals(pkg)) {
            AdsService.notifyTaskStatus(this.service, this.trialComponent, false);
            this.trialComponent = null;
        }
        AdTaskRecord task = pkg == null || !manager.hasPackage(pkg) ? null : manager.findByPackageName(pkg);
        if (task != null) {
            this.trialComponent = top;
            // count quietly while the trial runs; the service reports it once the time is reached
            if (task.countTimeInFront(true)) {
                AdsService.notifyTaskStatus(this.service, top, true);
            }
        }
        AdsService.postCheck(this.service, this.service.adPageInFront);
    }

    private ComponentName foregroundComponent() {
        if (PackageUtils.usageAccessUnavailable(this.service)) {
            return this.service.currentComponent;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) this.service.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks.isEmpty() ? null : tasks.get(0).topActivity;
        }
        UsageStatsManager usm = (UsageStatsManager) this.service.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 60000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        ComponentName top = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = new ComponentName(event.getPackageName(), String.valueOf(event.getClassName()));
            }
        }
        return top;
    }
}
