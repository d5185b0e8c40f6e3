/*
 * Hosts the app's four-tab main screen, where tabs are shown or hidden by login state and user
 * type and tab 2 needs a recent pay-password check. onCreate starts the session and background
 * loading, initView builds the tabs, and initData fetches addresses and dictionary labels and acts
 * on any poster link in the launching intent. onResume and EventBus events keep the message-tab
 * badge current, and onPause unregisters from the bus. Server replies arrive through onSuccess by
 * request code, and AppSettings is the shared store for login state, unread counts and the
 * verification countdown.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.DirectoryEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.LoginEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.PostersEntity;
import com.quamevio.dejiaassistant.fragment.MemberTabFragment;
import com.quamevio.dejiaassistant.fragment.MessageFragment;
import com.quamevio.dejiaassistant.fragment.MyInfoFragment;
import com.quamevio.dejiaassistant.fragment.ShopFragment;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.gesture.GuideGesturePasswordActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ComplainCache;
import com.quamevio.dejiaassistant.storage.ServerConfig;
import com.quamevio.dejiaassistant.util.AppUpdater;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.MainTabs;
import com.quamevio.dejiaassistant.util.PushManager;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.TipImageView;
import com.welvelix.im.db.MsgCountDao;
import com.welvelix.im.db.ObjectCallback;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class MainActivity extends
        BaseActivity {

    public FragmentTabHost tabHost;
    /**
     * Badge images of the Message tab (shopTip) and MyInfo tab (myTip); addTab assigns them, so
     * they stay null until initView has run.
     */
    TipImageView shopTip, myTip;


    /**
     * Holds the application-wide address list object, so onSuccess refills this same list rather
     * than replacing it.
     */
    private List<AddressEntity.AddressItem> addressItems = MyApplication.getInstance().addressList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTheme(R.style.ActionSheetStyleiOS7);

        //引导手势密码
        if (AppSettings.getInstance().isFirstLogin()){
            startActivity(new Intent(MainActivity.this, GuideGesturePasswordActivity.class));
            AppSettings.getInstance().setFirstLogin(false);
        }

        dismissProgressDialog();

        if(AppSettings.getInstance().isLoginState()) {
            MyApplication.getInstance().loadPrizeData();
            // Member info is gathered only when both screen ratio values are set; a zero in either
            // skips the request.
            if (ServerConfig.ratioWidth != 0 && ServerConfig.ratioHeight != 0){
                ApiManager.getInstance().getMemberApi().gatherMemberInfo(this,this);
            }
        }
        MyApplication.getInstance().loadAreaData();
        PushManager.init();
        AppUpdater.getInstance().checkUpdate(this,false);
	}

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabHost = $(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.fl_fragment_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addTab(inflater, ShopFragment.class, R.drawable.tab_home_selector, getString(R.string.menu_0_text));
        addTab(inflater, MessageFragment.class, R.drawable.tab_shop_selector, getString(R.string.menu_1_text));
        addTab(inflater, MemberTabFragment.class, R.drawable.tab_user_selector, getString(R.string.menu_2_text));
        addTab(inflater, MyInfoFragment.class, R.drawable.tab_my_selector, getString(R.string.menu_3_text));
    }



    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The unread lookup runs only once the tabs exist; registering here pairs with the
            // unregister in onPause.
            if (shopTip != null)
            {
                EventBus.getDefault().register(this);
                MsgCountDao.getTotalUnreadCount(new ObjectCallback() {
                            @Override
                            public void onResult(Object obj) {
                                int count = (Integer) obj;
                                // The badge counts three sources: the IM database total, the
                                // stored unread-message count and cached complaints. For example,
                                // 0 + 0 + 2 = 2 shows the badge; only a sum of 0 hides it.
                                int unreadCount = count + AppSettings.getInstance().getUnReadMessageCount() + ComplainCache.getInstance().countComplains();
                                if (unreadCount == 0)
                                {
                                    shopTip.showTip(false);
                                }else {
                                    shopTip.showTip(true);
                                }
                            }
                        });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        if (myTip != null)
        {
            // The MyInfo badge is shown exactly when isShowUpgrade returns false.
            myTip.showTip(AppSettings.getInstance().isShowUpgrade() ? false:true);
        }
        refreshTabs();
    }




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handlePosterIntent read the extras of this new intent
        // instead of the original one.
        setIntent(intent);
        // A missing "current_index" gives -1, which leaves the current tab unchanged.
        int index = intent.getIntExtra("current_index", -1);
        if(index >= 0) {
            tabHost.setCurrentTab(index);
        }
        handlePosterIntent();
        loadDirectoryLabels();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    //更新对应消息条数
    public void onEvent(EventEntity eventEntity){
        // Any of these message-type keys turns the badge on without recounting; it is turned off
        // only by the recount in onResume.
        if ("orderMessageCount".equals(eventEntity.key) || "EVENT_KEY_XTXX".equals(eventEntity.key)
                || "htkMessageCount".equals(eventEntity.key) || "unReadMsgCount".equals(eventEntity.key)
                || "unReadActCount".equals(eventEntity.key) || "COMPLAIN".equals(eventEntity.key)){
            shopTip.showTip(true);
        }else if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(eventEntity.key)){
            if (AppSettings.getInstance().getUnReadMessageCount() > 0)
            {
                shopTip.showTip(true);
            }
        }
    }

	/**
	 * Each tab's tag is its label text, which switchToTab later uses to select a tab by tag.
	 */
	private void addTab(LayoutInflater inflater, Class tabFragment, int tabImage, String tabText) {
		View tabMenuView = inflater.inflate(R.layout.layout_main_tab_item, null);
		TipImageView imageView = tabMenuView.findViewById(R.id.iv_tab);
		TextView textView = tabMenuView.findViewById(R.id.tv_tab);
		imageView.setImageResource(tabImage);
		textView.setText(tabText);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabText).setIndicator(tabMenuView);
		tabHost.addTab(tabSpec, tabFragment, null);

		 // Keeps the indicator image of the MyInfo and Message tabs so their badges can be toggled
		 // later; the other tabs keep no reference.
		 if (tabFragment.getName().equals(MyInfoFragment.class.getName())) {
            myTip = imageView;
        } else if (tabFragment.getName().equals(MessageFragment.class.getName())) {
            shopTip = imageView;
        }
	}


    @Override
    protected void initData() {
        // Addresses are fetched only when the shared list is null or empty; the reply comes back
        // to onSuccess as request code 74.
        if(addressItems == null || addressItems.size() == 0) {
            loadAddresses();
        }
        tabHost.getTabWidget().setDividerDrawable(null);
        handlePosterIntent();
        loadDirectoryLabels();
    }

    /**
     * 处理轮播广告的点击事件
     */
    private void handlePosterIntent() {
        // Routes a tapped carousel poster, passed as the "postersItem" extra, to the screen named
        // by its link_type. Any exception, such as a wrong extra type or a null param_body, is
        // caught and printed.
        try {
            PostersEntity.PostersItem posters = (PostersEntity.PostersItem)getIntent().getSerializableExtra("postersItem");
            if(posters != null){
                String type = posters.link_type;
                if(!TextUtils.isEmpty(type)){
                    Intent intent = null;
                    if("web".equals(type)){//网页
                        intent = new Intent(this, FastPayActivity.class);
                        intent.putExtra("url", posters.posters_url);
                    } else if("gwlb".equals(type)){//购物列表
                        intent = new Intent(this, ShopListActivity.class);
                        intent.putExtra("good_category", posters.goods_category);
                    } else if("spxq".equals(type)){//商品详情
                        intent = new Intent(this, ProductDetailActivity.class);
                        Map<String, String> map = posters.param_body;
                        String goods_code = map.get("goods_code");
                        String goods_category = map.get("goods_category");
                        intent.putExtra("goods_code", goods_code);
                        intent.putExtra("goods_category", goods_category);
                    } else if("hy".equals(type)){//会员
                        // This type switches to tab 2 in place, so intent stays null and no
                        // activity is started.
                        tabHost.setCurrentTab(2);
                    } else if("zchy".equals(type)){//注册会员
                        intent =  new Intent(this, Reg1Activity.class);
                    } else if("xwzx".equals(type) || "zxxq".equals(type)){//新闻资讯
                        intent = new Intent(this, NewsActivity.class);
                        intent.putExtra("title", "新闻资讯");
                    } else if("hdzx".equals(type) || "hdxq".equals(type)){//活动中心
                        intent = new Intent(this, NewsActivity.class);
                        intent.putExtra("title", "活动中心");
                    } else if("ddxx".equals(type)){//订单消息
                        intent =  new Intent(this, OrderMessageActivity.class);
                    } else if("xtxx".equals(type)){//系统消息
                        intent =  new Intent(this, SystemMessageActivity.class);
                    } else if("htkxx".equals(type)){//合同款消息
                        intent =  new Intent(this, ContractMessageActivity.class);
                    } else if("xszy".equals(type)){//新手指引
                        intent =  new Intent(this, UserGuideActivity.class);
                    } else if("jctshf".equals(type)){//投诉&服务
                        intent =  new Intent(this, ComplainHistoryActivity.class);
                    }
                    // An unknown link_type leaves intent null, so the poster tap does nothing.
                    if(intent != null){
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshTabs() {
        // Tab 2 is visible only to a logged-in user whose user type is "1". A logged-out user is
        // sent back to tab 0 and tab 2 is hidden.
        if(AppSettings.getInstance().isLoginState()) {
            tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(TextUtils.equals(AppSettings.getInstance().getUserType(), "1") ? View.VISIBLE : View.GONE);
        } else {
            tabHost.setCurrentTab(0);
            tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
        }

        // Click handlers are attached from index 1 upward. They replace the default tab switching,
        // so a logged-out user is sent to login selection instead.
        for (int i = 1 ; i < tabHost.getTabWidget().getChildCount(); i ++) {
            // Copied into a final local so each anonymous listener keeps its own tab index.
            final int index = i;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppSettings.getInstance().isLoginState()){
                        startActivity(new Intent(MainActivity.this, LoginTypeSelectActivity.class));
                    }else {
                        if (index == 0){
                            tabHost.setCurrentTab(0);
                            // 统计首页按钮
                            MainTabs.getInstance().login(MainActivity.this, MainTabs.TAB_TAG,MainTabs.TAB_SHOPPING);
                        }else if(index == 1){
                            tabHost.setCurrentTab(1);
                            // 统计首页按钮
                            MainTabs.getInstance().login(MainActivity.this, MainTabs.TAB_TAG, MainTabs.TAB_MESSAGE);
                        }else if(index == 2){
                            // Tab 2 does not switch directly; showVerifyDialog decides whether a
                            // password check comes first.
                            showVerifyDialog();
                            // 统计首页按钮
                            MainTabs.getInstance().login(MainActivity.this, MainTabs.TAB_TAG, MainTabs.TAB_MEMBER);

                        }else if ( index == 3){
                            tabHost.setCurrentTab(3);
                            // 统计首页按钮
                            MainTabs.getInstance().login(MainActivity.this, MainTabs.TAB_TAG,MainTabs.TAB_MINE);

                        }
                    }
                }
            });
        }
    }

    private void loadAddresses() {
        ApiManager.getInstance().getMemberApi().getConsignAddresses(this);
    }

    @Override
    public void onSuccess(int requestCode, String message, Object result) {
        super.onSuccess(requestCode, message, result);
        switch (requestCode) {
            case 74: {
                AddressEntity entity = (AddressEntity) result;
                if(entity.isSuccess()) {
                    // Cleared and refilled only on a successful reply, so a failed request keeps
                    // the previous addresses.
                    addressItems.clear();
                    addressItems.addAll(entity.items);
                }
            }
            break;

            case 8: {
                MapEntity entity = (MapEntity) result;
                if(entity.isSuccess()){
                    Logger.logDebug("key_type",entity.items.get(0)
                            .get("key_type"));
                }
            }
            break;
            case 5: {
                LoginEntity loginEntity = (LoginEntity) result;
                if(loginEntity.isSuccess()){
                    // Takes the first login item and stores its nick name, token and user number.
                    LoginEntity.LoginItem loginItem = loginEntity.items.get(0);
                    AppSettings.getInstance()
                            .getUserPrefs().setNickName(loginItem.nick_name);
                    AppSettings.getInstance().setToken(loginItem.token);
                    AppSettings.getInstance()
                            .getUserPrefs().setUserNo(loginItem.no);
                }
            }
            break;
        }
    }

    @Override
    protected void bindEvent() {
        MyApplication.getInstance().loadCardStatus();
    }

    private void loadDirectoryLabels(){
        // Stores the server's dictionary labels and the pay-password countdown in AppSettings;
        // showVerifyDialog later reads that countdown. Failures are ignored, so earlier stored
        // values stay.
        ApiManager.getInstance().getMemberApi().getDictionary(new RequestCallback() {
            @Override
            public void onSuccess(int requestCode, String message, Object result) {
                DirectoryEntity directoryEntity = (DirectoryEntity)result;
                AppSettings appSettings = AppSettings.getInstance();
                DirectoryEntity.LabelEntity labelEntity = directoryEntity.labels;
                appSettings.setAnzhiUser(labelEntity.anzhiren);
                appSettings.setRecommender(labelEntity.tuijianren);
                appSettings.setMarketChannel(labelEntity.shichang);
                appSettings.setMarketChannel1(labelEntity.shichang1);
                appSettings.setMarketChannel2(labelEntity.shichang2);
                appSettings.setPayPwCountdown(directoryEntity.configs.pay_pw_countdown);
                appSettings.setRegLevelText(labelEntity.reg_level_text);
                appSettings.setRegActiveText(labelEntity.reg_active_text);
            }

            @Override
            public void onFailure(int requestCode, String message) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void showVerifyDialog() {

        // The countdown is stored in seconds and must parse as a decimal number. With a countdown
        // of "300" and a last check 120000 ms ago, 120000 < 300000, so tab 2 opens without a
        // dialog. At 400000 ms, or if the stored time is later than now, the pay-password dialog
        // appears.
        long lastVerifyTime = AppSettings.getInstance().getUserPrefs().getLastVerifyTime();
        long currentMills = System.currentTimeMillis();
        long disMills =currentMills - lastVerifyTime;
        long payWCountDown = (Long.parseLong(AppSettings.getInstance().getPayPwCountdown()));
        if (disMills < (payWCountDown * 1000) && disMills > 0) {
            tabHost.setCurrentTab(2);
        } else {
            new PayPwdDialog(this, new PayPwdDialog.PayPwdListener() {
                @Override
                public void onComplete(String pwd, boolean res) {
                    if (res) {
                        // Only a successful check records the time, which starts a new grace
                        // period.
                        AppSettings.getInstance().getUserPrefs().setLastVerifyTime(System.currentTimeMillis());
                        switchToTab(getString(R.string.menu_2_text));
                    }
                }

                @Override
                public void onCancel() {

                }
            },false).show();
        }
    }

    private void switchToTab(String tabText) {
        // The tab is selected by its tag (its label text), and onTabChanged is then called
        // explicitly on the host.
        tabHost.setCurrentTabByTag(tabText);
        tabHost.onTabChanged(tabText);
    }

    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    long lastBackPressedTime;//上次按下退出键的时间

    //handle back pressed event
    @Override
    public void onBackPressed() {
        //两次退出应用
        long nowTime = System.currentTimeMillis();
        // A second press within 2000 ms of the last one closes the activity. For example, presses
        // at 10000 and 11500 ms finish it, while presses at 10000 and 12500 ms show the toast
        // again.
        if (nowTime - lastBackPressedTime > 2000) {
            ToastUtil.showShort(MainActivity.this, "再按一次退出");
            lastBackPressedTime = nowTime;
        } else {

            this.finish();
        }
    }
}
