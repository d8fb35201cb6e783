/*
 * Builds the app's modal dialogs and one status-bar notification from static methods, each putting
 * a custom layout into a new AlertDialog that Back cannot close. Button clicks dismiss the dialog
 * and then start an activity, call a JavaScript function in a WebView through a javascript: URL,
 * or open a follow-up dialog (the bind-phone prompts lead on to the exit and re-login prompts).
 * GoTab is the shared router: it turns a url token such as "tab_2" into an Intent for MainActivity
 * or another screen, and sends any other string to MyWebView. Only the two Confirm methods and the
 * WebView Alert store their dialog in the static myDialog field; every other method shadows it
 * with a local.
 */
package com.yt.pcdd_android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.pcdd_android.activity.CheckDevice;
import com.yt.pcdd_android.activity.JavaScriptInterface;
import com.yt.pcdd_android.activity.Login;
import com.yt.pcdd_android.activity.MainActivity;
import com.yt.pcdd_android.activity.MyWebView;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.SysApplication;
import com.yt.pcdd_android.activity.xy28.CustomMode;
import com.yt.pcdd_android.activity.xy28.MyCashBox;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.StringUtil;

public class Notice {
	
	/**
	 * Holds the dialog most recently created by Confirm or the WebView Alert. The other methods
	 * declare a local named myDialog, so this field never refers to their dialogs.
	 */
	public static AlertDialog myDialog;
	/**
	 * 新任务通知
	 * 
	 */
	public static void TaskAlertDialog(final Context  context) {
		// Offers the new-task page: newtaskbtn opens UrlFinal.HTML_NEWTASK in MyWebView, and
		// notnewtaskbtn only closes the dialog.
		final AlertDialog myDialog =new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content when first shown and would otherwise overwrite the custom layout. Every
		// findViewById below therefore searches the custom layout.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.mydailog);
		// Back and outside touches cannot close the dialog, so each path out goes through a button
		// handler that calls dismiss().
		myDialog.setCancelable(false);
		
		myDialog.getWindow().findViewById(R.id.newtaskbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, MyWebView.class);
				intent.putExtra("url", UrlFinal.HTML_NEWTASK);
				context.startActivity(intent);
			}
		});
		myDialog.getWindow().findViewById(R.id.notnewtaskbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				
			}
		});
	}
	/**
	 * 新任务通知
	 * 
	 */
	public static void TaskAlertDialog(final Context  context, String titleText, String content) {
		// Works like the one-argument version, but the layout's title and content are replaced
		// only when the given text is non-empty, so null or "" keeps the layout's own text.
		final AlertDialog myDialog =new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.mydailog);
		myDialog.setCancelable(false);
		
		if(!TextUtils.isEmpty(titleText)){
			TextView noticeTitle =(TextView)myDialog.getWindow().findViewById(R.id.notice_title);
			noticeTitle.setText(titleText);
		}
		if(!TextUtils.isEmpty(content)){
			TextView notice_content =(TextView)myDialog.getWindow().findViewById(R.id.notice_content);
			notice_content.setText(content);
		}
		
		
		myDialog.getWindow().findViewById(R.id.newtaskbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, MyWebView.class);
				intent.putExtra("url", UrlFinal.HTML_NEWTASK);
				context.startActivity(intent);
			}
		});
		myDialog.getWindow().findViewById(R.id.notnewtaskbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				
			}
		});
	}
	/**
	 * 自定义标题、内容、跳转按钮、跳转地址
	 * 
	 */
	public static void NoticeDialog(final Context  context, String titleText, String content, String btnText,final String url) {
		// Uses the single-button noticedailog layout. The title and button label are replaced only
		// when non-empty, while the content is always set, even to null.
		final AlertDialog myDialog =new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.noticedailog);
		myDialog.setCancelable(false);
		
		if(!TextUtils.isEmpty(titleText)){
			TextView noticeTitle =(TextView)myDialog.getWindow().findViewById(R.id.notice_title);
			noticeTitle.setText(titleText);
		}
		TextView notice_content =(TextView)myDialog.getWindow().findViewById(R.id.notice_content);
		notice_content.setText(content);
		TextView noticeBtn =(TextView)myDialog.getWindow().findViewById(R.id.noticeyesbtn);
		
		if(!TextUtils.isEmpty(btnText)){
			noticeBtn.setText(btnText);
		}
		noticeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				// With an empty url the button only closes the dialog. Otherwise GoTab picks the
				// target: "tab_3" opens MainActivity with tab "xy28", and an unmatched string
				// opens MyWebView with that string as its url.
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent();
					GoTab(context, intent, url);
					context.startActivity(intent);
				}
			}
		});
	}
	/**
	 * 公告信息
	 * @param activity
	 * @param mSharedPreferences
	 * @param key
	 * @param title  标题
	 * @param message  内容
	 * @param btnOk	按钮
	 * @param btnNo	按钮
	 * @param ckickUrl	跳转地址
	 */
	public static void NoticeDialog(final Activity activity,final SharedPreferences mSharedPreferences,final String key,final String title,final String message,final String btnOk,final String btnNo,String ckickUrl) {
		// Sets the title, message and both button labels without empty checks. ckickUrl is never
		// read here.
		final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		TextView notice_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title);
		notice_title.setText(title);
		
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		notice_content.setText(message);
		TextView notice_ok = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes);
		notice_ok.setText(btnOk);
		TextView notice_no = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no);
		notice_no.setText(btnNo);
		

		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				myDialog.dismiss();
				// Only the "no" button records the key through CheckLogin.writeGongGao; the "yes"
				// button closes without writing anything.
				CheckLogin.writeGongGao(mSharedPreferences, key);
				
			}
		});
	}


	/**
	 * 通知栏的消息
	 * @param context
	 * @param noticetitle 中间转动条的内容
	 * @param texttitle 标题
	 * @param textmessage 消息内容
	 * @param url 标题跳转地址
	 */
	public static void Notice(Context context, String noticetitle, String texttitle, String textmessage, String url) {
		// Fills the Notification's public fields and calls setLatestEventInfo instead of using a
		// builder.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 创建通知
		Notification notification = new Notification();

		Intent messageIntent = new Intent();
		// GoTab runs now, when the notice is posted, not when it is tapped. For "tab_2_sw" its
		// Data.setLay(2) side effect therefore happens at posting time. With no url the intent
		// stays empty.
		if (!TextUtils.isEmpty(url)) {
			GoTab(context, messageIntent, url);
		}
		// The request code is fixed at 100; FLAG_UPDATE_CURRENT gives the existing matching
		// PendingIntent this notice's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 100, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.icon;// 最小图标
		notification.tickerText = noticetitle;// 最小图标文字
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context, texttitle, textmessage, contentIntent);// 标题和内容
		// flags is assigned rather than OR-ed, so FLAG_AUTO_CANCEL is the only flag set; it
		// removes the notice when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Because the id is fixed at 100, each new notice replaces the previous one instead of
		// stacking.
		manager.notify(100, notification);
	}

	/**
	 * 
	 * @param view
	 * @param context
	 * @param message
	 *            内容
	 */
	public static void Confirm(final WebView view, final Context context, String message) {
		// The click handlers below dismiss the dialog created here, whatever the static field holds by then.
		myDialog = new AlertDialog.Builder(context).create();
		final AlertDialog dialog = myDialog;
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		notice_content.setText(message);

		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Yes and no each call a page function by name, ConfirmCallback or ConfirmCancel,
				// on the WebView passed in, so the loaded page must define both.
				view.loadUrl("javascript:ConfirmCallback()");
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				view.loadUrl("javascript:ConfirmCancel()");
			}
		});
	}

	/**
	 * 应用于H5
	 * @param webView
	 * @param context
	 * @param titleText 标题
	 * @param message 内容
	 * @param okbtnText 确认按钮的文字
	 * @param nobtnText 取消按钮的文字
	 */
	public static void Confirm(final WebView webView, final Context context, final String titleText, String message, String okbtnText, String nobtnText) {
		// The H5 variant replaces each text only when it is non-empty. Its handlers call back
		// through the static JavaScriptInterface.webView, not the webView parameter, posting to
		// that view so that loadUrl runs from its message queue.
		myDialog = new AlertDialog.Builder(context).create();
		final AlertDialog dialog = myDialog;
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		
		if (!TextUtils.isEmpty(titleText)) {
			TextView notice_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title);
			notice_title.setText(titleText);
		}
		if (!TextUtils.isEmpty(message)) {
			TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
			notice_content.setText(message);
		}
		if (!TextUtils.isEmpty(okbtnText)) {
			TextView notice_ok = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes);
			notice_ok.setText(okbtnText);
		}
		if (!TextUtils.isEmpty(nobtnText)) {
			TextView notice_no = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no);
			notice_no.setText(nobtnText);
		}
		
		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				JavaScriptInterface.webView.post(new Runnable() {
					@Override
					public void run() {
						JavaScriptInterface.webView.loadUrl("javascript:ConfirmCallback()");
					}
				});
				
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				JavaScriptInterface.webView.post(new Runnable() {
					@Override
					public void run() {
						JavaScriptInterface.webView.loadUrl("javascript:ConfirmCancel()");
					}
				});
			}
		});
	}
	/**
	 * The url is either a command word ("back", "refresh", "JumpJs") or a GoTab target. Each
	 * command branch returns early, so only other non-empty values start an activity.
	 */
	public static void Alert(final WebView webView,   final Activity activity,final String titleText,final String content,final String btnText,final String url) {
		myDialog = new AlertDialog.Builder(activity).create();
		final AlertDialog dialog = myDialog;
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alert);
		myDialog.setCancelable(false);
		
		if (!TextUtils.isEmpty(titleText)) {
			TextView  noticeTitle =(TextView)myDialog.getWindow().findViewById(R.id.notice_title);
			noticeTitle.setText(titleText);
		}
		TextView  notice_content =(TextView)myDialog.getWindow().findViewById(R.id.notice_content);
		notice_content.setText(content);
		TextView noticeBtn =(TextView)myDialog.getWindow().findViewById(R.id.noticeyesbtn);
		
		if(!TextUtils.isEmpty(btnText)){
			noticeBtn.setText(btnText);
		}
		
		noticeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				dialog.dismiss();
				if (!TextUtils.isEmpty(url)) {
					if( "back".equals(url)){
						// "back" steps back in the WebView history. When there is no history it
						// finishes the activity instead.
						webView.post(new Runnable() {
							@Override
							public void run() {
								if(webView.canGoBack()){
									webView.goBack();// 返回前一个页面
								}else{
									activity.finish();
								}
							}
						});
						
						return;
					}else if( "refresh".equals(url)){
						// "refresh" shows a toast and stops when there is no connection. Otherwise
						// it shows a progress indicator and then reloads the page.
						String subUrl="";
						// 判断网络
						if (!AndroidUtil.isConnect(activity)) {
							MyToast.Cancel();
							MyToast.Show(activity, "当前网络不可用，请检查网络");
							return;
						}
						MyToast.showCustomProgress(activity);
						// When the WebView has no url or is showing the bundled error page,
						// reload() would only redisplay that page, so the entry before it in
						// history is loaded instead.
						if (TextUtils.isEmpty(webView.getUrl())||webView.getUrl().indexOf("android_asset/html/error.html")>=0) {
							// The failed page is the history entry before the error page.
							WebBackForwardList history = webView.copyBackForwardList();
							// At index 0 there is no earlier entry to load, so this branch only
							// cancels the progress indicator.
							if (history.getCurrentIndex() > 0) {
								subUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
								webView.loadUrl(subUrl);
							} else {
								MyToast.Cancel();
							}
						} else {
							webView.reload();
						}
						return;
					}else if( "JumpJs".equals(url)){
						// "JumpJs" hands control to the page's AlertJumpJs function.
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:AlertJumpJs()");
							}
						});
						
						return;
					}
					// Any other non-empty url is routed through GoTab and started from this
					// activity.
					Intent intent = new Intent();
					GoTab(activity, intent, url);
					activity.startActivity(intent);
				}
			} 
		});
	}
	/**
	 * 根据url设置跳转目标
	 * @param context
	 * @param intent
	 * @param url
	 */
	public static void GoTab(Context context, Intent intent, String url) {
		// Compares the url with exact tokens in order and fills the caller's intent; the caller
		// must start the intent. "tab_0" to "tab_7" open MainActivity with a "tab" extra: "tab_2"
		// gives "money" and "tab_4" uses TAB.TAB_MYEGGS.
		if ("tab_0".equals(url)) {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab", "index");
		} else if ("tab_1".equals(url)) {// 对讲
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab", "duijiang");
		} else if ("tab_2".equals(url)) {// 赚钱
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab", "money");
		}else if ("tab_3".equals(url)) {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab", "xy28");
		} else if ("tab_4".equals(url)) {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab",TAB.TAB_MYEGGS);
		}else if ("tab_5".equals(url)) {// 夺宝
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab",  "duobao");
		}else if ("tab_6".equals(url)) {// 师徒
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab",  "shitu");
		} 
		
		else if ("tab_3_xjk".equals(url)) {// 现金库
			intent.setClass(context, MyCashBox.class);
		}else if ("tab_3_mode".equals(url)) {//下注方案
			intent.setClass(context, CustomMode.class);
		}else if ("tab_2_sw".equals(url)) {// 赚钱页的第2层
			// "tab_2_sw" opens the same money tab as "tab_2" but first calls Data.setLay(2). That
			// call runs when GoTab runs, even if the intent is started later.
			Data.setLay(2);
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab", "money");
		} 
		
		else if ("tab_7".equals(url)) {//分享
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tab", "share");
		}
		
		else {
			// Anything unmatched, including "" or null, opens MyWebView with the raw value as its
			// "url" extra.
			intent.setClass(context, MyWebView.class);
			intent.putExtra("url", url);
		}
	}
	/**
	 * 绑定手机提示
	 * 
	 * @param context
	 * 
	 */
	public static  void LoginOutOverInfo(final Context context) {
		// Prompts the user to bind a phone number. Declining opens LoginOut, so refusing leads
		// straight to the close-app confirmation.
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		TextView notice_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title);
		notice_title.setText("友情提示");
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		String message = "您还没有绑定手机号，为保证帐号安全，请先完成手机绑定。绑定手机号将作为你的登录帐号，请牢记！";
		notice_content.setText(message);
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes)).setText("手机绑定");
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no)).setText("以后再说");

		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, MyWebView.class);
				intent.putExtra("url", UrlFinal.HTML_BindMobile);
				context.startActivity(intent);// 绑定手机
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				LoginOut(context);
			}
		});
	}

	/**
	 * 退出赚钱
	 * @param context
	 */
	public static void LoginOut(final Context context) {
		// Asks the user to confirm closing the app and shows their earnings from Data.getYeggs()
		// to tempt them to stay.
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_title)).setText("确定关闭蛋蛋赚？");
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		double money = Data.getYeggs();
		// The amount is formatted to two decimals, and the red span runs from just after "赚了" up
		// to "元". For money 12.5 the message starts "您已经赚了12.50元"; indexOf("赚了") is 3, so the span
		// starts at 5 and ends at index 10, where "元" sits, coloring exactly "12.50".
		String message = "您已经赚了" + String.format("%.2f", money) + "元，加油赚更多吧！";
		SpannableStringBuilder builder = new SpannableStringBuilder(message);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, message.indexOf("赚了") + 2, message.indexOf("元"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		notice_content.setText(builder);
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes)).setText("关闭");
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no)).setText("继续赚");

		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				myDialog.dismiss();
				// Clears the stored login through CheckLogin.exit on the "PCDD_LOGIN_USER"
				// preferences before SysApplication shuts the app down.
				CheckLogin.exit(context.getSharedPreferences("PCDD_LOGIN_USER", Activity.MODE_PRIVATE));
				SysApplication.getInstance().exit();
			}
		});

		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				myDialog.dismiss();
			}
		});
	}
	
	/**
	 * 绑定手机提示
	 * 
	 * @param activity
	 * 
	 */
	public static  void RestartLoginOutOverInfo(final Activity activity) {
		// Shows the same bind-phone prompt as LoginOutOverInfo, but declining opens RestartLogin
		// instead of LoginOut.
		final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		TextView notice_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title);
		notice_title.setText("友情提示");
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		String message = "您还没有绑定手机号，为保证帐号安全，请先完成手机绑定。绑定手机号将作为你的登录帐号，请牢记！";
		notice_content.setText(message);
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes)).setText("手机绑定");
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no)).setText("以后再说");

		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(activity, MyWebView.class);
				intent.putExtra("url", UrlFinal.HTML_BindMobile);
				activity.startActivity(intent);// 绑定手机
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				RestartLogin(activity);
			}
		});
	}

	/**
	 * 退出赚钱
	 * @param activity
	 */
	public static void RestartLogin(final Activity activity) {
		// Builds the same earnings message and span as LoginOut. Confirming opens Login and
		// finishes the current activity instead of clearing preferences and exiting.
		final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_title)).setText("确定退出蛋蛋赚？");
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		double money = Data.getYeggs();
		String message = "您已经赚了" + String.format("%.2f", money) + "元，加油赚更多吧！";
		SpannableStringBuilder builder = new SpannableStringBuilder(message);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, message.indexOf("赚了") + 2, message.indexOf("元"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		notice_content.setText(builder);
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes)).setText("退出");
		((TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no)).setText("继续赚");

		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				myDialog.dismiss();
				
				// 重新登录
				Intent intent=new Intent();
				intent.setClass(activity, Login.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				myDialog.dismiss();
			}
		});
	}
	
	/**
	 * All texts are set without checks. Unlike the WebView Alert there is no empty-url test, so an
	 * empty or null ckickUrl still starts MyWebView with that value.
	 */
	public static void Alert(final Activity activity, String title, String message, String btnOk, String btnNo,
			final String ckickUrl) {
		final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		TextView notice_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title);
		notice_title.setText(title);
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		notice_content.setText(message);
		TextView notice_ok = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes);
		notice_ok.setText(btnOk);
		TextView notice_no = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no);
		notice_no.setText(btnNo);
		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				Intent intent = new Intent();
				GoTab(activity, intent, ckickUrl);
				activity.startActivity(intent);
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
			}
		});
	}
	/**
	 * Same as the Activity Alert, except that the "no" button also finishes the activity.
	 */
	public static void AlertClose(final Activity activity, String title, String message, String btnOk, String btnNo,
			final String ckickUrl) {
		final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm);
		myDialog.setCancelable(false);
		TextView notice_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title);
		notice_title.setText(title);
		TextView notice_content = (TextView) myDialog.getWindow().findViewById(R.id.confirm_content);
		notice_content.setText(message);
		TextView notice_ok = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_yes);
		notice_ok.setText(btnOk);
		TextView notice_no = (TextView) myDialog.getWindow().findViewById(R.id.confirm_btn_no);
		notice_no.setText(btnNo);
		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				Intent intent = new Intent();
				GoTab(activity, intent, ckickUrl);
				activity.startActivity(intent);
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				activity.finish();
			}
		});
	}
	/**
	 * 夺宝投注确认
	 * 
	 * @param webView
	 * @param context
	 * @param title
	 *            标题
	 * @param number
	 *            最多可购买的组数
	 * @param price
	 *            每组的金蛋数
	 */
	public static void ConfirmDuoBao(final WebView webView, final Context context, String title,String title1,final String number,
			final String price) {
		// Asks how many groups to buy, showing the maximum and a running total, then passes the
		// count to the page's TouZhu function. number and price must be numeric strings;
		// Integer.valueOf and Long.valueOf throw otherwise.
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.confirm_duobao);
		myDialog.setCancelable(false);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog bring up the soft
		// keyboard.
		myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		if (!TextUtils.isEmpty(title)) {
			TextView notice_title = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title);
			notice_title.setText(title);
		}
		// For number "5" and price "100" this reads "您最多可够买5组蛋拍号(100金蛋/组)". indexOf("够买") is 4, so
		// the span is [6, 7) and colors only "5".
		String message = "您最多可够买" + number + "组蛋拍号(" + price + "金蛋/组)";
		SpannableStringBuilder builder = new SpannableStringBuilder(message);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, message.indexOf("够买") + 2, message.indexOf("蛋拍号"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// title1's own text is never shown; it only decides whether the colored maximum message
		// appears.
		if (!TextUtils.isEmpty(title1)) {
			TextView notice_title1 = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title1);
			notice_title1.setText(builder);
		} 
		final TextView notice_title2 = (TextView) myDialog.getWindow().findViewById(R.id.confirm_title2);
		
		final EditText et_number = (EditText) myDialog.getWindow().findViewById(R.id.confirm_number);
		// The count starts at 1 when any groups are available and at 0 otherwise, so the first
		// total is price×1 or 0.
		et_number.setText(Integer.valueOf(number)> 0? String.valueOf(1) : String.valueOf(0));
		String num= et_number.getText().toString();
		notice_title2.setText("=("+StringUtil.toMoneyString(Long.valueOf(price)*Integer.valueOf(num)+"")+"金蛋)");
		et_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit recomputes the total. Empty input or a value below 1 shows 0,
				// non-numeric input only raises a toast, and a value above number is clamped. With
				// number 5, typing 8 sets the field to "5", which fires this listener again and
				// shows 500 for price 100.
				String num= et_number.getText().toString();
				if(TextUtils.isEmpty(num)){
					notice_title2.setText("=(0金蛋)");
				}else if(!StringUtil.isNum(num)){
					MyToast.Show(context, "输入格式错误");
				}else  if(Double.valueOf(num)<1){
					notice_title2.setText("=(0金蛋)");
				}else {
					if(Double.valueOf(num) > Double.valueOf(number)){
						num = number;
						et_number.setText(number);
					}
					notice_title2.setText("=("+StringUtil.toMoneyString(Long.valueOf(price)*Long.valueOf(num)+"")+"金蛋)");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		myDialog.getWindow().findViewById(R.id.confirm_btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				myDialog.dismiss();
				webView.post(new Runnable() {
					@Override
					public void run() {
						// The count is read when the posted runnable runs, after the dialog is
						// gone. An empty field therefore just shows a toast and makes no bet call.
						// Otherwise the field text is placed verbatim as the TouZhu argument.
						String count = et_number.getText().toString();
						if(TextUtils.isEmpty(count)){
							MyToast.Show(context, "请输入投注数", Toast.LENGTH_SHORT);
							return;
						}
						
						webView.loadUrl("javascript:TouZhu(" + count + ")");
						
					}
				});
			}
		});
		myDialog.getWindow().findViewById(R.id.confirm_btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
			}
		});
	}
	/**
	 * 需要验证设备
	 * 
	 * @param context
	 */
	public static void CheckDeviceDialog(final Context  context,final String Userid,final String Account,final String PassWord,final String Title,final String Message,final String But_OK,final String But_Cancle) {
		// Reuses the mydailog layout with the button roles swapped: But_OK labels notnewtaskbtn
		// and But_Cancle labels newtaskbtn. Accordingly notnewtaskbtn starts CheckDevice with the
		// user id, account and password as extras, while newtaskbtn only closes the dialog.
		final AlertDialog myDialog =new AlertDialog.Builder(context).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.mydailog);
		myDialog.setCancelable(false);
		
		if(!TextUtils.isEmpty(Title)){
			TextView noticeTitle =(TextView)myDialog.getWindow().findViewById(R.id.notice_title);
			noticeTitle.setText(Title);
		}
		if(!TextUtils.isEmpty(Message)){
			TextView notice_content =(TextView)myDialog.getWindow().findViewById(R.id.notice_content);
			notice_content.setText(Message);
		}
		if(!TextUtils.isEmpty(But_OK)){
			TextView notice_OK =(TextView)myDialog.getWindow().findViewById(R.id.notnewtaskbtn);
			notice_OK.setText(But_OK);
		}
		if(!TextUtils.isEmpty(But_Cancle)){
			TextView notice_Cancle =(TextView)myDialog.getWindow().findViewById(R.id.newtaskbtn);
			notice_Cancle.setText(But_Cancle);
		}
		
		myDialog.getWindow().findViewById(R.id.newtaskbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				
			}
		});
		myDialog.getWindow().findViewById(R.id.notnewtaskbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context,CheckDevice.class);
				intent.putExtra("Userid", Userid);
				intent.putExtra("Account", Account);
				intent.putExtra("PassWord", PassWord);
				context.startActivity(intent);
			}
		});
	}
}
