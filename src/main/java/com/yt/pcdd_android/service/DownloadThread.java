/*
 * Downloads an ad's APK, resuming a partial file when the server honours a byte range and fetching
 * it whole otherwise. It then polls the device until the package is installed, brought to the
 * foreground and kept there long enough, and reports each stage to the server and the UI. run
 * drives everything on a worker thread: downFile_dd or downFile fill path, fsize and
 * downLoadFilePosition, and sendProgress turns each stage code into a broadcast plus a status
 * upload through add_downloadinfo. The upload reply can set the trial seconds the trial loop
 * compares against, and a type-5 report starts checkHasBonus, which polls for a reward and may
 * post a notification through setHasReward. Per-ad progress is kept in the "TASKLIST" preferences
 * under tasteAppMap, opensecondMap and secondMap.
 */
package com.yt.pcdd_android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.yt.pcdd_android.activity.R;
import com.yt.pcdd_android.activity.money.AdWebView;
import com.yt.pcdd_android.common.ApkFile;
import com.yt.pcdd_android.common.MyToast;
import com.yt.pcdd_android.common.UrlFinal;
import com.yt.pcdd_android.controls.asynctask.AsyncTaskUtils;
import com.yt.pcdd_android.controls.asynctask.CallEarliest;
import com.yt.pcdd_android.controls.asynctask.Callable;
import com.yt.pcdd_android.controls.asynctask.Callback;
import com.yt.pcdd_android.tools.AndroidUtil;
import com.yt.pcdd_android.tools.JsonUtil;
import com.yt.pcdd_android.tools.PCMd5;
import com.yt.pcdd_android.tools.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance handles one ad and is run on its own thread; stopRequest from another thread ends
 * the polling loops and the read loop.
 */
public class DownloadThread implements Runnable {

	private String adid;
	private String packageName;
	private String apkurl;
	/**
	 * volatile so that a stop set by stopRequest on another thread is seen by run's loops at their
	 * next check.
	 */
	private volatile boolean stopRequested;
	/**
	 * Captured when run starts so that stopRequest can interrupt a sleeping poll; it stays null
	 * until then, so an earlier stop only sets the flag.
	 */
	private Thread runThread;// 当前线程
	private String PubParam = "";
	private String PubParamKeyCode = "";

	/**
	 * Bytes present in the local file; run compares it with fsize after downloading to decide
	 * whether the install and trial phases run.
	 */
	private int downLoadFilePosition = 0;
	/**
	 * static, so it is shared by every instance and by the static checkHasBonus and setHasReward;
	 * whichever instance was constructed last supplies the context they all use.
	 */
	static Context context = null;
	private String path;// 返回文件地址
	/**
	 * Content length from the first request; it stays 0 when the app was already installed, so
	 * those broadcasts carry 0 and a null path.
	 */
	private int fsize = 0;// 文件大小
	/**
	 * Snapshot of the constructor arguments, stored under the ad id in tasteAppMap while the trial
	 * runs.
	 */
	private Map item;
	static NotificationManager mNotificationManager;

	/**
	 * Required foreground seconds. It starts at 0 and is raised only by the server reply to a
	 * type-4 report, so without that reply the first 5-second sample already exceeds it.
	 */
	private int second = 0;// 试玩时长
	/**
	 * Also static and rebound by every constructor; both handles point at the "TASKLIST" file.
	 */
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	private int apkurlid = 0;

