/*
 * Relays a broadcast carrying this receiver's own action name into a start of ScreenMain, copying
 * the "baseInfoMap" ad settings and the "IMAGE" bitmap extras across as they arrive.
 */
package com.yt.pcdd_android.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Map;

public class ScreenLockReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.yt.pcdd_android.screen.ScreenLockReceiver".equals(intent.getAction())){
			Map baseInfoMap = (Map) intent.getSerializableExtra("baseInfoMap");
			//启动广告锁屏界面
			Intent mFxLockIntent = new Intent();
			mFxLockIntent.setAction("com.yt.pcdd_android.screen.ScreenMain");
			mFxLockIntent.setClass(context, ScreenMain.class);
			// NEW_TASK is required because a receiver's Context is not an Activity; CLEAR_TOP
			// closes any activities above an existing ScreenMain in that task.
			mFxLockIntent.addFlags(
			        Intent.FLAG_ACTIVITY_NEW_TASK | 
			        Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mFxLockIntent.putExtra("baseInfoMap", (Serializable) baseInfoMap);
			mFxLockIntent.putExtra("IMAGE", (Bitmap) intent.getParcelableExtra("IMAGE"));
			context.startActivity(mFxLockIntent); 
		}
	}
}
