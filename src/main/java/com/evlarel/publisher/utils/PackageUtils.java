/*
 * Static package helpers: launching an app and reporting it to AdsService, checking the
 * usage-access permission, and reading an app's label with a fallback.
 */
package com.evlarel.publisher.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.evlarel.publisher.service.AdsService;

public class PackageUtils {

    /** Opens the app and tells the service which app's trial runs now. */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null launch intent means the package is not installed or has no launcher activity;
        // then nothing starts and the service is not told.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Reached only when a launch intent exists, so the service hears only of apps that
            // could be started.
            AdsService.callServiceSetCurrPkg(context, packageName, true);
        }
    }

    /** True where the app in front cannot be read from usage stats (API 21+ without usage access). */
    public static boolean usageAccessUnavailable(Context context) {
        // Before API 21 there is no usage-access grant to check, so access is never reported
        // missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; MODE_DEFAULT and MODE_IGNORED both
        // count as unavailable here.
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                != AppOpsManager.MODE_ALLOWED;
    }

    /** The app's label, its package name when it is not installed. */
    public static String getAppLabel(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
