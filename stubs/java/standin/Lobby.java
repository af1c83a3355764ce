// Plain stand-in of the game's server for local runs and tests: sign-in, sign-up and recovery,
// profile, friends, blacklist, search, ranks, chat rooms, whispers, mail and moderation.
package standin;

import baseapp.gphone.main.net.Msg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import standin.StandIn.Account;
import standin.StandIn.Conn;

class Lobby {
	static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	static final long DAY = 24 * 3600 * 1000L;

	static class Mail {
		final String id = "" + StandIn.nextId++, time = StandIn.now(), title, content;
		final Account from;	// null: "system"
		boolean read;

		Mail(Account from, String title, String content) {
			this.from = from;
			this.title = title;
			this.content = content;
		}

		String[] head(boolean withContent) {
			return new String[] {id, from == null ? "system" : from.uid, from == null ? "System" : from.name,
					from == null ? "999" : from.avatar, from == null ? "25" : "" + from.power, title, time, read ? "2" : "1",
					withContent ? content : ""};
		}
	}

	static class ChatRoom {
		String id, name, pw;
		int max;
		final List<Account> in = new ArrayList<>();

		String[] record() {
			return new String[] {name, id, "", "", "" + max, "" + in.size(), "", pw.isEmpty() ? "n" : "y", "12293"};
		}
	}

	static ChatRoom chatRoom(String name, String pw, int max) {
		ChatRoom r = new ChatRoom();
		r.id = "" + StandIn.nextId++;
		r.name = name;
		r.pw = pw;
		r.max = max;
		StandIn.chats.put(r.id, r);
		return r;
	}

