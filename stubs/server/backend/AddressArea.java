/*
 * Replacement back-end server (stubs/server): the member's delivery addresses (list, add, edit,
 * delete, the one default), the phone regions/operators the address form picks from (seeded), and
 * changing a placed order's delivery address (pay password and SMS code checked by DialogArea).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.okList;

public class AddressArea {
	/** Seeded operators: zone code, zone name, then msp id and name pairs */
	static final String[] FIELDS = {"accepter", "province_no", "province_lv1_name", "province_lv2_name", "district",
			"mobilephone", "telephone", "post_code", "consign_addr", "msp_id"};

	public static class AddressState {
		/** member no -> that member's addresses, oldest first */
		public final Map<String, List<JsonObject>> addresses = new HashMap<String, List<JsonObject>>();
		/** order no -> the delivery address the member changed it to (the orders read their consignee here) */
		public final Map<String, JsonObject> orderAddresses = new LinkedHashMap<String, JsonObject>();

		public List<JsonObject> of(Store.Member m) {
			if (!addresses.containsKey(m.no)) {
				addresses.put(m.no, new ArrayList<JsonObject>());
			}
			return addresses.get(m.no);
		}
	}

	public static void register(BackendServer server) {
		server.on("/aspf/member/consign_addrs", req -> {
			Store.Member m = req.member();
			return m == null ? fail("1", "Not logged in") : okList(req.server().store.get(AddressState.class).of(m));
		});
		server.on("/aspf/member/consign_addr_add", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "Not logged in");
			}
			JsonObject address = obj("address_id", req.server().store.newId("A"), "addr_status", "N");
			String wrong = fill(address, req);
			if (wrong != null) {
				return fail("1", wrong);
			}
			List<JsonObject> list = req.server().store.get(AddressState.class).of(m);
			list.add(address);
			makeDefault(list, address, req.str("addr_status"));
			return ok(obj("address_id", address.get("address_id").getAsString()));
		});
		server.on("/aspf/member/consign_addr_edit", req -> {
			Store.Member m = req.member();
			JsonObject address = m == null ? null : find(req.server().store.get(AddressState.class).of(m), req.str("address_id"));
			if (address == null) {
				return fail("1", "No such address");
			}
			JsonObject changed = address.deepCopy();
			String wrong = fill(changed, req);
			if (wrong != null) {
				return fail("1", wrong);
			}
			for (String key : changed.keySet()) {
				address.add(key, changed.get(key));
			}
			makeDefault(req.server().store.get(AddressState.class).of(m), address, req.str("addr_status"));
			return ok(obj("address_id", address.get("address_id").getAsString()));
		});
		server.on("/aspf/member/consign_addr_delete", req -> {
			Store.Member m = req.member();
			List<JsonObject> list = m == null ? null : req.server().store.get(AddressState.class).of(m);
			JsonObject address = list == null ? null : find(list, req.str("address_id"));
			if (address == null) {
				return fail("1", "No such address");
			}
			list.remove(address);
			return ok();
		});
		server.on("/aspf/mall/update_addr", req -> {
			Store.Member m = req.member();
			JsonObject address = m == null ? null : find(req.server().store.get(AddressState.class).of(m), req.str("address_id"));
			if (address == null) {
				return fail("1", "No such address");
			}
			if (req.str("order_no") == null || req.str("order_no").isEmpty()) {
				return fail("1", "No order given");
			}
			if ("1".equals(m.userType)) {
				JsonObject wrong = DialogArea.checkPayPwd(m, req.str("pay_pwd"));
				if (wrong != null) {
					return wrong;
				}
			}
			if (!DialogArea.useCode(req.server(), req.str("key_type"), m.mobile, req.str("key_value"))) {
				return fail("1", "验证码错误");
			}
			req.server().store.get(AddressState.class).orderAddresses.put(req.str("order_no"), address.deepCopy());
			return ok();
		});
	}

	/** Copies the sent fields into the address (absent optional ones stay); the message of a missing required one, else null */
	static String fill(JsonObject address, BackendServer.Request req) {
		for (String key : FIELDS) {
			if (req.str(key) != null) {
				address.addProperty(key, req.str(key));
			}
		}
		for (String key : new String[]{"accepter", "province_lv1_name", "province_lv2_name", "mobilephone", "consign_addr"}) {
			if (!address.has(key) || address.get(key).getAsString().trim().isEmpty()) {
				return "Missing " + key;
			}
		}
		address.addProperty("choose_msp_name", "");
		for (com.google.gson.JsonElement zone : AccountArea.operators().getAsJsonArray("items")) {
			for (com.google.gson.JsonElement msp : zone.getAsJsonObject().getAsJsonArray("subitems")) {
				if (address.has("msp_id") && msp.getAsJsonObject().get("msp_id").equals(address.get("msp_id"))) {
					address.add("choose_msp_name", msp.getAsJsonObject().get("msp_name"));
				}
			}
		}
		return null;
	}

	/** One default address per member: "Y" moves the default here */
	static void makeDefault(List<JsonObject> list, JsonObject address, String status) {
		if ("Y".equals(status)) {
			for (JsonObject each : list) {
				each.addProperty("addr_status", each == address ? "Y" : "N");
			}
		}
	}

	static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject address : list) {
			if (address.get("address_id").getAsString().equals(id)) {
				return address;
			}
		}
		return null;
	}
}
