package standin;

import standin.Accounts.User;
import standin.AppServer.Reply;
import standin.AppServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static standin.AppServer.obj;

/**
 * The app-server endpoints of the start, the account, try-ad tasks, updates, the lock screen, the buy lobby, sharing,
 * the avatar and the web pages. Content (notice, latest version, messages, ads, lock-screen ads) is public state that
 * whoever runs the stand-in fills in; replies are computed from it and from the users in {@link Accounts}.
 */
public class AppEndpoints {
	/** The notice shown at start until the user confirms its id. */
	public static class Notice {
		public String id, title, msg, btntext, btnclick;
	}

	/** A pushed message, to every user (userid null) or to one. */
	public static class Message {
		public long id;
		public String userid, contenttitle, noticetitle, content, url;
	}

	/** A try-an-app task: buttontype "2" download/install, "3" trial; reward in yuan after a trial of playlevel s. */
	public static class Ad {
		public String adid, name, buttonname, buttontype = "3", packageName, description = "", atype = "1";
		public int apkurlid, playlevel;
		public double reward;
		/** users who had the app on the phone before the task (no reward for them) */
		public final java.util.Set<String> hadApp = ConcurrentHashMap.newKeySet();
	}

	/** A lock-screen ad; openurl is what a left swipe opens. */
	public static class Screen {
		public String id, lasttime, openurl = "", showprice = "0", intro = "", stype = "1", backto = "", period = "60";
		/** the picture's address; null: the stand-in's own picture of this ad */
		public String picurl;
		public boolean show = true;
	}

	/** Goods a page may have the user pay for with Alipay; price in yuan. */
	public static class Goods {
		public String name, body = "";
		public double price;
	}

	static class Task {
		boolean opened, ineligible, rewarded;
		final List<String> events = new CopyOnWriteArrayList<String>();
	}

	static class Unlock {
		double amount;
		long expires;
		boolean claimed;
	}

	public final Accounts accounts;
	public final String host;
	public volatile Notice notice;
	/** the newest app version (null: the clients' own is the newest) and the oldest one still allowed to run */
	public volatile String latestVersion, minVersion;
	public volatile String releaseNote = "";
	public volatile String wechatAppId = "", wechatAppSecret = "";
	public volatile int unlockMinutes = 5;
	public final List<Message> messages = new CopyOnWriteArrayList<Message>();
	public final Map<String, Ad> ads = new ConcurrentHashMap<String, Ad>();
	public final List<Screen> screens = new CopyOnWriteArrayList<Screen>();
	public final Map<String, Goods> goods = new ConcurrentHashMap<String, Goods>();
	private final AtomicLong lastOrder = new AtomicLong();
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	private final Map<String, Unlock> unlocks = new ConcurrentHashMap<String, Unlock>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final AtomicLong lastImage = new AtomicLong();
	private final Random random = new Random();

	private AppEndpoints(AppServer server, Accounts accounts) {
		this.accounts = accounts;
		this.host = server.host;
	}

