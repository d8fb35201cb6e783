package standin;

import standin.AppServer.Reply;
import standin.AppServer.Request;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the server of the offer wall in com.evlarel.publisher, which can't be had: its paths under "evlarel/"
 * on the same AppServer (the SDK's system property evlarel.host = the stand-in's host + "evlarel/"). Apps (id to
 * secret key) and offers are public state, started with the app WallDetail configures and two offers; each app user's
 * points and tasks are kept here. Calls are signed: verifier = MD5 of app id + secret + timestamp + udid + userID. Account calls answer
 * XML (Success, Amount, CurrencyName, ErrorMsg); the wall page and task requests carry their query encoded (URL-safe
 * Base64) in "d", and a task comes back as encoded JSON.
 */
public class WallEndpoints {
	/** An app to try: reward credited once the SDK reports a trial of total seconds. */
	public static class Offer {
		public String id, packageName, appName, notice = "", tip = "";
		public int type, delay, total, validDays = 1;
		public double reward;
		public final long created = System.currentTimeMillis() / 1000;
	}

	/** One user of one app. */
	public static class Account {
		public volatile boolean connected;
		public volatile double points;
		public volatile int wallViews;
		/** offers taken (id to time, s) and the ones credited */
		public final Map<String, Long> taken = new ConcurrentHashMap<String, Long>();
		public final Set<String> credited = ConcurrentHashMap.newKeySet();
	}

	public final Map<String, String> apps = new ConcurrentHashMap<String, String>();
	public final Map<String, Offer> offers = new ConcurrentHashMap<String, Offer>();
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	public volatile String currencyName = "金币";
	private final String base;
	private final AtomicLong orders = new AtomicLong(1000);

	private WallEndpoints(AppServer server) {
		this.base = server.host + "evlarel/";
	}

	public static WallEndpoints register(AppServer server) {
		WallEndpoints w = new WallEndpoints(server);
		server.on("evlarel/connect", w::connect);
		server.on("evlarel/get_amount", r -> w.amount(r, 0));
		server.on("evlarel/spend_amount", r -> w.amount(r, -1));
		server.on("evlarel/add_amount", r -> w.amount(r, 1));
		server.on("evlarel/wall", w::wall);
		server.on("evlarel/requesttask", w::requestTask);
		server.on("evlarel/apk", w::apk);
		server.on("evlarel/feedback", w::feedback);
		// the app as WallDetail configures it, and the offers the wall's advertisers hold
		w.apps.put("YOUR_APP_ID", "YOUR_SECRET_KEY");
		String[][] offers = {{"1", "com.example.reader", "阅读助手", "60", "30"}, {"2", "com.example.weather", "天气日历", "120", "50"}};
		for (String[] d : offers) {
			Offer o = new Offer();
			o.id = d[0];
			o.packageName = d[1];
			o.appName = d[2];
			o.total = Integer.parseInt(d[3]);
			o.reward = Double.parseDouble(d[4]);
			o.notice = "试玩" + o.total + "秒即得" + d[4] + w.currencyName;
			w.offers.put(o.id, o);
		}
		return w;
	}

	public Account account(String appId, String userId) {
		return accounts.computeIfAbsent(appId + "/" + userId, k -> new Account());
	}

	/** The caller's account when the app is known and the verifier matches; null otherwise. */
	private Account signed(Map<String, String> p) {
		String secret = apps.get(String.valueOf(p.get("app_id")));
		String sign = md5(p.get("app_id") + secret + p.get("timestamp") + p.get("udid") + p.get("userID"));
		return secret == null || !sign.equals(p.get("verifier")) ? null : account(p.get("app_id"), p.get("userID"));
	}

	Reply connect(Request r) {
		Account a = signed(r.params);
		if (a == null) {
			return xml(false, "ErrorMsg", "unknown app or bad verifier");
		}
		a.connected = true;
		return xml(true);
	}

	/** sign 0: the balance; 1 adds amount; -1 takes it off when the balance holds it. */
	Reply amount(Request r, int sign) {
		Account a = signed(r.params);
		if (a == null) {
			return xml(false, "ErrorMsg", "unknown app or bad verifier");
		}
		synchronized (a) {
			double amount = sign == 0 ? 0 : Double.parseDouble(r.get("amount"));
			if (amount < 0 || sign < 0 && amount > a.points) {
				return xml(false, "ErrorMsg", "余额不足");
			}
			a.points += sign * amount;
			return xml(true, "Amount", number(a.points), "CurrencyName", currencyName);
		}
	}

