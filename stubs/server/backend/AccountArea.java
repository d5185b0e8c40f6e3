/*
 * Replacement back-end server (stubs/server): the account - verification codes sent by SMS, voice or
 * e-mail (the gateway is a device service: the server keeps each code it "sent" in State.sent, where
 * tests read it), the picture captcha, completing the account on first log-in, registering a common
 * account, resetting and changing the log-in and pay passwords, binding the mobile and the e-mail,
 * the nickname, the agreements, the operator list and the voice-code languages.
 * A checked code is exchanged for a one-time ticket (check_code + sessionid) that the follow-up call
 * presents. Passwords sent Base64 (NetworkUtil.encode) are kept as MD5 hex (LoginArea.fromEncoded);
 * those sent as MD5 hex (NetworkUtil.encryptPassword) are compared and kept as they come.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.BackendServer.fail;
import static backend.BackendServer.empty;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

/**
 * Codes go through three steps: send() keeps a six-digit code under "to|key_type", and a newer
 * code for the same key replaces the older one. check_verification_code then removes that code and
 * files a ticket under a fresh sessionid. Later handlers accept a ticket only when its key_type is
 * one they allow, and spend() removes it only after the change succeeds, so a refused call leaves
 * the ticket usable. normal_reg skips the ticket and takes the code directly.
 */
public class AccountArea {

	/** What the area holds: codes sent and not yet used, tickets, captchas */
	public static class State {
		/** "to|key_type" -> the last code sent there for that purpose */
		public final Map<String, String> sent = new LinkedHashMap<String, String>();
		/** sessionid -> ticket */
		final Map<String, String[]> tickets = new HashMap<String, String[]>();
		/** code_pic_id -> captcha text */
		public final Map<String, String> captchas = new HashMap<String, String>();

