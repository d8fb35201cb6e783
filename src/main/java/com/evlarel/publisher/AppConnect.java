/*
 * Singleton entry point that gathers device and app settings and builds a shared query string from
 * them. It stores the app id, user id, secret key and query string through PrefsStore, starts
 * AdsService and launches an InitTask. Later calls start background tasks that read, add or spend
 * the balance. Each task reports back through a handle*Response method, which parses the server's
 * XML and calls the static notifier set just before that task started. Only one configuration is
 * active until close clears the instance.
 */
package com.evlarel.publisher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evlarel.publisher.service.AdsService;
import com.evlarel.publisher.utils.PrefsStore;

import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;

public class AppConnect {
	private static String TAG = "AppConnect";

	/** 激活实例 */
	private static AppConnect instance = null;

	/**
	 * Created on the first getInstance call and kept afterwards; close does not reset it.
	 */
	static ConnectGuard guard = null;

	/** 上下文引用 */
	private Context context = null;

	/** 设备id */
	String deviceId = "";

	/** 设备名称 */
	private String deviceName = "";

	/** 终端类型 */
	private String deviceType = "";

	/** 操作系统 */
	private String osVersion = "";

	/** 地区编号 */
	private String countryCode = "";

	/** 语言种类 */
	private String languageCode = "";

	/** 应用APPID */
	String appId = "";

	String secretKey = "";

	String extraParams = "";

	private String screenDensity = "";
	private String screenWidth = "";
	private String screenHeight = "";

	private String netType = "";
	String userId = "";
	/**
	 * Query string of device and app fields, each written as name=value followed by '&'. It is
	 * built once in the constructor and becomes the prefix of the offers page parameters.
	 */
	String urlParams = "";

	/**
	 * The notifiers are static so that tasks and handlers reach the callback supplied last; each
	 * new request overwrites the callback set by the previous one.
	 */
	static ReceiveNotifier receiveNotifier;

	static GetAmountNotifier amountNotifier;

	static SpendNotifier spendNotifier;

	static AddNotifier addNotifier;

	/**
	 * Amounts for the next add or spend task, in the float's default string form. For example, 5f
	 * becomes "5.0".
	 */
	String spendAmountValue = "";
	String addAmountValue = "";
	private String placeId = "";

	private SpendTask spendTask = null;
	private InitTask initTask = null;
	private GetAmountTask getAmountTask = null;
	private AddAmountTask addAmountTask = null;
	private ActivityAdsReceiver receiver;

	/**
	 * Returns DeviceParams.getParams(), or null when that call throws.
	 */
	protected static Map getDeviceParams(Context context) {
		Map params = null;
		if (params == null)
			try {
				params = DeviceParams.getParams();
			} catch (Exception e) {
				e.printStackTrace();
			}

		return params;
	}


	@SuppressLint("DefaultLocale")
	private AppConnect(Context ctx, String appID, String secretKey, String userId,
			ReceiveNotifier receiveNotifier) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// a reference to an activity.
		this.context = ctx.getApplicationContext();

		this.appId = appID;
		this.secretKey = secretKey;
		this.userId = userId;

		AppConnect.receiveNotifier = receiveNotifier;

		// Runs before the empty check so that manifest metadata can supply the app id and secret
		// key when the caller passed empty strings.
		loadDeviceInfo();// 加载设备信息

