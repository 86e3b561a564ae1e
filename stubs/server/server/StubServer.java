// A stand-in for the SecretChat app's backend server, written from the app's calls (the app/....php
// paths it posts to and the replies it parses). State lives in memory; no SMS is sent: getVeriCode
// prints the code to System.out instead.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import server.Model.Account;
import server.Model.Cmt;
import server.Model.Post;

public class StubServer {
	static final String BAD_TOKEN = "token校验不合法，请重新登录";
	private static final String[] KIND_NAMES = { "求带走", "招聘", "晒/槽" };

	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom mRandom = new SecureRandom();
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private final Map<String, Account> mUsers = new HashMap<String, Account>();
	private final List<Post> mPosts = new ArrayList<Post>(); // oldest first
	private final Map<String, String[]> mCodes = new HashMap<String, String[]>(); // tel -> {key, code}
	private final Set<String> mVerified = new HashSet<String>(); // tels that passed checkVeriCode
	private final Map<String, List<JsonObject>> mNotices = new HashMap<String, List<JsonObject>>();
	private final Map<String, Request.FilePart> mFiles = new HashMap<String, Request.FilePart>();
	private int mNextUser = 1;
	private int mNextPost = 1;
	private int mNextId = 1; // comments, experiences, files

	private StubServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	/** Starts listening on localhost; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new RuntimeException("StubServer could not listen on port " + port, e);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** The verification code last "sent" to tel, or null. */
	public synchronized String lastVeriCode(String tel) {
		String[] c = mCodes.get(tel);
		return c == null ? null : c[1];
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		System.out.println("StubServer listening on http://localhost:" + s.getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/app/upload/")) {
				Request.FilePart file;
				synchronized (this) {
					file = mFiles.get(path.substring(4));
				}
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, file.contentType, file.data);
				}
				return;
			}
			Request req = new Request(ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			JsonObject reply;
			try {
				synchronized (this) {
					reply = dispatch(path.startsWith("/") ? path.substring(1) : path, req);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail(1, "服务器错误: " + e);
			}
			int status = reply == null ? 404 : 200;
			if (reply == null) {
				reply = fail(404, "没有这个接口: " + path);
			}
			send(ex, status, "application/json; charset=UTF-8",
					mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JsonObject ok(String message, Object data) {
		return Model.obj("code", 0, "message", message, "data", data);
	}

	private static JsonObject fail(int code, String message) {
		return Model.obj("code", code, "message", message);
	}

	/** A fail reply, thrown from the checks below and sent as the answer. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final JsonObject mReply;

		Fail(int code, String message) {
			super(message);
			mReply = fail(code, message);
		}
	}

	private String now() {
		return mDateFormat.format(new Date());
	}

	private String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", mRandom.nextInt(256)));
		}
		return sb.toString();
	}

	/** The user named by tel whose token matches, else the re-login failure. */
	private Account auth(Request r) {
		Account a = mUsers.get(r.get("tel"));
		if (a == null || a.token == null || !a.token.equals(r.get("token"))) {
			throw new Fail(2, BAD_TOKEN);
		}
		return a;
	}

	private Account byId(String id) {
		for (Account a : mUsers.values()) {
			if (String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** Posts are found by id alone: ids are unique over the three kinds. */
	private Post post(String id) {
		for (Post p : mPosts) {
			if (String.valueOf(p.id).equals(id)) {
				return p;
			}
		}
		throw new Fail(1, "文章不存在");
	}

	/** Newest first, page 0-based, as the lists ask. */
	private JsonArray page(List<Post> matches, Request r, Account viewer) {
		int size = r.getInt("size", 10);
		size = size <= 0 ? 10 : size;
		int from = Math.max(0, r.getInt("page", 0)) * size;
		List<Post> sorted = new ArrayList<Post>(matches);
		Collections.reverse(sorted);
		JsonArray out = new JsonArray();
		for (int i = from; i < sorted.size() && i < from + size; i++) {
			out.add(Model.job(sorted.get(i), viewer));
		}
		return out;
	}

	private List<Post> posts(int kind, String tel, String type) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : mPosts) {
			if (p.kind == kind && (tel == null || p.author.tel.equals(tel))
					&& (type == null || type.equals(p.type))) {
				out.add(p);
			}
		}
		return out;
	}

	private JsonObject jobList(JsonArray jobs) {
		return ok("获取成功", Model.obj("jobs", jobs, "rows", jobs));
	}

	private void notice(Account to, Account from, int type, Post p, String text) {
		if (to == null || to == from) {
			return;
		}
		JsonObject content = Model.obj("type", type, "articleType", String.valueOf(p.kind),
				"articleId", String.valueOf(p.id), "logo", clean(from.photo()), "name",
				clean(from.shownName()), "content", clean(text), "articleImage", clean(p.get("image")));
		addNotice(to.tel, content);
	}

	private void addNotice(String tel, JsonObject content) {
		List<JsonObject> list = mNotices.get(tel);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			mNotices.put(tel, list);
		}
		list.add(Model.obj("time", now(), "content", content));
	}

	/** getAllPushMsg's reader strips backslashes and braces next to quotes: keep those out. */
	private static String clean(String s) {
		String t = s.replaceAll("[\"\\\\\\p{Cntrl}\u2028\u2029]", " ");
		while (t.startsWith("{")) {
			t = t.substring(1);
		}
		while (t.endsWith("}")) {
			t = t.substring(0, t.length() - 1);
		}
		return t;
	}

	private JsonObject dispatch(String path, Request r) {
		try {
			return route(path, r);
		} catch (Fail f) {
			return f.mReply;
		}
	}

	private JsonObject route(String path, Request r) {
		Account me;
		Post p;
		String tel = r.get("tel");
		switch (path) {
		// ---- account
		case "app/login/getVeriCode.php": {
			if (tel.isEmpty()) {
				throw new Fail(1, "手机号不能为空");
			}
			String code = String.format("%06d", mRandom.nextInt(1000000));
			String key = randomHex(8);
			mCodes.put(tel, new String[] { key, code });
			System.out.println("[StubServer] SMS to " + tel + ": 验证码 " + code);
			return Model.obj("code", 0, "message", "验证码已发送", "key", key);
		}
		case "app/login/checkVeriCode.php": {
			String[] c = mCodes.get(tel);
			String key = r.get("actionid");
			if (c == null || (!key.isEmpty() && !key.equals(c[0])) || !c[1].equals(r.get("code"))) {
				throw new Fail(1, "验证码错误");
			}
			mCodes.remove(tel);
			mVerified.add(tel);
			return ok("验证成功", null);
		}
		case "app/login/regeister.php": {
			if (!mVerified.contains(tel)) {
				throw new Fail(1, "请先验证手机号");
			}
			if (mUsers.containsKey(tel)) {
				throw new Fail(1, "该手机号已注册");
			}
			if (r.get("password").isEmpty()) {
				throw new Fail(1, "密码不能为空");
			}
			mVerified.remove(tel);
			Account a = new Account();
			a.id = mNextUser++;
			a.tel = tel;
			a.password = r.get("password");
			a.role = r.getInt("role", 0) == 1 ? 1 : 0;
			mUsers.put(tel, a);
			return ok("注册成功", Model.user(a));
		}
		case "app/login/login.php": {
			Account a = mUsers.get(tel);
			if (a == null) {
				throw new Fail(1, "该用户不存在");
			}
			if (!a.password.equals(r.get("password"))) {
				throw new Fail(1, "密码错误");
			}
			if (a.token == null) {
				a.token = randomHex(16);
			}
			return ok("登录成功", Model.user(a));
		}
		case "app/login/logout.php":
			auth(r).token = null;
			return ok("退出成功", null);
		case "app/more/modifyPassword.php":
			me = auth(r);
			if (!me.password.equals(r.get("oldPswd"))) {
				throw new Fail(1, "原密码错误");
			}
			if (r.get("newPswd").isEmpty()) {
				throw new Fail(1, "新密码不能为空");
			}
			me.password = r.get("newPswd");
			me.token = null;
			return ok("密码修改成功，请重新登录", null);
		case "app/more/resetPassword.php": {
			Account a = mUsers.get(tel);
			if (a == null) {
				throw new Fail(1, "该用户不存在");
			}
			if (!mVerified.remove(tel)) {
				throw new Fail(1, "请先验证手机号");
			}
			if (r.get("newPswd").isEmpty()) {
				throw new Fail(1, "新密码不能为空");
			}
			a.password = r.get("newPswd");
			a.token = null;
			return ok("修改成功", null);
		}
		// ---- profile
		case "app/info/getUserInfo.php": {
			JsonObject info = Model.myInfo(auth(r));
			JsonObject out = ok("获取成功", info);
			for (Map.Entry<String, JsonElement> e : info.entrySet()) {
				out.add(e.getKey(), e.getValue());
			}
			return out;
		}
		case "app/info/updatePersonInfo.php":
			me = auth(r);
			for (String k : Model.INFO) {
				String v = r.get(k);
				boolean unset = v.isEmpty() || ("0".equals(v)
						&& ("money".equals(k) || "length".equals(k) || "gender".equals(k)));
				if (!unset) {
					me.info.put(k, v);
				}
			}
			if (!r.get("name").isEmpty()) {
				me.anonyname = r.get("name"); // the name shown on posts; null until first set
			}
			String newTel = r.get("newTel");
			if (!newTel.isEmpty() && !newTel.equals(me.tel)) {
				if (mUsers.containsKey(newTel)) {
					throw new Fail(1, "该手机号已注册");
				}
				mUsers.remove(me.tel);
				me.tel = newTel;
				mUsers.put(newTel, me);
			}
			return ok("修改成功", null);
		case "app/info/updateCompanyAbout.php":
			auth(r).info.put("about", r.get("about"));
			return ok("修改成功", null);
		case "app/info/getCompanyAlbum.php":
			return ok("获取成功", mGson.toJsonTree(auth(r).album));
		case "app/info/addImageToAlbum.php":
			me = auth(r);
			if (r.get("image").isEmpty()) {
				throw new Fail(1, "图片不能为空");
			}
			me.album.add(r.get("image"));
			return ok("添加成功", null);
		case "app/info/getSkill.php": {
			JsonArray list = new JsonArray();
			for (String s : auth(r).skills) {
				list.add(Model.obj("skill", s));
			}
			return ok("获取成功", list);
		}
		case "app/info/updateSkill.php": // skills joined with ","
			me = auth(r);
			me.skills.clear();
			for (String s : r.get("skills").split(",")) {
				if (!s.trim().isEmpty()) {
					me.skills.add(s.trim());
				}
			}
			return ok("保存成功", null);
		case "app/info/getEducation.php": {
			JsonArray list = new JsonArray();
			for (String s : auth(r).schools) {
				list.add(Model.obj("school", s));
			}
			return ok("获取成功", list);
		}
		case "app/info/updateEducation.php": { // replaces the entry whose school is "old", else adds one
			me = auth(r);
			int i = me.schools.indexOf(r.get("old"));
			if (i < 0) {
				me.schools.add(r.get("school"));
			} else {
				me.schools.set(i, r.get("school"));
			}
			return ok("保存成功", null);
		}
		case "app/info/getWorkExperience.php":
			return ok("获取成功", mGson.toJsonTree(auth(r).experiences));
		case "app/info/addWorkExperience.php": {
			me = auth(r);
			Map<String, String> e = new LinkedHashMap<String, String>();
			e.put("id", String.valueOf(mNextId++));
			for (String k : new String[] { "start", "end", "company", "job", "details" }) {
				e.put(k, r.get(k));
			}
			me.experiences.add(e);
			return ok("添加成功", null);
		}
		case "app/upload/upload.pic.php": {
			auth(r);
			Request.FilePart file = r.mFiles.get("file");
			if (file == null || file.data.length == 0) {
				throw new Fail(1, "没有收到图片");
			}
			int dot = file.fileName.lastIndexOf('.');
			String ext = dot >= 0 ? file.fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : ".png";
			String url = "/upload/" + System.currentTimeMillis() + "_" + (mNextId++) + ext;
			mFiles.put(url, file);
			return ok("上传成功", url);
		}
		// ---- publishing
		case "app/publish/getQiuTemplateTags.php":
		case "app/publish/getPinTemplateTags.php": {
			auth(r);
			// The catalogue is the tags used so far in posts of that kind, most used first.
			final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
			for (Post q : posts(path.contains("Qiu") ? 0 : 1, null, null)) {
				for (String t : q.get("tag").split("\\*\\*")) {
					if (!t.trim().isEmpty()) {
						Integer n = count.get(t.trim());
						count.put(t.trim(), n == null ? 1 : n + 1);
					}
				}
			}
			List<String> names = new ArrayList<String>(count.keySet());
			Collections.sort(names, (a, b) -> count.get(b) - count.get(a));
			JsonArray list = new JsonArray();
			for (String n : names) {
				list.add(Model.obj("name", n, "image", new JsonArray()));
			}
			return ok("获取成功", list);
		}
		case "app/publish/getShaiCaoTagImage.php": {
			auth(r);
			Set<String> images = new java.util.LinkedHashSet<String>();
			for (int i = mPosts.size() - 1; i >= 0; i--) {
				if (mPosts.get(i).kind == 2 && !mPosts.get(i).get("image").isEmpty()) {
					images.add(mPosts.get(i).get("image"));
				}
			}
			if (images.isEmpty()) {
				throw new Fail(1, "暂无图片");
			}
			return ok("获取成功", mGson.toJsonTree(images));
		}
		case "app/publish/publishCompanyPin.php":
		case "app/publish/publishQiuDaiZou.php":
		case "app/publish/publishShaiCao.php": {
			me = auth(r);
			p = new Post();
			p.kind = path.contains("Pin") ? 1 : path.contains("Qiu") ? 0 : 2;
			if (p.kind < 2 && me.role != p.kind) {
				throw new Fail(1, p.kind == 1 ? "只有企业用户可以发布招聘" : "只有个人用户可以发布求带走");
			}
			if (p.kind == 2) {
				p.type = "1".equals(r.get("type")) ? "1" : "0";
			}
			for (String k : Model.POST) {
				p.fields.put(k, r.get(k));
			}
			p.id = mNextPost++;
			p.author = me;
			p.pubdate = now();
			mPosts.add(p);
			return ok("发布成功", Model.obj("id", String.valueOf(p.id)));
		}
		// ---- square
		case "app/square/getSquarePin.php":
		case "app/square/getSquareQiu.php":
		case "app/square/getSquareShaiCao.php":
			me = auth(r);
			int kind = path.contains("Pin") ? 1 : path.contains("Qiu") ? 0 : 2;
			return ok("获取成功", Model.obj("jobs", page(posts(kind, null, null), r, me)));
		case "app/square/searchSquare.php": {
			me = auth(r);
			List<String> terms = new ArrayList<String>();
			for (String t : r.get("search").toLowerCase().split("-")) {
				if (!t.trim().isEmpty()) {
					terms.add(t.trim());
				}
			}
			List<Post> found = new ArrayList<Post>();
			for (Post q : posts(r.getInt("type", 1) == 0 ? 0 : 1, null, null)) {
				StringBuilder text = new StringBuilder();
				for (String k : Model.POST) {
					text.append(q.get(k)).append('\n');
				}
				text.append(q.author.shownName()).append('\n').append(q.author.get("industry"));
				String all = text.toString().toLowerCase();
				boolean hit = terms.isEmpty();
				for (String t : terms) {
					hit |= all.contains(t);
				}
				if (hit) {
					found.add(q);
				}
			}
			return ok("搜索成功", Model.obj("jobs", page(found, r, me)));
		}
		case "app/square/getArticleInfo.php": {
			p = post(r.get("article_id"));
			JsonObject job = Model.job(p, mUsers.get(tel));
			JsonObject out = ok("获取成功", job);
			for (Map.Entry<String, JsonElement> e : job.entrySet()) {
				out.add(e.getKey(), e.getValue());
			}
			return out;
		}
		// ---- comments, praise, collection
		case "app/comment/getAllComments.php": {
			auth(r);
			JsonArray list = new JsonArray();
			for (Cmt c : post(r.get("articleId")).comments) {
				list.add(Model.comment(c));
			}
			return ok("获取成功", list);
		}
		case "app/comment/addComment.php": {
			me = auth(r);
			p = post(r.get("articleId"));
			if (r.get("content").isEmpty()) {
				throw new Fail(1, "评论内容不能为空");
			}
			Cmt c = new Cmt();
			c.id = mNextId++;
			c.from = me;
			c.to = byId(r.get("commit_side_id"));
			c.content = r.get("content");
			c.time = now();
			p.comments.add(c);
			notice(p.author, me, 3, p, "评论了你的" + KIND_NAMES[p.kind] + ": " + c.content);
			if (c.to != p.author) {
				notice(c.to, me, 3, p, "回复了你: " + c.content);
			}
			return ok("评论成功", Model.comment(c));
		}
		case "app/comment/addPraise.php":
			me = auth(r);
			p = post(r.get("articleId"));
			if (!p.praisers.add(me.tel)) {
				throw new Fail(1, "已经赞过了");
			}
			notice(p.author, me, 1, p, "赞了你的" + KIND_NAMES[p.kind]);
			return ok("点赞成功", null);
		case "app/comment/cancelPraise.php":
			me = auth(r);
			if (!post(r.get("articleId")).praisers.remove(me.tel)) {
				throw new Fail(1, "还没有赞过");
			}
			return ok("已取消赞", null);
		case "app/info/addCollection.php":
			me = auth(r);
			p = post(r.get("article_id"));
			if (!me.collects.add(p.id)) {
				throw new Fail(1, "已经收藏过了");
			}
			notice(p.author, me, 2, p, "收藏了你的" + KIND_NAMES[p.kind]);
			return ok("收藏成功", null);
		case "app/info/cancelCollection.php":
			me = auth(r);
			if (!me.collects.remove(post(r.get("article_id")).id)) {
				throw new Fail(1, "还没有收藏");
			}
			return ok("已取消收藏", null);
		case "app/info/getCollection.php": {
			me = auth(r);
			// a person's collection lists Pins, a company's lists Qius, as the two adapters show them
			int want = me.role == 1 ? 0 : 1;
			JsonArray list = new JsonArray();
			List<Integer> ids = new ArrayList<Integer>(me.collects);
			Collections.reverse(ids);
			for (Integer id : ids) {
				Post q = post(String.valueOf(id));
				if (q.kind == want) {
					list.add(Model.job(q, me));
				}
			}
			return ok(list.size() == 0 ? "暂无收藏" : "获取成功", list);
		}
		// ---- a user's own lists
		case "app/my/getAllPin.php":
			return jobList(page(posts(1, tel, null), r, mUsers.get(tel)));
		case "app/my/getAllQiuDaiZou.php":
			return jobList(page(posts(0, tel, null), r, mUsers.get(tel)));
		case "app/my/getAllShai.php":
		case "app/my/getAllCao.php":
			me = auth(r);
			return jobList(page(posts(2, tel, path.contains("Cao") ? "1" : "0"), r, me));
		// ---- notices
		case "app/jpush/pushMsg.php": {
			// the operator's side, which no screen of the app calls: a plain notice (type 0) to the user
			// tel, or to every user without one
			List<String> to = tel.isEmpty() ? new ArrayList<String>(mUsers.keySet()) : Collections.singletonList(tel);
			for (String t : to) {
				addNotice(t, Model.obj("type", 0, "content", clean(r.get("content"))));
			}
			return ok("发送成功", null);
		}
		case "app/jpush/getAllPushMsg.php": {
			List<JsonObject> list = mNotices.get(tel);
			list = list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
			Collections.reverse(list);
			int size = r.getInt("size", 10);
			size = size <= 0 ? 10 : size;
			int from = Math.max(0, r.getInt("page", 0)) * size;
			JsonArray out = new JsonArray();
			for (int i = from; i < list.size() && i < from + size; i++) {
				out.add(list.get(i));
			}
			return ok("获取成功", out);
		}
		default:
			return null;
		}
	}
}
