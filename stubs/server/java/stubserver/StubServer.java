/*
 * Stand-in for the app's servers (main app server, update platform, spoken-English event server and
 * Qiniu's upload storage), used only for running and testing here. Not part of the app.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the three bases of the app's address strings (/app/, /restless/, /qrs/), the Qiniu upload
 * (/qiniu/upload), the stored files (/files/) and the pages, on localhost.
 */
public class StubServer {
	/** A parsed request: its fields (query, form or multipart) and the multipart part "file". */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		byte[] file;
	}

	private final HttpServer server;
	private final ExecutorService pool;
	final Store store;
	private final Map<String, Function<Req, JsonObject>> api = new LinkedHashMap<>();

	/** An answer for a request whose session is live. */
	interface Op {
		JsonObject run(Store.User u, Map<String, String> p);
	}

	/** Adds a route that needs a live session; others get a failure under key (code or flag). */
	private void auth(String path, String key, Op op) {
		api.put(path, r -> {
			Store.User u = store.auth(r.p);
			return u != null ? op.run(u, r.p) : "code".equals(key) ? Store.fail("401", "登录已失效，请重新登录")
					: Store.flag("401", "登录已失效，请重新登录");
		});
	}

	private StubServer(int port, String seedPath) throws Exception {
		store = new Store(port, seedPath);
		Store s = store;
		api.put("/app/holiday/isholiday", r -> s.holiday());
		api.put("/app/user/login", r -> s.login(r.p));
		auth("/app/user/logout", "code", s::logout);
		auth("/app/user/updatePassword", "code", s::updatePassword);
		api.put("/app/user/forgetPassword", r -> s.forgetPassword(r.p));
		api.put("/app/push/upload", r -> s.uploadPush(r.p));
		api.put("/app/push/info", r -> s.pushInfo(r.p));
		api.put("/app/push/confirm", r -> s.pushConfirm(r.p));
		auth("/app/subject/list", "code", s::subjects);
		auth("/app/question/list", "code", s::questionList);
		auth("/app/question/details", "code", s::questionDetails);
		auth("/app/question/create", "code", s::questionCreate);
		auth("/app/question/complain", "code", s::complain);
		auth("/app/question/eva", "code", s::eva);
		api.put("/app/question/evaluate", r -> s.evaluate(r.p));
		auth("/app/diagnosis/address", "code", s::diagnosisAddress);
		auth("/app/diagnosis/history", "code", s::diagnosisHistory);
		api.put("/restless/version/check", r -> s.versionCheck(r.p));
		auth("/qrs/init", "flag", s::qrsInit);
		auth("/qrs/rank", "flag", s::rank);
		auth("/qrs/personScores", "flag", s::personScores);
		auth("/qrs/qiniuToken", "flag", s::qiniuToken);
		auth("/qrs/submitAudio", "flag", s::submitAudio);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(run -> {
			Thread t = new Thread(run, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	/** Loads the seed and starts serving on localhost:port. */
	public static StubServer start(int port, String seedPath) throws Exception {
		StubServer s = new StubServer(port, seedPath);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The port from system property stub.port (default 18080). */
	static int port() {
		return Integer.parseInt(System.getProperty("stub.port", "18080"));
	}

	/** The seed path from system property stub.seed (default stubs/server/seed.json). */
	static String seedPath() {
		return System.getProperty("stub.seed", "stubs/server/seed.json");
	}

	public static void main(String[] args) throws Exception {
		start(port(), seedPath());
		System.out.println("stub server listening on http://localhost:" + port() + "/");
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = parse(ex);
			int status = 200;
			String type = "application/json; charset=utf-8";
			byte[] body;
			synchronized (store) {
				Function<Req, JsonObject> f = api.get(path);
				if (f != null) {
					body = utf8(f.apply(r).toString());
				} else if (path.equals("/app/file/upload")) {
					Store.User u = store.auth(r.p);
					boolean ok = u != null && r.file != null && r.file.length > 0;
					status = ok ? 200 : 401;
					body = utf8((ok ? Store.ok("上传成功", "appFileUrl", store.uploadFile(u, r.p, r.file))
							: Store.fail("401", "登录已失效或没有文件")).toString());
				} else if (path.equals("/qiniu/upload")) {
					JsonObject o = store.qiniuUpload(Store.v(r.p, "key"), Store.v(r.p, "token"), r.file);
					status = o == null ? 401 : 200;
					body = utf8((o == null ? Store.obj("error", "invalid upload token or missing key/file") : o).toString());
				} else if (path.startsWith("/files/") && store.files.containsKey(path.substring(7))) {
					type = contentType(path);
					body = store.files.get(path.substring(7));
				} else {
					String page = Pages.page(store, path, r.p);
					status = page == null ? 404 : 200;
					type = "text/html; charset=utf-8";
					body = utf8(page == null ? Pages.html("没有这个页面", "") : page);
				}
			}
			send(ex, status, type, body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", utf8(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
				: n.endsWith(".wav") ? "audio/wav" : n.endsWith(".amr") ? "audio/amr"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** Fields from the query string and, for POST, the form or multipart body. */
	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type, r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body: text fields into r.p, the part with a filename (or named "file") into r.file. */
	private static void multipart(byte[] body, String type, Req r) {
		String delim = "--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(delim))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
					.getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
			if (headers.contains("filename=") || headers.contains("name=\"file\"")) {
				r.file = content;
			} else if (name.find()) {
				r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}
}