		// Without both an app id and a secret key, construction stops here: no query string,
		// stored settings, service, receiver or init task.
		if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(this.secretKey))
			return; 

		// A missing user id falls back to the device id.
		if (this.userId == null || this.userId.length() == 0)
			this.userId = this.deviceId; 

		// Each pair ends with '&', so further parameters can be appended directly. For example,
		// "...place_id=7&" plus clientParams gives "...place_id=7&clientParams=x&".
		this.urlParams = (this.urlParams + "udid=" + this.deviceId + "&");
		this.urlParams = (this.urlParams + "device_name=" + this.deviceName + "&");
		this.urlParams = (this.urlParams + "device_type=" + this.deviceType + "&");
		this.urlParams = (this.urlParams + "os_version=" + this.osVersion + "&");
		this.urlParams = (this.urlParams + "country_code=" + this.countryCode + "&");
		this.urlParams = (this.urlParams + "language_code=" + this.languageCode + "&");
		this.urlParams = (this.urlParams + "app_id=" + this.appId + "&");
		this.urlParams = (this.urlParams + "screen_density=" + this.screenDensity + "&");
		this.urlParams = (this.urlParams + "screen_width=" + this.screenWidth + "&");
		this.urlParams = (this.urlParams + "screen_height=" + this.screenHeight + "&");

		this.urlParams = (this.urlParams + "sdk_version=16&");

		this.urlParams = (this.urlParams + "userID=" + this.userId + "&");

		this.urlParams = (this.urlParams + "netType=" + this.netType + "&");

		this.urlParams = (this.urlParams + "place_id=" + this.placeId + "&");

		// AddAmount, GetAmount and SpendAmount read back the app id, user id and secret key stored
		// here to rebuild the instance after close has cleared it.
		PrefsStore.getInstance(context).putString("dtn_sdk_key_app_id", this.appId);
		PrefsStore.getInstance(context).putString("dtn_sdk_key_client_user_id", this.userId);
		PrefsStore.getInstance(context).putString("dtn_sdk_key_secret_key", this.secretKey);
		PrefsStore.getInstance(context).putString("dtn_sdk_key_url_param", this.urlParams);
		PrefsStore.getInstance(context).commit();

		// The service is started only when this check reports it is not running.
		if (!XmlUtils.isServiceRunning(context, "com.datouniao.AdPublisher.AdsService")) {
			Intent adsService = new Intent(context, AdsService.class);
			adsService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(adsService);
		}

		// The receiver is registered only when a notifier is given; close uses this field to
		// unregister it.
		if (receiveNotifier != null) {
			this.receiver = new ActivityAdsReceiver(appId, receiveNotifier);
			IntentFilter adFilter = new IntentFilter();
			adFilter.addAction("com.datouniao.AdPublish.ActivityAdsApp");
			context.registerReceiver(this.receiver, adFilter);
		}

		// Launched last, after the settings are stored and the query string is complete.
		this.initTask = new InitTask(this);
		this.initTask.execute(new Void[0]);
	}

	/**
	 * Returns true only when the XML parses and its Success text is exactly "true". Case matters
	 * here, whereas the response handlers lowercase the text first.
	 */
	private boolean isSuccess(String xmlResult) {
		Document doc = XmlUtils.parseXml(xmlResult);
		if (doc != null) {
			String success = XmlUtils.getNodeText(doc.getElementsByTagName("Success"));
			if (success != null) {
				if (success.equals("true"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when Success is "true" in any case and both Amount and CurrencyName are
	 * present. It then calls amountNotifier with the parsed amount; for example, "12.5" gives
	 * 12.5f. A non-numeric Amount throws NumberFormatException to the caller.
	 */
	final boolean handleGetAmountResponse(String xmlResult) {
		Document doc = XmlUtils.parseXml(xmlResult);
		if (doc != null) {
			String success = XmlUtils.getNodeText(doc.getElementsByTagName("Success"));
			if (success != null && success.toLowerCase().equals("true")) {
				String amount = XmlUtils.getNodeText(doc.getElementsByTagName("Amount"));

				String currencyName = XmlUtils.getNodeText(doc.getElementsByTagName("CurrencyName"));

				if (amount != null && currencyName != null) {
					amountNotifier.GetAmountResponse(currencyName, Float.parseFloat(amount));

					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Works like handleGetAmountResponse, but a Success text ending in "false" also counts as
	 * handled. In that case the ErrorMsg text, which may be null, goes to GetSpendResponseFailed
	 * and true is returned. False means the XML did not parse or lacked the expected fields.
	 */
	final boolean handleSpendResponse(String xmlResult) {
		Document doc = XmlUtils.parseXml(xmlResult);

		if (doc != null) {
			String success = XmlUtils.getNodeText(doc.getElementsByTagName("Success"));

			if (success != null && success.toLowerCase().equals("true")) {
				// INFO:虚拟币加减成功,输出当前虚拟币余额和货币名称
				String amount = XmlUtils.getNodeText(doc.getElementsByTagName("Amount"));

				String currencyName = XmlUtils.getNodeText(doc.getElementsByTagName("CurrencyName"));

				if (amount != null && currencyName != null) {
					spendNotifier.GetSpendResponse(currencyName, Float.parseFloat(amount));

					return true;
				}
			} else if (success != null && success.endsWith("false")) {
				String errorMsg = XmlUtils.getNodeText(doc.getElementsByTagName("ErrorMsg"));

				spendNotifier.GetSpendResponseFailed(errorMsg);

				return true;
			}
		}

		return false;
	}

	/**
	 * Follows the same rules as handleSpendResponse but reports to addNotifier.
	 */
	final boolean handleAddResponse(String xmlResult) {
		Document doc = XmlUtils.parseXml(xmlResult);

		if (doc != null) {
			String success = XmlUtils.getNodeText(doc.getElementsByTagName("Success"));

			if (success != null && success.toLowerCase().equals("true")) {
				// INFO:虚拟币加减成功,输出当前虚拟币余额和货币名称
				String amount = XmlUtils.getNodeText(doc.getElementsByTagName("Amount"));

				String currencyName = XmlUtils.getNodeText(doc.getElementsByTagName("CurrencyName"));

				if (amount != null && currencyName != null) {
					addNotifier.GetAddResponse(currencyName, Float.parseFloat(amount));

					return true;
				}
			} else if (success != null && success.endsWith("false")) {
				String errorMsg = XmlUtils.getNodeText(doc.getElementsByTagName("ErrorMsg"));

				addNotifier.GetAddResponseFailed(errorMsg);

				return true;
			}
		}

		return false;
	}

	/**
	 * Each start method builds a new task because an AsyncTask instance can execute only once.
	 */
	private void startGetAmountTask() {
		this.getAmountTask = new GetAmountTask(this);
		this.getAmountTask.execute(new Void[0]);
	}

	private void startSpendTask() {
		this.spendTask = new SpendTask(this);
		this.spendTask.execute(new Void[0]);
	}

	private void startAddAmountTask() {
		this.addAmountTask = new AddAmountTask(this);
		this.addAmountTask.execute(new Void[0]);
	}

	/**
	 * Passes an empty app id and secret key, so if this call creates the instance, those values
	 * must come from manifest metadata.
	 */
	public static AppConnect getInstance(Context context) {
		return getInstance(context, "", "", "", null);
	}

	public static AppConnect getInstance(Context context, ReceiveNotifier receiveNotifier) {
		return getInstance(context, "", "", "", receiveNotifier);
	}

	public static AppConnect getInstance(Context context, String userId) {
		return getInstance(context, "", "", userId, null);
	}

	public static AppConnect getInstance(Context context, String userId, ReceiveNotifier receiveNotifier) {
		return getInstance(context, "", "", userId, receiveNotifier);
	}

	/**
	 * The arguments matter only when no instance exists. Once one does, later calls return it and
	 * ignore the context, keys, user id and notifier.
	 */
	public static AppConnect getInstance(Context context, String appId, String secretKey, String userId,
			ReceiveNotifier receiveNotifier) {
		if (guard == null)
			guard = new ConnectGuard();

		if (instance == null)
			instance = new AppConnect(context, appId, secretKey, userId, receiveNotifier);

		return instance;
	}

	/**
	 * Unpacks an AppConfig into the five-argument overload.
	 */
	public static AppConnect getInstance(AppConfig config) {
		return getInstance(config.getCtx(), config.getAppID(), config.getSecretKey(), config.getClientUserID(),
				config.getReceiveNotifier());
	}

	/**
	 * Fills the device fields and overrides appId, secretKey and placeId with any non-empty,
	 * trimmed manifest metadata values. Each probe has its own catch, so a failure in one leaves
	 * that field unchanged while the others still run.
	 */
	@SuppressLint("DefaultLocale")
	private void loadDeviceInfo() {
		PackageManager pm = this.context.getPackageManager();
		try {
			// 获得包名
			ApplicationInfo info = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);

			if (info != null && info.metaData != null) {
				// 从application节点读取应用appid
				String appId = info.metaData.getString("DTN_APP_ID");
				if (appId != null && !appId.equals("")) {
					this.appId = appId.trim();
				}

				// 从application节点读取secret key
				String secretKey = info.metaData.getString("DTN_SECRET_KEY");

				if (secretKey != null && !secretKey.equals("")) {
					this.secretKey = secretKey.trim();
				}

				String placeID = info.metaData.getString("DTN_PLACE_ID");

				if (placeID != null && !placeID.equals("")) {
					this.placeId = placeID.trim();
				}
			}

			// These preferences hold the generated fallback device id so it stays the same across
			// launches.
			SharedPreferences preferences = this.context.getSharedPreferences("datouniao_preference", Context.MODE_PRIVATE);

			this.deviceType = "android";
			this.deviceName = Build.MODEL;
			this.osVersion = Build.VERSION.RELEASE;

			this.countryCode = Locale.getDefault().getCountry();

			this.languageCode = Locale.getDefault().getLanguage();

			try {
				TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					if (tm != null)
						this.deviceId = tm.getDeviceId();
				} catch (SecurityException e) {
				}

				// The telephony id is rejected when it is null, empty or one of the two listed
				// values; an accepted id is lowercased.
				boolean gotDeviceId = true;

				if (this.deviceId == null)
					gotDeviceId = false;
				else if ((this.deviceId.length() == 0) || (this.deviceId.equals("000000000000000"))
						|| (this.deviceId.equals("0")))
					gotDeviceId = false;
				else {
					this.deviceId = this.deviceId.toLowerCase();
				}

				// Fallback path: reuse the stored id, or else create one and store it. A new id is
				// "EMULATOR" plus 32 characters, lowercased, so it starts with "emulator".
				if (!gotDeviceId) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("EMULATOR");
					String emulatorDeviceIdKey = "emulatorDeviceId";
					String emulatorDeviceId = preferences.getString(emulatorDeviceIdKey, null);

					if (emulatorDeviceId == null || emulatorDeviceId.equals("")) {
						String letters = "1234567890abcdefghijklmnopqrstuvw";

						for (int i = 0; i < 32; i++) {
							// The index is (random × 100) % 30, which always falls in 0..29. For
							// example, 0.57 gives 57 % 30 = 27, which picks 'r'.
							buffer.append(letters.charAt((int) (Math.random() * 100.0D) % 30));
						}

						this.deviceId = buffer.toString().toLowerCase();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(emulatorDeviceIdKey, this.deviceId);
						editor.commit();
					} else {
						this.deviceId = emulatorDeviceId;
					}
				}
			} catch (Exception e) {
			}

			try {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager windowMgr = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
				windowMgr.getDefaultDisplay().getMetrics(displayMetrics);

				// Stored as strings for the query string; for example, densityDpi 320 becomes
				// "320".
				this.screenDensity = ("" + displayMetrics.densityDpi);
				this.screenWidth = ("" + displayMetrics.widthPixels);
				this.screenHeight = ("" + displayMetrics.heightPixels);
			} catch (Exception e) {
			}

			try {
				ConnectivityManager connectivityMgr = (ConnectivityManager) this.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityMgr.getActiveNetworkInfo();

				// Non-mobile networks use the lowercased type name, such as "wifi"; mobile uses
				// the lowercased extra info instead. With no active network, the else branch
				// throws and netType stays empty.
				if (activeNetInfo != null && !activeNetInfo.getTypeName().toLowerCase().equals("mobile"))
					this.netType = activeNetInfo.getTypeName().toLowerCase();
				else
					this.netType = activeNetInfo.getExtraInfo().toLowerCase();
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Negative amounts and a missing context are ignored. If close has cleared the singleton, a
	 * new one is built from the stored app id, user id and secret key, with no receive notifier.
	 * The amount and callback are then set, and an AddAmountTask runs on the singleton, which may
	 * not be this object.
	 */
	public void AddAmount(float amount, AddNotifier addNotifier) {
		if (amount < 0.0F)
			return;

		if (this.context == null)
			return;

		if (instance == null) {
			String appId = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_app_id", "");
			String userId = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_client_user_id", "");
			String secretKey = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_secret_key", "");
			instance = new AppConnect(this.context, appId, secretKey, userId, null);
		}

		instance.addAmountValue = ("" + amount);

		AppConnect.addNotifier = addNotifier;

		instance.startAddAmountTask();
	}

	/**
	 * Builds, without starting it, the same Intent that ShowAdsOffers launches, and returns null
	 * if building fails.
	 */
	public Intent GetAdsIntent(String clientParams) {
		try {
			Intent it = new Intent(this.context, AdsOffersWebView.class);
			it.putExtra("URL_PARAMS", this.urlParams + "clientParams=" + clientParams + "&");
			it.putExtra("app_id", this.appId);
			it.putExtra("secret_key", this.secretKey);
			it.putExtra("device_id", this.deviceId);
			it.putExtra("USER_ID", this.userId);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return it;
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Uses the same instance recovery as AddAmount; the started GetAmountTask then reports through
	 * amountNotifier.
	 */
	public void GetAmount(GetAmountNotifier getAmountNotifier) {
		if (this.context == null)
			return;

		if (instance == null) {
			String appId = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_app_id", "");
			String userId = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_client_user_id", "");
			String secretKey = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_secret_key", "");
			instance = new AppConnect(this.context, appId, secretKey, userId, null);
		}

		AppConnect.amountNotifier = getAmountNotifier;
		instance.startGetAmountTask();
	}

	public void ShowAdsOffers() {
		ShowAdsOffers("");
	}

	/**
	 * Starts the offers activity with the query string plus clientParams; for example, "lv2" adds
	 * "clientParams=lv2&". FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the
	 * application context. Any failure is swallowed.
	 */
	public void ShowAdsOffers(String clientParams) {
		try {
			Intent it = new Intent(this.context, AdsOffersWebView.class);
			it.putExtra("URL_PARAMS", this.urlParams + "clientParams=" + clientParams + "&");
			it.putExtra("app_id", this.appId);
			it.putExtra("secret_key", this.secretKey);
			it.putExtra("device_id", this.deviceId);
			it.putExtra("USER_ID", this.userId);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(it);
		} catch (Exception e) {
		}
	}

	/**
	 * Mirrors AddAmount for spending: negative amounts are ignored, and the result arrives through
	 * spendNotifier.
	 */
	public void SpendAmount(float amount, SpendNotifier spendNotifier) {
		if (amount < 0.0F)
			return;

		if (this.context == null)
			return;

		if (instance == null) {
			String appId = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_app_id", "");
			String userId = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_client_user_id", "");
			String secretKey = PrefsStore.getInstance(this.context).getString("dtn_sdk_key_secret_key", "");
			instance = new AppConnect(this.context, appId, secretKey, userId, null);
		}

		instance.spendAmountValue = ("" + amount);

		AppConnect.spendNotifier = spendNotifier;
		instance.startSpendTask();
	}

	/**
	 * Unregisters the receiver if one was registered and clears the singleton, so the next
	 * getInstance builds a new one. The static notifiers and guard are left unchanged.
	 */
	public void close() {
		if (this.receiver != null)
			try {
				this.context.unregisterReceiver(this.receiver);
			} catch (Exception e) {
			}
		instance = null;
	}
}
