/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): signs the app
 * user in to the chat server. init() and sign() connect and log in on a background thread
 * (XmppConnectionManager); on success EVENT_KEY_RECONNECT_SUCCESS is posted on EventBus, and the
 * Signer, if any, hears the outcome on the main looper.
 */
package com.welvelix.im.eim.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SignatureHelper {

    private static final ExecutorService LOGIN = Executors.newSingleThreadExecutor();

    public static void init(Signer signer) {
        sign(signer);
    }

    public static void sign(final Signer signer) {
        LOGIN.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    XmppConnectionManager.getInstance().login();
                    ok = true;
                } catch (Exception e) {
                    Log.w("SignatureHelper", "chat login failed: " + e);
                    ok = false;
                }
                final boolean success = ok;
                if (success) {
                    ChatMessageSender.postEvent("EVENT_KEY_RECONNECT_SUCCESS", null);
                }
                if (signer != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            signer.onSigned(success);
                        }
                    });
                }
            }
        });
    }

    /** Hears whether the sign-in worked; does nothing unless overridden. */
    public static class Signer {
        public void onSigned(boolean success) {
        }
    }
}
