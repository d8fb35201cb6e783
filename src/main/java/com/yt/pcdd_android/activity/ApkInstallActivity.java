/*
 * Takes the package path, notification id ("adid"), item map and size from the launch intent; with
 * an empty path it just closes, otherwise it cancels that id's notification, hands the rest to
 * ApkFile.installApk and then finishes.
 */
package com.yt.pcdd_android.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yt.pcdd_android.common.ApkFile;
import com.yt.pcdd_android.service.MyDownloadService;

import java.util.Map;

public class ApkInstallActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkFile.IS_LOCKED = true;
		String path = getIntent().getStringExtra("path");
		String adid = getIntent().getStringExtra("adid");
		int fsize = getIntent().getIntExtra("fsize", 0);
		NotificationManager noticeManager = MyDownloadService.mNotificationManager;
		Map item = (Map) getIntent().getSerializableExtra("item");
		if(TextUtils.isEmpty(path)){
			finish();
		}else{
			if(noticeManager!=null){
				// The notification manager is a static on MyDownloadService, so it is
				// null-checked; the adid extra must parse as an int here.
				noticeManager.cancel(Integer.parseInt(adid));
			}
			ApkFile.installApk(getBaseContext(), path,item,fsize);
		}
		finish();
	}
}
