package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.MainTabs;
import com.welvelix.im.db.MessageDao;
import com.welvelix.im.db.ObjectCallback;
import com.welvelix.im.eim.chat.SignatureHelper;
import com.welvelix.im.eim.chat.XmppConnectionManager;

import de.greenrobot.event.EventBus;

public class CustomServiceActivity extends ToolBarActivity implements
        Handler.Callback, View.OnClickListener {
    private View productsLayout, bonusLayout, shopLayout, otherLayout;
    private TextView productsBadge, bonusBadge, shopBadge, otherBadge;

    public Handler handler = new Handler(this);

    @Override
    protected void initView() {
        AppSettings.getInstance().setInChatActivity(true);
        EventBus.getDefault().register(this);
        // 主线程中初始化
        this.initXmpp();
        setContentView(R.layout.activity_custom_service);
        productsLayout = $(R.id.rl_serviece_products);
        bonusLayout = $(R.id.rl_serviece_bonus);
        shopLayout = $(R.id.rl_serviece_shop);
        otherLayout = $(R.id.rl_serviece_other);
        productsBadge = $(R.id.tvTip1);
        bonusBadge = $(R.id.tvTip2);
        shopBadge = $(R.id.tvTip3);
        otherBadge = $(R.id.tvTip4);

        if (!AppSettings.getInstance().isLeader()) {
            otherLayout.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppSettings.getInstance().setInChatActivity(false);
        MyApplication.getInstance().scheduleLoginCheck(120000L);
    }

    private void initXmpp() {
        XmppConnectionManager.getInstance().getConnection();
        SignatureHelper.init(null);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        toolBarView.setTitles("返回", "在线客服", null);
        bindBackClick();
        productsLayout.setOnClickListener(this);
        bonusLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void onEvent(EventEntity event) {
        if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(event.key)) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    private void loadUnreadCounts() {
        MessageDao.countUnseen("154e8074896bceb34ba7de943c28ae5d",
                new ObjectCallback() {

                    @Override
                    public void onResult(Object object) {
                        int unseen = (Integer) object;
                        if (unseen > 0) {
                            productsBadge.setText(unseen + "");
                            productsBadge.setVisibility(View.VISIBLE);
                        } else {
                            productsBadge.setVisibility(View.GONE);
                        }
                    }
                });
        MessageDao.countUnseen("154f068f080db0fe9d9ce5347f9a3137",
                new ObjectCallback() {

                    @Override
                    public void onResult(Object object) {
                        int unseen = (Integer) object;
                        if (unseen > 0) {
                            bonusBadge.setText(unseen + "");
                            bonusBadge.setVisibility(View.VISIBLE);
                        } else {
                            bonusBadge.setVisibility(View.GONE);
                        }
                    }
                });
        MessageDao.countUnseen("1552524e69ac21a630f0cb840bab0955",
                new ObjectCallback() {

                    @Override
                    public void onResult(Object object) {
                        int unseen = (Integer) object;
                        if (unseen > 0) {
                            shopBadge.setText(unseen + "");
                            shopBadge.setVisibility(View.VISIBLE);
                        } else {
                            shopBadge.setVisibility(View.GONE);
                        }
                    }
                });
        MessageDao.countUnseen("154ec3d423a912ca3723494402e8e57c",
                new ObjectCallback() {

                    @Override
                    public void onResult(Object object) {
                        int unseen = (Integer) object;

                        if (unseen > 0) {
                            otherBadge.setText(unseen + "");
                            otherBadge.setVisibility(View.VISIBLE);
                        } else {
                            otherBadge.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ServiceChatActivity.class);
        switch (v.getId()) {
        case R.id.rl_serviece_products:
            MainTabs.getInstance().login(this, MainTabs.TAB_SERVICE_CODE,
                    MainTabs.TAB_SERVICE);
            intent.putExtra("title",
                    getResources().getStringArray(R.array.service_name)[0]);
            intent.putExtra("deptid", "154e8074896bceb34ba7de943c28ae5d");
            break;
        case R.id.rl_serviece_bonus:
            MainTabs.getInstance().login(this, MainTabs.TAB_SERVICE_CODE,
                    MainTabs.TAB_SERVICE);
            intent.putExtra("title",
                    getResources().getStringArray(R.array.service_name)[1]);
            intent.putExtra("deptid", "154f068f080db0fe9d9ce5347f9a3137");
            break;
        case R.id.rl_serviece_shop:
            MainTabs.getInstance().login(this, MainTabs.TAB_SERVICE_CODE,
                    MainTabs.TAB_SERVICE);
            intent.putExtra("title",
                    getResources().getStringArray(R.array.service_name)[2]);
            intent.putExtra("deptid", "1552524e69ac21a630f0cb840bab0955");
            break;
        case R.id.rl_serviece_other:
            MainTabs.getInstance().login(this, MainTabs.TAB_SERVICE_CODE,
                    MainTabs.TAB_SERVICE);
            intent.putExtra("title",
                    getResources().getStringArray(R.array.service_name)[3]);
            intent.putExtra("deptid", "154ec3d423a912ca3723494402e8e57c");
            break;
        default:
            break;
        }
        // 从商品详情进入时，把商品信息带到对话里
        intent.putExtra("hxMsgEntity", getIntent().getSerializableExtra("hxMsgEntity"));
        this.startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            loadUnreadCounts();
            break;
        }
        return false;
    }
}