	public DownloadThread(Context contextParam, String adidParam,
			String packagenameParam, String apkurlParam,
			String PubParamParam, String PubParamKeyCode, int apkurlid,
			String adname) {
		context = contextParam;
		this.adid = adidParam;
		this.packageName = packagenameParam;
		this.apkurl = apkurlParam;
		this.PubParam = PubParamParam;
		this.PubParamKeyCode = PubParamKeyCode;
		this.apkurlid = apkurlid;

		// All values are kept as strings (apkurlid via + "") so the map serialises into
		// tasteAppMap as JSON text.
		Map hashMap = new HashMap();
		hashMap.put("packageName", packagenameParam);
		hashMap.put("apkurl", apkurlParam);
		hashMap.put("PubParam", PubParamParam);
		hashMap.put("PubParamKeyCode", PubParamKeyCode);
		hashMap.put("apkurlid", apkurlid + "");
		hashMap.put("adname", adname);
		hashMap.put("adid", adidParam);
		item = hashMap;

		sharedPreferences = context.getSharedPreferences("TASKLIST",
				context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * Every wait sleeps first and then rechecks stopRequested, so a stop takes effect either
	 * through the flag or by interrupting the sleep, which lands in the InterruptedException
	 * handler and reports type -1.
	 */
	public void run() {
		try {
			runThread = Thread.currentThread(); // 线程
			// Resetting the flag here means a stopRequest made before run started is discarded.
			stopRequested = false;
			// 检查网络链接
			if (!AndroidUtil.isConnect(context)) {
				sendMsg("网络连接异常，请检查网络");
				return;
			}
			// 应用已安装时直接等待试玩
			if (!TextUtils.isEmpty(packageName)) {
				// Already installed: the download is skipped, so fsize is still 0 and path is null
				// in the reports below.
				if (ApkFile.isAPKinstall(context, packageName)) {
					// Polls every 3 s with no limit until the app is in the foreground or a stop
					// is requested.
					while (!stopRequested) {
						Thread.sleep(3000);
						if (!TextUtils.isEmpty(packageName)
								&& ApkFile.isRunningForeground(context,
										packageName)) {
							// Type 4 triggers the server report whose reply may set second before
							// the trial loop compares against it.
							sendProgress(adid, 4, fsize, path, apkurlid);
							break;
						}
					}

					// 试玩
					int opensecond = 0;
					while (!stopRequested) {
						Thread.sleep(5000);
						if (!TextUtils.isEmpty(packageName)
								&& ApkFile.isRunningForeground(context,
										packageName)) {
							// Each foreground sample counts as 5 seconds, and one sample outside
							// the foreground ends the trial. With second 30, totals 5 to 30 do not
							// exceed it but 35 does, so completion is reported on the seventh
							// consecutive foreground sample.
							opensecond = opensecond + 5;

							// 记录正在试玩的广告
							String tasteAppMapStr = sharedPreferences.getString(
									"tasteAppMap", "");
							// Adds this ad to tasteAppMap only when it is absent or empty, so the
							// preferences are rewritten at most once per ad rather than on every
							// sample.
							if (!TextUtils.isEmpty(tasteAppMapStr)) {

								Map tasteAppMap = JSON.parseObject(
										tasteAppMapStr, Map.class);
								if (tasteAppMap.get(adid) == null
										|| "".equals(tasteAppMap.get(adid))) {
									tasteAppMap.put(adid, item);
									editor.putString("tasteAppMap",
											JSON.toJSONString(tasteAppMap))
											.commit();
								}

							} else {
								Map tasteAppMap = new HashMap();
								tasteAppMap.put(adid, item);
								editor.putString("tasteAppMap",
										JSON.toJSONString(tasteAppMap))
										.commit();
							}

							// Strictly greater, so reaching exactly second is not enough.
							if (opensecond > second) {
								SharedPreferences mSharedPreferencemap = context
										.getSharedPreferences("TASKLIST",
												context.MODE_PRIVATE);
								SharedPreferences.Editor mEditor = mSharedPreferencemap
										.edit();
								String opensecondMapJSON = mSharedPreferencemap
										.getString("opensecondMap", "");

								// 记录已达到试玩时长
								if (!TextUtils.isEmpty(opensecondMapJSON)) {
									Map opensecondMap = JSON.parseObject(
											opensecondMapJSON, Map.class);
									// The "true" flag is cleared by add_downloadinfo once the
									// server accepts the type-5 report.
									opensecondMap.put(adid, "true");
									mEditor.putString("opensecondMap",
											JSON.toJSONString(opensecondMap))
											.commit();
								} else {
									// 数据不存在时第一次保存
									Map opensecondMap = new HashMap();
									opensecondMap.put(adid, "true");
									mEditor.putString("opensecondMap",
											JSON.toJSONString(opensecondMap))
											.commit();
								}
								// Type 5 also makes sendProgress start checkHasBonus.
								sendProgress(adid, 5, fsize, path, apkurlid);
								break;
							}
						} else {
							// The warning appears only when a duration was set; with second at 0
							// the loop simply stops.
							if (second > 0) {
								sendMsg("退出应用将无法获得奖励，请重新从蛋蛋赚试玩应用");
							}
							break;
						}
					}

					// Keeps the thread alive for 10 s after the trial before returning; an
					// interrupt during this sleep is reported as type -1.
					Thread.sleep(10000); // 稍停以暂停任务
					return;

				} else {

					// After either download branch, run continues to the completion check below.
					downFile_dd(apkurl, adid);// 先下载文件
				}
			} else
			// 包名为空时下载
			{
				// 下载文件
				downFile_dd(apkurl, adid);

			}

			// 当完成本文件下载
			if (downLoadFilePosition >= fsize) {

				// Reached when the downloaded bytes meet or exceed fsize. A local file already at
				// full length skips the transfer and lands here, as does an early return on an
				// empty URL or id, where both are 0. A stopped or network-broken download leaves
				// the position below fsize, so run falls through and ends.
				sendMsg("下载完成");

				// 循环
				while (!stopRequested) {
					// Waits without limit for the package to appear; with an empty packageName
					// this loop ends only on a stop.
					Thread.sleep(3000);
					// 文件是否已安装
					if (!TextUtils.isEmpty(packageName)) {
						if (ApkFile.isAPKinstall(context, packageName)) {
							sendMsg("安装成功，按要求打开试玩即可获得奖励");
							break;
						}
					}
				}

				// 是否打开了程序
				while (!stopRequested) {
					// Same foreground wait as the installed path, followed by type 4.
					Thread.sleep(3000);

					if (!TextUtils.isEmpty(packageName)) {
						if (ApkFile.isRunningForeground(context, packageName)) {
							sendProgress(adid, 4, fsize, path, apkurlid);
							break;
						}
					}
				}

				// 试玩
				int opensecond = 0;
				// Repeats the installed-path trial: 5 s samples, tasteAppMap bookkeeping, the
				// opensecondMap flag and type 5.
				while (!stopRequested) {
					Thread.sleep(5000);

					if (!TextUtils.isEmpty(packageName)) {
						// 判断是否打开而且前台运行
						boolean isRunningForeground = ApkFile
								.isRunningForeground(context, packageName);

						if (isRunningForeground) {
							// 试玩累加
							opensecond = opensecond + 5;

							// 记录正在试玩的广告
							String tasteAppMapStr = sharedPreferences.getString(
									"tasteAppMap", "");
							if (!TextUtils.isEmpty(tasteAppMapStr)) {

								Map tasteAppMap = JSON.parseObject(
										tasteAppMapStr, Map.class);
								if (tasteAppMap.get(adid) == null
										|| "".equals(tasteAppMap.get(adid))) {
									tasteAppMap.put(adid, item);
									editor.putString("tasteAppMap",
											JSON.toJSONString(tasteAppMap))
											.commit();
								}

							} else {
								Map tasteAppMap = new HashMap();
								tasteAppMap.put(adid, item);
								editor.putString("tasteAppMap",
										JSON.toJSONString(tasteAppMap))
										.commit();
							}

							if (opensecond > second) {
								SharedPreferences mSharedPreferencemap = context
										.getSharedPreferences("TASKLIST",
												context.MODE_PRIVATE);
								SharedPreferences.Editor mEditor = mSharedPreferencemap
										.edit();
								String opensecondMapJSON = mSharedPreferencemap
										.getString("opensecondMap", "");

								// 记录已达到试玩时长
								if (!TextUtils.isEmpty(opensecondMapJSON)) {
									Map opensecondMap = JSON.parseObject(
											opensecondMapJSON, Map.class);
									opensecondMap.put(adid, "true");
									mEditor.putString("opensecondMap",
											JSON.toJSONString(opensecondMap))
											.commit();
								} else {
									// 数据不存在时第一次保存
									Map opensecondMap = new HashMap();
									opensecondMap.put(adid, "true");
									mEditor.putString("opensecondMap",
											JSON.toJSONString(opensecondMap))
											.commit();
								}
								sendProgress(adid, 5, fsize, path, apkurlid);
								break;
							}
						} else {
							// 退出程序并小于试玩时长
							if (second > 0) {
								sendMsg("退出应用将无法获得奖励，请重新从蛋蛋赚试玩应用");
							}
							break;
						}
					}

				}
				Thread.sleep(10000); // 稍停以暂停任务
			}
		}
		// 取消任务
		catch (InterruptedException e) {
			// An interrupt from stopRequest lands here and broadcasts -1, which is not uploaded
			// because sendProgress reports only types of 0 or more.
			sendProgress(adid, -1, fsize, path, apkurlid);

		} catch (Exception e) {
			// Any other failure, including the exceptions the download methods throw for missing
			// size or storage, is shown as a toast and broadcast as -1.
			sendMsg("Exception:" + e.getMessage());
			sendProgress(adid, -1, fsize, path, apkurlid);

		} finally {
			// Marks the task finished and sets the interrupt flag on the worker thread, which is
			// the current thread here.
			stopRequested = true;

			if (runThread != null) {
				runThread.interrupt();

			}
		}
	}

	/**
	 * Resumable download. One request reads the total size; a second asks for the remainder with a
	 * Range header and appends at the current length. Any reply other than 206 hands over to
	 * downFile, which restarts from zero. Exceptions are rethrown to run after the finally block
	 * closes the streams and connections.
	 */
	public void downFile_dd(final String urlStr, String idParam)
			throws Exception {

		if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(idParam)) {
			return;
		}
		downLoadFilePosition = 0;
		// 文件名称
		String FileName = "ddzad_" + idParam + ".apk";

		HttpURLConnection connTemp = null;
		HttpURLConnection conn = null;
		RandomAccessFile fos = null;
		InputStream inStream = null;
		try {
			URL urlStart = new URL(urlStr);
			connTemp = (HttpURLConnection) urlStart.openConnection();
			// getContentLength opens the connection, so timeouts and headers must be set before
			// it; identity encoding keeps the reported length equal to the file's bytes.
			connTemp.setConnectTimeout(1000 * 100); // 設定超時時間為100秒
			connTemp.setRequestProperty("Accept-Encoding", "identity");
			// 获取文件大小
			fsize = connTemp.getContentLength();
			// A length of -1 (unknown) or 0 aborts the task.
			if (fsize <= 0)
				throw new Exception("无法获取文件大小");

			// 获取下载地址和文件
			path = ApkFile.getDownPath();
			if (TextUtils.isEmpty(path)) {
				throw new Exception("请插入SD卡");
			}
			// 判断目录是否存在
			File localdir = new File(path);
			if (!localdir.exists()) {
				localdir.mkdir();
			}

			// path becomes the full file path, for example the download directory plus
			// "/ddzad_17.apk" for id 17, and is broadcast with every progress report.
			this.path += "/" + FileName;
			// 获取文件
			File localFile = new File(path);

			if (localFile.exists()) {

				// An existing file is treated as the start of the download, and its length becomes
				// the resume offset.
				downLoadFilePosition = (int) localFile.length();
			} else {
				localFile.createNewFile();
			}

			// 下载

			if (fsize > downLoadFilePosition) { // 设置断点续传，设置文件开始位置

				// A request is made only when bytes are missing: with fsize 1000000 and 400000
				// local bytes, the header is "bytes=400000-".
				URL url = new URL(urlStr);

				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(1000 * 100); // 設定超時時間為100秒
				conn.setRequestProperty("User-Agent", "PacificHttpClient");
				// Range: bytes = ( 开始字节- ) 结束字节
				String sProperty = "bytes=" + downLoadFilePosition + "-";

				conn.setRequestProperty("RANGE", sProperty);
				// "rwd" writes file content to storage synchronously; seek places new bytes after
				// the existing ones.
				fos = new RandomAccessFile(localFile, "rwd");
				fos.seek(downLoadFilePosition);

				// 获取文件大小
				conn.setRequestProperty("Accept-Encoding", "identity");
				// For a range request this is the remaining length, so the zero check applies only
				// when nothing is stored yet.
				int fileSize = conn.getContentLength();
				if (downLoadFilePosition == 0 && fileSize <= 0) {
					throw new Exception("无法获取文件大小");
				}

				conn.connect();
				int rcode = conn.getResponseCode();

				// 不支持断点续传
				if (rcode != HttpURLConnection.HTTP_PARTIAL) {
					// The server ignored the range, for example by answering 200 with the full
					// body, so downFile deletes the file and fetches from the start; this method's
					// finally block still closes its own resources.
					downFile(urlStr, idParam); // 使用全部下载方式
					return;
				}
				inStream = conn.getInputStream();

				if (inStream == null) {
					throw new Exception("无法获取文件");
				}
				// 通过Intent发送通知
				sendProgress(idParam, 0, downLoadFilePosition, path, apkurlid);

				byte[] buf = new byte[1024 * 10];
				int ch;
				int count = 0;
				// 循环读取
				while (true) {
					if (stopRequested) { // 如果请求停止,结束下载
						break;
					}
					count++;
					// Connectivity is rechecked every 100 reads rather than on every buffer;
					// losing the network ends the loop and leaves a partial file that the next run
					// resumes.
					if (count % 100 == 0) {
						// 检查网络链接
						if (!AndroidUtil.isConnect(context)) {
							sendMsg("网络连接异常，请检查网络");
							break;
						}
					}
					// read may fill fewer than the 10 KB of the buffer, so only ch bytes are
					// written.
					if ((ch = inStream.read(buf)) == -1) {
						break;
					}
					fos.write(buf, 0, ch);
					// A type-1 broadcast and a status upload follow every buffer.
					downLoadFilePosition = downLoadFilePosition + ch;
					// 通过Intent发送通知
					sendProgress(idParam, 1, downLoadFilePosition, path, apkurlid);
				}
			}
			return;
		} catch (Exception e) {
			throw e;

		} finally { // 释放资源
			if (inStream != null) {
				inStream.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (connTemp != null) {
				connTemp.disconnect();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Full download, used when ranges are not honoured. It always truncates and rewrites the file
	 * and uses longer timeouts (5 min connect, 30 min read) than the resumable path.
	 */
	public void downFile(final String urlStr, String idParam) throws Exception {
		if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(idParam)) {
			return;
		}
		downLoadFilePosition = 0;

		// 文件名称
		String FileName = "ddzad_" + idParam + ".apk";

		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream fos = null;
		try {
			// 获取下载地址和文件
			path = ApkFile.getDownPath();
			if (TextUtils.isEmpty(path)) {
				throw new Exception("请插入SD卡");
			}
			// 判断目录是否存在
			File localdir = new File(path);
			if (!localdir.exists()) {
				localdir.mkdir();
			}

			this.path += "/" + FileName;

			// 获取文件
			File localFile = new File(path);

			if (!localFile.exists()) {
				localFile.createNewFile();

			} else {
				// An existing partial file is discarded, so progress restarts at 0.
				localFile.delete();
				localFile.createNewFile();
			}

			URL url = new URL(urlStr);

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1000 * 60 * 5); // 設定超時時間為5分钟
			conn.setReadTimeout(1000 * 60 * 30); // 設定超時时间为30分钟
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setRequestProperty("Accept-Encoding", "identity");
			// 获取文件大小
			int fileSize = conn.getContentLength();
			if (downLoadFilePosition == 0 && fileSize <= 0) {
				throw new Exception("无法获取文件大小");
			}

			conn.connect();

			int rcode = conn.getResponseCode();

			// 请求失败
			if (rcode >= 400) {
				// Status codes of 400 and above abort; the body of any other code is saved as the
				// file.
				throw new Exception("请求失败:HTTP " + conn.getResponseCode());
			} else {
				inStream = conn.getInputStream();

				if (inStream == null) {
					throw new Exception("无法获取文件");
				}
				// false means overwrite, matching the fresh file created above.
				fos = new FileOutputStream(localFile, false); // 覆盖

				// 通过Intent发送通知
				sendProgress(idParam, 0, downLoadFilePosition, path, apkurlid);

				byte[] buf = new byte[1024 * 10];
				int ch;
				int count = 0;
				// 循环读取
				while (true) {
					if (stopRequested) { // 如果请求停止,结束下载
						break;
					}
					count = count + 1;
					// 经过几次循环
					if (count % 100 == 0) {
						// 检查网络链接
						if (!AndroidUtil.isConnect(context)) {
							sendMsg("网络连接异常，请检查网络");
							break;
						}
					}
					if ((ch = inStream.read(buf)) == -1) {
						break;
					}
					fos.write(buf, 0, ch);
					downLoadFilePosition = downLoadFilePosition + ch;
					// 通过Intent发送通知
					sendProgress(idParam, 1, downLoadFilePosition, path, apkurlid);

				}
				try {
					inStream.close();
				} catch (Exception ex) {

				}
				conn.disconnect();

			}
			return;
		} catch (Exception e) {
			throw e;

		} finally { // 释放资源
			if (conn != null) {
				conn.disconnect();
			}

			if (inStream != null) {
				inStream.close();
			}
			if (fos != null) {
				fos.close();
			}

		}
	}

	// 停止运行
	public void stopRequest() {
		// Sets the flag for loops that are between checks, and interrupts the worker so that a
		// Thread.sleep in run throws at once.
		stopRequested = true;
		if (runThread != null) {

			runThread.interrupt();
		}
	}

	// 计时停下
	public void stopRequestSleep() {
		// Blocks the calling thread for 5 s before stopping; if that sleep is interrupted, the
		// stop is skipped.
		try {
			Thread.sleep(5 * 1000);
			stopRequest();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stage codes used here: 0 download start, 1 bytes received, 4 app opened, 5 trial complete,
	 * -1 cancelled or failed. result carries the byte count for 0 and 1, and fsize otherwise.
	 */
	public void sendProgress(String adid, int type, int result, String path,
			int apkurlid) {
		try {
			Log.d("type-----", type + "");
			// Only non-negative stages are uploaded; during a download this runs for every buffer,
			// each time starting an async request when connected.
			if (type >= 0) {
				add_downloadinfo(type, apkurlid);

			}

			// The action name includes the ad id, so each receiver hears one ad only; the fsize
			// extra comes from the field, not from a parameter.
			Intent aintent = new Intent("adapkdownload" + adid);
			aintent.putExtra("adid", adid);
			aintent.putExtra("type", type); // 1刷新进度，-1取消任务
			aintent.putExtra("fsize", fsize);
			aintent.putExtra("result", result);
			aintent.putExtra("filepath", path);
			aintent.putExtra("apkurlid", apkurlid);
			context.sendBroadcast(aintent);

			// 试玩完成后检查奖励
			if (type == 5) {
				// Type 5 starts the reward-polling thread with the same public parameters.
				checkHasBonus(PubParam, PubParamKeyCode, adid);
			}

		}

		catch (Exception ex) {

		}
	}

	// 发送信息
	private void sendMsg(String msg) {
		// Posts to msgHandler so the toast is shown on the handler's thread instead of the worker.
		Message message = new Message();
		message.what = 0;
		Bundle b = new Bundle();
		b.putString("message", msg);
		message.setData(b);
		msgHandler.sendMessage(message);
	}

	// 广告状态上报
	private void add_downloadinfo(final int btype, final int apkurlid) {

		// Without a connection the report is dropped, not queued.
		if (AndroidUtil.isConnect(context)) {
			AsyncTaskUtils.doAsync(new CallEarliest<String>() {
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				public String call() throws Exception {
					// The form body is the public parameter string followed by adid, btype and
					// apkurlid. keycode is the MD5 of PubParamKeyCode with a fixed suffix
					// appended, and it is left out if hashing throws.
					String prarmstring = PubParam;
					prarmstring += "&adid=" + adid;
					prarmstring += "&btype=" + btype;
					prarmstring += "&apkurlid=" + apkurlid;

					String keycode = PubParamKeyCode;
					try {
						keycode = PCMd5.MD5(keycode + "SIGNING_SALT_PLACEHOLDER");
						prarmstring += "&keycode=" + keycode;
					} catch (Exception ex) {

					}
					return UrlUtil.postURL(prarmstring,
							UrlFinal.AD_DOWNLOADINFO_URL);
				}
			},

			new Callback<String>() {
				public void onCallback(String pCallbackValue) {

					try {

						JSONObject jsonobject = JsonUtil
								.JsonStringFormat(pCallbackValue);
						String status = jsonobject.getString("status");
						// Only a "0" status triggers local bookkeeping; other replies and parse
						// errors are ignored.
						if ("0".equals(status)) {

							// 试玩完成后删除opensecondMap和tasteAppMap中的记录
							if (btype == 5) {

								// After an accepted type-5 report the ad is removed from both
								// opensecondMap and tasteAppMap, but only when opensecondMap
								// exists and is non-empty.
								String opensecondMapStr = sharedPreferences
										.getString("opensecondMap", "");

								Map opensecondMap_database = null;
								if (null == opensecondMapStr
										|| "".equals(opensecondMapStr)) {

								} else {
									opensecondMap_database = JSON.parseObject(
											opensecondMapStr, Map.class);
								}

								if (opensecondMap_database != null
										&& opensecondMap_database.size() > 0) {

									opensecondMap_database.remove(adid);

									String tasteAppMapStr = sharedPreferences
											.getString("tasteAppMap", "");
									Map tasteAppMap = JSON.parseObject(
											tasteAppMapStr, Map.class);
									tasteAppMap.remove(adid);

									editor.putString("opensecondMap",
											JSON.toJSONString(opensecondMap_database))
											.commit();

									editor.putString("tasteAppMap",
											JSON.toJSONString(tasteAppMap))
											.commit();
								}
							}

							// items is expected to be a JSON array whose first element holds
							// ATYPE, PLAYLEVEL and DESCRIPTION.
							String jsonstring = jsonobject.getString("items");
							if (TextUtils.isEmpty(jsonstring)) {

							} else {

								JSONArray jsonarray = JsonUtil
										.JsonListFormat(jsonstring);
								if (jsonarray != null && jsonarray.length() > 0) {

									JSONObject item = (JSONObject) jsonarray
											.get(0);

									item.getString("ISMONITOR");
									// Only a type-4 reply with PLAYLEVEL above 0 and ATYPE 1 or 2
									// sets the trial length; a non-numeric value throws, and the
									// outer catch swallows it.
									String ATYPE = item.getString("ATYPE");
									String PLAYLEVEL = item
											.getString("PLAYLEVEL");
									String DESCRIPTION = item
											.getString("DESCRIPTION");

									// 打开应用后取得需要的试玩时长
									if (btype == 4
											&& Integer.valueOf(PLAYLEVEL) > 0
									&& (Integer.valueOf(ATYPE) == 1 || Integer
											.valueOf(ATYPE) == 2)) {

										// 赋值
										second = Integer.valueOf(PLAYLEVEL);
										// 持久化
										String secondMapStr = sharedPreferences
												.getString("secondMap", "");
										// second is stored per ad in secondMap as a number.
										if (!TextUtils.isEmpty(secondMapStr)) {
											Map secondMap = JSON.parseObject(
													secondMapStr, Map.class);
											secondMap.put(adid, second);
											editor.putString("secondMap",
													JSON.toJSONString(secondMap))
													.commit();

										} else {
											Map secondMap = new HashMap<>();
											secondMap.put(adid, second);
											editor.putString("secondMap",
													JSON.toJSONString(secondMap))
													.commit();
										}
										// 提示

										DESCRIPTION = URLDecoder
												.decode(DESCRIPTION);
										// DESCRIPTION arrives URL-encoded and is decoded before it
										// is shown as a toast.
										Log.d("DESCRIPTION:", DESCRIPTION + "");
										sendMsg(DESCRIPTION);

									}
								}
							}

						}

					} catch (Exception ex) {

					}
				}
			});
		}
	}

	// 监听是否有奖励
	private static void checkHasBonus(final String PubParam_param,
			final String PubParamKeyCode_param, final String adid_param) {
		// Polls on its own thread, independent of the worker, so polling continues after run
		// returns.
		Thread thread = new Thread() {
			public void run() {
				super.run();
				// A one-element array lets the anonymous callback signal success to the loop that
				// owns it.
				final boolean[] isBreakArray = { false };
				int times = 0;
				// Up to 60 rounds, 5 s apart. Each round fires an async request without waiting
				// for it, so a reply that sets the flag may arrive after further requests have
				// already been sent.
				while (!isBreakArray[0] && times++ < 60) {// 最多查询60次（约5分钟）
					try {
						Thread.sleep(5 * 1000);

						AsyncTaskUtils.doAsync(
								new CallEarliest<String>() {
									public void onCallEarliest() throws Exception {
									}
								},
								new Callable<String>() {
									public String call() throws Exception {
										String prarmstring_param = PubParam_param;
										prarmstring_param += "&adid="
												+ adid_param;

										String keycode_str = PubParamKeyCode_param;
										try {
											keycode_str = PCMd5
													.MD5(keycode_str
															+ "SIGNING_SALT_PLACEHOLDER");
											prarmstring_param += "&keycode="
													+ keycode_str;
										} catch (Exception ex) {

										}
										Log.d("------>url:",
												UrlFinal.tryADAwardMsg);
										return UrlUtil.postURL(
												prarmstring_param,
												UrlFinal.tryADAwardMsg);
									}
								},
								new Callback<String>() {
									public void onCallback(
											String pCallbackValue) {
										// A reply of "-1" is shown as a network failure, and
										// polling continues.
										if ("-1".equals(pCallbackValue)) {
											MyToast.Show(context,
													"网络链接失败，请检查网络", Toast.LENGTH_LONG);
										} else {
											try {
												JSONObject jsonobject = JsonUtil
														.JsonStringFormat(Uri
																.decode(pCallbackValue));
												String status = jsonobject
														.getString("status");
												String itemsString = jsonobject
														.getString("items");

												// On status "0" the first element of items is read
												// as a map of strings; ISREWARD "1" ends polling and
												// shows MSG.
												if ("0".equals(status)) {
													List<Map> list = JSON
															.parseObject(
																	itemsString,
																	List.class);
													Map<String, String> map = list
															.get(0);
													String ISREWARD = map
															.get("ISREWARD");
													String clicklink = map
															.get("CLICKLINK");
													String adid = map
															.get("ADID");
													String MSG = map.get("MSG");
													String ISSHOW = map
															.get("ISSHOW");

													if (!TextUtils
															.isEmpty(ISREWARD)
															&& "1".equals(ISREWARD)) {
														isBreakArray[0] = true;
														Toast.makeText(context,
																MSG, Toast.LENGTH_LONG).show();
														// 是否显示通知
														if (!TextUtils
																.isEmpty(ISSHOW)
																&& "1".equals(ISSHOW)) {
															// ISSHOW "1" also posts a notification that opens
															// AdWebView at CLICKLINK.
															setHasReward(
																	clicklink,
																	adid, MSG);
														}
													}
													Log.d("----pCallbackValue:",
															pCallbackValue);
												} else {
													// A non-zero status shows the server's msg, and
													// polling continues.
													String msg = jsonobject
															.getString("msg")
															.toString();

													MyToast.Show(context, msg,
															Toast.LENGTH_SHORT);

												}
											}

											catch (Exception ex) {
												MyToast.Show(context, "网络繁忙,请稍候重试",
														Toast.LENGTH_SHORT);
											}

										}

									}
								}

						);

					} catch (InterruptedException e) {
						// An interrupted sleep is shown as a toast but does not end the loop.
						e.printStackTrace();
						MyToast.Show(context, "错误代码:" + e, Toast.LENGTH_SHORT);
					}
				}
			}
		};
		thread.start();

	}

	// 显示奖励通知
	static void setHasReward(String clicklink, String adid, String MSG) {
		// Builds the notification with the legacy Notification constructor and setLatestEventInfo;
		// auto-cancel removes it when it is tapped.
		int icon = R.drawable.download_icon;
		CharSequence tickerText = MSG;
		long when = System.currentTimeMillis();
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);// 获取状态栏通知系统服务
		}

		Notification mNotification = new Notification(icon, tickerText, when);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context, AdWebView.class);
		notificationIntent.putExtra("adid", adid);
		notificationIntent.putExtra("clickurl", clicklink);

		// adid + 1 serves as both the PendingIntent request code and the notification id, so each
		// ad has one notification that is replaced on repeat. A non-numeric ad id throws
		// NumberFormatException, which the caller's catch turns into the busy toast.
		PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(adid) + 1,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		CharSequence contentTitle = "蛋蛋赚";
		CharSequence contentText = MSG;

		mNotification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		mNotificationManager.notify(Integer.parseInt(adid) + 1, mNotification);

	}

	/**
	 * Created during construction and bound to the constructing thread's Looper, so the
	 * constructor must run on a thread that has one for sendMsg toasts to appear.
	 */
	private final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			Log.d("------:handler message", message);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	};
}
