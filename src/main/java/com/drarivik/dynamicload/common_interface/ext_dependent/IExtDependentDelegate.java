package com.drarivik.dynamicload.common_interface.ext_dependent;

import android.app.Activity;

/**
 * Host services a plugin may call back into.
 */
public interface IExtDependentDelegate {
	public void onCallWidePointAd(Activity context, String appId, String adsTitle, String pkg);
}
