/*
 * State of the replacement back-end server's main-screen area (part of stubs/server, see MainArea):
 * what members have here - system messages, uploaded pictures, the link to an e-commerce shop and its log-in.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainState {

	/** A system message to one member */
	public static class Message {
		public String id, memberNo, title, content, time = Store.now();
	}


	public final List<Message> messages = new ArrayList<Message>();
	/** picture path -> the uploaded bytes */
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** member no -> shop status on the e-commerce system ("1" none yet, "2" shop not bound, "3" bound) */
	public final Map<String, String> shops = new HashMap<String, String>();
	/** member no -> the mobile or e-mail the shop was linked or created by, and the MD5 of its log-in password (null until bound) */
	public final Map<String, String[]> shopLogins = new HashMap<String, String[]>();

}
