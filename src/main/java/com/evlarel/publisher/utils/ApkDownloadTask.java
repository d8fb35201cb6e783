/*
 * Runs as an AsyncTask. onPreExecute shows a toast on the UI thread, then doInBackground streams
 * the URL passed to execute into the app's external downloads directory, or the cache directory
 * when that is absent. Progress goes to an optional handler, and on success the saved file is
 * handed to the system installer. setErrorMessage and setHandler must be called before execute for
 * their values to take effect. A failed or rejected download yields null, and the error toast is
 * shown instead.
 */
package com.evlarel.publisher.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a task's APK (progress to the handler: what 1, obj package, arg1 percent) and opens the installer. */
public class ApkDownloadTask extends AsyncTask<String, Integer, File> {
    private final Context context;
    private final String packageName;
    private final String title;
    private String errorMessage;
    private Handler handler;

    public ApkDownloadTask(Context context, String url, String packageName, String title) {
        this.context = context;
        this.packageName = packageName;
        this.title = title;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        if (!TextUtils.isEmpty(this.title)) {
            Toast.makeText(this.context, "开始下载" + this.title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected File doInBackground(String... urls) {
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file is named after the package, so a second download of the same package overwrites
        // the earlier file.
        File apk = new File(dir != null ? dir : this.context.getCacheDir(), this.packageName + ".apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any HTTP status of 400 or above ends the task with null before a file is opened.
            if (conn.getResponseCode() >= 400) {
                return null;
            }
            // This is -1 when the server sends no length; progress then stays at 0 until the final
            // 100.
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long read = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                // Example: 4096 of 8192 bytes read gives 50. The long arithmetic keeps read * 100
                // from overflowing on large files.
                int percent = length > 0 ? (int) (read * 100 / length) : 0;
                // A message goes out only when the whole percent changes, so a download sends at
                // most about 101 of them.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(percent);
                }
            }
            out.close();
            in.close();
            // Sent even when no length was known, so listeners always see completion.
            publishProgress(100);
            return apk;
        } catch (Exception e) {
            // Removes a partly written file so it is never handed to the installer.
            apk.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (this.handler != null) {
            // arg1 carries the percent and obj the package name, so one handler can follow several
            // downloads.
            this.handler.obtainMessage(1, values[0], 0, this.packageName).sendToTarget();
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        if (apk == null) {
            if (!TextUtils.isEmpty(this.errorMessage)) {
                Toast.makeText(this.context, this.errorMessage, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
