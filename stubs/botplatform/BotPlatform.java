// Stand-in for the QQ bot platform (not to be had here): bot HTTP API and websocket gateway on 127.0.0.1, state in memory.
package botplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BotPlatform {
	public String botId;
	public String botName;

	/** Path segments that name things; the others are ids, which a route shows as "*". */
	private static final String WORDS = " gateway bot users @me guilds dms channels members roles mute messages reactions"
			+ " pins announces schedules threads audio mic permissions online_nums api_permission demand ";
	/** Event name prefix and the intent bit the bot must have identified with to receive it (first match wins). */
	private static final String[] INTENTS = {"GUILD_MEMBER_ 1", "GUILD_ 0", "CHANNEL_ 0", "MESSAGE_AUDIT_ 27",
			"MESSAGE_REACTION_ 10", "MESSAGE_ 9", "AT_MESSAGE_ 30", "PUBLIC_MESSAGE_ 30", "DIRECT_MESSAGE_ 12",
			"INTERACTION_ 26", "AUDIO_OR_LIVE_ 19", "AUDIO_ 29", "OPEN_FORUM_ 18", "FORUM_ 28"};
	private static final Pattern NAME = Pattern.compile("[ ;]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	private final String auth;
	private final Map<String, JSONObject> store = new LinkedHashMap<>();
	private final List<JSONObject> sent = new ArrayList<>();
	/**
	 * Every id the stub hands out, for messages, channels, roles, threads and DM sessions alike,
	 * comes from this one counter through newId, so ids are consecutive decimal strings from
	 * 100001 up. The platform's own message ids are long opaque strings, not a running count.
	 */
	private long lastId = 100000;
	/**
	 * The Hello frame always offers this interval, 30000 ms unless setHeartbeatInterval changed
	 * it. The stub never checks that op 1 heartbeats arrive in time, unlike the platform, which
	 * drops a session that stops sending them.
	 */
	private int heartbeatInterval = 30000;
	/**
	 * Counts down on each accepted identify but never resets, and an identify is never refused at
	 * zero, while total and reset_after in gateway/bot are fixed numbers. The platform's session
	 * start limit does turn identifies away once it is used up.
	 */
	private int identifiesLeft = 1000;
	private HttpServer http;
	private WebSocketServer gateway;
	// The gateway session: the identified bot's socket, the intents it asked for, its events so far (for Resume).
	private WebSocket bot;
	private String sessionId;
	private long intents;
	private final List<JSONObject> frames = new ArrayList<>();

	/** An API error: the HTTP status and the {"code","message"} body. */
	private static class Fail extends RuntimeException {
		final int status;
		final int code;

		Fail(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private interface Json<T> {
		T run() throws JSONException;
	}

	private static <T> T json(Json<T> f) {
		try {
			return f.run();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public BotPlatform(String appId, String token, String seedJson) {
		auth = "Bot " + appId + "." + token;
		JSONObject seed = json(() -> new JSONObject(seedJson));
		for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
			String path = it.next();
			store.put(path, seed.optJSONObject(path));
		}
		botId = me().optString("id");
		botName = me().optString("username");
	}

	public static String readSeed() {
		try {
			return new String(Files.readAllBytes(Paths.get("stubs/botplatform/seed.json")), UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setHeartbeatInterval(int millis) {
		heartbeatInterval = millis;
	}

	public void start() {
		CountDownLatch up = new CountDownLatch(1);
		try {
			// Plain HTTP on the loopback address, on a port the system picks, which baseUrl reads
			// back; the platform's API is reached over HTTPS.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", this::serve);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "botplatform-http");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			gateway = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
				public void onOpen(WebSocket conn, ClientHandshake handshake) {
					conn.send("{\"op\":10,\"d\":{\"heartbeat_interval\":" + heartbeatInterval + "}}");
				}

				public void onMessage(WebSocket conn, String message) {
					try {
						frame(conn, new JSONObject(message));
					} catch (JSONException e) {
						conn.close(4002, "invalid payload");
					}
				}

				public void onClose(WebSocket conn, int code, String reason, boolean remote) {
					gone(conn);
				}

				public void onError(WebSocket conn, Exception e) {
					up.countDown();
				}

				public void onStart() {
					up.countDown();
				}
			};
			gateway.setReuseAddr(true);
			gateway.setDaemon(true);
			gateway.start();
			up.await(10, TimeUnit.SECONDS);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("[botplatform] HTTP API " + baseUrl() + " , gateway " + wsUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private String wsUrl() {
		return "ws://127.0.0.1:" + gateway.getPort();
	}

	public void stop() {
		http.stop(0);
		try {
			gateway.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- a person (or a test) acting on the platform ----

	/** A channel user posts a message; the bot hears it as AT_MESSAGE_CREATE when at, else MESSAGE_CREATE. */
	public synchronized String say(String guildId, String channelId, String userId, String content, boolean at) {
		JSONObject member = need("guilds/" + guildId + "/members/" + userId);
		if (!guildId.equals(need("channels/" + channelId).optString("guild_id"))) {
			throw new Fail(404, 10004, "channel " + channelId + " is not in guild " + guildId);
		}
		long now = System.currentTimeMillis() / 1000;
		String roles = member.optString("roles");
		if (muteEnd(member) > now || muteEnd(store.get("guilds/" + guildId)) > now && !roles.matches(".*\"[245]\".*")) {
			throw new Fail(403, 11264, "user " + userId + " is muted");
		}
		String id = newId();
		JSONObject msg = json(() -> message(id, channelId, guildId, member.getJSONObject("user"), at ? "<@!" + botId + "> " + content : content)
				.put("member", obj("roles", member.opt("roles"), "joined_at", member.opt("joined_at"), "nick", member.opt("nick")))
				.put("mentions", at ? new JSONArray().put(user(me())) : null));
		store.put("channels/" + channelId + "/messages/" + id, msg);
		json(() -> dispatch(at ? "AT_MESSAGE_CREATE" : "MESSAGE_CREATE", msg, id));
		return id;
	}

	/** Dispatches any raw event; a member's addition, update or removal also changes the guild's member list. */
	public synchronized void event(String type, String dJson) {
		JSONObject d = json(() -> new JSONObject(dJson));
		JSONObject user = d.optJSONObject("user");
		String member = user == null ? "" : "guilds/" + d.optString("guild_id") + "/members/" + user.optString("id");
		if (user != null && type.matches("GUILD_MEMBER_(ADD|UPDATE)")) {
			JSONObject m = json(() -> copy(d));
			m.remove("guild_id");
			m.remove("op_user_id");
			store.put(member, m);
		} else if (type.equals("GUILD_MEMBER_REMOVE")) {
			store.remove(member);
		}
		json(() -> dispatch(type, d, d.has("id") ? d.optString("id") : user != null ? d.optString("guild_id") + ":" + user.optString("id") : newId()));
	}

	public synchronized List<JSONObject> sent() {
		return new ArrayList<>(sent);
	}

	/** The state at an API path, as the API's GET answers it (the error body where it fails). */
	public synchronized String get(String path) {
		int q = path.indexOf('?');
		try {
			return String.valueOf(json(() -> api("GET", q < 0 ? path : path.substring(0, q), query(q < 0 ? null : path.substring(q + 1)), new JSONObject())));
		} catch (Fail f) {
			return error(f);
		}
	}

	public synchronized void reconnectRequest() {
		send("{\"op\":7}");
	}

	public synchronized void invalidateSession() {
		send("{\"op\":9,\"d\":false}");
		sessionId = null;
	}

	public synchronized void dropConnection() {
		if (bot != null) {
			bot.closeConnection(1006, "dropped by the platform");
		}
	}

	// ---- gateway ----

	private synchronized void frame(WebSocket conn, JSONObject f) throws JSONException {
		JSONObject d = f.optJSONObject("d") != null ? f.optJSONObject("d") : new JSONObject();
		int op = f.optInt("op", -1);
		if (op == 1) {
			conn.send("{\"op\":11}");
		} else if (op == 2 && auth.equals(d.optString("token"))) {
			bot = conn;
			sessionId = UUID.randomUUID().toString();
			frames.clear();
			intents = d.optLong("intents");
			identifiesLeft--;
			dispatch("READY", obj("version", 1, "session_id", sessionId, "user", user(me()),
					"shard", d.has("shard") ? d.get("shard") : new JSONArray("[0,1]")), sessionId);
		} else if (op == 2) {
			conn.send("{\"op\":9,\"d\":false}");
			conn.close(4004, "invalid token");
		} else if (op == 6 && sessionId != null && sessionId.equals(d.optString("session_id")) && auth.equals(d.optString("token"))) {
			bot = conn;
			for (JSONObject old : frames) {
				if (old.optInt("s") > d.optInt("seq")) {
					conn.send(old.toString());
				}
			}
			dispatch("RESUMED", new JSONObject(), sessionId);
		} else if (op == 6) {
			conn.send("{\"op\":9,\"d\":false}");
		}
	}

	private synchronized void gone(WebSocket conn) {
		if (conn == bot) {
			bot = null;
		}
	}

	/** Sends an event in the bot's session with the next sequence, if its intents ask for it; kept for Resume. */
	private synchronized Object dispatch(String type, JSONObject d, String idPart) throws JSONException {
		for (String i : INTENTS) {
			if (type.startsWith(i.split(" ")[0])) {
				if ((intents & 1L << Integer.parseInt(i.split(" ")[1])) == 0) {
					return null;
				}
				break;
			}
		}
		if (sessionId != null) {
			JSONObject f = obj("op", 0, "s", frames.size() + 1, "t", type, "id", type + ":" + idPart, "d", d);
			frames.add(f);
			send(f.toString());
		}
		return null;
	}

	private void send(String frame) {
		if (bot != null && bot.isOpen()) {
			bot.send(frame);
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1), q = ex.getRequestURI().getRawQuery(), m = ex.getRequestMethod();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] raw = ex.getRequestBody().readAllBytes();
		int status = 200;
		String out;
		try {
			Object res;
			String body = type != null && type.startsWith("multipart/form-data") ? form(type, raw) : new String(raw, UTF_8);
			if (path.startsWith("_platform/")) {
				res = control(m + " " + path.substring(10), new JSONObject(body.trim().isEmpty() ? "{}" : body));
			} else if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				System.out.println("[botplatform] refused (wrong bot appid or token): " + m + " " + path);
				throw new Fail(401, 11241, "wrong bot appid or token");
			} else {
				synchronized (this) {
					if (m.matches("POST|PUT|PATCH|DELETE")) {
						sent.add(obj("method", m, "path", path, "body", body, "query", q));
						System.out.println("[botplatform] bot sent: " + m + " " + path + (q == null ? "" : "?" + q) + " " + body.replaceAll("\\s*\n\\s*", " "));
					}
					res = api(m.equals("HEAD") ? "GET" : m, path, query(q), new JSONObject(body.trim().isEmpty() ? "{}" : body));
				}
			}
			status = res == null ? 204 : 200;
			out = res == null ? "" : res.toString();
		} catch (Fail f) {
			status = f.status;
			out = error(f);
		} catch (JSONException | NumberFormatException e) {
			status = 400;
			out = error(new Fail(400, 40000, "invalid request body: " + e.getMessage()));
		} catch (RuntimeException e) {
			status = 500;
			out = error(new Fail(500, 50000, String.valueOf(e)));
		}
		byte[] bytes = out.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 || m.equals("HEAD") ? -1 : bytes.length);
		if (bytes.length > 0 && !m.equals("HEAD")) {
			ex.getResponseBody().write(bytes);
		}
		ex.close();
	}

	private Object control(String what, JSONObject b) throws JSONException {
		switch (what) {
			case "GET sent":
				return new JSONArray(sent());
			case "POST say":
				return obj("id", say(b.optString("guild_id"), b.optString("channel_id"), b.optString("user_id"), b.optString("content"), b.optBoolean("at")));
			case "POST event":
				event(b.optString("t"), b.has("d") ? b.get("d").toString() : "{}");
				return new JSONObject();
			default:
				throw new Fail(404, 10004, "no such control: " + what);
		}
	}

	/** Answers one authorized API call from the state; null means 204 No Content. */
	private synchronized Object api(String m, String path, Map<String, String> q, JSONObject b) throws JSONException {
		String[] s = path.split("/");
		StringBuilder r = new StringBuilder(m).append(' ');
		for (int i = 0; i < s.length; i++) {
			r.append(i > 0 ? "/" : "").append(WORDS.contains(" " + s[i] + " ") ? s[i] : "*");
		}
		String owner = s.length > 1 ? s[0] + "/" + s[1] : path;
		if (owner.matches("(guilds|channels|dms)/.*")) {
			need(owner);
		}
		JSONObject it = store.get(path);
		String guild = store.getOrDefault(owner, new JSONObject()).optString("guild_id");
		long now = System.currentTimeMillis() / 1000;
		switch (r.toString()) {
			case "GET gateway":
				return obj("url", wsUrl());
			// Always reports one shard whatever the bot's guild count, and READY echoes whatever
			// shard the identify sent, where the platform suggests a shard count to use.
			case "GET gateway/bot":
				return obj("url", wsUrl(), "shards", 1, "session_start_limit",
						obj("total", 1000, "remaining", identifiesLeft, "reset_after", 86400000, "max_concurrency", 1));
			case "GET users/@me/guilds": {
				JSONArray a = new JSONArray();
				for (JSONObject g : page(children("guilds"), q)) {
					a.put(copy(g).put("member_count", children("guilds/" + g.optString("id") + "/members").size()));
				}
				return a;
			}
			case "GET guilds/*":
				return copy(it).put("member_count", children(path + "/members").size());
			case "POST users/@me/dms": {
				String to = b.optString("recipient_id"), from = b.optString("source_guild_id");
				need("guilds/" + from + "/members/" + to);
				for (JSONObject dm : children("dms")) {
					if (dm.optString("recipient_id").equals(to) && dm.optString("src_guild_id").equals(from)) {
						return dm;
					}
				}
				JSONObject dm = obj("guild_id", newId(), "channel_id", newId(), "create_time", "" + now, "recipient_id", to, "src_guild_id", from);
				store.put("dms/" + dm.getString("guild_id"), dm);
				return dm;
			}
			case "GET guilds/*/channels": {
				JSONArray a = new JSONArray();
				for (JSONObject c : children("channels")) {
					if (c.optString("guild_id").equals(s[1])) {
						a.put(c);
					}
				}
				return a;
			}
			case "POST guilds/*/channels": {
				JSONObject c = copy(b).put("id", newId()).put("guild_id", s[1]);
				store.put("channels/" + c.getString("id"), c);
				return c;
			}
			case "DELETE channels/*":
				remove(path);
				return it;
			case "GET guilds/*/members":
				return new JSONArray(page(children(path), q));
			case "DELETE guilds/*/members/*": {
				JSONObject gone = copy(need(path)).put("guild_id", s[1]).put("op_user_id", botId);
				remove(path);
				dispatch("GUILD_MEMBER_REMOVE", gone, s[1] + ":" + s[3]);
				return null;
			}
			case "PATCH guilds/*/mute":
			case "PATCH guilds/*/members/*/mute": {
				String end = b.optString("mute_end_timestamp").matches("[1-9]\\d*") ? b.optString("mute_end_timestamp")
						: b.optString("mute_seconds").matches("[1-9]\\d*") ? "" + (now + Long.parseLong(b.optString("mute_seconds"))) : null;
				JSONArray ids = b.optJSONArray("user_ids");
				for (String u : ids == null ? new String[]{s.length > 3 ? s[3] : null} : ids.join(",").replace("\"", "").split(",")) {
					need(u == null ? owner : owner + "/members/" + u).put("mute_end_timestamp", end);
				}
				return ids == null ? null : obj("user_ids", ids);
			}
			case "PUT guilds/*/members/*/roles/*":
			case "DELETE guilds/*/members/*/roles/*":
				need(owner + "/roles/" + s[5]);
				role(need(owner + "/members/" + s[3]), s[5], m.equals("PUT"));
				return null;
			case "GET guilds/*/roles": {
				JSONArray a = new JSONArray();
				for (JSONObject role : children(path)) {
					int n = 0;
					for (JSONObject member : children(owner + "/members")) {
						n += member.optString("roles").contains("\"" + role.optString("id") + "\"") ? 1 : 0;
					}
					a.put(copy(role).put("number", n));
				}
				return obj("guild_id", s[1], "roles", a, "role_num_limit", "32");
			}
			case "POST guilds/*/roles": {
				JSONObject role = merge(obj("id", newId(), "name", "新的身份组", "color", 4278245297L, "hoist", 0, "member_limit", 1000), b);
				store.put(path + "/" + role.getString("id"), role);
				return obj("role_id", role.getString("id"), "role", role);
			}
			case "PATCH guilds/*/roles/*":
				return obj("guild_id", s[1], "role_id", s[3], "role", merge(need(path), b));
			case "DELETE guilds/*/roles/*":
				need(path);
				remove(path);
				for (JSONObject member : children(owner + "/members")) {
					role(member, s[3], false);
				}
				return null;
			case "POST guilds/*/announces":
				store.put(path, copy(b).put("guild_id", s[1]));
				return store.get(path);
			case "DELETE guilds/*/announces/*":
				if (!s[3].matches("all|" + need(owner + "/announces").optString("message_id"))) {
					throw new Fail(404, 10004, "announce " + s[3] + " not exist");
				}
				remove(owner + "/announces");
				return null;
			case "POST channels/*/messages":
			case "POST dms/*/messages":
				return post(s, path, b);
			case "GET channels/*/messages/*":
				return obj("message", need(path));
			case "DELETE channels/*/messages/*":
				need(path);
				remove(path);
				return new JSONObject();
			case "GET channels/*/online_nums":
				// Counts every member of the channel's guild, online or not, where the platform
				// reports only those online.
				return obj("online_nums", children("guilds/" + guild + "/members").size());
			case "PUT channels/*/messages/*/reactions/*/*":
				need(owner + "/messages/" + s[3]);
				// Stores the bot as the single user of that reaction, replacing any earlier list.
				// The GET below always answers in one page with an empty cookie and is_end true,
				// where the platform lists every user who reacted, page by page.
				store.put(path, obj("users", new JSONArray().put(user(me()))));
				return null;
			case "GET channels/*/messages/*/reactions/*/*":
				return (it == null ? obj("users", new JSONArray()) : copy(it)).put("cookie", "").put("is_end", true);
			case "GET channels/*/pins":
			case "PUT channels/*/pins/*":
			case "DELETE channels/*/pins/*": {
				JSONObject p = store.getOrDefault(owner + "/pins", obj("guild_id", guild, "channel_id", s[1], "message_ids", new JSONArray()));
				List<String> ids = strings(p.getJSONArray("message_ids"));
				if (m.equals("GET")) {
					return p;
				} else if (m.equals("PUT")) {
					need(owner + "/messages/" + s[3]);
					ids.remove(s[3]);
					ids.add(s[3]);
				} else if (m.equals("DELETE") && !ids.remove(s[3]) && !s[3].equals("all")) {
					throw new Fail(404, 10004, "message " + s[3] + " is not pinned");
				}
				store.put(owner + "/pins", p.put("message_ids", new JSONArray(s.length > 3 && s[3].equals("all") ? new ArrayList<>() : ids)));
				return m.equals("DELETE") ? null : p;
			}
			case "GET channels/*/members/*/permissions":
			case "GET channels/*/roles/*/permissions":
			case "PUT channels/*/members/*/permissions":
			case "PUT channels/*/roles/*/permissions": {
				JSONObject p = it != null ? it : obj("channel_id", s[1], s[2].equals("members") ? "user_id" : "role_id", s[3], "permissions", "0");
				if (m.equals("GET")) {
					return p;
				}
				long bits = Long.parseLong(p.getString("permissions")) | Long.parseLong(b.optString("add", "0"));
				store.put(path, p.put("permissions", "" + (bits & ~Long.parseLong(b.optString("remove", "0")))));
				return null;
			}
			case "POST channels/*/audio":
			case "PUT channels/*/mic":
			case "DELETE channels/*/mic":
				if (m.equals("DELETE")) {
					store.remove(path);
				} else {
					store.put(path, b);
				}
				return new JSONObject();
			case "GET channels/*/threads":
				// Lists every thread of the channel in one answer with is_finish 1, without the
				// paging the platform does.
				return obj("threads", new JSONArray(children(path)), "is_finish", 1);
			case "GET channels/*/threads/*":
				return obj("thread", need(path));
			case "PUT channels/*/threads": {
				String id = newId();
				store.put(path + "/" + id, obj("guild_id", guild, "channel_id", s[1], "author_id", botId, "thread_info",
						obj("thread_id", id, "title", b.opt("title"), "content", b.opt("content"), "date_time", time())));
				return obj("task_id", id, "create_time", "" + now);
			}
			default:
				return generic(m, path, s, it, b.has("schedule") ? b.getJSONObject("schedule") : b, guild);
		}
	}

	/** Any other path: GET reads an item or lists a collection, POST creates, PUT sets, PATCH merges, DELETE removes. */
	private Object generic(String m, String path, String[] s, JSONObject it, JSONObject b, String guild) throws JSONException {
		if (m.equals("GET") && it != null || m.equals("PATCH") && it != null) {
			return merge(it, m.equals("GET") ? new JSONObject() : b);
		}
		if (m.equals("GET") && s.length > 2 && store.containsKey(path.substring(0, path.lastIndexOf('/')))) {
			return new JSONArray(children(path));
		}
		if (m.equals("POST") && s.length > 2) {
			JSONObject n = copy(b).put("id", newId()).put("guild_id", s[0].equals("guilds") ? s[1] : guild);
			store.put(path + "/" + n.getString("id"), s[0].equals("channels") ? n.put("channel_id", s[1]) : n);
			return n;
		}
		if (m.equals("PUT") && s.length > 2) {
			store.put(path, b);
			return null;
		}
		if (m.equals("DELETE") && it != null) {
			remove(path);
			return null;
		}
		if (!m.matches("GET|POST|PUT|PATCH|DELETE")) {
			throw new Fail(405, 40500, "method " + m + " not allowed");
		}
		throw new Fail(404, 10004, "not found: " + m + " /" + path);
	}

	/** A message the bot posts to a channel or a DM session, from a JSON body or a form (file_image = the file's size). */
	private JSONObject post(String[] s, String path, JSONObject b) throws JSONException {
		boolean dm = s[0].equals("dms"), empty = true;
		for (String k : "content embed ark markdown image file_image keyboard media".split(" ")) {
			empty &= b.optString(k).isEmpty();
		}
		if (empty) {
			throw new Fail(400, 50006, "message is empty");
		}
		JSONObject where = store.get(s[0] + "/" + s[1]), msg = message(newId(), dm ? where.getString("channel_id") : s[1],
				dm ? s[1] : where.optString("guild_id"), user(me()), b.optString("content"));
		for (Iterator<String> it = b.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!k.equals("content")) {
				msg.put(k, b.get(k));
			}
		}
		if (b.has("file_image")) {
			msg.put("attachments", new JSONArray().put(copy(b.getJSONObject("file_image")).put("content_type", "image/png"))).remove("file_image");
		}
		if (dm) {
			msg.put("direct_message", true).put("src_guild_id", where.optString("src_guild_id"));
		}
		store.put(path + "/" + msg.getString("id"), msg);
		return msg;
	}

	// ---- helpers ----

	private JSONObject need(String path) {
		JSONObject o = store.get(path);
		if (o == null) {
			throw new Fail(404, 10004, path + " not exist");
		}
		return o;
	}

	private JSONObject me() {
		return store.get("users/@me");
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject user(JSONObject u) throws JSONException {
		return obj("id", u.opt("id"), "username", u.opt("username"), "avatar", u.opt("avatar"), "bot", u.optBoolean("bot"));
	}

	private static JSONObject message(String id, String channelId, String guildId, JSONObject author, String content) throws JSONException {
		return obj("id", id, "channel_id", channelId, "guild_id", guildId, "content", content, "timestamp", time(), "author", user(author));
	}

	private static void role(JSONObject member, String role, boolean add) {
		List<String> roles = strings(member.optJSONArray("roles"));
		roles.remove(role);
		if (add) {
			roles.add(role);
		}
		json(() -> member.put("roles", new JSONArray(roles)));
	}

	private static long muteEnd(JSONObject o) {
		return o == null ? 0 : Long.parseLong(o.optString("mute_end_timestamp", "0"));
	}

	/** The items one segment below path, in the order they were made. */
	private List<JSONObject> children(String path) {
		List<JSONObject> out = new ArrayList<>();
		for (Map.Entry<String, JSONObject> e : store.entrySet()) {
			if (e.getKey().startsWith(path + "/") && e.getKey().indexOf('/', path.length() + 1) < 0) {
				out.add(e.getValue());
			}
		}
		return out;
	}

	/** Paging as the list APIs do it: after / before an id (a member's user id), then limit. */
	private static List<JSONObject> page(List<JSONObject> all, Map<String, String> q) {
		List<JSONObject> out = new ArrayList<>();
		boolean on = q.getOrDefault("after", "0").equals("0");
		for (JSONObject o : all) {
			String id = o.has("user") ? o.optJSONObject("user").optString("id") : o.optString("id");
			if (id.equals(q.get("before"))) {
				break;
			}
			if (on) {
				out.add(o);
			}
			on |= id.equals(q.get("after"));
		}
		return out.subList(0, Math.min(Math.max(Integer.parseInt(q.getOrDefault("limit", "100")), 1), out.size()));
	}

	private void remove(String path) {
		store.keySet().removeIf(k -> k.equals(path) || k.startsWith(path + "/"));
	}

	private static List<String> strings(JSONArray a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return merge(new JSONObject(), o);
	}

	private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext(); ) {
			String k = it.next();
			into.put(k, from.get(k));
		}
		return into;
	}

	private static Map<String, String> query(String q) {
		Map<String, String> out = new HashMap<>();
		for (String kv : q == null ? new String[0] : q.split("&")) {
			if (kv.indexOf('=') > 0) {
				out.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
			}
		}
		return out;
	}

	/** A multipart/form-data body as JSON: its text fields, and for a file part {"filename","size"}. */
	private static String form(String type, byte[] raw) throws JSONException {
		JSONObject o = new JSONObject();
		for (String part : new String(raw, ISO_8859_1).split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1")))) {
			Matcher head = Pattern.compile("^\r?\n?((?:.+\r?\n)+?)\r?\n").matcher(part), name = NAME.matcher(part), file = FILE.matcher(part);
			if (!head.find() || !name.find() || name.start() > head.end()) {
				continue;
			}
			String value = part.substring(head.end()).replaceFirst("\r?\n\\z", "");
			// A file part keeps only its name and its length in ISO-8859-1 characters, which
			// equals its byte count, and its bytes are dropped. So post records no image content
			// and tags every attachment image/png whatever was sent, unlike the platform, which
			// stores the uploaded image.
			o.put(name.group(1), file.find() && file.start() < head.end() ? obj("filename", file.group(1), "size", value.length())
					: new String(value.getBytes(ISO_8859_1), UTF_8));
		}
		return o.toString();
	}

	private synchronized String newId() {
		return String.valueOf(++lastId);
	}

	private static String time() {
		return OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
	}

	private static String error(Fail f) {
		return "{\"code\":" + f.code + ",\"message\":" + JSONObject.quote(f.getMessage()) + "}";
	}
}
