/*
 * Turns system package add and remove broadcasts into AdsService install and uninstall commands.
 * It also handles the periodic check alarm that AdsService.onCreate arms: it scans the running
 * services and starts AdsService when no match is found and tasks are still queued. Every failure
 * is swallowed so that the receiver never throws.
 */
package com.evlarel.publisher.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlarel.publisher.task.TaskManager;

import java.util.Iterator;

public class AppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // data string has the form "package:<name>"
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                // Dropping the first 8 characters removes "package:"; for example "package:com.x"
                // becomes "com.x".
                AdsService.callAdsServiceAppInstalled(context, dataString.substring(8));
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                AdsService.callAdsServiceAppUninstalled(context, dataString.substring(8));
            } else if ("com.datouniao.AdPublisher.service.check".equals(intent.getAction())) {
                // assume running when the service list cannot be read
                boolean isServiceRunning = true;
                try {
                    // Asks for every running service so that the scan can search the whole list.
                    Iterator it = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
                    boolean found = false;
                    while (it.hasNext()) {
                        if ("com.datouniao.AdPublisher.service.AdsService".equals(((ActivityManager.RunningServiceInfo) it.next()).service.getClassName())) {
                            found = true;
                            break;
                        }
                    }
                    // No match in the list counts as not running.
                    isServiceRunning = found;
                } catch (Exception e) {
                }
                // Starts the service only when it is not running and tasks remain.
                if (!isServiceRunning && TaskManager.getInstance(context).getTaskCount() > 0) {
                    AdsService.callAdsServiceStart(context);
                }
            }
        } catch (Exception e) {
        }
    }
}
