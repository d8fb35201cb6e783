package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import standin.Accounts.User;
import standin.AppServer.Reply;
import standin.AppServer.Request;
import standin.GameState.Auto;
import standin.GameState.Bet;
import standin.GameState.Issue;
import standin.GameState.Mode;
import standin.GameState.Player;

/**
 * Endpoints of the 0-27 lottery screens (activity.xy28): issues and odds, bets and their reports, modes,
 * auto-play, free eggs, the cash box and the phone binding. Every one needs a logged-in user (else status -8);
 * refusals come back as status "1" (or the code the screen branches on) with a msg.
 */
public class GameEndpoints {
	/** Relief granted per claim, the balance under which it may be claimed, and the claims a day. */
	static final long FREE_EGGS = 1000;
	static final long FREE_BELOW = 5000;
	static final int FREE_PER_DAY = 10;
	static final long CODE_VALID = 300000L;

	interface UserEndpoint {
		Reply handle(User u, Request r) throws Exception;
	}

	public static void register(AppServer server, Accounts accounts) {
		final GameState g = new GameState(accounts);
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				g.tick();
			}
		}, 5000, 5000);

		on(server, g, "webservice/account/getEggsInfo.ashx",
				(u, r) -> ok("eggs", u.eggs, "cash", u.cash, "hasmobile", u.mobile.isEmpty() ? "0" : "1"));
		on(server, g, "webservice/account/inCashbox.ashx", (u, r) -> {
			Long cash = number(r.get("cash"));
			if (cash == null || cash <= 0 || cash > u.eggs) {
				return fail("1", "存入数量须在1到" + u.eggs + "之间");
			}
			u.eggs -= cash;
			u.cash += cash;
			return ok("msg", "操作成功");
		});
		on(server, g, "webservice/account/outCashbox.ashx", (u, r) -> {
			String pwd = u.cashPassword.isEmpty() ? u.password : u.cashPassword;
			if (pwd == null || !pwd.equals(r.get("pwd"))) {
				return fail("2", "小金库密码错误");
			}
			Long cash = number(r.get("cash"));
			if (cash == null || cash <= 0 || cash > u.cash) {
				return fail("1", "取出数量须在1到" + u.cash + "之间");
			}
			u.cash -= cash;
			u.eggs += cash;
			return ok("msg", "操作成功");
		});

		on(server, g, "webservice/play/getVolumeList.ashx", (u, r) -> {
			int size = positive(r.get("pageSize"), 20);
			long from = (long) (positive(r.get("pageNum"), 1) - 1) * size;
			int top = GameState.firstUndrawn() + 2;
			List<Object> list = new ArrayList<Object>();
			for (long k = from; k < from + size && top - k >= 0; k++) {
				int n = (int) (top - k);
				Issue i = g.draw(n);
				Bet b = i.bets.get(u.userid);
				Map<String, Object> m = AppServer.obj("lid", n, "number", n, "openTime",
						GameState.format(GameState.openTime(n), "yyyy-MM-dd HH:mm:ss"), "isInvest", b == null ? "0" : "1");
				if (i.digits != null) {
					m.put("isOpen", "1");
					m.put("tmoney", b == null ? "" : GameState.payout(b, i.result()) - GameState.total(b.eggs));
					m.put("openResultDetail", g.detail(i));
					m.put("openResult", i.result());
				} else {
					m.put("isOpen", "0");
					m.put("tmoney", "");
					m.put("OpenDown", seconds(GameState.openTime(n)));
					m.put("countDown", Math.max(0, seconds(GameState.openTime(n) - GameState.CLOSE)));
				}
				list.add(m);
			}
			return ok("list", list);
		});
		on(server, g, "webservice/play/getInvestInfo.ashx", (u, r) -> {
			Long n = number(r.get("volume"));
			if (n == null || n > GameState.firstUndrawn() + 2) {
				return fail("1", "第" + r.get("volume") + "期尚未开始");
			}
			Issue i = g.draw(n.intValue());
			Map<String, Object> info = AppServer.obj("isOpen", "1", "number", n);
			if (i.digits == null) {
				Bet b = i.bets.get(u.userid);
				info = AppServer.obj("isOpen", "0", "isInvest", b == null ? "0" : "1", "investEggs",
						join(b == null ? new long[28] : b.eggs), "lresult", g.detail(g.draw(GameState.firstUndrawn() - 1)),
						"tmoney", i.pot(), "number", i.placed(), "sumperson", i.bets.size(), "teggs",
						b == null ? 0 : GameState.total(b.eggs), "countDown",
						Math.max(0, seconds(GameState.openTime(i.number) - GameState.CLOSE)));
			}
			List<Object> modes = new ArrayList<Object>();
			for (Mode m : g.player(u.userid).modes.values()) {
				modes.add(AppServer.obj("name", m.name, "eggs", join(m.eggs)));
			}
			return ok("eggs", u.eggs, "cash", u.cash, "volumeInfo", info, "selfModeList", modes);
		});
		on(server, g, "webservice/play/refreshOdds.ashx", (u, r) -> {
			StringBuilder odds = new StringBuilder();
			for (long o : GameState.ODDS) {
				odds.append(odds.length() == 0 ? "" : ",").append(o / 100).append('.').append(o % 100 < 10 ? "0" : "")
						.append(o % 100);
			}
			return ok("odds", odds.toString());
		});
		on(server, g, "webservice/play/getLastInvestMode.ashx",
				(u, r) -> ok("lastInvestMode", join(g.player(u.userid).lastBet)));
		on(server, g, "webservice/play/28insert.ashx", (u, r) -> {
			Long n = number(r.get("volume"));
			long[] eggs = eggs(r.get("eggs"));
			Long total = number(r.get("totaleggs"));
			if (n == null || eggs == null || total == null || total != GameState.total(eggs)) {
				return fail("1", "投注数据有误");
			}
			String refused = g.bet(u, n.intValue(), eggs);
			return refused == null ? ok("msg", "投注成功") : fail("1", refused);
		});
		on(server, g, "webservice/play/getVolumeInfo.ashx", (u, r) -> {
			Long n = number(r.get("volume"));
			if (n == null) {
				return fail("1", "期号有误");
			}
			Issue i = g.draw(n.intValue());
			if (i.digits == null) {
				return ok("isOpen", "0", "number", n);
			}
			Bet b = i.bets.get(u.userid);
			return ok("isOpen", "1", "openTime", GameState.format(GameState.openTime(i.number), "yyyy-MM-dd HH:mm:ss"),
					"openResult", i.result(), "number", i.pot(), "isInvest", b == null ? "0" : "1", "investEggs",
					join(b == null ? new long[28] : b.eggs), "revenue", b == null ? 0 : GameState.payout(b, i.result()));
		});

		on(server, g, "webservice/play/getAllReport.ashx", (u, r) -> {
			long[] p = GameState.periods();
			long end = Long.MAX_VALUE;
			String id = u.userid;
			return ok("today", g.net(id, p[0], end), "yestoday", g.net(id, p[1], p[0]), "thisWeek", g.net(id, p[2], end),
					"lastWeek", g.net(id, p[3], p[2]), "thisMonth", g.net(id, p[4], end), "lastMonth",
					g.net(id, p[5], p[4]), "this year", g.net(id, p[6], end), "last year", g.net(id, p[7], p[6]));
		});
		on(server, g, "webservice/play/getNumReport.ashx", (u, r) -> {
			List<Object> list = new ArrayList<Object>();
			for (Issue i : g.issues.descendingMap().values()) {
				Bet b = i.bets.get(u.userid);
				if (b != null) {
					list.add(AppServer.obj("num", i.number, "itime", GameState.format(b.time, "yyyy-MM-dd HH:mm:ss"), "total",
							i.digits == null ? 0 : GameState.payout(b, i.result()) - GameState.total(b.eggs), "status",
							i.digits == null ? "1" : "2"));
				}
			}
			return ok("list", page(list, r));
		});
		on(server, g, "webservice/play/getDayReport.ashx", (u, r) -> {
			Map<String, Long> days = new LinkedHashMap<String, Long>();
			for (Issue i : g.issues.descendingMap().values()) {
				Bet b = i.bets.get(u.userid);
				if (b != null && i.digits != null) {
					days.merge(GameState.format(GameState.openTime(i.number), "yyyy-MM-dd"),
							GameState.payout(b, i.result()) - GameState.total(b.eggs), Long::sum);
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, Long> d : days.entrySet()) {
				list.add(AppServer.obj("day", d.getKey(), "total", d.getValue()));
			}
			return ok("list", page(list, r));
		});

		on(server, g, "webservice/play/getModes.ashx", (u, r) -> {
			List<Object> list = new ArrayList<Object>();
			for (Mode m : g.player(u.userid).modes.values()) {
				list.add(AppServer.obj("modeid", m.id, "name", m.name, "eggs", join(m.eggs), "winModeid", m.win, "loseModeid", m.lose));
			}
			return ok("list", list);
		});
		on(server, g, "webservice/play/createMode.ashx", (u, r) -> {
			Map<Integer, Mode> modes = g.player(u.userid).modes;
			String name = r.get("name") == null ? "" : r.get("name").trim();
			long[] eggs = eggs(r.get("eggs"));
			String refused = name.isEmpty() ? "请输入模式名称" : checkMode(modes, 0, name, eggs);
			if (refused != null) {
				return fail("1", refused);
			}
			Mode m = new Mode();
			m.id = g.nextModeId++;
			m.name = name;
			m.eggs = eggs;
			m.win = m.id;
			m.lose = m.id;
			modes.put(m.id, m);
			return ok("msg", "保存成功");
		});
		on(server, g, "webservice/play/updateMode.ashx", (u, r) -> {
			Map<Integer, Mode> modes = g.player(u.userid).modes;
			Mode m = modes.get(id(r.get("modeid")));
			Integer win = id(r.get("winmodeid"));
			Integer lose = id(r.get("losemodeid"));
			if (m == null || !modes.containsKey(win) || !modes.containsKey(lose)) {
				return fail("1", "模式不存在");
			}
			// an empty name or amount list leaves that part as it was
			String name = r.get("modename") == null || r.get("modename").trim().isEmpty() ? m.name
					: r.get("modename").trim();
			String given = r.get("eggs");
			long[] eggs = given == null || given.isEmpty() ? m.eggs : eggs(given);
			String refused = checkMode(modes, m.id, name, eggs);
			if (refused != null) {
				return fail("1", refused);
			}
			m.name = name;
			m.eggs = eggs;
			m.win = win;
			m.lose = lose;
			return ok("msg", "保存成功");
		});
		on(server, g, "webservice/play/deleteMode.ashx", (u, r) -> {
			Player p = g.player(u.userid);
			Mode m = p.modes.get(id(r.get("modeid")));
			if (m == null) {
				return fail("1", "模式不存在");
			}
			if (p.auto != null && p.auto.running && p.auto.modeId == m.id) {
				return fail("1", "自动投注正在使用该模式，请先停止自动投注");
			}
			p.modes.remove(m.id);
			for (Mode o : p.modes.values()) {
				o.win = o.win == m.id ? o.id : o.win;
				o.lose = o.lose == m.id ? o.id : o.lose;
			}
			return ok("msg", "删除成功");
		});

		on(server, g, "webservice/play/Auto28.ashx", (u, r) -> {
			Auto a = g.player(u.userid).auto;
			return ok("isAutoPlay", a != null && a.running ? "1" : "0");
		});
		on(server, g, "webservice/play/getAutoRule.ashx", (u, r) -> {
			Player p = g.player(u.userid);
			Auto a = p.auto;
			Mode m = a == null ? null : p.modes.get(a.modeId);
			if (m == null && !p.modes.isEmpty()) {
				m = p.modes.values().iterator().next();
			}
			boolean running = a != null && a.running;
			return ok("startMode", m == null ? "" : m.name, "startModeID", m == null ? "" : m.id, "startNumber",
					running ? a.start : GameState.firstOpen(), "maxTime", a == null ? "" : a.maxTime, "maxEggs",
					a == null ? "" : a.maxEggs, "minEggs", a == null ? "" : a.minEggs);
		});
		on(server, g, "webservice/play/startAutoPlay.ashx", (u, r) -> {
			Player p = g.player(u.userid);
			Mode m = p.modes.get(id(r.get("startmodeid")));
			Long start = number(r.get("startvolume"));
			Long max = number(r.get("maxtime"));
			String maxEggs = r.get("maxeggs") == null ? "" : r.get("maxeggs").trim();
			String minEggs = r.get("mineggs") == null ? "" : r.get("mineggs").trim();
			if (m == null) {
				return fail("1", "请选择投注模式");
			}
			if (start == null || start < GameState.firstOpen()) {
				return fail("1", "开始期号必须大于或等于" + GameState.firstOpen());
			}
			if (max == null || max < 1 || max > 5000) {
				return fail("1", "投注期数须在1-5000之间");
			}
			if (!maxEggs.matches("\\d{0,15}") || !minEggs.matches("\\d{0,15}")) {
				return fail("1", "金蛋上下限须为整数");
			}
			if (GameState.total(m.eggs) > u.eggs) {
				return fail("1", "金蛋不足，该模式每期需要" + GameState.total(m.eggs) + "金蛋");
			}
			Auto a = new Auto();
			a.running = true;
			a.modeId = m.id;
			a.start = start.intValue();
			a.next = a.start;
			a.maxTime = max.intValue();
			a.maxEggs = maxEggs;
			a.minEggs = minEggs;
			p.auto = a;
			g.tick();
			return ok("msg", "自动投注已开启");
		});
		on(server, g, "webservice/play/stopAutoPlay.ashx", (u, r) -> {
			Auto a = g.player(u.userid).auto;
			if (a != null) {
				a.running = false;
			}
			return ok("msg", "自动投注已停止");
		});

		on(server, g, "webservice/play/getFreeEggs.ashx", (u, r) -> {
			if (u.mobile.isEmpty()) {
				return fail("-1", "您还未完成手机绑定，不能领取救济！");
			}
			if (u.eggs + u.cash >= FREE_BELOW) {
				return fail("1", "您的金蛋（含小金库）已有" + (u.eggs + u.cash) + "，只有金蛋少于" + FREE_BELOW + "的蛋友才可以领取救济。");
			}
			Player p = g.player(u.userid);
			String today = GameState.format(GameState.now(), "yyyy-MM-dd");
			if (!today.equals(p.freeDay)) {
				p.freeDay = today;
				p.freeCount = 0;
			}
			if (p.freeCount >= FREE_PER_DAY) {
				return fail("2", "今天已领取" + p.freeCount + "次救济，每天最多" + FREE_PER_DAY + "次");
			}
			p.freeCount++;
			u.eggs += FREE_EGGS;
			return ok("msg", "领取成功，获得" + FREE_EGGS + "金蛋，今天还可领取" + (FREE_PER_DAY - p.freeCount) + "次");
		});

		on(server, g, "WebService/base/getMobileCode.ashx", (u, r) -> {
			String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
			if (!mobile.matches("1\\d{10}")) {
				return fail("1", "请输入正确的手机号码");
			}
			for (User o : accounts.users.values()) {
				if (o != u && mobile.equals(o.mobile)) {
					return fail("1", "该手机号码已被绑定");
				}
			}
			GameState.Sms s = new GameState.Sms();
			s.userid = u.userid;
			s.code = String.format("%06d", g.random.nextInt(1000000));
			s.time = GameState.now();
			GameState.sms.put(mobile, s);
			// The code is only printed to standard output and kept in GameState.sms. No text
			// message goes to the phone, unlike the real service, so a client or test has to read
			// the code from the console or from that map.
			System.out.println("SMS to " + mobile + ": " + s.code);
			return ok("msg", "验证码已发送");
		});
		on(server, g, "WebService/base/verifyMobileCode.ashx", (u, r) -> codeValid(u, r) ? ok("msg", "验证成功")
				: fail("1", "验证码错误或已过期"));
		on(server, g, "webservice/base/updateRealName.ashx", (u, r) -> {
			String realname = r.get("realname") == null ? "" : r.get("realname").trim();
			String idcard = r.get("idcard") == null ? "" : r.get("idcard").trim();
			if (realname.isEmpty() || !idcard.matches("\\d{15}|\\d{17}[\\dXx]")) {
				return fail("1", "请输入正确的姓名和身份证号码");
			}
			if (!codeValid(u, r)) {
				return fail("1", "验证码错误或已过期");
			}
			GameState.sms.remove(r.get("mobile"));
			u.mobile = r.get("mobile");
			u.realname = realname;
			u.idcard = idcard;
			return ok("msg", "手机绑定成功");
		});
	}

	static void on(AppServer server, final GameState g, String path, final UserEndpoint e) {
		server.on(path, r -> {
			synchronized (g) {
				g.tick();
				User u = g.accounts.current(r);
				return u == null ? fail("-8", "登录已失效，请重新登录") : e.handle(u, r);
			}
		});
	}

	static boolean codeValid(User u, Request r) {
		GameState.Sms s = GameState.sms.get(String.valueOf(r.get("mobile")));
		return s != null && s.userid.equals(u.userid) && s.code.equals(r.get("verifycode"))
				&& GameState.now() - s.time <= CODE_VALID;
	}

	/** Why a mode can't be saved under that name and amounts, or null. */
	static String checkMode(Map<Integer, Mode> modes, int id, String name, long[] eggs) {
		if (eggs == null || GameState.total(eggs) < 1 || GameState.total(eggs) > 100000000) {
			return "模式金蛋总数须在1-100000000之间";
		}
		for (Mode o : modes.values()) {
			if (o.id != id && o.name.equals(name)) {
				return "模式名称已存在";
			}
		}
		return null;
	}

	static int seconds(long time) {
		return (int) Math.ceil((time - GameState.now()) / 1000.0);
	}

	static Long number(String s) {
		try {
			long n = Long.parseLong(s.trim());
			return n < 0 || n > Integer.MAX_VALUE ? null : n;
		} catch (Exception e) {
			return null;
		}
	}

	static Integer id(String s) {
		Long n = number(s);
		return n == null ? null : n.intValue();
	}

	static int positive(String s, int otherwise) {
		Long n = number(s);
		return n == null || n < 1 ? otherwise : n.intValue();
	}

	/** 28 non-negative amounts, comma separated (a trailing comma allowed), or null. */
	static long[] eggs(String s) {
		String[] parts = s == null ? new String[0] : s.split(",");
		if (parts.length != 28) {
			return null;
		}
		long[] eggs = new long[28];
		for (int i = 0; i < 28; i++) {
			Long n = number(parts[i]);
			if (n == null) {
				return null;
			}
			eggs[i] = n;
		}
		return eggs;
	}

	static String join(long[] values) {
		StringBuilder sb = new StringBuilder();
		for (long v : values) {
			sb.append(sb.length() == 0 ? "" : ",").append(v);
		}
		return sb.toString();
	}

	static List<Object> page(List<Object> all, Request r) {
		int size = positive(r.get("pageSize"), 20);
		long from = Math.min(all.size(), (long) (positive(r.get("pageNum"), 1) - 1) * size);
		return all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	static Reply ok(Object... kv) {
		Map<String, Object> m = AppServer.obj("status", "0");
		m.putAll(AppServer.obj(kv));
		return Reply.text(AppServer.toJson(m));
	}

	static Reply fail(String status, String msg) {
		return Reply.text(AppServer.toJson(AppServer.obj("status", status, "msg", msg)));
	}
}
