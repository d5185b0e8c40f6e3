/*
 * Replacement back-end server (stubs/server): the news, activity and user-guide feeds, their search,
 * the FAQ page and the app update check with the APK it hands out. The feeds, the pages and the
 * released version are seeded catalogue data (NewsState); every answer is computed from the request.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.fail;
import static backend.BackendServer.base;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class NewsArea {

	/** The catalogue: releases per category ("1" news, "2" activities, "3" user guide, "4" data forms), the app versions */
	public static class NewsState {
		public final List<JsonObject> releases = new ArrayList<JsonObject>();
		/** The newest released version, and the oldest one that may still run (older ones must update) */
		public String latestVersion = "1.0";
		public String minimumVersion = "1.0";
		public String tips = "1. Faster start\n2. Fixes";

		public NewsState() {
			String[] kinds = {"", "News", "Activity", "Guide", "Form"};
			for (int category = 1; category <= 4; category++) {
				for (int i = 1; i <= 12; i++) {
					JsonArray subitems = new JsonArray();
					String id = category + "" + (100 + i);
					boolean coupon = category == 2 && i % 4 == 0;
					subitems.add(obj("id", id, "release_seq", "1", "title", kinds[category] + " " + i,
							"get_type", coupon ? "1" : "0", "url", "/pages/news/" + id + ".html", "homepage_show_pic", "",
							"issue_coupon", coupon ? "Y" : "N", "synopsis", "About " + kinds[category].toLowerCase(Locale.ROOT) + " " + i));
					releases.add(obj("category", String.valueOf(category), "msg_id", String.valueOf(category * 1000 + i),
							"release_time", String.format("2024-%02d-01 10:00:00", i), "subitems", subitems));
				}
			}
		}
	}

	public static void register(BackendServer server) {
		server.files.put("/pages/faq.html", page("FAQ", "Questions and answers"));
		for (JsonObject release : new NewsState().releases) {
			JsonObject sub = release.getAsJsonArray("subitems").get(0).getAsJsonObject();
			server.files.put(sub.get("url").getAsString(), page(sub.get("title").getAsString(), sub.get("synopsis").getAsString()));
		}
		server.files.put("/files/app.apk", new Object[]{"application/vnd.android.package-archive",
				new byte[64 * 1024]});

		server.on("/aspf/homepage/news_activities_get", req -> {
			// first page: the newest "size" releases; more ("desc" + msg_id): the ones before the anchor; oldest first
			int anchor = req.str("msg_id") == null ? Integer.MAX_VALUE : req.num("msg_id", 0);
			List<JsonObject> older = new ArrayList<JsonObject>();
			for (JsonObject release : req.server().store.get(NewsState.class).releases) {
				if (release.get("category").getAsString().equals(req.str("category"))
						&& Integer.parseInt(release.get("msg_id").getAsString()) < anchor) {
					older.add(withUrls(req, release, null));
				}
			}
			return okList(older.subList(Math.max(0, older.size() - req.num("size", 10)), older.size()));
		});
		server.on("/aspf/homepage/news_search", req -> {
			String input = req.str("input") == null ? "" : req.str("input").toLowerCase(Locale.ROOT);
			if (input.trim().isEmpty()) {
				return fail("1", "Enter a keyword");
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject release : req.server().store.get(NewsState.class).releases) {
				if (release.get("category").getAsString().equals(req.str("category"))) {
					JsonObject match = withUrls(req, release, input);
					if (match.getAsJsonArray("subitems").size() > 0) {
						found.add(match);
					}
				}
			}
			return okList(found);
		});
		server.on("/aspf/member/feedback/question", req -> ok(obj("question_url", base(req) + "/pages/faq.html")));
		server.on("/aspf/homepage/check_version", req -> {
			NewsState state = req.server().store.get(NewsState.class);
			String local = req.str("local_version");
			if (local == null || local.isEmpty()) {
				return fail("1", "No version given");
			}
			String compel = compare(local, state.minimumVersion) < 0 ? "1" : compare(local, state.latestVersion) < 0 ? "2" : "0";
			return ok(obj("is_compel", compel, "new_version", state.latestVersion, "tips", state.tips,
					"download_url", base(req) + "/files/app.apk"));
		});
	}

	/** A copy of a release with absolute page URLs, keeping only the items whose title or synopsis holds the keyword (when given) */
	static JsonObject withUrls(BackendServer.Request req, JsonObject release, String keyword) {
		JsonObject copy = release.deepCopy();
		JsonArray kept = new JsonArray();
		for (int i = 0; i < copy.getAsJsonArray("subitems").size(); i++) {
			JsonObject sub = copy.getAsJsonArray("subitems").get(i).getAsJsonObject();
			String text = (sub.get("title").getAsString() + " " + sub.get("synopsis").getAsString()).toLowerCase(Locale.ROOT);
			if (keyword == null || text.contains(keyword)) {
				sub.addProperty("url", base(req) + sub.get("url").getAsString());
				kept.add(sub);
			}
		}
		copy.add("subitems", kept);
		copy.remove("category");
		return copy;
	}

	/** Versions compared part by part as numbers: "1.0" < "1.0.1" < "1.1" */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}


	static Object[] page(String title, String text) {
		return new Object[]{"text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8)};
	}
}
