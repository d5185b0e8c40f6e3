/*
 * Shows the logged-in user's daily settlement records in a list that loads 20 rows per page.
 * initData builds the adapter over the shared items list and requests page 1 with the fragment
 * itself as callback, so that page arrives in the fragment's onSuccess. Later pages come from the
 * pull-up listener set in initViews, which uses its own callback and appends to the same items
 * list. pageNo is advanced before each load-more request and rolled back if that request fails.
 */
package com.quamevio.dejiaassistant.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.EarnSettlementAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.entity.Get7mallSettmentEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.view.refresh.BottomLoadView;
import com.quamevio.dejiaassistant.view.refresh.LoadMoreFooterView;
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class EarnListFragment2 extends BaseFragment{
    private ListView listView;
    private EarnSettlementAdapter adapter;
    private SimpleRefreshLayout refreshLayout;
    private List<Get7mallSettmentEntity.EarnSettmentData> items;
    /**
     * Last page number asked for, kept as decimal text; starts at "1" to match the request in
     * initData, and becomes "3" after two load-mores.
     */
    private String pageNo = "1";
    private final String pageSize = "20";

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.get_earn_layout,null);
        listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    protected void initData() {
        items = new ArrayList<>();
        // Only pull-up loading is turned on, so the listener's onRefresh is left empty.
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setFooterView(new LoadMoreFooterView(getActivity()));
        refreshLayout.setBottomView(new BottomLoadView(getActivity()));
        adapter = new EarnSettlementAdapter(getActivity(),items);
        listView.setAdapter(adapter);
        // Needs a stored user with an id; the "1" argument is the same fixed value the load-more
        // request sends.
        ApiManager.getInstance().getMemberApi().getDailySettlement(this, AppSettings.getInstance().getUserInfo().getUserId(), "1",pageNo,pageSize);
    }

    @Override
    protected void initViews() {
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the call asks for the next page, e.g. "1"
                // becomes "2".
                pageNo = String.valueOf(Integer.valueOf(pageNo)+1);
                ApiManager.getInstance().getMemberApi().getDailySettlement(new RequestCallback() {
                    @Override
                    public void onFailure(int updateStatus, String desc) {
                        // Undoes the increment so the next pull-up asks for the same page again.
                        pageNo = String.valueOf(Integer.valueOf(pageNo)-1);
                        refreshLayout.b();
                    }

                    @Override
                    public void onSuccess(int status, String url, Object extras) {
                        // The cast expects the member API to deliver a Get7mallSettmentEntity; a
                        // null extras would throw at isSuccess.
                        Get7mallSettmentEntity entity = (Get7mallSettmentEntity)extras;
                        if (entity.isSuccess()){
                            List<Get7mallSettmentEntity.EarnSettmentData> temp = entity.items;
                            // A null list is skipped, but the adapter is still notified after any
                            // successful response.
                            if (temp != null) {
                                items.addAll(temp);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Called after every response that reaches onSuccess, whether or not the
                        // entity reports success.
                        refreshLayout.b();
                        refreshLayout.a(true);
                    }
                }, AppSettings.getInstance().getUserInfo().getUserId(), "1",pageNo,pageSize);
            }
        });
    }

    @Override
    public void onSuccess(int action, String url, Object extras) {
        super.onSuccess(action, url, extras);
        Get7mallSettmentEntity entity = (Get7mallSettmentEntity)extras;
        if (entity.isSuccess()){
           List<Get7mallSettmentEntity.EarnSettmentData> temp = entity.items;
            if (null!= temp && temp.size()> 0){
                items.addAll(temp);
                adapter = new EarnSettlementAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            }
        }

    }

    @Override
    public void onFailure(int action, String desc) {
        super.onFailure(action, desc);
    }
}