	public static AppEndpoints register(AppServer server, Accounts accounts) {
		AppEndpoints a = new AppEndpoints(server, accounts);
		server.on("WebService/gonggao/getGongGaoInfo.ashx", a::notice);
		server.on("WebService/base/versionCheck.ashx", a::versionCheck);
		server.on("download/app.apk", a::appApk);
		server.on("webservice/account/UnreadMsgCount.ashx", a::unreadCount);
		server.on("webservice/base/appmsg_list.ashx", a::pushMessage);
		server.on("webservice/base/USER_REG.ashx", a::register);
		server.on("WebService/base/LoginPlus.ashx", a::login);
		server.on("WebService/base/autologinplus.ashx", a::autoLogin);
		server.on("WebService/account/usertype.ashx", a::userInfo);
		server.on("WebService/account/getBindMobileNo.ashx", a::bindMobileNo);
		server.on("WebService/account/getPhoneCode.ashx", a::phoneCode);
		server.on("WebService/UploadImg/UploadImg.ashx", a::upload);
		server.on("WebService/UploadImg/img.ashx", a::image);
		server.on("WebService/TryAD/try_AD_ButtonInfo.ashx", a::adInfo);
		server.on("WebService/TryAD/try_AD_ButtonRecord_new.ashx", a::adRecord);
		server.on("WebService/TryAD/try_AD_Limit.ashx", a::adLimit);
		server.on("WebService/TryAD/try_AD_AwardMsg.ashx", a::adAwardMsg);
		server.on("download/ad.apk", a::adApk);
		server.on("WebService/sp/sp_getpiclist.ashx", a::screenList);
		server.on("WebService/sp/sp_SingleScreen.ashx", a::singleScreen);
		server.on("WebService/sp/sp_UnlockMoney.ashx", a::unlockMoney);
		server.on("WebService/sp/sp_awardmoney.ashx", a::awardMoney);
		server.on("WebService/sp/pic.ashx", a::picture);
		server.on("WebService/Buy/Buy.ashx", a::buy);
		server.on("webservice/activity/201408cj_sharetext.ashx", a::shareText);
		server.on("WebService/share/GetShareConfig_Android.ashx", a::shareConfig);
		server.on("WebService/AliPay/AliPay_GetGoodsInfo.ashx", a::goodsInfo);
		String[][] pages = {{"page/Index/Index.aspx", "首页"}, {"page/duobao/DB_Index.aspx", "夺宝"},
				{"page/prize/index/prize_index.aspx", "领奖中心"}, {"page/prize/duiba/duiba.aspx", "兑吧"},
				{"page/MyAccount/MyAccount_New.aspx", "我的蛋"}, {"page/ShiTu/ShiTu_Index_New.aspx", "收徒"},
				{"page/TryAD/TryAD_List/TryAD_List.aspx", "试玩任务"}, {"page/TryAD/TryAD_List/TryAD_List.aspx&intask=1", "试玩任务"},
				{"page/TryAD/TryAD_List/TryAD_List_KS.aspx", "快速任务"}, {"page/TryAD/TryAD_List/TryAD_List_OfferWall.aspx", "联盟任务"},
				{"page/TryAD/TryAD_Info.aspx", "任务详情"}, {"page/play/PG28Trend.aspx", "幸运28走势图"},
				{"IndexMainStatic/pc28/gz.html", "幸运28规则"}, {"page/Task/Task_index.aspx", "赚蛋任务"},
				{"page/MyAccount/MyData/MyData_Forget_Password.aspx", "忘记密码"}, {"page/MyAccount/MyData/MyData_BindMobile.aspx", "绑定手机"},
				{"page/MyAccount/MyData/MyData_MobileBind.aspx", "绑定手机"}, {"page/prize/prize_dh/prize_dh_jd.aspx", "兑换金蛋"},
				{"page/Buy/Buy_Index.aspx", "购彩大厅"}};
		for (String[] p : pages) {
			final String title = p[1];
			server.on(p[0], r -> Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body><h1>" + title + "</h1></body></html>"));
		}
		return a;
	}

	// ---- start: notice, version, messages

	Reply notice(Request r) {
		Notice n = notice;
		return n == null ? Reply.text("") : Reply.json("id", n.id, "title", n.title, "msg", n.msg, "btntext", n.btntext, "btnclick", n.btnclick);
	}

	Reply versionCheck(Request r) {
		String latest = latestVersion, min = minVersion;
		int need = latest == null || compareVersions(s(r, "v"), latest) >= 0 ? 0
				: min != null && compareVersions(s(r, "v"), min) < 0 ? 2 : 1;
		return Reply.json("status", "0", "msg", need == 0 ? "已是最新版本" : "发现新版本" + latest, "needUpdate", need,
				"releaseNote", enc(need == 0 ? "" : releaseNote), "updateUrl", need == 0 ? "" : host + "download/app.apk?v=" + enc(latest));
	}

	Reply appApk(Request r) throws IOException {
		return s(r, "v").equals(latestVersion) ? Reply.file(r, apk("com.yt.pcdd_android", latestVersion), "application/vnd.android.package-archive") : missing();
	}

	Reply unreadCount(Request r) {
		User u = accounts.current(r);
		if (u == null) {
			return relogin();
		}
		int count = 0;
		Message newest = null;
		for (Message m : messages) {
			if ((m.userid == null || m.userid.equals(u.userid)) && !u.readMessages.contains(String.valueOf(m.id))) {
				count++;
				if (m.id > u.announcedMessage && (newest == null || m.id > newest.id)) {
					newest = m;
				}
			}
		}
		if (newest != null) {
			u.announcedMessage = newest.id;
		}
		return Reply.json("status", "0", "unreadmsgcount", count, "showmsgstr", newest == null ? "" : newest.noticetitle);
	}

	/** The newest message for everyone or for the user bound to the polling device; msg: how many of them are unread. */
	Reply pushMessage(Request r) {
		String deviceid = s(r, "deviceid");
		Message newest = null;
		int unread = 0;
		for (Message m : messages) {
			User to = m.userid == null ? null : accounts.users.get(m.userid);
			if (m.userid == null || to != null && deviceid.equals(to.deviceid)) {
				if (to == null || !to.readMessages.contains(String.valueOf(m.id))) {
					unread++;
				}
				if (newest == null || m.id > newest.id) {
					newest = m;
				}
			}
		}
		if (newest == null) {
			return Reply.json("status", "1", "msg", "暂无新消息");
		}
		return Reply.json("status", "0", "id", String.valueOf(newest.id), "contenttitle", newest.contenttitle, "noticetitle",
				newest.noticetitle, "content", newest.content, "url", newest.url == null ? "" : newest.url, "msg", String.valueOf(unread));
	}

	// ---- account

	Reply register(Request r) {
		User u = accounts.register(s(r, "deviceid"));
		u.tuid = s(r, "tuid");
		u.pid = s(r, "pid");
		return Reply.json("status", "0", "userid", u.userid, "token", u.token);
	}

	/** Log-in by name, mobile or userid; a new device of a user with a bound mobile needs the SMS code first. */
	Reply login(Request r) {
		User u = accounts.find(s(r, "uid"));
		if (u == null || u.password == null || !u.password.equals(s(r, "pwd"))) {
			return Reply.json("status", "1", "msg", "帐号或密码错误");
		}
		String deviceid = s(r, "deviceid");
		synchronized (u) {
			if (!s(r, "mobilecode").isEmpty()) {
				if (!s(r, "mobilecode").equals(u.smsCode)) {
					return Reply.json("status", "1", "msg", "验证码错误");
				}
				u.smsCode = null;
			} else if (u.deviceid != null && !u.deviceid.equals(deviceid) && !u.mobile.isEmpty()) {
				return Reply.json("status", "0", "userid", u.userid, "token", "", "isrelogin", "1", "mobile", u.mobile);
			}
			u.deviceid = deviceid;
			accounts.newToken(u);
			return Reply.json("status", "0", "userid", u.userid, "token", u.token, "isrelogin", "0", "mobile", u.mobile);
		}
	}

	/** Valid with the current token, or from the device the last user (cid) is bound to; gives a fresh token. */
	Reply autoLogin(Request r) {
		User u = accounts.current(r);
		User last = accounts.users.get(s(r, "cid"));
		if (u == null && last != null && last.deviceid != null && last.deviceid.equals(s(r, "deviceid"))) {
			u = last;
		}
		if (u == null) {
			return Reply.json("status", "1", "msg", "自动登录失败，请重新登录");
		}
		accounts.newToken(u);
		return Reply.json("status", "0", "userid", u.userid, "token", u.token);
	}

	Reply userInfo(Request r) {
		User u = accounts.current(r);
		if (u == null) {
			return relogin();
		}
		boolean perfect = !u.mobile.isEmpty() && !u.realname.isEmpty() && !u.idcard.isEmpty();
		return Reply.json("status", "0", "items", Arrays.asList(obj("ISMOBILE", u.mobile.isEmpty() ? 0 : 1, "YEGGS", u.yeggs,
				"GOLDEGGS", u.eggs, "PERFECT", perfect ? 1 : 0)));
	}

	Reply bindMobileNo(Request r) {
		User u = accounts.users.get(s(r, "userid"));
		if (u == null || u.mobile.isEmpty()) {
			return Reply.json("status", "1", "msg", "该帐号未绑定手机");
		}
		return Reply.json("status", "0", "mobileno", masked(u.mobile));
	}

	Reply phoneCode(Request r) {
		User u = accounts.users.get(s(r, "userid"));
		if (u == null || u.mobile.isEmpty()) {
			return Reply.json("status", "1", "msg", "该帐号未绑定手机");
		}
		u.smsCode = String.format("%06d", random.nextInt(1000000));
		return Reply.json("status", "0", "msg", "验证码已发送至" + masked(u.mobile));
	}

	Reply upload(Request r) {
		User u = accounts.current(r);
		if (u == null) {
			return relogin();
		}
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(s(r, "Stream"));
		} catch (IllegalArgumentException e) {
			img = new byte[0];
		}
		if (!"1".equals(r.get("IsStream")) || img.length == 0) {
			return Reply.json("status", "1", "msg", "图片上传失败");
		}
		String id = String.valueOf(lastImage.incrementAndGet());
		images.put(id, img);
		u.avatar = host + "WebService/UploadImg/img.ashx?id=" + id;
		return Reply.json("status", "0", "imgurl", u.avatar);
	}

