/*
 * State of the replacement back-end server's order and after-sales areas (part of stubs/server, see
 * OrderArea and AfterSalesArea): the shipments (of orders and of after-sales cases) with their
 * tracking records, the members' order messages, and the after-sales cases opened on order lines.
 * The orders themselves are ShopState's (checkout creates them).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderState {
	/** process_status of a case: the details offer cancelling in "0"-"2" and closing in "9" */
	public static final String REVIEW = "0", RETURN = "1", RETURNED = "2", HANDLING = "3", DONE = "9", CANCELLED = "8",
			CLOSED = "10";

	/** A parcel on its way: to the member (an order, a case's goods) or back from the member (a return) */
	public static class Shipment {
		public String no, code, courier, memberNo, orderNo = "", serviceNo = "";
		/** tracking records, newest first: note and time */
		public final List<String[]> records = new ArrayList<String[]>();
	}

	/** A notice in the member's order messages; type is the order's type, 0 for an after-sales case */
	public static class Message {
		public int id, type;
		public String memberNo, serialNo, title, content, time = Store.now();
	}

	/** A step of a case; opertype is what the member may do on it ("" nothing), cleared once done */
	public static class Step {
		public String id, title, content = "", time = Store.now(), opertype = "", opertypeVal = "", pics = "";
		public String logisticName = "", logisticNo = "", logisticCode = "", referAmount = "", payUrl = "";
	}

	/** An after-sales case on one order line (a product, a combo set, or a product of a set) */
	public static class Case {
		public String no, memberNo, orderNo, applyType, reason, comment = "", pics = "", addressId = "";
		public ShopState.OrderLine line;
		/** pieces applied for, pieces the seller got back */
		public int count, received;
		public String status = REVIEW, applyTime = Store.now();
		public double fee;
		public boolean paid;
		/** newest first */
		public final List<Step> steps = new ArrayList<Step>();
	}

	public final Map<String, Shipment> shipments = new LinkedHashMap<String, Shipment>();
	public final List<Message> messages = new ArrayList<Message>();
	public final Map<String, Case> cases = new LinkedHashMap<String, Case>();
	/** order no -> the amount refunded on it so far */
	public final Map<String, Double> refunded = new LinkedHashMap<String, Double>();

	public void message(String memberNo, int type, String serialNo, String title, String content) {
		Message m = new Message();
		m.id = messages.size() + 1;
		m.memberNo = memberNo;
		m.type = type;
		m.serialNo = serialNo;
		m.title = title;
		m.content = content;
		messages.add(m);
	}

	public Shipment ship(String memberNo, String courier, String trackingNo, String note) {
		Shipment s = new Shipment();
		s.no = trackingNo;
		s.code = trackingNo;
		s.courier = courier;
		s.memberNo = memberNo;
		s.records.add(new String[]{note, Store.now()});
		shipments.put(trackingNo, s);
		return s;
	}
}
