/*
 * Stand-in for the game's servers (log, analytics, the KD token server, the emulator host's player
 * service and the other endpoints the SDK calls). The real servers are not rebuilt: this is a small
 * HTTP server on 127.0.0.1 that records each request and answers it from what it received.
 * dh_config.json points the SDK's URLs here; the pay SDK's endpoint list and its preference keys
 * point its pay server (paysdk_callback, kd_payconfirm, Back_PayCallback under any folder) here too.
 */
package com.dh.server.stub;

import com.dh.m3g.util.PackageUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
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
	/** The channels the guest account of a device (mobileinfo) is bound to (set by tests). */
	public final Map<String, List<String>> guestBindings = new ConcurrentHashMap<>();

	/** The pay server's channels; a channel's cmd in the pay list is its index + 1. */
	private static final List<String> PAY_CHANNELS = Arrays.asList("tenpay", "unionpay", "alipay", "weixinpay", "qpay");
	/** Confirmed orders (orderid to channel) and those the order callback found paid. */
	private final Map<String, String> payOrders = new ConcurrentHashMap<>();
	private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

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
			case "/auth/access_token":
			case "/auth/refresh_token":
			case "/auth":
				return kdToken(params(request.query));
			case "/OnlinePlayer":
				JsonArray players = new JsonArray();
				for (int i = 0; i < emulatorPlayers.size(); i++) {
					JsonObject player = new JsonObject();
					player.addProperty("ID", i + 1);
					player.addProperty("Name", emulatorPlayers.get(i));
					players.add(player);
				}
				JsonObject online = new JsonObject();
				online.addProperty("OnlineNum", players.size());
				online.add("Players", players);
				return online.toString();
			case "/Session":
				// a new session for a player online on the emulator host
				int id = Integer.parseInt(params(request.query).get("PlayerID"));
				if (id < 1 || id > emulatorPlayers.size()) {
					return null;
				}
				return "{\"PlayerID\":" + id + ",\"Session\":\"" + UUID.randomUUID() + "\"}";
			case "/appDomestic":
				// the login channels this server allows for the app
				return "{\"result\":1,\"appid\":\"" + params(request.query).get("appid") + "\",\"oauth\":[\"guest\",\"qq\",\"wechat\"]}";
			case "/bindUserInfo":
				return bindPhone(params(request.body));
			case "/queryAddict": {
				Map<String, String> q = params(request.body);
				return "{\"result\":1,\"data\":{\"userid\":\"" + q.get("userid") + "\",\"isRealNameAuth\":"
						+ (realNamed.contains(q.get("userid")) ? 1 : 0) + "}}";
			}
			case "/accountType": {
				// 3: a guest without an account (no or a guest id), 2: bound to a phone, 1: an account
				String user = params(request.body).get("userid");
				int type = user == null || user.isEmpty() || user.startsWith("g") ? 3 : phones.containsKey(user) ? 2 : 1;
				return "{\"result\":1,\"accountType\":" + type + "}";
			}
			case "/antiAddict": {
				// the real-name page: submitting an id card number verifies the user
				Map<String, String> q = params(request.query);
				if (q.containsKey("idcard") && q.get("idcard").length() == 18) {
					realNamed.add(q.get("userid"));
				}
				return "<html><body>real name " + q.get("userid") + "</body></html>";
			}
			case "/oauthLogin": {
				// trades a third-party auth code for an account of that channel
				Map<String, String> q = params(request.body);
				String code = JsonParser.parseString(q.get("authdata")).getAsJsonObject().get("code").getAsString();
				if (code.isEmpty()) {
					return "{\"result\":0,\"msg\":\"no auth code\"}";
				}
				String account = "o" + q.get("channelid") + Integer.toHexString(code.hashCode());
				return "{\"result\":1,\"accountid\":\"" + account + "\",\"account\":\"" + q.get("channelid") + "_" + account
						+ "\",\"token\":\"" + UUID.randomUUID() + "\",\"logintype\":\"LoginType_Channel_" + q.get("channelid") + "\"}";
			}
			case "/passport":
			case "/guestLink":
				// the platform's pages (user center, guest account link)
				return "<html><body>" + request.path + " " + params(request.query).get("userid") + "</body></html>";
			case "/agreementConfig":
				// the agreements this server holds for the app in the request; the privacy policy is newer
				return "{\"common\":{\"appId\":\"" + params(request.query).get("appId") + "\",\"agreements\":["
						+ "{\"key\":\"user\",\"version\":\"1\",\"name\":\"《用户协议》\",\"url\":\"http://127.0.0.1:" + PORT + "/agreement/user\"},"
						+ "{\"key\":\"privacy\",\"version\":\"2\",\"name\":\"《隐私政策》\",\"url\":\"http://127.0.0.1:" + PORT + "/agreement/privacy\"}]}}";
			case "/guestLogin": {
				// one guest account per device (mobileinfo); a guest bound to channels must use them
				String device = params(request.body).get("mobileinfo");
				List<String> bound = guestBindings.get(device);
				if (bound != null && !bound.isEmpty()) {
					StringBuilder channels = new StringBuilder();
					for (String channel : bound) {
						channels.append(channels.length() == 0 ? "" : ",").append("{\"channel\":\"").append(channel).append("\"}");
					}
					return "{\"result\":5,\"bindChannel\":[" + channels + "]}";
				}
				String guest = "g" + Integer.toHexString(device.hashCode());
				return "{\"result\":1,\"accountid\":\"" + guest + "\",\"account\":\"guest_" + guest
						+ "\",\"token\":\"" + Long.toHexString(System.nanoTime()) + "\"}";
			}
			default:
				return payAnswer(request);
		}
	}

	/** The pay server: each URL it hands out lies in the folder the request came to. */
	private String payAnswer(Request request) {
		String folder = request.path.substring(0, request.path.lastIndexOf('/') + 1);
		String base = "http://127.0.0.1:" + PORT + folder;
		switch (request.path.substring(folder.length())) {
			case "paysdk_callback.aspx": {
				// pay start: the endpoint list, Base64 of its JSON
				JsonObject list = new JsonObject();
				list.addProperty("actionurl", base + "index.aspx");
				list.addProperty("cp_actionurl", base + "cp_index.aspx");
				list.addProperty("alipay_callback_url", base + "alipay_callback.aspx");
				list.addProperty("other_game_url", base + "gamelist.html");
				list.addProperty("pay_start_url", base + "paysdk_callback.aspx");
				list.addProperty("sdkcp_actionurl", base + "kd_payconfirm.aspx");
				list.addProperty("sdkcp_ordercallback", base + "Back_PayCallback.aspx");
				return Base64.getEncoder().encodeToString(list.toString().getBytes(StandardCharsets.UTF_8));
			}
			case "kd_payconfirm.aspx":
				return confirmOrder(JsonParser.parseString(request.body).getAsJsonObject(), base);
			case "Back_PayCallback.aspx": {
				// order callback: form orderId=...; an order confirmed here counts as paid
				String orderId = request.body.replaceFirst("^orderId=", "");
				JsonObject reply = new JsonObject();
				reply.addProperty("Result", payOrders.containsKey(orderId) ? 1 : 0);
				reply.addProperty("orderid", orderId);
				if (payOrders.containsKey(orderId)) {
					paidOrders.add(orderId);
				}
				return reply.toString();
			}
			default:
				return null;
		}
	}

	/**
	 * Order confirm: result 2 for an orderid already paid; 1 with the channel's data when the order
	 * names a channel (paychannel, or cmd from the pay list); else 3 (the channel list, or for an
	 * unknown cmd the bare code).
	 */
	private String confirmOrder(JsonObject order, String base) {
		JsonObject reply = new JsonObject();
		String orderId = order.has("orderid") ? order.get("orderid").getAsString() : "DH" + (payOrders.size() + 1);
		String channel = order.has("paychannel") ? order.get("paychannel").getAsString() : "";
		if (order.has("cmd")) {
			int cmd = order.get("cmd").getAsInt();
			channel = cmd >= 1 && cmd <= PAY_CHANNELS.size() ? PAY_CHANNELS.get(cmd - 1) : "";
		}
		if (paidOrders.contains(orderId)) {
			reply.addProperty("result", 2);
		} else if (PAY_CHANNELS.contains(channel)) {
			payOrders.put(orderId, channel);
			reply.addProperty("result", 1);
			reply.addProperty("cmdLink", channel);
			reply.addProperty("orderid", orderId);
			reply.addProperty("data", channelData(channel, orderId, base, order));
		} else {
			reply.addProperty("result", 3);
			if (!order.has("cmd")) {
				JsonArray list = new JsonArray();
				for (String name : PAY_CHANNELS) {
					JsonObject item = new JsonObject();
					item.addProperty("imgurl", base + "img/" + name + ".png");
					item.addProperty("payname", name);
					item.addProperty("info", name + " " + orderId);
					item.addProperty("cmd", String.valueOf(PAY_CHANNELS.indexOf(name) + 1));
					list.add(item);
				}
				reply.add("data", list);
			}
		}
		return reply.toString();
	}

	/** What the SDK hands the channel: a page URL, a bank list, a Base64 order or a WeChat order. */
	private static String channelData(String channel, String orderId, String base, JsonObject order) {
		switch (channel) {
			case "tenpay":
				return base + "tenpay.aspx?orderid=" + orderId;
			case "unionpay": {
				JsonObject union = new JsonObject();
				union.addProperty("bankimgurl", base + "bank/");
				union.addProperty("redicurl", base + "unionpay.aspx?orderid=" + orderId);
				JsonArray banks = new JsonArray();
				for (String[] bank : new String[][]{{"1001", "0"}, {"1002", "1"}}) {
					JsonObject b = new JsonObject();
					b.addProperty("id", bank[0]);
					b.addProperty("name", "bank " + bank[0]);
					b.addProperty("type", bank[1]);
					banks.add(b);
				}
				union.add("banklist", banks);
				return union.toString();
			}
			case "alipay":
				return Base64.getEncoder().encodeToString(("out_trade_no=\"" + orderId + "\"&total_fee=\""
						+ (order.has("price") ? order.get("price").getAsString() : "") + "\"").getBytes(StandardCharsets.UTF_8));
			case "weixinpay": {
				JsonObject wx = new JsonObject();
				wx.addProperty("appid", order.has("weixinid") ? order.get("weixinid").getAsString() : "");
				wx.addProperty("partnerid", "dh");
				wx.addProperty("prepayid", orderId);
				wx.addProperty("package", "Sign=WXPay");
				wx.addProperty("noncestr", Integer.toHexString(orderId.hashCode()));
				wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				wx.addProperty("sign", Integer.toHexString(wx.toString().hashCode()));
				return wx.toString();
			}
			default:
				return orderId;
		}
	}

	/** Users that passed the real-name page, and the phones bound to users with the SMS codes sent. */
	private final Set<String> realNamed = ConcurrentHashMap.newKeySet();
	private final Map<String, String> phones = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();

	/** The code last sent by SMS to a mobile (the test plays the phone). */
	public String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Phone binding: action 1 query, 2 send an SMS code, 3 bind with that code. */
	private String bindPhone(Map<String, String> q) {
		String user = q.get("userid");
		String mobile = q.get("mobile");
		switch (q.get("action")) {
			case "1":
				return phones.containsKey(user) ? "{\"success\":\"1\",\"mobile\":\"" + phones.get(user) + "\"}"
						: "{\"success\":\"0\",\"info\":\"not bound\"}";
			case "2":
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return "{\"success\":\"0\",\"info\":\"invalid mobile\"}";
				}
				smsCodes.put(mobile, String.valueOf(100000 + Math.abs((mobile + System.nanoTime()).hashCode()) % 900000));
				return "{\"success\":\"1\",\"info\":\"sms sent\"}";
			case "3":
				if (mobile == null || !q.get("code").equals(smsCodes.get(mobile))) {
					return "{\"success\":\"0\",\"info\":\"wrong code\"}";
				}
				smsCodes.remove(mobile);
				phones.put(user, mobile);
				return "{\"success\":\"1\",\"mobile\":\"" + mobile + "\"}";
			default:
				return "{\"success\":\"0\",\"info\":\"unknown action\"}";
		}
	}

	/** The players online on the emulator host (set by tests): /OnlinePlayer lists them with ids 1..n. */
	public final List<String> emulatorPlayers = new CopyOnWriteArrayList<>();

	/** Access and refresh tokens issued by the KD token server, each to {uid, name}. */
	private final Map<String, String[]> kdTokens = new ConcurrentHashMap<>();

	/**
	 * The KD token server: trades a code from the KD app stand-in (hex of "uid\nname") or a refresh
	 * token for new tokens, and checks an access token; each request's sig is checked.
	 */
	private String kdToken(Map<String, String> q) {
		String op = q.get("op");
		if ("check_token".equals(op)) {
			String[] user = kdTokens.get(q.get("access_token"));
			boolean ok = PackageUtils.md5(q.get("access_token") + q.get("uid") + "check_token").equals(q.get("sig"))
					&& user != null && user[0].equals(q.get("uid"));
			return "{\"result\":" + (ok ? 1 : -1) + ",\"msg\":\"" + (ok ? "ok" : "invalid token") + "\"}";
		}
		String sig;
		String[] user;
		if ("refresh_token".equals(op)) {
			sig = PackageUtils.md5("refresh_token" + q.get("appid") + q.get("refresh_token"));
			user = kdTokens.get(q.get("refresh_token"));
		} else {
			sig = PackageUtils.md5("access_token" + q.get("appid") + q.get("secret") + q.get("code") + q.get("av") + "andr");
			String code = q.get("code");
			byte[] bytes = new byte[code.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
			}
			user = new String(bytes, StandardCharsets.UTF_8).split("\n", 2);
		}
		JsonObject reply = new JsonObject();
		if (!sig.equals(q.get("sig")) || user == null || user.length < 2) {
			reply.addProperty("result", -1);
			reply.addProperty("msg", "sig or code error");
			return reply.toString();
		}
		String access = PackageUtils.md5(q.toString() + System.nanoTime());
		String refresh = PackageUtils.md5("refresh" + access);
		kdTokens.put(access, user);
		kdTokens.put(refresh, user);
		reply.addProperty("result", 1);
		reply.addProperty("msg", "ok");
		reply.addProperty("time", System.currentTimeMillis());
		reply.addProperty("access_token", access);
		reply.addProperty("refresh_token", refresh);
		reply.addProperty("expires_in", 7200);
		reply.addProperty("uid", user[0]);
		reply.addProperty("name", user[1]);
		reply.addProperty("scope", "kdapi_base");
		return reply.toString();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			try {
				map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			} catch (java.io.UnsupportedEncodingException e) {
				map.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		return map;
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
}
