/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): the one Smack
 * XMPPConnection to the customer-service server at Holder.value, port PORT (Holder.value is also
 * the XMPP service name). getConnection() only builds it; SignatureHelper connects and logs in
 * with the app user's number and token. Incoming chat packets (see ChatMessageSender for their
 * properties; packets without a "deptid" are ignored) are handled and reported on EventBus:
 * - action "new_chat": the department's chat and session ids are kept (AppSettings), EVENT_KEY_NEW_CHAT;
 * - action "chat_over" / "no_chat": the chat id is dropped, EVENT_KEY_CHAT_OVER / EVENT_KEY_NO_CHAT;
 * - action "comment_invalid": the session's evaluation expired, EVENT_KEY_COMMENT_ISINVALID;
 * - action "delete": a message (or "deleteAll") is withdrawn, EVENT_KEY_DELETE_CHAT_MSG;
 * - anything else is a message from customer service: saved unseen, EVENT_KEY_RECEIVE_CHAT and
 *   EVENT_KEY_UPDATE_MSG_COUNT.
 */
package com.welvelix.im.eim.chat;

import com.quamevio.dejiaassistant.storage.AppSettings;
import com.welvelix.im.db.BooleanCallback;
import com.welvelix.im.db.Holder;
import com.welvelix.im.db.MessageDao;
import com.welvelix.im.eim.model.IMMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class XmppConnectionManager {

    /** 5222, or the system property imPort (set, like imHost, for tests) */
    public static final int PORT = Integer.getInteger("imPort", 5222);
    private static XmppConnectionManager instance;

    private XMPPConnection connection;
    private String host;

    public static synchronized XmppConnectionManager getInstance() {
        if (instance == null) {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    /** The connection (built for the current Holder.value; not connected by this call). */
    public synchronized XMPPConnection getConnection() {
        boolean moved = Holder.value == null ? host != null : !Holder.value.equals(host);
        if (connection == null || (moved && !connection.isConnected())) {
            host = Holder.value;
            connection = new XMPPConnection(new ConnectionConfiguration(host, PORT, host));
            connection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    receive((Message) packet);
                }
            }, new PacketTypeFilter(Message.class));
        }
        return connection;
    }

    /** Connects and logs in as the app user (number and token); blocks, so not on the main thread. */
    synchronized void login() throws XMPPException {
        String user = AppSettings.getInstance().getUserInfo().getUserNo();
        if (user == null || user.length() == 0) {
            throw new XMPPException("no app user is logged in");
        }
        XMPPConnection conn = getConnection();
        if (!conn.isConnected()) {
            conn.connect();
        }
        if (!conn.isAuthenticated()) {
            conn.login(user, AppSettings.getInstance().getToken(), "android");
        }
    }

    private static void receive(Message packet) {
        if (packet.getProperty("deptid") == null) {
            return; // not a customer-service packet
        }
        final IMMessage msg = ChatMessageSender.fromPacket(packet);
        String action = (String) packet.getProperty("action");
        AppSettings settings = AppSettings.getInstance();
        if ("new_chat".equals(action)) {
            settings.setChatId(msg.deptid, msg.chatId);
            settings.setSessionId(msg.deptid, msg.sessionid);
            ChatMessageSender.postEvent("EVENT_KEY_NEW_CHAT", msg.deptid);
        } else if ("chat_over".equals(action) || "no_chat".equals(action)) {
            settings.setChatId(msg.deptid, null);
            ChatMessageSender.postEvent("chat_over".equals(action) ? "EVENT_KEY_CHAT_OVER" : "EVENT_KEY_NO_CHAT", msg.deptid);
        } else if ("comment_invalid".equals(action)) {
            ChatMessageSender.postEvent("EVENT_KEY_COMMENT_ISINVALID", msg);
        } else if ("delete".equals(action)) {
            ChatMessageSender.postEvent("EVENT_KEY_DELETE_CHAT_MSG", msg.msgId);
        } else {
            MessageDao.saveIfNew(msg, new BooleanCallback() {
                @Override
                public void onResult(boolean saved) {
                    if (saved) {
                        ChatMessageSender.postEvent("EVENT_KEY_RECEIVE_CHAT", msg);
                        ChatMessageSender.postEvent("EVENT_KEY_UPDATE_MSG_COUNT", msg.deptid);
                    }
                }
            });
        }
    }
}
