/*
 * Shows one complaint with its images, its text and a paged list of replies, and lets the member
 * reply to it or close it. The detail request (seq 219) loads the content and the first replies,
 * scrolling near the bottom requests further pages (seq 220), and the close action uses seq 217,
 * all answered through this activity's onSuccess/onFailure. The flags refreshing, loadingMore,
 * listEnded and noMoreToastShown decide which requests may start, and loadDetail resets them. A
 * posted reply is sent through its own ReplySubmitCallback and inserted at the top of the list
 * locally. A keyboard-height estimate hides the keyboard on touches in the list or toolbar and
 * swaps the input box back to the reply button when the keyboard closes.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ComplainReplyAdapter;
import com.quamevio.dejiaassistant.adapter.ImageGridAdapter2;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ComplainDetailEntity;
import com.quamevio.dejiaassistant.entity.ComplainReplysEntity;
import com.quamevio.dejiaassistant.entity.ReplyBean;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.ComplainCache;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.DateUtils2;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ScreenUtil;
import com.quamevio.dejiaassistant.util.SoftInputHelper;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉详情
 */
public class ComplainDetailActivity extends BaseActivity implements View.OnClickListener{

  LinearLayout rootLayout;
  ToolBarView toolBar;
  FrameLayout listContainer;
  PullToRefreshListView refreshList;
  ListView listView;
  LinearLayout emptyView;
  ImageView emptyImage;
  LinearLayout imageContainer;
  TextView emptyDescView;
  TextView retryView;
  TextView contentView;
  TextView replyButton;  //回复按钮
  TextView sendButton;
  LinearLayout inputContainer;
  EditText replyInput;
  ProgressBar progressBar;

  /**
   * Replies from the detail response, extended by later pages at the end and by new replies at
   * index 0. After each change it is handed to replyAdapter again through setItems.
   */
  List<ReplyBean> replies;
  String complainId;
  ComplainDetailActivity activity;
  int keyboardTop;
  int screenHeight;
  public int keyboardHeight;
  ComplainReplyAdapter replyAdapter;
  ImageGridAdapter2 imageAdapter;
  /**
   * True while a detail reload started by loadDetail is in flight.
   */
  private boolean refreshing;
  /**
   * True while a page request from the scroll listener is in flight.
   */
  private boolean loadingMore;
  /**
   * Set once a response shows there are no more pages; loadDetail clears it.
   */
  private boolean listEnded;
  /**
   * Set on the first scroll state change, so onScroll can start page loads only after the user has
   * actually scrolled.
   */
  private boolean userScrolled;
  /**
   * Limits the "no more data" toast to once per load.
   */
  private boolean noMoreToastShown;
  View headerView;
  GridView imageGrid;
  /**
   * Page number passed to findComplainReplys. It starts at 1, goes up by one for each non-empty
   * page and is reset by loadDetail.
   */
  int pageIndex = 1;

