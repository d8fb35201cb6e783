/*
 * Runs in the background to track ad-reward tasks for installed apps, driven by intents that its
 * static call* helpers build and that onStartCommand dispatches by action. Every command ends in
 * checkQueue, which stops the service when TaskManager holds no tasks and otherwise posts
 * checkRunnable on the handler; checkScheduled keeps checkQueue from posting it twice. The static
 * entry points let other classes in this package reach the private task-status, rescheduling and
 * response methods. A successful task response removes the task and, after the task's delay,
 * ServiceHandler turns the same XML into an order broadcast. onCreate also arms a repeating alarm
 * to AppReceiver, which restarts the service while tasks remain.
 */
package com.evlarel.publisher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlarel.publisher.XmlUtils;
import com.evlarel.publisher.task.AdTaskRecord;
import com.evlarel.publisher.task.TaskManager;
import com.evlarel.publisher.utils.PackageUtils;
import com.evlarel.publisher.utils.PrefsStore;
import com.evlarel.publisher.utils.ToastNotifier;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class AdsService extends Service {
    /**
     * Package picked by the set-package command. Its class name is always empty, and it is cleared
     * when that package's task finishes.
     */
    ComponentName currentComponent;
    /**
     * Delay in milliseconds for the next check posted by scheduleCheck.
     */
    private int restartDelay = 3000;
    /**
     * Task ids listed here are skipped when a feedback command arrives; this class only reads the
     * list.
     */
    ArrayList sentTaskIds = new ArrayList();
    private Handler handler = new ServiceHandler(this);
    /**
     * Set only by the ad-page-status command; other classes in the package read it.
     */
    boolean adPageInFront = false;
    /**
     * True while checkQueue's posted check is pending. finish and onDestroy clear it so that a
     * restarted service can post a new check.
     */
    private boolean checkScheduled = false;
    private Runnable checkRunnable = new AdsForegroundChecker(this);

    /**
     * Prefers the task's own tip text and falls back to a fixed prompt when no task matches the
     * package or the tip is empty.
     */
    private String getTaskMessage(ComponentName componentName) {
        AdTaskRecord record = TaskManager.getInstance(this).findByPackageName(componentName.getPackageName());
        return (record == null || TextUtils.isEmpty(record.getTipMessage())) ? "未完成任务要求，请继续体验" : record.getTipMessage();
    }

    /**
     * Clears the flag before stopping so that a later start runs checkQueue afresh and posts a new
     * check.
     */
    final void finish() {
        this.checkScheduled = false;
        stopSelf();
    }

    /**
     * Looks the task up by package and lets markCompleted decide. A false result, including when
     * no task matches, shows the tip toast instead, which then uses the default prompt.
     */
    private void handleTaskStatus(ComponentName componentName, boolean inFront) {
        if (componentName != null) {
            AdTaskRecord task = TaskManager.getInstance(this).findByPackageName(componentName.getPackageName());
            if (!TaskManager.getInstance(this).markCompleted(task, inFront)) {
                ToastNotifier.getInstance(this).showToast(getTaskMessage(componentName));
            }
        }
    }

    private void setCurrentPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            this.currentComponent = new ComponentName(packageName, "");
        } else {
            this.currentComponent = null;
        }
    }

    /**
     * Posts the next check after 3000 ms while the ad page is in front and 9000 ms otherwise. It
     * leaves checkScheduled untouched.
     */
    private void scheduleCheck(boolean adPageInFront) {
        if (adPageInFront) {
            this.restartDelay = 3000;
        } else {
            this.restartDelay = 9000;
        }
        this.handler.postDelayed(this.checkRunnable, this.restartDelay);
    }

    /**
     * Sets and commits the refresh preference first, and drops currentComponent only if it names
     * this task's package. TaskManager then deletes the task by id.
     */
    private void finishTask(AdTaskRecord adTaskRecord) {
        if (adTaskRecord != null) {
            PrefsStore.getInstance(this).putBoolean("dtn_sdk_key_need_refresh", true);
            PrefsStore.getInstance(this).commit();
            if (this.currentComponent != null && adTaskRecord.getPackageName().equals(this.currentComponent.getPackageName())) {
                this.currentComponent = null;
            }
            TaskManager.getInstance(this).removeById(adTaskRecord.getId());
        }
    }

    // entry points for the helper classes of this package
    static void notifyTaskStatus(AdsService service, ComponentName componentName, boolean inFront) {
        service.handleTaskStatus(componentName, inFront);
    }

    static void postCheck(AdsService service, boolean adPageInFront) {
        service.scheduleCheck(adPageInFront);
    }

    /**
     * Returns true only when the XML parses and Success is "true". That path reads the delay
     * before finishTask removes the task, then sends message 1 with the raw response; for example,
     * a delay of 5 s sends it after 5000 ms. When Success is "false", an ErrorMsg containing
     * "[REMOVE]" drops the task and one containing "[TIP]" is shown as a toast, and both can
     * apply. An empty response, unparsable XML, a missing Success or any other value yields false
     * with no change.
     */
    private boolean processTaskResponse(AdTaskRecord adTaskRecord, String response) {
        boolean succeeded = false;
        Document doc;
        if (!TextUtils.isEmpty(response)) {
            doc = XmlUtils.parse(response);
            if (doc != null) {
                String success = XmlUtils.getNodeText(doc.getElementsByTagName("Success"));
                if (success != null) {
                    String errorMsg;
                    if (success.equals("true")) {
                        int delaySeconds = adTaskRecord.getDelaySeconds();
                        finishTask(adTaskRecord);
                        Message message = handler.obtainMessage(1, response);
                        handler.sendMessageDelayed(message, delaySeconds * 1000);
                        succeeded = true;
                    } else if (success.equals("false")) {
                        errorMsg = XmlUtils.getNodeText(doc.getElementsByTagName("ErrorMsg"));
                        if (errorMsg != null && errorMsg.contains("[REMOVE]")) {
                            finishTask(adTaskRecord);
                        }
                        if (errorMsg != null && errorMsg.contains("[TIP]")) {
                            ToastNotifier.getInstance(getApplicationContext()).showToast(errorMsg);
                        }
                    }
                }
            }
        }
        return succeeded;
    }

    static boolean handleTaskResponse(AdsService service, AdTaskRecord adTaskRecord, String response) {
        return service.processTaskResponse(adTaskRecord, response);
    }

    /**
     * getTaskCount reloads from the database when its cache is stale, so an empty queue stops the
     * service immediately.
     */
    private void checkQueue() {
        if (TaskManager.getInstance(this).getTaskCount() == 0) {
            finish();
        } else if (!this.checkScheduled) {
            this.checkScheduled = true;
            this.handler.postDelayed(this.checkRunnable, 3000);
        }
    }

    /**
     * AppID is the only required field; the other extras may be null. Returns whether a broadcast
     * was sent.
     */
    final boolean broadcastOrderResult(String content) {
        Document doc = XmlUtils.parse(content);
        if (doc != null) {
            String currencyName = XmlUtils.getNodeText(doc.getElementsByTagName("CurrencyName"));
            String receiveAmount = XmlUtils.getNodeText(doc.getElementsByTagName("ReceiveAmount"));
            String totalAmount = XmlUtils.getNodeText(doc.getElementsByTagName("TotalAmount"));
            String orderId = XmlUtils.getNodeText(doc.getElementsByTagName("ServerOrderID"));
            String appId = XmlUtils.getNodeText(doc.getElementsByTagName("AppID"));
            String appName = XmlUtils.getNodeText(doc.getElementsByTagName("AppName"));
            if (!TextUtils.isEmpty(appId)) {
                Intent intent = new Intent();
                intent.setAction("com.datouniao.AdPublish.ActivityAdsApp");
                intent.putExtra("app_id", appId);
                intent.putExtra("currency_name", currencyName);
                intent.putExtra("receive_amount", receiveAmount);
                intent.putExtra("total_amount", totalAmount);
                intent.putExtra("server_orderid", orderId);
                intent.putExtra("app_name", appName);
                sendBroadcast(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Each helper only starts the service with an action and extras; the work happens in
     * onStartCommand, which always finishes with checkQueue.
     */
    public static void callAdsServiceAppInstalled(Context context, String packageName) {
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_app_installed");
        intent.putExtra("package_name", packageName);
        context.startService(intent);
    }

    public static void callAdsServiceAppUninstalled(Context context, String packageName) {
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_app_uninstalled");
        intent.putExtra("package_name", packageName);
        context.startService(intent);
    }

    public static void callAdsServiceFeedBack(Context context, String taskId) {
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_app_feed_back");
        intent.putExtra("task_id", taskId);
        context.startService(intent);
    }

    public static void callAdsServiceStart(Context context) {
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_start_service");
        context.startService(intent);
    }

    public static void callServiceAdPageStatus(Context context, boolean adPageStatus) {
    	
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_ad_page_status");
        intent.putExtra("key_ad_page_in_front", adPageStatus);
        context.startService(intent);
    }

    public static void callServiceClearCurrPkg(Context context) {
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_app_clear_pkg_name");
        context.startService(intent);
    }

    public static void callServiceNewTaskGet(Context context, long serverTime) {
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_app_new_task_get");
        intent.putExtra("server_time_stamp", serverTime);
        context.startService(intent);
    }

    /**
     * When packageName is null the extra is omitted, so onStartCommand reads null and clears the
     * current package.
     */
    public static void callServiceSetCurrPkg(Context context, String packageName, boolean doToast) {
        Intent intent = new Intent(context, AdsService.class);
        intent.setAction("intent_app_set_pkg_name");
        if (packageName != null) {
            intent.putExtra("pkg_name", packageName);
        }
        intent.putExtra("key_do_toast", doToast);
        context.startService(intent);
    }

    /**
     * Only stops the service. The repeating alarm stays armed, so AppReceiver may start it again
     * while tasks remain.
     */
    public static void callServiceStop(Context context) {
        context.stopService(new Intent(context, AdsService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancelling before setRepeating keeps a single alarm for this PendingIntent. It first fires
     * at once, then every 20000 ms, and wakes the device. The ToastNotifier call creates its
     * singleton early.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ToastNotifier.getInstance(this);
        Intent intent = new Intent(getApplicationContext(), AppReceiver.class);
        intent.setAction("com.datouniao.AdPublisher.service.check");
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, intent, 0);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(broadcast);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, 20000, broadcast);
        checkQueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.checkScheduled = false;
    }

    /**
     * Because of START_STICKY the system may restart the service with a null intent; that case
     * skips dispatch and only runs checkQueue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            String packageName;
            // Re-enables the package in the task store. Only a tracked package gets the install
            // notice and is launched.
            if ("intent_app_installed".equals(action)) {
                packageName = intent.getStringExtra("package_name");
                TaskManager.getInstance(this).setPackageEnabled(packageName, true);
                if (TaskManager.getInstance(this).hasPackage(packageName)) {
                    ToastNotifier.getInstance(this).notifyInstalled(packageName);
                    PackageUtils.launchApp(this, packageName);
                }
            } else if ("intent_app_uninstalled".equals(action)) {
                packageName = intent.getStringExtra("package_name");
                TaskManager.getInstance(this).setPackageEnabled(packageName, false);
                if (TaskManager.getInstance(this).hasPackage(packageName)) {
                    ToastNotifier.getInstance(this).cancelToast(packageName);
                }
            } else if ("intent_app_feed_back".equals(action)) {
                // Starts feedback only for a known task whose id is not already in sentTaskIds.
                AdTaskRecord task = TaskManager.getInstance(this).findById(intent.getStringExtra("task_id"));
                if (task != null && !this.sentTaskIds.contains(task.getId())) {
                    new FeedbackTask(this, task).execute(new Void[0]);
                }
            } else if ("intent_app_new_task_get".equals(action)) {
                // The server time is in seconds. A missing extra gives 0, which expireOldTasks
                // ignores.
                TaskManager.getInstance(this).expireOldTasks(intent.getLongExtra("server_time_stamp", 0));
            } else if (!"intent_start_service".equals(action)) {
                if ("intent_app_set_pkg_name".equals(action)) {
                	
                    String pkgName = intent.getStringExtra("pkg_name");
                    boolean doToast = intent.getBooleanExtra("key_do_toast", false);
                    // The "paused" toast names the previous app and is shown only without usage
                    // access, when switching to a different package and doToast is set.
                    if(PackageUtils.usageAccessUnavailable(this)){
                	if (this.currentComponent != null && !this.currentComponent.getPackageName().equals(pkgName)) {
                		String label = PackageUtils.getAppLabel(getPackageManager(), this.currentComponent.getPackageName());
                		if (doToast && !TextUtils.isEmpty(label)) {
                			Toast.makeText(this, label + "任务已暂停", Toast.LENGTH_LONG).show();
                		}
                	}

                    }
                    // The package is replaced whether or not usage access is available.
                    setCurrentPackage(pkgName);
                    if (doToast && !TextUtils.isEmpty(pkgName)) {
                        String label = PackageUtils.getAppLabel(getPackageManager(), pkgName);
                        Toast.makeText(this, label + "任务开始执行", Toast.LENGTH_SHORT).show();
                    }
                } else if ("intent_app_clear_pkg_name".equals(action)) {
                	// Clearing happens only when usage access is unavailable; otherwise the
                	// command has no effect.
                	if(PackageUtils.usageAccessUnavailable(this)){
                        setCurrentPackage(null);
                    }
                	
                } else if ("intent_ad_page_status".equals(action)) {
                    this.adPageInFront = intent.getBooleanExtra("key_ad_page_in_front", false);
                }
            }
        }
        checkQueue();
        return START_STICKY;
    }
}
