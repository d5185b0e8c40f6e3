package com.quamevio.dejiaassistant.support;

import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.welvelix.im.eim.chat.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chat server of the tests: Debian's prosody (src/test/resources/prosody.cfg.lua) on 127.0.0.1
 * at the build's imPort, started once for this JVM in target/prosody (it stops when the JVM's end
 * closes its input), and the customer-service side, which a test drives as the account "customer".
 */
final class Chat {
	static final String HOST = System.getProperty("imHost", "127.0.0.1");
	private static final File DIR = new File("target/prosody");
	private static final File CONFIG = new File("src/test/resources/prosody.cfg.lua").getAbsoluteFile();
	private static Process prosody;

	private Chat() {
	}

	/** The server running, the logged-in member's account (password: the app's token) and a fresh customer-service one */
	static Agent start(String memberNo) throws Exception {
		if (prosody == null) {
			DIR.mkdirs();
			ProcessBuilder builder = new ProcessBuilder("sh", "-c", "prosody -F --config \"$0\" & read x; kill $!", CONFIG.getPath())
					.directory(DIR).redirectErrorStream(true).redirectOutput(new File(DIR, "prosody.log"));
			builder.environment().put("IM_PORT", String.valueOf(XmppConnectionManager.PORT));
			prosody = builder.start();
			long end = System.currentTimeMillis() + 20000;
			while (!listening()) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("prosody did not start, see " + DIR + "/prosody.log");
				}
				Thread.sleep(100);
			}
		}
		register(memberNo, AppSettings.getInstance().getToken());
		register("customer", "service");
		return new Agent();
	}

	/** Drops the app's chat connection, so that the next test signs in afresh. */
	static void stop(Agent agent) throws Exception {
		agent.connection.disconnect();
		Field field = XmppConnectionManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		XmppConnectionManager manager = (XmppConnectionManager) field.get(null);
		if (manager != null) {
			manager.getConnection().disconnect();
			field.set(null, null);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", XmppConnectionManager.PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void register(String user, String password) throws Exception {
		Process p = new ProcessBuilder("prosodyctl", "--config", CONFIG.getPath(), "register", user, HOST, password)
				.directory(DIR).redirectErrorStream(true).redirectOutput(new File(DIR, "prosodyctl.log")).start();
		if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
			throw new IllegalStateException("prosodyctl register " + user + " failed");
		}
	}

	/** Customer service, signed in on the chat server: what it receives, and what it sends to the member */
	static final class Agent {
		final XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(HOST, XmppConnectionManager.PORT, HOST));
		final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

		Agent() throws Exception {
			connection.connect();
			connection.login("customer", "service", "desk");
			connection.addPacketListener(packet -> received.add((Message) packet), new PacketTypeFilter(Message.class));
		}

		/** The next packet from the member with this action (others before it are passed over), running the main looper meanwhile */
		Message next(String action) throws Exception {
			Message[] found = new Message[1];
			TestSupport.waitUntil(() -> {
				for (Message m; found[0] == null && (m = received.poll()) != null; ) {
					found[0] = action.equals(m.getProperty("action")) ? m : null;
				}
				return found[0] != null;
			});
			return found[0];
		}

		/** Sends the member a packet of the department's chat: the action (null for a message), the body, then property pairs */
		void send(String memberNo, String deptId, String action, String body, String... properties) {
			Message m = new Message(memberNo + "@" + HOST, Message.Type.chat);
			m.setBody(body);
			m.setProperty("deptid", deptId);
			if (action != null) {
				m.setProperty("action", action);
			}
			for (int i = 0; i < properties.length; i += 2) {
				m.setProperty(properties[i], properties[i + 1]);
			}
			connection.sendPacket(m);
		}
	}
}
