/*
 * Reports a swipe-unlock award to the server and records when the server accepted it. The
 * constructor captures the displayed amount, app and device information, a start time and a
 * preferences editor. run() strips the currency sign and builds a form-encoded request that
 * includes the chosen item's ID from ScreenLockService.baseInfoMap. It signs part of that request
 * with an MD5 keycode and posts it through AsyncTaskUtils. The callback parses the reply and, on
 * status "0", stores the current time under "lasttime". baseInfoMap must already hold a picked
 * item when call() runs.
 */
package com.yt.pcdd_android.service;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yt.pcdd_android.activity.BaseTabActivity;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.MyLog;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

class AwardMoneyThread extends Thread
{
	final String moneyText;
	final PackageInfo pinfo;
	final TelephonyManager tm;
	final long start;
	final SharedPreferences.Editor editor;
	AwardMoneyThread(String moneyText,PackageInfo pinfo,TelephonyManager tm,long start,SharedPreferences.Editor editor)
	{
		this.moneyText = moneyText;
		this.pinfo = pinfo;
		this.tm = tm;
		this.start = start;
		this.editor = editor;
	}
	@Override
	public void run() 
	{
		super.run();
		
		// Removes every full-width yen sign and trims, so "￥ 0.35" becomes "0.35". The same string
		// goes into both awardAmount and the keycode.
		final String money = moneyText.replaceAll("￥", "").trim();
		AsyncTaskUtils.doAsync(new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {}
		}, new Callable<String>() {
			
			@Override
			public String call() throws Exception 
			{
				// Seconds since the epoch, shared by the parameter string and the keycode so both
				// carry the same value.
				long timenum = (System.currentTimeMillis()/1000);
				String prarmstring = "t=2&v="+pinfo.versionName+"&deviceid="+tm.getDeviceId()+"&phonemodel="
				+Uri.encode(Build.MODEL,"UTF-8")+"&osversion="+Uri.encode(Build.VERSION.RELEASE,"UTF-8")+"&simtype="
				+Uri.encode(tm.getNetworkOperatorName(),"UTF-8")+"&simid="+Uri.encode(tm.getSubscriberId(),"UTF-8")+"&isbroken=0"+
				"&userid="+(BaseTabActivity.userid==null?"":BaseTabActivity.userid)+"&token="+(BaseTabActivity.token==null?"":BaseTabActivity.token)+"&awardAmount="+money+"&timenum="+timenum+"&sid="+Uri.encode(String.valueOf(ScreenLockService.baseInfoMap.get("ID")),"UTF-8");
				// The signed text covers only deviceid, sid, timenum and awardAmount, in this
				// order, before the fixed suffix is appended and hashed.
				String keycode="deviceid="+tm.getDeviceId()+"&sid="+Uri.encode(String.valueOf(ScreenLockService.baseInfoMap.get("ID")),"UTF-8")+"&timenum="+timenum+"&awardAmount="+money;
				// If hashing throws, the request is still posted, just without a keycode
				// parameter.
				try {
					keycode = PCMd5.MD5(keycode+"KEYCODE_SALT_PLACEHOLDER");
					prarmstring+="&keycode="+keycode;
				} catch (Exception e) 
				{
					MyLog.d("右滑解锁请求参数异常:",System.currentTimeMillis());
				}
				return UrlUtil.postURL(prarmstring, UrlFinal.Screenlock_LaunchRight);
			}
		}, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) 
			{
				long e= System.currentTimeMillis();
				MyLog.d("右滑解锁结束:",e);
				MyLog.d("右滑解锁耗时毫秒数:",(e-start));
				// A body of "-1" counts as a failed request, so "lasttime" is left unchanged.
				if("-1".equals(pCallbackValue))
				{
					return;
				}
				try{
					
					// The reply is URL-decoded before parsing; a missing "status" or "msg" key
					// lands in the catch below.
					JSONObject jsonobject =JsonUtil.JsonStringFormat(Uri.decode(pCallbackValue));
					String status= jsonobject.getString("status");
					if("0".equals(status))
					{
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
						String lasttime = df.format(new Date(System.currentTimeMillis()));
						String msg= jsonobject.getString("msg").toString();
						
						// Stores device-local time such as "2024-01-31 08:05:09"; commit() writes
						// it synchronously.
						editor.putString("lasttime", lasttime).commit();
					}
					else
					{
						String msg= jsonobject.getString("msg").toString();
					}
				}catch (Exception e2) 
				{
					MyLog.d("右滑解锁解析返回数据异常:",System.currentTimeMillis());
					Log.d("e:",""+e2);
				}

			}
		});
	}
	
}
