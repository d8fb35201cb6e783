/*
 * Loads a plugin APK from app-private storage into its own DexClassLoader, AssetManager and
 * Resources, then starts its activities and services through host proxy components. A process-wide
 * singleton built from the application context fixes the dl.apk and update.apk paths and a
 * main-looper Handler. Downloads go through UpdateManager into update.apk, which is copied over
 * dl.apk either at once or at the next load. Loading runs on a ThreadManager worker; the resulting
 * package is then published, its interfaces are wired on the main thread, and only then do
 * callbacks fire. Proxy objects for the update, env-info and ext-dependent interfaces forward
 * calls to the loaded plugin, or load it first when a valid apk is on disk.
 */
package com.drarivik.dynamicload.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.dynamicload.DLBasePluginActivity;
import com.drarivik.dynamicload.DLBasePluginFragmentActivity;
import com.drarivik.dynamicload.DLBasePluginService;
import com.drarivik.dynamicload.DLProxyActivity;
import com.drarivik.dynamicload.DLProxyFragmentActivity;
import com.drarivik.dynamicload.DLProxyService;
import com.drarivik.dynamicload.common_interface.CommonInterfaceImp;
import com.drarivik.dynamicload.common_interface.ExtDependentImp;
import com.drarivik.dynamicload.common_interface.ICommonInterface;
import com.drarivik.dynamicload.common_interface.IDlInterface;
import com.drarivik.dynamicload.common_interface.IEnvInfoInterface;
import com.drarivik.dynamicload.common_interface.IExtDependentInterface;
import com.drarivik.dynamicload.common_interface.IUpdateInterface;
import com.drarivik.dynamicload.common_interface.ext_dependent.IExtDependentDelegate;
import com.drarivik.dynamicload.update.UpdateManager;
import com.drarivik.utils.AppChannel;
import com.drarivik.utils.AppEnvUtils;
import com.drarivik.utils.BaseSharedPreferences;
import com.drarivik.utils.CommonUtils;
import com.drarivik.utils.SoLibManager;
import com.drarivik.utils.ThreadManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Plugin manager class.
 */
public class DLPluginManager {
    private static final String TAG = "DLPluginManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed manager.
     */
    private static volatile DLPluginManager sInstance = null;
    /**
     * Serves as both the interface and the source version, and is what isDlApkExist compares
     * against the DL jar version saved in preferences.
     */
    private static int VERSION_CODE = 330002;
    private static String VERSION_NAME = "3.30.2";

    public int getInterfaceVer() {
        return VERSION_CODE;
    }

    public int getSourceVer() {
        return VERSION_CODE;
    }

    public String getVersionString() {
        // For example, with a plugin whose versionCode is 12 this yields "330002, 12"; with
        // nothing loaded the second number is 0.
        return String.format("%d, %d", VERSION_CODE, getPluginVer());
    }

    public int getPluginVer() {
        // Reads the versionCode parsed from the archive by getPackageArchiveInfo; stays 0 until
        // the main-thread post in loadApkEnv publishes a package.
        return (mPluginPackage != null) ? mPluginPackage.packageInfo.versionCode : 0;
    }

    /**
     * True only when dl.apk or update.apk exists and the saved DL jar version equals
     * getInterfaceVer(); a file whose version was never recorded by apkUpdateReplaceComplete
     * counts as absent, which makes updateDlApk force a download.
     */
    public boolean isDlApkExist() {
        File dl_apk_file = new File(getApkPath());
        File dl_update_apk_file = new File(getUpdatePath());

        if (dl_apk_file.exists() || dl_update_apk_file.exists()) {
            int dlVer = BaseSharedPreferences.getInstance().getDLJarVersion();
            if (dlVer == getInterfaceVer()) {
                return true;
            }
        }

        return false;
    }

    public boolean isLoaded() {
        return (mPluginPackage != null);
    }

    public AssetManager getAssetManager() {
        return (mPluginPackage != null) ? mPluginPackage.assetManager : null;
    }

    /**
     * Callback for loadApkEnv; it is always invoked on the main thread through mHandler, whichever
     * branch runs.
     */
    public interface ILoadLoadCallback {
        void onLoadResult(boolean ret);
    }

