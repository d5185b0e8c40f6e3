/*
 * Replacement back-end server (stubs/server): what the app's shared dialogs ask for - the pay
 * password check (PayPwdDialog) and the SMS/voice verification codes (VerifyCodeDialog and the
 * screens that send codes). Codes are "delivered" by keeping them in CodeState.sent (the SMS and
 * voice services are a device's and a carrier's); other areas check codes and pay passwords here.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

public class DialogArea {
	/** Wrong pay passwords in a row after which the pay password is locked */
	static final int PAY_PWD_TRIES = 5;

	public static class CodeState {
		/** key_type + ":" + member no or notice_obj -> the last code sent for it */
		public final Map<String, String> sent = new LinkedHashMap<String, String>();
		final Random random = new Random();
	}

	public static void register(BackendServer server) {
		server.on("/aspf/member/check_paypwd", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			JsonObject wrong = checkPayPwd(m, LoginArea.fromEncoded(req.str("pay_pwd")));
			return wrong != null ? wrong : ok();
		});
		server.on("/aspf/member/get_verification_code", req -> {
			String to = req.str("notice_obj");
			String keyType = req.str("key_type");
			if (to == null || to.isEmpty() || keyType == null) {
				return fail("1", "No phone number or e-mail given");
			}
			if ("2".equals(req.str("notice_type")) && (req.str("language_name") == null || req.str("language_name").isEmpty())) {
				return fail("1", "Choose a language for the voice code");
			}
			CodeState state = req.server().store.get(CodeState.class);
			String code = String.format("%06d", state.random.nextInt(1000000));
			state.sent.put(keyType + ":" + to, code);
			if (req.str("no") != null) {
				state.sent.put(keyType + ":" + req.str("no"), code);
			}
			return ok(obj("key_value", code, "key_type", keyType));
		});
	}

	/**
	 * Compares a pay password (MD5 hex, as the server keeps it) with the member's: null when right, else
	 * the failure to send ("200127" once locked after PAY_PWD_TRIES wrong ones in a row).
	 */
	public static JsonObject checkPayPwd(Store.Member m, String md5) {
		if (m.payPwdFailures >= PAY_PWD_TRIES) {
			return fail("200127", "支付密码已被锁定，请找回支付密码");
		}
		if (md5 == null || !md5.equals(m.payPwd)) {
			m.payPwdFailures++;
			return m.payPwdFailures >= PAY_PWD_TRIES ? fail("200127", "支付密码已被锁定，请找回支付密码")
					: fail("1", "支付密码错误，还可以输入" + (PAY_PWD_TRIES - m.payPwdFailures) + "次");
		}
		m.payPwdFailures = 0;
		return null;
	}

	/** Whether the code is the last one sent for this purpose (key_type) to the member or the address; a used code is spent */
	public static boolean useCode(BackendServer server, String keyType, String to, String code) {
		CodeState state = server.store.get(CodeState.class);
		String sent = state.sent.get(keyType + ":" + to);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		state.sent.values().removeIf(code::equals);
		return true;
	}
}
