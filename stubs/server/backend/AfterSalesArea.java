/*
 * Replacement back-end server (stubs/server): after-sales cases on order lines - the reasons, applying
 * for a refund, an exchange or a repair, the orders a member may apply on, the member's cases and
 * each case's steps, and what the member does on a step: sending the goods back (and correcting the
 * parcel), agreeing to a refund amount, paying a repair fee from the wallet or the e-currency,
 * ending a return, cancelling and closing a case. Reviewing, receiving the goods, quoting a repair
 * fee and sending goods are the seller's work: review(), received(), quote() and ship() stand for it.
 * The repair fee's pay page (/pay/service) stands for an outside payment service: it takes no
 * payment; only a test's own call (paid()) marks a fee paid. State: OrderState.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Request;
import backend.OrderState.Case;
import backend.OrderState.Step;
import backend.ShopState.Order;
import backend.ShopState.OrderLine;

import static backend.BackendServer.fail;
import static backend.BackendServer.empty;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;
import static backend.ShopArea.money;
import static backend.ShopArea.pics;

public class AfterSalesArea {
	/** apply_type "1" refund, "2" exchange, "3" repair: its name, how it is handled, its code in apply_service */
	static final String[] TYPES = {"", "退款", "换货", "返修"}, HANDLING = {"", "退货退款", "换货", "返修"}, CODES = {"", "3", "2", "0"};
	/** Seeded reasons: apply type, reason code (apply_reason), reason name */
	static final String[][] REASONS = {{"1", "11", "Quality problem"}, {"1", "12", "Wrong goods sent"},
			{"1", "13", "No longer wanted"}, {"2", "21", "Wrong size or colour"}, {"2", "22", "Quality problem"},
			{"3", "31", "Does not work"}, {"3", "32", "Damaged in use"}};

	public static void register(BackendServer server) {
		server.on("/aspf/member/order/service_reason", req -> {
			List<Object> items = new ArrayList<Object>();
			for (String[] r : REASONS) {
				if (r[0].equals(req.str("apply_type"))) {
					items.add(obj("apply_reason", r[1], "reason_name", r[2]));
				}
			}
			return okList(items);
		});
		server.on("/aspf/member/order/service_apply", req -> {
			Order o = OrderArea.order(req);
			OrderLine line = o == null ? null : line(o, req.str("goods_code"), req.str("goods_coderms"), req.str("combined_no"));
			int type = req.num("apply_type", 0);
			int count = req.num("apply_count", 0);
			String reason = reason(req.str("apply_type"), req.str("apply_reason"));
			if (line == null) {
				return fail("1", "订单中没有该商品");
			} else if (type < 1 || type > 3 || !Arrays.asList(applyService(o, line).split(",")).contains(CODES[type])) {
				return fail("1", "该商品不能申请" + (type < 1 || type > 3 ? "售后" : TYPES[type]));
			} else if (count < 1 || count > line.count) {
				return fail("1", "申请数量应在1到" + line.count + "之间");
			} else if (reason == null) {
				return fail("1", "请选择原因");
			} else if (type != 1 && address(req, req.str("address_id")) == null) {
				return fail("1", "请选择收货地址");
			} else if (!uploaded(req, req.str("service_pic"))) {
				return fail("1", "图片未上传");
			}
			Case c = new Case();
			c.no = req.server().store.newId("F");
			c.memberNo = o.memberNo;
			c.orderNo = o.no;
			c.applyType = String.valueOf(type);
			c.line = line;
			c.count = count;
			c.reason = reason;
			c.comment = req.str("service_comment") == null ? "" : req.str("service_comment");
			c.pics = req.str("service_pic") == null ? "" : req.str("service_pic");
			c.addressId = req.str("address_id") == null ? "" : req.str("address_id");
			line.serviceNo = c.no;
			state(req).cases.put(c.no, c);
			step(req.server(), c, "提交申请", TYPES[type] + " " + line.name + " ×" + count + "：" + c.comment, "", "").pics = c.pics;
			JsonObject reply = ok();
			reply.addProperty("data_string", c.no);
			return reply;
		});
		server.on("/aspf/member/order/service_list", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "请先登录");
			}
			List<Object> items = new ArrayList<Object>();
			for (Order o : OrderArea.mine(req, m)) {
				boolean served = ShopState.PAID.equals(o.status) || ShopState.SHIPPED.equals(o.status) || ShopState.RECEIVED.equals(o.status);
				for (Case c : state(req).cases.values()) {
					served |= c.orderNo.equals(o.no);
				}
				if (served) {
					List<Object> goods = new ArrayList<Object>(), combos = new ArrayList<Object>();
					for (OrderLine line : o.lines) {
						JsonObject item = line.combo ? obj("combined_no", line.goodsCode, "combined_name", line.name,
								"combined_pic", pics(req, line.goodsCode), "combined_count", String.valueOf(line.count),
								"combined_price", money(line.price), "subitems", OrderArea.goods(req, line.contents))
								: (JsonObject) OrderArea.goods(req, java.util.Collections.singletonList(line)).get(0);
						item.addProperty("service_no", line.serviceNo);
						item.addProperty("apply_service", applyService(o, line));
						for (int i = 0; i < line.contents.size(); i++) {
							item.getAsJsonArray("subitems").get(i).getAsJsonObject().addProperty("service_no", line.contents.get(i).serviceNo);
							item.getAsJsonArray("subitems").get(i).getAsJsonObject().addProperty("apply_service",
									applyService(o, line.contents.get(i)));
						}
						(line.combo ? combos : goods).add(item);
					}
					items.add(obj("order_no", o.no, "order_status", o.status, "order_status_val", o.statusVal(), "order_type", o.type,
							"use_type", o.useType, "order_source", o.source, "subitems1", goods, "subitems2", combos,
							"subitems5", new ArrayList<Object>()));
				}
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 10)));
		});
		server.on("/aspf/member/order/service_process", req -> {
			Store.Member m = req.member();
			List<Object> items = new ArrayList<Object>();
			for (Case c : state(req).cases.values()) {
				if (m != null && c.memberNo.equals(m.no)) {
					JsonObject item = obj("service_no", c.no, "process_status", c.status, "process_status_val", statusVal(c));
					item.add(c.line.combo ? "subitems1" : "subitems2", BackendServer.json(java.util.Collections.singletonList(goods(req, c))));
					items.add(0, item);
				}
			}
			return okList(Store.page(items, req.num("page_no", 1), req.num("page_size", 10)));
		});
		server.on("/aspf/member/order/service_view", req -> {
			Case c = mine(req);
			if (c == null) {
				return fail("1", "售后单不存在");
			}
			List<Object> steps = new ArrayList<Object>();
			for (Step s : c.steps) {
				steps.add(obj("ser_det_id", s.id, "service_process_title_val", s.title, "title", s.title, "content", s.content,
						"process_time", s.time, "show_color", steps.isEmpty() ? "Y" : "N", "quality_pic", s.pics,
						"service_process_opertype", s.opertype, "oper_type", s.opertype, "service_process_opertype_val", s.opertypeVal,
						"logistic_name", s.logisticName, "logistic_no", s.logisticNo, "logistic_code", s.logisticCode,
						"pay_url", s.payUrl, "refer_amount", s.referAmount));
			}
			JsonObject a = address(req, c.addressId);
			JsonObject item = obj("service_no", c.no, "apply_type", c.applyType, "apply_type_val", TYPES[type(c)],
					"process_type", c.applyType, "process_type_val", HANDLING[type(c)], "apply_time", c.applyTime,
					"apply_reason", c.reason, "process_status", c.status, "process_status_val", statusVal(c),
					"accepter", a == null ? "" : a.get("accepter"), "mobilephone", a == null ? "" : a.get("mobilephone"),
					"address", a == null ? "" : a.get("consign_addr"), "subitems1", steps);
			item.add(c.line.combo ? "subitems3" : "subitems2", BackendServer.json(java.util.Collections.singletonList(goods(req, c))));
			return ok(item);
		});
		server.on("/aspf/member/order/service_logistic", req -> {
			Case c = mine(req);
			Step s = open(c, req.str("ser_det_id"), "0", "5");
			String no = req.str("logistic_no");
			if (s == null) {
				return fail("1", "该售后单现在不需要寄回商品");
			} else if (no == null || !no.matches("[a-zA-Z0-9]{1,20}") || empty(req.str("logistic_name"))) {
				return fail("1", "请填写物流公司和物流单号");
			} else if (type(c) != 1 && !empty(req.str("address_id")) && address(req, req.str("address_id")) == null) {
				return fail("1", "请选择收货地址");
			} else if (!uploaded(req, req.str("pic"))) {
				return fail("1", "图片未上传");
			}
			if (!empty(req.str("address_id"))) {
				c.addressId = req.str("address_id");
			}
			s.opertype = "";
			c.status = OrderState.RETURNED;
			state(req).ship(c.memberNo, req.str("logistic_name"), no, "买家已寄出").serviceNo = c.no;
			Step sent = step(req.server(), c, "买家已寄回商品", req.str("comments"), "3", "修改物流信息");
			sent.logisticName = req.str("logistic_name");
			sent.logisticNo = no;
			sent.logisticCode = no;
			sent.pics = req.str("pic") == null ? "" : req.str("pic");
			return ok();
		});
		server.on("/aspf/member/order/update_logistic", req -> {
			Case c = mine(req);
			Step s = open(c, req.str("ser_det_id"), "3");
			String no = req.str("logistic_no");
			if (s == null) {
				return fail("1", "商家已收到商品，物流信息不能再修改");
			} else if (no == null || !no.matches("[a-zA-Z0-9]{1,20}") || empty(req.str("logistic_name"))) {
				return fail("1", "请填写物流公司和物流单号");
			} else if (!uploaded(req, req.str("pic"))) {
				return fail("1", "图片未上传");
			}
			state(req).shipments.remove(s.logisticNo);
			state(req).ship(c.memberNo, req.str("logistic_name"), no, "买家已寄出").serviceNo = c.no;
			s.logisticName = req.str("logistic_name");
			s.logisticNo = no;
			s.logisticCode = no;
			s.content = req.str("comments") == null ? "" : req.str("comments");
			s.pics = req.str("pic") == null ? s.pics : req.str("pic");
			s.time = Store.now();
			return ok();
		});
		server.on("/aspf/member/order/confirm_amount", req -> {
			Case c = mine(req);
			Step s = open(c, req.str("ser_det_id"), "2", "4");
			String result = req.str("confirm_result");
			if (s == null || "2".equals(s.opertype) && !"0".equals(result)) {
				return fail("1", "该步骤已处理");
			}
			boolean fee = "2".equals(s.opertype);
			s.opertype = "";
			if ("1".equals(result)) {
				// refunds go to the wallet (its records have a refund kind), whichever balance paid the order
				BigDecimal amount = new BigDecimal(s.referAmount);
				Order o = ShopArea.state(req).orders.get(c.orderNo);
				state(req).refunded.merge(o.no, amount.doubleValue(), Double::sum);
				MoneyArea.walletChange(req.server().store.get(MoneyArea.State.class), c.memberNo, amount, "7", c.no);
				c.status = OrderState.DONE;
				step(req.server(), c, "退款成功", "￥" + s.referAmount + "已退回钱包", "", "");
			} else {
				step(req.server(), c, fee ? "买家不同意支付维修费用" : "买家不同意退款金额", "客服将与您联系", "", "");
			}
			return ok();
		});
		server.on("/aspf/member/order/service_alipay", req -> {
			Case c = mine(req);
			Step s = open(c, null, "2");
			if (s == null) {
				return fail("1", "该售后单没有待支付的费用");
			}
			JsonObject wrong = DialogArea.checkPayPwd(req.member(), req.str("pay_pwd"));
			if (wrong != null) {
				return wrong;
			}
			MoneyArea.State money = req.server().store.get(MoneyArea.State.class);
			boolean contract = "2".equals(req.str("pay_source"));
			BigDecimal due = new BigDecimal(s.referAmount);
			if ((contract ? money.contract(c.memberNo) : money.wallet(c.memberNo)).compareTo(due) < 0) {
				return fail("1", contract ? "合同款余额不足" : "钱包余额不足");
			}
			if (contract) {
				MoneyArea.contractChange(money, c.memberNo, due.negate(), "5", "2", c.no, c.memberNo);
			} else {
				MoneyArea.walletChange(money, c.memberNo, due.negate(), "1", c.no);
			}
			paid(req.server(), c.no);
			return ok();
		});
		server.on("/aspf/member/order/end_deliver", req -> {
			Case c = mine(req);
			Step s = open(c, req.str("ser_det_id"), "5");
			if (s == null) {
				return fail("1", "该步骤已处理");
			}
			s.opertype = "";
			c.count = c.received;
			step(req.server(), c, "买家结束发货", "按收到的" + c.count + "件处理", "", "");
			handle(req.server(), c);
			return ok();
		});
		server.on("/aspf/member/order/service_cancel", req -> {
			Case c = mine(req);
			if (c == null || !Arrays.asList(OrderState.REVIEW, OrderState.RETURN, OrderState.RETURNED).contains(c.status)) {
				return fail("1", "该售后单不能取消");
			}
			c.status = OrderState.CANCELLED;
			c.line.serviceNo = "";
			for (Step s : c.steps) {
				s.opertype = "";
			}
			step(req.server(), c, "售后已取消", "", "", "");
			return ok();
		});
		server.on("/aspf/member/order/service_close", req -> {
			Case c = mine(req);
			if (c == null || !OrderState.DONE.equals(c.status)) {
				return fail("1", "该售后单还未处理完");
			}
			c.status = OrderState.CLOSED;
			step(req.server(), c, "售后已关闭", "", "", "");
			return ok();
		});
		server.on("/pay/service", req -> {
			Case c = state(req).cases.get(req.str("service_no"));
			return c == null ? fail("404", "no such case") : ShopArea.page(req, "快捷支付", "<p>" + c.no + ": ￥" + money(c.fee)
					+ " - " + (c.paid ? "已支付" : "待支付") + "</p><p>The payment service is not part of this server: no payment is taken here.</p>");
		});
	}

	static OrderState state(Request req) {
		return req.server().store.get(OrderState.class);
	}

	/**
	 * What after-sales the line offers, as the screens read apply_service: "1" a case is open on it
	 * (its progress), else the codes that may be applied for ("0" repair, "2" exchange, "3" refund):
	 * a refund once paid, all three once sent; "-1" none.
	 */
	static String applyService(Order o, OrderLine line) {
		if (!line.serviceNo.isEmpty()) {
			return "1";
		}
		return ShopState.PAID.equals(o.status) ? "3" : ShopState.SHIPPED.equals(o.status) || ShopState.RECEIVED.equals(o.status) ? "0,2,3" : "-1";
	}

	/** The order line named: a combo set (goods_code is its no), a product of a set, or a product variant */
	static OrderLine line(Order o, String code, String coderms, String comboNo) {
		for (OrderLine line : o.lines) {
			if (!empty(comboNo) && line.combo && line.goodsCode.equals(comboNo)) {
				if (comboNo.equals(code)) {
					return line;
				}
				for (OrderLine content : line.contents) {
					if (content.goodsCode.equals(code)) {
						return content;
					}
				}
			} else if (empty(comboNo) && !line.combo && line.goodsCode.equals(code) && (empty(coderms) || line.coderms.equals(coderms))) {
				return line;
			}
		}
		return null;
	}

	static String reason(String type, String code) {
		for (String[] r : REASONS) {
			if (r[0].equals(type) && r[1].equals(code)) {
				return r[2];
			}
		}
		return null;
	}


	static int type(Case c) {
		return Integer.parseInt(c.applyType);
	}

	/** Whether every picture of the comma list was uploaded to this server */
	static boolean uploaded(Request req, String pics) {
		for (String pic : ShopArea.split(pics)) {
			if (!req.server().store.get(MainState.class).pictures.containsKey(pic)) {
				return false;
			}
		}
		return true;
	}

	static JsonObject address(Request req, String id) {
		Store.Member m = req.member();
		List<JsonObject> own = m == null ? null : req.server().store.get(AddressArea.AddressState.class).addresses.get(m.no);
		return own == null || empty(id) ? null : AddressArea.find(own, id);
	}

	/** The asking member's case named by service_no, or null */
	static Case mine(Request req) {
		Store.Member m = req.member();
		Case c = state(req).cases.get(req.str("service_no"));
		return m == null || c == null || !c.memberNo.equals(m.no) ? null : c;
	}

	/** The case's step waiting for one of these actions (the step with this id, or any when id is null) */
	static Step open(Case c, String id, String... opertypes) {
		for (Step s : c == null ? new ArrayList<Step>() : c.steps) {
			if ((id == null || s.id.equals(id)) && Arrays.asList(opertypes).contains(s.opertype)) {
				return s;
			}
		}
		return null;
	}

	static String statusVal(Case c) {
		switch (c.status) {
			case OrderState.REVIEW:
				return "待审核";
			case OrderState.RETURN:
				return "待寄回商品";
			case OrderState.RETURNED:
				return "商品已寄回";
			case OrderState.HANDLING:
				return "处理中";
			case OrderState.DONE:
				return "已完成";
			case OrderState.CANCELLED:
				return "已取消";
			default:
				return "已关闭";
		}
	}

	/** The case's goods as the app reads them: one product with the count applied for, or one set */
	static JsonObject goods(Request req, Case c) {
		OrderLine l = c.line;
		return l.combo ? obj("detail_type", "1", "combined_no", l.goodsCode, "combined_name", l.name, "combined_pic",
				pics(req, l.goodsCode), "combined_price", money(l.price), "combined_count", String.valueOf(c.count))
				: obj("detail_type", "0", "goods_code", l.goodsCode, "goods_coderms", l.coderms, "goods_name", l.name,
				"attr_item_name", l.attr, "goods_pic", pics(req, l.goodsCode), "goods_price", money(l.price),
				"apply_count", String.valueOf(c.count), "goods_count", String.valueOf(c.count));
	}

	/** Adds a step (newest first) and tells the member in the order messages */
	static Step step(BackendServer server, Case c, String title, String content, String opertype, String opertypeVal) {
		Step s = new Step();
		s.id = server.store.newId("SD");
		s.title = title;
		s.content = content == null ? "" : content;
		s.opertype = opertype;
		s.opertypeVal = opertypeVal;
		c.steps.add(0, s);
		server.store.get(OrderState.class).message(c.memberNo, 0, c.no, title, "售后单" + c.no + "：" + title);
		return s;
	}

	static Case find(BackendServer server, String serviceNo, String... statuses) {
		Case c = server.store.get(OrderState.class).cases.get(serviceNo);
		if (c == null || !Arrays.asList(statuses).contains(c.status)) {
			throw new IllegalStateException("case " + serviceNo + " is not in status " + Arrays.toString(statuses));
		}
		return c;
	}

	/** The goods are back (or the member ended the return): a refund asks the member to agree to its amount. */
	static void handle(BackendServer server, Case c) {
		c.status = OrderState.HANDLING;
		step(server, c, "商家已收到商品", "共" + c.count + "件", "", "");
		if (type(c) == 1) {
			Order o = server.store.get(ShopState.class).orders.get(c.orderNo);
			double left = o.payAmt - server.store.get(OrderState.class).refunded.getOrDefault(o.no, 0.0);
			step(server, c, "确认退款金额", "退款将退回钱包", "4", "确认退款金额").referAmount = money(Math.max(0, Math.min(c.line.price * c.count, left)));
		}
	}

	// ---- the seller's work ----

	/** The seller reviews a new case: approved, the goods are to be sent back (a refund of unsent goods is handled at once). */
	public static void review(BackendServer server, String serviceNo, boolean approve) {
		Case c = find(server, serviceNo, OrderState.REVIEW);
		Order o = server.store.get(ShopState.class).orders.get(c.orderNo);
		if (!approve) {
			c.status = OrderState.DONE;
			step(server, c, "审核未通过", "", "", "");
		} else if (type(c) == 1 && ShopState.PAID.equals(o.status)) {
			step(server, c, "审核通过", "商品未发货，无需寄回", "", "");
			handle(server, c);
		} else {
			c.status = OrderState.RETURN;
			step(server, c, "审核通过，请寄回商品", "", "0", "填写物流信息");
		}
	}

	/** The seller got the returned parcel with these pieces; fewer than applied for asks the member for the rest. */
	public static void received(BackendServer server, String serviceNo, int pieces) {
		Case c = find(server, serviceNo, OrderState.RETURNED);
		for (Step s : c.steps) {
			s.opertype = "3".equals(s.opertype) ? "" : s.opertype;
		}
		c.received += pieces;
		if (c.received < c.count) {
			step(server, c, "商家收到" + c.received + "件商品", "少于申请的" + c.count + "件，请补寄或结束发货", "5", "退货补发");
		} else {
			handle(server, c);
		}
	}

	/** The seller quotes the fee of a repair: the member pays it or refuses. */
	public static void quote(BackendServer server, String serviceNo, double fee) {
		Case c = find(server, serviceNo, OrderState.HANDLING);
		c.fee = fee;
		Step s = step(server, c, "支付维修费用", "维修费用￥" + money(fee), "2", "支付");
		s.referAmount = money(fee);
		s.payUrl = "http://127.0.0.1:" + server.port() + BackendServer.PREFIX + "/pay/service?service_no=" + c.no;
	}

	/** The repair fee is paid (by a balance, or by the payment service: a test's own call). */
	public static void paid(BackendServer server, String serviceNo) {
		Case c = find(server, serviceNo, OrderState.HANDLING);
		for (Step s : c.steps) {
			s.opertype = "2".equals(s.opertype) ? "" : s.opertype;
		}
		c.paid = true;
		step(server, c, "维修费用已支付", "￥" + money(c.fee), "", "");
	}

	/** The seller sends the exchanged or repaired goods back: the case is done. */
	public static OrderState.Shipment ship(BackendServer server, String serviceNo, String courier, String trackingNo) {
		Case c = find(server, serviceNo, OrderState.HANDLING);
		OrderState.Shipment parcel = server.store.get(OrderState.class).ship(c.memberNo, courier, trackingNo, "商家已发货");
		parcel.serviceNo = c.no;
		c.status = OrderState.DONE;
		Step s = step(server, c, "商家已寄出商品", courier + " " + trackingNo, "1", "查看物流");
		s.logisticName = courier;
		s.logisticNo = trackingNo;
		s.logisticCode = trackingNo;
		return parcel;
	}
}
