/*
 * Replacement back-end server (stubs/server): the member's orders (made by checkout, ShopArea) -
 * the list by type and status tab, an order's details, cancelling an unpaid order (stock and coupons
 * come back), confirming receipt, tracking a shipment, the orders related to one for a refund, and
 * the order messages. The delivery address is the address area's (an order's changed address is
 * AddressState.orderAddresses). Shipping is the seller's work: ship() and track() stand for it.
 * State: ShopState (orders) and OrderState (shipments, messages).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Request;
import backend.ShopState.Order;
import backend.ShopState.OrderLine;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;
import static backend.ShopArea.money;
import static backend.ShopArea.pics;

public class OrderArea {
	/** The status of each tab of the order list after "all": to pay, to ship, to receive, received; the last tab has the others */
	static final List<String> TABS = java.util.Arrays.asList("", ShopState.UNPAID, ShopState.PAID, ShopState.SHIPPED, ShopState.RECEIVED);

	public static void register(BackendServer server) {
		server.on("/aspf/member/orders", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "请先登录");
			}
			int tab = req.num("order_status", 0);
			List<Object> items = new ArrayList<Object>();
			for (Order o : mine(req, m)) {
				boolean listed = tab == 0 || (tab < TABS.size() ? TABS.get(tab).equals(o.status) : !TABS.contains(o.status));
				if (listed && (req.num("order_type", 0) == 0 || String.valueOf(req.num("order_type", 0)).equals(o.type))) {
					items.add(listItem(req, o));
				}
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 10)));
		});
		server.on("/aspf/member/order", req -> {
			Order o = order(req);
			return o == null ? fail("1", "订单不存在") : ok(detail(req, o));
		});
		server.on("/aspf/member/order_cancel", req -> {
			Order o = order(req);
			if (o == null || !ShopState.UNPAID.equals(o.status)) {
				return fail("1", "只能取消待付款的订单");
			}
			ShopState shop = ShopArea.state(req);
			for (OrderLine line : o.lines) {
				if (line.combo && !shop.combos.containsKey(line.goodsCode)) {
					continue; // a member package keeps no stock
				} else if (line.combo) {
					shop.combos.get(line.goodsCode).stock += line.count;
					shop.combos.get(line.goodsCode).sold -= line.count;
				} else {
					shop.products.get(line.goodsCode).sku(line.coderms).stock += line.count;
					shop.products.get(line.goodsCode).sold -= line.count;
				}
			}
			for (ShopState.Coupon c : o.coupons) {
				c.usedBy = null;
			}
			o.status = ShopState.CANCELLED;
			message(req.server(), o, "订单已取消", "订单" + o.no + "已取消");
			return ok();
		});
		server.on("/aspf/member/order_confirm", req -> {
			Order o = order(req);
			if (o == null || !ShopState.SHIPPED.equals(o.status) || !o.status.equals(req.str("order_status"))) {
				return fail("1", "订单状态已变化，请刷新");
			}
			o.status = ShopState.RECEIVED;
			for (Map<String, String> each : o.logistics) {
				track(req.server(), each.get("logistic_no"), "已签收");
			}
			message(req.server(), o, "订单已签收", "订单" + o.no + "已确认收货");
			return ok();
		});
		server.on("/aspf/member/order_logistic", req -> {
			Store.Member m = req.member();
			OrderState.Shipment s = state(req).shipments.get(req.str("logistic_no"));
			String orderNo = req.str("order_no");
			if (m == null || s == null || !s.memberNo.equals(m.no) || orderNo != null && !orderNo.equals(s.orderNo)) {
				return fail("1", "没有该物流单的信息");
			}
			List<Object> items = new ArrayList<Object>();
			for (String[] record : s.records) {
				items.add(obj("logistic_name", s.courier, "logistic_no", s.no, "logistic_code", s.code, "logistic_note", record[0],
						"logistic_time", record[1], "logistic_status", "", "logistic_status_val", record[0]));
			}
			return okList(items);
		});
		server.on("/aspf/member/relate_orders", req -> {
			Order o = order(req);
			if (o == null) {
				return fail("1", "订单不存在");
			}
			// use type "1": every order used for an activation goes with it; else the order's own goods
			List<Object> items = new ArrayList<Object>();
			for (Order each : mine(req, req.member())) {
				if (each == o || "1".equals(req.str("use_type")) && "1".equals(each.useType)) {
					List<Object> singles = new ArrayList<Object>(), combos = new ArrayList<Object>();
					for (OrderLine line : each.lines) {
						(line.combo ? combos : singles).add(line.combo ? obj("combined_name", line.name, "combined_count",
								String.valueOf(line.count), "combined_pic", pics(req, line.goodsCode), "subitems", goods(req, line.contents))
								: goods(req, java.util.Collections.singletonList(line)).get(0));
					}
					items.add(obj("order_no", each.no, "order_type", each.type, "order_status", each.status,
							"order_status_val", each.statusVal(), "use_type", each.useType, "subitems1", singles, "subitems2", combos));
				}
			}
			return okList(items);
		});
		server.on("/aspf/message/services/order_info_get", req -> {
			Store.Member m = req.member();
			List<Object> items = new ArrayList<Object>();
			List<OrderState.Message> all = state(req).messages;
			boolean older = !"desc".equals(req.str("type"));
			for (int i = all.size() - 1; i >= 0 && m != null && items.size() < req.num("size", 8); i--) {
				OrderState.Message msg = all.get(i);
				if (older && msg.memberNo.equals(m.no)) {
					items.add(obj("order_push_id", msg.id, "order_type", msg.type, "serial_no", msg.serialNo,
							"msg_id", String.valueOf(msg.id), "no", m.no, "process_time", msg.time, "title", msg.title,
							"content", msg.content));
				}
				older = older || String.valueOf(msg.id).equals(req.str("msg_id"));
			}
			return okList(items);
		});
	}

	static OrderState state(Request req) {
		return req.server().store.get(OrderState.class);
	}

	/** The member's orders, newest first */
	static List<Order> mine(Request req, Store.Member m) {
		List<Order> orders = new ArrayList<Order>();
		for (Order o : ShopArea.state(req).orders.values()) {
			if (o.memberNo.equals(m.no)) {
				orders.add(0, o);
			}
		}
		return orders;
	}

	/** The asking member's order named by order_no, or null */
	static Order order(Request req) {
		Store.Member m = req.member();
		Order o = ShopArea.state(req).orders.get(req.str("order_no"));
		return m == null || o == null || !o.memberNo.equals(m.no) ? null : o;
	}

	static void message(BackendServer server, Order o, String title, String content) {
		server.store.get(OrderState.class).message(o.memberNo, Integer.parseInt(o.type), o.no, title, content);
	}

	/** The seller sends the paid order: it is on its way to the member (status SHIPPED) with this parcel. */
	public static OrderState.Shipment ship(BackendServer server, String orderNo, String courier, String trackingNo) {
		Order o = server.store.get(ShopState.class).orders.get(orderNo);
		OrderState.Shipment s = server.store.get(OrderState.class).ship(o.memberNo, courier, trackingNo, "已发货");
		s.orderNo = o.no;
		o.status = ShopState.SHIPPED;
		Map<String, String> row = new java.util.LinkedHashMap<String, String>();
		row.put("logistic_name", courier);
		row.put("logistic_code", s.code);
		row.put("logistic_no", s.no);
		o.logistics.add(row);
		message(server, o, "订单已发货", "订单" + o.no + "已由" + courier + "发出，运单号" + trackingNo);
		return s;
	}

	/** A new tracking record of a parcel (the courier's report). */
	public static void track(BackendServer server, String trackingNo, String note) {
		server.store.get(OrderState.class).shipments.get(trackingNo).records.add(0, new String[]{note, Store.now()});
	}

	/** The logistics row of an order's parcel with its latest record */
	static JsonObject logistic(Request req, Map<String, String> row) {
		String[] last = state(req).shipments.get(row.get("logistic_no")).records.get(0);
		return obj("logistic_name", row.get("logistic_name"), "logistic_code", row.get("logistic_code"), "logistic_no",
				row.get("logistic_no"), "logistic_status", "1", "logistic_status_val", last[0], "logistic_time", last[1],
				"logistic_note", last[0]);
	}

	static JsonObject listItem(Request req, Order o) {
		List<Object> lines = new ArrayList<Object>();
		List<String> pics = new ArrayList<String>();
		for (OrderLine line : o.lines) {
			pics.addAll(pics(req, line.goodsCode));
			lines.add(line.combo ? obj("combined_name", line.name, "combined_no", line.goodsCode, "combined_count",
					String.valueOf(line.count), "combined_price", money(line.price), "combined_pic", pics(req, line.goodsCode), "is_gift", "N")
					: goods(req, java.util.Collections.singletonList(line)).get(0));
		}
		JsonObject item = obj("order_no", o.no, "order_date", o.createTime, "order_create_time", o.createTime,
				"raw_amt", money(o.rawAmt), "pay_price", money(o.payPrice), "raw_pv", money(o.totalPv), "pv", money(o.totalPv),
				"order_status", o.status, "order_status_val", o.statusVal(), "pay_url", o.payUrl, "pic", pics,
				"order_source", o.source, "order_type", o.type, "use_status", o.useStatus, "accepter", consignee(req, o)[0],
				"subitems", lines);
		if (!o.logistics.isEmpty()) {
			JsonObject last = logistic(req, o.logistics.get(o.logistics.size() - 1));
			for (String key : last.keySet()) {
				item.add(key, last.get(key));
			}
		}
		return item;
	}

	/** Goods lines as the app reads them (list rows, details, related orders) */
	static List<Object> goods(Request req, List<OrderLine> lines) {
		List<Object> items = new ArrayList<Object>();
		for (OrderLine line : lines) {
			items.add(obj("goods_code", line.goodsCode, "goods_coderms", line.coderms, "goods_name", line.name,
					"goods_price", money(line.price), "goods_pv", money(line.pv), "goods_count", String.valueOf(line.count),
					"attr_item_name", line.attr, "goods_pic", pics(req, line.goodsCode), "is_gift", "N", "order_no", ""));
		}
		return items;
	}

	/** Consignee, phone and address of the order: the changed address, else the one chosen at checkout */
	static String[] consignee(Request req, Order o) {
		AddressArea.AddressState addresses = req.server().store.get(AddressArea.AddressState.class);
		JsonObject a = addresses.orderAddresses.get(o.no);
		List<JsonObject> own = addresses.addresses.get(o.memberNo);
		if (a == null && own != null) {
			a = AddressArea.find(own, o.addressId);
		}
		if (a == null) {
			return new String[]{"", "", ""};
		}
		StringBuilder where = new StringBuilder();
		for (String key : new String[]{"province_lv1_name", "province_lv2_name", "district", "consign_addr"}) {
			where.append(a.has(key) ? a.get(key).getAsString() : "");
		}
		return new String[]{a.get("accepter").getAsString(), a.get("mobilephone").getAsString(), where.toString()};
	}

	static JsonObject detail(Request req, Order o) {
		OrderState state = state(req);
		List<Object> goods = new ArrayList<Object>(), combos = new ArrayList<Object>(), coupons = new ArrayList<Object>();
		List<Object> cases = new ArrayList<Object>(), gifts = new ArrayList<Object>(), logistics = new ArrayList<Object>();
		for (OrderLine line : o.lines) {
			JsonObject item = line.combo ? obj("combined_no", line.goodsCode, "combined_name", line.name, "combined_price",
					money(line.price), "combined_pv", money(line.pv), "combined_count", String.valueOf(line.count),
					"combined_pic", pics(req, line.goodsCode), "subitems", goods(req, line.contents))
					: (JsonObject) goods(req, java.util.Collections.singletonList(line)).get(0);
			item.addProperty("detail_id", o.no + "-" + o.lines.indexOf(line));
			item.addProperty("service_no", line.serviceNo);
			item.addProperty("apply_service", AfterSalesArea.applyService(o, line));
			(line.combo ? combos : goods).add(item);
			for (int i = 0; line.combo && i < line.contents.size(); i++) {
				item.getAsJsonArray("subitems").get(i).getAsJsonObject().addProperty("service_no", line.contents.get(i).serviceNo);
				item.getAsJsonArray("subitems").get(i).getAsJsonObject().addProperty("apply_service",
						AfterSalesArea.applyService(o, line.contents.get(i)));
			}
			for (Map.Entry<String, Integer> g : line.gifts.entrySet()) {
				gifts.add(obj("gift_detail_id", o.no + "-" + g.getKey(), "buy_goods_code", line.goodsCode, "gift_goods_code", "",
						"gift_goods_name", g.getKey(), "gift_goods_pic", ShopArea.pic(req, "GIFT"), "gift_goods_count",
						String.valueOf(g.getValue()), "gift_goods_price", "0", "gift_apply_service", "-1", "order_no", o.no));
			}
		}
		for (ShopState.Coupon c : o.coupons) {
			coupons.add(obj("coupon_name", c.name, "coupon_amount", ShopArea.plain(c.amount)));
		}
		for (OrderState.Case c : state.cases.values()) {
			if (c.orderNo.equals(o.no)) {
				boolean over = OrderState.DONE.equals(c.status) || OrderState.CLOSED.equals(c.status) || OrderState.CANCELLED.equals(c.status);
				cases.add(obj("process_type", over ? "1" : "0", "process_type_val", over ? "售后已结束" : "售后处理中",
						"process_service_no", c.no));
			}
		}
		for (Map<String, String> row : o.logistics) {
			logistics.add(logistic(req, row));
		}
		String[] consignee = consignee(req, o);
		boolean editable = ShopState.UNPAID.equals(o.status) || ShopState.PAID.equals(o.status);
		return obj("order_no", o.no, "order_date", o.createTime, "consignee", consignee[0], "tel", consignee[1],
				"consign_addr", consignee[2], "use_by_name", "", "raw_amt", money(o.rawAmt), "pay_price", money(o.payPrice),
				"pay_amt", money(o.payAmt), "pay_url", o.payUrl, "is_can_edit", editable ? "Y" : "N", "total_pv", money(o.totalPv),
				"freight", money(o.freight), "order_type", o.type, "use_type", o.useType, "order_source", o.source,
				"order_status", o.status, "order_status_val", o.statusVal(), "message", o.comment, "subitems1", goods,
				"subitems2", combos, "subitems3", coupons, "subitems", cases, "subitems5", gifts, "logistics", logistics);
	}
}
