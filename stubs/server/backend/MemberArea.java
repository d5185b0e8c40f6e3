/*
 * Replacement back-end server (stubs/server): the member network - looking up recommenders and
 * installers, the markets (the two sides under an installer), registering members with a package
 * (to be activated by orders) or with paid orders, member details, activating, levels and upgrades,
 * performance, prize ranks and their history, the hall-of-fame boards and the business-assistance
 * grants. State: MemberState and the members of the Store.
 *
 * Rules: a new member is placed at the outer end of the chosen market under its installer. Levels
 * follow PV (LEVELS). A member's prize rank is the highest k (at most 8) for which each market holds
 * NEED active members of rank k-1 or more. The orders are the checkout's (ShopState): a member's paid
 * ones that nothing has used yet, marked on the order once a registration, activation or upgrade
 * uses them.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.empty;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class MemberArea {
	/** Level code, name, PV that reaches it */
	static final String[][] LEVELS = {{"1", "Level 1", "100"}, {"2", "Level 2", "500"}, {"3", "Level 3", "1000"}};
	static final String[] MARKETS = {"", "Market 1", "Market 2", "Choose the installer"};
	/** Members of the rank below that each market needs for the next prize rank */
	static final int NEED = 2;
	/** PV of orders a year that renews the membership */
	static final int RENEW_PV = 300;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(BackendServer server) {
		server.on("/aspf/member/agent_reg/think", MemberArea::think);
		server.on("/aspf/member/find_market", req -> {
			Store.Member node = req.server().store.members.get(req.str("input"));
			if (node == null) {
				return fail("1", "No such member");
			}
			List<Object> items = new ArrayList<Object>();
			for (int area = 1; area <= ("0".equals(req.str("find_type")) ? 3 : 2); area++) {
				String under = area == 3 ? "" : "Placed under " + outermost(req.server().store, node, String.valueOf(area)).no;
				items.add(obj("market_id", String.valueOf(area), "market_name", MARKETS[area], "market_name1", MARKETS[area],
						"market_name2", under, "market_desc", "A new member is placed at the outer end of the market chosen"));
			}
			return okList(items);
		});
		server.on("/aspf/sys/reg_data", req -> {
			MemberState s = state(req);
			List<Object> items = new ArrayList<Object>();
			for (MemberState.Pack p : s.regPacks) {
				items.add(obj("combo_no", p.code, "combo_name", p.name, "level_name", level(p.level)[1],
						"combo_introduction", p.intro + ": ¥" + s.price(p) + ", " + s.pv(p) + " PV"));
			}
			return okList(items);
		});
		server.on("/aspf/member/agent_reg_active", req -> register(req, null));
		server.on("/aspf/member/agent_reg", req -> {
			JsonElement nos = JsonParser.parseString(String.valueOf(req.str("order_no")));
			List<String> list = new ArrayList<String>();
			for (JsonElement e : nos.isJsonArray() ? nos.getAsJsonArray() : new com.google.gson.JsonArray()) {
				list.add(e.getAsString());
			}
			return register(req, list);
		});
		server.on("/aspf/member/agent_reg/totalPV", req -> {
			Store.Member me = req.member();
			String active = String.valueOf(req.str("active_no"));
			boolean forRegistration = active.startsWith("[");
			List<String> nos = new ArrayList<String>();
			if (forRegistration) {
				for (JsonElement e : JsonParser.parseString(active).getAsJsonArray()) {
					nos.add(e.getAsString());
				}
			} else {
				nos.addAll(Arrays.asList(String.valueOf(req.str("order_no")).split(",")));
			}
			List<ShopState.Order> orders = usable(req, me, nos);
			if (orders == null) {
				return fail("1", "These orders can't be used");
			}
			int price = 0, pv = 0;
			for (ShopState.Order o : orders) {
				price += amountOf(o);
				pv += pvOf(o);
			}
			if (forRegistration) {
				String[] level = levelFor(pv);
				return ok(obj("raw_price", price, "pv", pv, "amt_desc", "", "mem_level", level == null ? "0" : level[0],
						"level_pv", level == null ? "0" : level[2], "level_name", level == null ? "" : level[1],
						"level_desc", level == null ? "The orders' PV is not enough to register: " + (need(LEVELS[0][0]) - pv)
								+ " PV more needed" : "Registers as " + level[1]));
			}
			Store.Member target = pending(req, me, active);
			if (target == null) {
				return fail("1", "No such member waiting for activation");
			}
			int need = need(target.userLevel);
			return ok(obj("raw_price", price, "pv", pv, "level_desc", pv >= need ? "Y" : "N",
					"amt_desc", pv >= need ? "Enough PV to activate" : (need - pv) + " PV more needed"));
		});
		server.on("/aspf/member/unActiveMember/orderList", req -> {
			Store.Member me = req.member();
			List<Object> items = new ArrayList<Object>();
			for (ShopState.Order o : unused(req, me)) {
				items.add(obj("no", me.no, "order_no", o.no, "amount", String.valueOf(amountOf(o)), "consignee", OrderArea.consignee(req, o)[0],
						"pv", String.valueOf(pvOf(o))));
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 20)));
		});
		server.on("/aspf/member/unActiveMember/active", req -> {
			Store.Member me = req.member(), target = pending(req, me, req.str("no"));
			if (target == null) {
				return fail("1", "No such member waiting for activation");
			}
			if (MainArea.daysLeft(target) == 0) {
				return fail("1", "The activation period is over");
			}
			List<ShopState.Order> orders = usable(req, me, Arrays.asList(String.valueOf(req.str("order_no")).split(",")));
			if (orders == null) {
				return fail("1", "These orders can't be used");
			}
			if (sumPv(orders) < need(target.userLevel)) {
				return fail("1", "The orders' PV is not enough to activate");
			}
			target.isActive = "Y";
			target.activeDate = Store.now();
			use(orders, "1", target);
			return ok(obj("no", target.no));
		});
		server.on("/aspf/member/upgrade/orders", req -> {
			Store.Member me = req.member();
			List<String> types = Arrays.asList(String.valueOf(req.str("order_type")).split(","));
			List<Object> items = new ArrayList<Object>();
			for (ShopState.Order o : unused(req, me)) {
				if (types.contains(o.type)) {
					items.add(obj("order_no", o.no, "order_type", o.type, "pv", String.valueOf(pvOf(o)), "raw_price", String.valueOf(amountOf(o)),
							"accepter", OrderArea.consignee(req, o)[0], "create_time", o.createTime));
				}
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 10)));
		});
		server.on("/aspf/member/upgrade", req -> req.str("next_user_level") != null ? upgradePack(req) : upgrade(req));
		server.on("/aspf/member/level", req -> {
			Store.Member me = req.member();
			if (me == null) {
				return fail("1", "No such member");
			}
			List<Object> next = new ArrayList<Object>();
			for (String[] level : LEVELS) {
				if (rank(level[0]) > rank(me.userLevel)) {
					next.add(obj("next_user_level", level[0], "next_user_level_val", level[1]));
				}
			}
			return ok(obj("days", String.valueOf(upgradeDays(me)), "mem_amount", me.extra.getOrDefault("amount", "0"),
					"mem_pv", String.valueOf(me.pv), "user_level_val", me.userLevelVal, "subitems", next));
		});
		server.on("/aspf/member/view_pv", req -> {
			Store.Member me = req.member();
			if (me == null) {
				return fail("1", "No such member");
			}
			return ok(obj("user_level_small_pic", MainArea.url(req, "/pics/level" + me.userLevel + ".png"),
					"active_notes", "Y".equals(me.isActive) ? "" : "Not activated: " + MainArea.daysLeft(me) + " days left",
					"user_level_val", me.userLevelVal, "uneffect_pv", String.valueOf(unusedPv(req, me)), "effect_pv", String.valueOf(me.pv)));
		});
		server.on("/aspf/member/info", req -> detail(req, true));
		server.on("/aspf/member/unActiveMember/memberDetail", req -> detail(req, false));
		server.on("/aspf/member/unActiveMember/activeOrderList", req -> ok(pack(req, state(req).activePack, "Activation package")));
		server.on("/aspf/member/activate/total_pv", req -> {
			MemberState s = state(req);
			int price = 0, pv = 0;
			for (JsonElement e : JsonParser.parseString(String.valueOf(req.str("items"))).getAsJsonArray()) {
				MemberState.Goods g = s.goods.get(e.getAsJsonObject().get("goods_code").getAsString());
				if (g == null) {
					return fail("1", "No such product");
				}
				int count = e.getAsJsonObject().get("goods_count").getAsInt();
				price += g.price * count;
				pv += g.pv * count;
			}
			String[] level = levelFor(pv), next = level == null ? LEVELS[0] : rank(level[0]) < LEVELS.length ? LEVELS[rank(level[0])] : null;
			return ok(obj("raw_price", price, "level_desc", level == null ? "N" : "Y", "mem_level", level == null ? "0" : level[0],
					"level_name", level == null ? "" : level[1], "level_pv", level == null ? "0" : level[2],
					"amt_desc", level == null ? (need(LEVELS[0][0]) - pv) + " PV more needed" : "",
					"upgrade_level", next == null ? "" : next[0], "upgrade_level_name", next == null ? "" : next[1],
					"upgrade_pv", next == null ? "0" : String.valueOf(Integer.parseInt(next[2]) - pv)));
		});
		server.on("/aspf/member/performance", req -> {
			Store.Member me = req.member();
			if (me == null) {
				return fail("1", "No such member");
			}
			Store store = req.server().store;
			int[][] legs = new int[2][4];
			for (int area = 1; area <= 2; area++) {
				for (Store.Member m : leg(store, me, area)) {
					boolean active = "Y".equals(m.isActive);
					legs[area - 1][0] += active ? m.pv : 0;
					legs[area - 1][2] += active && thisMonth(m) ? m.pv : 0;
					legs[area - 1][3] += active ? 0 : need(m.userLevel);
				}
			}
			int big = legs[0][0] >= legs[1][0] ? 0 : 1;
			int[] b = legs[big], s = legs[1 - big];
			return ok(obj("total_pv_name", "Total PV", "big_total_pv", b[0], "small_total_pv", s[0], "is_show_total_pv", "Y",
					"unliquidated_pv_name", "Unsettled PV", "big_unliquidated_pv", b[0] - s[0], "small_unliquidated_pv", 0,
					"is_show_unliquidated_pv", "Y", "add_pv_name", "Added this month", "big_add_pv", b[2], "small_add_pv", s[2],
					"is_show_add_pv", "Y", "unconfirmed_pv_name", "Waiting for activation", "big_unconfirmed_pv", b[3],
					"small_unconfirmed_pv", s[3], "is_show_unconfirmed_pv", "Y"));
		});
		server.on("/aspf/member/prize", req -> {
			Store.Member me = req.member();
			if (me == null) {
				return fail("1", "No such member");
			}
			Map<String, Integer> ranks = settle(req);
			int prize = ranks.get(me.no), up = prize == 8 ? -1 : prize + 1;
			int[] counts = new int[2];
			for (int area = 1; area <= 2; area++) {
				for (Store.Member m : leg(req.server().store, me, area)) {
					counts[area - 1] += ranks.get(m.no) >= prize && "Y".equals(m.isActive) ? 1 : 0;
				}
			}
			JsonObject item = obj("prize", prize, "prize_name", prizeName(prize), "prize_pic", prizePic(req, prize),
					"max_prize", me.extra.get("max_prize"), "max_prize_name", prizeName(Integer.parseInt(me.extra.get("max_prize"))),
					"max_prize_pic", prizePic(req, Integer.parseInt(me.extra.get("max_prize"))),
					"up_prize", up, "up_prize_name", up < 0 ? "" : prizeName(up), "up_prize_pic", up < 0 ? "" : prizePic(req, up),
					"left_name", MARKETS[1], "right_name", MARKETS[2], "need_prize", NEED, "show_need_prize", NEED,
					"ach_prize_count", counts[0], "ach_prize_count_1", counts[1], "show_ach_prize_count", counts[0],
					"show_ach_prize_count_1", counts[1], "left_light_cnt", Math.min(counts[0], NEED),
					"left_unlight_cnt", NEED - Math.min(counts[0], NEED), "right_light_cnt", Math.min(counts[1], NEED),
					"right_unlight_cnt", NEED - Math.min(counts[1], NEED),
					"light_prize_pic", MainArea.url(req, "/pics/light.png"), "unlight_prize_pic", MainArea.url(req, "/pics/unlight.png"),
					"condition_name", up < 0 ? "" : up == 1 ? NEED + " active members in each market"
							: NEED + " members of " + prizeName(prize) + " in each market");
			return ok(item);
		});
		server.on("/aspf/member/prize_history", req -> {
			Store.Member me = req.member();
			settle(req);
			List<Object> items = new ArrayList<Object>();
			for (String[] h : state(req).prizeHistory.getOrDefault(me == null ? "" : me.no, new ArrayList<String[]>())) {
				items.add(0, obj("month", h[0], "pre_prize_type", h[1], "act_prize_type", h[2]));
			}
			return okList(items);
		});
		server.on("/aspf/member/famous", req -> {
			Store.Member me = req.member();
			List<Store.Member> board = board(req, req.str("category_id"));
			Map<String, Integer> ranks = settle(req);
			List<Object> subitems = new ArrayList<Object>();
			for (Store.Member m : board) {
				subitems.add(obj("no", m.no, "prize", String.valueOf(ranks.get(m.no)), "seq", String.valueOf(subitems.size() + 1), "user_pic", m.userPic));
			}
			return ok(obj("my_seq", String.valueOf(board.indexOf(me) + 1), "my_prize", me == null ? "0" : String.valueOf(ranks.get(me.no)),
					"subitems", subitems));
		});
		server.on("/aspf/member/famous/rank", req -> okList(Store.page(ranking(req, null), req.num("page_no", 1), req.num("page_size", 30))));
		server.on("/aspf/member/famous/search", req -> okList(ranking(req, String.valueOf(req.str("input")).toLowerCase())));
		server.on("/aspf/member/grants/info", req -> {
			Store.Member me = req.member();
			if (me == null) {
				return fail("1", "No such member");
			}
			List<Integer> upgrades = state(req).upgrades.getOrDefault(me.no, new ArrayList<Integer>());
			int cents = 0;
			for (int amount : upgrades) {
				cents += amount * 10;
			}
			return ok(obj("total_amount", money(cents), "freeze_send_amount_dzb", money(cents / 2),
					"freeze_send_amount_kyye", money(cents - cents / 2), "lable_total", "Frozen, usable:",
					"lable_dzb", "Frozen for discount orders:", "lable_kyye", "Given separately:",
					"comments", upgrades.isEmpty() ? "No grants yet" : "10% of " + upgrades.size() + " upgrade(s)"));
		});
	}

	/** Fields of the membership-expiry reply (MainArea's /member/expires) about the PV that renews it */
	static void addExpiryPv(BackendServer.Request req, Store.Member m, JsonObject item) {
		item.addProperty("youxiaoqi_wenan", "Valid until");
		item.addProperty("shuoming_wenan", "Renew the membership with " + RENEW_PV + " PV of orders a year");
		item.addProperty("daishengxiao_wenan", "Pending");
		item.addProperty("yishengxiao_wenan", "Effective");
		item.addProperty("xuwancheng_wenan", "Needed");
		item.addProperty("uneffect_order2_pv", String.valueOf(unusedPv(req, m)));
		item.addProperty("effect_order2_pv", String.valueOf(m.pv));
		item.addProperty("need_finish_pv1", String.valueOf(RENEW_PV));
		item.addProperty("need_finish_pv2", String.valueOf(RENEW_PV));
	}

	static MemberState state(BackendServer.Request req) {
		return req.server().store.get(MemberState.class);
	}

	/** Member search (location absent, "0" or "3") under the member "no", or the placement in market 1 or 2 under "input" */
	static JsonObject think(BackendServer.Request req) {
		Store store = req.server().store;
		String input = String.valueOf(req.str("input")), location = req.str("location");
		if ("1".equals(location) || "2".equals(location)) {
			Store.Member node = store.members.get(input);
			if (node == null) {
				return fail("1", "No such member");
			}
			node = outermost(store, node, location);
			return ok(obj("no", node.no, "name", name(node), "mark_area", MARKETS[Integer.parseInt(location)]));
		}
		if (!store.members.containsKey(req.str("no"))) {
			return fail("1", "No such member");
		}
		List<Object> items = new ArrayList<Object>();
		for (Store.Member m : store.members.values()) {
			if ("Y".equals(m.isActive) && m.no.startsWith(input) && under(store, m, req.str("no")) && items.size() < 10) {
				items.add(m.no.equals(input) ? 0 : items.size(), obj("no", m.no, "name", name(m), "mark_area", ""));
			}
		}
		return okList(items);
	}

	/** Registers a member under the logged-in one: with a package, to be activated later (orders null), or with paid orders */
	static JsonObject register(BackendServer.Request req, List<String> orderNos) {
		Store store = req.server().store;
		Store.Member me = req.member(), presenter = store.members.get(req.str("presenter_no")), setter = store.members.get(req.str("setter_no"));
		String name = req.str("name"), cardNo = req.str("card_no"), cardType = req.str("card_type"), area = req.str("anzhi_area");
		String cardTypeVal = null;
		for (String[] type : MoneyArea.CARD_TYPES) {
			cardTypeVal = type[0].equals(cardType) ? type[1] : cardTypeVal;
		}
		if (empty(name) || empty(cardNo) || cardTypeVal == null) {
			return fail("1", "Please fill in the name, the ID type and its number");
		}
		if (!"1".equals(cardType) && (empty(req.str("sex")) || empty(req.str("birthday")))) {
			return fail("1", "Please choose the sex and the birthday");
		}
		for (Store.Member m : store.members.values()) {
			if (cardNo.equals(m.extra.get("card_no")) && cardType.equals(m.extra.get("card_type"))) {
				return fail("1", "This ID is already registered");
			}
		}
		if (me == null || presenter == null || !under(store, presenter, me.no) || setter == null || !under(store, setter, presenter.no)) {
			return fail("1", "No such recommender or installer");
		}
		if (!"1".equals(area) && !"2".equals(area) || child(store, setter, area) != null) {
			return fail("1", "This place in the market is taken; choose the market again");
		}
		MemberState.Pack pack = empty(req.str("combo_no")) ? null : state(req).pack(state(req).regPacks, req.str("combo_no"));
		List<ShopState.Order> orders = orderNos == null ? null : usable(req, me, orderNos);
		if (orderNos == null ? !empty(req.str("combo_no")) && pack == null : orders == null) {
			return fail("1", orderNos == null ? "No such package" : "These orders can't be used");
		}
		if (orders != null && levelFor(sumPv(orders)) == null) {
			return fail("1", "The orders' PV is not enough to register");
		}
		String pwd = String.format("%06d", RANDOM.nextInt(1000000));
		Store.Member m = store.addMember(LoginArea.md5(pwd), LoginArea.md5(pwd));
		m.presenterNo = presenter.no;
		m.setterNo = setter.no;
		m.isActive = orders == null ? "N" : "Y";
		m.activeDate = orders == null ? "" : Store.now();
		String[] level = pack != null ? level(pack.level) : orders != null ? levelFor(sumPv(orders)) : LEVELS[0];
		m.userLevel = level[0];
		m.userLevelVal = level[1];
		String[] extra = {"name", name, "card_no", cardNo, "card_type", cardType, "card_type_val", cardTypeVal,
				"sex", req.str("sex"), "birthday", req.str("birthday"), "anzhi_area", area, "pwd", pwd, "active_type", "1",
				"choose_setter_no", req.str("choose_setter_no"), "combo_no", pack == null ? "" : pack.code,
				"amount", String.valueOf(pack == null ? 0 : state(req).price(pack))};
		for (int i = 0; i < extra.length; i += 2) {
			m.extra.put(extra[i], extra[i + 1] == null ? "" : extra[i + 1]);
		}
		if (orders != null) {
			m.extra.put("amount", "0");
			m.extra.put("order_no", orders.get(0).no);
			use(orders, "1", m);
		}
		return ok(obj("no", m.no));
	}

	/** The package that upgrades the logged-in member to next_user_level (send 164) */
	static JsonObject upgradePack(BackendServer.Request req) {
		Store.Member me = req.member();
		MemberState.Pack pack = state(req).pack(state(req).upgradePacks, req.str("next_user_level"));
		if (me == null || pack == null || rank(pack.level) <= rank(me.userLevel)) {
			return fail("1", "No upgrade package for this level");
		}
		return ok(pack(req, pack, me.userLevelVal + " to " + level(pack.level)[1]));
	}

	/** Upgrades the logged-in member with paid orders (send 32): within the upgrade period, once, to a higher level */
	static JsonObject upgrade(BackendServer.Request req) throws java.text.ParseException {
		Store.Member me = req.member();
		List<ShopState.Order> orders = usable(req, me, Arrays.asList(String.valueOf(req.str("order_no")).split(",")));
		if (orders == null) {
			return fail("1", "These orders can't be used");
		}
		int days = upgradeDays(me);
		if (days <= 0) {
			return fail("1", days == -1 ? "The highest level is reached" : days == -2 ? "Already upgraded" : "The upgrade period is over");
		}
		String[] level = levelFor(me.pv + sumPv(orders));
		if (level == null || rank(level[0]) <= rank(me.userLevel)) {
			return fail("1", "The orders' PV is not enough to upgrade");
		}
		int amount = 0;
		for (ShopState.Order o : orders) {
			amount += amountOf(o);
		}
		use(orders, "2", me);
		me.userLevel = level[0];
		me.userLevelVal = level[1];
		me.extra.put("upgraded", "Y");
		List<Integer> upgrades = state(req).upgrades.get(me.no);
		if (upgrades == null) {
			state(req).upgrades.put(me.no, upgrades = new ArrayList<Integer>());
		}
		upgrades.add(amount);
		return ok(obj("user_level", me.userLevel, "user_level_val", me.userLevelVal));
	}

	/** A package as the upgrade and activation screens read it: title, totals and product lines */
	static JsonObject pack(BackendServer.Request req, MemberState.Pack pack, String title) {
		MemberState s = state(req);
		List<Object> lines = new ArrayList<Object>();
		for (Map.Entry<String, Integer> line : pack.lines.entrySet()) {
			MemberState.Goods g = s.goods.get(line.getKey());
			lines.add(obj("combined_no", pack.code, "goods_code", g.code, "goods_name", g.name, "goods_coderms", g.spec,
					"goods_pic", new String[]{MainArea.url(req, "/pics/" + g.code + ".png")}, "goods_count", String.valueOf(line.getValue()),
					"goods_price", String.valueOf(g.price), "goods_pv", String.valueOf(g.pv)));
		}
		return obj("title", title, "total_price", String.valueOf(s.price(pack)), "total_pv", String.valueOf(s.pv(pack)), "subitems", lines);
	}

	/** A member's details (send 29, or 209 for a member waiting for activation): the logged-in member or one of its network */
	static JsonObject detail(BackendServer.Request req, boolean picArrays) {
		Store store = req.server().store;
		Store.Member me = req.member(), m = store.members.get(req.str("no"));
		if (me == null || m == null || !under(store, m, me.no)) {
			return fail("1", "No such member");
		}
		List<Object> orders = new ArrayList<Object>();
		for (ShopState.Order o : ShopArea.state(req).orders.values()) {
			if (o.usedBy.equals(m.no)) {
				List<Object> lines = new ArrayList<Object>();
				for (ShopState.OrderLine line : o.lines) {
					String pic = ShopArea.pic(req, line.goodsCode);
					lines.add(line.combo ? obj("combined_no", line.goodsCode, "combined_name", line.name, "combined_pic", new String[]{pic})
							: obj("goods_code", line.goodsCode, "goods_name", line.name, "goods_coderms", line.coderms,
							"attr_item_name", line.attr, "goods_pic", picArrays ? new String[]{pic} : pic));
				}
				String[] consignee = OrderArea.consignee(req, o);
				orders.add(obj("order_no", o.no, "order_type", o.type, "consign_addr", consignee[2], "accepter", consignee[0],
						"tel", consignee[1], "subitems", lines));
			}
		}
		Store.Member presenter = store.members.get(String.valueOf(m.presenterNo)), setter = store.members.get(String.valueOf(m.setterNo));
		String[] born = born(m);
		return ok(obj("no", m.no, "name", name(m), "nick_name", m.nickName, "sex", born[0], "age", born[1],
				"user_level", m.userLevel, "user_level_val", m.userLevelVal, "pv", String.valueOf(m.pv),
				"raw_price", m.extra.getOrDefault("amount", "0"), "card_type", m.extra.getOrDefault("card_type", ""),
				"card_type_val", m.extra.getOrDefault("card_type_val", ""), "card_no", m.extra.getOrDefault("card_no", ""),
				"pwd", m.extra.getOrDefault("pwd", ""), "is_active", m.isActive,
				"presenter_no", presenter == null ? "" : presenter.no, "presenter_name", presenter == null ? "" : name(presenter),
				"setter_no", setter == null ? "" : setter.no, "setter_name", setter == null ? "" : name(setter), "subitems", orders));
	}

	/** Sex ("M"/"W") and age: as given, or read from an 18-digit ID card number (birth date, then an odd 17th digit for men) */
	static String[] born(Store.Member m) {
		String birthday = m.extra.getOrDefault("birthday", ""), sex = m.extra.getOrDefault("sex", ""), card = m.extra.getOrDefault("card_no", "");
		if ("1".equals(m.extra.get("card_type")) && card.matches("\\d{17}[\\dXx]")) {
			birthday = card.substring(6, 14);
			sex = (card.charAt(16) - '0') % 2 == 1 ? "M" : "W";
		}
		if (!birthday.matches("\\d{8}")) {
			return new String[]{sex, ""};
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4))
				- ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(birthday.substring(4)) ? 1 : 0);
		return new String[]{sex, String.valueOf(age)};
	}

	/** The members of a board ("1" total PV of the team, "2" PV the team gained this month) who hold a prize rank, best first */
	static List<Store.Member> board(BackendServer.Request req, String category) {
		Store store = req.server().store;
		Map<String, Integer> ranks = settle(req);
		final Map<String, Integer> scores = new HashMap<String, Integer>();
		List<Store.Member> board = new ArrayList<Store.Member>();
		for (Store.Member m : store.members.values()) {
			if (ranks.get(m.no) > 0) {
				int score = 0;
				for (Store.Member t : subtree(store, m)) {
					score += "Y".equals(t.isActive) && ("1".equals(category) || thisMonth(t)) ? t.pv : 0;
				}
				scores.put(m.no, score);
				board.add(m);
			}
		}
		board.sort((a, b) -> scores.get(a.no).equals(scores.get(b.no)) ? a.no.compareTo(b.no) : scores.get(b.no) - scores.get(a.no));
		for (Store.Member m : board) {
			m.extra.put("score" + category, String.valueOf(scores.get(m.no)));
		}
		return board;
	}

	/** Rows of a board: of one prize rank (send 131), or those whose number starts with or whose name holds the search (134) */
	static List<Object> ranking(BackendServer.Request req, String search) {
		String category = req.str("category_id");
		List<Store.Member> board = board(req, category);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < board.size(); i++) {
			Store.Member m = board.get(i);
			String prize = m.extra.get("prize");
			if (search == null ? prize.equals(req.str("prize")) : m.no.startsWith(search) || name(m).toLowerCase().contains(search)) {
				items.add(obj("no", m.no, "nick_name", name(m), "user_pic", m.userPic, "seq", String.valueOf(i + 1),
						"prize", prize, "pv", m.extra.get("score" + category)));
			}
		}
		return items;
	}

	/** Everyone's prize rank, kept in member.extra ("prize", "max_prize"); each change goes into the member's history */
	static Map<String, Integer> settle(BackendServer.Request req) {
		Store store = req.server().store;
		Map<String, Integer> ranks = new HashMap<String, Integer>();
		for (String no : store.members.keySet()) {
			ranks.put(no, 0);
		}
		for (boolean changed = true; changed; ) {
			changed = false;
			for (Store.Member m : store.members.values()) {
				int rank = 0;
				for (int k = 1; k <= 8 && "Y".equals(m.isActive); k++) {
					int both = 0;
					for (int area = 1; area <= 2; area++) {
						int count = 0;
						for (Store.Member t : leg(store, m, area)) {
							count += "Y".equals(t.isActive) && ranks.get(t.no) >= k - 1 ? 1 : 0;
						}
						both += count >= NEED ? 1 : 0;
					}
					rank = both == 2 ? k : rank;
				}
				changed |= rank != ranks.put(m.no, rank);
			}
		}
		String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		for (Store.Member m : store.members.values()) {
			String before = m.extra.getOrDefault("prize", "0"), now = String.valueOf(ranks.get(m.no));
			if (!before.equals(now)) {
				List<String[]> history = state(req).prizeHistory.get(m.no);
				if (history == null) {
					state(req).prizeHistory.put(m.no, history = new ArrayList<String[]>());
				}
				history.add(new String[]{month, before, now});
				m.extra.put("prize", now);
			}
			m.extra.put("max_prize", String.valueOf(Math.max(ranks.get(m.no), Integer.parseInt(m.extra.getOrDefault("max_prize", "0")))));
		}
		return ranks;
	}

	/** Days left to upgrade in: 30 from activation; -1 at the highest level, -2 once upgraded, 0 when the time is over */
	static int upgradeDays(Store.Member m) throws java.text.ParseException {
		if (rank(m.userLevel) >= LEVELS.length) {
			return -1;
		}
		if ("Y".equals(m.extra.get("upgraded"))) {
			return -2;
		}
		String since = empty(m.activeDate) ? m.createTime : m.activeDate;
		long days = (System.currentTimeMillis() - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(since).getTime()) / 86400000L;
		return (int) Math.max(0, MainArea.ACTIVATION_DAYS - days);
	}

	/** The member's checkout orders that are paid (not unpaid or cancelled) and that nothing has used yet */
	static List<ShopState.Order> unused(BackendServer.Request req, Store.Member me) {
		List<ShopState.Order> orders = new ArrayList<ShopState.Order>();
		for (ShopState.Order o : ShopArea.state(req).orders.values()) {
			if (me != null && o.memberNo.equals(me.no) && "0".equals(o.useStatus) && !ShopState.UNPAID.equals(o.status)
					&& !ShopState.CANCELLED.equals(o.status)) {
				orders.add(o);
			}
		}
		return orders;
	}

	/** The member's unused orders of the given numbers, or null when one isn't such */
	static List<ShopState.Order> usable(BackendServer.Request req, Store.Member me, List<String> nos) {
		List<ShopState.Order> unused = unused(req, me), orders = new ArrayList<ShopState.Order>();
		for (String no : new HashSet<String>(nos)) {
			ShopState.Order o = ShopArea.state(req).orders.get(no.trim());
			if (o == null || !unused.contains(o)) {
				return null;
			}
			orders.add(o);
		}
		return orders.isEmpty() ? null : orders;
	}

	/**
	 * Uses the orders up for the member (use type "1" to activate or register it, "2" to upgrade it):
	 * their PV and amount go to it, and its level follows its PV
	 */
	static void use(List<ShopState.Order> orders, String useType, Store.Member m) {
		int amount = Integer.parseInt(m.extra.getOrDefault("amount", "0"));
		for (ShopState.Order o : orders) {
			o.useStatus = "1";
			o.useType = useType;
			o.usedBy = m.no;
			m.pv += pvOf(o);
			amount += amountOf(o);
		}
		m.extra.put("amount", String.valueOf(amount));
		String[] level = levelFor(m.pv);
		if (level != null && rank(level[0]) > rank(m.userLevel)) {
			m.userLevel = level[0];
			m.userLevelVal = level[1];
		}
	}

	/** A member of the logged-in one's network that waits for activation */
	static Store.Member pending(BackendServer.Request req, Store.Member me, String no) {
		Store.Member m = req.server().store.members.get(no);
		return me != null && m != null && "N".equals(m.isActive) && under(req.server().store, m, me.no) ? m : null;
	}

	/** Whether m is root or below it: root is on m's chain of recommenders or of installers */
	static boolean under(Store store, Store.Member m, String root) {
		List<Store.Member> todo = new ArrayList<Store.Member>(Arrays.asList(m));
		Set<String> seen = new HashSet<String>();
		while (!todo.isEmpty()) {
			Store.Member t = todo.remove(0);
			if (t == null || !seen.add(t.no)) {
				continue;
			}
			if (t.no.equals(root)) {
				return true;
			}
			todo.add(store.members.get(String.valueOf(t.presenterNo)));
			todo.add(store.members.get(String.valueOf(t.setterNo)));
		}
		return false;
	}

	/** The member placed directly under node in the market ("1" or "2") */
	static Store.Member child(Store store, Store.Member node, String area) {
		for (Store.Member m : store.members.values()) {
			if (node.no.equals(m.setterNo) && area.equals(m.extra.get("anzhi_area"))) {
				return m;
			}
		}
		return null;
	}

	/** Where a new member goes in the market: the outer end below node */
	static Store.Member outermost(Store store, Store.Member node, String area) {
		for (Store.Member next; (next = child(store, node, area)) != null; ) {
			node = next;
		}
		return node;
	}

	/** The member and everyone placed below it */
	static List<Store.Member> subtree(Store store, Store.Member top) {
		List<Store.Member> all = new ArrayList<Store.Member>();
		if (top != null) {
			all.add(top);
		}
		for (int i = 0; i < all.size(); i++) {
			for (Store.Member m : store.members.values()) {
				if (all.get(i).no.equals(m.setterNo)) {
					all.add(m);
				}
			}
		}
		return all;
	}

	/** One market of the member: everyone placed below it on that side */
	static List<Store.Member> leg(Store store, Store.Member m, int area) {
		return subtree(store, child(store, m, String.valueOf(area)));
	}

	static boolean thisMonth(Store.Member m) {
		return Store.now().substring(0, 7).equals((empty(m.activeDate) ? m.createTime : m.activeDate).substring(0, 7));
	}

	static int unusedPv(BackendServer.Request req, Store.Member m) {
		int pv = 0;
		for (ShopState.Order o : unused(req, m)) {
			pv += pvOf(o);
		}
		return pv;
	}

	static int sumPv(List<ShopState.Order> orders) {
		int pv = 0;
		for (ShopState.Order o : orders) {
			pv += pvOf(o);
		}
		return pv;
	}

	/** An order's PV, and the amount paid for it, in whole units as members count them */
	static int pvOf(ShopState.Order o) {
		return (int) Math.round(o.totalPv);
	}

	static int amountOf(ShopState.Order o) {
		return (int) Math.round(o.payAmt);
	}

	/** The highest level the PV reaches, or null below the first */
	static String[] levelFor(int pv) {
		String[] reached = null;
		for (String[] level : LEVELS) {
			reached = pv >= Integer.parseInt(level[2]) ? level : reached;
		}
		return reached;
	}

	static String[] level(String code) {
		return LEVELS[Math.max(0, rank(code) - 1)];
	}

	/** 1-based place of a level code in LEVELS (0 when unknown) */
	static int rank(String code) {
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i][0].equals(code)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** PV that activates a member of the level */
	static int need(String levelCode) {
		return Integer.parseInt(level(levelCode)[2]);
	}

	static String prizeName(int prize) {
		return prize == 0 ? "No prize" : "Prize " + prize;
	}

	static String prizePic(BackendServer.Request req, int prize) {
		return MainArea.url(req, "/pics/prize" + prize + ".png");
	}

	static String name(Store.Member m) {
		return m.extra.getOrDefault("name", m.nickName);
	}

	static String money(int cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

}
