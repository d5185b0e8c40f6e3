/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): sends the
 * user's side of a customer-service chat as Smack Message packets (type chat) to the customer
 * service account XmppAccounts.customerJid ("customer@" + Holder.value). The body is the text (the
 * image URL for an image); packet properties carry "action" ("chat", "request_chat", "end_chat",
 * "evaluate", "transfer"), "deptid", "chatId", "sessionid", "msgId" (also the packet id),
 * "messagetype", "time", "todeptid", "param1", "param2" and the int "msg_state"; incoming packets
 * use the same properties (XmppConnectionManager). A message counts as sent once Smack has queued
 * it on a connected, logged-in connection: then it is stored as sent and EVENT_KEY_SEND_SUCCESS
 * (its msgId) is posted on EventBus, always on the main looper.
 */
package com.welvelix.im.eim.chat;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.XmppAccounts;
import com.welvelix.im.db.MessageDao;
import com.welvelix.im.eim.model.IMMessage;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class ChatMessageSender {

    /** Sends a text or image message of the department's chat; with no chat yet, one is requested first. */
    public static void sendMessage2(String deptId, IMMessage msg, BaseAdapter adapter, XMPPConnection connection,
                                    RequestCallback callback, boolean sessionActive) {
        if (!sessionActive && AppSettings.getInstance().getChatId(deptId) == null) {
            requestCustomerGroup(deptId, connection, callback, false);
        }
        if (send(connection, toPacket("chat", deptId, msg))) {
            markSent(msg, false);
        } else {
            markSendFailed(adapter, msg);
        }
    }

    /** Asks customer service for a chat with the department, unless its session is active; the chat's ids arrive as "new_chat". */
    public static void requestCustomerGroup(String deptId, XMPPConnection connection, RequestCallback callback,
                                            boolean sessionActive) {
        if (sessionActive) {
            return;
        }
        IMMessage request = new IMMessage();
        request.msgId = MessageIdGenerator.generate();
        request.time = "" + System.currentTimeMillis();
        if (!send(connection, toPacket("request_chat", deptId, request)) && callback != null) {
            callback.onFailure(0, "chat server not connected");
        }
    }

    /** Marks a message as failed: stored so, and the list redrawn. */
    public static void markSendFailed(BaseAdapter adapter, IMMessage msg) {
        msg.send_state = 2;
        MessageDao.updateSendState(msg, null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Ends the department's chat: customer service is told, the chat id is dropped, EVENT_KEY_CHAT_OVER. */
    public static void endSession(String deptId) {
        IMMessage end = new IMMessage();
        end.msgId = MessageIdGenerator.generate();
        end.chatId = AppSettings.getInstance().getChatId(deptId);
        end.sessionid = AppSettings.getInstance().getSessionId(deptId);
        end.time = "" + System.currentTimeMillis();
        if (send(XmppConnectionManager.getInstance().getConnection(), toPacket("end_chat", deptId, end))) {
            AppSettings.getInstance().setChatId(deptId, null);
            postEvent("EVENT_KEY_CHAT_OVER", deptId);
        }
    }

    /** Sends an evaluation (ratings param1/param2, comment text); once sent it is stored as submitted. */
    public static void sendEvaluation(String deptId, IMMessage msg) {
        if (send(XmppConnectionManager.getInstance().getConnection(), toPacket("evaluate", deptId, msg))) {
            markSent(msg, true);
        }
    }

    /** Tells customer service that the user follows the department link msg (to msg.todeptid). */
    public static void transferToDeptService(String deptId, IMMessage msg) {
        send(XmppConnectionManager.getInstance().getConnection(), toPacket("transfer", deptId, msg));
    }

    private static void markSent(IMMessage msg, boolean evaluation) {
        msg.send_state = 1;
        if (evaluation) {
            msg.msg_state = 2;
            MessageDao.updateFields(msg, null, "send_state", "msg_state");
        } else {
            MessageDao.updateSendState(msg, null);
        }
        postEvent("EVENT_KEY_SEND_SUCCESS", msg.msgId);
    }

    private static boolean send(XMPPConnection connection, Message packet) {
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
            return false;
        }
        try {
            connection.sendPacket(packet);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static Message toPacket(String action, String deptId, IMMessage msg) {
        Message packet = new Message(XmppAccounts.customerJid, Message.Type.chat);
        packet.setPacketID(msg.msgId);
        packet.setBody("2".equals(msg.messagetype) ? msg.img : msg.text);
        packet.setProperty("action", action);
        packet.setProperty("deptid", deptId);
        packet.setProperty("msg_state", msg.msg_state);
        put(packet, "chatId", msg.chatId != null ? msg.chatId : AppSettings.getInstance().getChatId(deptId));
        put(packet, "sessionid", msg.sessionid != null ? msg.sessionid : AppSettings.getInstance().getSessionId(deptId));
        put(packet, "msgId", msg.msgId);
        put(packet, "messagetype", msg.messagetype);
        put(packet, "time", msg.time);
        put(packet, "todeptid", msg.todeptid);
        put(packet, "param1", msg.param1);
        put(packet, "param2", msg.param2);
        return packet;
    }

    private static void put(Message packet, String name, String value) {
        if (value != null) {
            packet.setProperty(name, value);
        }
    }

    /** An incoming packet as a message from customer service (not seen yet). */
    static IMMessage fromPacket(Message packet) {
        IMMessage msg = new IMMessage();
        msg.msgId = property(packet, "msgId", packet.getPacketID());
        msg.deptid = property(packet, "deptid", null);
        msg.chatId = property(packet, "chatId", null);
        msg.sessionid = property(packet, "sessionid", null);
        msg.todeptid = property(packet, "todeptid", null);
        msg.messagetype = property(packet, "messagetype", "0");
        msg.time = property(packet, "time", "" + System.currentTimeMillis());
        msg.param1 = property(packet, "param1", null);
        msg.param2 = property(packet, "param2", null);
        Object state = packet.getProperty("msg_state");
        msg.msg_state = state instanceof Integer ? (Integer) state : 0;
        if ("2".equals(msg.messagetype)) {
            msg.img = packet.getBody();
        } else {
            msg.text = packet.getBody();
        }
        msg.chaType = 0;
        msg.send_state = 1;
        return msg;
    }

    private static String property(Message packet, String name, String fallback) {
        Object value = packet.getProperty(name);
        return value != null ? value.toString() : fallback;
    }

    /** Posts an EventEntity on EventBus from the main looper. */
    static void postEvent(final String key, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventEntity(key, value));
            }
        });
    }
}
