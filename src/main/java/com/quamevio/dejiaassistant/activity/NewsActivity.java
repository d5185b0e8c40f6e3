package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.NewsActivitiesAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.HomepageApi;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToLoadingListView;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.welvelix.im.db.MsgCountDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 资讯中心和活动中心
 */
public class NewsActivity extends ToolBarActivity implements Handler.Callback {
    private PullToLoadingListView listView;
    private NewsActivitiesAdapter adapter;
    /**
     * 下拉刷新控件的头部
     */
    private View headView;
    /**
     * 下拉刷新控件的头部高度
     */
    private int headHeight;
    /**
     * 标题
     */
    private String title;
    /**
     * Derived from the title: "新闻资讯" gives "1", "活动中心" gives "2", "活动资料提交" gives "4". Any other
     * title leaves it unset.
     */
    private String category;
    private Handler handler;
    HomepageApi newsService = ApiManager.getInstance().getHomepageApi();
    /**
     * The list is replaced on the first page and prepended on each pull. Index 0 is the anchor for
     * the next "load more".
     */
    ArrayList<NewsActivitiesEntity.NewsActivitiesItem> items = new ArrayList<>();
    private int pageSize=10,loadMoreSize=10;//加载消息的数量

    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_news);
        // Registered here and unregistered in onDestroy, so unread-count events reach onEvent only
        // while the screen exists.
        EventBus.getDefault().register(this);
        progressBar = findView(R.id.progressbar);
        emptyText = findView(R.id.tv_empty_desc);
        handler = new Handler(this);
        Intent intent=getIntent();
        if(intent!=null){
            try {
                title=intent.getStringExtra("title");
            } catch (Exception e) {
            }
        }
        toolBarView.initTitle("返回", title, null);
        //根据标题字段获取资讯或活动的类型
        if (title.equals("新闻资讯")) {
            category = "1";
        } else if (title.equals("活动中心")) {
            category = "2";
        }else if (title.equals("活动资料提交")) {
            category = "4";
        }
        bindBackClick();
        //清除未读消息
        if(category.equals("1")){
            MsgCountDao.saveUnreadCount("xwzx",0,null);
        }else{
            MsgCountDao.saveUnreadCount("hdzx",0,null);
        }
        ImageView ivTitleRight = toolBarView.getIvTitleRight();
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.search);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the category code, not the title.
                startActivity(new Intent(NewsActivity.this,NewsSearchActivity.class).putExtra("category",category));
            }
        });

        listView = findView(R.id.lv_news);
        adapter = new NewsActivitiesAdapter(this, items, title);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        MyApplication.getInstance().loadAesInfo();
        progressBar.setVisibility(View.VISIBLE);
        loadFirstPage();
    }

    @Override
    protected void bindEvent() {
        listView.setAdapter(adapter);
        //默认选中ListView的最后一项
        listView.getRefreshableView().setSelection(adapter.getCount());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Pulling with entries loads more before the first one. Pulling on an empty
					// list retries the first page. Errors are swallowed here.
					if (items.size() > 0) {
						loadMore();
					} else {
						loadFirstPage();
					}
				}catch(Exception e){
				}
				// The header height is measured once, on the first pull. It is the top offset used
				// when positioning after a load-more.
				if(headHeight==0){
					measureHeadHeight();
				}
			}
		});
    }



    /**
     * 初次获取数据
     */
    private void loadFirstPage(){
        if (NetworkUtil.isNetworkAvailable()) {
            emptyText.setVisibility(View.GONE);
            newsService.getNewsActivities(this,category,null,null,pageSize);
        } else {
            // Message 112 ends the pull-to-refresh animation. It is sent even offline so the
            // header does not keep spinning.
            handler.sendEmptyMessage(112);
            showEmptyState(true);
        }
    }
    /**
     * 加载更多
     */
    private void loadMore(){
        if(NetworkUtil.isNetworkAvailable()){
            // items.get(0) is only reached from onRefresh after items.size() > 0.
            newsService.loadMoreNewsActivities(this,category,items.get(0).msg_id,"desc",loadMoreSize);
        }else{
            handler.sendEmptyMessage(112);
            showEmptyState(true);
        }
    }

    /**
     * 将数据添加到列表头部
     *
     * @param newItems
     */
    public void prependItems(ArrayList<NewsActivitiesEntity.NewsActivitiesItem> newItems) {
        // Null or empty input leaves the list and adapter untouched.
        if (null != newItems && newItems.size() > 0) {
            this.items.addAll(0, newItems);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int url, String method, Object data) {
        super.onSuccess(url, method, data);
        NewsActivitiesEntity rs = null;
        progressBar.setVisibility(View.GONE);

        ArrayList<NewsActivitiesEntity.NewsActivitiesItem> newItems=null;
        switch (url) {
            // Response 1 replaces the whole list and clears the matching "has new" flag, so
            // onResume does not reload again.
            case 1://初次加载消息
                try {
                    rs = (NewsActivitiesEntity) data;
                    if (rs.isSuccess()) {
                        items.clear();
                        items.addAll(rs.items);
                        adapter.notifyDataSetChanged();
                        //默认选中ListView的最后一项
                        listView.getRefreshableView().setSelection(adapter.getCount());

                        // 重置是否有新消息状态
                        if (AppSettings.getInstance().hasNewNews()&&category.equals("1")) {
                            AppSettings.getInstance().setHasNewNews(false);
                        }
                        // 重置是否有新消息状态
                        if (AppSettings.getInstance().hasNewActivity()&&category.equals("2")) {
                            AppSettings.getInstance().setHasNewActivity(false);
                        }
                    } else {
                        ToastUtil.showShort(NewsActivity.this, rs.msg);
                    }
                    // Sent on both server outcomes so the refresh header always completes.
                    handler.sendEmptyMessage(112);
                }catch(Exception e){
                }
                break;
            // Response 2 is the load-more page, prepended above the current entries.
            case 2:
                try {
                    rs = (NewsActivitiesEntity) data;
                    if (rs.isSuccess()) {
                        newItems = rs.items;
                        prependItems(newItems);
                        if(newItems!=null&&newItems.size()>0){
                            listView.getHeadView().setVisibility(View.GONE);
                        }
                        handler.sendEmptyMessage(112);
                        //定位
                        if(newItems!=null&&newItems.size()>0){
                            listView.getRefreshableView().setSelectionFromTop(newItems.size()+1,headHeight);
                        }
                    } else {
                        handler.sendEmptyMessage(112);
                        ToastUtil.showShort(NewsActivity.this, rs.msg);
                    }
                }catch(Exception e){
                }
                break;
        }

        // Runs for every response, so an empty list shows "暂无数据" when nothing failed.
        showEmptyState(false);
    }

    @Override
    public void onFailure(int url, String method) {
        super.onFailure(url, method);
        progressBar.setVisibility(View.GONE);
        showEmptyState(true);
        handler.sendEmptyMessage(112);
    }

	/**
	 * 测量刷新控件头部的高度
     */
    public void measureHeadHeight(){
        headView = listView.getHeadView();
        // The listener removes itself on the first layout, so the height is read only once.
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                //当布局绘制完毕后触发
                @Override
                public void onGlobalLayout() {
                    //移除监听
                    headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    //获取头部的高度
                    headHeight = headView.getHeight();
                }
        });
    }

    /**
     * Only events matching this screen's category mark new content and schedule a reload 500 ms
     * later.
     */
    public void onEvent(EventEntity event) {
        if ("unReadMsgCount".equals(event.key)) {
            // 资讯中心有新消息
            if (category.equals("1")) {
                AppSettings.getInstance().setHasNewNews(true);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(111, 500);
            }
        }
        if ("unReadActCount".equals(event.key)) {
            if (category.equals("2")) {
                AppSettings.getInstance().setHasNewActivity(true);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(111, 500);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 111 reloads the first page, handled as response 1. 112 only completes the refresh.
        // Returning false reports the message as unhandled.
        if (msg.what == 111) {
            progressBar.setVisibility(View.VISIBLE);
            // 刷新资讯中心的数据和新闻中心的数据
            newsService.getNewsActivities(this,category,null,null,pageSize);
        } else if (msg.what == 112) {
            listView.onRefreshComplete();
        }
        return false;
    }

    /**
     * 从其他页面返回此页面时调用此方法
     */
    @Override
    protected void onResume() {
        // Reloads at once when new content was flagged while this screen was not in front.
        if (AppSettings.getInstance().hasNewNews() && category.equals("1")) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(111, 0);
        }
        if (AppSettings.getInstance().hasNewActivity() && category.equals("2")) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(111, 0);
        }
        super.onResume();
    }

    /**
     * With entries present, only network errors are reported, as a toast. With none, the empty
     * text shows the reason.
     */
    private void showEmptyState(boolean isNetworkException){
        progressBar.setVisibility(View.GONE);
        if(items.size()>0){
            emptyText.setVisibility(View.GONE);
            if(isNetworkException){
                ToastUtil.showShort(NewsActivity.this, R.string.network_unavailable);
            }
        }else{
            emptyText.setVisibility(View.VISIBLE);
            if(isNetworkException){
                emptyText.setText("网络错误");
            }else{
                emptyText.setText("暂无数据");
            }
        }
    }
}
