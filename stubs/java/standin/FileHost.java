// Plain stand-in of the game's server for local runs and tests: its file host on port 80 (every
// host name): avatar and emoticon images, the avatar upload (upload_new.php) and files put there
// by tests (the update file /bin/<app_file_name>.apk). The same over HTTPS on port 443, with the
// self-signed certificate in stubs/filehost.p12 (password changeit), which the tests' JVM trusts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class FileHost {
	static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	static HttpServer http;
	static HttpsServer https;

	static void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(80), 0);
		https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		HttpHandler handler = ex -> {
			try {
				serve(ex);
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		};
		http.createContext("/", handler);
		https.createContext("/", handler);
		http.start();
		https.start();
	}

	/** TLS with the key and certificate in stubs/filehost.p12. */
	static SSLContext tls() throws IOException {
		char[] password = "changeit".toCharArray();
		try (FileInputStream in = new FileInputStream("stubs/filehost.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static void stop() {
		http.stop(0);
		https.stop(0);
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (ex instanceof HttpsExchange) synchronized (StandIn.class) { StandIn.overTls.add(path); }
		byte[] body;
		if (path.equals("/avatar/upload_new.php")) body = upload(ex).getBytes(StandardCharsets.UTF_8);
		else synchronized (StandIn.class) { body = StandIn.files.get(path); }
		// plain placeholder pictures for the built-in avatars (D.getAvatarURL) and the downloaded emoticons
		if (body == null && (path.startsWith("/app/img/") || path.startsWith("/app/user_avatar/") || path.startsWith("/renteno/emo/"))) {
			BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 48 * 48; i++) im.setRGB(i % 48, i / 48, path.hashCode() | (i % 48 < 4 ? 0 : 0x404040));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, path.endsWith(".gif") ? "gif" : "png", out);
			body = out.toByteArray();
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/** The multipart form of UploadAvatarImgTask: uploadedfile, old, new. "1" if new is an avatar the game server accepted (2084 done). */
	static String upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String data = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);	// keeps every byte
		Map<String, String> parts = new HashMap<>();
		for (String part : data.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(part);
			if (head < 0 || !m.find() || m.start() > head) continue;
			String value = part.substring(head + 4);
			parts.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
		}
		String name = new String(parts.getOrDefault("new", "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		String image = parts.get("uploadedfile");
		synchronized (StandIn.class) {
			for (StandIn.Account a : StandIn.accounts.values()) if (a.avatar.equals(name) && image != null && !image.isEmpty()) {
				StandIn.files.put("/app/upload_avatar/" + name, image.getBytes(StandardCharsets.ISO_8859_1));
				return "1";
			}
		}
		return "0";
	}
}
