/*
 * Replacement back-end server (stubs/server): what the app's start and MyApplication's loaders ask
 * for - the member dictionary (labels, configs, feature modules), region data, prize types, the
 * ID-card archive status, the AES keys for secure links and the splash picture for the screen size
 * sent. All of it is seeded catalogue data, except the archive status, which is the member's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static backend.BackendServer.empty;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

public class StartArea {
	/** Version of the region data below; the app's bundled prov.TXT is version 1 */
	static final int AREA_VERSION = 2;
	/** AES key material: the base key unlocks the link key, which the server hands out encrypted */
	static final String BASE_KEY = "B4seKey012345678";
	static final String BASE_IV = "B4seIv9876543210";
	static final String LINK_KEY = "L1nkKey012345678";
	static final String LINK_IV = "L1nkIv8765432101";
	/** Seconds the splash screen shows its picture */
	public static final int SPLASH_KEEP_TIME = 5;

	public static void register(BackendServer server) {
		server.on("/aspf/member/dictionary", req -> dictionary());
		server.on("/aspf/member/province_city", req -> {
			JsonObject reply = ok();
			if (req.num("area_version", 1) < AREA_VERSION) {
				reply.addProperty("data_string", regions().toString());
			}
			return reply;
		});
		server.on("/aspf/member/prize_all", req -> {
			JsonObject reply = ok();
			for (int i = 1; i <= 8; i++) {
				reply.getAsJsonArray("items").add(obj("prize_type", String.valueOf(i), "prize_name", "Prize " + i));
			}
			return reply;
		});
		server.on("/aspf/member/archives/card_status", req -> {
			Store.Member m = req.member();
			if (m == null) {
				return fail("1", "not logged in");
			}
			return ok(obj("archives_card_status", m.extra.getOrDefault("archives_card_status", "-1"),
					"card_type", m.extra.getOrDefault("card_type", "1"),
					"card_type_val", m.extra.getOrDefault("card_type_val", "ID card"),
					"card_no", m.extra.getOrDefault("card_no", ""), "name", m.extra.getOrDefault("name", "")));
		});
		server.on("/aspf/member/login_splash_screen", req -> {
			if (empty(req.str("measure"))) {
				return fail("1", "No screen size");
			}
			return ok(obj("pic_url", ShopArea.pic(req, "splash_" + req.str("measure")), "keep_time", SPLASH_KEEP_TIME,
					"redirect_url", MainArea.url(req, "/pages/faq.html")));
		});
		server.on("/common/aes/base", req -> ok(obj("secure_key", BASE_KEY, "iv_vector", BASE_IV, "key_version", "1")));
		server.on("/common/aes/info", req -> ok(obj("secure_key_data", encrypt(LINK_KEY + "," + LINK_IV, BASE_KEY, BASE_IV),
				"key_version", "1")));
	}

	static JsonObject dictionary() {
		JsonObject reply = ok();
		reply.add("labels", obj("tuijianren", "Recommender", "anzhiren", "Installer", "pv", "PV",
				"shichang", "Market", "shichang1", "Market 1", "shichang2", "Market 2",
				"reg_level_text", "Registration level", "reg_active_text", "Activation", "refund_text", "Refund"));
		reply.add("configs", obj("pay_pw_countdown", "300"));
		JsonArray modules = new JsonArray();
		String[][] named = {{"BUY001", "Recommended"}, {"BUY002", "Category 1"}, {"BUY003", "Sets"},
				{"BUY004", "Category 2"}, {"BUY005", "Category 3"},
				{"MSG001", "News"}, {"MSG002", "Activities"}, {"MSG003", "Help"}, {"MSG004", "Orders"},
				{"MSG005", "E-currency"}, {"MSG006", "System"},
				// MyOrderActivity maps these four names to the order types 0-3
				{"SLF005001", "全部订单"}, {"SLF005002", "首购订单"},
				{"SLF005003", "重消订单"}, {"SLF005004", "辅消订单"},
				{"SLF016003", "About"}};
		for (String[] m : named) {
			modules.add(obj("module_id", m[0], "module_name", m[1], "parent_module_id", m[0].substring(0, 6)));
		}
		for (int i = 2; i <= 17; i++) {
			modules.add(obj("module_id", String.format("SLF%03d", i), "module_name", "Entry " + i, "parent_module_id", ""));
		}
		for (int i = 1; i <= 8; i++) {
			modules.add(obj("module_id", String.format("SLF013%03d", i), "module_name", "Security " + i, "parent_module_id", "SLF013"));
		}
		reply.add("modules", modules);
		return reply;
	}

	/** Region data in the shape of the app's prov.TXT item: province list, cities per province, districts per "province-city" */
	static JsonObject regions() {
		String[][] data = {
				{"Beijing", "Beijing", "Chaoyang", "Haidian", "Dongcheng", "Xicheng"},
				{"Guangdong", "Guangzhou", "Tianhe", "Yuexiu", "Haizhu"},
				{"Guangdong", "Shenzhen", "Futian", "Nanshan", "Luohu"},
				{"Shanghai", "Shanghai", "Pudong", "Xuhui", "Huangpu"},
				{"Zhejiang", "Hangzhou", "Xihu", "Shangcheng"},
				{"Zhejiang", "Ningbo", "Haishu", "Yinzhou"}};
		JsonObject regions = obj("area_version", AREA_VERSION, "province", new JsonArray(), "city", new JsonObject(), "area", new JsonObject());
		for (String[] row : data) {
			if (!regions.getAsJsonObject("city").has(row[0])) {
				regions.getAsJsonArray("province").add(row[0]);
				regions.getAsJsonObject("city").add(row[0], new JsonArray());
			}
			regions.getAsJsonObject("city").getAsJsonArray(row[0]).add(row[1]);
			JsonArray districts = new JsonArray();
			for (int i = 2; i < row.length; i++) {
				districts.add(row[i]);
			}
			regions.getAsJsonObject("area").add(row[0] + "-" + row[1], districts);
		}
		return regions;
	}

	/** AES/CBC/PKCS5Padding, Base64: what the app's SecureLinkHandler decrypts */
	static String encrypt(String text, String key, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
