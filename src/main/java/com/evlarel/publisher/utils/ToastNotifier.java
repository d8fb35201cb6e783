/*
 * Process-wide toast helper that holds the application context. notifyInstalled shows a long toast
 * naming the installed app, using the package name when no label can be read. It also remembers
 * that toast by package, so cancelToast can dismiss it before it times out.
 */
package com.evlarel.publisher.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/** Toasts of the wall service; an install toast stays cancellable by package. */
public class ToastNotifier {
    private static ToastNotifier instance = null;
    private final Context context;
    private final HashMap<String, Toast> installToasts = new HashMap<String, Toast>();

    private ToastNotifier(Context context) {
        this.context = context;
    }

    public static synchronized ToastNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new ToastNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public void showToast(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

    public void notifyInstalled(String packageName) {
        String label = PackageUtils.getAppLabel(this.context.getPackageManager(), packageName);
        Toast toast = Toast.makeText(this.context, label + "安装成功，打开体验即可获得奖励", Toast.LENGTH_LONG);
        // A second install toast for the same package replaces the map entry, and the earlier
        // toast can no longer be cancelled through this class.
        this.installToasts.put(packageName, toast);
        toast.show();
    }

    public void cancelToast(String packageName) {
        // remove both fetches and forgets the toast, so a second cancel for the same package does
        // nothing.
        Toast toast = this.installToasts.remove(packageName);
        if (toast != null) {
            toast.cancel();
        }
    }
}
