/*
 * Lets the user search rankings by typing, shows the matches in a grid, and opens a swipeable
 * detail dialog over them. Each edit stores the newest text in keyword, and searchRanking sends a
 * request only when pendingKeyword is null. Both response callbacks clear pendingKeyword and call
 * searchRanking again if the box has changed since the request went out. Only a response that
 * still matches the box refills rankingItems, which the grid adapter and every pager adapter read.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.RankingListAdapter;
import com.quamevio.dejiaassistant.adapter.RankingPagerAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberApi;
import com.quamevio.dejiaassistant.entity.RankingListEntity;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;
import com.quamevio.flingswipe.MyJazzyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen for rankings. A non-empty edit of the box sends a query, one at a time; while one is
 * pending, the newest text is sent after it returns. A successful result for the current text
 * replaces the grid and opens the detail pager at the first item.
 */
public class RankingSearchActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private EditTextWithDel searchInput;
    private String keyword;
    private View cancelButton;
    private GridView gridView;
    private RankingListAdapter gridAdapter;
    /**
     * The one list the grid adapter holds. It is cleared and refilled in place and never
     * reassigned, so the adapter and any open pager see each new result.
     */
    private List<RankingListEntity.RankingItem> rankingItems=new ArrayList<>() ;
    private ImageView progressImage;
    private MemberApi rankingApi=ApiManager.getInstance().getMemberApi();
    private String categoryId;
    /**
     * Text of the request in flight, or null when none is pending. It works as a one-request lock,
     * and onSuccess (type 134) and onFailure are the only places that release it.
     */
    private String pendingKeyword;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_ranking_search);
        cancelButton=$(R.id.bt_cancel);
        searchInput=$(R.id.et_search);
        gridView=$(R.id.gv);
        progressImage=$(R.id.imageProgress);
    }

    @Override
    protected void initData() {
        categoryId=getIntent().getStringExtra("category_id");
        gridAdapter=new RankingListAdapter(this,rankingItems);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    protected void bindEvent() {
        // showDetailDialog needs inflater, so it must be set here, before any result or grid click
        // can open the dialog.
        inflater= LayoutInflater.from(this);
        cancelButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        searchInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                // keyword is updated on every edit, including when the box is emptied. A response
                // for older text then fails the comparison in the callbacks and is thrown away.
                keyword=s.toString();
                if (s.length()>0){
                    searchRanking();
                }
            }
        });
    }

    private void searchRanking(){
        if (!TextUtils.isEmpty(keyword)){
            // Example: typing "a" sends "a". Typing "ab" while that request is pending returns
            // here. When the "a" response arrives it no longer matches "ab", so "ab" is sent then.
            if (pendingKeyword!=null) return;
            pendingKeyword=keyword;
            NetworkUtil.showProgress(progressImage);
            rankingApi.searchFamous(this,keyword,categoryId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(int type, String error, Object object) {
        try{
            super.onSuccess(type, error, object);
            NetworkUtil.hideProgress(progressImage);
            switch (type) {
                case 134:
                    // The lock is released before the comparison, so the resend below is not
                    // blocked. A stale response leaves the grid as it was. If the box is now
                    // empty, searchRanking sends nothing.
                    String sentKeyword=pendingKeyword;
                    pendingKeyword=null;
                    if (!TextUtils.equals(sentKeyword,keyword)){
                        searchRanking();
                        break;
                    }
                    RankingListEntity info = (RankingListEntity) object;
                    if (info.isSuccess()) {
                        List<RankingListEntity.RankingItem> lists = info.items;
                        // Results are accepted only when the list is non-empty and its first item
                        // has a non-empty no. Otherwise the grid keeps its previous contents.
                        if (lists != null && lists.size() > 0 && !StringUtil.isEmpty(lists.get(0).no)) {
                            rankingItems.clear();
                            rankingItems.addAll(lists);
                            gridAdapter.notifyDataSetChanged();
                            if (rankingItems.size()>0) {
                                KeyboardUtils.hideSoftInput(this, searchInput);
                                // A fresh result set opens the pager at its first item, with the
                                // keyboard hidden first.
                                showDetailDialog(0);
                            }
                        }
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int type, String error) {
        super.onFailure(type,error);
        NetworkUtil.hideProgress(progressImage);
        // A failed request releases the lock the same way, then resends if the text moved on.
        // Otherwise the grid keeps its last results.
        String sentKeyword=pendingKeyword;
        pendingKeyword=null;
        if (!TextUtils.equals(sentKeyword,keyword)){
            searchRanking();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDetailDialog(position);
    }
    private RankingPagerAdapter pagerAdapter;
    LayoutInflater inflater;
    public void showDetailDialog(int position){
        // Each call builds a new dialog and a new pager adapter. The pagerAdapter field refers
        // only to the latest one.
        View view = inflater.inflate(R.layout.activity_member_detail_view_pager, null);
        final AlertDialog tipDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK).create();
        // The dialog is shown before its window content is set, so the custom view replaces the
        // layout AlertDialog installs when it is first created.
        tipDialog.show();
        tipDialog.getWindow().setContentView(view);
        tipDialog.setCanceledOnTouchOutside(true);

        MyJazzyViewPager viewPager=view.findViewById(R.id.id_viewPager);
        // The pager reads the same rankingItems list, so grid position and pager page point at the
        // same item.
        pagerAdapter=new RankingPagerAdapter(this,viewPager,rankingItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        tipDialog.show();
    }
}
