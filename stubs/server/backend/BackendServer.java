/*
 * Replacement for the app's back-end server (the company's server can't be had): a small HTTP
 * server on this machine that keeps its state in memory and computes every answer from what the
 * app sent. Endpoints are registered per area by the classes in this package (see register()).
 * The app finds it through the system property "serviceUrl" (read by storage/ServerConfig).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
	/** Path prefix of every endpoint, as in the app's ServerConfig.serviceUrl */
	public static final String PREFIX = "/oppf/service";

	public interface Endpoint {
		JsonObject handle(Request req) throws Exception;
	}

	private static BackendServer instance;

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = Collections.synchronizedMap(new HashMap<String, Endpoint>());
	/** Every request received, in order: path and parameters (for tests to read what the app sent) */
	public final List<Request> received = new java.util.concurrent.CopyOnWriteArrayList<Request>();
	private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
	public Store store = new Store();
	/** Files handed out as they are (web pages, downloads): path -> {content type, bytes} */
	public final Map<String, Object[]> files = Collections.synchronizedMap(new HashMap<String, Object[]>());

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		register();
		http.start();
	}

	/**
	 * The one server of this process, started on first use on the port of the system property
	 * serviceUrl (set by the build for tests and for the start command).
	 */
	public static synchronized BackendServer get() {
		if (instance == null) {
			try {
				instance = new BackendServer(URI.create(System.getProperty("serviceUrl", "http://127.0.0.1:0" + PREFIX)).getPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Waits until no request has been under way for a moment (a test's last requests are answered). */
	public void awaitQuiet() throws InterruptedException {
		for (int quiet = 0; quiet < 5; quiet = inFlight.get() == 0 ? quiet + 1 : 0) {
			Thread.sleep(20);
		}
	}

	/** Forgets all state: members, sessions and everything they made; the catalogue is seeded again. */
	public synchronized void reset() {
		store = new Store();
		received.clear();
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Each area's endpoints: one line per area class (static register(BackendServer)). */
	private void register() {
		StartArea.register(this);
		LoginArea.register(this);
		AccountArea.register(this);
		MoneyArea.register(this);
		MainArea.register(this);
		AddressArea.register(this);
		NewsArea.register(this);
		DialogArea.register(this);
		CardBagArea.register(this);
		ShopArea.register(this);
		ServiceArea.register(this);
		MemberArea.register(this);
		OrderArea.register(this);
		AfterSalesArea.register(this);
		MallArea.register(this);
	}

	private void serve(HttpExchange exchange) throws IOException {
		inFlight.incrementAndGet();
		try {
			answer(exchange);
		} finally {
			inFlight.decrementAndGet();
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		JsonObject reply;
		Request req = null;
		int status = 200;
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(PREFIX)) {
			path = path.substring(PREFIX.length());
		}
		Object[] file = files.get(path);
		if (file != null) {
			exchange.getResponseHeaders().set("Content-Type", (String) file[0]);
			exchange.sendResponseHeaders(200, ((byte[]) file[1]).length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write((byte[]) file[1]);
			}
			return;
		}
		try {
			req = Request.parse(exchange, path, this);
			received.add(req);
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				status = 404;
				reply = fail("404", "no such endpoint: " + path);
			} else {
				synchronized (this) {
					reply = endpoint.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = fail("500", String.valueOf(e));
		}
		boolean raw = req != null && req.raw != null && status == 200;
		byte[] body = raw ? req.raw : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", raw ? req.rawType : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- replies: { "ret": "0", "msg": "", "data_string": "", "items": [...] } ----

	public static JsonObject ok(Object... items) {
		JsonObject reply = envelope("0", "");
		for (Object item : items) {
			reply.getAsJsonArray("items").add(json(item));
		}
		return reply;
	}

	public static JsonObject okList(List<?> items) {
		return ok(items.toArray());
	}

	public static JsonObject fail(String ret, String msg) {
		return envelope(ret, msg);
	}

	private static JsonObject envelope(String ret, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ret", ret);
		reply.addProperty("msg", msg);
		reply.addProperty("data_string", "");
		reply.add("items", new JsonArray());
		return reply;
	}

	/** A parameter is missing or blank */
	public static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The address of this server as the app reaches it, for links the server hands out */
	public static String base(Request req) {
		return "http://127.0.0.1:" + req.server().port() + PREFIX;
	}

	/** A JSON object from alternating keys and values; values may be strings, numbers, lists or JsonElements */
	public static JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
		}
		return o;
	}

	public static JsonElement json(Object value) {
		if (value == null) {
			return com.google.gson.JsonNull.INSTANCE;
		}
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		if (value instanceof List) {
			JsonArray array = new JsonArray();
			for (Object o : (List<?>) value) {
				array.add(json(o));
			}
			return array;
		}
		if (value instanceof Object[]) {
			JsonArray array = new JsonArray();
			for (Object o : (Object[]) value) {
				array.add(json(o));
			}
			return array;
		}
		return new JsonPrimitive(String.valueOf(value));
	}

	/** One request: its path, its parameters (JSON body, form fields and query string merged) and uploaded files */
	public static class Request {
		public final String path;
		public final JsonObject params = new JsonObject();
		public final Map<String, List<byte[]>> files = new LinkedHashMap<String, List<byte[]>>();
		/** A reply that is not JSON (a web page, a picture), set by the endpoint through reply(type, body) */
		byte[] raw;
		String rawType;
		private BackendServer server;

		Request(String path) {
			this.path = path;
		}

		static Request parse(HttpExchange exchange, String path, BackendServer server) throws IOException {
			Request req = new Request(path);
			req.server = server;
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				req.addForm(query);
			}
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				req.addMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else if (body.length > 0) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{")) {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
						req.params.add(e.getKey(), e.getValue());
					}
				} else {
					req.addForm(text);
				}
			}
			return req;
		}

		private void addForm(String form) throws IOException {
			for (String pair : form.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.addProperty(key, value);
			}
		}

		private void addMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String delimiter = "--" + boundary;
			for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue;
				}
				String headers = part.substring(0, headerEnd);
				String content = part.substring(headerEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					if (!files.containsKey(name.group(1))) {
						files.put(name.group(1), new ArrayList<byte[]>());
					}
					files.get(name.group(1)).add(bytes);
				} else {
					params.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}

		/** A parameter as a string, or null when absent (numbers and strings alike) */
		public String str(String key) {
			JsonElement e = params.get(key);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		public int num(String key, int fallback) {
			try {
				return Integer.parseInt(str(key));
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		public BackendServer server() {
			return server;
		}

		/** Answers with this body of the given content type instead of the endpoint's JSON. */
		public JsonObject reply(String type, byte[] body) {
			rawType = type;
			raw = body;
			return ok();
		}

		/**
		 * The member this request acts for: the member whose login token came with it, else the
		 * member number in "no", else the member of the most recent login.
		 */
		public Store.Member member() {
			return server.store.memberFor(str("token"), str("no"));
		}
	}
}
