/*
 * State of the replacement back-end server's e-shop area (part of stubs/server, see MallArea): what
 * the e-commerce system reports that members earned through their shops. The shops themselves
 * (status and log-in) are kept in MainState.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

public class MallState {

	/** An amount a member earned through the e-shop in a period, of one kind; settled once it has been paid out */
	public static class Earning {
		public String memberNo, period, kind;
		public double amount;
		public boolean settled;

		public Earning(String memberNo, String period, String kind, double amount, boolean settled) {
			this.memberNo = memberNo;
			this.period = period;
			this.kind = kind;
			this.amount = amount;
			this.settled = settled;
		}
	}

	public final List<Earning> earnings = new ArrayList<Earning>();
}