		public String code(String to, String keyType) {
			return sent.get(to + "|" + keyType);
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Seeded catalogue: the agreements by type */
	private static final String[][] AGREEMENTS = {{"1", "Registration agreement"}, {"2", "Recharge rules"},
			{"3", "E-currency transfer rules"}, {"4", "Registration agreement"}, {"5", "Member rules"}};

	public static void register(BackendServer server) {
		server.on("/aspf/member/login_user_agreement", req -> {
			for (String[] a : AGREEMENTS) {
				if (a[0].equals(req.str("agreement_type"))) {
					String page = "<html><body><h3>" + a[1] + "</h3></body></html>";
					return ok(obj("agreement_id", a[0], "agreement_url", "data:text/html;charset=utf-8," + URLEncoder.encode(page, "UTF-8").replace("+", "%20")));
				}
			}
			return fail("1", "No such agreement");
		});
		server.on("/aspf/member/language_choose", req -> ok(obj("language_name", "普通话"), obj("language_name", "English")));
		server.on("/aspf/sys/operator_list", req -> operators());

		server.on("/aspf/member/get_verification_code", req -> {
			Store store = req.server().store;
			String to = req.str("notice_obj");
			if (empty(to)) {
				return fail("1", "Please enter the phone number or e-mail");
			}
			if ("5".equals(req.str("key_type")) && store.find(to) == null) {
				return fail("1", "This phone number is not bound to any account");
			}
			return send(req, to);
		});
		server.on("/aspf/member/get_valicode_pic", req -> {
			State state = req.server().store.get(State.class);
			String text = String.valueOf(1000 + RANDOM.nextInt(9000));
			String id = req.server().store.newId("PIC");
			state.captchas.put(id, text);
			return ok(obj("code_pic", png(text), "code_pic_id", id));
		});
		server.on("/aspf/member/get_valicode", req -> {
			State state = req.server().store.get(State.class);
			String text = state.captchas.remove(String.valueOf(req.str("code_pic_id")));
			if (text == null || !text.equals(req.str("pic_code"))) {
				return fail("1", "Wrong picture code");
			}
			if (empty(req.str("notice_obj"))) {
				return fail("1", "Please enter the phone number");
			}
			if (req.server().store.find(req.str("notice_obj")) != null) {
				return fail("1", "This phone number is already registered");
			}
			return send(req, req.str("notice_obj"));
		});
		server.on("/aspf/member/check_verification_code", req -> {
			State state = req.server().store.get(State.class);
			String key = req.str("notice_obj") + "|" + req.str("key_type");
			String code = state.sent.get(key);
			if (code == null || !code.equals(req.str("key_value"))) {
				return fail("1", "Wrong verification code");
			}
			state.sent.remove(key);
			String checkCode = token(), sessionId = token();
			state.tickets.put(sessionId, new String[]{checkCode, req.str("notice_obj"), req.str("key_type")});
			return ok(obj("check_code", checkCode, "sessionid", sessionId, "key_value", code));
		});

		server.on("/aspf/member/complete_info", req -> {
			Store.Member m = req.server().store.members.get(String.valueOf(req.str("no")));
			String[] ticket = ticket(req, "check_code", "sessionid", "1");
			if (m == null || ticket == null || !ticket[1].equals(req.str("mobile_tel"))) {
				return fail("1", "The verification has expired, please get a new code");
			}
			m.mobile = req.str("mobile_tel");
			m.nickName = req.str("nick_name");
			m.loginPwd = LoginArea.fromEncoded(req.str("passwd"));
			m.payPwd = LoginArea.fromEncoded(req.str("pay_pw"));
			m.mspId = String.valueOf(req.str("msp_id"));
			m.isComplete = "Y";
			return spend(req, "sessionid");
		});
		server.on("/aspf/member/findback_pwd", req -> {
			Store.Member m = req.server().store.find(req.str("no"));
			String[] ticket = ticket(req, "check_code", "sessionid", "5", "2");
			if (m == null || ticket == null || !ticket[1].equals(m.mobile)) {
				return fail("1", "The verification has expired, please get a new code");
			}
			if (req.str("card_no") != null && !req.str("card_no").equals(m.extra.get("card_no"))) {
				return fail("1", "The ID number does not match this account");
			}
			m.loginPwd = LoginArea.fromEncoded(req.str("log_pwd"));
			return spend(req, "sessionid");
		});
		server.on("/aspf/member/normal_reg", req -> {
			Store store = req.server().store;
			State state = store.get(State.class);
			String key = req.str("mobile_tel") + "|" + req.str("key_type");
			if (!"14".equals(req.str("key_type")) || state.sent.get(key) == null || !state.sent.get(key).equals(req.str("key_value"))) {
				return fail("1", "Wrong verification code");
			}
			if (store.find(req.str("mobile_tel")) != null) {
				return fail("1", "This phone number is already registered");
			}
			state.sent.remove(key);
			Store.Member m = store.addMember(LoginArea.fromEncoded(req.str("passwd")), null);
			m.userType = "2";
			m.mobile = req.str("mobile_tel");
			m.mspId = String.valueOf(req.str("msp_id"));
			m.noticeType = String.valueOf(req.str("notice_type"));
			return ok(obj("no", m.no, "tips", "Registered: log in with " + m.mobile));
		});
		server.on("/aspf/member/tel_bind/check", req -> req.server().store.find(req.str("mobile_tel")) != null
				? fail("1", "This phone number is already bound to an account") : ok());
		server.on("/aspf/member/email_bind/check", req -> req.server().store.find(req.str("email")) != null
				? fail("1", "This e-mail is already bound to an account") : ok());
		server.on("/aspf/member/update_myinfo", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			return ok(obj("msp_id", m.mspId, "choose_msp_name", m.mspName, "notice_type", m.noticeType,
					"is_complain_show", m.extra.getOrDefault("is_complain_show", "Y"),
					"is_famous_show", m.extra.getOrDefault("is_famous_show", "Y"),
					"is_show_fund", m.extra.getOrDefault("is_show_fund", "Nofund")));
		});

		server.on("/aspf/member/nickname_edit", req -> {
			Store.Member m = req.member();
			if (m == null || empty(req.str("nick_name"))) {
				return fail("1", "Please enter a nickname");
			}
			m.nickName = req.str("nick_name");
			return ok();
		});
		server.on("/aspf/member/log_pwd_update", req -> {
			Store.Member m = req.member();
			String error = checkChange(req, m, m == null ? null : m.loginPwd, "old_log_pwd", "new_log_pwd");
			if (error != null) {
				return fail("1", error);
			}
			m.loginPwd = req.str("new_log_pwd");
			return spend(req, "sessionid");
		});
		server.on("/aspf/member/pay_pwd_update", req -> {
			Store.Member m = req.member();
			String error = checkChange(req, m, m == null ? null : m.payPwd, "old_pay_pwd", "new_pay_pwd");
			if (error != null) {
				return fail("1", error);
			}
			m.payPwd = req.str("new_pay_pwd");
			m.payPwdFailures = 0;
			return spend(req, "sessionid");
		});
		server.on("/aspf/member/pay_pwd_retrieve", req -> {
			Store.Member m = req.member();
			String[] ticket = ticket(req, "check_code", "sessionid", "7");
			if (m == null || ticket == null || !ticket[1].equals(m.mobile)) {
				return fail("1", "The verification has expired, please get a new code");
			}
			if (!String.valueOf(req.str("card_no")).equals(m.extra.get("card_no"))) {
				return fail("1", "The ID number does not match this account");
			}
			m.payPwd = req.str("pay_pwd");
			m.payPwdFailures = 0;
			return spend(req, "sessionid");
		});
		server.on("/aspf/member/email_bind", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			String[] ticket = ticket(req, "check_code", "sessionid", "0", "3");
			if (ticket == null || !ticket[1].equals(req.str("e_mail"))) {
				return fail("1", "Wrong e-mail verification code");
			}
			if (!empty(m.email) && !ownMobile(ticket(req, "old_check_code", "old_sessionid", "3"), m)) {
				return fail("1", "Please verify your mobile first");
			}
			m.email = req.str("e_mail");
			return spend(req, "sessionid", "old_sessionid");
		});
		server.on("/aspf/member/tel_bind", req -> {
			Store.Member m = req.member();
			if (m == null || !ownMobile(ticket(req, "old_check_code", "old_sessionid", "4"), m)) {
				return fail("1", "Please verify your current mobile first");
			}
			String[] ticket = ticket(req, "check_code", "sessionid", "4");
			if (ticket == null || !ticket[1].equals(req.str("mobile_tel"))) {
				return fail("1", "Wrong verification code for the new mobile");
			}
			if ("1".equals(m.userType) && !String.valueOf(req.str("card_no")).equals(m.extra.get("card_no"))) {
				return fail("1", "The ID number does not match this account");
			}
			m.mobile = req.str("mobile_tel");
			m.mspId = String.valueOf(req.str("msp_id"));
			return spend(req, "sessionid", "old_sessionid");
		});
	}

