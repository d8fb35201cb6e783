/*
 * Shows an ad's landing page in a WebView for a logged-in user, with an action button that
 * downloads, installs or launches the advertised app. onCreate checks login, wires the views and a
 * JavaScript bridge, packs the click URL and registers a broadcast receiver keyed by the ad id.
 * onResume then loads the page and fetches ad details from the server, and those details fill the
 * fields that OpenAdApp later reads. Downloads run in MyDownloadService or a DownloadThread, and
 * their progress returns through the receiver, which relabels the button. Back navigation follows
 * a backto value taken from ScreenMain or the URL, falling back to WebView history.
 */
package com.yt.pcdd_android.activity.money;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.yt.pcdd_android.activity.BaseActivity;
import com.yt.pcdd_android.activity.HarlanWebChromeClient;
import com.yt.pcdd_android.activity.HarlanWebViewClient;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.common.ApkFile;
import com.yt.pcdd_android.common.CheckLogin;
import com.yt.pcdd_android.common.Data;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.refresh.PullToRefreshLayout;
import com.yt.pcdd_android.screen.ScreenMain;
import com.yt.pcdd_android.service.DownloadThread;
import com.yt.pcdd_android.service.GetSystemService;
import com.yt.pcdd_android.service.MyDownloadService;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdWebView extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private WebView webView;
    private WebSettings ws;
    private ProgressBar pb;
    private TextView tv_title;
    /**
     * Click URL after pubParamPackUrl; built once in onCreate and reused by onResume and
     * pull-to-refresh, so every reload uses the same URL.
     */
    private String subUrl;
    /**
     * Back target: "root" closes the activity, any value containing "tab_" jumps to an app tab
     * through JavaScriptInterface, and any other value falls back to WebView history.
     */
    private String backto;
    private Dialog dialog;
    /**
     * buttontype through IsBind are filled only by adinfo's callback and stay null until the
     * server answers; OpenAdApp and hasInstalled read them.
     */
    private String buttontype;
    private String buttonname;
    private String download_apkurl;
    private String packageName;
    private String adname;
    /**
     * String from ISBIND; "0" with the package already installed means the label warns that no
     * reward is given.
     */
    private String IsBind;
    /**
     * result, fsize and apkfilepath are overwritten from the extras of every matching download
     * broadcast.
     */
    private int result = 0;
    private int fsize = 0;
    private String apkfilepath;
    // 点击下载安装
    private long clickdownsecond = 0;
    private String adid;
    /**
     * At most one thread per activity: OpenAdApp stops the previous one before starting another,
     * and onDestroy stops the last.
     */
    private DownloadThread downloadtherad;
    private int apkurlid = 0;
    private TextView tv_ad_btn;
    private PullToRefreshLayout pullToRefreshLayout;
    private ProgressDialog mProgressDialog;
    /**
     * Set by onRefresh and cleared in onPageFinished, so the refresh animation is closed only for
     * loads that a pull started.
     */
    public boolean isRefresh = false;

    // 监听返回按钮
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A pending target from ScreenMain overrides backto once; clearing it makes sure it is
            // consumed by a single back press.
            if(!TextUtils.isEmpty(ScreenMain.screenlockBackTo)){
                backto = ScreenMain.screenlockBackTo;
                ScreenMain.screenlockBackTo = "";
            }
            if (!TextUtils.isEmpty(backto)) {
                if (backto.trim().equals("root")) {
                    this.finish();
                } else if (backto.indexOf("tab_") != -1) {
                    JavaScriptInterface pcView = new JavaScriptInterface(this);
                    pcView.toAppTab(backto);
                } else {
                    // History is used only while Data reports no network error; otherwise the
                    // activity finishes instead of going back.
                    if (webView.canGoBack() && !Data.isNetError()) {
                        webView.goBack();
                    } else {
                        this.finish();
                    }
                }
            } else {
                if (webView.canGoBack() && !Data.isNetError()) {
                    webView.goBack();
                } else {
                    this.finish();
                }
            }
            // The back key is always consumed here; every other key goes to the superclass.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.adwebview);
        // 下拉刷新
        pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        pullToRefreshLayout.setOnRefreshListener(this);

        // When the login check fails, Login opens and this activity finishes before any view is
        // wired, so webView stays null; onDestroy and onRefresh rely on that.
        SharedPreferences userSp = getSharedPreferences("PCDD_LOGIN_USER",
                Context.MODE_PRIVATE);
        boolean isLogin = CheckLogin.isLogin(userSp);
        if (!isLogin) {
            Intent intent = new Intent();
            // 用于标识打开的activity
            intent.setClass(this, Login.class);
            startActivity(intent);
            finish();
        } else {
            ImageButton btn_back = (ImageButton) findViewById(R.id.top_back);
            // The top back button repeats the back-key logic, including the one-time ScreenMain
            // override.
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!TextUtils.isEmpty(ScreenMain.screenlockBackTo)){
                        backto = ScreenMain.screenlockBackTo;
                        ScreenMain.screenlockBackTo = "";
                    }
                    if (!TextUtils.isEmpty(backto)) {
                        if (backto.trim().equals("root")) {
                            finish();
                        } else if (backto.indexOf("tab_") != -1) {
                            JavaScriptInterface pcView = new JavaScriptInterface(AdWebView.this);
                            pcView.toAppTab(backto);
                        } else {
                            if (webView.canGoBack() && !Data.isNetError()) {
                                webView.goBack();
                            } else {
                                finish();
                            }
                        }
                    } else {
                        if (webView.canGoBack() && !Data.isNetError()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                }
            });
            pb = ((ProgressBar) findViewById(R.id.pb));
            pb.setMax(100);
            pb.setVisibility(View.GONE);
            tv_title = ((TextView) findViewById(R.id.top_title));
            setTextViewStyle(tv_title);
            tv_ad_btn = (TextView) findViewById(R.id.ad_btn);
            tv_ad_btn.setText("");
            webView = ((WebView) findViewById(R.id.mywebview));
            ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDefaultTextEncodingName("UTF-8");
            // LOAD_NO_CACHE makes every load, including refreshes, fetch the page from the
            // network.
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new HarlanWebChromeClient(this,
                    tv_title, pb));
            // Page scripts reach JavaScriptInterface under the name "android", built with this
            // activity, the WebView and userid.
            webView.addJavascriptInterface(new JavaScriptInterface(this,
                    webView, userid), "android");
            adid = getIntent().getStringExtra("adid");
            String clickurl = getIntent().getStringExtra("clickurl");
            subUrl = pubParamPackUrl(clickurl);
            // 注册广播
            registerBoradcastReceiver(mBroadcastReceiver, new String[] { "adapkdownload" + adid });
        }
    }

    // 加载网页
    public void loadUrl() {
        String url = subUrl;
        // A new client is set on every call; its onPageFinished ends a pull-to-refresh with
        // SUCCEED only when isRefresh was set.
        webView.setWebViewClient(new HarlanWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isRefresh) {
                	isRefresh = false;
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });
        if (webView != null) {
            webView.loadUrl(url);
            // The loading dialog is created after the load starts.
            dialog = MyToast.createLoadingDialog(this, "加载中，请稍后..");
        }
    }

    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume, but subUrl is rebuilt only when it is empty.
        adid = getIntent().getStringExtra("adid");
        Log.d("adid", adid);
        String clickurl = getIntent().getStringExtra("clickurl");
        Log.d("clickurl", clickurl);
        Log.d("subUrl", subUrl);
        if (TextUtils.isEmpty(subUrl)) {
            subUrl = pubParamPackUrl(clickurl);
        }
        // A backto query parameter in the packed URL replaces the stored back target.
        Map<String, Object> map = this.getUrlParam(subUrl);
        if (map != null && map.size() > 0 && map.get("backto") != null) {
            backto = (String) map.get("backto");
        }
        // Both the page and the ad details reload on every resume, so returning from an installer
        // or launched app refreshes the button state.
        loadUrl();// 加载网页
        adinfo();
    }

    /**
     * 解决webview不能滚动bug
     */
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the view scrolls one pixel and back, e.g. scrollY 200 to 201 to 200, so
        // the visible position ends unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int temp_ScrollY = webView.getScrollY();
            webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 1);
            webView.scrollTo(webView.getScrollX(), temp_ScrollY);
        }
        return super.onTouchEvent(event);
    }

    private void adinfo() {
        // The early step is empty; the Callable runs the request off the UI thread and the
        // Callback handles the reply on the UI thread.
        doAsync(new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {

            }
        }, new Callable<String>() {// 后台线程
                    @Override
                    public String call() throws Exception {
                        // Request holds the public params and adid, plus a keycode that is the MD5
                        // of getPubParamKeyCode followed by a fixed suffix; if hashing throws,
                        // keycode is left out.
                        String prarmstring = getPubParam() + "&adid=" + adid;
                        String keycode = getPubParamKeyCode();
                        try {
                            keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
                            prarmstring += "&keycode=" + keycode;
                        } catch (Exception e) {

                        }
                        return UrlUtil.getURL(prarmstring, UrlFinal.ADINFO_URL);
                    }
                }, new Callback<String>() {// UI线程
                    @Override
                    public void onCallback(String pCallbackValue) {
                        // "-1" is the failure value UrlUtil returns for a network error; the other
                        // fields keep their previous values.
                        if ("-1".equals(pCallbackValue)) {
                            MyToast.Show(AdWebView.this, "网络链接超时，请检查网络", Toast.LENGTH_LONG);
                        } else {
                            try {
                                JSONObject jsonobject = JsonUtil
                                        .JsonStringFormat(pCallbackValue);
                                // Status "0" means success and "-8" sends the user to Login; any
                                // other status changes nothing.
                                String status = jsonobject.getString("status");
                                if ("0".equals(status)) {
                                    String jsonstring = jsonobject
                                            .getString("items");
                                    JSONArray jsonarray = JsonUtil
                                            .JsonListFormat(jsonstring);
                                    if (jsonarray != null
                                            && jsonarray.length() > 0) {
                                        // Only the first item of the array is used.
                                        JSONObject adinfo = (JSONObject) jsonarray
                                                .get(0);
                                        String isshow = adinfo.getString("ISSHOW");
                                        buttontype = adinfo.getString("BUTTONTYPE");
                                        buttonname = adinfo.getString("V_BUTTONNAME");
                                        // The button name, app URL and ad name arrive URL-encoded
                                        // and are decoded before use.
                                        buttonname = URLDecoder.decode(buttonname);
                                        download_apkurl = adinfo.getString("APPURL");
                                        download_apkurl = URLDecoder.decode(download_apkurl);
                                        packageName = adinfo.getString("PAGENAME");
                                        adname = adinfo.getString("ADNAME");
                                        adname = URLDecoder.decode(adname);
                                        IsBind = adinfo.getString("ISBIND");
                                        apkurlid = adinfo.getInt("APPURLID");
                                        // A failure while trimming leaves packageName as an empty
                                        // string, which later means no install option.
                                        try {
                                            packageName = packageName.trim();
                                        } catch (Exception e) {
                                            packageName = "";
                                        }
                                        tv_ad_btn.setText(buttonname);
                                        // 1显示 0不显示
                                        if (Integer.valueOf(isshow) == 1) {
                                            // An already installed app with IsBind "0" gets a
                                            // warning label, and the method returns before any
                                            // other label is set.
                                            if (!TextUtils.isEmpty(packageName)
                                                    && ApkFile.isAPKinstall(AdWebView.this, packageName)) {
                                                if (!TextUtils.isEmpty(IsBind)
                                                        && "0".equals(IsBind)) {
                                                    tv_ad_btn.setText("之前已安装,无法获得奖励");
                                                    tv_ad_btn.setVisibility(View.VISIBLE);
                                                    return;
                                                }
                                            }
                                            tv_ad_btn.setText(buttonname);
                                            // 不包含安装选项
                                            if (TextUtils.isEmpty(packageName)) {
                                                tv_ad_btn.setVisibility(View.VISIBLE);
                                                return;
                                            }
                                            // 试玩应用
                                            if (Integer.valueOf(buttontype) == 3) {
                                                tv_ad_btn.setBackgroundResource(R.color.gray);
                                                // Integer.valueOf throws on a non-numeric ISBIND;
                                                // the catch below shows the exception message.
                                                if (Integer.valueOf(IsBind) == 0) {
                                                    tv_ad_btn.setClickable(false);
                                                } else if (ApkFile.isAPKinstall(AdWebView.this, packageName)) {
                                                    tv_ad_btn.setClickable(true);
                                                    tv_ad_btn.setText("立即试玩");
                                                }
                                            } else if (Integer.valueOf(buttontype) == 2) {
                                                if (!ApkFile.isAPKinstall(AdWebView.this, packageName)) {
                                                    tv_ad_btn.setText("下载安装");
                                                }
                                            }
                                            tv_ad_btn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if ("-8".equals(status)) {
                                    Intent intent = new Intent();
                                    intent.setClass(AdWebView.this, Login.class);
                                    startActivity(intent);
                                    AdWebView.this.finish();
                                }
                            } catch (Exception e) {
                                MyToast.Show(AdWebView.this, e.getMessage());
                                e.printStackTrace();
                            }
                            // Runs after both success and parse failure, but not after the "-1"
                            // network failure.
                            MyToast.Cancel();
                        }
                    }
                });
    }

    public void OpenAdApp(View v) {
        Log.d("download_apkurl", download_apkurl);
        try {
            // A thread left from an earlier click is stopped first, so two never run for this
            // activity.
            if (downloadtherad != null) {
                downloadtherad.stopRequest();
                downloadtherad = null;
            }
            Log.d("isBind", IsBind);
            // An installed package is launched rather than downloaded, and IsBind chooses what
            // else happens.
            if (!TextUtils.isEmpty(packageName) && ApkFile.isAPKinstall(this, packageName)) {
                if (!TextUtils.isEmpty(IsBind) && "0".equals(IsBind)) {
                    // With IsBind "0" the app still opens, and hasInstalled reports the attempt to
                    // the server.
                    MyToast.Show(getBaseContext(), "您之前已安装过该应用了暂时无法获得奖励");
                    ApkFile.startAnotherApp(this, packageName);
                    hasInstalled();
                } else if (!TextUtils.isEmpty(IsBind) && "1".equals(IsBind)) {
                    // With IsBind "1" the app opens, GetSystemService receives "package:" plus the
                    // package name, and a DownloadThread starts with the ad's params.
                    ApkFile.startAnotherApp(this, packageName);
                    startService(new Intent(this, GetSystemService.class).putExtra("pgname", "package:" + packageName));
                    downloadtherad = new DownloadThread(getApplicationContext(), adid, packageName,
                            download_apkurl, getPubParam(), getPubParamKeyCode(), apkurlid, adname);
                    new Thread(downloadtherad).start();
                }
            } else {
                // A finished APK already on disk is installed first; only when none exists does
                // the download path run.
                boolean flag = goToInstall();
                if (!flag) {
                    // 防止重复点击
                    if (System.currentTimeMillis() - clickdownsecond >= 3000) {
                        if (!AndroidUtil.isConnect(getBaseContext())) {
                            MyToast.Show(this, "当前网络不可用，请检查网络");
                        } else {
                            // 当前正在下载
                            SharedPreferences sharedPreferences = this.getSharedPreferences("TASKLIST", Context.MODE_PRIVATE);
                            String taskListStr = sharedPreferences.getString("taskMap", "");
                            Map<String, Object> taskMap = null;
                            if (taskListStr != null && !"".equals(taskListStr)) {
                                taskMap = JSON.parseObject(taskListStr, Map.class);
                            }
                            if (taskMap != null && taskMap.size() > 0) {
                                Map<String, Object> item = (Map<String, Object>) taskMap.get("item");
                                String aid = (String) item.get("adid");
                                Integer process = 0;
                                if (taskMap.get("process") != null) {
                                    process = (Integer) taskMap.get("process");
                                }
                                // A missing or non-positive progress is shown as 0, e.g. -5
                                // becomes 0%.
                                if (process == null || process <= 0) {
                                    process = 0;
                                }
                                // The toast names the running ad and tells whether it is this ad
                                // or another one that is downloading.
                                if (aid.equals(adid)) {// 相同
                                    Toast.makeText(getBaseContext(),
                                            item.get("adname") + "正在下载中,进度为" + process + "%",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getBaseContext(),
                                            "已有" + item.get("adname") + "正在下载中,进度为" + process + "%,请等待", Toast.LENGTH_SHORT).show();
                                }
                                // flag "1" starts the service with no new task and sets IS_CONNECT
                                // while a download is already recorded.
                                Intent i = new Intent(this, MyDownloadService.class);
                                i.putExtra("flag", "1");
                                startService(i);
                                MyDownloadService.IS_CONNECT = true;
                            } else {
                                // flag "2" hands the service everything a new download needs: ad
                                // id, package, URL, public params, apkurlid as a string and ad
                                // name.
                                Intent intent = new Intent(this, MyDownloadService.class);
                                intent.putExtra("adid", this.adid);
                                intent.putExtra("packageName", packageName);
                                intent.putExtra("download_apkurl", download_apkurl);
                                intent.putExtra("PubParam", getPubParam());
                                intent.putExtra("PubParamKeyCode", getPubParamKeyCode());
                                intent.putExtra("apkurlid", apkurlid + "");
                                intent.putExtra("adname", adname);
                                intent.putExtra("flag", "2");
                                startService(intent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.Show(getBaseContext(), "异常错误,稍后重试");
            Log.d("e:", "" + e);
        }
    }

    /**
     * 记录用户已下数据
     */
    private void hasInstalled() {
        // The values are copied into a map at call time, so the background request sends what was
        // current when the button was clicked.
        final Map<String, String> item = new HashMap<String, String>();
        item.put("packageName", packageName);
        item.put("apkurl", download_apkurl);
        item.put("PubParam", getPubParam());
        item.put("PubParamKeyCode", getPubParamKeyCode());
        item.put("apkurlid", apkurlid + "");
        item.put("adname", adname);
        item.put("adid", adid);
        AsyncTaskUtils.doAsync(new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {

            }
        }, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String prarmstring = item.get("PubParam");
                String PubParamKeyCode = item.get("PubParamKeyCode");
                // Same keycode scheme as adinfo: MD5 of the key code plus a fixed suffix, left out
                // if hashing throws.
                prarmstring += "&adid=" + item.get("adid");
                String keycode = PubParamKeyCode;
                try {
                    keycode = PCMd5.MD5(keycode + "YOUR_KEYCODE_SALT");
                    prarmstring += "&keycode=" + keycode;
                } catch (Exception e) {

                }
                // Sent by POST to TryAdLimit, while adinfo uses GET.
                return UrlUtil.postURL(prarmstring, UrlFinal.TryAdLimit);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                if ("-1".equals(pCallbackValue)) {
                    MyToast.Show(getBaseContext(), "网络链接失败，请检查网络", Toast.LENGTH_LONG);
                } else {
                    try {
                        // The reply is Uri-decoded before parsing, which adinfo does not do.
                        JSONObject jsonobject = JsonUtil.JsonStringFormat(Uri.decode(pCallbackValue));
                        String status = jsonobject.getString("status");
                        if ("0".equals(status)) {
                            Log.d("record succ", "record succ");
                        } else {
                            // A non-zero status shows the server's msg text; status "0" is only
                            // logged.
                            String msg = jsonobject.getString("msg").toString();
                            MyToast.Show(getBaseContext(), msg, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        // Any parse failure shows a generic busy message.
                        MyToast.Show(getBaseContext(), "网络繁忙,请稍候重试", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * 如果存在未安装的，并且文件大小相同的
     *
     * @return
     */
    private boolean goToInstall() {
        boolean flag = false;
        final Map<String, String> item = new HashMap<String, String>();
        item.put("packageName", packageName);
        item.put("apkurl", download_apkurl);
        item.put("PubParam", getPubParam());
        item.put("PubParamKeyCode", getPubParamKeyCode());
        item.put("apkurlid", apkurlid + "");
        item.put("adname", adname);
        item.put("adid", adid);
        // TASKLIST's "fileSizeMap" maps an ad id string to the expected APK size; a missing entry
        // leaves fileSize at 0, which blocks installing.
        SharedPreferences sharedPreferences = getSharedPreferences("TASKLIST", MODE_PRIVATE);
        Integer fileSize = 0;
        String fileSizeJSON = sharedPreferences.getString("fileSizeMap", "");
        if (!TextUtils.isEmpty(fileSizeJSON)) {
            Map<String, Object> fileSizeMap = JSON.parseObject(fileSizeJSON, Map.class);
            if (fileSizeMap != null && fileSizeMap.get("" + item.get("adid")) != null) {
                fileSize = (Integer) fileSizeMap.get("" + item.get("adid"));
            }
        }
        // -1 marks that no local file exists.
        Integer downLoadFilePosition = -1;
        // Downloads are stored as "ddzad_" plus the adid plus ".apk" in ApkFile.getDownPath.
        String fileName = "ddzad" + "_" + item.get("adid") + ".apk";
        String path_file = ApkFile.getDownPath();
        path_file += "/" + fileName;
        File localFile = new File(path_file);
        if (localFile.exists()) {
            // The file length is cast to int, so sizes are compared as ints.
            downLoadFilePosition = (int) localFile.length();
        }
        // 说明存在未安装的apk,并且文件相同
        if (ApkFile.isApkExits("" + item.get("adid")) && downLoadFilePosition > 0 && fileSize > 0
                && downLoadFilePosition >= fileSize) {
            // IS_LOCKED is cleared before installApk is called.
            ApkFile.IS_LOCKED = false;
            ApkFile.installApk(AdWebView.this.getBaseContext(), path_file, item, 0);
            if (MyDownloadService.mNotificationManager != null) {
                // The download notification id is the adid parsed as an int, so a non-numeric adid
                // throws here and OpenAdApp's catch shows its toast.
                MyDownloadService.mNotificationManager.cancel(Integer.parseInt("" + item.get("adid")));
            }
            flag = true;
        }
        return flag;
    }

    // 接收下载的广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // The broadcast carries the ad id, a type code, a result, a file size and a file path for
        // one download.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compares against the current adid, which onResume may have re-read since
            // registration.
            if (action.equals("adapkdownload" + adid)) {
                String sadid = intent.getStringExtra("adid");
                int type = intent.getIntExtra("type", 0);
                // result, fsize and apkfilepath are stored before the adid check, so they update
                // even when the ad id does not match.
                result = intent.getIntExtra("result", 0);
                fsize = intent.getIntExtra("fsize", 0);
                apkfilepath = intent.getStringExtra("filepath");
                // Only broadcasts for this ad with a type other than -1 change the UI.
                if (adid.equals(sadid) && type != -1) {
                    // Types 0 and 2 reset the download label, 3 sets the trial label and opens the
                    // app, 4 deletes this ad's file, 1 and 5 do nothing, and any other type shows
                    // a toast.
                    if (type == 0) {
                        tv_ad_btn.setText("下载安装");
                    } else if (type == 1) {

                    } else if (type == 2) {
                        tv_ad_btn.setText("下载安装");
                    } else if (type == 3) {
                        tv_ad_btn.setText("立即试玩");
                        ApkFile.startAnotherApp(AdWebView.this, packageName);
                    } else if (type == 4) {
                        ApkFile.deleteFile(adid);
                    } else if (type == 5) {

                    } else {
                        MyToast.Show(AdWebView.this, "其他", Toast.LENGTH_LONG);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        if (webView != null) { // 未登录时onCreate没有注册
            unregisterReceiver(mBroadcastReceiver);
        }
        if (downloadtherad != null) {
            // The last DownloadThread is stopped with stopRequestSleep and released when the
            // activity is destroyed.
            downloadtherad.stopRequestSleep();
            downloadtherad = null;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (webView != null) {
            // Offline, the pull ends at once with FAIL and nothing reloads.
            if (!AndroidUtil.isConnect(this)) {
                MyToast.Cancel();
                MyToast.Show(this, "当前网络不可用，请检查网络");
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            } else {
                // isRefresh must be set before loadUrl so that the new client's onPageFinished
                // ends this refresh with SUCCEED.
                isRefresh = true;
                loadUrl();// 加载网页
                adinfo();
            }
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }
}