    // 下载dl.jar, 下载完成后立即替换dl.apk
    public boolean downloadDlApk(final UpdateManager.IUpdateObserver ob) {
        return updateDlApk(ob, true);
    }

    // 更新dl.jar, 下载到update.apk中, 下次加载时再替换
    public boolean updateDlApk(final UpdateManager.IUpdateObserver ob) {
        return updateDlApk(ob, false);
    }

    public void cancelDownload() {
        UpdateManager.getInstance().cancel();
    }

    public void cancelUpdate() {
        UpdateManager.getInstance().cancel();
    }

    /**
     * Always returns true; the real outcome reaches the caller only through the callback, after
     * the worker thread has checked isLoaded and loaded if needed.
     */
    private boolean loadApkEnv(final ILoadLoadCallback callback) {
        ThreadManager.post(2, new Runnable() {
            @Override
            public void run() {
                if (!isLoaded()) {
                    // loadApk copies files, parses the archive and builds class loaders, so it
                    // runs on the worker rather than on the main thread.
                    final DLPluginPackage pluginPackage = loadApk();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // mPluginPackage is assigned only on the main thread, and the
                            // interfaces are wired before the callback, so onLoadResult can
                            // already use mCommonInterface.
                            mPluginPackage = pluginPackage;
                            if (mPluginPackage != null) {
                                intiInterface(mPluginPackage, mPluginPackage.defaultActivity);
                            }
                            // Reports false when loadApk returned null, for example when the
                            // archive cannot be parsed or the AssetManager could not be built.
                            callback.onLoadResult(pluginPackage != null);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Even when already loaded the result is posted, so callers always get
                            // the callback asynchronously on the main thread.
                            callback.onLoadResult(isLoaded());
                        }
                    });
                }
            }
        });
        return true;
    }

    /**
     * Cancels any running download, forces one when no valid apk exists, and always downloads into
     * update.apk; the wrapping observer relays every notification to ob on the main thread and
     * tolerates a null ob.
     */
    private boolean updateDlApk(final UpdateManager.IUpdateObserver ob, final boolean isImmediatelyReplace) {
        // 下载之前，取消所有下载
        cancelDownload();

        // 不存在的话就强行下载
        final boolean forceDownload = !isDlApkExist();

        final String path = getUpdatePath();
        updateDlApk(path, forceDownload, new UpdateManager.IUpdateObserver() {
            @Override
            public void onUpdateComplete(final boolean ret, final int status) {
                // Immediate mode copies update.apk over dl.apk inside the UpdateManager callback;
                // on a failed copy ob gets UPDATE_STATUS_UPDATE_FILE_ERR instead of the original
                // status, and the early return makes sure it is told only once.
                if (ret && isImmediatelyReplace) {
                    boolean result = CommonUtils.saveFile(new File(path),
                            new File(getApkPath()));
                    if (!result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ob != null) {
                                    ob.onUpdateComplete(false, UpdateManager.IUpdateObserver.UPDATE_STATUS_UPDATE_FILE_ERR);
                                }
                            }
                        });
                        return;
                    } else {
                        // Recording the version here is what makes isDlApkExist return true
                        // afterwards and sets the first-launch flag.
                        apkUpdateReplaceComplete();
                    }
                }
                // In deferred mode, or when the download failed, ob receives ret and status
                // unchanged; update.apk stays on disk until loadApk swaps it in.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ob != null) {
                            ob.onUpdateComplete(ret, status);
                        }
                    }
                });
            }

            @Override
            public void onUpdateing(final long readed, final long total) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ob != null) {
                            ob.onUpdateing(readed, total);
                        }
                    }
                });
            }

            @Override
            public void onUpdateStart() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ob != null) {
                            ob.onUpdateStart();
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Loads the plugin if needed and then launches it; a failed load does nothing, and the start
     * result code from startGamePluginInternal is dropped.
     */
    public void startGamePlugin(final Context context, final String url) {
        loadApkEnv(new ILoadLoadCallback() {
            @Override
            public void onLoadResult(boolean ret) {
                if (ret) {
                    startGamePluginInternal(context, url);
                }
            }
        });
    }

    /**
     * Each call returns a new stateless wrapper; it looks up the plugin's interface at call time,
     * so it keeps working across a later load.
     */
    public IUpdateInterface getUpdateInterface() {
        // 返回一个代理对象，在没有dl.jar时，使用代理对象；dl.jar加载成功后，使用dl.jar中的对象
        IUpdateInterface updateInterface = new IUpdateInterface() {
            @Override
            public void update(final Context context) {
                if (isLoaded()) { // 加载成功，直接调用
                    IUpdateInterface updateInterface = DLPluginManager.this.mCommonInterface.getUpdateInterface();
                    if (updateInterface != null) {
                        updateInterface.update(context);
                    }
                } else if (isDlApkExist()) { // 未加载成功，如果有dl.jar，就加载后再调用
                    loadApkEnv(new ILoadLoadCallback() {
                        @Override
                        public void onLoadResult(boolean ret) {
                            if (ret) {
                                IUpdateInterface updateInterface;
                                updateInterface = DLPluginManager.this.mCommonInterface.getUpdateInterface();
                                if (updateInterface != null) {
                                    updateInterface.update(context);
                                }
                            }
                        }
                    });
                }
            }
        };

        return updateInterface;
    }

    public IEnvInfoInterface getEnvInfoInterface() {
        // 返回一个代理对象，在没有dl.jar时，使用代理对象；dl.jar加载成功后，使用dl.jar中的对象
        IEnvInfoInterface envInfoInterface = new IEnvInfoInterface() {
            @Override
            public void setChannel(final String installChannel, final String channel1, final String channel2) {
                // The channel is stored in AppChannel first, whatever the plugin state; on the
                // load path intiInterface already pushes these values, so the callback below sends
                // them to the plugin a second time.
                AppChannel.setChannel(installChannel, channel1, channel2);

                if (isLoaded()) { // 加载成功，直接调用
                    IEnvInfoInterface envInfoInterface = DLPluginManager.this.mCommonInterface.getEnvInfoInterface();
                    if (envInfoInterface != null) {
                        envInfoInterface.setChannel(installChannel, channel1, channel2);
                    }
                } else if (isDlApkExist()) { // 未加载成功，如果有dl.jar，就加载后再调用
                    loadApkEnv(new ILoadLoadCallback() {
                        @Override
                        public void onLoadResult(boolean ret) {
                            if (ret) {
                                IEnvInfoInterface envInfoInterface = null;
                                envInfoInterface = DLPluginManager.this.mCommonInterface.getEnvInfoInterface();
                                if (envInfoInterface != null) {
                                    envInfoInterface.setChannel(installChannel, channel1, channel2);
                                }
                            }
                        }
                    });
                }
            }
        };
        return envInfoInterface;
    }

    public IExtDependentInterface getExtDependentInterface() {
        IExtDependentInterface extDependentInterface = new IExtDependentInterface() {
            @Override
            public void setExtDependentDelegate(final IExtDependentDelegate callback) {
                // Storing the delegate in mExtDependentImp lets onCallExtDependentInterace hand it
                // to a plugin that is loaded later.
                DLPluginManager.this.mExtDependentImp.setExtDependentDelegate(callback);

                if (isLoaded()) { // 加载成功，直接调用
                    IExtDependentInterface extDependentInterface = DLPluginManager.this.mCommonInterface.getExtDependentInterface();
                    if (extDependentInterface != null) {
                        extDependentInterface.setExtDependentDelegate(callback);
                    }
                } else if (isDlApkExist()) { // 未加载成功，如果有dl.jar，就加载后再调用
                    loadApkEnv(new ILoadLoadCallback() {
                        @Override
                        public void onLoadResult(boolean ret) {
                            if (ret) {
                                IExtDependentInterface extDependentInterface = null;
                                extDependentInterface = DLPluginManager.this.mCommonInterface.getExtDependentInterface();
                                if (extDependentInterface != null) {
                                    extDependentInterface.setExtDependentDelegate(callback);
                                }
                            }
                        }
                    });
                }
            }
        };
        return extDependentInterface;
    }

    /**
     * Runs after dl.apk holds new content: saves the current interface version as the DL jar
     * version and raises the first-launch flag that startGamePluginInternal sends as the "update"
     * extra.
     */
    private void apkUpdateReplaceComplete() {
        BaseSharedPreferences prefs = BaseSharedPreferences.getInstance();
        prefs.setDLJarVersion(getInterfaceVer());
        prefs.setApkUpdateFirstLanunch(true);
    }

    /**
     * A pending update.apk is copied over dl.apk first; only a successful copy deletes update.apk
     * and records the version, otherwise the old dl.apk is loaded and update.apk is kept for the
     * next attempt.
     */
    private DLPluginPackage loadApk() {
        boolean hasUpdateAPk = isUpdateApkExist();
        if (hasUpdateAPk) {
            boolean ret = false;
            File updateApk = new File(getUpdatePath());
            File dlApk = new File(getApkPath());
            ret = CommonUtils.saveFile(updateApk, dlApk);
            if (ret) {
                CommonUtils.deleteFile(getUpdatePath());
                apkUpdateReplaceComplete();
            }
        }
        return loadApk(getApkPath());
    }

    private boolean isUpdateApkExist() {
        File update_apk_file = new File(getUpdatePath());
        return update_apk_file.exists();
    }

    /**
     * Return codes of the start and bind methods: no cached package, class not loadable, or a
     * class that is not a supported plugin base type.
     */
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;

    private Context mContext;
    private Handler mHandler;
    /**
     * Passed to the plugin's IDlInterface.onRegister; the proxy interfaces and intiInterface read
     * the update, env-info and ext-dependent interfaces from it.
     */
    private ICommonInterface mCommonInterface = new CommonInterfaceImp();
    /**
     * Holds the delegate set through the proxy interface so it can be replayed once a plugin
     * registers.
     */
    private ExtDependentImp mExtDependentImp = new ExtDependentImp();

    /**
     * package path.
     */
    private String mApkPath;
    private String mUpdatePath;

    /**
     * Utilities and preferences are initialized before anything reads them; mkdir creates only the
     * last directory level, and its false result when the directory already exists is ignored.
     */
    private void init(Context context) {
        AppEnvUtils.initialize(context);
        BaseSharedPreferences.init(context);
        ThreadManager.startup();
        // Both files live side by side, e.g. <internal dir>/game_apk/dl.apk and <internal
        // dir>/game_apk/update.apk.
        String internalDir = CommonUtils.getInternalDir(context) + "/game_apk/";
        File gameApkDir = new File(internalDir);
        gameApkDir.mkdir();

        mApkPath = internalDir + "dl.apk";
        mUpdatePath = internalDir + "update.apk";

        // Bound to the main looper, so every post runs on the UI thread whichever thread calls in.
        mHandler = new Handler(Looper.getMainLooper());
    }

    private String getUpdatePath() {
        return mUpdatePath;
    }

    private String getApkPath() {
        return mApkPath;
    }

    /**
     * Keeps only the application context, so the singleton never holds the caller's Activity; the
     * native lib directory is fixed here because createDexClassLoader and copySoLib both use it.
     */
    private DLPluginManager(Context context) {
        mContext = context.getApplicationContext();
        mNativeLibDir = mContext.getDir("pluginlib", Context.MODE_PRIVATE).getAbsolutePath();

        // init apk path and update apk path.
        init(context);
    }

    /**
     * The context of the first call builds the instance; context arguments on later calls are
     * ignored.
     */
    public static DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DLPluginManager.class) {
                if (sInstance == null) {
                    sInstance = new DLPluginManager(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public String toString() {
        return ("H5Game SDK Version: " + getVersionString());
    }

    public static int versionCode() {
        return VERSION_CODE;
    }

    public static String versionName() {
        return VERSION_NAME;
    }

    /**
     * Plugin package holder.
     */
    private DLPluginPackage mPluginPackage;
    /**
     * Cache of loaded packages keyed by package name; synchronized because it is written on the
     * load worker and read on the main thread.
     */
    private final Map<String, DLPluginPackage> mPackagesHolder = Collections.synchronizedMap(new HashMap<String, DLPluginPackage>());
    /**
     * Flag indicating where plugin classes come from: 0 for the host, 1 for an external package.
     */
    private int mFrom;
    /**
     * Native lib folder.
     */
    private String mNativeLibDir;

    {
        // The instance initializer runs before the constructor body, so the constructor then
        // overwrites this null native lib dir; mFrom 0 means intents name host classes directly
        // until loadApk sets it to 1.
        mFrom = 0;
        mNativeLibDir = null;
    }

    /**
     * Launches the first activity declared in the plugin manifest; the first-launch flag is
     * cleared only on a successful start, so a failed start sends "update" true again next time.
     */
    private int startGamePluginInternal(final Context context, final String url) {
        int result = START_RESULT_SUCCESS;

        if (mPluginPackage == null) {
            return START_RESULT_NO_PKG;
        }

        final PackageInfo packageInfo = mPluginPackage.packageInfo;
        if (packageInfo.activities == null || packageInfo.activities.length == 0) {
            return START_RESULT_NO_CLASS;
        }

        DLIntent intent = new DLIntent(packageInfo.packageName, packageInfo.activities[0].name);
        intent.putExtra("url", url);
        intent.putExtra("update", BaseSharedPreferences.getInstance().isApkUpdateFirstLanunch());

        result = startPluginActivity(context, intent);
        if (result == START_RESULT_SUCCESS) {
            BaseSharedPreferences.getInstance().setApkUpdateFirstLanunch(false);
        }

        return result;
    }

    private void updateDlApk(String apk_path, boolean forceDownload, UpdateManager.IUpdateObserver ob) {
        UpdateManager.getInstance().updateApk(apk_path, forceDownload, ob);
    }

    /**
     * Load plugin package by path.
     *
     * @param dexPath : Plugin package absolute path.
     * @return : Plugin package.
     */
    private DLPluginPackage loadApk(String dexPath) {
        // Always treats the plugin as carrying native libraries, so copySoLib runs on every load.
        return loadApk(dexPath, true);
    }

    /**
     * Load plugin package by path.
     *
     * @param dexPath      : Plugin package abstract path.
     * @param hasSoLibrary : Whether the plugin package has native lib.
     * @return : Plugin package.
     */
    private DLPluginPackage loadApk(String dexPath, boolean hasSoLibrary) {
        // Set before parsing, so later start and bind calls go through the proxy path even if this
        // load returns null.
        mFrom = 1;

        /**
         * Get the plugin's package info, if it's null, means there are some exception in the package.
         */
        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES);
        // getPackageArchiveInfo returns null for a missing or unparseable archive, which ends the
        // load with no package.
        if (null == packageInfo) {
            return null;
        }

        /**
         * Get the plugin package info from plugin holder, if null, then prepare the plugin env.
         */
        DLPluginPackage dlpp = preparePluginEnv(packageInfo, dexPath);
        // Copies native libraries into mNativeLibDir, the library path given to the
        // DexClassLoader; this also runs when preparePluginEnv returned a cached package.
        if (hasSoLibrary) {
            copySoLib(dexPath);
        }
        return dlpp;
    }

    /**
     * Get plugin package.
     *
     * @param packageName : plugin package name.
     * @return : plugin package.
     */
    public DLPluginPackage getPackage(String packageName) {
        return mPackagesHolder.get(packageName);
    }

    /**
     * A package already cached under the same name is returned as is, so loading a replaced dl.apk
     * with the same package name in this process yields the first package object; a null
     * AssetManager aborts and nothing is cached.
     */
    private DLPluginPackage preparePluginEnv(PackageInfo packageInfo, String dexPath) {
        DLPluginPackage dlpp = mPackagesHolder.get(packageInfo.packageName);
        if (dlpp != null) {
            return dlpp;
        }

        /**
         * Create class loader.
         */
        DexClassLoader classLoader = createDexClassLoader(dexPath);
        /**
         * Create asset manager.
         */
        AssetManager assetManager = createAssetManager(dexPath);
        if (assetManager == null) {
            return null;
        }
        /**
         * Create resources.
         */
        Resources resources = createResources(assetManager);
        /**
         * Create the plugin package object.
         */
        dlpp = new DLPluginPackage(classLoader, resources, packageInfo);
        mPackagesHolder.put(packageInfo.packageName, dlpp);
        return dlpp;
    }

    /**
     * Holds the optimized-dex directory of the most recently created class loader.
     */
    private String dexOutputPath;

    /**
     * Parent is the host class loader, so plugin classes see host types such as
     * DLBasePluginActivity and IDlInterface as the same Class objects, which the isAssignableFrom
     * checks and the IDlInterface cast depend on.
     */
    private DexClassLoader createDexClassLoader(String dexPath) {
        File dexOutputDir = mContext.getDir("dex", Context.MODE_PRIVATE);
        dexOutputPath = dexOutputDir.getAbsolutePath();
        DexClassLoader loader = new DexClassLoader(dexPath, dexOutputPath, mNativeLibDir, mContext.getClassLoader());
        return loader;
    }

    /**
     * Builds the AssetManager by reflection and points it at the APK through addAssetPath; any
     * reflective failure is logged and yields null.
     */
    private AssetManager createAssetManager(String dexPath) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, dexPath);
        } catch (Exception e) {
            e.printStackTrace();
            assetManager = null;
        }
        return assetManager;
    }

    /**
     * Uses the host's display metrics and configuration, so plugin resources resolve for the same
     * screen and locale as the host.
     */
    private Resources createResources(AssetManager assetManager) {
        Resources superRes = mContext.getResources();
        Resources resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
        return resources;
    }

    private void copySoLib(String dexPath) {
        SoLibManager.getSoLoader().copyPluginSoLib(mContext, dexPath, mNativeLibDir);
    }

    /**
     * Start plugin service.
     *
     * @param context  : context.
     * @param dlIntent : target plugin service intent.
     * @return : start result.
     */
    public int startPluginService(final Context context, final DLIntent dlIntent) {
        // With mFrom 0 the plugin class is started as a host service; otherwise the proxy service
        // class is started, carrying the plugin class as extras.
        int result = 0;
        if (mFrom == 0) {
            /**
             * Set class name.
             */
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            /**
             * Start plugin service.
             */
            context.startService(dlIntent);
        } else {
            fetchProxyServiceClass(dlIntent, new OnFetchProxyServiceClass() {
                @Override
                public void onFetch(int fetchResult, Class<? extends Service> proxyServiceClass) {
                    if (fetchResult == START_RESULT_SUCCESS) {
                        dlIntent.setClass(context, proxyServiceClass);
                        context.startService(dlIntent);
                    }
                    mResult = fetchResult;
                }
            });
            // fetchProxyServiceClass calls onFetch synchronously before it returns, so mResult
            // already holds this call's outcome here.
            result = mResult;
        }
        return result;
    }

    private interface OnFetchProxyServiceClass {
        void onFetch(int result, Class<? extends Service> proxyServiceClass);
    }

    /**
     * OnDlInterface
     */
    @SuppressLint("NewApi")
    private void onCallDlInterface(DLPluginPackage dl, String register) {
        // Needs a public no-arg constructor and a class that implements IDlInterface; init
        // receives the application context before onRegister, and any failure is only logged,
        // leaving mCommonInterface as it was.
        try {
            Class<?> receiverClassLoader = dl.classLoader.loadClass(register);
            Constructor<?> constructor = receiverClassLoader.getConstructor();
            Object receiver = constructor.newInstance();
            try {
                IDlInterface dlinterface = (IDlInterface) receiver;
                dlinterface.init(mContext);
                dlinterface.onRegister(mCommonInterface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OnCallEnvInfoInerface
     */
    private void onCallEnvInfoInerface() {
        // Pushes the channel saved in AppChannel, so a setChannel made before loading reaches the
        // plugin.
        try {
            IEnvInfoInterface iEnvInfoInterface = mCommonInterface.getEnvInfoInterface();
            if (iEnvInfoInterface != null) {
                iEnvInfoInterface.setChannel(AppChannel.getInstallChannel(), AppChannel.getChannel(), AppChannel.getChannel2());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCallExtDependentInterace
     */
    private void onCallExtDependentInterace() {
        // Replays the delegate saved before loading; if none was set, whatever getDelegate returns
        // is passed on.
        try {
            IExtDependentInterface iExtDependentInterface = mCommonInterface.getExtDependentInterface();
            if (iExtDependentInterface != null) {
                iExtDependentInterface.setExtDependentDelegate(mExtDependentImp.getDelegate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration runs only while no update interface exists, so a second call after success does
     * not register again; it uses dl.defaultActivity as the class to instantiate, then pushes the
     * stored channel and delegate if the plugin supplied those interfaces.
     */
    private void intiInterface(DLPluginPackage dl, String register) {
        if (mCommonInterface.getUpdateInterface() == null) {
            onCallDlInterface(dl, dl.defaultActivity);
        }

        if (mCommonInterface.getEnvInfoInterface() != null) {
            onCallEnvInfoInerface();
        }

        if (mCommonInterface.getExtDependentInterface() != null) {
            onCallExtDependentInterace();
        }
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        // A requestCode of -1 ends up as a plain start without a result.
        return startPluginActivityForResult(context, dlIntent, -1);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int startPluginActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
        int result = 0;
        if (mFrom == 0) {
            /**
             * Set class name.
             */
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            /**
             * Start activity.
             */
            performStartActivityForResult(context, dlIntent, requestCode);
        } else {
            /**
             * Get plugin package name, if null, throw.
             */
            String packageName = dlIntent.getPluginPackage();
            // An empty package name throws instead of returning a code, unlike a missing package
            // or class.
            if (TextUtils.isEmpty(packageName)) {
                throw new NullPointerException("disallow null packageName.");
            }
            /**
             * Get the plugin package according package name.
             */
            DLPluginPackage pluginPackage = mPackagesHolder.get(packageName);
            if (pluginPackage == null) {
                result = START_RESULT_NO_PKG;
            } else {
                /**
                 * Get the target started activity full path name, such as : com.qihoo.DLDemo.MainActivity
                 */
                String className = getPluginActivityFullPath(dlIntent, pluginPackage);
                /**
                 * Load the plugin's target activity class.
                 */
                Class<?> clazz = loadPluginClass(pluginPackage.classLoader, className);
                if (clazz == null) {
                    result = START_RESULT_NO_CLASS;
                } else {
                    /**
                     * Create proxy activity intent :
                     */
                    Class<? extends Activity> activityClass = getProxyActivityClass(clazz);
                    if (activityClass == null) {
                        result = START_RESULT_TYPE_ERROR;
                    } else {
                        // The intent's component becomes the proxy activity, so the real plugin
                        // class and package travel as extras.
                        dlIntent.putExtra("extra.class", className);
                        dlIntent.putExtra("extra.package", packageName);
                        /**
                         * Set proxy activity according plugin target started activity class.
                         */
                        dlIntent.setClass(mContext, activityClass);
                        performStartActivityForResult(context, dlIntent, requestCode);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shared by the service methods' onFetch callbacks to pass the result code out of the
     * anonymous class.
     */
    private int mResult;

    /**
     * Bind plugin service.
     *
     * @param context  : context.
     * @param dlIntent : target plugin service intent.
     * @param conn     : service connection.
     * @param flags    : flags.
     * @return : success or not.
     */
    public int bindPluginService(final Context context, final DLIntent dlIntent, final ServiceConnection conn, final int flags) {
        // The bind result is the fetch result; the return value of bindService itself is not
        // reported.
        int result = 0;
        if (mFrom == 0) {
            /**
             * Set class name.
             */
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            /**
             * Bind service.
             */
            context.bindService(dlIntent, conn, flags);
        } else {
            fetchProxyServiceClass(dlIntent, new OnFetchProxyServiceClass() {
                @Override
                public void onFetch(int fetchResult, Class<? extends Service> proxyServiceClass) {
                    if (fetchResult == START_RESULT_SUCCESS) {
                        dlIntent.setClass(context, proxyServiceClass);
                        context.bindService(dlIntent, conn, flags);
                    }
                    mResult = fetchResult;
                }
            });
            result = mResult;
        }
        return result;
    }

    /**
     * In proxy mode the connection is unbound only when the plugin service class still resolves;
     * with mFrom 0 it is always unbound.
     */
    public int unBindPluginService(final Context context, final DLIntent dlIntent, final ServiceConnection conn) {
        int result = 0;
        if (mFrom == 0) {
            /**
             * Un bind service.
             */
            context.unbindService(conn);
        } else {
            fetchProxyServiceClass(dlIntent, new OnFetchProxyServiceClass() {
                @Override
                public void onFetch(int fetchResult, Class<? extends Service> proxyServiceClass) {
                    if (fetchResult == START_RESULT_SUCCESS) {
                        context.unbindService(conn);
                    }
                    mResult = fetchResult;
                }
            });
            result = mResult;
        }
        return result;
    }

    /**
     * 解析目标插件service的proxy service，并回调执行。
     *
     * @param dlIntent 调用目标service的时候的intent的封装类。
     * @param onFetch  执行时回调，自行两种场景，一种执行成功另一种执行失败。
     */
    private void fetchProxyServiceClass(DLIntent dlIntent, OnFetchProxyServiceClass onFetch) {
        // Throws for an empty package name; every other outcome is reported through exactly one
        // onFetch call before this method returns.
        String packageName = dlIntent.getPluginPackage();
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("disallow null packageName.");
        }
        /**
         * Get plugin package, if null, return.
         */
        DLPluginPackage pluginPackage = mPackagesHolder.get(packageName);
        if (pluginPackage == null) {
            onFetch.onFetch(START_RESULT_NO_PKG, null);
        } else {
            /**
             * Get plugin class name.
             */
            String className = dlIntent.getPluginClass();
            Class<?> clazz = loadPluginClass(pluginPackage.classLoader, className);
            if (clazz == null) {
                onFetch.onFetch(START_RESULT_NO_CLASS, null);
            } else {
                /**
                 * Get the proxy service class for the plugin service.
                 */
                Class<? extends Service> proxyServiceClass = getProxyServiceClass(clazz);
                if (proxyServiceClass == null) {
                    onFetch.onFetch(START_RESULT_TYPE_ERROR, null);
                } else {
                    // Extras are added only on success, naming the real plugin class and package
                    // for the proxy service intent.
                    dlIntent.putExtra("extra.class", className);
                    dlIntent.putExtra("extra.package", packageName);
                    onFetch.onFetch(START_RESULT_SUCCESS, proxyServiceClass);
                }
            }
        }
    }

    /**
     * Initializes the class, so its static initializers run here; only ClassNotFoundException
     * becomes null, while other loading errors propagate to the caller.
     */
    private Class<?> loadPluginClass(ClassLoader classLoader, String className) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * For example, with a class of ".ui.Main" and a package of "com.example.game" the result is
     * "com.example.game.ui.Main"; fully qualified names are returned unchanged.
     */
    private String getPluginActivityFullPath(DLIntent dlIntent, DLPluginPackage pluginPackage) {
        String className = dlIntent.getPluginClass();
        if (className == null) {
            className = pluginPackage.defaultActivity;
        }
        if (className.startsWith(".")) {
            className = dlIntent.getPluginPackage() + className;
        }
        return className;
    }

    /**
     * Plain activities map to DLProxyActivity and fragment activities to DLProxyFragmentActivity;
     * any other type gives null, which callers report as START_RESULT_TYPE_ERROR.
     */
    private Class<? extends Activity> getProxyActivityClass(Class<?> clazz) {
        Class<? extends Activity> activityClass = null;

        if (DLBasePluginActivity.class.isAssignableFrom(clazz)) {
            activityClass = DLProxyActivity.class;
        } else if (DLBasePluginFragmentActivity.class.isAssignableFrom(clazz)) {
            activityClass = DLProxyFragmentActivity.class;
        }

        return activityClass;
    }

    /**
     * Only subclasses of DLBasePluginService get a proxy; anything else gives null and
     * START_RESULT_TYPE_ERROR.
     */
    private Class<? extends Service> getProxyServiceClass(Class<?> clazz) {
        Class<? extends Service> proxyServiceClass = null;
        if (DLBasePluginService.class.isAssignableFrom(clazz)) {
            proxyServiceClass = DLProxyService.class;
        }

        return proxyServiceClass;
    }

    @SuppressWarnings("deprecation")
    private void performStartActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
        Log.d(TAG, "launch " + dlIntent.getPluginClass());
        // requestCode takes effect only from an Activity; from any other context the activity is
        // started without a result being returned.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(dlIntent, requestCode);
        } else {
            context.startActivity(dlIntent);
        }
    }
}
