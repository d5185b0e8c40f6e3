/*
 * Lists orders from the member record API in pages of ten, lets the user tick orders, and sends
 * the ticked order numbers as one upgrade request. A header shows the user's stored pv against the
 * needpv extra in a RateView, with the upgradedesc extra as text. Page 1 loads on start,
 * pull-down, retry and resume until loaded. Further pages load from the scroll listener when the
 * end of the list is visible. The refreshing, loadingMore and noMoreData flags stop a next-page
 * request from starting during another load and decide how a type 33 reply is merged. A successful
 * type 32 reply returns RESULT_OK and closes the screen.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.UpgradeOrderAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.UpgradeAndRegOrderEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.RateView;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class UpgradeOrderActivity extends BaseActivity {
    PullToRefreshListView listView;
    LinearLayout emptyView;
    TextView emptyDesc, retryView;
    ImageView emptyImage;
    ProgressBar progressBar;
    View headerView;
    RateView rateView;
    TextView descView;
    ListView contentListView;
    private ToolBarView toolbar;
    Button titleRightButton;
    UpgradeOrderAdapter adapter;
    List<UpgradeAndRegOrderEntity.UpgradeOrderItem> orders;
    /**
     * refreshing and loadingMore mark which kind of page request is in flight; the type 33
     * handlers read them to choose between replacing and appending, then clear both.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set by the first scroll-state change, so onScroll calls that arrive before any user scroll
     * cannot start a next-page load.
     */
    private boolean scrolled;
    /**
     * Number of the last page merged into orders; the next-page request asks for page + 1.
     */
    int page;
    private boolean noMoreData;
    private boolean noMoreToastShown;
    /**
     * Set by the first successful list reply; until then onResume asks for page 1 again whenever
     * the network is up.
     */
    private boolean loaded;
    int needPv;
    String upgradeDesc;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_upgrade_order);
        toolbar = $(R.id.toolbar);
        titleRightButton = toolbar.getBtnTitleRight();
        listView = $(R.id.pullToRefreshListView);
        contentListView = listView.getRefreshableView();
        emptyView = $(R.id.empty_view);
        emptyDesc = $(R.id.tv_empty_desc);
        retryView = $(R.id.tv_retry);
        emptyImage = $(R.id.iv_empty);
        progressBar = $(R.id.progressbar);
        headerView = getLayoutInflater().inflate(R.layout.header_upgrade_order,null);
        // The header makes the click listener's adapter return a non-order item for its position,
        // which is why the item click handler checks the item type instead of indexing orders.
        contentListView.addHeaderView(headerView);
        rateView = headerView.findViewById(R.id.rate_view);
        descView = headerView.findViewById(R.id.tv_desc);

    }

    @Override
    protected void initData() {
        orders = new ArrayList<>();
        adapter = new UpgradeOrderAdapter(this,orders);
        listView.setAdapter(adapter);
        // Pulling stays off until the first list reply switches the mode to PULL_FROM_START;
        // pull-up is never enabled, as next pages come from the scroll listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (NetworkUtil.isNetworkAvailable()) {
            loadOrders();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDesc.setText(R.string.empty_network_error);
            emptyImage.setImageResource(R.drawable.icon_network_error);
            progressBar.setVisibility(View.GONE);
            ToastUtil.showShort(UpgradeOrderActivity.this, R.string.network_unavailable);
        }
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("立即升级");
        //获取用户pv信息
        AppSettings.UserInfo2 userInfo2 = AppSettings.getInstance().getUserInfo();

        Intent intent = getIntent();
        // needpv defaults to 0 when absent; the RateView gets two segments, the stored pv first
        // and needPv second.
        needPv = intent.getIntExtra("needpv",0);
        int pv = userInfo2.getPv();
        upgradeDesc = intent.getStringExtra("upgradedesc");
        descView.setText(upgradeDesc);
        List<RateView.RateEntity> rateEntities = new ArrayList<>();
        rateEntities.add(new RateView.RateEntity(pv,0xff3b98ff));
        rateEntities.add(new RateView.RateEntity(needPv,0xfff0f0f0));
        rateView.setRateEntityList(rateEntities);
    }

    private void loadOrders(){
        // Refused while a next-page request runs; its reply ends the pull.
        if (loadingMore) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshing = true;
        noMoreData = false;
        noMoreToastShown = false;
        // Always page 1 with size 10; because refreshing is set, the reply resets page and
        // replaces the list.
        ApiManager.getInstance().getMemberRecordApi().getUpgradeAndRegOrders(this, 1, 10);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(NetworkUtil.isNetworkAvailable()) {
            if (!loaded)
                loadOrders();
        }
    }

    @Override
    protected void bindEvent() {
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtil.isNetworkAvailable()) {
                    loadOrders();
                }else{
                    ToastUtil.showShort(UpgradeOrderActivity.this, R.string.network_unavailable);
                }
            }
        });
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the order_no of each ticked order with commas, e.g. ticked A1 and B2 give
                // "A1,B2"; with nothing ticked only a toast is shown.
                if(orders != null && orders.size()!=0) {
                    StringBuilder pv = new StringBuilder();
                    for (UpgradeAndRegOrderEntity.UpgradeOrderItem item : orders) {
                        if (item.check) {
                            if (pv.length() > 0) {
                                pv.append(",").append(item.order_no);
                            } else {
                                pv.append(item.order_no);
                            }
                        }
                    }
                    if (pv.length() < 1) {
                        ToastUtil.showShort(UpgradeOrderActivity.this, "请选择订单");
                    } else {
                        showProgressDialog(getString(R.string.waitting), false);
                        ApiManager.getInstance().getMemberRecordApi().requestUpgrade(UpgradeOrderActivity.this, pv.toString());
                    }
                }
                else{
                    ToastUtil.showShort(UpgradeOrderActivity.this, "没有可用订单");
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header yield a non-order item and are ignored; an order tap flips
                // its check flag and redraws the list.
                if (parent.getAdapter().getItem(position) instanceof UpgradeAndRegOrderEntity.UpgradeOrderItem) {
                    UpgradeAndRegOrderEntity.UpgradeOrderItem order = (UpgradeAndRegOrderEntity.UpgradeOrderItem) parent.getAdapter().getItem(position);
                    order.check = !order.check;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if(NetworkUtil.isNetworkAvailable()) {
                    loadOrders();
                }else{
                    ToastUtil.showShort(UpgradeOrderActivity.this, R.string.network_unavailable);
                    // Offline, the pull is ended by posting onRefreshComplete, so it runs after
                    // this callback returns instead of inside it.
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row reaches the total count, e.g. first 3 plus 8
                // visible against a total of 11.
                boolean requireLoadMore = totalItemCount>0&&firstVisibleItem+visibleItemCount>=totalItemCount;
                Logger.logMessage("requireLoadMore:" + requireLoadMore);
                if(scrolled&&requireLoadMore&&!refreshing&&!loadingMore){
                    // Once noMoreData is set, reaching the end shows the toast once; loadOrders
                    // resets the shown flag.
                    if(noMoreData){
                        if(!noMoreToastShown){
                            noMoreToastShown = true;
                            ToastUtil.showShort(UpgradeOrderActivity.this,"没有更多数据");
                        }
                    }else {
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // page stays unchanged until the reply arrives, so page + 1 names the page
                        // being fetched.
                        ApiManager.getInstance().getMemberRecordApi().getUpgradeAndRegOrders(UpgradeOrderActivity.this, page + 1, 10);
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(int type, String code, Object result) {
        super.onSuccess(type, code, result);
        if(33==type) {
            progressBar.setVisibility(View.GONE);
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            loaded = true;
            if(result!= null) {
                UpgradeAndRegOrderEntity upgradeAndRegOrderEntity = (UpgradeAndRegOrderEntity) result;
                if (upgradeAndRegOrderEntity.isSuccess()) {
                    List<UpgradeAndRegOrderEntity.UpgradeOrderItem> items = upgradeAndRegOrderEntity.items;
                    if (items != null && items.size() > 0) {
                        // A page shorter than ten rows is taken as the last. Example: page 1 held
                        // 10 rows and this reply holds 4, so page becomes 2, orders holds 14 and
                        // noMoreData is set.
                        if (items.size() < 10) {
                            noMoreData = true;
                        }
                        if (refreshing) {
                            page = 1;
                            // The reply's list replaces the field itself, so adapter.setItems is
                            // needed and the title button then reads the new list.
                            orders = items;
                        } else if (loadingMore) {
                            page++;
                            orders.addAll(items);
                        }
                        adapter.setItems(orders);
                    } else if (refreshing) {
                        page = 1;
                        noMoreData = true;
                        orders = new ArrayList<>();
                        adapter.setItems(orders);
                    }
                } else {
                    // An unsuccessful next-page reply stops further paging until the next refresh.
                    if (loadingMore) {
                        noMoreData = true;
                    }
                }
            }
            // Whatever the outcome, the empty view follows whether orders is empty, and both
            // in-flight flags are cleared last.
            if (orders != null && orders.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyDesc.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
            }
            refreshing = false;
            loadingMore = false;
        }
        else if(32==type){
            dismissProgressDialog();
            // Returns RESULT_OK to the caller when the upgrade request succeeds, else shows why it
            // failed.
            BaseEntity entity = (BaseEntity) result;
            if (entity.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showShort(UpgradeOrderActivity.this, entity.msg);
            }
        }

    }

    @Override
    public void onFailure(int type, String msg) {
        super.onFailure(type, msg);
        // A failed page request keeps existing rows; only with no rows is the empty view shown,
        // and retry is made visible only in the online case.
        if(33 == type) {
            progressBar.setVisibility(View.GONE);
            listView.onRefreshComplete();
            refreshing = false;
            loadingMore = false;
            if (orders != null && orders.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                if (NetworkUtil.isNetworkAvailable()) {
                    emptyDesc.setText(R.string.empty_data);
                    emptyImage.setImageResource(R.drawable.icon_load_error);
                    retryView.setVisibility(View.VISIBLE);
                } else {
                    emptyDesc.setText(R.string.empty_network_error);
                    emptyImage.setImageResource(R.drawable.icon_network_error);
                }
            }
        }
        else if(32 == type){
            // A failed upgrade request closes the waiting dialog and shows a fixed toast; the
            // ticked orders stay as they were.
            dismissProgressDialog();
            ToastUtil.showShort(UpgradeOrderActivity.this,"升级失败");
        }
    }
}
