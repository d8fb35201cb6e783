package standin;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Stand-in server state: the users, shared by every endpoint group. */
public class Accounts {
	public static class User {
		public String userid;
		public String token;
		public String name;
		public String password;
		public String deviceid;
		public String mobile = "";
		public String realname = "";
		public String idcard = "";
		public String cashPassword = "";
		/** gold eggs (betting), integer */
		public long eggs;
		/** eggs kept in the cash box */
		public long cash;
		/** money earned, yuan */
		public double yeggs;
		/** inviter and channel given at registration */
		public String tuid = "";
		public String pid = "";
		/** the SMS code last sent to the bound mobile, null when none is pending */
		public String smsCode;
		public String avatar = "";
		/** ids of the messages the user has read, and the newest one already announced */
		public final Set<String> readMessages = ConcurrentHashMap.newKeySet();
		public long announcedMessage;

		/** Adds to the money earned, kept in whole fen. */
		public synchronized void addYeggs(double yuan) {
			yeggs = Math.round((yeggs + yuan) * 100) / 100.0;
		}
	}

	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private final AtomicLong lastUserid = new AtomicLong(100000);

	/** The user whose userid and current token the request carries; null for an unknown user or a stale token. */
	public User current(AppServer.Request r) {
		User u = users.get(String.valueOf(r.get("userid")));
		return u != null && u.token != null && u.token.equals(r.get("token")) ? u : null;
	}

	/** A new user bound to the device, with a fresh token; the login name is the userid. */
	public User register(String deviceid) {
		User u = new User();
		u.userid = String.valueOf(lastUserid.incrementAndGet());
		u.name = u.userid;
		u.deviceid = deviceid;
		newToken(u);
		users.put(u.userid, u);
		return u;
	}

	/** Gives the user a new token; the one before turns stale. */
	public String newToken(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u.token;
	}

	/** The user known by this login name, mobile number or userid, or null. */
	public User find(String uid) {
		if (uid == null || uid.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (uid.equals(u.name) || uid.equals(u.mobile)) {
				return u;
			}
		}
		return users.get(uid);
	}
}
