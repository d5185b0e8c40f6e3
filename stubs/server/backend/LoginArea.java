/*
 * Replacement back-end server (stubs/server): logging in and the member's profile summary.
 * Passwords: the app sends the log-in password Base64-encoded (NetworkUtil.encode); the server keeps
 * the MD5 hex of each password (the form NetworkUtil.encryptPassword sends) and compares with it.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

public class LoginArea {

	public static void register(BackendServer server) {
		server.on("/aspf/member/login", req -> {
			Store.Member m = req.server().store.find(req.str("no"));
			if (m == null || !m.loginPwd.equals(fromEncoded(req.str("log_pwd")))) {
				return fail("1", "Wrong account or password");
			}
			m.extra.put("imei", String.valueOf(req.str("imei")));
			String token = req.server().store.login(m);
			return ok(obj("token", token, "no", m.no, "nick_name", m.nickName, "mobile_tel", m.mobile,
					"notice_type", m.noticeType, "msp_id", m.mspId, "choose_msp_name", m.mspName,
					"is_complete", m.isComplete, "is_leader", m.isLeader,
					"is_complain_show", m.extra.getOrDefault("is_complain_show", "Y"),
					"is_famous_show", m.extra.getOrDefault("is_famous_show", "Y"),
					"language", m.language, "country", m.country, "area_code", m.areaCode,
					"user_pic", m.userPic, "prize", m.extra.getOrDefault("prize", "0"),
					"user_level", m.userLevel, "user_level_val", m.userLevelVal));
		});
		server.on("/aspf/member/myinfo", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			return ok(obj("mall7_no", m.extra.getOrDefault("mall7_no", ""), "user_pic", m.userPic, "nick_name", m.nickName,
					"user_level", m.userLevel, "prize", m.extra.getOrDefault("prize", "0"), "mobile_tel", m.mobile,
					"mem_pv", String.valueOf(m.pv), "is_active", m.isActive, "active_date", m.activeDate,
					"active_notes", "", "user_level_val", m.userLevelVal, "days", "0", "create_time", m.createTime,
					"card_count", "0", "email", m.email, "upgrade_days", "0",
					"is_complain_show", m.extra.getOrDefault("is_complain_show", "Y"),
					"is_famous_show", m.extra.getOrDefault("is_famous_show", "Y"),
					"area_performance", "0", "is_show_fund", m.extra.getOrDefault("is_show_fund", "Nofund"),
					"valid_amount", String.valueOf(m.pv)));
		});
	}

	/** MD5 hex of a text: how the server keeps passwords (and what NetworkUtil.encryptPassword sends) */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The kept form of a password that the app sent Base64-encoded (NetworkUtil.encode) */
	public static String fromEncoded(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			return md5(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
