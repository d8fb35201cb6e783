package com.evlarel.publisher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlarel.publisher.service.AdsService;
import com.evlarel.publisher.task.AdTaskRecord;
import com.evlarel.publisher.task.TaskManager;
import com.evlarel.publisher.utils.ApkDownloadTask;
import com.evlarel.publisher.utils.DeviceUtils;
import com.evlarel.publisher.utils.PackageUtils;
import com.evlarel.publisher.utils.PrefsStore;
import com.evlarel.publisher.webview.AdWebView2;
import com.evlarel.publisher.webview.TextProgressBar;
import com.evlarel.publisher.webview.WebCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@SuppressLint("SetJavaScriptEnabled")
public class AdsOffersWebView extends Activity implements WebCallback {
    AdWebView2 webView = null;

    private final String urlKey = "key_web_view_url";
    private String currentUrl = null;
    int retryCount = 0;
    private Location lastLocation;
    private String city;

    protected ProgressDialog progressDialog;

    private TextProgressBar loadingBar;
    private String urlParams = "";
    private String deviceId = "";
    private String userId = "";
    private String secretKey = "";
    private String appId = "";
    private Handler handler = new OffersHandler(this);

    private LocationListener locationListener = new LocationChangeListener(this);
    private boolean hasError = false;

    public static String geocodeCity(String latitude, String longitude) {
        String city = "";
        String url = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s", latitude, longitude);
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            URLConnection uc = u.openConnection();
            if (uc != null) {
                InputStreamReader inputReader = new InputStreamReader(uc.getInputStream(),"UTF-8");
                BufferedReader reader = new BufferedReader(inputReader);
                String cityResp = reader.readLine();
                if (cityResp != null) {
                    String[] segments = cityResp.split(",");
                    if (segments.length > 2 && "200".equals(segments[0])) {
                        city = segments[2];
                    }
                }
                inputReader.close();
            }
        } catch (IOException e) {
            city = null;
            e.printStackTrace();
        }
        return city;
    }


    private void saveParams(Bundle bundle) {
        if (bundle != null) {
            urlParams = bundle.getString("URL_PARAMS");
            secretKey = bundle.getString("secret_key");
            deviceId = bundle.getString("device_id");
            userId = bundle.getString("USER_ID");
            appId = bundle.getString("app_id");

            PrefsStore.getInstance(this).putString("dtn_sdk_key_url_param", urlParams);
            PrefsStore.getInstance(this).putString("dtn_sdk_key_app_id", appId);
            PrefsStore.getInstance(this).putString("dtn_sdk_key_client_user_id", userId);
            PrefsStore.getInstance(this).putString("dtn_sdk_key_device_id", deviceId);
            PrefsStore.getInstance(this).putString("dtn_sdk_key_secret_key", secretKey);
            if (TextUtils.isEmpty(PrefsStore.getInstance(this).getString("dtn_sdk_key_ext_key", ""))) {
                PrefsStore.getInstance(this).putString("dtn_sdk_key_ext_key", DeviceUtils.buildDeviceInfo(this));
            }
            PrefsStore.getInstance(this).commit();
        }
    }

    void updateDownloadProgress(String packageName, int percent) {
        if (!TextUtils.isEmpty(packageName) && (webView != null)) {
            webView.loadUrl("javascript:setDownloadProgress('" + packageName + "'," + percent + ")");
        }
    }

    void startDownload(String url, String packageName, String title) {
        ApkDownloadTask task = new ApkDownloadTask(this, url, packageName, title);
        task.setErrorMessage("");
        task.setHandler(handler);
        task.execute(url);
    }

    private boolean handleInstalledApp(AdTaskRecord rec) {
        if (!TextUtils.isEmpty(rec.getPackageName()) && XmlUtils.isAppInstalled(this,
                rec.getPackageName())) {//installed
            if (TaskManager.getInstance(this).isPackageTracked(rec.getPackageName())) {
                PackageUtils.launchApp(this, rec.getPackageName());
            } else {
                showReinstallDialog(rec);
            }
            return true;
        }
        return false;
    }

    private void buildUrl() {
        city = "NULL";
        String timestamp = String.valueOf(System.currentTimeMillis());
        String params = "";

        params += "timestamp=" + timestamp + "&";

        if (lastLocation != null) {
            params += "lat=" + Double.toString(lastLocation.getLatitude()) + "&";
            params += "lng=" + Double.toString(lastLocation.getLongitude()) + "&";
            try {
                // the look-up goes to the network, which the main thread may not use
                FutureTask<String> lookup = new FutureTask<String>(new Callable<String>() {
                    @Override
                    public String call() {
                        return geocodeCity(Double.toString(lastLocation.getLatitude()), Double.toString(lastLocation.getLongitude()));
                    }
                });
                new Thread(lookup).start();
                city = lookup.get();
                city = URLEncoder.encode(city, "UTF-8");
            } catch (Exception e) {
                city = null;
            }
            if (city != null) {
                params += "city=" + city + "&";
            }
        }

        String toSign = appId + secretKey + timestamp + deviceId + userId;
        params += "verifier=" + XmlUtils.sign(toSign) + "&";

        params += "" + DeviceUtils.isEmulator() + "&";

        currentUrl = urlParams + params;
        currentUrl = currentUrl.replaceAll(" ", "%20");

        currentUrl = DeviceUtils.encodeString(currentUrl);

        if ((retryCount % 2) == 0) {
            currentUrl = HttpHelper.url("wall?d=") + currentUrl;
        } else {
            currentUrl = HttpHelper.url("wall?d=") + currentUrl;
        }
    }

    private void requestLocation() {
        LocationManager locationmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setSpeedRequired(false);

        String best = locationmanager.getBestProvider(criteria, true);
        if (best == null) {
            lastLocation = null;
        } else {

            try {
                lastLocation = locationmanager.getLastKnownLocation(best);
            } catch (Exception e) {
                lastLocation = null;
                Log.e("Offers.AdPublisher", e.getMessage());
            }

            try {
                if (lastLocation == null) {
                    locationmanager.requestLocationUpdates(best, 500, 0, locationListener);
                    lastLocation = locationmanager.getLastKnownLocation(best);

                    if (lastLocation == null) {
                        try {
                            Thread.sleep(1000);
                            lastLocation = locationmanager.getLastKnownLocation(best);
                        } catch (java.lang.InterruptedException ie) {
                        }
                    }

                    locationmanager.removeUpdates(locationListener);
                }
            } catch (Exception e) {
                lastLocation = null;
            }
        }
    }

    private void setupLayout() {
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Color.WHITE);

        webView = new AdWebView2(this);
        webView.setCallback(this);
        webView.appendUserAgent(deviceId);
        ViewGroup.LayoutParams wvLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(webView, wvLayoutParams);

        loadingBar = new TextProgressBar(this);
        loadingBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(loadingBar, barLayoutParams);

        setContentView(layout);
    }

    void reload() {
        buildUrl();
        loadAdUrl();
    }

    final void loadAdUrl() {
        UrlCheckTask checkTask = new UrlCheckTask(this);
        checkTask.execute(new String[]{currentUrl});
        if (!TextUtils.isEmpty(currentUrl) && (webView != null)) {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onProgress(int progress) {
        if (loadingBar != null) {
            if (hasError) {
                webView.setVisibility(View.GONE);
            }else if (!hasError && progress == 100) {
                handler.postDelayed(new ShowViewRunnable(this), 200);
            }
            if (progress == 100) {
                loadingBar.setVisibility(View.GONE);
            } else {
                if (loadingBar.getVisibility() == View.GONE) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                loadingBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        hasError = true;
        if (retryCount < 2) {
            retryCount++;
            buildUrl();
            loadAdUrl();
        } else {
            try {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage("\u8fde\u63a5\u5e94\u7528\u5899\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u7f51\u7edc\u53d1\u751f\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5\u6216\u8005\u7a0d\u540e\u518d\u8bd5\u3002")
                        .setPositiveButton("", new RetryClickListener(this))
                        .setNegativeButton("", new FinishClickListener(this))
                        .setOnCancelListener(new FinishCancelListener(this))
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showReinstallDialog(final AdTaskRecord rec) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("", new ActionClickListener(this, rec));
        builder.setNegativeButton("", null);
        AlertDialog dialog = builder.create();
        dialog.setTitle("");
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setMessage("您的手机已经安装过该应用了，您需要重新下载覆盖安装！");
        dialog.show();
    }

    public void showProgress(boolean visible, String message) {
        if (visible) {
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onLoadStarted() {
        hasError = false;
    }

    @Override
    public void onUrlResult(String url, String result) {
        if (url != null && result != null) {
            String response = DeviceUtils.decodeString(result);
            AdTaskRecord rec = TaskManager.getInstance(this).parseTasks(response);
            if (rec != null) {
                AdsService.callServiceNewTaskGet(this, rec.getServerTime());
                if (TextUtils.isEmpty(rec.getStatus()) && !TextUtils.isEmpty(rec.getNotice())) {
                    Toast.makeText(this, rec.getNotice(), Toast.LENGTH_SHORT).show();
                }
                if (!TextUtils.isEmpty(rec.getDownloadUrl()) && !TextUtils.isEmpty(rec.getPackageName())) {
                    if (!handleInstalledApp(rec)) {
                        startDownload(rec.getDownloadUrl(), rec.getPackageName(), rec.getAppName());
                    }
                }
            } else {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading, String message) {
        showProgress(isLoading, message);
    }

    @Override
    public void onRefresh() {
        this.onBackPressed();
    }


    @Override
    public void onBackPressed() {
        if (webView == null) {
            finish();
        } else {
            if (TextUtils.isEmpty(webView.getUrl())) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            } else {
                if (!currentUrl.equals(webView.getUrl())) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        webView.loadUrl(currentUrl);
                    }
                    return;
                }
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        saveParams(this.getIntent().getExtras());
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        requestLocation();
        buildUrl();
        setupLayout();

        String url = null;

        if (savedInstanceState != null) {
            if (webView != null) {
                url = savedInstanceState.getString(urlKey);
            }
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loadAdUrl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsService.callServiceAdPageStatus(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsService.callServiceAdPageStatus(this, true);
        if (PrefsStore.getInstance(this).getBoolean("dtn_sdk_key_need_refresh", false)) {
            if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                webView.loadUrl(currentUrl);
                PrefsStore.getInstance(this).remove("dtn_sdk_key_need_refresh");
                PrefsStore.getInstance(this).commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            outState.putString(urlKey, webView.getUrl());
        }
    }
}
