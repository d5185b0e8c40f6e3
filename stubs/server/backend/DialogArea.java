/*
 * Replacement back-end server (stubs/server): what the app's shared dialogs ask for - the pay
 * password check (PayPwdDialog); other areas check pay passwords and the codes AccountArea sent
 * (VerifyCodeDialog) here.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

public class DialogArea {
	/** Wrong pay passwords in a row after which the pay password is locked */
	static final int PAY_PWD_TRIES = 5;

	public static void register(BackendServer server) {
		server.on("/aspf/member/check_paypwd", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			JsonObject wrong = checkPayPwd(m, LoginArea.fromEncoded(req.str("pay_pwd")));
			return wrong != null ? wrong : ok();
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

	/** Whether the code is the last one sent (by AccountArea) for this purpose (key_type) to the address; a used code is spent */
	public static boolean useCode(BackendServer server, String keyType, String to, String code) {
		Map<String, String> sent = server.store.get(AccountArea.State.class).sent;
		if (code == null || !code.equals(sent.get(to + "|" + keyType))) {
			return false;
		}
		sent.remove(to + "|" + keyType);
		return true;
	}
}
