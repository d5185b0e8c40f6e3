/*
 * State of the replacement back-end server's card bag (part of stubs/server, see CardBagArea): the
 * seeded catalogue of coupons and entrance tickets, the coupon activities attached to news items,
 * the redeem codes printed on coupon cards, and what each member holds in the bag.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CouponState {

	/** A coupon or ticket as the catalogue issues it */
	public static class Template {
		public String no, name, describe, validStart, validEnd;
		/** what the bag lists it under: "1" coupon, "2" entrance ticket */
		public String kind;
		/** "1" an amount off, "3" a rate (0.85 = pay 85%), "2" an entrance ticket */
		public String type;
		public String amount;
		/** the least spend it needs ("0": none) */
		public String useTips = "0";
		public String company = "", companyPic = "", goodsName = "";
		/** how many may still be given out */
		public int stock;
		/** the news item (coupon activity) it is claimed from, or null */
		public String activity;
		/** claimed from a scanned QR link */
		public boolean qr;

		/** The validity has ended. */
		public boolean expired() {
			return validEnd.compareTo(Store.now()) < 0;
		}
	}

	/** A coupon in a member's bag; usedBy is the order that used it (null: not used) */
	public static class Owned {
		public String no, memberNo, getTime = Store.now();
		public Template template;
		public String usedBy;
		/** the same coupon as checkout offers it (ShopState), for coupons that take money off an order */
		public ShopState.Coupon checkout;

		/** coupon_status: "0" unused, "1" used, "2" expired */
		public String status() {
			return usedBy != null || checkout != null && checkout.usedBy != null ? "1" : template.expired() ? "2" : "0";
		}
	}

	/** A coupon activity: a news item of the activity feed ("issue_coupon" Y) with its coupons */
	public static class Activity {
		public String id, synopsis, backgroundPic = "", releaseStart, releaseEnd;
	}

	public final Map<String, Template> templates = new LinkedHashMap<String, Template>();
	public final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
	/** redeem code -> the coupon it gives */
	public final Map<String, String> cdkeys = new LinkedHashMap<String, String>();
	/** redeem codes already used */
	public final List<String> redeemed = new ArrayList<String>();
	public final List<Owned> bag = new ArrayList<Owned>();

	public CouponState() {
		// the activities are the coupon news items of the activity feed (ids "2104", "2108", "2112")
		activity("2104", "New member gifts: claim your coupons");
		activity("2108", "Autumn sale coupons");
		activity("2112", "Spring fair: free entrance tickets");
		String always = "2024-01-01 00:00:00", later = "2099-12-31 23:59:59";
		// no, kind, type, amount, use tips, name, validity, stock, activity or "qr" or "cdkey", goods
		template("C1001", "1", "1", "10", "100", "10 off over 100", always, later, 100, "2104", "");
		template("C1002", "1", "3", "0.85", "0", "15% off everything", always, later, 1, "2104", "");
		template("C1003", "1", "1", "20", "200", "20 off over 200", "2020-01-01 00:00:00", "2020-12-31 23:59:59", 100, "2108", "");
		template("C1004", "1", "1", "5", "0", "5 off, scan gift", always, later, 50, "qr", "");
		template("C1005", "1", "1", "30", "200", "30 off over 200", always, later, 100, "cdkey", "");
		template("T2001", "2", "2", "0", "0", "Spring fair entrance ticket", always, later, 100, "2112", "Spring fair");
		template("T2002", "2", "2", "0", "0", "Tea house visit ticket", always, "4712-12-31 23:59:59", 100, "cdkey", "Tea tasting");
		cdkeys.put("DJ2024A1B2", "C1005");
		cdkeys.put("DJ2024C3D4", "C1005");
		cdkeys.put("DJ2024T001", "T2002");
	}

	private void activity(String id, String synopsis) {
		Activity a = new Activity();
		a.id = id;
		a.synopsis = synopsis;
		a.releaseStart = "2024-01-01 00:00:00";
		a.releaseEnd = "2099-12-31 23:59:59";
		activities.put(id, a);
	}

	private void template(String no, String kind, String type, String amount, String useTips, String name,
			String validStart, String validEnd, int stock, String from, String goods) {
		Template t = new Template();
		t.no = no;
		t.kind = kind;
		t.type = type;
		t.amount = amount;
		t.useTips = useTips;
		t.name = name;
		t.describe = "Use it on the member shop: " + name;
		t.validStart = validStart;
		t.validEnd = validEnd;
		t.stock = stock;
		t.qr = "qr".equals(from);
		t.activity = activities.containsKey(from) ? from : null;
		if ("2".equals(kind)) {
			t.company = "City Expo Centre";
			t.goodsName = goods;
		}
		templates.put(no, t);
	}

	/** The member's coupons of one kind ("1" coupons, "2" tickets), in the order they came */
	public List<Owned> bag(String memberNo, String kind) {
		List<Owned> list = new ArrayList<Owned>();
		for (Owned o : bag) {
			if (o.memberNo.equals(memberNo) && o.template.kind.equals(kind)) {
				list.add(o);
			}
		}
		return list;
	}

	public boolean holds(String memberNo, String templateNo) {
		for (Owned o : bag) {
			if (o.memberNo.equals(memberNo) && o.template.no.equals(templateNo)) {
				return true;
			}
		}
		return false;
	}

	/** Why the member may not claim this coupon from an activity or a QR link, or null when he may */
	public String refusal(String memberNo, Template t) {
		if (t.expired()) {
			return "优惠券已过期";
		}
		if (holds(memberNo, t.no)) {
			return "您已领取过该优惠券";
		}
		return t.stock <= 0 ? "优惠券已发放完" : null;
	}

	/** Puts a coupon of the template into the member's bag. */
	public Owned give(Store store, String memberNo, Template t) {
		Owned o = new Owned();
		o.no = store.newId("CP");
		o.memberNo = memberNo;
		o.template = t;
		if ("1".equals(t.kind)) {
			o.checkout = store.get(ShopState.class).addCoupon(memberNo, t.name, t.type, Double.parseDouble(t.amount),
					Double.parseDouble(t.useTips), "");
		}
		t.stock--;
		bag.add(o);
		return o;
	}

	/**
	 * The text a coupon's printed QR code carries: a link whose djd=A part holds "picUrl,coupon_no",
	 * encrypted with the link key that /common/aes/info hands out (key version "001").
	 */
	public static String qrLink(String picUrl, String couponNo) {
		return "https://coupon.example/get?djd=A001"
				+ StartArea.encrypt(picUrl + "," + couponNo, StartArea.LINK_KEY, StartArea.LINK_IV);
	}
}
