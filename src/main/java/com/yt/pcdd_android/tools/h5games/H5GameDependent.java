/*
 * Supplies the plugin with an external-dependency delegate whose ad callback is empty, so such
 * requests are ignored.
 */
package com.yt.pcdd_android.tools.h5games;

import android.app.Activity;

import com.drarivik.dynamicload.common_interface.ext_dependent.IExtDependentDelegate;

/**
 * 动态加载H5游戏
 */
    
public class H5GameDependent implements IExtDependentDelegate{

	@Override
	public void onCallWidePointAd(Activity context,
			String appId, String adsTitle, String pkg) {

	}

}
