// Replacement, written from Api.java and the classes in type/, for the app's backend: a small in-memory HTTP server.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/*
 * How routes are added
 * - A route file is a class in package server with `static void register(UnionServer s)`; add one line
 *   calling it in start() below. Inside, `s.route("path/name", r -> ...)` registers a path (exact, case
 *   sensitive: "photo/getlists" and "photo/getLists" are two routes).
 * - A route gets a Req r: r.str("key") ("" if absent), r.num("key") (0 if absent or not a number), r.p (all
 *   params, e.g. "t[5]"), r.file (the bytes of the multipart "userfile" upload or null), r.user() (the token's
 *   user, or Fail code 400), r.url(name) (absolute URL of an upload or seed picture), r.need("key", message)
 *   (the param, or Fail when blank), r.fill(row, "key", ...) (sets the row's String/int fields of those names
 *   from the params of the same names).
 * - Lists: filter(list, keep), map(list, f), page(r, list) (page/count slice), first(list, keep) (or null),
 *   find(list, keep, message) (or Fail(message)); e.g. map(page(r, filter(all, x -> ...)), x -> obj(...)).
 * - It returns the `data` object (a Map from obj(...), a List, a String, or a plain object whose fields Gson
 *   writes); null is sent as "". Throw new Fail(message[, code]) for success 0.
 * - State: s.store (users, tokens, codes, ledger: store.addPoints; store.award adds a reward and says so in the
 *   message). A route file's own state lives in its register method (locals captured by the lambdas) and is read
 *   from the seed with s.store.seedList("key", Type[].class). Pictures: s.saveUpload(r.file) gives a name for
 *   r.url(name).
 * Requests are handled one at a time (the default executor), so state needs no locking.
 */
public class UnionServer {
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	public static class Fail extends Exception {
		public int code;

		public Fail(String message) {
			this(message, 0);
		}

		public Fail(String message, int code) {
			super(message);
			this.code = code;
		}
	}

	public class Req {
		public Map<String, String> p = new HashMap<String, String>();
		public byte[] file;
		String host;

		public String str(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		public int num(String key) {
			try {
				return Integer.parseInt(str(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public Store.User user() throws Fail {
			Store.User u = store.tokens.get(str("token"));
			if (u == null) {
				throw new Fail("用户信息己失效, 请重新登录", 400);
			}
			return u;
		}

		// The param; blank = Fail(message)
		public String need(String key, String message) throws Fail {
			if (str(key).trim().length() == 0) {
				throw new Fail(message);
			}
			return str(key);
		}

		// Sets the fields of these names (String or int, declared in o's class) from the params of the same names
		public void fill(Object o, String... keys) {
			for (String k : keys) {
				try {
					Field f = o.getClass().getDeclaredField(k);
					f.set(o, f.getType() == int.class ? (Object) num(k) : str(k));
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}

		public String url(String name) {
			if (name == null || name.length() == 0 || name.startsWith("http")) {
				return name == null ? "" : name;
			}
			return "http://" + host + "/uploads/" + name;
		}
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final Store store;
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	public final Map<String, Route> routes = new HashMap<String, Route>();
	HttpServer http;

	UnionServer() {
		store = new Store();
	}

	public static UnionServer start(int port) throws IOException {
		UnionServer s = new UnionServer();
		AccountRoutes.register(s);
		HomeRoutes.register(s);
		BusinessRoutes.register(s);
		InteractRoutes.register(s);
		MyRoutes.register(s);
		// add the register call of each new route file here
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] a) throws IOException {
		UnionServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8686);
		System.out.println("Union server at http://127.0.0.1:" + s.port() + "/");
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	// Stores an uploaded picture and returns its name (for Req.url)
	public String saveUpload(byte[] f) {
		if (f == null || f.length == 0) {
			return "";
		}
		String name = "u" + store.nextId() + ".jpg";
		uploads.put(name, f);
		return name;
	}

	// {k1, v1, k2, v2, ...} as an ordered map for Gson
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// MessageResponse {message, content}
	public static Map<String, Object> msg(String message) {
		return obj("message", message, "content", "");
	}

	// The rows of the requested page (page 1-based, count default 10)
	public static <T> List<T> page(Req r, List<T> all) {
		int page = Math.max(1, r.num("page"));
		int count = r.num("count") > 0 ? r.num("count") : 10;
		int from = Math.min(all.size(), (page - 1) * count);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	// The items that pass keep, in order
	public static <T> List<T> filter(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<T>();
		for (T x : list) {
			if (keep.test(x)) {
				out.add(x);
			}
		}
		return out;
	}

	// f of each item, in order
	public static <T, R> List<R> map(List<T> list, Function<T, R> f) {
		List<R> out = new ArrayList<R>();
		for (T x : list) {
			out.add(f.apply(x));
		}
		return out;
	}

	// The first item that passes keep, or null
	public static <T> T first(List<T> list, Predicate<T> keep) {
		for (T x : list) {
			if (keep.test(x)) {
				return x;
			}
		}
		return null;
	}

	// The first item that passes keep; none = Fail(message)
	public static <T> T find(List<T> list, Predicate<T> keep, String message) throws Fail {
		T x = first(list, keep);
		if (x == null) {
			throw new Fail(message);
		}
		return x;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String epoch() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/uploads/")) {
				serveUpload(ex, path.substring(9));
				return;
			}
			Route route = routes.get(path.startsWith("/") ? path.substring(1) : path);
			if (route == null) {
				send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req();
			r.host = ex.getRequestHeaders().getFirst("Host");
			if (r.host == null) {
				r.host = "127.0.0.1:" + port();
			}
			decodeForm(ex.getRequestURI().getRawQuery(), r.p);
			readBody(ex, r);
			JsonObject env = new JsonObject();
			try {
				Object data = route.handle(r);
				JsonElement d = GSON.toJsonTree(data);
				env.addProperty("success", 1);
				env.addProperty("message", "");
				env.add("data", d == null || d instanceof JsonNull ? new JsonPrimitive("") : d);
				env.addProperty("code", 0);
			} catch (Fail f) {
				env.addProperty("success", 0);
				env.addProperty("message", f.getMessage());
				env.addProperty("data", "");
				env.addProperty("code", f.code);
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// No kept-alive connections: each test starts its own server.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// Uploads by name; names starting with "seed_" (pictures of the seed) get a plain generated picture
	void serveUpload(HttpExchange ex, String name) throws IOException {
		byte[] b = uploads.get(name);
		if (b == null && name.startsWith("seed_")) {
			BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 320; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			b = bo.toByteArray();
			uploads.put(name, b);
		}
		if (b == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
		}
	}

	static void decodeForm(String s, Map<String, String> p) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	void readBody(HttpExchange ex, Req r) throws IOException {
		InputStream in = ex.getRequestBody();
		byte[] body = in.readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		if (type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
		} else {
			decodeForm(new String(body, StandardCharsets.UTF_8), r.p);
		}
	}

	// Splits a multipart body on its boundary: text parts go to r.p, the "userfile" part to r.file
	static void parseMultipart(byte[] b, byte[] boundary, Req r) {
		int pos = indexOf(b, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(b, boundary, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = headerParam(head, "name");
			if (headerParam(head, "filename") != null) {
				if (r.file == null || "userfile".equals(name)) {
					r.file = data;
				}
			} else if (name != null) {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String headerParam(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
