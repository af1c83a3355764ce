// Plain stand-in of the game's server for local runs and tests; it is not the real server.
// Listens on 13305 (version check, plain frames), 13304 (game, ciphered frames), 80 and 443 (FileHost);
// all state is in memory. Requests are answered by Lobby and Games.
package standin;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.net.Msg;
import baseapp.gphone.main.net.XmlMsg;
import baseapp.gphone.main.util.D;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandIn {
	static final Map<String, Account> accounts = new LinkedHashMap<>();	// by uid
	static final Map<String, Session> sessions = new HashMap<>();		// by session id (1800)
	static final Map<String, Games.Room> games = new LinkedHashMap<>();
	static final Map<String, Lobby.ChatRoom> chats = new LinkedHashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();			// file host: URL path -> bytes
	static final Set<String> overTls = new HashSet<>();					// file host: URL paths asked for over HTTPS
	static final Set<Conn> conns = new HashSet<>();
	static final List<Thread> acceptors = new ArrayList<>();
	static String requiredVersion;
	static int nextUid, nextId;
	static ScheduledExecutorService timer;
	static ServerSocket gameSocket, infoSocket;

	static class Account {
		String uid, login, pw, name, avatar = "", oldAvatar = "", device = "", referrer = "", created, last = "";
		int power, pop, cash = 100, elo = 1200, count, win, lose, tie, quit, dc, score, lastRank;
		long muted, suspended;
		final List<long[]> gains = new ArrayList<>();	// {time, score gained} per match
		final Set<Account> friends = new LinkedHashSet<>(), black = new LinkedHashSet<>();
		final List<Lobby.Mail> mail = new ArrayList<>();
		final Map<Integer, Integer> received = new HashMap<>();	// how many of each type, for tests
		Session sess;
		Games.Room room;
		Lobby.ChatRoom chat;
	}

	/** A signed-in user. Outgoing ids run 0..999 per sign-in; unacknowledged messages are kept for resync. */
	static class Session {
		String id;
		Account acc;
		Conn conn;
		int sendId, recvNext;
		final LinkedList<Msg> log = new LinkedList<>();
		ScheduledFuture<?> expiry;

		void send(Msg m) {
			m.SetId(sendId);
			sendId = (sendId + 1) % 1000;
			log.add(m);
			if (log.size() > 900) log.removeFirst();
			if (conn != null) conn.write(m);
		}

		void resendFrom(int id) {
			boolean on = false;
			for (Msg m : log) {
				on |= m.GetId() == id;
				if (on) conn.write(m);
			}
		}
	}

	static class Conn extends Thread {
		final Socket socket;
		final boolean plain;
		final OutputStream out;
		Session sess;

		Conn(Socket s, boolean plain) throws IOException {
			socket = s;
			this.plain = plain;
			out = s.getOutputStream();
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] tag = plain ? XmlMsg.NORMAL_XML_CLOSE_TAG_BYTE_ARRAY : XmlMsg.CYPHER_XML_CLOSE_TAG_BYTE_ARRAY;
			byte[] all = new byte[0], buf = new byte[4096];
			try {
				InputStream in = socket.getInputStream();
				int n, cut;
				while ((n = in.read(buf)) > 0) {
					all = Arrays.copyOf(all, all.length + n);
					System.arraycopy(buf, 0, all, all.length - n, n);
					while ((cut = D.searchForByteArray(all, tag)) > 0) {
						byte[] f = Arrays.copyOf(all, cut);
						all = Arrays.copyOfRange(all, cut, all.length);
						Msg m = XmlMsg.convertToMsg(plain ? f : XmlMsg.decryptBytes(f, f.length, BaseConfig.CYPHER_DELTA));
						if (m != null) synchronized (StandIn.class) {
							try {
								handle(this, m);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				if (!socket.isClosed()) e.printStackTrace();
			}
			close();
			synchronized (StandIn.class) { lost(this); }
		}

		void write(Msg m) {
			try {
				byte[] b = frame(m);
				if (!plain) XmlMsg.encryptBytes(b, b.length, BaseConfig.CYPHER_DELTA);
				out.write(b);
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try { socket.close(); } catch (IOException e) { }
		}
	}

	/** The client's reader drops the link on more than 2048 bytes of an unfinished frame: keep every frame within 2 KB by cutting the longest field. */
	static byte[] frame(Msg m) throws Exception {
		byte[] b = XmlMsg.convertToByteArray(m);
		String[] v = m.GetMsgStrings();
		while (b.length > 2048 && v != null) {
			int j = 0;
			for (int i = 1; i < v.length; i++) if (Lobby.f(v, i).length() > Lobby.f(v, j).length()) j = i;
			if (v[j] == null || v[j].isEmpty()) break;
			v[j] = v[j].substring(0, Math.max(0, v[j].length() - (b.length - 2048) - 1));
			b = XmlMsg.convertToByteArray(m);
		}
		return b;
	}

	static void handle(Conn c, Msg m) {
		int t = m.GetType();
		String[] v = m.GetMsgStrings();
		if (c.plain) {
			if (t == 1280) {
				boolean old = requiredVersion != null && compareVersions(Lobby.f(v, 1), requiredVersion) < 0;
				c.write(new Msg(512, new String[] {old ? "0" : "1", old ? "Version " + requiredVersion + " is required." : "", "on", "{}"}));
			}
			return;
		}
		Session s = c.sess;
		if (t == 4501) {
			bind(c, v);
		} else if (s == null) {
			Lobby.anonymous(c, t, v, m.GetId());
		} else if (s.conn == c) {
			if (m.GetId() >= 0) s.recvNext = (m.GetId() + 1) % 1000;
			s.acc.received.merge(t, 1, Integer::sum);
			if (t == 4526 && v != null && v.length > 1) acknowledge(s, Integer.parseInt(v[0]), v[1].equals("1"));
			else if (t == 256) endSession(s);
			else if (!Games.handle(s.acc, t, v)) Lobby.handle(s.acc, t, v);
		}
	}

	/** 4526 from the client: "1" confirms everything up to id, "0" asks for everything from id again. */
	static void acknowledge(Session s, int id, boolean fully) {
		if (!fully) {
			s.resendFrom(id);
			return;
		}
		for (Msg m : s.log) if (m.GetId() == id) {
			while (s.log.removeFirst() != m);
			return;
		}
	}

	/** 4501 [sessionId, gid, clientExpectedRecvId] on a new socket after a drop: 4502, then everything the client missed. */
	static void bind(Conn c, String[] v) {
		Session s = sessions.get(Lobby.f(v, 0));
		if (s == null) {
			c.write(new Msg(4502, new String[] {"fail", "0"}));
			return;
		}
		if (s.conn != null && s.conn != c) s.conn.close();
		if (s.expiry != null) s.expiry.cancel(false);
		s.conn = c;
		c.sess = s;
		c.write(new Msg(4502, new String[] {"done", "" + s.recvNext}));
		s.resendFrom(Lobby.toInt(Lobby.f(v, 2)));
	}

	static void signIn(Conn c, Account a, int msgId) {
		if (a.sess != null) kick(a);
		Session s = new Session();
		s.id = UUID.randomUUID().toString();
		s.acc = a;
		s.conn = c;
		s.recvNext = (msgId + 1) % 1000;
		c.sess = s;
		a.sess = s;
		sessions.put(s.id, s);
		a.last = now();
		s.send(new Msg(1800, new String[] {s.id}));
		s.send(new Msg(1792, new String[] {"2", a.uid, a.avatar, a.name, a.created, a.last, a.login}));
		Lobby.sendValues(a);
		Lobby.sendStats(a);
		for (Lobby.Mail mail : a.mail) if (!mail.read) s.send(new Msg(4533, mail.head(false)));
		for (Account f : a.friends) s.send(new Msg(4429, Lobby.user(f)));
		for (Account b : a.black) s.send(new Msg(4431, Lobby.user(b)));
	}

	/** The socket went away: a signed-in user has 40 s to bind again (4501) before being signed out. */
	static void lost(Conn c) {
		conns.remove(c);
		Session s = c.sess;
		if (s == null || s.conn != c || timer == null) return;
		s.conn = null;
		s.expiry = timer.schedule(() -> {
			synchronized (StandIn.class) {
				if (s.conn != null) return;
				s.acc.dc++;
				endSession(s);
			}
		}, 40, TimeUnit.SECONDS);
	}

	static void endSession(Session s) {
		Account a = s.acc;
		if (s.expiry != null) s.expiry.cancel(false);
		Games.leave(a, false);
		Lobby.leaveChat(a);
		sessions.remove(s.id);
		if (a.sess == s) a.sess = null;
		if (s.conn != null) s.conn.sess = null;
	}

	/** 768, then the session ends; the client closes the socket itself. */
	static void kick(Account a) {
		Session s = a.sess;
		s.send(new Msg(768, null));
		endSession(s);
	}

	static Account account(String login, String encryptedPw, String name) {
		Account a = new Account();
		a.uid = "" + nextUid++;
		a.login = login;
		a.pw = encryptedPw;
		a.name = name;
		a.created = now();
		accounts.put(a.uid, a);
		Lobby.Mail w = new Lobby.Mail(null, "Welcome", "Welcome to Chess, " + name + "!");
		a.mail.add(w);
		return a;
	}

	static Account byLogin(String login) {
		for (Account a : accounts.values()) if (a.login.equalsIgnoreCase(login.trim())) return a;
		return null;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Lobby.toInt(i < x.length ? x[i] : "0") - Lobby.toInt(i < y.length ? y[i] : "0");
			if (d != 0) return d;
		}
		return 0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static void seed() {
		nextUid = 1001;
		nextId = 1;
		Lobby.chatRoom("Main Hall", "", 50);
		Lobby.chatRoom("Club", "club", 20);
		Lobby.ChatRoom full = Lobby.chatRoom("Small Talk", "", 2);
		Account alice = account("alice@example.com", D.oneTimeEncrypt("alice123"), "Alice");
		Account bob = account("bob@example.com", D.oneTimeEncrypt("bob123"), "Bob");
		Account carol = account("carol@example.com", D.oneTimeEncrypt("carol123"), "Carol");
		Account dave = account("dave@example.com", D.oneTimeEncrypt("dave123"), "Dave");
		alice.avatar = "1";
		bob.avatar = "2";
		alice.friends.add(bob);
		bob.friends.add(alice);
		full.in.add(carol);
		full.in.add(dave);
		carol.chat = full;
		dave.chat = full;
	}

	static ServerSocket listen(int port, boolean plain) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(port));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(ss.accept(), plain);
					synchronized (StandIn.class) { conns.add(c); }
					c.start();
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		acceptors.add(t);
		return ss;
	}

	// ---- test hooks ---------------------------------------------------------------------------

	/** Starts all three listeners with fresh state; a second call while running does nothing. */
	public static synchronized void start() throws IOException {
		if (gameSocket != null) return;
		XmlMsg.init();
		seed();
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		gameSocket = listen(13304, false);
		infoSocket = listen(13305, true);
		FileHost.start();
	}

	/** Closes the listeners and every connection and forgets all state. */
	public static synchronized void stop() {
		if (gameSocket == null) return;
		try {
			gameSocket.close();
			infoSocket.close();
		} catch (IOException e) {
		}
		FileHost.stop();
		// a listener closed while its thread waits in accept() keeps its port until that thread has left accept()
		for (Thread t : acceptors) try { t.join(2000); } catch (InterruptedException e) { }
		acceptors.clear();
		for (Conn c : new ArrayList<>(conns)) c.close();
		timer.shutdownNow();
		gameSocket = infoSocket = null;
		timer = null;
		requiredVersion = null;
		accounts.clear();
		sessions.clear();
		games.clear();
		chats.clear();
		files.clear();
		overTls.clear();
		conns.clear();
	}

	/** Adds an account (power 0) with a plain password; returns its uid. */
	public static synchronized String addAccount(String login, String password, String display) {
		return account(login, D.oneTimeEncrypt(password), display).uid;
	}

	/** The only way to raise (or lower) an account's power; a signed-in user gets a fresh 2065. */
	public static synchronized void setPower(String login, int power) {
		Account a = byLogin(login);
		a.power = power;
		Lobby.sendValues(a);
	}

	/** From now on the version check demands at least this version (null: any version passes). */
	public static synchronized void requireVersion(String version) {
		requiredVersion = version;
	}

	/** Serves data at this URL path of the file host, e.g. "/bin/chess.apk" for the update file. */
	public static synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	/** Whether the file host was asked for this URL path over HTTPS (port 443). */
	public static synchronized boolean askedOverTls(String path) {
		return overTls.contains(path);
	}

	/** Sends 768 to a signed-in user and ends the session. */
	public static synchronized void kick(String login) {
		kick(byLogin(login));
	}

	/** Closes a signed-in user's socket; the session waits for the client to bind again. */
	public static synchronized void drop(String login) {
		byLogin(login).sess.conn.close();
	}

	/** How many messages of this type a user has sent. */
	public static synchronized int received(String login, int type) {
		return byLogin(login).received.getOrDefault(type, 0);
	}

	/** Sends any message to a signed-in user (server notices such as 4480, 2369, 2368, 4522). */
	public static synchronized void push(String login, Msg m) {
		byLogin(login).sess.send(m);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in of the game's server: ports 13304, 13305, 80 and 443; accounts alice@example.com/alice123, "
				+ "bob@example.com/bob123, carol@example.com/carol123, dave@example.com/dave123.");
		Thread.currentThread().join();
	}
}
