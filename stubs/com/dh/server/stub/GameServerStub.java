/*
 * Stand-in for the game's servers (log, analytics and the other endpoints the SDK calls). The real
 * servers are not rebuilt: this is a small HTTP server on 127.0.0.1 that records each request and
 * answers it from what it received. dh_config.json points the SDK's URLs here.
 */
package com.dh.server.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServerStub {

	public static final int PORT = 18765;

	/** One request as received. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String body;

		Request(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query == null ? "" : query;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + (query.isEmpty() ? "" : "?" + query) + " " + body;
		}
	}

	private static GameServerStub running;

	private final List<Request> received = new CopyOnWriteArrayList<>();
	private final Map<String, List<String>> guestBindings = new ConcurrentHashMap<>();

	private GameServerStub() {
	}

	/** Starts the server once per process and returns it. */
	public static synchronized GameServerStub start() throws IOException {
		if (running == null) {
			GameServerStub stub = new GameServerStub();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", stub::handle);
			server.start();
			running = stub;
		}
		return running;
	}

	/** Binds the guest account of a device to a channel, as the game's account server would. */
	public void bindGuest(String device, String channel) {
		guestBindings.computeIfAbsent(device, k -> new CopyOnWriteArrayList<>()).add(channel);
	}

	public List<Request> received() {
		return received;
	}

	/** Waits up to timeoutMs for a request to path whose body or query holds text. */
	public Request await(String path, String text, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			for (Request r : received) {
				if (r.path.equals(path) && (r.body.contains(text) || r.query.contains(text))) {
					return r;
				}
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()));
		received.add(request);
		String answer = answer(request);
		byte[] bytes = (answer == null ? "{\"code\":404}" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(Request request) {
		switch (request.path) {
			case "/log":
			case "/track":
				// log records arrive as a JSON array; the answer counts what was received
				return "{\"code\":0,\"received\":" + request.body.length() + "}";
			case "/agreementConfig":
				// the agreements this server holds for the app in the request; the privacy policy is newer
				return "{\"common\":{\"appId\":\"" + param(request, "appId") + "\",\"agreements\":["
						+ "{\"key\":\"user\",\"version\":\"1\",\"name\":\"《用户协议》\",\"url\":\"http://127.0.0.1:" + PORT + "/agreement/user\"},"
						+ "{\"key\":\"privacy\",\"version\":\"2\",\"name\":\"《隐私政策》\",\"url\":\"http://127.0.0.1:" + PORT + "/agreement/privacy\"}]}}";
			case "/guestLogin": {
				// one guest account per device (mobileinfo); a guest bound to channels must use them
				String device = param(request, "mobileinfo");
				List<String> bound = guestBindings.get(device);
				if (bound != null && !bound.isEmpty()) {
					StringBuilder channels = new StringBuilder();
					for (String channel : bound) {
						channels.append(channels.length() == 0 ? "" : ",").append("{\"channel\":\"").append(channel).append("\"}");
					}
					return "{\"result\":5,\"bindChannel\":[" + channels + "]}";
				}
				String id = "g" + Integer.toHexString(device.hashCode());
				return "{\"result\":1,\"accountid\":\"" + id + "\",\"account\":\"guest_" + id
						+ "\",\"token\":\"" + Long.toHexString(System.nanoTime()) + "\"}";
			}
			default:
				return null;
		}
	}

	/** A parameter of the query or of a form body, "" when absent. */
	static String param(Request request, String name) {
		for (String source : new String[]{request.query, request.body}) {
			for (String pair : source.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					try {
						return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
					} catch (Exception e) {
						return pair.substring(eq + 1);
					}
				}
			}
		}
		return "";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("game server stand-in on 127.0.0.1:" + PORT);
	}
}