	Reply image(Request r) {
		byte[] img = images.get(s(r, "id"));
		return img == null ? missing() : Reply.file(r, img, "image/jpeg");
	}

	// ---- try-ad tasks

	Reply adInfo(Request r) {
		User u = accounts.current(r);
		Ad ad = ads.get(s(r, "adid"));
		if (u == null || ad == null) {
			return u == null ? relogin() : noAd();
		}
		Task t = task(u, ad);
		return Reply.json("status", "0", "items", Arrays.asList(obj("ISSHOW", "1", "BUTTONTYPE", ad.buttontype,
				"V_BUTTONNAME", enc(ad.buttonname), "APPURL", enc(host + "download/ad.apk?adid=" + ad.adid), "PAGENAME", ad.packageName,
				"ADNAME", enc(ad.name), "ISBIND", t.ineligible || t.rewarded || ad.hadApp.contains(u.userid) ? "0" : "1", "APPURLID", ad.apkurlid)));
	}

	/** Task events: 0 download started, 1 downloading, 2 downloaded, 4 opened, 5 trial time reached (pays once after 4). */
	Reply adRecord(Request r) {
		User u = accounts.current(r);
		Ad ad = ads.get(s(r, "adid"));
		if (u == null || ad == null) {
			return u == null ? relogin() : noAd();
		}
		Task t = task(u, ad);
		String btype = s(r, "btype");
		t.events.add(btype);
		synchronized (t) {
			if ("4".equals(btype)) {
				t.opened = true;
			} else if ("5".equals(btype) && t.opened && !t.ineligible && !t.rewarded) {
				t.rewarded = true;
				u.addYeggs(ad.reward);
			}
		}
		return Reply.json("status", "0", "items", Arrays.asList(obj("ISMONITOR", t.ineligible || t.rewarded ? "0" : "1",
				"ATYPE", ad.atype, "PLAYLEVEL", ad.playlevel, "DESCRIPTION", enc(ad.description))));
	}

