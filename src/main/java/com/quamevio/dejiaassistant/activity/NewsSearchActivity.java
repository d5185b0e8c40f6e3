/*
 * Keyword search of news or activities within the category passed in the intent, shown in a list
 * that the adapter reads from items. The text watcher starts a request only when none is in
 * flight, which is tracked by sentKey. Every reply with id 136 first goes through isStaleSearch,
 * which drops replies whose key no longer matches the box and re-sends the current text. Replies
 * that are kept either fill items or set a state code. showState turns that code into a toast when
 * results are already listed, or into an icon and message in the empty view otherwise.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.NewsActivitiesAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.HomepageApi;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search within one news or activity category. Every edit of the search box sends a
 * request, one at a time; while one is pending, the newest text is sent after it returns.
 */
public class NewsSearchActivity extends BaseActivity implements View.OnClickListener{

    LayoutInflater inflater;
    private android.view.View cancelButton;
    private EditTextWithDel searchEdit;
    private ListView listView;
    private NewsActivitiesAdapter adapter;
    private String category;
    private ProgressBar progressBar;
    private TextView emptyText;
    private  String errorMessage;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged so the list view refreshes.
     */
    ArrayList<NewsActivitiesEntity.NewsActivitiesItem> items =new ArrayList<>();
    private HomepageApi searchService= ApiManager.getInstance().getHomepageApi();
    /**
     * Status code for showState: -1 none, 1 network error, 2 server message held in errorMessage,
     * 3 unreadable reply, 4 no results.
     */
    private int state=-1;
    /**
     * Key of the search in flight, or null when none is pending. It blocks new requests and lets a
     * reply be matched to the text it was sent for.
     */
    private String sentKey;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_news_search);
        cancelButton = (android.view.View) findView(R.id.bt_cancel);
        searchEdit = findView(R.id.et_search);
        listView = findView(R.id.lv);
        progressBar = findView(R.id.progressbar);
        emptyText = findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        if(intent!=null){
            try{
                // Category stays null when the extra is absent; it is passed unchanged to the
                // adapter and to every search.
                category=intent.getStringExtra("category");
            }catch(Exception e){}
        }
        adapter=new NewsActivitiesAdapter(NewsSearchActivity.this,items,category);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindEvent() {
        inflater = LayoutInflater.from(this);
        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                String key=searchEdit.getText().toString().trim();
                if(!StringUtil.isEmpty(key)){
                    if(NetworkUtil.isNetworkAvailable()){
                        emptyText.setVisibility(View.GONE);
                        // While a search is pending, the new text is not sent here; isStaleSearch
                        // sends it when the pending reply arrives.
                        if(sentKey==null){
                            sentKey=key;
                            searchService.searchNews(NewsSearchActivity.this,key,category);
                        }
                    }else{
                        // Without network nothing is sent, and sentKey stays as it was.
                        showState(1);
                    }
                }else{
                    // Clearing the box empties the list at once. A reply still pending is later
                    // judged stale, because its key no longer matches the empty text, and no new
                    // search follows.
                    emptyText.setVisibility(View.GONE);
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(android.view.View v) {
        switch(v.getId()){
            case R.id.bt_cancel:
                finish();
                return;
        }
    }

    @Override
    public void onSuccess(int msgId, String message, Object data) {
        // Reset before parsing so a state from an earlier reply is not shown again.
        state=-1;
        try {
            super.onSuccess(msgId, message, data);
            // A stale reply is dropped before the progress bar or the list is touched.
            if (isStaleSearch(msgId)) {
                return;
            }
            progressBar.setVisibility(android.view.View.GONE);
            switch (msgId) {
                case 136:
                    if(data!=null){
                        NewsActivitiesEntity rs = (NewsActivitiesEntity) data;
                        if (rs != null) {
                            if (rs.isSuccess()) {
                                items.clear();
                                List newItems = rs.items;
                                // A successful reply with no items leaves the list empty and sets
                                // state 4, shown as "暂无数据".
                                if(newItems!=null&&newItems.size()>0){
                                    items.addAll(newItems);
                                }else{
                                    state=4;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                state=2;
                                errorMessage=rs.msg;
                            }
                        }else{
                            //数据解析异常
                            state=3;
                        }
                    }else{
                        //数据解析异常
                        state=3;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing threw. The state then stays -1 and only the empty view's
        // visibility is updated.
        showState(state);
    }

    @Override
    public void onFailure(int msgId, String message) {
        super.onFailure(msgId, message);
        // A failed stale request also re-sends the current key and shows no error.
        if (isStaleSearch(msgId)) {
            return;
        }
        showState(1);
    }

    /**
     * Ids other than 136 are never stale. Example: "ab" was sent and the box now holds "abc". The
     * keys differ, so "abc" is sent, sentKey becomes "abc" and the "ab" reply is dropped. If the
     * box is empty, the reply is dropped and nothing is sent.
     */
    private boolean isStaleSearch(int msgId){
        if(msgId!=136) return false;
        String key=searchEdit.getText().toString().trim();
        boolean stale=!key.equals(sentKey);
        // The pending request has returned, so the slot is freed before a possible resend claims
        // it again.
        sentKey=null;
        if(stale&&!StringUtil.isEmpty(key)){
            sentKey=key;
            searchService.searchNews(this,key,category);
        }
        return stale;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            android.view.View v = getCurrentFocus();
            // 点击输入框以外的区域时收起软键盘
            if (! KeyboardUtils.isTouchInsideEditText(v, ev))
                if (KeyboardUtils.hideSoftInput(this, v)) return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据类型显示当前的状态(顺带提示错误)
     * @param state
     */
    private void showState(int state){
        progressBar.setVisibility(android.view.View.GONE);
        // The empty view shows only when there are no results.
        if(items.size()>0){
            emptyText.setVisibility(android.view.View.GONE);
        }else{
            emptyText.setVisibility(android.view.View.VISIBLE);
        }
        // With results already listed, errors appear as a short toast and the old results stay.
        // State 4 has no toast here, since the list is not empty.
        if(items.size()>0){
            switch(state){
                case 1:
                    ToastUtil.showShort(NewsSearchActivity.this, "网络异常");
                    break;
                case 2:
                    ToastUtil.showShort(NewsSearchActivity.this, errorMessage);
                    break;
                case 3:
                    ToastUtil.showShort(NewsSearchActivity.this, "服务器异常");
                    break;
            }
        }else{
            // With no results, the message goes into the empty view with the error icon. State -1
            // leaves its previous text in place.
            switch(state){
                case 1:
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_load_error, 0, 0);
                    emptyText.setText("网络异常");
                    break;
                case 2:
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_load_error, 0, 0);
                    emptyText.setText(errorMessage);
                    break;
                case 3:
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_load_error, 0, 0);
                    emptyText.setText("服务器异常");
                    break;
                case 4:
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_load_error, 0, 0);
                    emptyText.setText("暂无数据");
                    break;
            }
        }
        // Cleared after each use, so a server message belongs to a single reply.
        errorMessage="";
    }
}
