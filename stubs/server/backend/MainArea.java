/*
 * Replacement back-end server (stubs/server): what the main screen and its four tabs ask for - the
 * home page (posters, category pictures, recommended goods, the cart count), the update check, the
 * pay-password check, the member lists of the member tab, the system messages of the message
 * centre, and the My tab's profile extras (avatar upload, settings, annual fee, e-commerce shop).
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
	static final int PAY_PWD_TRIES = 5;
	/** Days a registered member has to be activated in */
	static final int ACTIVATION_DAYS = 30;

	public static void register(BackendServer server) {
		server.on("/aspf/homepage/posters", req -> {
			List<Object> items = new ArrayList<Object>();
			for (String[] p : state(req).posters) {
				items.add(obj("posters_title", p[0], "posters_pic", url(req, "/pics/poster" + items.size() + ".png"),
						"posters_url", "", "link_type", p[1], "goods_category", p[2],
						"param_body", p[3].isEmpty() ? obj() : obj("goods_code", p[3], "goods_category", p[2])));
			}
			return okList(items);
		});
		server.on("/aspf/mall/categorypic", req -> {
			List<Object> items = new ArrayList<Object>();
			for (int category = 1; category <= 4; category++) {
				items.add(obj("goods_category", category, "pic_url", url(req, "/pics/category" + category + ".png")));
			}
			return okList(items);
		});
		server.on("/aspf/mall/recommend", req -> {
			List<Object> items = new ArrayList<Object>();
			for (MainState.Goods g : state(req).goods) {
				if (g.category.equals(req.str("goods_category"))) {
					items.add(obj("goods_code", g.code, "goods_category", g.category, "goods_name", g.name,
							"goods_price", g.price, "goods_pic", new String[]{url(req, "/pics/" + g.code + ".png")}));
				}
			}
			return okList(items);
		});
		server.on("/aspf/mall/car_count", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "Not logged in");
			}
			List<String> lines = state(req).cart.get(m.no);
			return ok(obj("count", String.valueOf(lines == null ? 0 : lines.size())));
		});
		server.on("/aspf/homepage/check_version", req -> {
			MainState s = state(req);
			boolean older = compareVersions(req.str("local_version"), s.version) < 0;
			return ok(obj("is_compel", older ? s.compel : "0", "new_version", s.version, "tips", s.tips,
					"download_url", older ? url(req, "/download/Dbuy_" + s.version + ".apk") : ""));
		});
		server.on("/aspf/member/check_paypwd", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			if (m.payPwdFailures >= PAY_PWD_TRIES) {
				return fail("200127", "The pay password is locked after " + PAY_PWD_TRIES + " wrong tries");
			}
			if (!m.payPwd.equals(LoginArea.fromEncoded(req.str("pay_pwd")))) {
				m.payPwdFailures++;
				return m.payPwdFailures >= PAY_PWD_TRIES ? fail("200127", "The pay password is locked after "
						+ PAY_PWD_TRIES + " wrong tries") : fail("1", "Wrong pay password");
			}
			m.payPwdFailures = 0;
			return ok();
		});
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
			String path = url(req, "/pictures/" + req.server().store.newId("P") + ".jpg");
			state(req).pictures.put(path, pics.get(0));
			return ok(obj("pic_path", path, "", path));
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
			String status = state(req).shops.getOrDefault(m.no, "1");
			return ok(obj("shop_status", status, "shop_id", "1".equals(status) ? "" : "S" + m.no, "userid", m.no,
					"shop_name", "1".equals(status) ? "" : m.nickName + " shop", "user_no", m.no));
		});
	}

	/** The address of a file on this server */
	static String url(BackendServer.Request req, String path) {
		return "http://127.0.0.1:" + req.server().port() + BackendServer.PREFIX + path;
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

	/** Dotted version names compared part by part as numbers: negative when a is older than b */
	static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
