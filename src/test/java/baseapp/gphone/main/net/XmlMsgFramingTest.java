/*
 * Runs 1001 messages through XmlMsg and the cipher into one byte stream, then reads the stream
 * back in small and large pieces, cutting a frame each time the ciphered close tag turns up. Each
 * frame is deciphered and parsed, and the received messages must match the sent ones in order,
 * type, id and strings, with no bytes left over.
 */
package baseapp.gphone.main.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import baseapp.gphone.main.util.D;

/**
 * Messages go through XmlMsg and the cipher as CoreSocketThread sends them, and are cut out of the
 * byte stream the way its ReadThread does.
 */
public class XmlMsgFramingTest {

	private static final String MARKUP = "a</msg> & <b x=\"1\">&amp;</b>", TEXT = "中文 ünï ♞";
	// sent values and how they come back: a null element as "", no elements as null
	private static final String[][] SENT = { { MARKUP, TEXT, null }, null, {}, { "" } };
	private static final String[][] DECODED = { { MARKUP, TEXT, "" }, null, null, { "" } };

	@Test
	public void cipheredStreamSplitsBackIntoMessages() throws Exception {
		XmlMsg.init();
		XmlMsg.init();
		// After init, each byte of the ciphered close tag must be the plain tag's byte with its
		// top bit flipped. The frame search below depends on this fixed ciphered tag.
		for (int i = 0; i < XmlMsg.NORMAL_XML_CLOSE_TAG_BYTE_ARRAY.length; i++)
			assertEquals(XmlMsg.NORMAL_XML_CLOSE_TAG_BYTE_ARRAY[i] ^ 0x80, XmlMsg.CYPHER_XML_CLOSE_TAG_BYTE_ARRAY[i] & 0xff);

		List<Msg> sent = new ArrayList<Msg>();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The ids run from -1 to 999, so 1001 messages are sent with types 2816 to 3816. String
		// set (id + 1) % 4 is used, so received message i, whose id is i - 1, is compared with
		// DECODED[i % 4].
		for (int id = -1; id <= 999; id++) {
			Msg m = new Msg(2817 + id, SENT[(id + 1) % SENT.length]);
			m.SetId(id);
			sent.add(m);
			byte[] out = XmlMsg.convertToByteArray(m);
			XmlMsg.encryptBytes(out, out.length, 128);
			stream.write(out);
		}

		// reads of 7 bytes split messages; reads of 1024 bytes hold several
		byte[] all = stream.toByteArray();
		List<Msg> received = new ArrayList<Msg>();
		byte[] buf = new byte[0];
		for (int pos = 0, read = 0; pos < all.length; pos += read) {
			// While pos / 1024 is even, reads are 7 bytes, so frames arrive split. Reads step 0,
			// 7, ... 1022, 1029; at 1029, 1029 / 1024 is 1, so a 1024-byte read follows that holds
			// several frames.
			read = Math.min(all.length - pos, (pos / 1024) % 2 == 0 ? 7 : 1024);
			buf = concat(buf, Arrays.copyOfRange(all, pos, pos + read));
			assertTrue(buf.length <= 2048);
			int n;
			// n is used as the frame's length, so it covers the close tag. The loop cuts frames
			// until no whole one is left, which keeps the buffer within 2048 bytes.
			while ((n = D.searchForByteArray(buf, XmlMsg.CYPHER_XML_CLOSE_TAG_BYTE_ARRAY)) > 0) {
				byte[] frame = Arrays.copyOf(buf, n);
				buf = Arrays.copyOfRange(buf, n, buf.length);
				Msg m = XmlMsg.convertToMsg(XmlMsg.decryptBytes(frame, n, 128));
				assertNotNull(m);
				received.add(m);
			}
		}

		// Any bytes left here would be a partial frame or junk after the last close tag.
		assertEquals(0, buf.length);
		assertEquals(sent.size(), received.size());
		for (int i = 0; i < sent.size(); i++) {
			Msg r = received.get(i);
			assertEquals(sent.get(i).GetType(), r.GetType());
			assertEquals(sent.get(i).GetId(), r.GetId());
			assertArrayEquals(DECODED[i % DECODED.length], r.GetMsgStrings());
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
