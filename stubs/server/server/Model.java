// A stand-in for the SecretChat app's backend server, written from the app's calls: this part holds
// the in-memory records (users, posts, comments) and turns them into the JSON the app's entities read
// (User, MyInfo, Job, Publisher, Comment, Commiter, CommitSider, Skill).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Model {
	/** Profile fields kept per user, all sent as "" when unset. */
	static final String[] INFO = { "name", "email", "gender", "city", "money", "length", "job",
			"edu", "industry", "address", "username", "head", "logo", "about", "companysize" };
	/** Text fields of a post as the publish calls send them. */
	static final String[] POST = { "image", "job", "city", "wage", "years", "skills", "companysize",
			"about", "tag", "content" };

	static class Account {
		int id;
		String tel;
		String password;
		String token;
		int role;
		String anonyname; // null until the user sets a display name
		final Map<String, String> info = new HashMap<String, String>();
		final List<String> skills = new ArrayList<String>();
		final List<String> schools = new ArrayList<String>(); // education history
		final List<String> album = new ArrayList<String>();
		final List<Map<String, String>> experiences = new ArrayList<Map<String, String>>();
		final Set<Integer> collects = new LinkedHashSet<Integer>(); // post ids, in the order collected

		String get(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}

		/** The avatar: head for a person, logo for a company. */
		String photo() {
			return role == 1 ? get("logo") : get("head");
		}

		/** The name shown to others: company name, or the person's display name. */
		String shownName() {
			return role == 1 || anonyname == null || anonyname.isEmpty() ? get("name") : anonyname;
		}
	}

	static class Cmt {
		int id;
		Account from;
		Account to; // the user replied to, or null
		String content;
		String time;
	}

	static class Post {
		int id;
		int kind; // articleType: 0 Qiu, 1 Pin, 2 ShaiCao
		String type = ""; // ShaiCao: "1" 槽, "0" 晒
		Account author;
		String pubdate;
		final Map<String, String> fields = new HashMap<String, String>();
		final Set<String> praisers = new LinkedHashSet<String>(); // tels
		final List<Cmt> comments = new ArrayList<Cmt>();

		String get(String key) {
			String v = fields.get(key);
			return v == null ? "" : v;
		}
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else if (v != null) {
				o.addProperty(k, v.toString());
			}
		}
		return o;
	}

	/** login/regeister data (entity User). */
	static JsonObject user(Account a) {
		return obj("id", a.id, "tel", a.tel, "token", a.token, "role", a.role, "name", a.get("name"),
				"anonyname", a.anonyname, "photo", a.photo());
	}

	/** getUserInfo body (entity MyInfo). */
	static JsonObject myInfo(Account a) {
		JsonObject o = obj("id", a.id, "tel", a.tel, "role", a.role, "anonyname",
				a.anonyname == null ? "" : a.anonyname);
		for (String k : INFO) {
			o.addProperty(k, a.get(k));
		}
		return o;
	}

	/** A user's public profile: Publisher (role as a number) or Commiter/CommitSider (role as text). */
	static JsonObject profile(Account a, boolean numericRole) {
		JsonObject o = myInfo(a);
		o.remove("role");
		o.remove("email");
		o.remove("gender");
		o.addProperty("id", String.valueOf(a.id));
		if (numericRole) {
			o.addProperty("role", a.role);
		} else {
			o.addProperty("role", String.valueOf(a.role));
		}
		JsonArray skill = new JsonArray();
		for (String s : a.skills) {
			skill.add(obj("skill", s));
		}
		o.add("skill", skill);
		return o;
	}

	static JsonObject comment(Cmt c) {
		return obj("id", String.valueOf(c.id), "content", c.content, "time", c.time, "commiter",
				profile(c.from, false), "commitSider", c.to == null ? null : profile(c.to, false));
	}

	/** One article (entity Job), with the praise/collect flags for the viewer (may be null). */
	static JsonObject job(Post p, Account viewer) {
		Account a = p.author;
		JsonObject o = obj("id", String.valueOf(p.id), "tel", a.tel, "role", String.valueOf(a.role),
				"type", p.type, "pubdate", p.pubdate);
		for (String k : POST) {
			o.addProperty(k, p.get(k));
		}
		o.addProperty("name", a.get("name"));
		o.addProperty("username", a.get("username"));
		o.addProperty("logo", a.get("logo"));
		o.addProperty("head", a.get("head"));
		o.addProperty("praiseCnt", p.praisers.size());
		o.addProperty("commentCnt", p.comments.size());
		o.addProperty("isPraise", viewer != null && p.praisers.contains(viewer.tel) ? 1 : 0);
		o.addProperty("isCollect", viewer != null && viewer.collects.contains(p.id) ? 1 : 0);
		o.add("publisher", profile(a, true));
		JsonArray list = new JsonArray();
		for (Cmt c : p.comments) {
			list.add(comment(c));
		}
		o.add("comment", list);
		return o;
	}
}
