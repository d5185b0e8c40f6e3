/*
 * State of the replacement back-end server's shop area (part of stubs/server, see ShopArea): the
 * seeded catalogue (products, combo sets, category pictures, posters) and what members make of it -
 * cart lines, coupons and the orders that checkout creates.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopState {
	/**
	 * order_status codes, the one mapping of the server: "0" offers paying (list and details), the
	 * details offer confirming receipt for "4"/"5", so a shipped order is "5" and a received one "3".
	 */
	public static final String UNPAID = "0", PAID = "2", SHIPPED = "5", RECEIVED = "3", CANCELLED = "8";

	/** A product of goods category 1-3; with variants (skus) that have their own price and stock */
	public static class Product {
		public String code, category, name;
		public double price, originalPrice, pv;
		public boolean recommended;
		public final List<String> genre = new ArrayList<String>();
		public final List<Sku> skus = new ArrayList<Sku>();
		/** gift name -> count, given with each piece */
		public final Map<String, Integer> gifts = new LinkedHashMap<String, Integer>();
		public int sold;

		public int stock() {
			int n = 0;
			for (Sku s : skus) {
				n += s.stock;
			}
			return n;
		}

		public Sku sku(String coderms) {
			for (Sku s : skus) {
				if (s.coderms.equals(coderms)) {
					return s;
				}
			}
			return null;
		}
	}

	public static class Sku {
		public String coderms;
		/** attribute name -> value, e.g. Colour -> Red */
		public final Map<String, String> attrs = new LinkedHashMap<String, String>();
		public int stock;
	}

	/** A combo set (goods category 4): goods codes with counts, its own price, PV and stock */
	public static class Combo {
		public String no, name;
		public double price, originalPrice, pv;
		public int stock, sold;
		public boolean recommended;
		public final Map<String, Integer> goods = new LinkedHashMap<String, Integer>();
	}

	/** A member's cart line; for a combo set goodsCode is the combo no and coderms is empty */
	public static class CartLine {
		public String id, memberNo, category, goodsCode, coderms = "";
		public int qty;
	}

	/**
	 * A member's coupon. type "1" takes amount off, type "3" is a rate (0.8 = pay 80%). goodsCode
	 * names the product or combo it is for; empty = a general coupon for the whole order. threshold
	 * (use_tips) is the least spend it needs. usedBy is the order that used it.
	 */
	public static class Coupon {
		public String code, memberNo, name, type, goodsCode = "", validStart, validEnd;
		public double amount, threshold;
		public String usedBy;
	}

	/** A line of an order: one product variant, or one combo set with its goods as contents */
	public static class OrderLine {
		public String goodsCode, coderms = "", name, attr = "", category;
		public double price, pv;
		public int count;
		public boolean combo;
		public final List<OrderLine> contents = new ArrayList<OrderLine>();
		/** gifts that come with this line: name -> count */
		public final Map<String, Integer> gifts = new LinkedHashMap<String, Integer>();
		/** after-sales: the case opened on this line, and whether one may be opened */
		public String serviceNo = "", applyService = "false";
	}

	/**
	 * An order, created by checkout (/mall/car_submit, /mall/immediate/submit) in status UNPAID and
	 * paid through /mall/car_alipay or /contract/pay. The address itself is kept by the address
	 * area; the order keeps its id.
	 */
	public static class Order {
		public String no, memberNo;
		/** order_type: the goods category 1-3, or 4 for combo sets */
		public String type;
		public String status = UNPAID;
		public final List<OrderLine> lines = new ArrayList<OrderLine>();
		public final List<Coupon> coupons = new ArrayList<Coupon>();
		public String addressId, comment = "";
		/** raw_amt (lines), coupon savings, freight, pay_price (to pay), pay_amt (paid), total_pv */
		public double rawAmt, discount, freight, payPrice, payAmt, totalPv;
		/** "2" wallet, "3" contract money, as SubmitOrderActivity numbers them */
		public String payType = "";
		public String payUrl, source = "APP";
		/**
		 * use_status "1" once a registration, activation or upgrade (MemberArea) has used the paid order;
		 * use_type "1" used to activate (a registration activates too), "2" to upgrade; usedBy is the member it did that for
		 */
		public String useStatus = "0", useType = "0", usedBy = "";
		public boolean upgrade, active, angelFund;
		public String createTime = Store.now(), payTime = "";
		public final List<Map<String, String>> logistics = new ArrayList<Map<String, String>>();

		public String statusVal() {
			return UNPAID.equals(status) ? "待付款" : PAID.equals(status) ? "待发货" : SHIPPED.equals(status) ? "待收货"
					: RECEIVED.equals(status) ? "已收货" : CANCELLED.equals(status) ? "已取消" : status;
		}
	}

	public final Map<String, Product> products = new LinkedHashMap<String, Product>();
	public final Map<String, Combo> combos = new LinkedHashMap<String, Combo>();
	public final List<CartLine> cart = new ArrayList<CartLine>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();

	public ShopState() {
		// code, category, name, price, original price, pv, genre, variants "attr=value:stock;..."
		String[][] goods = {
				{"G1001", "1", "Green tea gift box", "128", "158", "100", "1", "Size=Small:20;Size=Large:3"},
				{"G1002", "1", "Ginseng tonic", "268", "0", "220", "1", "Volume=250ml:15"},
				{"G1003", "1", "Honey jar", "58", "0", "40", "", "Flavour=Acacia:30;Flavour=Lychee:30"},
				{"G1004", "1", "Herbal soap", "18", "0", "12", "", "Pack=Single:50"},
				{"G2001", "2", "Protein powder", "199", "229", "160", "2", "Flavour=Vanilla:12;Flavour=Cocoa:0"},
				{"G2002", "2", "Fish oil capsules", "149", "0", "120", "2", "Count=60:25"},
				{"G3001", "3", "Water filter jug", "89", "0", "60", "3", "Colour=White:8"},
				{"G3002", "3", "Juicer", "399", "0", "300", "3", "Colour=Red:4;Colour=Blue:6"}};
		for (String[] g : goods) {
			Product p = new Product();
			p.code = g[0];
			p.category = g[1];
			p.name = g[2];
			p.price = Double.parseDouble(g[3]);
			p.originalPrice = Double.parseDouble(g[4]);
			p.pv = Double.parseDouble(g[5]);
			if (!g[6].isEmpty()) {
				p.genre.add(g[6]);
			}
			int n = 1;
			for (String variant : g[7].split(";")) {
				Sku s = new Sku();
				s.coderms = p.code + "-" + n++;
				s.attrs.put(variant.substring(0, variant.indexOf('=')), variant.substring(variant.indexOf('=') + 1, variant.indexOf(':')));
				s.stock = Integer.parseInt(variant.substring(variant.indexOf(':') + 1));
				p.skus.add(s);
			}
			p.recommended = p.code.endsWith("1") || p.code.endsWith("2");
			products.put(p.code, p);
		}
		products.get("G1001").gifts.put("Tea cup", 1);
		addCombo("C4001", "Family health set", 399, 459, 320, 10, "G1002", 1, "G1003", 2);
		addCombo("C4002", "Tea lover set", 229, 0, 180, 5, "G1001", 1, "G1004", 3);
	}

	private void addCombo(String no, String name, double price, double originalPrice, double pv, int stock, Object... goods) {
		Combo c = new Combo();
		c.no = no;
		c.name = name;
		c.price = price;
		c.originalPrice = originalPrice;
		c.pv = pv;
		c.stock = stock;
		c.recommended = true;
		for (int i = 0; i < goods.length; i += 2) {
			c.goods.put((String) goods[i], (Integer) goods[i + 1]);
		}
		combos.put(no, c);
	}

	/** Gives a member a coupon (as claiming one does) and returns it. */
	public Coupon addCoupon(String memberNo, String name, String type, double amount, double threshold, String goodsCode) {
		Coupon c = new Coupon();
		c.code = "Q" + (1001 + coupons.size());
		c.memberNo = memberNo;
		c.name = name;
		c.type = type;
		c.amount = amount;
		c.threshold = threshold;
		c.goodsCode = goodsCode;
		c.validStart = Store.now();
		c.validEnd = "2099-12-31 23:59:59";
		coupons.add(c);
		return c;
	}

	public Coupon coupon(String memberNo, String code) {
		for (Coupon c : coupons) {
			if (c.code.equals(code) && c.memberNo.equals(memberNo)) {
				return c;
			}
		}
		return null;
	}

	public CartLine cartLine(String memberNo, String id) {
		for (CartLine line : cart) {
			if (line.id.equals(id) && line.memberNo.equals(memberNo)) {
				return line;
			}
		}
		return null;
	}

	public List<CartLine> cartOf(String memberNo) {
		List<CartLine> lines = new ArrayList<CartLine>();
		for (CartLine line : cart) {
			if (line.memberNo.equals(memberNo)) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Marks an unpaid order paid (by the member's balance, or by a test acting as a payment service). */
	public void markPaid(Order order, String payType) {
		order.status = PAID;
		order.payType = payType;
		order.payAmt = order.payPrice;
		order.payTime = Store.now();
	}
}
