/*
 * Stand-in for the app's HTTP backend (hxApi), which can't be had: a small working replacement on the
 * JDK HttpServer with real in-memory state (users, verification codes, posts, comments, want-go,
 * collections, view records, follows, groups, albums, cities, uploaded images). Each endpoint the main
 * version calls is POST /hxApi/NNNN.json with the form field or multipart part "input" =
 * {authcode, content:{...}}; uploaded "source" parts are saved to target/hxapi-uploads and served back by
 * GET /hxApi/img/NAME; the update check offers GET /hxApi/apk/NAME, placeholder bytes. It creates and
 * updates each user's XMPP account on the local Prosody (stubs/prosody) with the userId and the password
 * the app logs in with. No SMS is sent: lastCode(tel) and GET /hxApi/sms/TEL tell the last code.
 * Run by hand: stubs/prosody/start.sh, then
 *   mvn -q compile exec:java -Dexec.mainClass=hxapi.HxApiServer -Dexec.classpathScope=compile [-Dhxapi.port=8989]
 *   [-Dhxapi.versionCode=2 to offer an update]
 */
package hxapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HxApiServer {

	public static final String XMPP_DOMAIN = "im.example";
	static final long CODE_LIFE = 10 * 60 * 1000L;

	static class User {
		int id, type, sex;
		String tel = "", email = "", pass = "", third = "", alias = "", avatar = "", birthDay = "", city = "",
				singature = "", distinations = "", lon = "", lat = "";
		long created = System.currentTimeMillis(), lastLogin = created;
	}

	static class Post {
		int id, userId, days, variabled;
		String from, to, startDate, endDate, budget, content, coordinate;
		List<String> pics = new ArrayList<>(), small = new ArrayList<>();
		long time = System.currentTimeMillis();
		boolean deleted;
	}

	/** A row tying a user to a post (comment, want-go, collection, view) or to a user (follow: ptId = followed). */
	static class Rec {
		int id, ptId, userId;
		String text = "", reply = "";
		long time = System.currentTimeMillis();
		Rec(int id, int ptId, int userId) { this.id = id; this.ptId = ptId; this.userId = userId; }
	}

	static class Group {
		int id;
		String name;
		LinkedHashSet<Integer> members = new LinkedHashSet<>();
	}

	static class Album {
		int id, userId;
		String content;
		List<String> pics = new ArrayList<>(), small = new ArrayList<>();
		long created = System.currentTimeMillis(), updated = created;
	}

	/** One request: the "content" object, the uploaded files and the base of image URLs. */
	static class Req {
		JSONObject c = new JSONObject();
		List<byte[]> files = new ArrayList<>();
		String base;
		String s(String k) { return c.optString(k, "").trim(); }
		int i(String k) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return 0; } }
	}

	final int port;
	final File uploads = new File("target/hxapi-uploads");
	final SecureRandom random = new SecureRandom();
	HttpServer http;
	int nextId = 1, nextUser = 10001, nextGroup = 1, nextFile = 1, nextCity = 1;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, String[]> codes = new HashMap<>(); // tel -> {code, time sent}
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final List<Rec> comments = new ArrayList<>(), wantGo = new ArrayList<>(), collections = new ArrayList<>(),
			views = new ArrayList<>(), follows = new ArrayList<>(), updateRecords = new ArrayList<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final List<Album> albums = new ArrayList<>();
	final Map<String, String> cities = new LinkedHashMap<>(); // cityCode -> city
	// The version the update check (0002) offers, named 1.(versionCode-1) and served as placeholder bytes
	// by GET /hxApi/apk/NAME; 0003 records what a client reports.
	public int versionCode = Integer.getInteger("hxapi.versionCode", 1);

	public HxApiServer(int port) {
		this.port = port;
		String[] seed = { "110100", "北京市", "310100", "上海市", "440100", "广州市", "440300", "深圳市", "510100", "成都市",
				"500100", "重庆市", "330100", "杭州市", "320100", "南京市", "420100", "武汉市", "610100", "西安市", "530100",
				"昆明市", "540100", "拉萨市", "350200", "厦门市", "460200", "三亚市" };
		for (int i = 0; i < seed.length; i += 2) cities.put(seed[i], seed[i + 1]);
		User official = new User();
		official.id = 10000;
		official.type = 4;
		official.alias = "华夏途道";
		official.singature = "官方帐号";
		users.put(official.id, official);
	}

	public static void main(String[] args) throws IOException {
		HxApiServer s = new HxApiServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("hxapi.port", 8989));
		s.start();
		System.out.println("hxApi on http://127.0.0.1:" + s.port + "/hxApi/ (XMPP accounts on " + xmppHost() + ")");
	}

	public void start() throws IOException {
		uploads.mkdirs();
		placeholder("avatar.png", new Color(0x9e9e9e));
		placeholder("group.png", new Color(0x3f7fbf));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/hxApi/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "hxapi"); t.setDaemon(true); return t; }));
		http.start();
	}

	public void stop() {
		if (http != null) http.stop(0);
	}

	/** The last verification code sent to this number (stands in for the SMS), or null. */
	public synchronized String lastCode(String tel) {
		String[] c = codes.get(tel);
		return c == null ? null : c[0];
	}

	// ---------------------------------------------------------------- transport

	void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/hxApi/".length());
			if (name.startsWith("img/")) {
				File f = new File(uploads, new File(name).getName());
				if (!f.isFile()) { ex.sendResponseHeaders(404, -1); return; }
				ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".png") ? "image/png" : "image/jpeg");
				send(ex, Files.readAllBytes(f.toPath()));
			} else if (name.startsWith("apk/")) {
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				send(ex, ("placeholder package " + name.substring(4) + ", not a build of the app\n").getBytes(StandardCharsets.UTF_8));
			} else if (name.startsWith("sms/")) {
				String code = lastCode(URLDecoder.decode(name.substring(4), "UTF-8"));
				send(ex, (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject out;
				try {
					Req r = parse(ex);
					synchronized (this) { out = api(name.replace(".json", ""), r); }
				} catch (Exception e) {
					e.printStackTrace();
					out = res(-98, String.valueOf(e));
				}
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				send(ex, ascii(out.toString()).getBytes(StandardCharsets.US_ASCII));
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	/** Non-ASCII and '%' as \\uXXXX: the client URL-decodes the body and reads it in its default charset. */
	static String ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char ch : json.toCharArray()) {
			if (ch < 128 && ch != '%') b.append(ch);
			else b.append(String.format("\\u%04x", (int) ch));
		}
		return b.toString();
	}

	Req parse(HttpExchange ex) throws IOException, JSONException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host) + "/hxApi/img/";
		byte[] body;
		try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String input = null;
		if (type.toLowerCase().startsWith("multipart/")) {
			String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
			for (byte[][] part : multipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
				String head = new String(part[0], StandardCharsets.UTF_8), lower = head.toLowerCase();
				if (lower.contains("filename=")) r.files.add(part[1]);
				else if (lower.contains("name=\"input\"")) input = new String(part[1], charset(lower));
			}
		} else {
			for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0 && "input".equals(URLDecoder.decode(kv.substring(0, eq), "UTF-8")))
					input = URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
			}
		}
		if (input != null && !input.trim().isEmpty()) {
			JSONObject env = new JSONObject(input);
			if (env.optJSONObject("content") != null) r.c = env.getJSONObject("content");
		}
		return r;
	}

	/** The declared charset of a multipart text part; none means UTF-8. */
	static java.nio.charset.Charset charset(String head) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("charset=\"?([\\w.:-]+)").matcher(head);
		try { return m.find() ? java.nio.charset.Charset.forName(m.group(1)) : StandardCharsets.UTF_8; }
		catch (Exception e) { return StandardCharsets.UTF_8; }
	}

	/** Splits a multipart body into {headers, data} pairs. */
	static List<byte[][]> multipart(byte[] body, byte[] delim) {
		List<byte[][]> parts = new ArrayList<>();
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			int end = next - 2; // CRLF before the next delimiter
			parts.add(new byte[][] { java.util.Arrays.copyOfRange(body, start, headEnd),
					java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end)) });
			at = next;
		}
		return parts;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- endpoints

	JSONObject api(String no, Req r) {
		switch (no) {
		case "0002": return ok(obj("versionCode", versionCode, "versionName", "1." + (versionCode - 1),
				"url", r.base.replace("/img/", "/apk/") + "hxtd-1." + (versionCode - 1) + ".apk", "description", ""));
		case "0003": {
			Rec rec = new Rec(nextId++, r.i("versionCode"), r.i("userId"));
			updateRecords.add(rec);
			return res(0, "ok");
		}
		case "0101": {
			String tel = r.s("tel");
			if (tel.isEmpty()) return res(-1, "no number");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(tel, new String[] { code, String.valueOf(System.currentTimeMillis()) });
			System.out.println("[hxapi] SMS code for " + tel + ": " + code);
			return res(0, "sent");
		}
		case "0102": {
			int check = checkCode(r.s("targetNumber"), r.s("msgCode"));
			return check == 0 ? res(0, "ok") : res(check, check == -2 ? "code expired" : "wrong code");
		}
		case "0104": {
			int check = checkCode(r.s("userName"), r.s("msgCode"));
			if (check != 0) return res(check, check == -2 ? "code expired" : "wrong code");
			User u = findAccount(r.s("userName"));
			if (u == null) return res(-4, "no such user");
			if (r.s("newPass").length() < 6) return res(-5, "password too short");
			String old = u.pass;
			u.pass = r.s("newPass");
			xmppAccount(String.valueOf(u.id), u.pass, old);
			return res(0, "ok");
		}
		case "0202": return findAccount(r.s("userName")) != null ? res(-1, "taken") : res(0, "free");
		case "0201": {
			String tel = r.s("tel"), email = r.s("email"), pass = r.s("passWord");
			if ((tel.isEmpty() && email.isEmpty()) || pass.isEmpty()) return res(-2, "account and password needed");
			if ((!tel.isEmpty() && findAccount(tel) != null) || (!email.isEmpty() && findAccount(email) != null))
				return res(-1, "already registered");
			if (emoji(r.s("alias")) || emoji(pass)) return res(-3, "no emoji");
			User u = newUser(r.i("registerType"), r.s("alias"), r.i("sex"), pass);
			u.tel = tel;
			u.email = email;
			if (!r.files.isEmpty()) u.avatar = save(r.files.get(0));
			return ok(userJson(r, u, 0));
		}
		case "0208": return login(r);
		case "0203": {
			User u = users.get(r.i("userId"));
			return u == null ? res(-1, "no such user") : ok(userJson(r, u, r.i("currentUser")));
		}
		case "0204": {
			User u = users.get(r.i("userId"));
			if (u == null) return res(-1, "no such user");
			if (!r.s("alias").isEmpty()) u.alias = r.s("alias");
			if (r.c.has("singature")) u.singature = r.s("singature");
			if (r.c.has("birthDay")) u.birthDay = r.s("birthDay");
			if (r.c.has("distinations")) u.distinations = r.s("distinations");
			if (r.c.has("sex")) u.sex = r.i("sex");
			if (r.c.has("city")) { u.city = r.s("city"); cityCode(u.city); }
			if (!r.files.isEmpty()) u.avatar = save(r.files.get(0));
			return ok(userJson(r, u, 0));
		}
		case "0301": {
			if (users.get(r.i("userId")) == null) return res(-1, "no such user");
			Album a = new Album();
			a.id = nextId++;
			a.userId = r.i("userId");
			a.content = r.s("content");
			for (byte[] f : r.files) { String n = save(f); a.pics.add(n); a.small.add(thumb(n)); }
			albums.add(a);
			return res(0, "ok");
		}
		case "0302": {
			int uid = r.i("userId");
			JSONArray out = new JSONArray();
			for (Album a : page(newest(albums, a -> a.userId == uid), a -> a.id, r))
				out.put(obj("id", a.id, "userId", a.userId, "content", a.content, "pictures", urls(r, a.pics),
						"smallPic", urls(r, a.small), "createTimeStamp", a.created, "updateTimeStamp", a.updated));
			return list(out);
		}
		case "0401": {
			User u = users.get(r.i("userId"));
			if (u == null) return res(-1, "no such user");
			Post p = new Post();
			p.id = nextId++;
			p.userId = u.id;
			p.from = r.s("from");
			p.to = r.s("to");
			p.startDate = r.s("startDate");
			p.days = r.i("travelDays");
			p.budget = r.s("budget");
			p.content = r.s("content");
			p.coordinate = r.s("coordinate");
			p.variabled = r.i("variabled");
			try { p.endDate = LocalDate.parse(p.startDate).plusDays(Math.max(0, p.days - 1)).toString(); }
			catch (Exception e) { p.endDate = p.startDate; }
			for (byte[] f : r.files.subList(0, Math.min(9, r.files.size()))) { String n = save(f); p.pics.add(n); p.small.add(thumb(n)); }
			posts.put(p.id, p);
			return ok(obj("ptId", p.id));
		}
		case "0402": {
			Post p = post(r.i("ptId"));
			if (p == null) return res(-1, "no such post");
			int uid = r.i("userId");
			if (users.containsKey(uid)) {
				views.removeIf(v -> v.ptId == p.id && v.userId == uid);
				views.add(new Rec(nextId++, p.id, uid));
			}
			return ok(postJson(r, p, p.id));
		}
		case "0404": return postList(r, newest(new ArrayList<>(posts.values()), p -> !p.deleted));
		case "0405": {
			int uid = r.i("userId");
			return postList(r, newest(new ArrayList<>(posts.values()), p -> !p.deleted && p.userId == uid));
		}
		case "0406": {
			String to = r.s("to"), from = r.s("from"), day = r.s("startDate");
			return postList(r, newest(new ArrayList<>(posts.values()), p -> !p.deleted && p.to.contains(to)
					&& p.from.contains(from) && (day.isEmpty() || (p.startDate.compareTo(day) <= 0 && p.endDate.compareTo(day) >= 0))));
		}
		case "0407": {
			Post p = post(r.i("ptId"));
			if (p == null) return res(-1, "no such post");
			p.deleted = true;
			return res(0, "ok");
		}
		case "0501": {
			Post p = post(r.i("ptId"));
			if (p == null || !users.containsKey(r.i("userId"))) return res(-1, "no such post or user");
			if (r.s("comment").isEmpty()) return res(-2, "empty comment");
			Rec c = new Rec(nextId++, p.id, r.i("userId"));
			c.text = r.s("comment");
			c.reply = r.s("reply");
			comments.add(c);
			return res(0, "ok");
		}
		case "0502": {
			int pt = r.i("ptId");
			JSONArray out = new JSONArray();
			for (Rec c : page(newest(comments, c -> c.ptId == pt), c -> c.id, r)) {
				User u = users.get(c.userId);
				out.put(obj("id", c.id, "ptId", c.ptId, "userId", c.userId, "alias", u.alias, "avatar", avatar(r, u),
						"comment", c.text, "reply", c.reply, "createTimeStamp", c.time));
			}
			return list(out);
		}
		case "0601": {
			Post p = post(r.i("ptId"));
			int uid = r.i("userId");
			if (p == null || !users.containsKey(uid)) return res(-1, "no such post or user");
			if (wantGo.stream().anyMatch(w -> w.ptId == p.id && w.userId == uid)) return res(-4, "only once");
			wantGo.add(new Rec(nextId++, p.id, uid));
			return res(0, "ok");
		}
		case "0602": {
			int pt = r.i("ptId");
			JSONArray out = new JSONArray();
			for (Rec w : page(newest(wantGo, w -> w.ptId == pt), w -> w.id, r))
				out.put(with(userJson(r, users.get(w.userId), 0), "id", w.id, "createTimeStamp", w.time));
			return list(out);
		}
		case "0701": {
			Post p = post(r.i("ptId"));
			int uid = r.i("userId");
			if (r.i("status") == 0)
				return collections.removeIf(c -> c.ptId == r.i("ptId") && c.userId == uid) ? res(0, "ok") : res(-1, "not collected");
			if (p == null || !users.containsKey(uid)) return res(-1, "no such post or user");
			if (collections.stream().anyMatch(c -> c.ptId == p.id && c.userId == uid)) return res(-4, "already collected");
			collections.add(new Rec(nextId++, p.id, uid));
			return res(0, "ok");
		}
		case "0702": return recPosts(r, collections);
		case "0703": return recPosts(r, views);
		case "0901": {
			int from = r.i("fromUser"), to = r.i("toUser");
			if (!users.containsKey(from) || !users.containsKey(to) || from == to) return res(-1, "no such user");
			follows.removeIf(f -> f.userId == from && f.ptId == to);
			if (r.i("status") == 1) follows.add(new Rec(nextId++, to, from));
			return res(0, "ok");
		}
		case "0902": case "0903": {
			int uid = r.i("userId"), size = r.i("offset") > 0 ? r.i("offset") : 20, skip = (Math.max(1, r.i("pageNo")) - 1) * size;
			boolean fans = no.equals("0903");
			JSONArray out = new JSONArray();
			newest(follows, f -> (fans ? f.ptId : f.userId) == uid).stream().skip(skip).limit(size)
					.forEach(f -> out.put(userJson(r, users.get(fans ? f.userId : f.ptId), uid)));
			return list(out);
		}
		case "1001": {
			Group g = new Group();
			for (String m : r.s("members").split(";")) if (users.containsKey(parse(m))) g.members.add(parse(m));
			if (g.members.isEmpty()) return res(-1, "no members");
			g.id = nextGroup++;
			g.name = r.s("groupName").isEmpty() ? "群组" + g.id : r.s("groupName");
			groups.put(g.id, g);
			return ok(obj("groupId", g.id, "groupName", g.name, "groupAvatar", r.base + "group.png"));
		}
		case "1002": {
			Group g = groups.get(r.i("groupId"));
			if (g == null) return res(-1, "no such group");
			for (String m : r.s("userId").split(";")) if (users.containsKey(parse(m))) g.members.add(parse(m));
			return res(0, "ok");
		}
		case "1003": {
			Group g = groups.get(r.i("groupId"));
			if (g == null || !g.members.remove(r.i("userId"))) return res(-1, "not a member");
			if (g.members.isEmpty()) groups.remove(g.id);
			return res(0, "ok");
		}
		case "1004": {
			JSONArray out = new JSONArray();
			List<Group> all = new ArrayList<>(groups.values());
			for (int i = all.size() - 1; i >= 0; i--)
				if (all.get(i).members.contains(r.i("userId"))) out.put(groupJson(r, all.get(i)));
			return list(out);
		}
		case "1005": {
			Group g = groups.get(r.i("groupId"));
			if (g == null) return res(-1, "no such group");
			JSONArray out = new JSONArray();
			for (int m : g.members) out.put(userJson(r, users.get(m), 0));
			return list(out);
		}
		case "1006": {
			Group g = groups.get(r.i("groupId"));
			return g == null ? res(-1, "no such group") : ok(groupJson(r, g));
		}
		case "1101": {
			User me = users.get(r.i("userId"));
			String code = r.s("cityCode");
			JSONArray out = new JSONArray();
			List<User> all = new ArrayList<>(users.values());
			all.sort((a, b) -> Long.compare(b.lastLogin, a.lastLogin));
			for (User u : all)
				if (u.id != 10000 && u != me && !u.city.isEmpty() && code.equals(cityCode(u.city)))
					out.put(with(userJson(r, u, me == null ? 0 : me.id), "formatDistance", distance(me, u)));
			return list(out);
		}
		case "1102": {
			JSONArray out = new JSONArray();
			cities.forEach((code, city) -> out.put(obj("cityCode", code, "city", city)));
			return list(out);
		}
		default: return res(-99, "unknown api " + no);
		}
	}

	JSONObject login(Req r) {
		int type = r.i("registerType");
		String name = r.s("userName"), pass = r.s("passWord"), alias = r.s("alias"), avatar = r.s("avatar");
		User u;
		if (type == 1 || type == 2) {
			if (name.isEmpty()) return res(-1, "no id");
			u = null;
			for (User x : users.values()) if (x.type == type && x.third.equals(name)) u = x;
			if (u == null) {
				u = newUser(type, alias, r.i("sex"), pass);
				u.third = name;
				if (avatar.startsWith("http")) u.avatar = avatar;
			}
		} else {
			u = findAccount(name);
			if (u == null) return res(-1, "no such account");
			if (!u.pass.equals(pass)) return res(-3, "wrong password");
		}
		u.lon = r.s("longitude");
		u.lat = r.s("latitude");
		u.lastLogin = System.currentTimeMillis();
		return ok(userJson(r, u, 0));
	}

	// ---------------------------------------------------------------- state helpers

	User newUser(int type, String alias, int sex, String pass) {
		User u = new User();
		u.id = nextUser++;
		// Prosody keeps its accounts when this server restarts: one left over under this id is removed with its
		// roster and messages, then made anew with this password.
		int made = xmppRegister(String.valueOf(u.id), pass, null);
		if (made == 409) prosodyctl(String.valueOf(u.id), null);
		if (made != 0) prosodyctl(String.valueOf(u.id), pass);
		u.type = type;
		u.alias = alias.isEmpty() ? "途友" + u.id : alias;
		u.sex = sex;
		u.pass = pass;
		users.put(u.id, u);
		return u;
	}

	/** An account by phone number, e-mail or userId (not the QQ/Weibo ones). */
	User findAccount(String name) {
		if (name.isEmpty()) return null;
		for (User u : users.values())
			if (u.third.isEmpty() && (name.equals(u.tel) || name.equalsIgnoreCase(u.email) || name.equals(String.valueOf(u.id)))) return u;
		return null;
	}

	int checkCode(String tel, String code) {
		String[] c = codes.get(tel);
		if (c == null || !c[0].equals(code)) return -1;
		return System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE ? -2 : 0;
	}

	Post post(int id) {
		Post p = posts.get(id);
		return p == null || p.deleted ? null : p;
	}

	/** The items that match, newest (last added) first. */
	static <T> List<T> newest(List<T> all, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (int i = all.size() - 1; i >= 0; i--) if (keep.test(all.get(i))) out.add(all.get(i));
		return out;
	}

	/**
	 * Weibo-style paging on a newest-first list: ids above sinceId, else ids below maxId, offset items. The
	 * my-posts and collections refresh sends both (first and last shown) and asks for what is newer.
	 */
	static <T> List<T> page(List<T> newestFirst, ToIntFunction<T> id, Req r) {
		int max = r.i("maxId"), since = r.i("sinceId"), size = r.i("offset") > 0 ? r.i("offset") : 10;
		List<T> out = new ArrayList<>();
		for (T t : newestFirst)
			if ((since > 0 ? id.applyAsInt(t) > since : max <= 0 || id.applyAsInt(t) < max) && out.size() < size) out.add(t);
		return out;
	}

	JSONObject postList(Req r, List<Post> newestFirst) {
		JSONArray out = new JSONArray();
		for (Post p : page(newestFirst, p -> p.id, r)) out.put(postJson(r, p, p.id));
		return list(out);
	}

	/** 0702/0703: the user's collected or viewed posts, with the record id as "id" and cursor. */
	JSONObject recPosts(Req r, List<Rec> recs) {
		int uid = r.i("userId");
		JSONArray out = new JSONArray();
		for (Rec c : page(newest(recs, c -> c.userId == uid && post(c.ptId) != null), c -> c.id, r))
			out.put(postJson(r, posts.get(c.ptId), c.id));
		return list(out);
	}

	String cityCode(String place) {
		String[] parts = place.trim().split("\\s+");
		String city = parts.length > 1 ? parts[1] : parts[0];
		// The wheel gives "广东 深圳 福田区": its city is "深圳市" without the 市.
		for (Map.Entry<String, String> e : cities.entrySet())
			if (place.contains(e.getValue()) || e.getValue().equals(city + "市")) return e.getKey();
		if (city.isEmpty()) return "";
		String code = String.format("9%05d", nextCity++);
		cities.put(code, city);
		return code;
	}

	static String distance(User me, User u) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(me.lat)), la2 = Math.toRadians(Double.parseDouble(u.lat));
			double dlo = Math.toRadians(Double.parseDouble(u.lon) - Double.parseDouble(me.lon));
			double km = 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dlo)));
			return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
		} catch (Exception e) {
			return "";
		}
	}

	static boolean emoji(String s) {
		return s.codePoints().anyMatch(c -> c >= 0x1F000 || (c >= 0x2600 && c <= 0x27BF));
	}

	static int parse(String s) {
		try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
	}

	// ---------------------------------------------------------------- JSON

	static JSONObject res(int code, String msg) {
		JSONObject o = obj("msg", msg);
		try { o.put("code", code); } catch (JSONException e) { throw new RuntimeException(e); }
		return o;
	}

	static JSONObject ok(Object content) {
		return with(res(0, "ok"), "content", content);
	}

	static JSONObject list(JSONArray content) {
		return ok(content);
	}

	static JSONObject obj(Object... kv) {
		return with(new JSONObject(), kv);
	}

	/** Adds key/value pairs; every scalar as a string (the app reads them with getInt or getString). */
	static JSONObject with(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1] instanceof JSONObject || kv[i + 1] instanceof JSONArray ? kv[i + 1] : String.valueOf(kv[i + 1]));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	String avatar(Req r, User u) {
		return u.avatar.isEmpty() ? r.base + "avatar.png" : url(r, u.avatar);
	}

	static String url(Req r, String name) {
		return name.startsWith("http") ? name : r.base + name;
	}

	static String urls(Req r, List<String> names) {
		StringBuilder b = new StringBuilder();
		for (String n : names) b.append(b.length() == 0 ? "" : ";").append(url(r, n));
		return b.toString();
	}

	JSONObject userJson(Req r, User u, int viewer) {
		int age = -1;
		try { age = Period.between(LocalDate.parse(u.birthDay), LocalDate.now()).getYears(); } catch (Exception e) { }
		return obj("userId", u.id, "alias", u.alias, "avatar", avatar(r, u), "sex", u.sex, "age", age, "birthDay", u.birthDay,
				"city", u.city, "distinations", u.distinations, "singature", u.singature, "tel", u.tel, "email", u.email,
				"registerType", u.type, "attentions", follows.stream().filter(f -> f.userId == u.id).count(),
				"fans", follows.stream().filter(f -> f.ptId == u.id).count(),
				"attention", follows.stream().anyMatch(f -> f.userId == viewer && f.ptId == u.id) ? 1 : 0,
				"lastLoginTime", u.lastLogin, "createTimeStamp", u.created, "longitude", u.lon, "latitude", u.lat);
	}

	JSONObject postJson(Req r, Post p, int id) {
		User u = users.get(p.userId);
		return with(userJson(r, u, 0), "ptId", p.id, "id", id, "createTimeStamp", p.time, "budget", p.budget,
				"coordinate", p.coordinate, "to", p.to, "from", p.from, "startDate", p.startDate, "endDate", p.endDate,
				"variabled", p.variabled, "travelDays", p.days, "pictures", urls(r, p.pics), "smallPic", urls(r, p.small),
				"content", p.content, "interestCount", wantGo.stream().filter(w -> w.ptId == p.id).count(),
				"commentCount", comments.stream().filter(c -> c.ptId == p.id).count());
	}

	JSONObject groupJson(Req r, Group g) {
		return obj("groupId", g.id, "groupName", g.name, "groupAvatar", r.base + "group.png", "count", g.members.size());
	}

	// ---------------------------------------------------------------- images

	String save(byte[] data) {
		boolean png = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P';
		String name = (nextFile++) + "_" + Integer.toHexString(random.nextInt()) + (png ? ".png" : ".jpg");
		try { Files.write(new File(uploads, name).toPath(), data); } catch (IOException e) { throw new RuntimeException(e); }
		return name;
	}

	/** A 200-pixel-wide copy for the lists, or the picture itself when it can't be read. */
	String thumb(String name) {
		try {
			BufferedImage img = ImageIO.read(new File(uploads, name));
			if (img == null || img.getWidth() <= 200) return name;
			int h = Math.max(1, img.getHeight() * 200 / img.getWidth());
			BufferedImage t = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(img, 0, 0, 200, h, null);
			g.dispose();
			ImageIO.write(t, "jpg", new File(uploads, "s_" + name.replace(".png", ".jpg")));
			return "s_" + name.replace(".png", ".jpg");
		} catch (Throwable e) {
			return name;
		}
	}

	/** The default avatar and group pictures: plain solid squares. */
	void placeholder(String name, Color color) {
		try {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 96, 96);
			g.dispose();
			ImageIO.write(img, "png", new File(uploads, name));
		} catch (Throwable e) {
			System.err.println("[hxapi] no placeholder " + name + ": " + e);
		}
	}

	// ---------------------------------------------------------------- XMPP accounts

	static String xmppHost() {
		return System.getProperty("hxtd.xmpp", "127.0.0.1");
	}

	/**
	 * Creates the XMPP account user@im.example with this password, or changes its password when oldPass
	 * is given, by in-band registration; if that fails (e.g. the account is left from an earlier run),
	 * sets it with prosodyctl on the Prosody of stubs/prosody.
	 */
	public static boolean xmppAccount(String user, String pass, String oldPass) {
		return xmppRegister(user, pass, oldPass) == 0 || prosodyctl(user, pass);
	}

	/** In-band: 0 done, 409 the name is taken, -1 otherwise. */
	static int xmppRegister(String user, String pass, String oldPass) {
		try {
			ConnectionConfiguration cc = new ConnectionConfiguration(xmppHost(), 5222, XMPP_DOMAIN);
			cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			cc.setSendPresence(false);
			cc.setReconnectionAllowed(false);
			XMPPConnection c = new XMPPConnection(cc);
			c.connect();
			try {
				if (oldPass == null) c.getAccountManager().createAccount(user, pass);
				else {
					c.login(user, oldPass, "hxapi");
					c.getAccountManager().changePassword(pass);
				}
				return 0;
			} finally {
				disconnect(c);
			}
		} catch (XMPPException e) {
			return e.getXMPPError() != null && "conflict".equals(e.getXMPPError().getCondition()) ? 409 : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Ends a Smack connection within a few seconds. Smack 3.2.1's disconnect() can wait for good: its writer thread
	 * may miss the shutdown's wake-up and never close the stream, and the reader then holds, in a read that never
	 * returns, the lock that disconnect() waits for. Closing the socket ends that read, and so the disconnect.
	 */
	public static void disconnect(XMPPConnection c) {
		Thread closing = new Thread(c::disconnect, "xmpp disconnect");
		closing.setDaemon(true);
		closing.start();
		try {
			closing.join(3000);
			if (closing.isAlive()) {
				Field socket = XMPPConnection.class.getDeclaredField("socket");
				socket.setAccessible(true);
				((Socket) socket.get(c)).close();
			}
		} catch (Exception e) {
			System.err.println("[hxapi] XMPP disconnect: " + e);
		}
	}

	/** Registers user with pass (an existing account gets the new password), or unregisters it when pass is null. */
	static boolean prosodyctl(String user, String pass) {
		try {
			List<String> command = new ArrayList<>(Arrays.asList("prosodyctl", "--config",
					new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath(), pass == null ? "unregister" : "register", user, XMPP_DOMAIN));
			if (pass != null) command.add(pass);
			ProcessBuilder pb = new ProcessBuilder(command);
			if (System.getenv("HXTD_PROSODY_DIR") == null)
				pb.environment().put("HXTD_PROSODY_DIR", new File("target/prosody").getAbsolutePath());
			Process p = pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			boolean ok = p.waitFor(10, TimeUnit.SECONDS) && p.exitValue() == 0;
			if (!ok) System.err.println("[hxapi] no XMPP account for " + user);
			return ok;
		} catch (Exception e) {
			System.err.println("[hxapi] no XMPP account for " + user + ": " + e);
			return false;
		}
	}
}
