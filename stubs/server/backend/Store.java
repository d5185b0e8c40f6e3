/*
 * State of the replacement back-end server (part of stubs/server, see BackendServer): the members
 * and their login sessions, plus one state object per area (get(Class)), all in memory.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** A member account; passwords are kept exactly as the app sent them (already transformed by the app) */
	public static class Member {
		public String no;
		public String loginPwd;
		public String payPwd;
		public int payPwdFailures;
		public String mobile = "";
		public String email = "";
		public String nickName = "";
		public String userPic = "";
		/** "1" dealer (agent), "2" ordinary user */
		public String userType = "1";
		public String isComplete = "Y";
		public String isLeader = "N";
		public String userLevel = "1";
		public String userLevelVal = "Level 1";
		public int pv;
		public String noticeType = "1";
		public String language = "zh_CN";
		public String country = "CN";
		public String areaCode = "ZH";
		public String mspId = "";
		public String mspName = "";
		public String presenterNo;
		public String setterNo;
		public String isActive = "Y";
		public String activeDate = "";
		public String createTime = Store.now();
		public final Map<String, String> extra = new LinkedHashMap<String, String>();
	}

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	/** login token -> member no */
	public final Map<String, String> sessions = new HashMap<String, String>();
	public String lastLogin;
	private int nextMemberNo = 10001;
	private int nextId = 1;
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();

	/** Adds a member with a new member number. */
	public Member addMember(String loginPwd, String payPwd) {
		Member m = new Member();
		m.no = String.valueOf(nextMemberNo++);
		m.loginPwd = loginPwd;
		m.payPwd = payPwd;
		members.put(m.no, m);
		return m;
	}

	/** A member by number, or by its bound mobile phone or e-mail */
	public Member find(String account) {
		if (account == null) {
			return null;
		}
		Member m = members.get(account);
		if (m != null) {
			return m;
		}
		for (Member each : members.values()) {
			if (account.equals(each.mobile) || account.equals(each.email)) {
				return each;
			}
		}
		return null;
	}

	/** Starts a session for the member and returns its token. */
	public String login(Member m) {
		String token = "T" + m.no + "-" + (nextId++) + "-" + Long.toHexString(System.nanoTime());
		sessions.put(token, m.no);
		lastLogin = m.no;
		return token;
	}

	Member memberFor(String token, String no) {
		if (token != null && sessions.containsKey(token)) {
			return members.get(sessions.get(token));
		}
		if (no != null && members.containsKey(no)) {
			return members.get(no);
		}
		return lastLogin == null ? null : members.get(lastLogin);
	}

	/** A fresh id for anything the server creates (orders, addresses, cases ...), with a prefix */
	public synchronized String newId(String prefix) {
		return prefix + (100000 + nextId++);
	}

	/** The state object of one area, made on first use with its no-argument constructor */
	@SuppressWarnings("unchecked")
	public synchronized <T> T get(Class<T> type) {
		Object state = areas.get(type);
		if (state == null) {
			try {
				state = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			areas.put(type, state);
		}
		return (T) state;
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Items of a list for page page_no (1-based) of page_size rows */
	public static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
		int from = Math.max(0, (pageNo - 1) * pageSize);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}
}