	/** Issues a new code for (to, key_type) and "sends" it: the server keeps it for the check. */
	private static com.google.gson.JsonObject send(BackendServer.Request req, String to) {
		if ("2".equals(req.str("notice_type")) && empty(req.str("language_name"))) {
			return fail("1", "Please choose a language for the voice code");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		req.server().store.get(State.class).sent.put(to + "|" + req.str("key_type"), code);
		return ok(obj("key_type", req.str("key_type")));
	}

	/** Uses up the tickets presented under the given session keys (once the call they allow succeeded). */
	private static com.google.gson.JsonObject spend(BackendServer.Request req, String... sessionKeys) {
		for (String key : sessionKeys) {
			req.server().store.get(State.class).tickets.remove(String.valueOf(req.str(key)));
		}
		return ok();
	}

	/** The one-time ticket that the request presents under the given keys, if it is one of the given purposes. */
	private static String[] ticket(BackendServer.Request req, String codeKey, String sessionKey, String... keyTypes) {
		State state = req.server().store.get(State.class);
		String[] ticket = state.tickets.get(String.valueOf(req.str(sessionKey)));
		if (ticket == null || !ticket[0].equals(req.str(codeKey))) {
			return null;
		}
		for (String keyType : keyTypes) {
			if (keyType.equals(ticket[2])) {
				return ticket;
			}
		}
		return null;
	}

	private static boolean ownMobile(String[] ticket, Store.Member m) {
		return ticket != null && ticket[1].equals(m.mobile);
	}

	/** Why a change with the old password is refused, or null; a ticket, when one comes, must be valid. */
	private static String checkChange(BackendServer.Request req, Store.Member m, String current, String oldKey, String newKey) {
		if (m == null) {
			return "No such member";
		}
		if (req.str("sessionid") != null && ticket(req, "check_code", "sessionid", "2", "7") == null) {
			return "The verification has expired, please get a new code";
		}
		if (current == null || !current.equals(req.str(oldKey))) {
			return "The old password is wrong";
		}
		return empty(req.str(newKey)) ? "Please enter the new password" : null;
	}


	private static String token() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	/** The captcha picture: the digits drawn as seven-segment figures, PNG, plain Base64 */
	static String png(String text) throws Exception {
		// segments a-g of 0-9 as bits 0-6
		int[] digits = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
		int[][] segments = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
		BufferedImage image = new BufferedImage(20 * text.length() + 8, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x1f3a93));
		for (int i = 0; i < text.length(); i++) {
			int bits = digits[text.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((bits & (1 << s)) != 0) {
					g.fillRect(6 + 20 * i + segments[s][0], 4 + segments[s][1], segments[s][2], segments[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** The seeded phone regions (zones) and their operators */
	static com.google.gson.JsonObject operators() {
		return ok(
				obj("zone_code", "CN", "zone_name", "China mainland", "subitems", new Object[]{
						obj("msp_id", "M01", "msp_code", "CM", "msp_name", "Mobile", "notice_type", "1"),
						obj("msp_id", "M02", "msp_code", "CU", "msp_name", "Unicom", "notice_type", "1")}),
				obj("zone_code", "HK", "zone_name", "Hong Kong", "subitems", new Object[]{
						obj("msp_id", "M03", "msp_code", "HK", "msp_name", "Hong Kong", "notice_type", "1")}),
				obj("zone_code", "MO", "zone_name", "Macau", "subitems", new Object[]{
						obj("msp_id", "M04", "msp_code", "MO", "msp_name", "Macau", "notice_type", "2")}));
	}
}
