package baseapp.gphone.main.net;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import baseapp.gphone.config.BaseConfig;

/**
 * Wire codec: one UTF-8 element per message, <msg t="TYPE" i="ID"><s>value</s>...</msg>, values
 * XML-escaped, a null value sent as empty. A message without values is read back with a null array.
 * On the game socket every byte is shifted by CYPHER_DELTA.
 */
public class XmlMsg {
	/**
	 * Null until init() has run.
	 */
	public static byte[] NORMAL_XML_CLOSE_TAG_BYTE_ARRAY;
	public static byte[] CYPHER_XML_CLOSE_TAG_BYTE_ARRAY;
	
	/**
	 * Type and id must be signed decimal integers. A value may hold no raw '<', which is why
	 * values are escaped on the way out.
	 */
	private static final Pattern MSG = Pattern.compile("<msg t=\"(-?\\d+)\" i=\"(-?\\d+)\">((?:<s>[^<]*</s>)*)</msg>");
	private static final Pattern VALUE = Pattern.compile("<s>([^<]*)</s>");
	
	/**
	 * May run many times: the cypher tag is computed afresh from the plain one.
	 */
	public static void init() {
		NORMAL_XML_CLOSE_TAG_BYTE_ARRAY = "</msg>".getBytes(StandardCharsets.UTF_8);
		// clone() is needed because encryptBytes shifts in place; without it the plain close tag
		// would be shifted too.
		CYPHER_XML_CLOSE_TAG_BYTE_ARRAY = encryptBytes(NORMAL_XML_CLOSE_TAG_BYTE_ARRAY.clone(), NORMAL_XML_CLOSE_TAG_BYTE_ARRAY.length, BaseConfig.CYPHER_DELTA);
	}
	
	public static byte[] convertToByteArray(Msg msg) {
		StringBuilder sb = new StringBuilder("<msg t=\"" + msg.GetType() + "\" i=\"" + msg.GetId() + "\">");
		if (msg.GetMsgStrings() != null) {
			for (String v : msg.GetMsgStrings()) {
				// '&' is replaced first so the entities added by the later replaces are not
				// escaped again, e.g. "<" becomes "&lt;", not "&amp;lt;".
				sb.append("<s>").append(v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append("</s>");
			}
		}
		return sb.append("</msg>").toString().getBytes(StandardCharsets.UTF_8);
	}
	
	/**
	 * Bytes before the first '<' are skipped. Returns null when the frame is not one message.
	 */
	public static Msg convertToMsg(byte[] frame) {
		try {
			String s = new String(frame, StandardCharsets.UTF_8);
			// A frame without '<' makes indexOf return -1, and substring throws; the catch turns
			// that into null.
			Matcher m = MSG.matcher(s.substring(s.indexOf('<')));
			if (!m.matches()) {
				return null;
			}
			ArrayList<String> values = new ArrayList<String>();
			Matcher v = VALUE.matcher(m.group(3));
			while (v.find()) {
				// "&amp;" is decoded last so that "&amp;lt;" comes back as "&lt;", not "<".
				values.add(v.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
			}
			// An empty value still counts: "<s></s>" gives [""], not a null array.
			Msg msg = new Msg(Integer.parseInt(m.group(1)), values.isEmpty() ? null : values.toArray(new String[0]));
			msg.SetId(Integer.parseInt(m.group(2)));
			return msg;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Shifts the first len bytes in place and returns the same array.
	 */
	public static byte[] encryptBytes(byte[] b, int len, int delta) {
		for (int i = 0; i < len; i++) {
			// The cast wraps modulo 256, so shifting by -delta restores every byte, e.g. 0x7F + 2
			// = 0x81, and 0x81 - 2 = 0x7F.
			b[i] = (byte)(b[i] + delta);
		}
		return b;
	}
	
	public static byte[] decryptBytes(byte[] b, int len, int delta) {
		return encryptBytes(b, len, -delta);
	}
}