  @Override
  protected void initView() {
    setContentView(R.layout.activity_complain_detail);
    rootLayout = $(R.id.ll_root);
    toolBar = $(R.id.toolbar);
    listContainer = $(R.id.fl_list);
    refreshList = $(R.id.pullToRefreshListView);
    emptyView = $(R.id.empty_view);
    progressBar = $(R.id.progressbar);
    emptyDescView = $(R.id.tv_empty_desc);
    retryView = $(R.id.tv_retry);
    emptyImage = $(R.id.iv_empty);
    inputContainer = $(R.id.ll_input);
    replyButton = $(R.id.tv_reply);
    replyInput = inputContainer.findViewById(R.id.et_input);
    sendButton = inputContainer.findViewById(R.id.tv_send);
    // Send stays disabled until the TextWatcher sees non-empty text.
    sendButton.setEnabled(false);
    inputContainer.setVisibility(View.GONE);

    listView = refreshList.getRefreshableView();
    // The header holds the complaint text and images, and a blank 10dp footer is added below. Both
    // count in the list's totalItemCount, so 20 replies give 22.
    headerView = LayoutInflater.from(this).inflate(R.layout.head_complain_detail, null);
    listView.addHeaderView(headerView);
    View footerView = new View(this);
    footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(this, 10)));
    listView.addFooterView(footerView);
    listView.setHeaderDividersEnabled(false);
    listView.setFooterDividersEnabled(false);

    imageGrid = headerView.findViewById(R.id.gridview);
    imageContainer = headerView.findViewById(R.id.ll_img);
    // The reply button is shown only once the detail response reports the complaint as not ended.
    replyButton.setVisibility(View.GONE);
    contentView = headerView.findViewById(R.id.tv_complain_content);
  }

  @Override
  protected void initData() {
    activity = this;
    screenHeight = ScreenUtil.getDisplayMetrics2(this).heightPixels;
    toolBar.setTextTitleCenter("详情");
    Intent intent = getIntent();
    complainId = intent.getStringExtra("COMPLAIN_ID");
    // Only pull-down refresh is enabled; loading further pages is driven by the scroll listener.
    refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    replyAdapter = new ComplainReplyAdapter(this, null);
    refreshList.setAdapter(replyAdapter);
    // The first load calls the API directly rather than through loadDetail, so refreshing stays
    // false during it.
    ApiManager.getInstance().getMemberSupport().getComplainDetail(activity, complainId);
  }

  @Override
  protected void bindEvent() {
    replyButton.setOnClickListener(this);
    sendButton.setOnClickListener(this);

    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    replyInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        if(editable.length() > 0){
          sendButton.setEnabled(true);
        }else{
          sendButton.setEnabled(false);
        }
      }
    });

    refreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        userScrolled = true;
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 至少一页数据且已滑到接近底部
        boolean goToBottom = totalItemCount >= 20 && firstVisibleItem + visibleItemCount >= totalItemCount - 3;

        if (userScrolled && goToBottom && !refreshing && !loadingMore) {
          if(listEnded) {
            if (!noMoreToastShown) {
              noMoreToastShown = true;
              ToastUtil.showShort(activity, "没有更多数据");
            }
          }else{
            // Set before the request so later onScroll calls cannot start a second page load.
            loadingMore = true;
            progressBar.setVisibility(View.VISIBLE);
            // The page size of 20 matches the thresholds used to decide whether more pages exist.
            ApiManager.getInstance().getMemberSupport().findComplainReplys(activity, complainId, pageIndex, 20);
          }
        }
      }
    });

    refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
      @Override
      public void onRefresh(PullToRefreshBase refreshView) {
        // A pull is only turned into a reload when online and nothing else is loading; otherwise
        // the pull indicator is reset.
        if (NetworkUtil.isNetworkAvailable() && !refreshing && !loadingMore) {
          loadDetail();
        } else {
          ToastUtil.showShort(activity, R.string.network_unavailable);
          MainThreadPoster.post(new Runnable() {

            @Override
            public void run() {
              refreshList.onRefreshComplete();
            }
          });
        }
      }
    });
  }

  /**
   * Restarts from the first page: it clears the paging state and re-requests the detail. It does
   * nothing while another load is in flight.
   */
  public void loadDetail(){
    if (!refreshing && !loadingMore) {
      refreshing = true;
      pageIndex = 1;
      noMoreToastShown = false;
      listEnded = false;
      emptyView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      ApiManager.getInstance().getMemberSupport().getComplainDetail(activity, complainId);
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.tv_reply:
        // Swaps the reply button for the input box. layoutListener swaps them back when the
        // keyboard closes.
        replyButton.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        SoftInputHelper.showSoftInput(replyInput);
        break;
      case R.id.tv_send:
        String text = replyInput.getText().toString();
        // The text is captured before the field is cleared, so the callback can show it locally if
        // the reply succeeds.
        replyInput.setText("");
        ApiManager.getInstance().getMemberSupport().replyComplain(new ReplySubmitCallback(text), complainId, text);
        SoftInputHelper.hideSoftInput(replyInput);
        break;
    }
  }

  @Override
  public void onSuccess(int seq, String message, Object data) {
    super.onSuccess(seq, message, data);
    dismissProgressDialog();
    if(seq == 219){  // 投诉详情
      // A detail response ends both a refresh and any page load, and stops the pull indicator.
      refreshing = false;
      loadingMore = false;
      refreshList.onRefreshComplete();
      progressBar.setVisibility(View.GONE);
      ComplainDetailEntity result = (ComplainDetailEntity)data;
      if(result.isSuccess()){
        List<ComplainDetailEntity.ComplainDetailBean> list = result.items;
        ComplainDetailEntity.ComplainDetailBean bean = list.get(0);
        if(StringUtil.isEmpty(bean.complain_pic)){
          imageContainer.setVisibility(View.GONE);
        }else{
          imageContainer.setVisibility(View.VISIBLE);
          // complain_pic holds comma-separated image URLs, one grid cell per entry.
          String []urls = bean.complain_pic.split(",");
          imageAdapter = new ImageGridAdapter2(activity, urls, 3);
          imageGrid.setAdapter(imageAdapter);
        }
        // The close action and the reply button are set up only for a complaint that is not ended;
        // an ended complaint leaves both as they were.
        if(!bean.isEnd()){
          Button rightBtn = toolBar.getBtnTitleRight();
          rightBtn.setText("关闭投诉");
          rightBtn.setTextColor(0xff3b98ff);
          rightBtn.setVisibility(View.VISIBLE);
          rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(!NetworkUtil.isNetworkAvailable()){
                ToastUtil.showShort(activity, R.string.network_isnot_available);
              }else{
                showProgressDialog(getString(R.string.waitting));
                ApiManager.getInstance().getMemberSupport().closeComplain(activity, complainId);
              }
            }
          });
          replyButton.setVisibility(View.VISIBLE);
        }
        contentView.setText(bean.complain_content);
        replies = bean.subitems;
        if(replies != null){
          // Fewer than 20 replies (e.g. 7), or none at all, means there are no further pages.
          if(replies.size() < 20){
            listEnded = true;
          }
        }else{
          listEnded = true;
        }
        replyAdapter.setItems(replies);
      } else{
        ToastUtil.showShort(activity, result.msg);
      }
    }else if(seq == 217){  // 关闭投诉
      BaseEntity result = (BaseEntity)data;
      if(result.isSuccess()){
        ToastUtil.showShort(activity, "已关闭");
        finish();
      }else{
        ToastUtil.showShort(activity, result.msg);
      }
    }else if(seq == 220){  // 回复列表分页
      progressBar.setVisibility(View.GONE);
      ComplainReplysEntity result = (ComplainReplysEntity) data;
      if(result != null && result.isSuccess()){
        List<ReplyBean> list = result.items;
        if(list != null && list.size() > 0){
          // A full page of 20 leaves paging open and advances pageIndex, while a shorter page ends
          // it. An empty page ends paging only when it came from a scroll load.
          if(list.size() < 20){
            listEnded = true;
          }
          pageIndex++;
          replies.addAll(list);
        }else{
          if(loadingMore) {
            listEnded = true;
          }
        }
        replyAdapter.setItems(replies);
      }
      // Both flags are cleared only after the page has been processed, so no new load starts in
      // between.
      refreshing = false;
      loadingMore = false;
    }
  }

  @Override
  public void onFailure(int seq, String message) {
    super.onFailure(seq, message);
    dismissProgressDialog();
    // A failure clears only the flag belonging to that request and hides the indicators, so the
    // user can retry.
    if(seq == 219) {
      refreshing = false;
      progressBar.setVisibility(View.GONE);
      refreshList.onRefreshComplete();
    }else if(seq == 220){
      loadingMore = false;
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Keeps reply responses out of the activity's seq-based dispatch and holds the text that was
   * sent, so it can be shown without reloading.
   */
  class ReplySubmitCallback implements RequestCallback{
    String content;
    public ReplySubmitCallback(String content){
      this.content = content;
    }

    @Override
    public void onSuccess(int seq, String message, Object data) {
      BaseEntity result = (BaseEntity)data;
      if(result != null && result.isSuccess()){
        ToastUtil.showShort(activity, "回复成功");
        // Builds a local entry with the fixed source values and the current time, placed at index
        // 0 so it appears first.
        ReplyBean bean = new ReplyBean();
        bean.complain_reply_source = "2";
        bean.complain_reply_source_val = "会员回复";
        bean.reply_content = content;
        bean.reply_time = DateUtils2.formatDateTime(System.currentTimeMillis());
        // The list can be null when the detail response had no subitems.
        if(replies == null){
          replies = new ArrayList<ReplyBean>();
        }
        replies.add(0, bean);
        replyAdapter.setItems(replies);
      }else{
        if(result != null && !StringUtil.isEmpty(result.msg)) {
          ToastUtil.showShort(activity, result.msg);
        }else{
          ToastUtil.showShort(activity, "回复失败");
        }
      }
    }

    @Override
    public void onFailure(int seq, String message) {
      ToastUtil.showShort(activity, "回复失败");
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Unlike the add screen, only touch-downs in the list or toolbar are consumed to hide the
    // keyboard. Touches on the input row pass through, so Send works while the keyboard is open.
    boolean handled = true;
    if(ev.getAction() == MotionEvent.ACTION_DOWN && keyboardHeight > 0
        && (ScreenUtil.isEventInsideView(listContainer, ev) || ScreenUtil.isEventInsideView(toolBar, ev))) {
      SoftInputHelper.hideSoftInput(replyInput);
    }else{
      handled = super.dispatchTouchEvent(ev);
    }
    return handled;
  }

  @Override
  protected void onDestroy() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    } else {
      // Removing the listener keeps rootLayout's observer from holding this activity after
      // destroy.
      rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    super.onDestroy();
  }

  ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      // Uses the same keyboard estimate as the add screen. When the height drops to 0, reply
      // editing ends and the button returns; the typed text is kept in the hidden field.
      Rect r = new Rect();
      rootLayout.getWindowVisibleDisplayFrame(r);
      keyboardTop = r.top;
      int nh = screenHeight - r.bottom;
      if(nh <= r.top){
        nh = 0;
      }

      if(nh != keyboardHeight){
        keyboardHeight = nh;
        if(keyboardHeight == 0){
          replyButton.setVisibility(View.VISIBLE);
          inputContainer.setVisibility(View.GONE);
        }
      }
    }
  };

  /**
   * Removes this complaint's entry from ComplainCache before opening the screen.
   */
  public static void start(Activity context, String complainId, int requestCode){
    ComplainCache.getInstance().removeComplain(complainId);
    Intent intent = new Intent(context, ComplainDetailActivity.class);
    intent.putExtra("COMPLAIN_ID", complainId);
    context.startActivityForResult(intent, requestCode);
  }
}
