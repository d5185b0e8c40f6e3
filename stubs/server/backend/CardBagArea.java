/*
 * Replacement back-end server (stubs/server): the card bag - a member's coupons and entrance tickets
 * (paged, with their status worked out from use and validity), claiming coupons from a coupon
 * activity, from a scanned QR link and by a redeem code, and the coupon activity pages with each
 * coupon's claim status for the member. The catalogue is seeded (CouponState); the bag is the members'.
 */
package backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class CardBagArea {

	public static void register(BackendServer server) {
		server.on("/aspf/member/bag", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "请先登录");
			}
			List<Object> items = new ArrayList<Object>();
			for (CouponState.Owned o : Store.page(state(req).bag(m.no, req.str("coupon_type")), req.num("page_no", 1), req.num("page_size", 10))) {
				CouponState.Template t = o.template;
				items.add(obj("coupon_no", o.no, "coupon_name", t.name, "coupon_type", t.type, "coupon_describe", t.describe,
						"coupon_amount", t.amount, "valid_start_time", t.validStart, "valid_end_time", t.validEnd,
						"use_tips", t.useTips, "two_code_url", "", "coupon_status", o.status(),
						"company_name", t.company, "company_pic", t.companyPic, "goods_nam", t.goodsName));
			}
			return okList(items);
		});
		server.on("/aspf/member/bag/get", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "请先登录");
			}
			CouponState state = state(req);
			String getType = String.valueOf(req.str("get_type"));
			if ("3".equals(getType)) {
				// a redeem code gives its coupon once
				String code = req.str("cdkey") == null ? "" : req.str("cdkey").trim().toUpperCase();
				CouponState.Template t = state.templates.get(state.cdkeys.get(code));
				if (t == null) {
					return fail("1", "兑换码无效");
				}
				if (state.redeemed.contains(code)) {
					return fail("2", "兑换码已使用");
				}
				if (t.expired()) {
					return fail("3", "优惠券已过期");
				}
				state.redeemed.add(code);
				state.give(req.server().store, m.no, t);
				return ok();
			}
			// "1" from an activity page, "2" from a scanned link: one of each coupon per member
			CouponState.Template t = state.templates.get(String.valueOf(req.str("coupon_no")));
			if (t == null || ("1".equals(getType) ? t.activity == null : !"2".equals(getType) || !t.qr)) {
				return fail("1", "优惠券不存在");
			}
			String refusal = state.refusal(m.no, t);
			if (refusal != null) {
				return fail("2", refusal);
			}
			state.give(req.server().store, m.no, t);
			return ok();
		});
		server.on("/aspf/homepage/news_detail", req -> {
			CouponState state = state(req);
			CouponState.Activity a = state.activities.get(String.valueOf(req.str("id")));
			if (a == null) {
				return fail("1", "活动不存在");
			}
			Store.Member m = req.member();
			JsonArray coupons = new JsonArray();
			for (CouponState.Template t : state.templates.values()) {
				if (a.id.equals(t.activity)) {
					// 0 may be claimed, 1 claimed, 2 all given out, 3 expired (as CouponAdapter shows them)
					int status = m != null && state.holds(m.no, t.no) ? 1 : t.expired() ? 3 : t.stock <= 0 ? 2 : 0;
					coupons.add(obj("coupon_no", t.no, "coupon_name", t.name, "coupon_type", t.type, "coupon_amount", t.amount,
							"valid_start_time", t.validStart, "valid_end_time", t.validEnd, "get_coupon_status", status));
				}
			}
			return ok(obj("activity_background_pic", a.backgroundPic, "synopsis", a.synopsis,
					"release_start_time", a.releaseStart, "release_end_time", a.releaseEnd, "subitems", coupons));
		});
		server.on("/aspf/homepage/news_check", req -> {
			// the page a scanned coupon link opens asks first whether the coupon may be claimed
			CouponState state = state(req);
			CouponState.Template t = state.templates.get(String.valueOf(req.str("id")));
			if (t == null || !"2".equals(req.str("get_type")) || !t.qr) {
				return fail("1", "优惠券不存在");
			}
			Store.Member m = req.member();
			String refusal = m == null ? "请先登录" : state.refusal(m.no, t);
			return refusal == null ? ok() : fail("2", refusal);
		});
	}

	static CouponState state(BackendServer.Request req) {
		return req.server().store.get(CouponState.class);
	}
}
