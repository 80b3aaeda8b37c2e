// Stand-in for TeamOA's backend server (www.service.example), which can't be had.
// A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + gson) that answers what the app
// calls under SysCfg's addresses: POST v1/api.ashx?action=NAME with a JSON body, POST v1/Upload.ashx
// (a standard multipart body, lines ending in "\r\n"), and GET of the stored images
// under head/ logo/ background/ photos/ (PHOTO_ROOT). Replies are computed from BackendState.
// No SMS gateway exists: each verify code is logged to System.out and kept (latestVerifyCode).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	/** The boundary UploadImage uses, for a request whose Content-Type names none. */
	static final String UPLOAD_BOUNDARY = "****************fD4fH3gL0hK7aI6";
	static final String JSON_TYPE = "application/json; charset=utf-8";

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final BackendState mState = new BackendState();
	private volatile boolean mVerbose = Boolean.getBoolean("backend.log");

	private BackendServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts on a free loopback port. */
	public static BackendServer start() {
		return start(0);
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String getRootUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** The last verify code "sent" to that phone number, or null. */
	public String latestVerifyCode(String telNo) {
		return mState.latestVerifyCode(telNo);
	}

	/** The server's state, for reading (users, teams, messages, stored files). */
	public BackendState state() {
		return mState;
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.mVerbose = true;
		System.out.println("TeamOA backend stand-in: " + server.getRootUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String lower = path.toLowerCase(Locale.ROOT);
			String method = ex.getRequestMethod();
			if (lower.equals("/v1/api.ashx")) {
				String action = query(ex).getOrDefault("action", "");
				JsonObject reply;
				try {
					String text = new String(body, StandardCharsets.UTF_8).trim();
					JsonElement req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
					reply = req.isJsonObject() ? mState.invoke(action, req.getAsJsonObject())
							: BackendState.err(BackendState.ERR_BAD_REQUEST, "请求数据格式错误");
				} catch (RuntimeException e) {
					reply = BackendState.err(BackendState.ERR_BAD_REQUEST, "请求数据格式错误");
				}
				String out = mState.gson.toJson(reply);
				log(method + " " + action + " -> " + out);
				send(ex, 200, JSON_TYPE, out.getBytes(StandardCharsets.UTF_8));
			} else if (lower.equals("/v1/upload.ashx")) {
				Map<String, String> fields = new HashMap<>();
				String[] fileName = {null};
				byte[] file = parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), fields, fileName);
				String out = mState.gson.toJson(mState.upload(fields, fileName[0], file));
				log(method + " upload " + fields + " " + fileName[0] + " (" + (file == null ? 0 : file.length) + " bytes) -> " + out);
				send(ex, 200, JSON_TYPE, out.getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") || method.equals("HEAD")) {
				String rel = path.startsWith("/") ? path.substring(1) : path;
				if (rel.equals("share/index.html")) {
					String page = mState.sharePage(query(ex).getOrDefault("teamId", ""));
					if (page != null) send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
					else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				byte[] data = mState.file(rel);
				log(method + " " + rel + " -> " + (data == null ? 404 : 200));
				if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, contentType(rel), data);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 200, JSON_TYPE, "{\"result\":99,\"msg\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void log(String line) {
		if (mVerbose) System.out.println("[backend] " + (line.length() > 400 ? line.substring(0, 400) + "…" : line));
	}

	static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".webp")) return "image/webp";
		return "application/octet-stream";
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> m = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/**
	 * Parses a multipart/form-data body into its fields and returns the first file part's bytes
	 * (its filename in fileName[0]), or null. Lines end in "\r\n", as the standard has them.
	 */
	static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> fields, String[] fileName) {
		String boundary = UPLOAD_BOUNDARY;
		if (contentType != null) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
			if (m.find()) boundary = m.group(1).trim();
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int p = indexOf(body, delim, 0);
		if (p < 0) return null;
		int after = p + delim.length;
		byte[] eol = {'\r', '\n'};
		byte[] next = concat(eol, delim), blank = concat(eol, eol);
		byte[] file = null;
		while (true) {
			after = p + delim.length;
			if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') break;
			int start = Math.min(body.length, after + eol.length);
			int end = indexOf(body, next, start);
			if (end < 0) end = body.length;
			int hdrEnd = indexOf(body, blank, start);
			String headers;
			int dataStart;
			if (hdrEnd < 0 || hdrEnd > end) {
				headers = new String(body, start, end - start, StandardCharsets.UTF_8);
				dataStart = end;
			} else {
				headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
				dataStart = hdrEnd + blank.length;
			}
			String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
			byte[] data = Arrays.copyOfRange(body, dataStart, end);
			if (filename != null) {
				if (file == null) {
					file = data;
					fileName[0] = filename;
				}
			} else if (name != null) {
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			if (end >= body.length) break;
			p = end + eol.length;
		}
		return file;
	}

	static String headerParam(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
