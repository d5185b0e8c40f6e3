/*
 * Replacement back-end server (stubs/server): the shop - catalogue (products, combo sets, search,
 * recommendations, category pictures, posters, product pictures and share pages), the member's
 * cart, checkout with coupons (which creates orders; the member area's registration, upgrade and
 * activation packages are bought at once here by their codes), and paying orders from the wallet or
 * the contract money. State: ShopState. The quick-pay page stands for an outside payment service: it
 * shows the orders and takes no payment (an order it shows stays unpaid).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer.Request;
import backend.ShopState.CartLine;
import backend.ShopState.Combo;
import backend.ShopState.Coupon;
import backend.ShopState.Order;
import backend.ShopState.OrderLine;
import backend.ShopState.Product;
import backend.ShopState.Sku;

import static backend.BackendServer.fail;
import static backend.BackendServer.base;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class ShopArea {
	/** Wrong pay passwords in a row that lock paying (ret 200127) */
	static final int MAX_COUNT = 200;

	public static void register(BackendServer server) {
		// ---- catalogue ----
		server.on("/aspf/mall/goods", req -> goodsList(req, null));
		server.on("/aspf/mall/goods_search", req -> goodsList(req, req.str("input")));
		server.on("/aspf/mall/good", req -> {
			Product p = state(req).products.get(req.str("goods_code"));
			return p == null ? fail("1", "商品不存在") : ok(goodDetail(req, p));
		});
		server.on("/aspf/mall/combineds", req -> combosList(req, null));
		server.on("/aspf/mall/combineds_search", req -> combosList(req, req.str("input")));
		server.on("/aspf/mall/combined", req -> {
			Combo c = state(req).combos.get(req.str("combined_no"));
			return c == null ? fail("1", "套装不存在") : ok(comboDetail(req, c));
		});
		server.on("/aspf/mall/recommend", req -> {
			List<Object> items = new ArrayList<Object>();
			for (Product p : state(req).products.values()) {
				if (p.recommended && p.category.equals(req.str("goods_category"))) {
					items.add(obj("goods_code", p.code, "goods_name", p.name, "goods_price", money(p.price),
							"goods_category", p.category, "goods_pic", pics(req, p.code)));
				}
			}
			if ("4".equals(req.str("goods_category"))) {
				for (Combo c : state(req).combos.values()) {
					items.add(obj("goods_code", c.no, "goods_name", c.name, "goods_price", money(c.price),
							"goods_category", "4", "goods_pic", pics(req, c.no)));
				}
			}
			return okList(items);
		});
		server.on("/aspf/mall/categorypic", req -> {
			JsonObject reply = ok();
			for (int category = 1; category <= 4; category++) {
				reply.getAsJsonArray("items").add(obj("goods_category", category, "pic_url", pic(req, "CAT" + category)));
			}
			return reply;
		});
		server.on("/aspf/homepage/posters", req -> ok(
				obj("posters_title", "Popular goods", "posters_pic", pic(req, "P1"), "posters_url", "",
						"link_type", "dejiaassistant:gwlb", "goods_category", "1"),
				obj("posters_title", "Green tea gift box", "posters_pic", pic(req, "P2"), "posters_url", "",
						"link_type", "dejiaassistant:spxq", "goods_category", "1",
						"param_body", obj("goods_code", "G1001", "goods_category", "1")),
				obj("posters_title", "Combo sets", "posters_pic", pic(req, "P3"), "posters_url", "",
						"link_type", "dejiaassistant:gwlb", "goods_category", "4")));
		server.on("/aspf/member/share/goods", req -> {
			if (!state(req).products.containsKey(req.str("goods_code"))) {
				return fail("1", "商品不存在");
			}
			return ok(obj("detail_url", base(req) + "/mall/goods_page?goods_code=" + req.str("goods_code")));
		});
		server.on("/mall/goods_page", req -> {
			Product p = state(req).products.get(req.str("goods_code"));
			return p == null ? fail("404", "no such product") : page(req, p.name,
					"<p>￥" + money(p.price) + " · PV " + money(p.pv) + "</p><img src=\"" + pic(req, p.code) + "\">");
		});
		server.on("/pic", req -> req.reply("image/png", png(req.str("code"))));

		// ---- cart ----
		server.on("/aspf/mall/car", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "请先登录");
			}
			ShopState s = state(req);
			List<Object> groups = new ArrayList<Object>();
			for (String category : new String[]{"1", "2", "3", "4"}) {
				List<Object> lines = new ArrayList<Object>();
				for (CartLine line : s.cartOf(m.no)) {
					if (line.category.equals(category)) {
						lines.add(carItem(req, line));
					}
				}
				if (!lines.isEmpty()) {
					groups.add(obj("goods_category", category, "subitems", lines));
				}
			}
			return okList(groups);
		});
		server.on("/aspf/mall/car_add", req -> {
			Store.Member m = req.member();
			int count = req.num("goods_count", 0);
			Buy buy = buy(state(req), req.str("goods_category"), req.str("goods_code"), req.str("goods_coderms"), count);
			if (m == null) {
				return fail("1", "请先登录");
			} else if (buy == null) {
				return fail("1", "请选择商品规格");
			} else if (count <= 0) {
				return fail("1", "请选择购买数量");
			}
			CartLine line = null;
			for (CartLine each : state(req).cartOf(m.no)) {
				if (each.goodsCode.equals(buy.code) && each.coderms.equals(buy.coderms)) {
					line = each;
				}
			}
			int total = count + (line == null ? 0 : line.qty);
			if (total > buy.stock) {
				return fail("1", "库存不足");
			} else if (total > MAX_COUNT) {
				return fail("1", "单次购买的商品数量不能超过" + MAX_COUNT);
			}
			if (line == null) {
				line = new CartLine();
				line.id = req.server().store.newId("S");
				line.memberNo = m.no;
				line.category = buy.category;
				line.goodsCode = buy.code;
				line.coderms = buy.coderms;
				state(req).cart.add(line);
			}
			line.qty = total;
			return ok(obj("shopping_car_id", line.id));
		});
		server.on("/aspf/mall/car_edit", req -> {
			CartLine line = memberLine(req, req.str("shopping_car_id"));
			int count = req.num("goods_count", 0);
			if (line == null) {
				return fail("1", "购物车中没有该商品");
			} else if (count <= 0 || count > MAX_COUNT) {
				return fail("1", "商品数量应在1到" + MAX_COUNT + "之间");
			} else if (count > buy(state(req), line.category, line.goodsCode, line.coderms, count).stock) {
				return fail("1", "库存不足");
			}
			line.qty = count;
			return ok(obj("shopping_car_id", line.id, "goods_count", String.valueOf(count)));
		});
		server.on("/aspf/mall/car_delete", req -> {
			CartLine line = memberLine(req, req.str("shopping_car_id"));
			if (line == null) {
				return fail("1", "购物车中没有该商品");
			}
			state(req).cart.remove(line);
			return ok();
		});
		server.on("/aspf/mall/car_count", req -> {
			Store.Member m = req.member();
			return ok(obj("count", String.valueOf(m == null ? 0 : state(req).cartOf(m.no).size())));
		});

		// ---- checkout ----
		server.on("/aspf/mall/car_confirm", req -> {
			List<Buy> buys = cartBuys(req, split(req.str("shopping_car_id")));
			return buys == null || buys.isEmpty() ? fail("1", "购物车已变化，请刷新") : ok(confirm(req, buys));
		});
		server.on("/aspf/mall/immediate/confirm", req -> {
			Buy buy = atOnce(req, req.str("goods_category"), req.str("goods_code"), req.str("goods_coderms"), req.num("goods_count", 0));
			if (req.member() == null || buy == null || buy.qty <= 0) {
				return fail("1", "请选择购买的商品和数量");
			}
			buy.key = buy.code;
			List<Buy> buys = new ArrayList<Buy>();
			buys.add(buy);
			return ok(confirm(req, buys));
		});
		server.on("/aspf/mall/car/coupons", req -> {
			CartLine line = memberLine(req, req.str("shopping_car_id"));
			return line == null ? fail("1", "购物车中没有该商品") : okList(couponItems(req, line.goodsCode));
		});
		server.on("/aspf/mall/immediate/coupons", req -> okList(couponItems(req, req.str("goods_code"))));
		server.on("/aspf/mall/car_getmoney", req -> {
			Map<String, String> codes = new LinkedHashMap<String, String>();
			for (JsonElement e : items(req)) {
				codes.put(str(e, "shopping_car_id"), str(e, "coupon_code"));
			}
			List<Buy> buys = cartBuys(req, new ArrayList<String>(codes.keySet()));
			if (buys == null) {
				return fail("1", "购物车已变化，请刷新");
			}
			for (Buy buy : buys) {
				buy.couponCodes = split(codes.get(buy.key));
			}
			return payPrice(req, buys, req.str("general_coupon_code"));
		});
		server.on("/aspf/mall/immediate/getmoney", req -> {
			Buy buy = atOnce(req, req.str("goods_category"), req.str("goods_code"), null, req.num("goods_count", 0));
			if (buy == null || buy.qty <= 0) {
				return fail("1", "请选择购买的商品和数量");
			}
			buy.couponCodes = split(req.str("coupon_code"));
			List<Buy> buys = new ArrayList<Buy>();
			buys.add(buy);
			return payPrice(req, buys, null);
		});
		server.on("/aspf/mall/car_submit", req -> {
			// one element per order type: "shopping_car_id" c1,c2 and "shopping_coupon" c1:x,c1:y,c2:
			List<List<Buy>> orders = new ArrayList<List<Buy>>();
			for (JsonElement e : items(req)) {
				List<Buy> buys = cartBuys(req, split(str(e, "shopping_car_id")));
				if (buys == null || buys.isEmpty()) {
					return fail("1", "购物车已变化，请刷新");
				}
				for (String pair : split(str(e, "shopping_coupon"))) {
					for (Buy buy : buys) {
						if (pair.startsWith(buy.key + ":") && pair.length() > buy.key.length() + 1) {
							buy.couponCodes.add(pair.substring(buy.key.length() + 1));
						}
					}
				}
				orders.add(buys);
			}
			return submit(req, orders, req.str("general_coupon_code"));
		});
		server.on("/aspf/mall/immediate/submit", req -> {
			List<List<Buy>> orders = new ArrayList<List<Buy>>();
			for (JsonElement e : items(req)) {
				Buy buy = atOnce(req, str(e, "goods_category"), str(e, "goods_code"), str(e, "goods_coderms"), count(str(e, "goods_count")));
				if (buy == null || buy.qty <= 0) {
					return fail("1", "请选择购买的商品和数量");
				}
				buy.couponCodes = split(str(e, "coupon_code"));
				List<Buy> buys = new ArrayList<Buy>();
				buys.add(buy);
				orders.add(buys);
			}
			return submit(req, orders, null);
		});

		// ---- paying ----
		server.on("/aspf/mall/car_alipay", req -> payFromBalance(req, req.str("order_no"), false, "2", "钱包余额不足"));
		server.on("/aspf/contract/pay", req -> payFromBalance(req, req.str("ref_sn"), true, "3", "合同款余额不足"));
		server.on("/pay/fast", req -> {
			StringBuilder html = new StringBuilder();
			for (String no : split(req.str("order_no"))) {
				Order o = state(req).orders.get(no);
				if (o != null) {
					html.append("<p>").append(o.no).append(": ￥").append(money(o.payPrice)).append(" - ").append(o.statusVal()).append("</p>");
				}
			}
			return page(req, "快捷支付", html + "<p>The payment service is not part of this server: no payment is taken here.</p>");
		});
	}

	static ShopState state(Request req) {
		return req.server().store.get(ShopState.class);
	}

	// ---- catalogue replies ----

	static JsonObject goodsList(Request req, String input) {
		List<Object> items = new ArrayList<Object>();
		String category = req.str("goods_category");
		for (Product p : state(req).products.values()) {
			if ((category == null || category.isEmpty() || p.category.equals(category)) && matches(p.name, input)) {
				items.add(obj("goods_code", p.code, "goods_name", p.name, "goods_price", money(p.price), "goods_pv", money(p.pv),
						"store_count", String.valueOf(p.stock()), "goods_sales_volume", String.valueOf(p.sold),
						"goods_status", "3", "goods_category", p.category, "is_gift", p.gifts.isEmpty() ? "N" : "Y",
						"goods_pic", pics(req, p.code)));
			}
		}
		return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 10)));
	}

	static JsonObject combosList(Request req, String input) {
		List<Object> items = new ArrayList<Object>();
		for (Combo c : state(req).combos.values()) {
			if (matches(c.name, input)) {
				items.add(obj("combined_no", c.no, "combined_name", c.name, "combined_price", money(c.price),
						"combined_pv", money(c.pv), "store_count", String.valueOf(c.stock), "combined_status", "3",
						"goods_sales_volume", String.valueOf(c.sold), "combined_pic", pics(req, c.no)));
			}
		}
		return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 10)));
	}

	static boolean matches(String name, String input) {
		return input == null || name.toLowerCase().contains(input.trim().toLowerCase());
	}

	static JsonObject goodDetail(Request req, Product p) {
		List<Object> skus = new ArrayList<Object>();
		for (Sku s : p.skus) {
			List<Object> attrs = new ArrayList<Object>();
			for (Map.Entry<String, String> a : s.attrs.entrySet()) {
				attrs.add(obj("name", a.getKey(), "value", a.getValue()));
			}
			skus.add(obj("goods_coderms", s.coderms, "store_count", String.valueOf(s.stock), "goods_price", money(p.price),
					"goods_pv", money(p.pv), "attr_item_name", attrs, "attr_item_val", attrs));
		}
		return obj("goods_name", p.name, "goods_unit", "piece", "store_total_count", String.valueOf(p.stock()),
				"goods_price", money(p.price), "goods_pv", money(p.pv), "goods_price_label", "Price", "goods_pv_label", "PV",
				"goods_original_price", money(p.originalPrice), "goods_original_pv", "0", "goods_original_label", "Was",
				"goods_original_label_2", "PV was", "goods_sales_volume", String.valueOf(p.sold), "goods_type", "1",
				"is_gift", p.gifts.isEmpty() ? "N" : "Y", "goods_coderms", p.skus.get(0).coderms, "goods_code_gift", "",
				"goods_pic", pics(req, p.code), "goods_comment", pics(req, p.code + "-detail"), "goods_genre", p.genre,
				"subitems", skus, "goods_param", obj("goods_name", p.name), "gifts", gifts(req, p.gifts));
	}

	static JsonObject comboDetail(Request req, Combo c) {
		StringBuilder contents = new StringBuilder();
		for (Map.Entry<String, Integer> g : c.goods.entrySet()) {
			contents.append(state(req).products.get(g.getKey()).name).append(" x").append(g.getValue()).append("; ");
		}
		return obj("combined_no", c.no, "combined_name", c.name, "combined_price", money(c.price),
				"combined_original_price", money(c.originalPrice), "combined_pv", money(c.pv), "combined_original_pv", "0",
				"combined_price_label", "Price", "combined_pv_label", "PV", "combined_original_label", "Was",
				"combined_original_label_2", "PV was", "store_count", String.valueOf(c.stock), "combined_status", "3",
				"combined_pic", pics(req, c.no), "combined_comment", pics(req, c.no + "-detail"), "combined_genre", "",
				"is_gift", "N", "goods_sales_volume", String.valueOf(c.sold), "combined_param", contents.toString().trim(),
				"combined_url", "", "gifts", new ArrayList<Object>());
	}

	static List<Object> gifts(Request req, Map<String, Integer> gifts) {
		List<Object> items = new ArrayList<Object>();
		for (Map.Entry<String, Integer> g : gifts.entrySet()) {
			items.add(obj("gift_name", g.getKey(), "gift_goods_count", String.valueOf(g.getValue()), "gift_goods_pic", pic(req, "GIFT")));
		}
		return items;
	}

	// ---- cart and checkout ----

	/** What is being bought: a product variant, a combo set or a member package, with its price, and the coupons chosen for it */
	static class Buy {
		String key, category, code, coderms = "", name, attr = "";
		int qty, stock;
		double unit, pv;
		boolean combo;
		/** a member package's goods (it keeps no stock); empty for the shop's own goods and sets */
		List<OrderLine> contents = new ArrayList<OrderLine>();
		Map<String, Integer> gifts = new LinkedHashMap<String, Integer>();
		List<String> couponCodes = new ArrayList<String>();
		List<Coupon> coupons = new ArrayList<Coupon>();

		double total() {
			return unit * qty;
		}
	}

	/** The product variant (or combo set, category 4) named, with qty pieces; null when there is no such thing */
	static Buy buy(ShopState s, String category, String code, String coderms, int qty) {
		Buy b = new Buy();
		b.category = category;
		b.code = code;
		b.qty = qty;
		if ("4".equals(category)) {
			Combo c = s.combos.get(code);
			if (c == null) {
				return null;
			}
			b.combo = true;
			b.name = c.name;
			b.unit = c.price;
			b.pv = c.pv;
			b.stock = c.stock;
			return b;
		}
		Product p = s.products.get(code);
		Sku sku = p == null || !p.category.equals(category) ? null
				: coderms == null || coderms.isEmpty() ? (p.skus.size() == 1 ? p.skus.get(0) : null) : p.sku(coderms);
		if (sku == null) {
			return null;
		}
		b.coderms = sku.coderms;
		b.name = p.name;
		for (Map.Entry<String, String> a : sku.attrs.entrySet()) {
			b.attr += (b.attr.isEmpty() ? "" : " ") + a.getKey() + ":" + a.getValue();
		}
		b.unit = p.price;
		b.pv = p.pv;
		b.stock = sku.stock;
		b.gifts.putAll(p.gifts);
		return b;
	}

	/** What is bought at once: as buy(), or else a member package (MemberState's catalogue) by its code, as a set of category 4 */
	static Buy atOnce(Request req, String category, String code, String coderms, int qty) {
		Buy b = buy(state(req), category, code, coderms, qty);
		MemberState packs = req.server().store.get(MemberState.class);
		MemberState.Pack pack = b == null && "4".equals(category) ? packs.pack(code) : null;
		if (pack == null) {
			return b;
		}
		b = new Buy();
		b.category = category;
		b.code = code;
		b.qty = qty;
		b.combo = true;
		b.name = pack.name;
		b.unit = packs.price(pack);
		b.pv = packs.pv(pack);
		b.stock = Integer.MAX_VALUE;
		for (Map.Entry<String, Integer> line : pack.lines.entrySet()) {
			MemberState.Goods g = packs.goods.get(line.getKey());
			OrderLine content = new OrderLine();
			content.goodsCode = g.code;
			content.name = g.name;
			content.attr = g.spec;
			content.category = category;
			content.pv = g.pv;
			content.count = line.getValue() * qty;
			b.contents.add(content);
		}
		return b;
	}

	static CartLine memberLine(Request req, String id) {
		Store.Member m = req.member();
		return m == null || id == null ? null : state(req).cartLine(m.no, id);
	}

	/** The member's cart lines with these ids; null when one of them is not (or no longer) in the cart */
	static List<Buy> cartBuys(Request req, List<String> ids) {
		List<Buy> buys = new ArrayList<Buy>();
		for (String id : ids) {
			CartLine line = memberLine(req, id);
			if (line == null) {
				return null;
			}
			Buy buy = buy(state(req), line.category, line.goodsCode, line.coderms, line.qty);
			buy.key = line.id;
			buys.add(buy);
		}
		return buys;
	}

	static JsonObject carItem(Request req, CartLine line) {
		Buy b = buy(state(req), line.category, line.goodsCode, line.coderms, line.qty);
		List<Object> gifts = new ArrayList<Object>();
		for (Map.Entry<String, Integer> g : b.gifts.entrySet()) {
			gifts.add(obj("gift_name", g.getKey(), "gift_qty", String.valueOf(g.getValue() * line.qty), "goods_code_gift", ""));
		}
		return obj("shopping_car_id", line.id, "goods_code", line.goodsCode, "goods_coderms", line.coderms,
				"order_qty", line.qty, "raw_price", b.unit, "aft_price", b.unit, "goods_pv", money(b.pv),
				"goods_name", b.name, "is_gift", gifts.isEmpty() ? "N" : "Y", "goods_pic", pics(req, line.goodsCode),
				"attr_item_name", b.attr, "gifts", gifts);
	}

	/** The member's unused coupons for one product or combo set (general coupons for an empty code) */
	static List<Object> couponItems(Request req, String goodsCode) {
		List<Object> items = new ArrayList<Object>();
		Store.Member m = req.member();
		for (Coupon c : state(req).coupons) {
			if (m != null && c.memberNo.equals(m.no) && c.usedBy == null && c.goodsCode.equals(goodsCode)) {
				items.add(obj("coupon_code", c.code, "goods_code", c.goodsCode, "coupon_count", "1", "coupon_name", c.name,
						"coupon_describe", c.name, "coupon_type", c.type, "coupon_amount", plain(c.amount),
						"valid_start_time", c.validStart, "valid_end_time", c.validEnd, "use_tips", plain(c.threshold)));
			}
		}
		return items;
	}

	/** The order to confirm: goods lines, combo lines, the general coupons the member may use, amounts */
	static JsonObject confirm(Request req, List<Buy> buys) {
		List<Object> goods = new ArrayList<Object>(), combos = new ArrayList<Object>();
		double amount = 0, pv = 0;
		for (Buy b : buys) {
			String canUse = couponItems(req, b.code).isEmpty() ? "N" : "Y";
			if (b.combo) {
				combos.add(obj("shopping_car_id", b.key, "combined_no", b.code, "combined_name", b.name,
						"combined_pic", pics(req, b.code), "combined_price", money(b.unit), "combined_count", String.valueOf(b.qty),
						"is_gift", "N", "can_use_coupon", canUse, "subitems", new JsonArray()));
			} else {
				goods.add(obj("shopping_car_id", b.key, "goods_category", b.category, "goods_code", b.code,
						"goods_coderms", b.coderms, "goods_price", money(b.unit), "goods_count", String.valueOf(b.qty),
						"goods_pic", pics(req, b.code), "goods_name", b.name, "is_gift", b.gifts.isEmpty() ? "N" : "Y",
						"attr_item_name", b.attr, "can_use_coupon", canUse, "subitems", new JsonArray()));
			}
			amount += b.total();
			pv += b.pv * b.qty;
		}
		return obj("total_pv", money(pv), "freight", "0", "title", "", "amount", money(amount), "pay_price", money(amount),
				"angel_fund_amount", "0", "angel_fund_use", "", "angel_fund_info", "", "subitems", new JsonArray(),
				"subitems1", goods, "subitems2", combos, "subitems3", couponItems(req, ""));
	}

	static JsonObject payPrice(Request req, List<Buy> buys, String generalCoupon) {
		List<Coupon> general = new ArrayList<Coupon>();
		String error = applyCoupons(req, buys, generalCoupon, general);
		return error != null ? fail("1", error) : ok(obj("pay_price", money(total(buys) - discount(buys, general))));
	}

	/**
	 * Checks the coupons chosen for each line (and the general one) and puts them on the lines;
	 * returns what is wrong, or null. The general coupon is for the goods of categories 1 and 2.
	 */
	static String applyCoupons(Request req, List<Buy> buys, String generalCoupon, List<Coupon> general) {
		Store.Member m = req.member();
		if (m == null) {
			return "请先登录";
		}
		List<Coupon> taken = new ArrayList<Coupon>();
		for (Buy b : buys) {
			b.coupons.clear();
			for (String code : b.couponCodes) {
				Coupon c = state(req).coupon(m.no, code);
				if (c == null || c.usedBy != null || taken.contains(c) || !c.goodsCode.equals(b.code)) {
					return "优惠券不可用";
				} else if (c.threshold > b.total()) {
					return "消费满￥" + plain(c.threshold) + "才可以使用";
				}
				b.coupons.add(c);
				taken.add(c);
			}
			if (b.coupons.size() > (b.combo ? b.qty : 1)) {
				return "使用数量已满";
			}
		}
		if (generalCoupon != null && !generalCoupon.isEmpty()) {
			Coupon c = state(req).coupon(m.no, generalCoupon);
			double base = 0;
			for (Buy b : buys) {
				base += "1".equals(b.category) || "2".equals(b.category) ? b.total() : 0;
			}
			if (c == null || c.usedBy != null || !c.goodsCode.isEmpty() || base == 0) {
				return "优惠券不可用";
			} else if (c.threshold > base) {
				return "消费满￥" + plain(c.threshold) + "才可以使用";
			}
			general.add(c);
		}
		return null;
	}

	static double total(List<Buy> buys) {
		double total = 0;
		for (Buy b : buys) {
			total += b.total();
		}
		return total;
	}

	/**
	 * What the coupons take off: type "1" its amount, type "3" (a rate) the rest of the price - of
	 * the line for goods, of one set per coupon for combo sets, of categories 1 and 2 for the general
	 * coupon. Never more than the total.
	 */
	static double discount(List<Buy> buys, List<Coupon> general) {
		double off = 0, base = 0;
		for (Buy b : buys) {
			for (Coupon c : b.coupons) {
				off += "3".equals(c.type) ? (b.combo ? b.unit : b.total()) * (1 - c.amount) : c.amount;
			}
			base += "1".equals(b.category) || "2".equals(b.category) ? b.total() : 0;
		}
		for (Coupon c : general) {
			off += "3".equals(c.type) ? base * (1 - c.amount) : c.amount;
		}
		return Math.min(round(off), total(buys));
	}

	/** Creates one order per group of lines, in status UNPAID; cart lines become order lines and the coupons are used. */
	static JsonObject submit(Request req, List<List<Buy>> groups, String generalCoupon) {
		Store.Member m = req.member();
		ShopState s = state(req);
		if (m == null) {
			return fail("1", "请先登录");
		} else if (req.str("address_id") == null || req.str("address_id").isEmpty()) {
			return fail("1", "请选择收货地址");
		} else if (groups.isEmpty()) {
			return fail("1", "请选择要购买的商品");
		}
		List<Buy> all = new ArrayList<Buy>();
		for (List<Buy> group : groups) {
			all.addAll(group);
		}
		for (Buy b : all) {
			int wanted = 0;
			for (Buy other : all) {
				wanted += other.code.equals(b.code) && other.coderms.equals(b.coderms) ? other.qty : 0;
			}
			if (wanted > b.stock) {
				return fail("1", b.name + "库存不足");
			}
		}
		List<Coupon> general = new ArrayList<Coupon>();
		String error = applyCoupons(req, all, generalCoupon, general);
		if (error != null) {
			return fail("1", error);
		}
		List<Object> made = new ArrayList<Object>();
		StringBuilder nos = new StringBuilder();
		for (List<Buy> group : groups) {
			Order o = new Order();
			o.no = req.server().store.newId("D");
			o.memberNo = m.no;
			o.type = group.get(0).category;
			o.addressId = req.str("address_id");
			o.comment = req.str("order_comment") == null ? "" : req.str("order_comment");
			o.upgrade = "Y".equals(req.str("is_upgrade"));
			o.active = "Y".equals(req.str("is_active"));
			o.angelFund = "Y".equals(req.str("is_angel_fund"));
			List<Coupon> orderGeneral = new ArrayList<Coupon>();
			if (!general.isEmpty() && ("1".equals(o.type) || "2".equals(o.type))) {
				orderGeneral.addAll(general);
				general.clear();
			}
			for (Buy b : group) {
				o.lines.add(orderLine(s, b));
				o.coupons.addAll(b.coupons);
				o.rawAmt += b.total();
				o.totalPv += b.pv * b.qty;
				take(s, b);
				s.cart.remove(s.cartLine(m.no, b.key));
			}
			o.coupons.addAll(orderGeneral);
			for (Coupon c : o.coupons) {
				c.usedBy = o.no;
			}
			o.rawAmt = round(o.rawAmt);
			o.discount = discount(group, orderGeneral);
			o.payPrice = round(o.rawAmt - o.discount + o.freight);
			s.orders.put(o.no, o);
			made.add(obj("order_no", o.no, "order_type", o.type));
			nos.append(nos.length() == 0 ? "" : ",").append(o.no);
		}
		String payUrl = base(req) + "/pay/fast?order_no=" + nos;
		for (Object each : made) {
			s.orders.get(((JsonObject) each).get("order_no").getAsString()).payUrl = payUrl;
		}
		return ok(obj("pay_url", payUrl, "subitems", made));
	}

	static OrderLine orderLine(ShopState s, Buy b) {
		OrderLine line = new OrderLine();
		line.goodsCode = b.code;
		line.coderms = b.coderms;
		line.name = b.name;
		line.attr = b.attr;
		line.category = b.category;
		line.price = b.unit;
		line.pv = b.pv;
		line.count = b.qty;
		line.combo = b.combo;
		for (Map.Entry<String, Integer> g : b.gifts.entrySet()) {
			line.gifts.put(g.getKey(), g.getValue() * b.qty);
		}
		line.contents.addAll(b.contents);
		if (b.combo && b.contents.isEmpty()) {
			for (Map.Entry<String, Integer> g : s.combos.get(b.code).goods.entrySet()) {
				Product p = s.products.get(g.getKey());
				Buy content = buy(s, p.category, p.code, p.skus.get(0).coderms, g.getValue() * b.qty);
				content.unit = 0;
				line.contents.add(orderLine(s, content));
			}
		}
		return line;
	}

	/** Takes the pieces from stock and counts them sold (a member package keeps no stock). */
	static void take(ShopState s, Buy b) {
		if (!b.contents.isEmpty()) {
			return;
		} else if (b.combo) {
			s.combos.get(b.code).stock -= b.qty;
			s.combos.get(b.code).sold += b.qty;
		} else {
			s.products.get(b.code).sku(b.coderms).stock -= b.qty;
			s.products.get(b.code).sold += b.qty;
		}
	}

	// ---- paying ----

	/**
	 * Pays the member's unpaid orders from the wallet or the e-currency (the balances MoneyArea keeps);
	 * the amount is the orders' own, not the one sent.
	 */
	static JsonObject payFromBalance(Request req, String orderNos, boolean contract, String payType, String tooLittle) {
		Store.Member m = req.member();
		if (m == null) {
			return fail("1", "请先登录");
		}
		List<Order> orders = new ArrayList<Order>();
		double total = 0;
		for (String no : split(orderNos)) {
			Order o = state(req).orders.get(no);
			if (o == null || !o.memberNo.equals(m.no) || !ShopState.UNPAID.equals(o.status)) {
				return fail("1", "订单" + no + "不是待付款订单");
			}
			orders.add(o);
			total += o.payPrice;
		}
		if (orders.isEmpty()) {
			return fail("1", "请选择要支付的订单");
		}
		JsonObject wrong = DialogArea.checkPayPwd(m, req.str("pay_pwd"));
		if (wrong != null) {
			return wrong;
		}
		MoneyArea.State money = req.server().store.get(MoneyArea.State.class);
		BigDecimal due = new BigDecimal(money(total));
		if ((contract ? money.contract(m.no) : money.wallet(m.no)).compareTo(due) < 0) {
			return fail("1", tooLittle);
		}
		if (contract) {
			MoneyArea.contractChange(money, m.no, due.negate(), "5", "2", orderNos, m.no);
		} else {
			MoneyArea.walletChange(money, m.no, due.negate(), "1", orderNos);
		}
		for (Order o : orders) {
			state(req).markPaid(o, payType);
		}
		return ok(obj("pay_price", money(total)));
	}

	// ---- helpers ----

	static JsonArray items(Request req) {
		JsonElement items = req.params.get("items");
		return items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
	}

	static int count(String text) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String str(JsonElement item, String key) {
		JsonElement e = item.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The non-empty parts of a comma list (the app sends "null" for a missing part) */
	static List<String> split(String list) {
		List<String> parts = new ArrayList<String>();
		if (list != null) {
			for (String part : list.split(",")) {
				if (!part.trim().isEmpty() && !"null".equals(part.trim())) {
					parts.add(part.trim());
				}
			}
		}
		return parts;
	}

	static double round(double value) {
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	static String money(double value) {
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String plain(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}


	static String pic(Request req, String code) {
		return base(req) + "/pic?code=" + code;
	}

	static List<String> pics(Request req, String code) {
		List<String> pics = new ArrayList<String>();
		pics.add(pic(req, code));
		return pics;
	}

	static JsonObject page(Request req, String title, String body) {
		return req.reply("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** A picture of one plain colour, its hue taken from the code (a placeholder for product photos) */
	static byte[] png(String code) throws Exception {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((code == null ? 0 : code.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
