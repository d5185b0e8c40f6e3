/*
 * State of the replacement back-end server's member area (part of stubs/server, see MemberArea):
 * the seeded catalogue of products and of the registration, upgrade and activation packages (the
 * checkout sells the packages by their codes), and what members have here - the upgrades each
 * member made and the history of their prize ranks. The orders are the checkout's (ShopState).
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemberState {

	/** A product: code, name, specification, price and PV */
	public static class Goods {
		public final String code, name, spec;
		public final int price, pv;

		Goods(String code, String name, String spec, int price, int pv) {
			this.code = code;
			this.name = name;
			this.spec = spec;
			this.price = price;
			this.pv = pv;
		}
	}

	/** A package of products: registration packages name a level, upgrade packages the level they lead to */
	public static class Pack {
		public final String code, name, intro, level;
		/** goods code -> count */
		public final Map<String, Integer> lines = new LinkedHashMap<String, Integer>();

		Pack(String code, String name, String intro, String level, Object... codesAndCounts) {
			this.code = code;
			this.name = name;
			this.intro = intro;
			this.level = level;
			for (int i = 0; i < codesAndCounts.length; i += 2) {
				lines.put((String) codesAndCounts[i], (Integer) codesAndCounts[i + 1]);
			}
		}
	}

	public final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
	public final List<Pack> regPacks = new ArrayList<Pack>();
	public final List<Pack> upgradePacks = new ArrayList<Pack>();
	public final Pack activePack;
	/** member no -> amounts of the upgrades the member made */
	public final Map<String, List<Integer>> upgrades = new HashMap<String, List<Integer>>();
	/** member no -> prize changes: month, prize before, prize after */
	public final Map<String, List<String[]>> prizeHistory = new HashMap<String, List<String[]>>();

	public MemberState() {
		for (Goods g : new Goods[]{new Goods("P01", "Green tea", "250 g", 88, 80), new Goods("P02", "Honey", "500 g", 45, 40),
				new Goods("P03", "Tea set", "6 cups", 199, 180), new Goods("P04", "Travel cup", "350 ml", 30, 25)}) {
			goods.put(g.code, g);
		}
		regPacks.add(new Pack("R1", "Starter package", "Green tea and honey", "1", "P01", 1, "P02", 1));
		regPacks.add(new Pack("R2", "Family package", "Three tea sets", "2", "P03", 3));
		regPacks.add(new Pack("R3", "Business package", "Six tea sets", "3", "P03", 6));
		upgradePacks.add(new Pack("U2", "Upgrade to Level 2", "", "2", "P03", 2, "P01", 1));
		upgradePacks.add(new Pack("U3", "Upgrade to Level 3", "", "3", "P03", 5, "P02", 2));
		activePack = new Pack("A1", "Activation package", "", "1", "P01", 1, "P02", 1);
	}

	public Pack pack(List<Pack> packs, String code) {
		for (Pack p : packs) {
			if (p.code.equals(code) || p.level.equals(code)) {
				return p;
			}
		}
		return null;
	}

	public int price(Pack p) {
		int sum = 0;
		for (Map.Entry<String, Integer> line : p.lines.entrySet()) {
			sum += goods.get(line.getKey()).price * line.getValue();
		}
		return sum;
	}

	public int pv(Pack p) {
		int sum = 0;
		for (Map.Entry<String, Integer> line : p.lines.entrySet()) {
			sum += goods.get(line.getKey()).pv * line.getValue();
		}
		return sum;
	}

	/** A package of any kind by its code (the combo number the checkout sells it under), or null */
	public Pack pack(String code) {
		List<Pack> all = new ArrayList<Pack>(regPacks);
		all.addAll(upgradePacks);
		all.add(activePack);
		for (Pack p : all) {
			if (p.code.equals(code)) {
				return p;
			}
		}
		return null;
	}
}
