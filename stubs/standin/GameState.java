package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the 0-27 lottery: issue n is drawn at BASE + n * PERIOD from three random digits whose sum (0-27) is
 * the result; betting on it closes CLOSE before. Draws are made when their time has come (on each request and by
 * the server's timer), and each draw settles that issue's bets. Callers synchronize on the instance.
 */
public class GameState {
	static final long PERIOD = 300000L;
	static final long CLOSE = 30000L;
	/** 2015-01-01 00:00 UTC */
	static final long BASE = 1420070400000L;
	/** Added to the system clock; moving it forward makes the draws that fall due happen on the next request. */
	public static volatile long clockOffset;
	/** Ways three digits make each sum, out of 1000. */
	static final int[] WAYS = { 1, 3, 6, 10, 15, 21, 28, 36, 45, 55, 63, 69, 73, 75, 75, 73, 69, 63, 55, 45, 36, 28, 21, 15,
			10, 6, 3, 1 };
	/** Odds in hundredths: a fair 1000 / ways less a 5% margin, rounded down. */
	public static final long[] ODDS = new long[28];
	static {
		for (int i = 0; i < 28; i++) {
			ODDS[i] = 95000 / WAYS[i];
		}
	}
	/** Codes sent by SMS, by mobile number (the stand-in's SMS gateway). */
	public static final Map<String, Sms> sms = new ConcurrentHashMap<String, Sms>();

	public static class Sms {
		public String userid;
		public String code;
		public long time;
	}

	static class Bet {
		final long[] eggs = new long[28];
		long time;
	}

	static class Issue {
		final int number;
		int[] digits;
		final Map<String, Bet> bets = new LinkedHashMap<String, Bet>();

		Issue(int number) {
			this.number = number;
		}

		int result() {
			return digits[0] + digits[1] + digits[2];
		}

		long pot() {
			long sum = 0;
			for (Bet b : bets.values()) {
				sum += total(b.eggs);
			}
			return sum;
		}

		/** Bets placed so far: the numbers bet on, over every user's bet. */
		long placed() {
			long count = 0;
			for (Bet b : bets.values()) {
				for (long e : b.eggs) {
					count += e > 0 ? 1 : 0;
				}
			}
			return count;
		}
	}

	static class Mode {
		int id;
		String name;
		long[] eggs;
		int win;
		int lose;
	}

	static class Auto {
		boolean running;
		int modeId;
		int start;
		int maxTime;
		String maxEggs = "";
		String minEggs = "";
		int next;
		int last = -1;
		int done;
	}

	static class Player {
		final Map<Integer, Mode> modes = new LinkedHashMap<Integer, Mode>();
		Auto auto;
		long[] lastBet = new long[28];
		String freeDay = "";
		int freeCount;
	}

	final Accounts accounts;
	final TreeMap<Integer, Issue> issues = new TreeMap<Integer, Issue>();
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	final Random random = new Random();
	int nextModeId = 1;

	GameState(Accounts accounts) {
		this.accounts = accounts;
	}

	static long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	static long openTime(int n) {
		return BASE + n * PERIOD;
	}

	/** The earliest issue not yet drawn; it and the next two are the ones listed for betting. */
	static int firstUndrawn() {
		return (int) ((now() - BASE) / PERIOD) + 1;
	}

	/** The earliest issue still taking bets. */
	static int firstOpen() {
		return (int) ((now() + CLOSE - BASE) / PERIOD) + 1;
	}

	static boolean bettable(int n) {
		return n >= firstOpen() && n <= firstUndrawn() + 2;
	}

	static long total(long[] eggs) {
		long sum = 0;
		for (long e : eggs) {
			sum += e;
		}
		return sum;
	}

	static long payout(Bet b, int result) {
		return b.eggs[result] * ODDS[result] / 100;
	}

	static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	Player player(String userid) {
		Player p = players.get(userid);
		if (p == null) {
			p = new Player();
			players.put(userid, p);
		}
		return p;
	}

	Issue issue(int n) {
		Issue i = issues.get(n);
		if (i == null) {
			i = new Issue(n);
			issues.put(n, i);
		}
		return i;
	}

	/** The issue, drawn and settled first if its time has come. */
	Issue draw(int n) {
		Issue i = issue(n);
		if (i.digits == null && openTime(n) <= now()) {
			i.digits = new int[] { random.nextInt(10), random.nextInt(10), random.nextInt(10) };
			for (Map.Entry<String, Bet> e : i.bets.entrySet()) {
				Accounts.User u = accounts.users.get(e.getKey());
				if (u != null) {
					u.eggs += payout(e.getValue(), i.result());
				}
			}
		}
		return i;
	}

	String detail(Issue i) {
		return i.digits[0] + "+" + i.digits[1] + "+" + i.digits[2] + "=" + i.result();
	}

	/** Takes the eggs and adds them to the user's bet on issue n; returns why not, or null when placed. */
	String bet(Accounts.User u, int n, long[] eggs) {
		if (!bettable(n)) {
			return "第" + n + "期不在投注时间内";
		}
		long sum = total(eggs);
		if (sum <= 0) {
			return "请输入投注金蛋";
		}
		if (sum > u.eggs) {
			return "金蛋不足，本次投注需要" + sum + "金蛋";
		}
		u.eggs -= sum;
		Issue i = issue(n);
		Bet b = i.bets.get(u.userid);
		if (b == null) {
			b = new Bet();
			b.time = now();
			i.bets.put(u.userid, b);
		}
		for (int k = 0; k < 28; k++) {
			b.eggs[k] += eggs[k];
		}
		player(u.userid).lastBet = eggs.clone();
		return null;
	}

	/** Draws every issue that has come due and carries on each running auto-play. */
	synchronized void tick() {
		for (Issue i : new ArrayList<Issue>(issues.headMap(firstUndrawn()).values())) {
			draw(i.number);
		}
		for (Map.Entry<String, Player> e : players.entrySet()) {
			Auto a = e.getValue().auto;
			Accounts.User u = accounts.users.get(e.getKey());
			if (a == null || !a.running || u == null) {
				continue;
			}
			Map<Integer, Mode> modes = e.getValue().modes;
			if (a.last >= 0) {
				Issue last = issues.get(a.last);
				if (last.digits == null) {
					continue;
				}
				Mode m = modes.get(a.modeId);
				Bet b = last.bets.get(u.userid);
				if (m != null && b != null) {
					a.modeId = payout(b, last.result()) > total(b.eggs) ? m.win : m.lose;
				}
				a.last = -1;
			}
			Mode m = modes.get(a.modeId);
			if (a.done >= a.maxTime || m == null || a.maxEggs.length() > 0 && u.eggs >= Long.parseLong(a.maxEggs)
					|| a.minEggs.length() > 0 && u.eggs <= Long.parseLong(a.minEggs)) {
				a.running = false;
				continue;
			}
			int n = Math.max(a.next, firstOpen());
			if (n <= firstUndrawn() + 2) {
				if (bet(u, n, m.eggs) != null) {
					a.running = false;
					continue;
				}
				a.last = n;
				a.next = n + 1;
				a.done++;
			}
		}
	}

	/** Net eggs (payout less stake) of the user's settled bets whose draw time lies in [from, to). */
	long net(String userid, long from, long to) {
		long sum = 0;
		for (Issue i : issues.values()) {
			Bet b = i.bets.get(userid);
			if (b != null && i.digits != null && openTime(i.number) >= from && openTime(i.number) < to) {
				sum += payout(b, i.result()) - total(b.eggs);
			}
		}
		return sum;
	}

	/** Start of today, yesterday, this and last week (Monday), month and year, in that order. */
	static long[] periods() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long[] p = new long[8];
		List<Calendar> starts = new ArrayList<Calendar>();
		for (int k = 0; k < 4; k++) {
			starts.add((Calendar) c.clone());
		}
		starts.get(1).add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		starts.get(2).set(Calendar.DAY_OF_MONTH, 1);
		starts.get(3).set(Calendar.DAY_OF_YEAR, 1);
		int[] units = { Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };
		for (int k = 0; k < 4; k++) {
			p[2 * k] = starts.get(k).getTimeInMillis();
			starts.get(k).add(units[k], -1);
			p[2 * k + 1] = starts.get(k).getTimeInMillis();
		}
		return p;
	}
}
