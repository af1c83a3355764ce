package chess2.gphone.main;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.net.Msg;
import baseapp.gphone.main.net.XmlMsg;
import baseapp.gphone.main.util.D;

/** A second user for tests: a socket to the stand-in's game port, framed with the app's own Msg and XmlMsg. */
public class PeerClient implements Closeable {
	private final Socket socket;
	private final OutputStream out;
	private final List<Msg> received = new ArrayList<Msg>();
	private int nextId;

	/** Connects and signs in; waits for the sign-in reply 1792. */
	public PeerClient(String login, String password) throws IOException {
		XmlMsg.init();
		socket = new Socket("game-server.example", 13304);
		out = socket.getOutputStream();
		Thread reader = new Thread(this::read);
		// A daemon thread, so a reader still blocked on the socket never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		send(1536, login, D.oneTimeEncrypt(password), "2", "peer-" + login, "android", "en");
		await(1792);
	}

	/**
	 * Synchronized so concurrent callers cannot interleave frames or share an id.
	 */
	public synchronized void send(int type, String... values) throws IOException {
		Msg m = new Msg(type, values);
		// Ids run from 0 to 999 and then wrap, so the 1001st message sent gets id 0 again.
		m.SetId(nextId++ % 1000);
		byte[] b = XmlMsg.convertToByteArray(m);
		XmlMsg.encryptBytes(b, b.length, BaseConfig.CYPHER_DELTA);
		out.write(b);
		out.flush();
	}

	/**
	 * Takes the first message of this type received so far or within 10 s, failing otherwise. It waits
	 * with AppHarness.waitUntil, so the app's main looper runs meanwhile and what the app posts there is sent.
	 */
	public Msg await(int type) {
		Msg[] found = new Msg[1];
		// The array holds the result because the lambda can only capture effectively final locals.
		AppHarness.waitUntil("peer message " + type, 10000, () -> (found[0] = take(type)) != null);
		return found[0];
	}

	private Msg take(int type) {
		synchronized (received) {
			for (Msg m : received)
				if (m.GetType() == type) {
					// Removing inside the for-each works only because the method returns at once;
					// iterating on after the removal would throw ConcurrentModificationException.
					received.remove(m);
					return m;
				}
			return null;
		}
	}

	/** Field i of the first message of this type, see await. */
	public String field(int type, int i) {
		// The message is taken, so a second call for the same type waits for a second message.
		return await(type).GetMsgStringAt(i);
	}

	private void read() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
				byte[] bytes = buffer.toByteArray();
				int end;
				// One read may hold several frames, so all of them are taken before reading again.
				while ((end = D.searchForByteArray(bytes, XmlMsg.CYPHER_XML_CLOSE_TAG_BYTE_ARRAY)) > 0) {
					byte[] frame = Arrays.copyOf(bytes, end);
					bytes = Arrays.copyOfRange(bytes, end, bytes.length);
					Msg m = XmlMsg.convertToMsg(XmlMsg.decryptBytes(frame, frame.length, BaseConfig.CYPHER_DELTA));
					synchronized (received) {
						received.add(m);
					}
				}
				// Bytes after the last full frame are kept, so a frame split across two reads is
				// joined with the next chunk.
				buffer.reset();
				buffer.write(bytes);
			}
		} catch (Exception e) {
			// the socket closed
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
