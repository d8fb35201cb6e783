/*
 * Shares text, images and links from a WebView-hosted page to social and messaging platforms
 * through ShareSDK, and reports each outcome back to the page. Each per-platform method fills a
 * ShareParams, attaches a listener and calls share. On success or cancel, the listener runs the
 * page's JavaScript FinishMission or CancelMission with a platform key and an MD5 token. That
 * token is built from the key, a fixed salt string and BaseTabActivity.userid, so the page can
 * check which share finished. The WeChat paths write app credentials into the shared map and
 * register it with ShareSDK before initSDK and before sharing.
 */
package com.yt.pcdd_android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.tools.DownLoadUtil;
import com.yt.pcdd_android.tools.PCMd5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Share implements View.OnClickListener,PlatformActionListener,com.yt.pcdd_android.controls.asynctask.Callback {
	/**
	 * Used for toasts, string resources and starting the multi-image share activity. The
	 * multi-image method takes its own context parameter, which hides this field inside that
	 * method.
	 */
	private Context context;
	/**
	 * Developer-info map shared by showOnekeyshare and WeiXin. Each call overwrites the same four
	 * keys and passes the whole map to ShareSDK.setPlatformDevInfo.
	 */
	private HashMap<String, Object> map;
	/**
	 * Folder on external storage that shareMultiplePictureToTimeLine empties, fills by
	 * downloading, then attaches in full.
	 */
	private String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/ddz_wxshare";
	public Share(Context context)
	{
		this.context=context;
		map = new HashMap<String, Object>();
	}
	// 页面集成的分享
	public void showOnekeyshare(final WebView webView,String title,String message,String imageurl,String clickurl,String G_AppId,String G_AppSecret) {
		map.put("AppId", G_AppId);
		map.put("AppSecret", G_AppSecret);
		map.put("Enable", "true");
		map.put("BypassApproval", "false");
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME, map);
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APPKEY");
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		// The title link falls back to the image URL when no click URL is given. The page link and
		// site link are simply left unset in that case.
		if(!TextUtils.isEmpty(clickurl))
		{
			oks.setTitleUrl(clickurl);// 标题的超链接
		}
		else{
			oks.setTitleUrl(imageurl);// 标题的超链接
		}
		oks.setText(message);
		oks.setImageUrl(imageurl);
		if(!TextUtils.isEmpty(clickurl))
		{
			oks.setUrl(clickurl);
		}
		oks.setSite(context.getString(R.string.app_name));
		if(!TextUtils.isEmpty(clickurl))
		{
			oks.setSiteUrl(clickurl);
		}
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable throwable) {
				 // Errors are only printed. The page gets no callback and the user sees no toast.
				 System.out.print("信息:"+throwable);
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				// The token covers the platform name as ShareSDK reports it, so one listener can
				// serve every platform the user picks. For example, a platform named "QQ" hashes
				// "QQ" + salt + userid.
				String mark=platform.getName()+"YOUR_MISSION_SALT"+BaseTabActivity.userid;
				String md5=PCMd5.MD5(mark);
				webView.loadUrl("javascript:FinishMission(\""+platform.getName()+"\",\""+md5+"\")");
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				MyToast.Show(context, "分享被取消", Toast.LENGTH_LONG);
				String mark=platform.getName()+"YOUR_MISSION_SALT"+BaseTabActivity.userid;
				String md5=PCMd5.MD5(mark);
				webView.loadUrl("javascript:CancelMission(\""+platform.getName()+"\",\""+md5+"\")");
			}
		});
		// 启动分享GUI
		oks.show(context);
	}
	/**
	 * Shares straight to Sina Weibo without the chooser. The same url is used for the title link,
	 * site link and page link.
	 */
	public void Sina(final WebView webView,String text,String imageurl,String url) {// 新浪微博分享
		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(text);
		sp.setImageUrl(imageurl);
		sp.setTitleUrl(url); // 标题的超链接
		sp.setSiteUrl(url);
		sp.setUrl(url);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				MyToast.Show(context, "出错了", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// The fixed key "sina" is used here, not platform.getName(), so the page sees the
				// same key on every call.
				String md5=PCMd5.MD5("sina"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:FinishMission(\"sina\",\""+md5+"\")");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				MyToast.Show(context, "分享被取消", Toast.LENGTH_LONG);
				String md5=PCMd5.MD5("sina"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:CancelMission(\"sina\",\""+md5+"\")");
			}
		});

		weibo.share(sp);
	}
	/**
	 * Shares to QZone. The title link is set only when url is non-empty, while the site link is
	 * always set to url.
	 */
	public void Qzon(final WebView webView,String title,String text,String imageurl,String url) {// QQ空间分享

		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		if(!TextUtils.isEmpty(url))
		{
			sp.setTitleUrl(url); // 标题的超链接
		}
		
		sp.setText(text);
		sp.setImageUrl(imageurl);
		sp.setSite("蛋蛋赚");
		sp.setSiteUrl(url);

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				MyToast.Show(context, "出错了", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				String md5=PCMd5.MD5("qzon"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:FinishMission(\"qzon\",\""+md5+"\")");
				MyToast.Show(context, "分享成功", Toast.LENGTH_LONG);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				MyToast.Show(context, "分享被取消", Toast.LENGTH_LONG);
				String md5=PCMd5.MD5("qzon"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:CancelMission(\"qzon\",\""+md5+"\")");
			}
		});

		qzone.share(sp);
	}
	/**
	 * Shares to Tencent Weibo with the same parameter layout as Qzon. The outcome is reported
	 * under the key "weibo".
	 */
	public void WeiBo(final WebView webView,String title,String text,String imageurl,String url) {// 腾讯微博分享

		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		if(!TextUtils.isEmpty(url))
		{
			sp.setTitleUrl(url); // 标题的超链接
		}
		
		sp.setText(text);
		sp.setImageUrl(imageurl);
		sp.setSite("蛋蛋赚");
		sp.setSiteUrl(url);

		Platform weibo = ShareSDK.getPlatform(TencentWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				MyToast.Show(context, "出错了", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				String md5=PCMd5.MD5("weibo"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:FinishMission(\"weibo\",\""+md5+"\")");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				MyToast.Show(context, "分享被取消", Toast.LENGTH_LONG);
				String md5=PCMd5.MD5("weibo"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:CancelMission(\"weibo\",\""+md5+"\")");
			}
		});

		weibo.share(sp);
	}
	/**
	 * Shares to QQ friends. As in showOnekeyshare, the title link falls back to the image URL when
	 * url is empty.
	 */
	public void QQFriend(final WebView webView,String title,String text,String imageurl,String url) {//qq 好友分享

		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		if(!TextUtils.isEmpty(url))
		{
			sp.setTitleUrl(url); // 标题的超链接
		}
		else{
			sp.setTitleUrl(imageurl);
		}
		sp.setText(text);
		sp.setImageUrl(imageurl);
		
		Platform qqfriend = ShareSDK.getPlatform(QQ.NAME);
		qqfriend.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("error:"+arg2);
				MyToast.Show(context, "出错了", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				String md5=PCMd5.MD5("qqfriend"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:FinishMission(\"qqfriend\",\""+md5+"\")");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				MyToast.Show(context, "分享被取消", Toast.LENGTH_LONG);
				String md5=PCMd5.MD5("qqfriend"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:CancelMission(\"qqfriend\",\""+md5+"\")");
			}
		});

		qqfriend.share(sp);
	}
	
	/**
	 * Receives error codes from the WeChat error listener, so the toast runs on the thread whose
	 * Looper this Handler bound to when Share was constructed. A what of -1 means the client was
	 * missing; any other value gives a generic error toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				MyToast.Show(context, "未安装客户端");
			} else {
				MyToast.Show(context, "错误");
			}
		}
	};

	/**
	 * A type of 0 selects WeChat friends; any other value selects Moments. Credentials are
	 * registered for that platform before initSDK, and url must be non-null because it is searched
	 * for file extensions.
	 */
	public void WeiXin(final WebView webView,final int type,String title,String text,String imageurl,String url,String G_AppId,String G_AppSecret) {
		String wechatname=null;
		if (type == 0) {
			wechatname = Wechat.NAME; // 微信好友
		} else {
			wechatname = WechatMoments.NAME; // 微信朋友圈
		}
		Platform circle =ShareSDK.getPlatform(wechatname);
		map.put("AppId", G_AppId);
		map.put("AppSecret", G_AppSecret);
		map.put("Enable", "true");
		map.put("BypassApproval", "false");
		ShareSDK.setPlatformDevInfo(wechatname, map);
		System.out.print("context is null:"+(context==null));
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APPKEY");
		
		Platform.ShareParams sp = new WechatMoments.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		// The share type comes from the first extension found anywhere in url, checked in a fixed
		// order. For example, "x.mp4?t=.png" contains ".mp4", so it goes out as a video. Without a
		// matching extension, it is shared as a webpage with the image and link.
		if(url.indexOf(".mp4")>-1)
		{
			sp.setShareType(Platform.SHARE_VIDEO);
			sp.setUrl(url);
		}
		else if(url.indexOf(".gif")>-1)
		{
			sp.setShareType(Platform.SHARE_EMOJI);
			sp.setImageUrl(imageurl);
		}
		else if(url.indexOf(".png")>-1||url.indexOf(".jpg")>-1)
		{
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImageUrl(imageurl);
		}
		else{
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setImageUrl(imageurl);
			sp.setUrl(url);
		}
		
		

		circle.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable throwable) {
				// The error is classified by searching its string form for the exception name. A
				// null throwable, or any other error, sends code 0.
				if (throwable != null
						&& String.valueOf(throwable).indexOf("WechatClientNotExistException") != -1) {
					mHandler.sendEmptyMessage(-1);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				MyToast.Show(context, "分享成功", Toast.LENGTH_LONG);
				String md5=PCMd5.MD5("weixin"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:FinishMission(\"weixin\",\""+md5+"\")");
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				MyToast.Show(context, "分享被取消", Toast.LENGTH_LONG);
				String md5=PCMd5.MD5("weixin"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webView.loadUrl("javascript:CancelMission(\"weixin\",\""+md5+"\")");
			}
		});

		// 执行图文分享
		circle.share(sp);
	}

	
	/**
	 * 微信-朋友圈 多图分享
	 * @param context 启动分享的Activity
	 * @param title 分享的文字
	 * @param listUrl 分享的多图片地址列表,下载到本地进行分享.
	 * */
	public void shareMultiplePictureToTimeLine(final Context context , final String title, List listUrl)
	{
		// A null or empty list does nothing: no folder clearing and no download.
		if(listUrl == null || listUrl.size() <= 0) return ;
		File dir = new File(DOWNLOAD_PATH);
		// The folder is emptied before downloading, because onFinish attaches every file in it.
		// Leftover files from an earlier share would otherwise be sent again.
		if(dir != null && dir.isDirectory())
		{
			File[]  files = dir.listFiles();
			for(File file : files)
			{
				file.delete();
			}
		}
		
		// The share intent is built only once DownLoadUtil reports onFinish. On failure, only a
		// log entry is written and nothing is shown to the user.
		new DownLoadUtil(DOWNLOAD_PATH, listUrl,new DownLoadUtil.DownloadStateListener() {
			
			@Override
			public void onFinish() {
				Intent intent = new Intent();
				// The SEND_MULTIPLE intent is aimed at one explicit activity in package
				// com.tencent.mm, so no chooser appears.
				ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
		           intent.setComponent(comp);
		           intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		           intent.setType("image/*");
		           ArrayList<Uri> imageUris = new ArrayList<Uri>();
		           File dir = new File(DOWNLOAD_PATH);
		           File[] files = dir.listFiles();
		           for(File file : files)
		           {
		        	   imageUris.add(Uri.fromFile(file));
		           }
		           intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		           // Caption text is added only when title is non-empty.
		           if(!TextUtils.isEmpty(title))
		           {
		        	   intent.putExtra(Intent.EXTRA_TEXT,title);
		           }
		           context.startActivity(intent);
			}
			
			@Override
			public void onFailed() {
				Log.d("share fail....","分享失败.....");
			}
		}).startDownload();
		

	}
	public void ShortMessage(final WebView webview,String text,String url) {//短信分享
		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setAddress("");
		sp.setText(text+url);
		
		Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
		shortmessage.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				MyToast.Show(context, "出错了", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				String md5=PCMd5.MD5("shortmessage"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webview.loadUrl("javascript:FinishMission(\"shortmessage\",\""+md5+"\")");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				MyToast.Show(context, "分享被取消", Toast.LENGTH_LONG);
				String md5=PCMd5.MD5("shortmessage"+"YOUR_MISSION_SALT"+BaseTabActivity.userid);
				webview.loadUrl("javascript:CancelMission(\"shortmessage\",\""+md5+"\")");
			}
		});

		shortmessage.share(sp);
	}
	/**
	 * The interface methods below have empty bodies. Sharing outcomes are handled only by the
	 * per-call anonymous listeners above, never by this object.
	 */
	@Override
	public void onClick(View arg0) {
	}
	@Override
	public void onCallback(Object pCallbackValue) {
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}
}
