/*
 * State of the replacement back-end server's main-screen area (part of stubs/server, see MainArea):
 * the seeded home-page catalogue (posters, category pictures, recommended goods), the app release
 * on offer, and what members have here - cart lines, system messages, uploaded pictures, the
 * link to an e-commerce shop.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainState {

	/** A recommended product of the home page: goods category 1-3, or 4 for a combo set */
	public static class Goods {
		public String code, category, name, price;

		Goods(String code, String category, String name, String price) {
			this.code = code;
			this.category = category;
			this.name = name;
			this.price = price;
		}
	}

	/** A system message to one member */
	public static class Message {
		public String id, memberNo, title, content, time = Store.now();
	}


	/** Posters of the home page: title, link_type, goods_category, goods_code of the linked product (or "") */
	public final List<String[]> posters = new ArrayList<String[]>();
	public final List<Goods> goods = new ArrayList<Goods>();
	/** member no -> goods codes of the lines in the member's cart */
	public final Map<String, List<String>> cart = new HashMap<String, List<String>>();
	public final List<Message> messages = new ArrayList<Message>();
	/** picture path -> the uploaded bytes */
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** member no -> shop status on the e-commerce system ("1" none yet, "2" shop not bound, "3" bound) */
	public final Map<String, String> shops = new HashMap<String, String>();

	public MainState() {
		String[][] seeded = {{"G1001", "1", "Green tea gift box", "88.00"}, {"G1002", "1", "Honey jar", "45.50"},
				{"G2001", "2", "Limited tea set", "199.00"}, {"G3001", "3", "Travel cup", "30.00"},
				{"C4001", "4", "Family set", "360.00"}};
		for (String[] g : seeded) {
			goods.add(new Goods(g[0], g[1], g[2], g[3]));
		}
		posters.add(new String[]{"Tea season", "dejiaassistant:gwlb", "1", ""});
		posters.add(new String[]{"Honey week", "dejiaassistant:spxq", "1", "G1002"});
	}
}
