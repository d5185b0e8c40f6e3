/*
 * Replacement back-end server (stubs/server): customer service - feedback, and complaints (the
 * seeded complaint types; filing one with its uploaded pictures, the member's history, a complaint's
 * details and replies, the member's replies, closing it and rating how it was resolved).
 * Deal status: "0" pending, "1" in progress (customer service has replied), "2" closed; a closed
 * complaint takes no replies. Feedback status: "1" not rated yet, "2" rated (once).
 * Customer service answers through reply() (a test's own call: there is no endpoint for staff).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class ServiceArea {

	/** One complaint; replies newest first */
	public static class Complaint {
		public String id, memberNo, typeName, content, pics, time = Store.now();
		public String status = "0", feedbackStatus = "1", feedbackResult, feedbackContent;
		public final List<JsonObject> replies = new ArrayList<JsonObject>();
	}

	public static class State {
		/** member no, feedback type, content */
		public final List<String[]> feedback = new ArrayList<String[]>();
		public final Map<String, Complaint> complaints = new LinkedHashMap<String, Complaint>();
	}

	/** Seeded complaint types: id, name, and its sub types (id, name) */
	static final String[][][] TYPES = {
			{{"1", "Products"}, {"11", "Quality"}, {"12", "Counterfeit"}},
			{{"2", "Service"}, {"21", "Attitude"}, {"22", "Delivery"}},
			{{"3", "Other"}}};
	static final String[] STATUS = {"Pending", "In progress", "Closed"};

	public static void register(BackendServer server) {
		server.on("/aspf/member/feedback/advice", req -> {
			Store.Member m = req.member();
			String content = req.str("content");
			if (m == null || content == null || content.trim().isEmpty()) {
				return fail("1", m == null ? "No such member" : "Please write your feedback");
			}
			state(req).feedback.add(new String[]{m.no, req.str("feedback_type"), content});
			return ok();
		});
		server.on("/aspf/serve/complain/complain_types", req -> {
			List<Object> items = new ArrayList<Object>();
			for (String[][] type : TYPES) {
				List<Object> subs = new ArrayList<Object>();
				for (int i = 1; i < type.length; i++) {
					subs.add(obj("sub_complain_type_id", type[i][0], "sub_complain_type_name", type[i][1]));
				}
				items.add(obj("complain_type_id", type[0][0], "complain_type_name", type[0][1], "subitems", subs));
			}
			return okList(items);
		});
		server.on("/aspf/serve/complain/launch", req -> {
			Store.Member m = req.member();
			String type = typeName(req.str("complain_type_id"));
			String content = req.str("complain_content");
			if (m == null || type == null) {
				return fail("1", m == null ? "No such member" : "No such complaint type");
			}
			if (content == null || content.trim().isEmpty()) {
				return fail("1", "Please describe the complaint");
			}
			Complaint c = new Complaint();
			c.id = req.server().store.newId("C");
			c.memberNo = m.no;
			c.typeName = type;
			c.content = content;
			c.pics = req.str("complain_pic");
			state(req).complaints.put(c.id, c);
			return ok();
		});
		server.on("/aspf/serve/complain/history", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			List<Object> items = new ArrayList<Object>();
			for (Complaint c : state(req).complaints.values()) {
				if (c.memberNo.equals(m.no)) {
					items.add(0, obj("complain_id", c.id, "no", c.memberNo, "complain_deal_status", c.status,
							"complain_deal_status_val", STATUS[Integer.parseInt(c.status)],
							"complain_feedback_status", c.feedbackStatus,
							"complain_feedback_status_val", "1".equals(c.feedbackStatus) ? "Not rated" : "Rated",
							"complain_type", c.typeName, "create_time", c.time,
							"reply_content", c.replies.isEmpty() ? "" : c.replies.get(0).get("reply_content").getAsString()));
				}
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 20)));
		});
		server.on("/aspf/serve/complain/detail", req -> {
			Complaint c = own(req);
			if (c == null) {
				return fail("1", "No such complaint");
			}
			return ok(obj("complain_content", c.content, "complain_deal_status", c.status,
					"complain_deal_status_val", STATUS[Integer.parseInt(c.status)], "complain_pic", c.pics == null ? "" : c.pics,
					"subitems", Store.page(c.replies, 1, 20)));
		});
		server.on("/aspf/serve/complain/find_replys", req -> {
			Complaint c = own(req);
			if (c == null) {
				return fail("1", "No such complaint");
			}
			return okList(Store.page(c.replies, req.num("page_no", 1), req.num("page_size", 20)));
		});
		server.on("/aspf/serve/complain/reply", req -> {
			Complaint c = own(req);
			String text = req.str("reply_content");
			if (c == null || "2".equals(c.status)) {
				return fail("1", c == null ? "No such complaint" : "The complaint is closed");
			}
			if (text == null || text.trim().isEmpty()) {
				return fail("1", "Please write a reply");
			}
			reply(c, "2", "会员回复", text);
			return ok();
		});
		server.on("/aspf/serve/complain/close", req -> {
			Complaint c = own(req);
			if (c == null || "2".equals(c.status)) {
				return fail("1", c == null ? "No such complaint" : "The complaint is closed already");
			}
			c.status = "2";
			return ok();
		});
		server.on("/aspf/serve/complain/feedback", req -> {
			Complaint c = own(req);
			String result = req.str("complain_feedback_status");
			if (c == null || "2".equals(c.feedbackStatus)) {
				return fail("1", c == null ? "No such complaint" : "The complaint is rated already");
			}
			if (!"1".equals(result) && !"2".equals(result)) {
				return fail("1", "Please choose whether it was resolved");
			}
			c.feedbackStatus = "2";
			c.feedbackResult = result;
			c.feedbackContent = req.str("feedback_content");
			return ok();
		});
	}

	/** Adds a reply to the complaint (source "1" customer service, "2" the member); a staff reply puts a pending complaint in progress */
	public static void reply(Complaint c, String source, String sourceName, String text) {
		c.replies.add(0, obj("complain_reply_source", source, "complain_reply_source_val", sourceName,
				"reply_content", text, "reply_time", Store.now()));
		if ("1".equals(source) && "0".equals(c.status)) {
			c.status = "1";
		}
	}

	/** The asking member's complaint named by complain_id, or null */
	static Complaint own(BackendServer.Request req) {
		Complaint c = state(req).complaints.get(req.str("complain_id"));
		Store.Member m = req.member();
		return c != null && m != null && c.memberNo.equals(m.no) ? c : null;
	}

	/** "Type-Sub type" for a sub type id, the type's name for a type without sub types, else null */
	static String typeName(String id) {
		for (String[][] type : TYPES) {
			if (type.length == 1 && type[0][0].equals(id)) {
				return type[0][1];
			}
			for (int i = 1; i < type.length; i++) {
				if (type[i][0].equals(id)) {
					return type[0][1] + "-" + type[i][1];
				}
			}
		}
		return null;
	}

	public static State state(BackendServer.Request req) {
		return req.server().store.get(State.class);
	}
}
