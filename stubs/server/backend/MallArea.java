/*
 * Replacement back-end server (stubs/server): the member's e-commerce shop (MainArea tells its
 * status): linking it by a verified mobile or e-mail, binding a log-in account to a linked shop,
 * creating a shop with its log-in account; and what the member earned through it (MallState): the
 * settlements of each period, settled or not yet, and the income of each period by kind.
 * Shop statuses (MainState.shops): "1" none yet, "2" linked without a log-in account, "3" with one.
 * The verification code (key_type 6) is the one AccountArea sent to the account.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.BackendServer.fail;
import static backend.BackendServer.empty;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class MallArea {
	/** The e-commerce system the shops are on (as /aspf/ecommerce/list names it) */
	static final String ECOMMERCE = "7mall";
	/** The kind of earning that the settlements show as salary_a (sales); every other kind counts as salary_b */
	public static final String SALES = "Sales";

	public static void register(BackendServer server) {
		server.on("/aspf/ecommerce/shop/relevance", req -> {
			Store.Member m = req.member();
			String error = refusal(req, m);
			// linking or binding follows the status the server holds (the app sends its token as shop_status)
			String status = m == null ? null : MainArea.state(req).shops.getOrDefault(m.no, "1");
			if (error == null && "3".equals(status)) {
				error = "Your shop already has a log-in account";
			} else if (error == null && "2".equals(status) && empty(req.str("password"))) {
				error = "Please enter the password";
			}
			return error != null ? fail("1", error) : open(req, m, "1".equals(status) ? "2" : "3");
		});
		server.on("/aspf/ecommerce/shop/create", req -> {
			Store.Member m = req.member();
			String error = refusal(req, m);
			if (error == null && !"1".equals(MainArea.state(req).shops.getOrDefault(m.no, "1"))) {
				error = "You already have a shop";
			} else if (error == null && empty(req.str("password"))) {
				error = "Please enter the password";
			}
			return error != null ? fail("1", error) : open(req, m, "3");
		});
		server.on("/aspf/member/daily_7mall_settlement", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			List<Object> items = new ArrayList<Object>();
			for (Map.Entry<String, Map<String, double[]>> period : byPeriod(req, m).entrySet()) {
				double sales = 0, others = 0;
				for (Map.Entry<String, double[]> kind : period.getValue().entrySet()) {
					// type "2" asks for the settled amounts, "1" for those not settled yet
					double amount = kind.getValue()["2".equals(req.str("type")) ? 0 : 1];
					sales += SALES.equals(kind.getKey()) ? amount : 0;
					others += SALES.equals(kind.getKey()) ? 0 : amount;
				}
				if (sales != 0 || others != 0) {
					items.add(obj("period", period.getKey(), "salary_a", money(sales), "salary_b", money(others),
							"salary_tot", money(sales + others)));
				}
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 20)));
		});
		server.on("/aspf/member/7mall_shop_earnings", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "No such member");
			}
			List<Object> items = new ArrayList<Object>();
			for (Map.Entry<String, Map<String, double[]>> period : byPeriod(req, m).entrySet()) {
				List<Object> tables = new ArrayList<Object>();
				for (Map.Entry<String, double[]> kind : period.getValue().entrySet()) {
					tables.add(obj("label", kind.getKey(), "confirm", money(kind.getValue()[0]), "unconfirm", money(kind.getValue()[1])));
				}
				items.add(obj("period", period.getKey(), "tables", tables));
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 17)));
		});
	}

	/** The shop of a member as the app reads it: status, id, name and the log-in account (else the member no) */
	static JsonObject shop(Store.Member m, MainState state) {
		String status = state.shops.getOrDefault(m.no, "1");
		String[] login = state.shopLogins.get(m.no);
		return obj("shop_status", status, "shop_id", "1".equals(status) ? "" : "S" + m.no, "userid", m.no,
				"shop_name", "1".equals(status) ? "" : m.nickName + " shop", "user_no", login == null ? m.no : login[0]);
	}

	/** Why a link or creation is refused before its code is looked at, or null */
	private static String refusal(BackendServer.Request req, Store.Member m) {
		if (m == null) {
			return "No such member";
		}
		if (!ECOMMERCE.equals(req.str("ecommerce"))) {
			return "No such e-commerce system";
		}
		if (empty(req.str("rele_number"))) {
			return "Please enter the mobile or e-mail";
		}
		MainState state = MainArea.state(req);
		for (Map.Entry<String, String[]> login : state.shopLogins.entrySet()) {
			if (login.getValue()[0].equals(req.str("rele_number")) && !login.getKey().equals(m.no)) {
				return "This account belongs to another shop";
			}
		}
		return null;
	}

	/** Spends the code sent to the account and gives the member's shop the status and (with a password) the log-in */
	private static JsonObject open(BackendServer.Request req, Store.Member m, String status) {
		if (!DialogArea.useCode(req.server(), "6", req.str("rele_number"), req.str("key_value"))) {
			return fail("1", "Wrong verification code");
		}
		MainState state = MainArea.state(req);
		state.shops.put(m.no, status);
		state.shopLogins.put(m.no, new String[]{req.str("rele_number"), "3".equals(status) ? LoginArea.fromEncoded(req.str("password")) : null});
		return ok(shop(m, state));
	}

	/** The member's earnings by period (latest first), then by kind: {settled, not settled} */
	private static Map<String, Map<String, double[]>> byPeriod(BackendServer.Request req, Store.Member m) {
		Map<String, Map<String, double[]>> periods = new TreeMap<String, Map<String, double[]>>(Collections.reverseOrder());
		for (MallState.Earning e : req.server().store.get(MallState.class).earnings) {
			if (e.memberNo.equals(m.no)) {
				Map<String, double[]> kinds = periods.computeIfAbsent(e.period, p -> new LinkedHashMap<String, double[]>());
				kinds.computeIfAbsent(e.kind, k -> new double[2])[e.settled ? 0 : 1] += e.amount;
			}
		}
		return periods;
	}

	private static String money(double amount) {
		return String.format("%.2f", amount);
	}

}
