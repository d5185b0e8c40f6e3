/*
 * Lists e-commerce earnings with paging through getShopEarnings, using a page size of 17.
 * loadFirstPage requests page 1 with refreshing set. Scrolling near the bottom requests pageIndex
 * + 1 with loadingMore set. onSuccess uses whichever flag is set to either replace or append the
 * shared items list, then clears both flags. A page shorter than 17 marks the end, and an empty
 * list shows either a retry view or a network-error view.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.EShopIncomeAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.EShopIncomeEntity;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电商收益
 */
public class EShopIncomeActivity extends BaseActivity{

    ListView listView;
    LinearLayout emptyView;
    TextView emptyDescText;
    TextView retryText;

    ImageView emptyImage;

    ProgressBar progressBar;

    /**
     * Number of the last page merged into items; the next load-more asks for one past it.
     */
    int pageIndex;

    EShopIncomeAdapter adapter;
    /**
     * List held by the adapter. A refresh replaces it with the server's list, and a load-more
     * appends to it.
     */
    List<EShopIncomeEntity.EShopIncomeItem> items;

    /**
     * Set once a short or empty page shows there is nothing further to fetch; cleared only by
     * loadFirstPage.
     */
    private boolean noMoreData;
    /**
     * refreshing and loadingMore mark which request is in flight, and together they block any new
     * load-more while either is set.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private boolean userScrolled;
    /**
     * Limits the end-of-data toast to once per refresh cycle.
     */
    private boolean noMoreToastShown;

    String[] tabNames = {"推荐","代理","经理","红利"};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_eshop_income);
        listView = $(R.id.list_view);
        emptyView = $(R.id.empty_view);

        progressBar = $(R.id.progressbar);

        emptyDescText = $(R.id.tv_empty_desc);
        retryText = $(R.id.tv_retry);
        emptyImage = $(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        items = new ArrayList<>();
        adapter = new EShopIncomeAdapter(this,items);
        listView.setAdapter(adapter);
        loadFirstPage();
    }

    @Override
    protected void bindEvent() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change counts as user scrolling. onScroll calls made during the
                // initial layout, before the user touches the list, therefore cannot start a load.
                userScrolled=true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last visible row is within two of the end. For example, with 17
                // rows, starting at row 10 and 6 visible, 16 >= 15.
                boolean loadMore = totalItemCount > 0 && firstVisibleItem + visibleItemCount >=totalItemCount-2;
                // 滚动到底部时加载更多
                if (userScrolled && loadMore && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        if (!noMoreToastShown) {
                            noMoreToastShown = true;
                            ToastUtil.showShort(EShopIncomeActivity.this,"没有更多数据");
                        }

                    } else {
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        Logger.logMessage("加载更多电商收益");
                        // The page size must match the size-17 check in onSuccess that detects the
                        // last page.
                        ApiManager.getInstance().getMemberApi().getShopEarnings(EShopIncomeActivity.this,pageIndex+1,17);

                    }
                }

            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logMessage("再试试");
                loadFirstPage();
            }
        });
    }

    /**
     * Resets the end-of-data state and requests page 1. The list keeps its old contents until the
     * reply replaces them.
     */
    public void loadFirstPage(){
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshing  = true;
        noMoreToastShown = false;
        noMoreData = false;
        ApiManager.getInstance().getMemberApi().getShopEarnings(this,1,17);
    }

    @Override
    public void onSuccess(int protocal, String url, Object result) {
        super.onSuccess(protocal, url, result);
        progressBar.setVisibility(View.GONE);
        // A null or unsuccessful result changes no data, but still rebinds the adapter and clears
        // both loading flags.
        if(result!=null){
            EShopIncomeEntity entity = (EShopIncomeEntity)result;
            if(entity.isSuccess()){
                List<EShopIncomeEntity.EShopIncomeItem> items = entity.items;
                if(items!=null && items.size()>0){
                    // A page shorter than the page size is the last one. For example, 5 rows means
                    // no further requests.
                    if(items.size()<17){
                        noMoreData = true;
                    }
                    if(refreshing) {
                        pageIndex = 1;
                        // The field is replaced with the server's list, so later load-more pages
                        // are appended to that list.
                        this.items = items;
                    }else if(loadingMore){
                        pageIndex++;
                        this.items.addAll(items);
                    }
                }else {
                    // An empty first page becomes the displayed list, which triggers the empty
                    // view. An empty later page only marks the end.
                    if(refreshing){
                        pageIndex = 1;
                        this.items = items;
                    }else if(loadingMore){
                        noMoreData = true;
                    }
                }

            }
        }
        // Refers to the field, because the local list is out of scope here.
        adapter.setItems(items);

        refreshing = false;
        loadingMore = false;
        updateEmptyView();
    }

    /**
     * A failure keeps whatever rows are already shown; the empty view appears only if there are
     * none.
     */
    @Override
    public void onFailure(int protocal, String errorMsg) {
        super.onFailure(protocal, errorMsg);
        Logger.logMessage("获取收益失败");
        progressBar.setVisibility(View.GONE);
        refreshing = false;
        loadingMore = false;
        updateEmptyView();
    }

    private void updateEmptyView(){
        // A null or empty list shows the placeholder. The retry link is made visible only in the
        // network-available branch, and the offline branch shows the network-error text and icon.
        if(items==null || items.size()<=0){
            emptyView.setVisibility(View.VISIBLE);
            if(NetworkUtil.isNetworkAvailable()){
                emptyDescText.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
                retryText.setVisibility(View.VISIBLE);
            }else {
                emptyDescText.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