	/** The wall page: the offers with a link each to take it; 403 for an unknown app or a bad verifier. */
	Reply wall(Request r) {
		Map<String, String> p = decoded(r);
		Account a = p == null ? null : signed(p);
		if (a == null) {
			Reply no = Reply.html("<html><body>unknown app or bad verifier</body></html>");
			no.code = 403;
			return no;
		}
		a.wallViews++;
		StringBuilder page = new StringBuilder("<html><body><ul>");
		for (Offer o : offers.values()) {
			String d = encode("task_id=" + o.id + "&app_id=" + p.get("app_id") + "&userID=" + p.get("userID"));
			page.append("<li><a href=\"").append(base).append("requesttask?d=").append(d).append("\">")
					.append(o.appName).append(a.credited.contains(o.id) ? " ✓" : "").append("</a></li>");
		}
		return Reply.html(page.append("</ul></body></html>").toString());
	}

	/** Hands the user the task as encoded JSON; 404 for an unknown offer or app. */
	Reply requestTask(Request r) {
		Map<String, String> p = decoded(r);
		Offer o = p == null ? null : offers.get(String.valueOf(p.get("task_id")));
		if (o == null || !apps.containsKey(String.valueOf(p.get("app_id")))) {
			return notFound();
		}
		Account a = account(p.get("app_id"), p.get("userID"));
		long now = System.currentTimeMillis() / 1000;
		a.taken.putIfAbsent(o.id, now);
		String json = AppServer.toJson(AppServer.obj("id", o.id, "package_name", o.packageName,
				"download_url", base + "apk?id=" + o.id, "app_name", o.appName,
				"status", a.credited.contains(o.id) ? "done" : "", "notice", o.notice, "tip", o.tip, "type", o.type,
				"delay", o.delay, "total", o.total, "valid_days", o.validDays, "timestamp", o.created,
				"server_time", now));
		return Reply.text(encode(json));
	}

	/** The offer's package file (content derived from its package name). */
	Reply apk(Request r) {
		Offer o = offers.get(String.valueOf(r.get("id")));
		if (o == null) {
			return notFound();
		}
		// Unlike a real Android package, which is a ZIP archive the system can open and install,
		// this file is only filler bytes: the unit "PK" plus the package name is repeated to fill
		// 65536 bytes, with no archive structure. For com.example.reader the unit is 20 bytes, so
		// the file holds 3276 whole copies and then the first 16 bytes of one more.
		byte[] unit = ("PK" + o.packageName).getBytes(StandardCharsets.UTF_8);
		byte[] content = new byte[64 * 1024];
		for (int i = 0; i < content.length; i++) {
			content[i] = unit[i % unit.length];
		}
		return Reply.file(r, content, "application/vnd.android.package-archive");
	}

	/** A finished trial: credits the reward once for a task the user took. */
	Reply feedback(Request r) {
		Account a = signed(r.params);
		Offer o = offers.get(String.valueOf(r.get("task_id")));
		if (a == null || o == null) {
			return xml(false, "ErrorMsg", "[REMOVE]unknown task");
		}
		synchronized (a) {
			if (!a.taken.containsKey(o.id)) {
				return xml(false, "ErrorMsg", "[TIP]请先在应用墙领取任务");
			}
			if (!a.credited.add(o.id)) {
				return xml(false, "ErrorMsg", "[REMOVE]奖励已发放");
			}
			a.points += o.reward;
			return xml(true, "CurrencyName", currencyName, "ReceiveAmount", number(o.reward),
					"TotalAmount", number(a.points), "ServerOrderID", String.valueOf(orders.incrementAndGet()),
					"AppID", r.get("app_id"), "AppName", o.appName);
		}
	}

	private static Map<String, String> decoded(Request r) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			AppServer.parseForm(new String(Base64.getUrlDecoder().decode(r.get("d")), StandardCharsets.UTF_8), p);
			return p;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String encode(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String number(double v) {
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	/** &lt;Root&gt; with Success and the given tag/text pairs. */
	static Reply xml(boolean success, String... tagsAndTexts) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><Success>")
				.append(success).append("</Success>");
		for (int i = 0; i + 1 < tagsAndTexts.length; i += 2) {
			String text = String.valueOf(tagsAndTexts[i + 1]).replace("&", "&amp;").replace("<", "&lt;");
			sb.append('<').append(tagsAndTexts[i]).append('>').append(text).append("</").append(tagsAndTexts[i]).append('>');
		}
		Reply reply = Reply.text(sb.append("</Root>").toString());
		reply.contentType = "text/xml; charset=utf-8";
		return reply;
	}

	private static Reply notFound() {
		Reply r = Reply.text("not found");
		r.code = 404;
		return r;
	}
}