	/** The app was on the phone before the task: no reward for this user. */
	Reply adLimit(Request r) {
		User u = accounts.current(r);
		Ad ad = ads.get(s(r, "adid"));
		if (u == null || ad == null) {
			return u == null ? relogin() : noAd();
		}
		task(u, ad).ineligible = true;
		return Reply.json("status", "0", "msg", "已记录");
	}

	Reply adAwardMsg(Request r) {
		User u = accounts.current(r);
		Ad ad = ads.get(s(r, "adid"));
		if (u == null || ad == null) {
			return Reply.json("status", u == null ? "-8" : "1", "msg", u == null ? "登录已失效，请重新登录" : "该任务不存在", "items", new ArrayList<Object>());
		}
		boolean paid = task(u, ad).rewarded;
		return Reply.json("status", "0", "items", Arrays.asList(obj("ISREWARD", paid ? "1" : "0",
				"CLICKLINK", host + "page/TryAD/TryAD_Info.aspx?adid=" + ad.adid, "ADID", ad.adid,
				"MSG", paid ? ad.name + "试玩奖励" + AppServer.toJson(ad.reward) + "元已到账" : "完成试玩后发放奖励", "ISSHOW", paid ? "1" : "0")));
	}

	Reply adApk(Request r) throws IOException {
		Ad ad = ads.get(s(r, "adid"));
		return ad == null ? missing() : Reply.file(r, apk(ad.packageName, "1.0"), "application/vnd.android.package-archive");
	}