	static String f(String[] v, int i) {
		return v != null && i < v.length && v[i] != null ? v[i] : "";
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void send(Account a, int t, String... v) {
		if (a != null && a.sess != null) a.sess.send(new Msg(t, v));
	}

	static int popLevel(Account a) {
		return a.pop / 100 + 1;
	}

	static int level(Account a) {
		return a.score / 10 + 1;
	}

	static int rank(Account a) {
		int r = 1;
		for (Account b : StandIn.accounts.values()) if (b.elo > a.elo) r++;
		return r;
	}

	static String[] user(Account a) {
		return new String[] {a.sess != null ? "2" : "", a.uid, a.avatar, a.name, "" + popLevel(a), "" + a.cash, "" + a.power, "Chess"};
	}

	static String[] chatRow(Account a, String text, String to) {
		return new String[] {a.uid, text, a.name, a.avatar, "2", "" + popLevel(a), "" + a.cash, "" + a.power, to};
	}

	static String[] stats(Account a) {
		String rank = "" + rank(a), last = "" + (a.lastRank == 0 ? rank : a.lastRank);
		a.lastRank = toInt(rank);
		return new String[] {"2", "Chess", a.uid, "" + a.count, "" + a.win, "" + a.lose, "" + a.tie, "" + a.quit, "" + a.dc,
				"" + level(a), "" + (10 - a.score % 10), "10", rank, last};
	}

	static void sendValues(Account a) {
		send(a, 2065, "" + popLevel(a), "" + (100 - a.pop % 100), "100", "" + a.cash, "" + a.power);
	}

	static void sendStats(Account a) {
		send(a, 2067, stats(a));
		send(a, 2070, "{\"elo\":" + a.elo + "}");
	}

	static void leaveChat(Account a) {
		if (a.chat != null) a.chat.in.remove(a);
		a.chat = null;
	}

	/** Before sign-in: 1536 sign in, 8208 sign up, 4515 recover. Replies here carry id -1. */
	static void anonymous(Conn c, int t, String[] v, int msgId) {
		if (t == 1536) {
			Account a = StandIn.byLogin(f(v, 0));
			long left = a == null ? 0 : a.suspended - System.currentTimeMillis();
			if (a == null || !a.pw.equals(f(v, 1))) c.write(new Msg(1024, new String[] {"wrong"}));
			else if (left > 0) c.write(new Msg(1024, new String[] {"ban", "" + Math.min(left / 60000 + 1, Integer.MAX_VALUE)}));
			else StandIn.signIn(c, a, msgId);
		} else if (t == 8208) {
			String email = f(v, 0).trim().toLowerCase(), name = f(v, 2).trim(), device = f(v, 4);
			int onDevice = 0;
			for (Account a : StandIn.accounts.values()) if (!device.isEmpty() && a.device.equals(device)) onDevice++;
			String[] r = StandIn.byLogin(email) != null ? new String[] {"exist"} : onDevice >= 10 ? new String[] {"max"}
					: !EMAIL.matcher(email).matches() || name.isEmpty() || name.length() > 10 ? new String[] {"error", "Invalid e-mail or name."} : null;
			if (r != null) {
				c.write(new Msg(8210, r));
				c.write(new Msg(768, null));
				return;
			}
			Account a = StandIn.account(email, f(v, 1), name);
			a.device = device;
			if (StandIn.accounts.containsKey(f(v, 7))) a.referrer = f(v, 7);
			c.write(new Msg(8210, new String[] {"done"}));
			StandIn.signIn(c, a, msgId);
		} else if (t == 4515) {
			c.write(new Msg(4516, new String[] {StandIn.byLogin(f(v, 0)) != null ? "done" : "not found"}));
			c.write(new Msg(768, null));
		}
	}

	static boolean can(Account a, Account b, int power) {
		return b != null && a.power >= power && b.power < a.power;
	}

	static void handle(Account a, int t, String[] v) {
		Account b = StandIn.accounts.get(f(v, 0));
		long now = System.currentTimeMillis();
		switch (t) {
		case 2340:
			for (ChatRoom r : StandIn.chats.values()) send(a, 2341, r.record());
			break;
		case 4135: {
			ChatRoom r = StandIn.chats.get(f(v, 0));
			String err = r == null ? "Chat room not found." : r.in.size() >= r.max && a.chat != r ? "Chat room is full."
					: !r.pw.equals(f(v, 1)) && a.chat != r ? "Wrong password." : null;
			if (err != null) {
				send(a, 4136, err);
				break;
			}
			if (a.chat != r) {
				leaveChat(a);
				r.in.add(a);
				a.chat = r;
			}
			String[] rec = r.record(), m = new String[rec.length + 1];
			m[0] = "success";
			System.arraycopy(rec, 0, m, 1, rec.length);
			send(a, 4136, m);
			break;
		}
		case 4099:
			if (a.chat != null) send(a, 4100, a.chat.id);
			leaveChat(a);
			break;
		case 2560:
		case 2816:
			if (a.muted > now) send(a, 4522, "You are muted.");
			else if (t == 2560 && a.chat != null) for (Account x : a.chat.in) send(x, 2561, chatRow(a, f(v, 0), ""));
			else if (t == 2816) {
				String[] row = chatRow(a, f(v, 0), f(v, 1));
				b = StandIn.accounts.get(f(v, 1));
				if (b != null && b != a && !b.black.contains(a)) send(b, 2817, row);
				send(a, 2817, row);
			}
			break;
		case 4441:
		case 4534:
			for (Mail m : a.mail) send(a, 4535, m.head(false));
			a.sess.send(new Msg(4535, null));
			break;
		case 4443:
		case 4447:
			for (Mail m : a.mail) if (m.id.equals(f(v, 0))) {
				m.read = true;
				if (t == 4447) a.mail.remove(m);
				if (t == 4443) send(a, 4444, m.id, m.content);
				else send(a, 4448, "removed");
				return;
			}
			send(a, t + 1, "error");
			break;
		case 4530:
			a.mail.clear();
			break;
		case 4445: {
			Account to = StandIn.accounts.get(f(v, 0));
			if (to == null) {
				send(a, 4446, "error");
			} else if (to.black.contains(a)) {
				send(a, 4446, "ignore");
			} else {
				Mail m = new Mail(a, f(v, 1), f(v, 2));
				to.mail.add(m);
				send(a, 4446, "sent");
				send(to, 4450, m.head(false));
			}
			break;
		}
		case 4428:
			for (Account x : a.friends) send(a, 4429, user(x));
			break;
		case 4430:
			for (Account x : a.black) send(a, 4431, user(x));
			break;
		case 4435:
			if (b == null || b == a) send(a, 4436, "error");
			else if (a.black.contains(b)) send(a, 4436, "comflict");
			else if (a.friends.contains(b)) send(a, 4436, "existed");
			else if (a.friends.size() >= 50) send(a, 4436, "max");
			else {
				a.friends.add(b);
				send(a, 4436, user(b));
			}
			break;
		case 4439:
			if (b == null || b == a) send(a, 4440, "error");
			else if (a.friends.contains(b)) send(a, 4440, "comflict");
			else if (a.black.contains(b)) send(a, 4440, "existed");
			else {
				a.black.add(b);
				send(a, 4440, user(b));
			}
			break;
		case 4432:
		case 4437:
			send(a, t + 1, (t == 4432 ? a.friends : a.black).remove(b) ? "removed" : "no");
			break;
		case 2056:
			if (b == null) {
				send(a, 2061, "");
				break;
			}
			send(a, 2059, "2", b.uid, b.avatar, b.name, "" + popLevel(b), "" + (100 - b.pop % 100), "100", "" + b.cash, "" + b.power, b.created, b.last);
			send(a, 2068, stats(b));
			send(a, 2071, "{\"elo\":" + b.elo + "}");
			send(a, 2057, b.uid);
			break;
		case 4400:
			ranks(a, f(v, 0), f(v, 1));
			break;
		case 12357: {
			int n = 0;
			for (Account x : StandIn.accounts.values()) if (n < 20 && x.name.toLowerCase().contains(f(v, 0).trim().toLowerCase())) {
				send(a, 12358, user(x));
				n++;
			}
			if (n == 0) a.sess.send(new Msg(12358, null));
			break;
		}
		case 2083:
			if (f(v, 0).toLowerCase().endsWith(".gif") && a.power < 5) send(a, 2084, "novip");
			else {
				a.avatar = f(v, 0);
				send(a, 2084, "done");
			}
			break;
		case 4549:
			a.name = f(v, 0).trim();
			send(a, 4550, "done");
			break;
		case 4457:
			if (a.pw.equals(f(v, 0))) {
				a.pw = f(v, 1);
				send(a, 4458, "pass");
			} else send(a, 4458, "fail", "The old password is not correct.");
			break;
		case 12312: {
			String email = f(v, 0).trim();
			Account other = StandIn.byLogin(email);
			if (!EMAIL.matcher(email).matches()) send(a, 12313, "error");
			else if (other != null && other != a) send(a, 12313, "exist");
			else {
				a.login = email;
				send(a, 12313, "success", email);
			}
			break;
		}
		case 12304:
			if (b == null || b == a) send(a, 12305, "wrong", "set");
			else if (!a.referrer.isEmpty()) send(a, 12305, "exist", "set");
			else {
				a.referrer = b.uid;
				send(a, 12305, "done", "set");
			}
			break;
		case 12308: {
			int n = 0;
			for (Account x : StandIn.accounts.values()) if (x.referrer.equals(a.uid)) n++;
			send(a, 12309, "" + n);
			break;
		}
		case 4518:
		case 4520: {
			String time = f(v, 1);
			int need = time.equals("permanent") ? 25 : time.equals("1440") ? (t == 4518 ? 15 : 20) : (t == 4518 ? 10 : 15);
			boolean ok = can(a, b, need);
			if (ok) {
				long until = time.equals("permanent") ? Long.MAX_VALUE : now + toInt(time) * 60000L;
				if (t == 4518) b.muted = until;
				else {
					b.suspended = until;
					if (b.sess != null) StandIn.kick(b);
				}
			}
			send(a, t + 1, ok ? "done" : "failed");
			break;
		}
		case 12320:
		case 12325: {
			boolean ok = can(a, b, 10) && (t == 12320) != b.avatar.equals("flagged");
			if (ok) {
				if (t == 12320) b.oldAvatar = b.avatar;
				b.avatar = t == 12320 ? "flagged" : b.oldAvatar;
				send(b, 2063, "2", b.uid, b.avatar, b.name, b.created, b.last, b.login);
			}
			send(a, t + 1, ok ? "done" : "failed");
			break;
		}
		case 12334:
		case 12339:
			if (can(a, b, 20)) {
				int n = toInt(f(v, 1));
				if (t == 12334) {
					b.cash += n;
					send(b, 4455, "" + n, f(v, 2), "" + b.cash);
				} else {
					b.pop += n;
					send(b, 4547, "" + n, f(v, 2), "" + popLevel(b), "" + (100 - b.pop % 100), "100");
				}
			}
			break;
		}
	}

	/** 4400 [range, type]: row 0 is the asking user, then the top ten; 4401 ends the list. */
	static void ranks(Account a, String range, String type) {
		long since = System.currentTimeMillis() - (range.equals("daily") ? DAY : range.equals("weekly") ? 7 * DAY
				: range.equals("monthly") ? 30 * DAY : range.equals("yearly") ? 365 * DAY : Long.MAX_VALUE / 2);
		List<Account> list = new ArrayList<>();
		for (Account x : StandIn.accounts.values()) {
			boolean played = false;
			for (long[] g : x.gains) played |= g[0] >= since;
			if (played || type.equals("cash") || type.equals("popularity")) list.add(x);
		}
		list.sort(Comparator.comparingLong(x -> -value(x, type, since)));
		int me = list.indexOf(a);
		row(a, a, 0, me < 0 ? list.size() + 1 : me + 1, type, since);
		for (int i = 0; i < list.size() && i < 10; i++) row(a, list.get(i), i + 1, i + 1, type, since);
		send(a, 4401, type);
	}

	static long value(Account x, String type, long since) {
		long score = 0;
		for (long[] g : x.gains) if (g[0] >= since) score += g[1];
		return type.equals("score") ? score : type.equals("cash") ? x.cash : type.equals("popularity") ? x.pop : x.elo;
	}

	static void row(Account to, Account x, int id, int rank, String type, long since) {
		send(to, 4402, "" + id, "" + rank, x.uid, x.name, x.avatar, "" + popLevel(x), "" + value(x, type, since), "" + x.cash,
				"" + x.win, "" + x.lose, "" + x.tie, "" + x.quit, "" + x.power);
	}
}
