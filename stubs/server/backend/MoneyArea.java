/*
 * Replacement back-end server (stubs/server): money - bank cards, identity documents, the wallet
 * (balance, records, withdrawal, transfer to a member) and e-currency (contract money: balance,
 * records, recharge, transfer between members with the recipient's accept or reject, withdrawal
 * with a penalty, messages, safe codes of contract QR codes).
 * Money calls present the SMS code sent for their key_type and, for dealers (user type "1"), the
 * pay password (MD5 hex, as the app sends it); five wrong passwords lock it (ret 200127).
 * The recharge pay page stands in for a payment service: it answers unpaid, and only a test's own
 * call (paid) marks an order paid.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.empty;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class MoneyArea {

	/** What the area holds, per member number */
	public static class State {
		public final Map<String, List<JsonObject>> cards = new HashMap<String, List<JsonObject>>();
		public final Map<String, BigDecimal> wallet = new HashMap<String, BigDecimal>();
		/** wallet records (bean WalletDetail), newest first */
		public final Map<String, List<JsonObject>> walletRows = new HashMap<String, List<JsonObject>>();
		public final Map<String, BigDecimal> contract = new HashMap<String, BigDecimal>();
		/** e-currency transferred to the member and not yet accepted */
		public final Map<String, BigDecimal> frozenIn = new HashMap<String, BigDecimal>();
		/** e-currency records (bean ContractDetail), newest first */
		public final Map<String, List<JsonObject>> contractRows = new HashMap<String, List<JsonObject>>();
		/** e-currency messages (ContractInfo), newest first */
		public final Map<String, List<JsonObject>> messages = new HashMap<String, List<JsonObject>>();
		/** trans_no -> {from, to, amount, comments, status ("3" waiting, "2" accepted, "7" rejected)} */
		public final Map<String, String[]> transfers = new LinkedHashMap<String, String[]>();
		/** order_no -> {member, amount, paid "N"/"Y"} */
		public final Map<String, String[]> recharges = new LinkedHashMap<String, String[]>();
		/** "member|QR content" -> safe code */
		public final Map<String, String> safeCodes = new HashMap<String, String>();
		/** member -> front and back picture of the identity document */
		public final Map<String, byte[][]> cardPics = new HashMap<String, byte[][]>();
		private int nextMsgId = 1;

		public BigDecimal wallet(String no) {
			return wallet.getOrDefault(no, BigDecimal.ZERO);
		}

		public BigDecimal contract(String no) {
			return contract.getOrDefault(no, BigDecimal.ZERO);
		}

		static <T> List<T> list(Map<String, List<T>> map, String no) {
			if (!map.containsKey(no)) {
				map.put(no, new ArrayList<T>());
			}
			return map.get(no);
		}
	}

	/** Seeded catalogue: banks, document types, preset recharge amounts, the penalty ratio */
	static final String[] BANKS = {"Bank of China", "ICBC", "China Construction Bank", "Agricultural Bank of China", "China Merchants Bank"};
	static final String[][] CARD_TYPES = {{"1", "ID card"}, {"2", "Passport"}, {"3", "Taiwan travel permit"}, {"4", "Home return permit"}};
	static final int[] RECHARGE_AMOUNTS = {100, 500, 1000, 2000, 5000, 10000};
	static final BigDecimal PENALTY = new BigDecimal("0.10");
	static final BigDecimal MIN_WITHDRAWAL = new BigDecimal(100);
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(BackendServer server) {
		// ---- bank cards ----
		server.on("/aspf/member/banks", req -> {
			JsonObject reply = ok();
			for (int i = 0; i < BANKS.length; i++) {
				reply.getAsJsonArray("items").add(obj("bank_id", String.valueOf(i + 1), "bank_name", BANKS[i]));
			}
			return reply;
		});
		server.on("/aspf/member/banks_view", req -> req.member() == null ? fail("1", "Not logged in")
				: okList(State.list(state(req).cards, req.member().no)));
		server.on("/aspf/member/bank_add", req -> {
			Store.Member m = req.member();
			String no = String.valueOf(req.str("bank_account_no"));
			if (m == null) {
				return fail("1", "Not logged in");
			}
			if (!no.matches("\\d{16,19}")) {
				return fail("1", "The card number must have 16 to 19 digits");
			}
			if (!java.util.Arrays.asList(BANKS).contains(req.str("bank_name"))) {
				return fail("1", "Please choose the bank");
			}
			if (empty(req.str("bank_account_name")) || empty(req.str("subbank_name")) || empty(req.str("province_lv2_name"))) {
				return fail("1", "Please fill in the holder, the branch and its city");
			}
			List<JsonObject> cards = State.list(state(req).cards, m.no);
			for (JsonObject card : cards) {
				if (no.equals(card.get("bank_account_no").getAsString())) {
					return fail("1", "This card is already added");
				}
			}
			cards.add(obj("user_bank_id", req.server().store.newId("B"), "bank_name", req.str("bank_name"),
					"bank_account_no", no, "name", req.str("bank_account_name"), "bank_account_type", req.num("bank_account_type", 2),
					"subbank_name", req.str("subbank_name"), "province_lv1_name", req.str("province_lv1_name"),
					"province_lv2_name", req.str("province_lv2_name")));
			return ok();
		});
		server.on("/aspf/member/bank_delete", req -> {
			JsonObject card = card(req, req.str("user_bank_id"));
			if (card == null) {
				return fail("1", "No such bank card");
			}
			state(req).cards.get(req.member().no).remove(card);
			return ok();
		});

		// ---- identity documents ----
		server.on("/aspf/sys/cardtype", req -> {
			JsonObject reply = ok();
			for (String[] type : CARD_TYPES) {
				reply.getAsJsonArray("items").add(obj("card_type", type[0], "card_type_val", type[1]));
			}
			return reply;
		});
		server.on("/common/upload_card_pic", req -> {
			Store.Member m = req.member();
			List<byte[]> front = req.files.get("card_pic_front"), back = req.files.get("card_pic_back");
			if (m == null) {
				return fail("1", "Not logged in");
			}
			if (empty(req.str("name")) || String.valueOf(req.str("card_no")).trim().length() < 5) {
				return fail("1", "Please fill in the name and the document number");
			}
			if (front == null || back == null || front.get(0).length == 0 || back.get(0).length == 0) {
				return fail("1", "Please add both pictures of the document");
			}
			String typeVal = null;
			for (String[] type : CARD_TYPES) {
				typeVal = type[0].equals(req.str("card_type")) ? type[1] : typeVal;
			}
			if (typeVal == null) {
				return fail("1", "Unknown document type");
			}
			state(req).cardPics.put(m.no, new byte[][]{front.get(0), back.get(0)});
			m.extra.put("archives_card_status", "0");
			m.extra.put("name", req.str("name"));
			m.extra.put("card_no", req.str("card_no"));
			m.extra.put("card_type", req.str("card_type"));
			m.extra.put("card_type_val", typeVal);
			return ok();
		});

		// ---- wallet ----
		server.on("/aspf/member/wallet", req -> {
			if (req.member() == null) {
				return fail("1", "Not logged in");
			}
			String balance = money(state(req).wallet(req.member().no));
			return ok(obj("valid_amount", balance, "show_valid_amount", balance));
		});
		server.on("/aspf/member/wallet_detail", req -> {
			if (req.member() == null) {
				return fail("1", "Not logged in");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject row : State.list(state(req).walletRows, req.member().no)) {
				if ("0".equals(req.str("type")) || row.get("category").getAsString().equals(req.str("type"))) {
					rows.add(row);
				}
			}
			return okList(Store.page(rows, req.num("page_no", 1), req.num("page_size", 10)));
		});
		server.on("/aspf/member/wallet_extract", req -> {
			Store.Member m = req.member();
			BigDecimal amount = amount(req.str("amount"));
			JsonObject refused = checkPay(req, m, "13");
			if (refused != null) {
				return refused;
			}
			if (card(req, req.str("card_info_no")) == null) {
				return fail("1", "Please choose one of your bank cards");
			}
			if (amount == null || amount.compareTo(MIN_WITHDRAWAL) < 0) {
				return fail("1", "At least 100 can be withdrawn");
			}
			State state = state(req);
			if (amount.compareTo(state.wallet(m.no)) > 0) {
				return fail("1", "Insufficient balance");
			}
			walletChange(state, m.no, amount.negate(), "2", req.server().store.newId("W"));
			return ok();
		});
		server.on("/aspf/member/wallet_transfer", req -> {
			Store.Member m = req.member();
			Store.Member to = req.server().store.members.get(String.valueOf(req.str("no2")));
			BigDecimal amount = amount(req.str("amount"));
			JsonObject refused = checkPay(req, m, "8");
			if (refused != null) {
				return refused;
			}
			if (to == null || to == m) {
				return fail("1", "Please enter another member's number");
			}
			State state = state(req);
			if (amount == null || amount.signum() <= 0 || amount.compareTo(state.wallet(m.no)) > 0) {
				return fail("1", "Insufficient balance");
			}
			String id = req.server().store.newId("W");
			walletChange(state, m.no, amount.negate(), "3", id);
			walletChange(state, to.no, amount, "3", id);
			return ok();
		});
		server.on("/aspf/member/baseinfo", req -> {
			Store.Member m = req.server().store.find(req.str("input"));
			return m == null ? fail("1", "No such member") : ok(obj("no", m.no, "name", m.nickName, "user_pic", m.userPic));
		});

		// ---- e-currency ----
		server.on("/aspf/contract/info", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "Not logged in");
			}
			String balance = money(state(req).contract(m.no)), frozen = money(state(req).frozenIn.getOrDefault(m.no, BigDecimal.ZERO));
			return ok(obj("contract_amount", balance, "show_contract_amount", balance, "freeze_transin_amount", frozen,
					"show_freeze_transin_amount", frozen, "agreement_link", ""));
		});
		server.on("/aspf/contract/renege/info", req -> ok(obj("contract_break", PENALTY.toPlainString(),
				"contract_break_val", PENALTY.movePointRight(2).stripTrailingZeros().toPlainString() + "%", "agreement_link", "")));
		server.on("/aspf/contract/renege/count", req -> {
			BigDecimal amount = amount(req.str("withdraw_amount"));
			return amount == null ? fail("1", "Please enter the amount") : ok(obj("income_amount", money(amount.subtract(penalty(amount)))));
		});
		server.on("/aspf/contract/renege/apply", req -> {
			Store.Member m = req.member();
			BigDecimal amount = amount(req.str("withdraw_amount"));
			JsonObject refused = checkPay(req, m, "11");
			if (refused != null) {
				return refused;
			}
			JsonObject card = card(req, req.str("user_bank_id"));
			if (card == null) {
				return fail("1", "Please choose one of your bank cards");
			}
			State state = state(req);
			if (amount == null || amount.compareTo(MIN_WITHDRAWAL) < 0 || amount.compareTo(state.contract(m.no)) > 0) {
				return fail("1", "The amount must be between 100 and the balance");
			}
			BigDecimal penalty = penalty(amount);
			String id = req.server().store.newId("R");
			contractChange(state, m.no, amount.negate(), "2", "1", id, m.no).addProperty("break_amount", money(penalty));
			message(state, m.no, "2", "E-currency withdrawal", id, obj("trans_amount", money(amount),
					"income_amount", money(amount.subtract(penalty)), "deduct_amount", money(penalty),
					"pay_account", card.get("bank_account_no").getAsString(), "contract_status", "1", "contract_status_val", "待处理"));
			return ok();
		});
		server.on("/aspf/contract/use_details", req -> {
			if (req.member() == null) {
				return fail("1", "Not logged in");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject row : State.list(state(req).contractRows, req.member().no)) {
				if ("0".equals(req.str("cont_change_type")) || row.get("cont_change_type").getAsString().equals(req.str("cont_change_type"))) {
					rows.add(row);
				}
			}
			return okList(Store.page(rows, req.num("page_no", 1), req.num("page_size", 10)));
		});
		server.on("/aspf/contract/get_message", req -> {
			if (req.member() == null) {
				return fail("1", "Not logged in");
			}
			int before = "desc".equals(req.str("type")) ? req.num("msg_id", 0) : Integer.MAX_VALUE;
			List<JsonObject> older = new ArrayList<JsonObject>();
			for (JsonObject msg : State.list(state(req).messages, req.member().no)) {
				if (msg.get("msg_id").getAsInt() < before && older.size() < req.num("size", 10)) {
					older.add(msg);
				}
			}
			return okList(older);
		});
		server.on("/aspf/contract/recharge_amount", req -> {
			JsonObject reply = ok();
			for (int amount : RECHARGE_AMOUNTS) {
				reply.getAsJsonArray("items").add(obj("recharge_text", "￥" + amount, "recharge_amount", String.valueOf(amount)));
			}
			return reply;
		});
		server.on("/aspf/contract/submit", req -> {
			Store.Member m = req.member();
			BigDecimal amount = amount(req.str("amount"));
			if (m == null) {
				return fail("1", "Not logged in");
			}
			if (amount == null || amount.signum() <= 0) {
				return fail("1", "Please enter the amount");
			}
			String orderNo = req.server().store.newId("CZ");
			state(req).recharges.put(orderNo, new String[]{m.no, money(amount), "N"});
			JsonObject reply = ok(obj("order_no", orderNo, "amount", money(amount)));
			reply.addProperty("data_string", "http://127.0.0.1:" + req.server().port() + BackendServer.PREFIX
					+ "/aspf/contract/pay_page?order_no=" + orderNo);
			return reply;
		});
		// The payment service's page: it only tells the order's state (a payment is not made here)
		server.on("/aspf/contract/pay_page", req -> {
			String[] order = state(req).recharges.get(String.valueOf(req.str("order_no")));
			return order == null ? fail("1", "No such order") : ok(obj("order_no", req.str("order_no"), "amount", order[1], "paid", order[2]));
		});
		server.on("/aspf/contract/transfer/apply", req -> {
			Store.Member m = req.member();
			Store.Member to = req.server().store.members.get(String.valueOf(req.str("transin_no")));
			BigDecimal amount = amount(req.str("trans_amount"));
			JsonObject refused = checkPay(req, m, "9");
			if (refused != null) {
				return refused;
			}
			if (to == null || to == m) {
				return fail("1", "Please enter another member's number");
			}
			State state = state(req);
			if (amount == null || amount.signum() <= 0 || amount.compareTo(state.contract(m.no)) > 0) {
				return fail("1", "Insufficient e-currency");
			}
			String transNo = req.server().store.newId("T");
			String comments = String.valueOf(req.str("comments"));
			state.transfers.put(transNo, new String[]{m.no, to.no, money(amount), comments, "3"});
			contractChange(state, m.no, amount.negate(), "3", "1", transNo, to.no);
			state.frozenIn.put(to.no, state.frozenIn.getOrDefault(to.no, BigDecimal.ZERO).add(amount));
			contractChange(state, to.no, amount, "4", "3", transNo, m.no);
			JsonObject info = obj("trans_amount", money(amount), "transin_no", to.no, "comments", comments,
					"contract_status", "3", "contract_status_val", "待确认");
			message(state, m.no, "3", "E-currency transfer", transNo, info.deepCopy());
			message(state, to.no, "4", "E-currency received", transNo, info);
			return ok();
		});
		server.on("/aspf/contract/transfer/assignee_detail", req -> {
			String[] t = transfer(req);
			if (t == null) {
				return fail("1", "No such transfer");
			}
			Store.Member from = req.server().store.members.get(t[0]);
			return ok(obj("transout_no", t[0], "user_pic", from.userPic, "nick_name", from.nickName, "comments", t[3]));
		});
		server.on("/aspf/contract/transfer/assignee_deal", req -> {
			String[] t = transfer(req);
			if (t == null || !"3".equals(t[4])) {
				return fail("1", "This transfer is already dealt with");
			}
			State state = state(req);
			boolean accept = "Y".equals(req.str("accept"));
			BigDecimal amount = new BigDecimal(t[2]);
			String transNo = req.str("trans_no");
			t[4] = accept ? "2" : "7";
			state.frozenIn.put(t[1], state.frozenIn.get(t[1]).subtract(amount));
			String who = accept ? t[1] : t[0];
			state.contract.put(who, state.contract(who).add(amount));
			String statusVal = accept ? "已完成" : "已拒绝";
			for (String no : new String[]{t[0], t[1]}) {
				for (JsonObject row : State.list(state.contractRows, no)) {
					if (transNo.equals(row.get("ref_sn").getAsString())) {
						row.addProperty("contract_status", t[4]);
						row.addProperty("contract_status_val", statusVal);
						if (no.equals(who)) {
							row.addProperty("amount", money(state.contract(no)));
						}
					}
				}
			}
			message(state, t[0], "3", accept ? "E-currency transfer accepted" : "E-currency transfer rejected", transNo,
					obj("trans_amount", t[2], "transin_no", t[1], "comments", t[3], "contract_status", t[4],
							"contract_status_val", statusVal, "fail_reason", accept ? "" : "Rejected by the recipient"));
			return ok();
		});
		server.on("/aspf/contract/get_safecode", req -> {
			Store.Member m = req.member();
			if (m == null || empty(req.str("rqcode"))) {
				return fail("1", "Invalid code");
			}
			Map<String, String> codes = state(req).safeCodes;
			String key = m.no + "|" + req.str("rqcode");
			if (!codes.containsKey(key)) {
				codes.put(key, String.format("%06d", RANDOM.nextInt(1000000)));
			}
			return ok(obj("safe_code", codes.get(key)));
		});
	}

	/**
	 * The payment service's answer for a recharge order (only a test calls this): a paid order
	 * credits the member's e-currency once. False when there is no such unpaid order.
	 */
	public static boolean paid(BackendServer server, String orderNo) {
		synchronized (server) {
			State state = server.store.get(State.class);
			String[] order = state.recharges.get(orderNo);
			if (order == null || "Y".equals(order[2])) {
				return false;
			}
			order[2] = "Y";
			BigDecimal amount = new BigDecimal(order[1]);
			contractChange(state, order[0], amount, "1", "2", orderNo, order[0]);
			message(state, order[0], "1", "E-currency recharge", orderNo,
					obj("income_amount", order[1], "contract_status", "2", "contract_status_val", "已完成"));
			return true;
		}
	}

	static State state(BackendServer.Request req) {
		return req.server().store.get(State.class);
	}

	/** Why a money call is refused (wrong SMS code, wrong or locked pay password), or null */
	static JsonObject checkPay(BackendServer.Request req, Store.Member m, String keyType) {
		if (m == null) {
			return fail("1", "Not logged in");
		}
		boolean dealer = "1".equals(m.userType);
		if (dealer && m.payPwdFailures >= DialogArea.PAY_PWD_TRIES) {
			return DialogArea.checkPayPwd(m, null);
		}
		String key = m.mobile + "|" + keyType;
		String code = codes(req.server()).get(key);
		if (code == null || !code.equals(req.str("key_value"))) {
			return fail("1", "Wrong verification code");
		}
		JsonObject wrong = dealer ? DialogArea.checkPayPwd(m, req.str("pay_pwd")) : null;
		if (wrong == null) {
			codes(req.server()).remove(key);
		}
		return wrong;
	}

	/** The SMS codes sent (by AccountArea) and not yet used: "notice_obj|key_type" -> code (the phone's inbox, for tests) */
	public static Map<String, String> codes(BackendServer server) {
		return server.store.get(AccountArea.State.class).sent;
	}

	/** The member's bank card with that id, or null */
	static JsonObject card(BackendServer.Request req, String id) {
		if (req.member() != null && id != null) {
			for (JsonObject card : State.list(state(req).cards, req.member().no)) {
				if (id.equals(card.get("user_bank_id").getAsString())) {
					return card;
				}
			}
		}
		return null;
	}

	static String[] transfer(BackendServer.Request req) {
		String[] t = state(req).transfers.get(String.valueOf(req.str("trans_no")));
		return t != null && req.member() != null && t[1].equals(req.member().no) ? t : null;
	}

	static final String[] WALLET_TYPES = {"", "支付", "提现", "转账", "劳务费", "赠送", "分红", "退款"};

	static void walletChange(State state, String no, BigDecimal change, String category, String id) {
		BigDecimal after = state.wallet(no).add(change);
		state.wallet.put(no, after);
		State.list(state.walletRows, no).add(0, obj("category", category, "time", Store.now(), "amount", money(change),
				"aft_amount", money(after), "transfer_id", id, "change_type_name", WALLET_TYPES[Integer.parseInt(category)]));
	}

	static final String[] CONTRACT_TYPES = {"", "充值", "违约", "转让", "受让", "支付"};
	static final String[] CONTRACT_STATUSES = {"", "待处理", "已完成", "待确认"};

	/** Adds a record of the member's e-currency (the balance changes unless the change waits for the recipient) */
	static JsonObject contractChange(State state, String no, BigDecimal change, String type, String status, String refSn, String otherNo) {
		if (!"3".equals(status)) {
			state.contract.put(no, state.contract(no).add(change));
		}
		JsonObject row = obj("contract_status", status, "contract_status_val", CONTRACT_STATUSES[Integer.parseInt(status)],
				"change_amount", money(change.abs()), "cont_change_type", type, "cont_change_type_val", CONTRACT_TYPES[Integer.parseInt(type)],
				"time", Store.now(), "amount", money(state.contract(no)), "ref_sn", refSn, "other_no", otherNo, "break_amount", "",
				"seq_flag", change.signum() < 0 ? "-" : "+");
		State.list(state.contractRows, no).add(0, row);
		return row;
	}

	static void message(State state, String no, String type, String title, String dealNo, JsonObject info) {
		info.addProperty("msg_id", String.valueOf(state.nextMsgId++));
		info.addProperty("no", no);
		info.addProperty("cont_type", type);
		info.addProperty("title", title);
		info.addProperty("deal_no", dealNo);
		info.addProperty("notice_time", Store.now());
		info.addProperty("deal_time", Store.now());
		State.list(state.messages, no).add(0, info);
	}

	static BigDecimal penalty(BigDecimal amount) {
		return amount.multiply(PENALTY).setScale(2, RoundingMode.HALF_UP);
	}

	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

}
