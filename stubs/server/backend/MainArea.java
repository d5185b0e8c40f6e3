/*
 * Replacement back-end server (stubs/server): what the main screen and its four tabs ask for - the
 * home page (posters, category pictures, recommended goods, the cart count), the update check, the
 * pay-password check, the member lists of the member tab, the system messages of the message
 * centre, the My tab's profile extras (avatar upload, settings, annual fee, e-commerce shop), and the
 * member's device and location reported when the main screen opens.
 * State: MainState.
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class MainArea {
	/** Wrong pay passwords in a row after which the pay password is locked */
	/** Days a registered member has to be activated in */
	static final int ACTIVATION_DAYS = 30;

	public static void register(BackendServer server) {
		server.on("/aspf/member/list", req -> members(req, "Y"));
		server.on("/aspf/member/unActiveMember/list", req -> members(req, "N"));
		server.on("/aspf/member/unActiveMember/del", req -> {
			Store.Member me = req.member();
			Store.Member target = req.server().store.members.get(req.str("no"));
			if (me == null || target == null || !me.no.equals(target.presenterNo) || !"N".equals(target.isActive)) {
				return fail("1", "No such unactivated member");
			}
			req.server().store.members.remove(target.no);
			return ok(obj("no", target.no));
		});
		server.on("/aspf/sys/get_message", req -> {
			Store.Member m = req.member();
			List<Object> items = new ArrayList<Object>();
			boolean older = !"desc".equals(req.str("type"));
			List<MainState.Message> all = state(req).messages;
			for (int i = all.size() - 1; i >= 0 && items.size() < req.num("size", 10); i--) {
				MainState.Message msg = all.get(i);
				if (older && m != null && msg.memberNo.equals(m.no)) {
					items.add(obj("msg_id", msg.id, "title", msg.title, "content", msg.content, "notice_time", msg.time,
							"pic_url", "", "url", ""));
				}
				older = older || msg.id.equals(req.str("msg_id"));
			}
			return okList(items);
		});
		server.on("/common/upload_img", req -> {
			Store.Member m = req.member();
			List<byte[]> pics = req.files.get("pic");
			if (m == null || pics == null || pics.isEmpty()) {
				return fail("1", "No picture");
			}
			String name = "/pictures/" + req.server().store.newId("P") + ".jpg", path = url(req, name);
			state(req).pictures.put(path, pics.get(0));
			req.server().files.put(name, new Object[]{"image/jpeg", pics.get(0)});
			return ok(obj("pic_path", path));
		});
		server.on("/aspf/gather/member_info", req -> {
			Store.Member m = req.server().store.members.get(req.str("no"));
			if (m == null) {
				return fail("1", "No such member");
			}
			for (String key : new String[]{"device", "latitude", "longitude", "country", "city", "location"}) {
				m.extra.put(key, req.str(key));
			}
			return ok();
		});
		server.on("/aspf/member/pic_edit", req -> {
			Store.Member m = req.member();
			if (m == null || !state(req).pictures.containsKey(req.str("user_pic"))) {
				return fail("1", "No such picture");
			}
			m.userPic = req.str("user_pic");
			return ok();
		});
		server.on("/aspf/member/expires", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar expires = Calendar.getInstance();
			expires.setTime(format.parse(m.createTime));
			expires.add(Calendar.YEAR, 1);
			String time = format.format(expires.getTime());
			JsonObject item = obj("expire_time", time, "expires_wenan", "Membership valid until " + time.substring(0, 10));
			MemberArea.addExpiryPv(req, m, item);
			return ok(item);
		});
		server.on("/aspf/ecommerce/list", req -> {
			Store.Member m = req.member();
			return m == null ? fail("1", "No such member") : ok(obj("ecommerce", "7mall", "ecommerce_val", "7 Mall",
					"rele_id", "3".equals(state(req).shops.get(m.no)) ? m.no : ""));
		});
		server.on("/aspf/ecommerce/shop/info", req -> {
			Store.Member m = req.member();
			if (m == null || !"7mall".equals(req.str("ecommerce"))) {
				return fail("1", "No such e-commerce system");
			}
			return ok(MallArea.shop(m, state(req)));
		});
	}

	/** The address of a file on this server */
	static String url(BackendServer.Request req, String path) {
		return BackendServer.base(req) + path;
	}

	static MainState state(BackendServer.Request req) {
		return req.server().store.get(MainState.class);
	}

	/** The members whom the asking member presented, active ("Y") or waiting for activation ("N"), one page */
	static JsonObject members(BackendServer.Request req, String active) throws java.text.ParseException {
		Store.Member me = req.member();
		if (me == null) {
			return fail("1", "No such member");
		}
		List<Object> items = new ArrayList<Object>();
		for (Store.Member m : req.server().store.members.values()) {
			if (me.no.equals(m.presenterNo) && active.equals(m.isActive)) {
				String name = m.extra.getOrDefault("name", m.nickName);
				items.add("Y".equals(active) ? obj("no", m.no, "name", name, "user_level", m.userLevel,
						"user_level_val", m.userLevelVal, "reg_pv", String.valueOf(m.pv), "create_time", m.createTime,
						"raw_price", m.extra.getOrDefault("amount", "0"), "order_no", m.extra.getOrDefault("order_no", ""))
						: obj("no", m.no, "name", name, "active_type", m.extra.getOrDefault("active_type", "0"),
						"pv", String.valueOf(m.pv), "amount", m.extra.getOrDefault("amount", "0"), "user_level", m.userLevel,
						"user_level_val", m.userLevelVal, "is_active", "N", "active_date", String.valueOf(daysLeft(m))));
			}
		}
		return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 15)));
	}

	/** Days left of the member's activation period (active_date of the unactivated list) */
	static long daysLeft(Store.Member m) throws java.text.ParseException {
		long since = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.createTime).getTime();
		return Math.max(0, ACTIVATION_DAYS - since / 86400000L);
	}


	private static int num(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