	// ---- lock screen

	Reply screenList(Request r) {
		List<Object> items = new ArrayList<Object>();
		for (Screen sc : screens) {
			items.add(screenItem(sc));
		}
		return Reply.json("status", "0", "items", items);
	}

	Reply singleScreen(Request r) {
		for (Screen sc : screens) {
			if (sc.id.equals(s(r, "sid"))) {
				return Reply.json("status", "0", "items", Arrays.asList(screenItem(sc)));
			}
		}
		return Reply.json("status", "1", "msg", "锁屏广告不存在");
	}

	/** The user's unlock reward: the one still open, else a new random amount valid for unlockMinutes. */
	Reply unlockMoney(Request r) {
		User u = accounts.current(r);
		if (u == null) {
			return relogin();
		}
		long now = System.currentTimeMillis();
		Unlock o = unlocks.get(u.userid);
		if (o == null || o.claimed || o.expires <= now) {
			o = new Unlock();
			o.amount = (1 + random.nextInt(10)) / 100.0;
			o.expires = now + unlockMinutes * 60000L;
			unlocks.put(u.userid, o);
		}
		return Reply.json("status", "0", "items", Arrays.asList(obj("UNLOCKMONEY", o.amount, "OVERTIME", (o.expires - now + 59999) / 60000)));
	}

