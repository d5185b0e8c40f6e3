/*
 * Runs a customer-service chat screen for one department id taken from the launching intent: it
 * loads stored messages page by page, shows text and image messages in a list, sends new ones and
 * reacts to chat events. EventBus events arrive in onEvent, which either updates session state
 * directly or forwards incoming messages and sent-message ids to the Handler. handleMessage
 * switches on numeric codes for loading, paging, appending and layout work. Text goes straight to
 * ChatMessageSender, while images are saved, compressed on an AsyncTask, uploaded, and only then
 * sent with the returned URL. The keyboard, emoji panel and attachment panel share one bottom area
 * sized from the measured keyboard height.
 */
package com.quamevio.dejiaassistant.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ChatAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.HxMsgEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.Size;
import com.quamevio.dejiaassistant.util.CameraUtil;
import com.quamevio.dejiaassistant.util.FileUtils;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ScreenUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.SoftInputHelper;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ChatListView;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.quamevio.dejiaassistant.view.faceview.EmojiParser;
import com.quamevio.dejiaassistant.view.faceview.FaceContainer;
import com.quamevio.dejiaassistant.view.faceview.FaceItem;
import com.quamevio.dejiaassistant.view.faceview.StaticRichEditText;
import com.welvelix.im.db.BooleanCallback;
import com.welvelix.im.db.ListCallback;
import com.welvelix.im.db.MessageDao;
import com.welvelix.im.eim.chat.ChatMessageSender;
import com.welvelix.im.eim.chat.MessageIdGenerator;
import com.welvelix.im.eim.chat.SignatureHelper;
import com.welvelix.im.eim.chat.XmppConnectionManager;
import com.welvelix.im.eim.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class ServiceChatActivity extends ToolBarActivity
        implements Handler.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * Shared static list of this chat's image messages. It is refilled by loadImageMessages,
     * appended to when an image is sent or received, and emptied when the chat history is cleared
     * or the activity is destroyed.
     */
    public static final List<IMMessage> imageMessages = new ArrayList<>();

    private ChatListView chatListView;
    /**
     * Backing list handed to ChatAdapter, in display order with the oldest first; every change to
     * it is followed by notifyDataSetChanged.
     */
    List<IMMessage> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private View selectPicLayout;
    private ImageView expressionButton;
    private ImageView addButton;
    private Button sendButton;
    private StaticRichEditText inputText;
    private View imageLayout;
    private View bottomHideView;
    private View bottomView;
    private FaceContainer faceContainer;
    private View makePicLayout;
    View contentView;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity; the numbered messages posted to it are run by handleMessage. It is set to null in
     * onDestroy, which the history-page callback checks.
     */
    private Handler handler = new Handler(this);
    /**
     * 键盘高度
     */
    private int keyboardHeight;
    /**
     * 标记键盘高度是否已知道
     */
    private boolean keyboardHeightKnown;
    /**
     * 输入框打开之前的 listview 高度，用于 判断 键盘是否已经点开
     */
    private int listHeight;
    /**
     * 判断是否可以继续加载消息
     */
    private boolean noMoreMessages;
    /**
     * 是否已提示没有更多消息
     */
    private boolean noMoreHistory;
    /**
     * Time the pull-to-refresh started, used by message 48 to keep the refresh header visible for
     * at least 500 ms.
     */
    private long lastRefreshTime;
    /**
     * Number of newest messages loaded on open; a result shorter than this means the whole history
     * is already shown.
     */
    private int pageSize = 15;
    /**
     * Pixel height of a 40dp time divider, added to the scroll offset after a history page when
     * the divider is expected to show.
     */
    private int timeDividerHeight;
    private int historyPageSize = 15;
    private String deptId;

    View sessionStopView;
    /**
     * True while AppSettings holds a chat id for this department; it is cleared by the NO_CHAT and
     * CHAT_OVER events and passed to every ChatMessageSender call.
     */
    boolean sessionActive;
    /**
     * Measured width of the end-session view, used as the TranslationX that moves it fully out of
     * sight.
     */
    int sessionStopWidth;

    XMPPConnection imConnection;

    @Override
    protected void initView() {
        // The layout must be set before any lookup, and initSessionStopView then measures the stop
        // view so that it starts off-screen.
        setContentView(R.layout.activity_service_chat);
        chatListView = $(R.id.listView);
        faceContainer = $(R.id.face_container);
        selectPicLayout = $(R.id.ll_select_pic);
        expressionButton = $(R.id.iv_expression);
        addButton = $(R.id.iv_add);
        sendButton = $(R.id.bt_send);
        inputText = $(R.id.et_input_text);
        imageLayout = $(R.id.ll_image);
        bottomHideView = $(R.id.rl_bottom_hide_view);
        bottomView = $(R.id.ll_bottom_view);
        makePicLayout = $(R.id.ll_select_make_pic);
        contentView = $(R.id.ll_content_view);
        sessionStopView = $(R.id.view_session_stop);
        initSessionStopView();
    }

    @Override
    protected void initData() {
        // Must run before bindEvent builds the adapter, because the adapter and every query key on
        // this department id.
        deptId = getIntent().getStringExtra("deptid");
        // A stored chat id means a session is still open, so the stop view slides in and the
        // session is marked active.
        updateSessionStopView();
        if (!StringUtil.isEmpty(AppSettings.getInstance().getChatId(deptId))) {
            sessionActive = true;
        }
        // 注册订阅者
        EventBus mBus = EventBus.getDefault();
        // From here on, onEvent receives chat events until onDestroy unregisters this activity.
        mBus.register(this);

        // 初始化toolbar
        initToolbar();
        // 连接xmpp服务器
        connectIm();

    }

    @Override
    protected void bindEvent() {
        addButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        makePicLayout.setOnClickListener(this);
        selectPicLayout.setOnClickListener(this);
        sessionStopView.setOnClickListener(this);

        // Needs deptId already read in initData; the adapter shares the messages list rather than
        // keeping its own.
        chatAdapter = new ChatAdapter(this, messages, deptId);
        chatListView.setAdapter(chatAdapter);

        chatListView.setRefreshEnabled(true);
        chatListView.setOnRefreshListener(new ChatListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Recorded so that message 48 can delay its list update until the refresh header
                // has been shown for 500 ms.
                lastRefreshTime = System.currentTimeMillis();
                handler.sendEmptyMessage(48);
            }
        });
        chatAdapter.setResendListener(new ChatAdapter.OnResendListener() {
            @Override
            public void onResend(IMMessage imMessage) {
                // The resend path resets time and send state and picks text send, re-upload or
                // send by URL from the message type.
                sendMessage(imMessage);
            }
        });

        this.faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
            @Override
            public void onDeleteClick() {
                ServiceChatActivity.this.inputText.deleteFace();
            }

            @Override
            public void onFaceClick(FaceItem faceEntity) {
                ServiceChatActivity.this.inputText.insertFace(faceEntity.code);
            }
        });

        this.inputText.setOnClickListener(this);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The cursor stays hidden until the user taps the field or opens a panel, and it is hidden
        // again when panels close.
        this.inputText.setCursorVisible(false);
        this.inputText.setSingleLine(false);
        this.inputText.setMaxLines(3);
        this.inputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                // Swaps the add button for the send button once text exists, and swaps back when
                // the field empties. Clearing the field after a send therefore restores the add
                // button.
                if (s.toString().length() > 0) {
                    if (ServiceChatActivity.this.addButton.getVisibility() == View.VISIBLE) {
                        ServiceChatActivity.this.sendButton.setVisibility(View.VISIBLE);
                        ServiceChatActivity.this.addButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ServiceChatActivity.this.sendButton.setVisibility(View.INVISIBLE);
                    ServiceChatActivity.this.addButton.setVisibility(View.VISIBLE);
                }
            }
        });

        listenKeyboardLayout();

        // 咨询商品：商品信息先填入输入框
        HxMsgEntity goods = (HxMsgEntity) getIntent().getSerializableExtra("hxMsgEntity");
        if (goods != null) {
            inputText.setText(goods.title + " " + goods.price);
        }

        // Message 47 does the first page load, and message 467 records the list height 700 ms
        // later, after layout has settled, as the baseline for detecting a shrunk list.
        handler.sendEmptyMessage(47);
        this.timeDividerHeight = NetworkUtil.dip2px(this, 40.0F);
        handler.sendEmptyMessageDelayed(467, 700L);

        // Starts with the emoji panel's minimum height. A keyboard height saved on an earlier run
        // replaces it, is marked known, and resizes both bottom panels at once through message 51.
        this.keyboardHeight = FaceContainer.getMinHeight();
        int bottomKeyBoardH = AppSettings.getInstance().getBottomKeyBoardH();
        if (bottomKeyBoardH > 0) {
            this.keyboardHeight = bottomKeyBoardH;
            this.keyboardHeightKnown = true;
            handler.sendEmptyMessage(51);
        }
    }

    /**
     * 退出对话时，清除内存数据，取消订阅事件
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending message and delayed runnable, including the delayed history scroll
        // and the list-weight restore. Nulling the handler then tells a late history page to
        // discard itself.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        EventBus.getDefault().unregister(this);
        // The list is static, so it must be emptied here or the next chat screen would start with
        // this chat's images.
        imageMessages.clear();
    }

    /**
     * 重新发送消息
     */
    private void sendMessage(final IMMessage msg) {
        // An image whose local file no longer exists cannot be uploaded again, so the resend stops
        // before anything is changed.
        if ("2".equals(msg.messagetype)) {
            if (!new File(NetworkUtil.decodeImagePath(msg.img_local)).exists()) {
                ToastUtil.showShort(this, "");
                return;
            }
        }
        // Resending stamps a new time and sets state 0 (sending). Only those two columns are
        // written back, and the list refreshes once the write succeeds.
        msg.time = "" + System.currentTimeMillis();
        msg.send_state = 0;
        MessageDao.updateFields(msg, new BooleanCallback() {
            public void onResult(boolean success) {
                if (success) {
                    chatAdapter.notifyDataSetChanged();
                    if ("0".equals(msg.messagetype)) {
                        ChatMessageSender.sendMessage2(deptId, msg, chatAdapter, imConnection,
                                ServiceChatActivity.this, sessionActive);
                    } else if ("2".equals(msg.messagetype)) {
                        // An image with no uploaded URL goes through the upload again; one that
                        // already has a URL is sent with it directly. Types other than "0" and "2"
                        // are only re-stamped.
                        if (StringUtil.isEmpty(msg.img)) {
                            uploadImage(msg);
                        } else {
                            ChatMessageSender.sendMessage2(deptId, msg, chatAdapter, imConnection,
                                    ServiceChatActivity.this, sessionActive);
                        }
                    }
                }
            }
        }, new String[]{"time", "send_state"});
    }

    /**
     * 订阅处理事件，交给handler 处理耗时事件。
     */
    public void onEvent(final EventEntity event) {
        // Session end clears the active flag for any department, while the list reload below runs
        // only when the event carries this department's id.
        if ("EVENT_KEY_NO_CHAT".equals(event.key) || "EVENT_KEY_CHAT_OVER".equals(event.key)) {
            this.sessionActive = false;
        }
        if ("EVENT_KEY_NO_CHAT".equals(event.key) || "EVENT_KEY_CHAT_OVER".equals(event.key)) {
            String id1 = (String) event.value;
            if (this.deptId.equals(id1)) {
                updateSessionStopView();
                loadImageMessages();
                // Reloads as many recent messages as are currently shown, replacing the list in
                // place. A result shorter than pageSize (15) also ends paging. For example, with
                // 10 rows shown, 10 come back, and 10 < 15 marks the history as complete.
                MessageDao.loadRecentMessages(this.deptId, this.messages.size(), new ListCallback() {
                    public void onResult(List list) {
                        if (list.size() < ServiceChatActivity.this.pageSize) {
                            ServiceChatActivity.this.noMoreMessages = true;
                            ServiceChatActivity.this.noMoreHistory = true;
                            ServiceChatActivity.this.chatListView.getHeadView().setVisibility(View.GONE);
                        }
                        ServiceChatActivity.this.messages.clear();
                        ServiceChatActivity.this.messages.addAll(list);
                        ServiceChatActivity.this.chatAdapter.notifyDataSetChanged();
                        ServiceChatActivity.this.chatListView.setSelection(ServiceChatActivity.this.chatAdapter.getCount());
                    }
                });
            }
        }
        if ("EVENT_KEY_NO_CHAT".equals(event.key)) {
            // A department that has no chat asks the sender to request a customer-service group
            // for it.
            ChatMessageSender.requestCustomerGroup(this.deptId, this.imConnection, this, this.sessionActive);
        }
        if ("EVENT_KEY_COMMENT_ISINVALID".equals(event.key)) {
            final IMMessage message = (IMMessage) event.value;
            if (message.deptid.equals(this.deptId)) {
                // Only the first evaluation message (type "6") of the same session is marked with
                // msg_state 1, and the loop stops there.
                for (IMMessage m : messages) {
                    if (m.sessionid.equals(message.sessionid) && m.messagetype.equals("6")) {
                        m.msg_state = 1;
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        if ("EVENT_KEY_RECONNECT_SUCCESS".equals(event.key)) {
            Logger.logDebug("loginIm", "对话重新创建");
        }
        if ("EVENT_KEY_RECEIVE_CHAT".equals(event.key)) {
            final IMMessage message = (IMMessage) event.value;
            // Events may be posted from another thread, so incoming messages for this department
            // go through the handler as message 49, which appends them.
            if (message != null && deptId.equals(message.deptid)) {
                Message m = handler.obtainMessage();
                m.what = 49;
                m.obj = message;
                handler.sendMessage(m);
            }
        }
        /**
         * 发送成功
         */
        if ("EVENT_KEY_SEND_SUCCESS".equals(event.key)) {
            // The event value is the sent message id; message 46 looks it up and marks that
            // message sent.
            Message m = handler.obtainMessage();
            m.what = 46;
            m.obj = event.value;
            handler.sendMessage(m);
        }

        if ("EVENT_KEY_NEW_CHAT".equals(event.key)) {
            String id2 = (String) event.value;
            if (deptId.equals(id2)) {
                updateSessionStopView();
            }
        }
        if ("EVENT_KEY_DELETE_CHAT_MSG".equals(event.key)) {
            String id2 = (String) event.value;
            // "deleteAll" empties the list; any other value is a message id, and only the first
            // match is removed.
            if ("deleteAll".equals(id2)) {
                messages.clear();
                chatAdapter.notifyDataSetChanged();
            } else {
                for (IMMessage msg : messages) {
                    if (msg.msgId.equals(id2)) {
                        messages.remove(msg);
                        chatAdapter.notifyDataSetChanged();
                        // Leaving the for-each right after remove keeps the iterator from being
                        // used on a modified list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        String title = getIntent().getStringExtra("title");
        // 左右按钮的图标缺失，以文字和占位底色代替
        toolBarView.setTitles(getString(R.string.title_left), title, getString(R.string.chat_clear));
        toolBarView.getBtnTitleLeft().setBackgroundResource(R.drawable.chat_back);
        toolBarView.getBtnTitleRight().setBackgroundResource(R.drawable.chat_clear);
        toolBarView.getBtnTitleRight().setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
        toolBarView.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                onBackPressed();
            }
        });
        toolBarView.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                // Clearing is offered only when something is shown. After confirmation, the
                // department's stored messages are deleted, and memory is cleared only if the
                // delete reports success.
                if (messages.size() > 0) {
                    DialogFactory.getInstance().showAlert(ServiceChatActivity.this, "", "", new DialogCallback() {
                        @Override
                        public void onResult(int dialog_id) {
                            if (dialog_id == DialogInterface.BUTTON_POSITIVE) {
                                MessageDao.deleteByDept(deptId, new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        if (success) {
                                            imageMessages.clear();
                                            messages.clear();
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 连接xmpp服务器
     */
    private void connectIm() {
        // When the shared connection is already up, the link-entry check runs at once; otherwise
        // SignatureHelper.sign is called instead and the link check is skipped here.
        imConnection = XmppConnectionManager.getInstance().getConnection();
        if (!imConnection.isConnected()) {
            Logger.logDebug("loginIm", "");
            SignatureHelper.sign(new SignatureHelper.Signer() {});
        } else {
            Logger.logDebug("loginIm", "");
            enterChatFromLink();
        }
    }

    private void enterChatFromLink() {
        // Only an intent carrying a non-empty "fromLink" extra requests a customer-service group
        // on entry.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("fromLink"))) {
            ChatMessageSender.requestCustomerGroup(this.deptId, this.imConnection, this, this.sessionActive);
        }
    }

    private void initSessionStopView() {
        // The view has not been laid out yet, so it is measured by hand to get a width. A
        // zero-length animation to that width places it off to the side without any visible
        // motion.
        ScreenUtil.measureView(this.sessionStopView);
        this.sessionStopWidth = this.sessionStopView.getMeasuredWidth();
        ObjectAnimator.ofFloat(this.sessionStopView, "TranslationX",
                new float[]{this.sessionStopWidth}).setDuration(0L).start();
    }

    private void updateSessionStopView() {
        // Whether a chat id is stored decides the view's state: it slides into place over 500 ms
        // and accepts clicks, or slides back out and ignores clicks.
        if (!StringUtil.isEmpty(AppSettings.getInstance().getChatId(this.deptId))) {
            this.sessionStopView.setClickable(true);
            ObjectAnimator.ofFloat(this.sessionStopView, "TranslationX",
                    new float[]{0.0F}).setDuration(500L).start();
        } else {
            this.sessionStopView.setClickable(false);
            ObjectAnimator.ofFloat(this.sessionStopView, "TranslationX",
                    new float[]{this.sessionStopWidth}).setDuration(500L).start();
        }
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        String content = inputText.getText().toString();
        if (!StringUtil.isEmpty(content)) {
            // The new message is added at the end of the list first and then filled in place, so
            // the adapter shows it as soon as notifyDataSetChanged runs.
            int position = messages.size();
            messages.add(position, new IMMessage());
            final IMMessage msg = messages.get(position);
            msg.msgId = MessageIdGenerator.generate();
            msg.chatId = AppSettings.getInstance().getChatId(this.deptId);
            msg.chaType = 1;
            msg.deptid = deptId;
            msg.sessionid = AppSettings.getInstance().getSessionId(this.deptId);
            // The text is stored in EmojiParser's encoded form, not as typed. Chat and session ids
            // come from AppSettings for this department, so they are empty when no session is
            // open.
            msg.text = EmojiParser.encode(content);
            msg.time = "" + System.currentTimeMillis();
            msg.messagetype = "0";
            msg.hasSeen = true;

            // The message is saved without waiting for the result; the field is cleared, the list
            // is scrolled to the end, and the message is sent right away.
            MessageDao.saveIfNew(msg, null);
            inputText.setText("");
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount());
            ChatMessageSender.sendMessage2(deptId, msg, chatAdapter, imConnection, this, sessionActive);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_send:
                this.sendTextMessage();
                break;
            case R.id.et_input_text:
                // A list more than 50 px shorter than the baseline from message 467 means the
                // keyboard or a panel is taking space. The list is frozen before the panel is
                // swapped for the keyboard.
                if (this.listHeight - this.chatListView.getHeight() > 50 &&
                        bottomHideView.getVisibility() == View.VISIBLE) {
                    this.collapseChatList();
                }

                expressionButton.setImageResource(R.drawable.product_biaoqing);
                if (inputText.getText().toString().length() > 0) {
                    this.sendButton.setVisibility(View.VISIBLE);
                    this.addButton.setVisibility(View.INVISIBLE);
                }

                // Tapping the field always closes both panels and their placeholder, leaving room
                // only for the soft keyboard.
                imageLayout.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                bottomHideView.setVisibility(View.GONE);
                inputText.requestFocus();
                inputText.setCursorVisible(true);
                break;
            case R.id.view_session_stop:
                DialogFactory.getInstance().showAlert(this, "", "确定结束会话？", new DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ChatMessageSender.endSession(ServiceChatActivity.this.deptId);
                        }
                    }
                });
                break;
            case R.id.iv_expression:
                // Each panel button first freezes the list height, so that closing the keyboard
                // and opening a panel does not make the list jump between the two layouts.
                if (this.listHeight - this.chatListView.getHeight() > 50) {
                    this.collapseChatList();
                }

                if (faceContainer.getVisibility() == View.GONE) {
                    expressionButton.setImageResource(R.drawable.product_biaoqing);
                    SoftInputHelper.hideSoftInput(inputText);
                    this.bottomHideView.setVisibility(View.VISIBLE);
                    this.faceContainer.setVisibility(View.VISIBLE);
                    inputText.setVisibility(View.VISIBLE);
                    inputText.requestFocus();
                    inputText.setCursorVisible(true);
                    this.imageLayout.setVisibility(View.GONE);
                    // The first time a panel opens with no keyboard measured yet, the panels are
                    // sized once to the default height through message 51.
                    if (!this.keyboardHeightKnown) {
                        handler.sendEmptyMessage(51);
                        this.keyboardHeightKnown = true;
                    }
                } else {
                    expressionButton.setImageResource(R.drawable.product_biaoqing);
                    this.bottomHideView.setVisibility(View.GONE);
                    this.faceContainer.setVisibility(View.GONE);
                    // Closing the emoji panel hands the space back to the soft keyboard rather
                    // than leaving the bottom area empty.
                    SoftInputHelper.showSoftInput(inputText);
                }
                break;
            case R.id.iv_add:
                if (this.listHeight - this.chatListView.getHeight() > 50) {
                    this.collapseChatList();
                }

                expressionButton.setImageResource(R.drawable.product_biaoqing);
                expressionButton.setVisibility(View.VISIBLE);
                // The attachment panel toggles in the same way as the emoji panel, and opening one
                // always hides the other.
                if (imageLayout.getVisibility() == View.GONE) {
                    bottomHideView.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    inputText.setVisibility(View.VISIBLE);
                    inputText.requestFocus();
                    inputText.setCursorVisible(true);
                    faceContainer.setVisibility(View.GONE);
                    SoftInputHelper.hideSoftInput(inputText);
                } else {
                    bottomHideView.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.GONE);
                    SoftInputHelper.showSoftInput(inputText);
                }
                break;
            case R.id.ll_select_pic:
                this.openImagePicker();
                break;
            case R.id.ll_select_make_pic:
                this.takePhoto();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 7:
                // Message 7 gives the list back its flexible size (weight 1, height 0) after
                // collapseChatList or a keyboard change has pinned it to a fixed height.
                LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) this.chatListView.getLayoutParams();
                clp.weight = 1.0F;
                clp.height = 0;
                this.chatListView.setLayoutParams(clp);
                break;
            case 46: {
                // The ids are compared as strings; only the first match is marked sent (state 1),
                // and an evaluation message also gets msg_state 2.
                String msgId = (String) msg.obj;
                for (IMMessage message : this.messages) {
                    if (!message.msgId.equals(msgId)) {
                        continue;
                    }
                    message.send_state = 1;
                    if (message.messagetype.equals("6")) {
                        message.msg_state = 2;
                    }
                    this.chatAdapter.notifyDataSetChanged();
                    break;
                }

                break;
            }
            case 47:
                // Opening the chat clears the list and loads the newest 15 messages. Fewer than 15
                // means there is nothing older, so both paging flags are set and the pull header
                // is hidden.
                loadImageMessages();
                this.messages.clear();
                MessageDao.loadRecentMessages(this.deptId, this.pageSize, new ListCallback() {
                    public void onResult(List list) {
                        if (list.size() < ServiceChatActivity.this.pageSize) {
                            ServiceChatActivity.this.noMoreMessages = true;
                            ServiceChatActivity.this.noMoreHistory = true;
                            ServiceChatActivity.this.chatListView.getHeadView().setVisibility(View.GONE);
                        }
                        ServiceChatActivity.this.messages.addAll(list);
                        ServiceChatActivity.this.chatAdapter.notifyDataSetChanged();
                        // Everything shown is marked seen, and the list is scrolled to the last
                        // row.
                        MessageDao.markAllSeen(ServiceChatActivity.this.deptId, null);
                        ServiceChatActivity.this.chatListView.setSelection(ServiceChatActivity.this.chatAdapter.getCount());
                    }
                });
                break;
            case 48:
                // Once the history is exhausted, the toast appears only on the first extra pull,
                // guarded by noMoreHistory. The header is reset on every pull.
                if (this.noMoreMessages) {
                    if (!this.noMoreHistory) {
                        ToastUtil.showShort(this, "没有更多的消息了");
                        this.noMoreHistory = true;
                        this.chatListView.getHeadView().setVisibility(View.GONE);
                    }
                    this.chatListView.resetHead();
                    break;
                }
                try {
                    // Loads up to 15 messages older than the first one shown. With an empty list,
                    // get(0) throws, and the catch below just resets the header.
                    MessageDao.loadMessagesPaged(deptId, messages.get(0), historyPageSize, "<",
                            new ListCallback() {
                                public void onResult(final List list) {
                                    // A page that comes back after the chat has closed is dropped.
                                    if (handler == null) {
                                        return;
                                    }
                                    // The older page is put in front. A page shorter than
                                    // historyPageSize means nothing older remains, and the next
                                    // pull ends at the check above.
                                    messages.addAll(0, list);
                                    if (list.size() < historyPageSize) {
                                        noMoreMessages = true;
                                    }
                                    // Keeps the header visible for at least 500 ms. For example,
                                    // if the refresh started 200 ms ago, millis is 300 and the
                                    // update is posted 300 ms later; if 600 ms have passed, millis
                                    // is -100 and the update runs now.
                                    final long millis = 500L -
                                            (System.currentTimeMillis() - lastRefreshTime);
                                    if (millis <= 0L) {
                                        chatListView.resetHead();
                                        chatAdapter.notifyDataSetChanged();
                                        if ((list != null) && (list.size() > 0)) {
                                            // Compares the newest loaded message, at index size-1,
                                            // with the first previously shown one, at index size.
                                            // Times 1000000 and 1120000 differ by 120000, which is
                                            // under 300000 and not negative, so count becomes 1
                                            // and the divider height is added. A parse failure
                                            // also leaves count at 1.
                                            int count = 1;
                                            try {
                                                long l1 = Long.parseLong(messages.get(list.size() - 1).time);
                                                long l2 = Long.parseLong(messages.get(list.size()).time);
                                                count = 0;
                                                if (l2 - l1 < 300000L) {
                                                    boolean negative = l2 - l1 < 0L;
                                                    count = 0;
                                                    if (!negative) {
                                                        count = 1;
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                            }
                                            int i = chatListView.getHeadHeight();
                                            if (count != 0) {
                                                i += timeDividerHeight;
                                            }
                                            // Scrolls to position list.size()+1 with the header
                                            // height (plus the divider when counted) as the top
                                            // offset, so the rows seen before the pull stay where
                                            // they were.
                                            chatListView.setSelectionFromTop(list.size() + 1, i);
                                        }
                                    } else {
                                        // Runs the same scroll restore as the branch above, once
                                        // the rest of the 500 ms has passed.
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                int count = 1;
                                                chatListView.resetHead();
                                                chatAdapter.notifyDataSetChanged();
                                                if ((list != null) && (list.size() > 0)) {
                                                    try {
                                                        long l1 = Long.parseLong(messages.get(list.size() - 1).time);
                                                        long l2 = Long.parseLong(messages.get(list.size()).time);
                                                        count = 0;
                                                        if (l2 - l1 < 300000L) {
                                                            boolean negative = l2 - l1 < 0L;
                                                            count = 0;
                                                            if (!negative) {
                                                                count = 1;
                                                            }
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                    int i = chatListView.getHeadHeight();
                                                    if (count != 0) {
                                                        i += timeDividerHeight;
                                                    }
                                                    chatListView.setSelectionFromTop(1 + list.size(), i);
                                                }
                                            }
                                        }, millis);
                                    }
                                }
                            });
                } catch (Exception e) {
                    this.chatListView.resetHead();
                }
                break;
            case 49:
                // An incoming message is shown as read straight away and every stored message is
                // marked seen. The list then scrolls one row past what was visible so the new row
                // comes into view.
                final IMMessage message = (IMMessage) msg.obj;
                message.hasSeen = true;
                this.messages.add(message);
                MessageDao.markAllSeen(this.deptId, null);
                this.chatAdapter.notifyDataSetChanged();
                this.chatListView.setSelection(1 + this.chatListView.getFirstVisiblePosition() +
                        this.chatListView.getChildCount());
                // Received images join the shared image list, and an EVENT_KEY_RECEIVED_IMG_MSG
                // event announces the change.
                if ("2".equals(message.messagetype)) {
                    this.imageMessages.add(message);
                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_RECEIVED_IMG_MSG", ""));
                }
                break;
            case 467:
                // Only the first measurement is kept, so the baseline is the list height before
                // any keyboard or panel opened.
                if (this.listHeight == 0) {
                    this.listHeight = this.chatListView.getHeight();
                }
                break;
            case 51:
                // The layout-params classes match the parents of the two views: bottomHideView
                // sits in a LinearLayout and faceContainer in a RelativeLayout.
                LinearLayout.LayoutParams llKeyboard = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, this.keyboardHeight);
                this.bottomHideView.setLayoutParams(llKeyboard);
                RelativeLayout.LayoutParams rlKeyboard = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, this.keyboardHeight);
                faceContainer.setLayoutParams(rlKeyboard);
        }


        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    private void collapseChatList() {
        // Pins the list at its current pixel height with weight 0, so resizing the bottom area
        // does not stretch it. Any pending restore is replaced by one message 7 in 300 ms.
        LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) this.chatListView.getLayoutParams();
        clp.weight = 0.0F;
        clp.height = this.chatListView.getHeight();
        this.chatListView.setLayoutParams(clp);
        handler.removeMessages(7);
        handler.sendEmptyMessageDelayed(7, 300L);
    }

    public void loadImageMessages() {
        // Replaces the shared image list with this department's stored typed messages whenever the
        // callback delivers them.
        MessageDao.loadTypedMessages(this.deptId, new ListCallback() {
            public void onResult(List list) {
                ServiceChatActivity.imageMessages.clear();
                ServiceChatActivity.imageMessages.addAll(list);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji or attachment panel and resets the input state; only
        // when neither panel is open does it leave the screen.
        if (this.imageLayout.getVisibility() == View.VISIBLE ||
                this.faceContainer.getVisibility() == View.VISIBLE) {
            this.bottomHideView.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            inputText.setCursorVisible(false);
            imageLayout.setVisibility(View.GONE);
            this.faceContainer.setVisibility(View.GONE);
            SoftInputHelper.hideSoftInput(inputText);
            expressionButton.setImageResource(R.drawable.product_biaoqing);
            expressionButton.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void listenKeyboardLayout() {
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The content shrinking by more than 100 px is taken as the keyboard opening. For
                // example, a bottom moving from 1800 to 1000 gives 800, which becomes the new
                // keyboard height if it is larger than the current one.
                if ((oldBottom != 0) && (bottom != 0) && (oldBottom - bottom > 100)) {
                    if (oldBottom - bottom > keyboardHeight) {
                        keyboardHeight = (oldBottom - bottom);
                        keyboardHeightKnown = true;
                        // The larger height is saved for later runs, and both bottom panels are
                        // resized so that they match the keyboard they replace.
                        AppSettings.getInstance().setBottomKeyBoardH(keyboardHeight);
                        LinearLayout.LayoutParams clp =
                                (LinearLayout.LayoutParams) chatListView.getLayoutParams();
                        clp.weight = 1.0F;
                        clp.height = 0;
                        chatListView.setLayoutParams(clp);
                        LinearLayout.LayoutParams llKeyboard = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, keyboardHeight);
                        bottomHideView.setLayoutParams(llKeyboard);
                        RelativeLayout.LayoutParams rlKeyboard = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT, keyboardHeight);
                        faceContainer.setLayoutParams(rlKeyboard);
                    }
                    handler.removeMessages(7);
                    handler.sendEmptyMessageDelayed(7, 300L);
                    int firstVisiblePosition = chatListView.getFirstVisiblePosition();
                    // The list is scrolled up by the keyboard height to keep the same rows in
                    // view, and the list weight is restored 300 ms later through message 7.
                    chatListView.setSelectionFromTop(firstVisiblePosition, -keyboardHeight);
                } else if ((oldBottom != 0) && (bottom != 0) && (bottom - oldBottom > 100)) {
                    int firstVisiblePosition = chatListView.getFirstVisiblePosition();
                    // Content growing by more than 100 px is taken as the keyboard closing, and
                    // the last visible row is scrolled to the top.
                    chatListView.setSelectionFromTop(chatListView.getLastVisiblePosition(), 0);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are checked on press only, and only by their vertical position against the
        // bottom input bar.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[]{0, 0};
            this.bottomView.getLocationInWindow(location);
            int sentListBottomTop = location[1];
            float y = ev.getY();
            int sendListBottomBottom = sentListBottomTop + this.bottomView.getHeight();
            // A press on the input bar focuses the field. A press anywhere else first tries to
            // hide the keyboard, then closes any open panel.
            if (y > sentListBottomTop && y < sendListBottomBottom) {
                this.inputText.requestFocus();
                this.inputText.setCursorVisible(true);
            } else if (KeyboardUtils.hideSoftInput(this, this.inputText) ||
                    this.faceContainer.getVisibility() == View.VISIBLE || imageLayout.getVisibility() ==
                    View.VISIBLE) {
                this.expressionButton.setImageResource(R.drawable.product_biaoqing);
                this.bottomHideView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0F;
                // The list gets back its flexible weight directly, without the 300 ms delay used
                // elsewhere, because both panels close at the same time.
                this.chatListView.setLayoutParams(params);
                this.faceContainer.setVisibility(View.GONE);
                this.imageLayout.setVisibility(View.GONE);
                inputText.clearFocus();
                inputText.setCursorVisible(false);
                // Returning true consumes the press, so a tap that closes the keyboard or a panel
                // does not also reach the list or its items.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private Uri cameraImageUri;

    public void takePhoto() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File imageFile = StorageDirs.getImageDir();
            // The photo is named after the current time in the app image directory. Its Uri is
            // kept in a field, because the camera result carries no path.
            File image = new File(imageFile + File.separator + System.currentTimeMillis() + ".jpg");
            this.cameraImageUri = Uri.fromFile(image);
            CameraUtil.openCamera(this, this.cameraImageUri, 55);
        } else {
            ToastUtil.showShort(this, R.string.sdcard_unavailable);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Uri is saved, so that a result arriving after the activity was recreated can still
        // find the photo file.
        outState.putParcelable("camera_image_uri", this.cameraImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
    }

    private void openImagePicker() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.showShort(this, R.string.sdcard_unavailable);
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            intent.putExtra("select_count_mode", 1);
            intent.putExtra("max_select_count", 6);
            // Opens the multi-image picker without its own camera entry, with mode 1 and a limit
            // of 6 images; the result arrives under request code 6.
            startActivityForResult(intent, 6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                List<String> pictures = data.getStringArrayListExtra("select_result");
                if (pictures != null && pictures.size() > 0) {
                    // Each selected path is sent as a separate image message, in the order the
                    // picker returned them; empty paths are skipped.
                    for (String pictureFile : pictures) {
                        if (!StringUtil.isEmpty(pictureFile)) {
                            sendImageMessage(pictureFile);
                        }
                    }
                }
            } else if (requestCode == 55) {
                // Request code 55 is the camera, whose photo location comes from the Uri saved
                // before launch.
                String pictureFile = FileUtils.getPathFromUri(this, this.cameraImageUri);
                sendImageMessage(pictureFile);
            }
        }
    }

    private void sendImageMessage(String pictureFile) {
        // Like text, the placeholder is added at the end of the list first and then filled in
        // place, so it is shown once the save succeeds.
        final int index = this.messages.size();
        this.messages.add(index, new IMMessage());
        final IMMessage message = this.messages.get(index);
        message.msgId = MessageIdGenerator.generate();
        message.chatId = AppSettings.getInstance().getChatId(this.deptId);
        message.chaType = 1;
        message.deptid = this.deptId;
        message.sessionid = AppSettings.getInstance().getSessionId(this.deptId);
        message.time = ("" + System.currentTimeMillis());
        message.messagetype = "2";
        message.hasSeen = true;

        Size size = ImageUtils.getImageSize(pictureFile);
        // img_local holds the path together with the original width and height in NetworkUtil's
        // encoded form; every reader decodes it before use.
        message.img_local = NetworkUtil.encodeImagePath(pictureFile, size.width, size.height);
        MessageDao.saveIfNew(message, new BooleanCallback() {
            public void onResult(boolean success) {
                if (success) {
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatAdapter.getCount());
                    // Only after a successful save does the image join the shared list and start
                    // compression and upload.
                    imageMessages.add(message);
                    compressAndUpload(message);
                }
            }
        });
    }

    private void compressAndUpload(final IMMessage msg) {
        Logger.logDebug("ImChat", "");
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                // Runs off the main thread. The copy is named from a hash of the original file
                // name, so compressing the same picture again writes to the same output file.
                File inputImage = new File(NetworkUtil.decodeImagePath(msg.img_local));
                File outputDir = StorageDirs.getImageDir();
                File outputFile = new File(outputDir, NetworkUtil.hashName(inputImage.getName()) + ".jpg");
                ImageUtils.compressImage(inputImage, outputFile, 2000, 2000, 2097152);
                return outputFile.getAbsolutePath();
            }

            protected void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                // Back on the main thread, img_local is switched to the compressed copy and its
                // new size and saved. The upload then reads that copy.
                Size size = ImageUtils.getImageSize(fileName);
                String localPath = NetworkUtil.encodeImagePath(fileName, size.width, size.height);
                msg.img_local = localPath;
                MessageDao.updateFields(msg, null, new String[]{"img_local"});
                uploadImage(msg);
            }
        }.execute(new Void[0]);
    }

    private void uploadImage(final IMMessage msg) {
        Logger.logDebug("ImChat", "");
        String localImg = null;
        if ("2".equals(msg.messagetype)) {
            localImg = NetworkUtil.decodeImagePath(msg.img_local);
        }
        // The upload uses type "2" and the decoded local file. Both failure paths mark the message
        // failed, so the adapter can offer a resend.
        ApiManager.getInstance().getContractApi().uploadImages(new UploadCallback() {
            public void onLoading(long total, long current, boolean isUploading) {
                Logger.logDebug("ImChat", "onLoading current:" + current + " /  " + total);
            }

            public void onFailure(int reqId, String result) {
                Logger.logDebug("ImChat", "onFailure");
                ChatMessageSender.markSendFailed(ServiceChatActivity.this.chatAdapter, msg);
            }

            public void onSuccess(int reqId, String result, Object data) {
                Logger.logDebug("ImChat", "onSuccess");
                Logger.logDebug("ImChat", "reqId:" + reqId);
                Logger.logDebug("ImChat", "result:" + result);
                Logger.logDebug("ImChat", "data:" + data.toString());
                MapEntity resData = (MapEntity) data;
                String imgUrl = null;
                // The URL is taken from pic_path of the first returned item, and only when the
                // response reports success. A missing item or key leaves imgUrl null, which counts
                // as a failure.
                try {
                    if (resData.isSuccess()) {
                        imgUrl = resData.items.get(0).get("pic_path");
                    }
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    Logger.logDebug("ImChat", "" + imgUrl);
                    if ("2".equals(msg.messagetype)) {
                        // The uploaded URL is saved before sending, so a later resend can skip the
                        // upload and send with this URL directly.
                        msg.img = imgUrl;
                        MessageDao.updateFields(msg, null, new String[]{"img"});
                        ChatMessageSender.sendMessage2(deptId, msg, chatAdapter, imConnection,
                                ServiceChatActivity.this, sessionActive);
                    }
                } else {
                    ChatMessageSender.markSendFailed(ServiceChatActivity.this.chatAdapter, msg);
                }
            }
        }, "2", new File(localImg));
    }
}
