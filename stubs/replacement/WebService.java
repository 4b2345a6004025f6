// Replacement for the app's own web service (stubs/): a small HTTP server (JDK
// com.sun.net.httpserver) on 127.0.0.1 at the port of the settings' ws_root. It answers the
// app's POSTs below ws_root with the MsgWrapper envelope and serves photos (GET) below
// website_root. It keeps its data in memory (Store), starting from the data file.
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.quararo.util.Configuration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebService {
	/** Data file loaded at start, relative to the working directory (the project root). */
	public static final String DATA_FILE = "stubs/replacement/data.txt";
	/** Files served below website_root besides the uploaded ones. */
	public static final String WEB_DIR = "stubs/replacement/web";

	/** System property holding the running HttpServer, seen by every class loader of the JVM. */
	private static final String SERVER_KEY = "replacement.WebService.server";

	private static WebService running;

	private final Store store = new Store();
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final String wsPath;
	private final String webPath;
	private HttpServer server;
	private ExecutorService executor;

	private WebService() {
		wsPath = trimSlash(URI.create(Configuration.getString("ws_root")).getPath());
		String w = URI.create(Configuration.getString("website_root")).getPath();
		webPath = w.endsWith("/") ? w : w + "/";
	}

	/** Every endpoint group; each adds its paths with add(...). */
	private void registerAll() {
		HomeEndpoints.register(this);
		AccountEndpoints.register(this);
		ProfileEndpoints.register(this);
		MessageEndpoints.register(this);
		RegionEndpoints.register(this);
		// listings, search, bookings, checkout, host management: one line per group below
		ListingEndpoints.register(this);
		BookingEndpoints.register(this);
		CheckoutEndpoints.register(this);
		HostEndpoints.register(this);
	}

	/**
	 * Starts the service with the data file's content and returns it. While one is running, returns
	 * that one unchanged (same store); stop() it first for a fresh start. One started through
	 * another class loader (e.g. another Robolectric sandbox) is stopped, and this one starts empty.
	 */
	public static synchronized WebService start() throws IOException {
		if (running != null && System.getProperties().get(SERVER_KEY) == running.server) {
			return running;
		}
		running = null;
		synchronized (System.class) {
			Object other = System.getProperties().remove(SERVER_KEY);
			if (other instanceof HttpServer) {
				((HttpServer) other).stop(0);
			}
		}
		WebService ws = new WebService();
		DataFile.load(Paths.get(DATA_FILE), ws.store);
		ws.registerAll();
		URI root = URI.create(Configuration.getString("ws_root"));
		ws.server = HttpServer.create(new InetSocketAddress("127.0.0.1", root.getPort() < 0 ? 80 : root.getPort()), 0);
		ws.server.createContext("/", ws::exchange);
		ws.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-ws");
			t.setDaemon(true);
			return t;
		});
		ws.server.setExecutor(ws.executor);
		ws.server.start();
		System.getProperties().put(SERVER_KEY, ws.server);
		running = ws;
		return ws;
	}

	/** The running service, or null. */
	public static synchronized WebService running() {
		return running;
	}

	/** Stops this service; its store is dropped with it. */
	public void stop() {
		synchronized (WebService.class) {
			if (server != null) {
				System.getProperties().remove(SERVER_KEY, server);
				server.stop(0);
				executor.shutdownNow();
				server = null;
			}
			if (running == this) {
				running = null;
			}
		}
	}

	public Store store() {
		return store;
	}

	/** Answers POSTs to ws_root + path (path like "/ws/login"). */
	public void add(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Endpoint e = null;
			String sub = null;
			if (path.startsWith(wsPath + "/")) {
				sub = path.substring(wsPath.length());
				e = routes.get(trimSlash(sub));
			}
			if (e != null && !"GET".equals(ex.getRequestMethod())) {
				answer(ex, 200, "application/json; charset=utf-8", call(e, sub, ex).toJson().getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith(webPath)) {
				serveFile(ex, path.substring(webPath.length()));
			} else {
				answer(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private Reply call(Endpoint e, String sub, HttpExchange ex) throws IOException {
		Request r = new Request(trimSlash(sub), store);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		r.parseForm(ex.getRequestURI().getRawQuery());
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			r.parseMultipart(body, type);
		} else {
			r.parseForm(new String(body, StandardCharsets.UTF_8));
		}
		try {
			synchronized (store) {
				return e.handle(r);
			}
		} catch (Exception x) {
			x.printStackTrace();
			return Reply.fail("服务器出错了，请稍后再试");
		}
	}

	private void serveFile(HttpExchange ex, String rel) throws IOException {
		byte[] data;
		synchronized (store) {
			data = store.files.get(rel);
		}
		if (data == null && !rel.contains("..")) {
			Path p = Paths.get(WEB_DIR, rel);
			if (Files.isRegularFile(p)) {
				data = Files.readAllBytes(p);
			}
		}
		if (data == null) {
			answer(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			answer(ex, 200, contentType(rel), data);
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".webp")) return "image/webp";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void answer(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(data);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static String trimSlash(String s) {
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}
}
