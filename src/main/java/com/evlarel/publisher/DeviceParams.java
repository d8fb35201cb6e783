package com.evlarel.publisher;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class DeviceParams {
	static Map getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_name", Build.MODEL);
		params.put("device_brand", Build.BRAND);
		params.put("device_type", "android");
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
		params.put("country_code", Locale.getDefault().getCountry());
		params.put("language_code", Locale.getDefault().getLanguage());
		return params;
	}
}