	/** Claims the open unlock reward, at most the amount issued. */
	Reply awardMoney(Request r) {
		User u = accounts.current(r);
		if (u == null) {
			return relogin();
		}
		Unlock o = unlocks.get(u.userid);
		double amount;
		try {
			amount = Double.parseDouble(s(r, "awardAmount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		synchronized (this) {
			if (o == null || o.claimed || o.expires <= System.currentTimeMillis() || amount <= 0) {
				return Reply.json("status", "1", "msg", "奖励已领取或已过期");
			}
			o.claimed = true;
		}
		double paid = Math.min(amount, o.amount);
		u.addYeggs(paid);
		return Reply.json("status", "0", "msg", "解锁获得" + AppServer.toJson(paid) + "元");
	}

	/** A plain picture, its colour taken from the id. */
	Reply picture(Request r) throws IOException {
		BufferedImage img = new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = s(r, "id").hashCode() & 0xffffff;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Reply.file(r, out.toByteArray(), "image/png");
	}

	// ---- buy lobby, sharing

	Reply buy(Request r) {
		User u = accounts.current(r);
		return u == null ? relogin() : Reply.json("status", "0", "Url", enc(host + "page/Buy/Buy_Index.aspx?userid=" + u.userid));
	}

	/** The user's invitation: text with the money earned, a link carrying the user as inviter, a picture. */
	Reply shareText(Request r) {
		User u = accounts.current(r);
		if (u == null) {
			return relogin();
		}
		return Reply.json("status", "0", "title", "一起来赚钱", "text", "我已经赚了" + AppServer.toJson(u.yeggs) + "元，快来和我一起赚吧！",
				"imageurl", u.avatar.isEmpty() ? host + "WebService/sp/pic.ashx?id=" + u.userid : u.avatar,
				"url", host + "page/ShiTu/ShiTu_Index_New.aspx?tuid=" + u.userid);
	}

	Reply shareConfig(Request r) {
		return accounts.current(r) == null ? relogin() : Reply.json("status", "0", "AppId", wechatAppId, "AppSecret", wechatAppSecret);
	}

	/** A new order of the goods asked for, for this user: what the app hands Alipay. */
	Reply goodsInfo(Request r) {
		User u = accounts.current(r);
		Goods g = goods.get(s(r, "goodsid"));
		if (u == null || g == null) {
			return u == null ? relogin() : Reply.json("status", "1", "msg", "该商品不存在");
		}
		return Reply.json("status", "0", "orderNo", u.userid + "-" + lastOrder.incrementAndGet(), "SNAME", g.name, "GBODY", g.body,
				"PAY_MONEY", String.format("%.2f", g.price), "NOTIFY_URL", host + "WebService/AliPay/notify.ashx",
				"INPUT_CHARSET", "utf-8", "IT_B_PAY", "30m", "RETURN_URL", host, "SIGN_TYPE", "RSA");
	}

	// ---- helpers

	/** The task events (btype values) a user's app reported for an ad, in order. */
	public List<String> taskEvents(String userid, String adid) {
		Task t = tasks.get(userid + "/" + adid);
		return t == null ? new ArrayList<String>() : t.events;
	}

	private Task task(User u, Ad ad) {
		return tasks.computeIfAbsent(u.userid + "/" + ad.adid, k -> new Task());
	}

	private Map<String, Object> screenItem(Screen sc) {
		return obj("ID", sc.id, "LASTTIME", sc.lasttime, "PICURL", sc.picurl != null ? sc.picurl : host + "WebService/sp/pic.ashx?id=" + enc(sc.id), "OPENURL", sc.openurl,
				"SHOWPRICE", sc.showprice, "INTRO", sc.intro, "STYPE", sc.stype, "BACKTO", sc.backto, "PERIOD", sc.period, "ISSHOW", sc.show ? "1" : "0");
	}

	private static Reply relogin() {
		return Reply.json("status", "-8", "msg", "登录已失效，请重新登录");
	}

	private static Reply noAd() {
		return Reply.json("status", "1", "msg", "该任务不存在");
	}

	private static Reply missing() {
		Reply r = Reply.text("not found");
		r.code = 404;
		return r;
	}

	private static String s(Request r, String name) {
		String v = r.get(name);
		return v == null ? "" : v;
	}

	/** URL-encoded with %20 for spaces, so that Uri.decode and URLDecoder agree. */
	private static String enc(String v) {
		try {
			return URLEncoder.encode(v == null ? "" : v, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String masked(String mobile) {
		return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** A zip entry with a fixed time, so that the same file is served byte for byte on every request (Range resumes). */
	private static ZipEntry entry(String name) {
		ZipEntry e = new ZipEntry(name);
		e.setTime(1420070400000L);
		return e;
	}

	/** A small APK-shaped zip: a manifest naming the package and version, and some code-sized content. */
	static byte[] apk(String packageName, String version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(entry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + packageName + "\" android:versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(entry("classes.dex"));
		byte[] code = new byte[64 * 1024];
		new Random((packageName + version).hashCode()).nextBytes(code);
		zip.write(code);
		zip.close();
		return bytes.toByteArray();
	}
}
