/*
 * Shows the hall-of-fame ranking for one category. It requests the famous list with the category
 * id from the fragment arguments and the signed-in user's employee id, then splits the first
 * returned item's subitems into eight groups by prize value "1" to "8" for the list adapter.
 * loadData does nothing until initViews has set ready. After that it runs at once when autoLoad
 * was set and the network is up, or later from the retry link or an outside call. onSuccess and
 * onFailure choose between the list with the user's own ranking line and an empty view whose text
 * and icon depend on network state.
 */
package com.quamevio.dejiaassistant.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.RankingListActivity;
import com.quamevio.dejiaassistant.adapter.CelebrityAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.FamousEntity2;
import com.quamevio.dejiaassistant.entity.FamousEntity2.FamousItem2;
import com.quamevio.dejiaassistant.entity.FamousEntity2.SubitemsItem;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 名人堂
 */
public class CelebrityFragment extends BaseFragment {
    CelebrityAdapter adapter;
    /**
     * One sublist per prize value, index 0 holding prize "1"; the adapter is built on this same
     * list object.
     */
    private List<List<SubitemsItem>> groups;
    String categoryId;
    RelativeLayout seqLayout;
    TextView seqText;
    TextView retryView;
    ImageView emptyImage;
    TextView emptyDescView;
    Handler handler = null;
    ProgressBar progressBar;

    ListView listView;
    View emptyView;
    /**
     * Set in initViews, so a loadData call made before the view exists is ignored instead of
     * touching unset views.
     */
    private boolean ready;


    @Override
    protected View createView() {
        View rootView = inflater.inflate(R.layout.fragment_celebrity, null);
        listView = findView(rootView, R.id.listview);
        emptyView = findView(rootView, R.id.empty_view);
        progressBar = findView(rootView, R.id.progressbar);
        seqLayout = findView(rootView, R.id.rl_my_seq);
        seqText = findView(rootView, R.id.tv_my_seq);
        emptyDescView = findView(rootView,R.id.tv_empty_desc);
        retryView = findView(rootView, R.id.tv_retry);
        emptyImage = findView(rootView, R.id.iv_empty);

        return rootView;
    }

    @Override
    protected void initData() {
        // The fragment must be created with arguments holding "category_id"; without arguments
        // getArguments() returns null and this throws.
        categoryId = getArguments().getString("category_id");
        handler = new Handler();
    }

    @Override
    protected void initViews() {
        ready = true;
        groups = new ArrayList<List<SubitemsItem>>();
        adapter = new CelebrityAdapter(getActivity(), groups);
        listView.setAdapter(adapter);

        if(NetworkUtil.isNetworkAvailable()) {
            // With the network up but autoLoad false, nothing is requested here and loadData must
            // be called from outside.
            if(autoLoad) {
                loadData();
            }
        }else {
            // No network at start: show the network-error empty state and hide the spinner and the
            // ranking line.
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_network_error);
            emptyImage.setImageResource(R.drawable.icon_network_error);
            progressBar.setVisibility(View.GONE);
            seqLayout.setVisibility(View.GONE);
            ToastUtil.showShort(getActivity(),R.string.network_unavailable);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row position is zero-based while prize values start at 1, so row 0 opens the ranking
            // for prize "1", matching the order groups are filled in onSuccess.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳到排行榜界面，传递排行榜编号
                startActivity(new Intent(activity, RankingListActivity.class)
                        .putExtra("prize",""+(position+1))
                        .putExtra("category_id",categoryId));
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.isNetworkAvailable()) {
                    loadData();
                }else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                }
            }
        });
    }

    /**
     * Must be set before the view is created, since initViews reads it only once.
     */
    private boolean autoLoad;
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** 加载名人堂数据 */
    public void loadData() {
        if(ready) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            String empId = AppSettings.getInstance().getUserInfo().getEmpId();
            // The reply comes back through this fragment's onSuccess or onFailure.
            ApiManager.getInstance().getMemberApi().getFamousList(CelebrityFragment.this,categoryId,empId);
        }
    }

    @Override
    public void onFailure(int cmd, String message) {
        super.onFailure(cmd, message);
        progressBar.setVisibility(View.GONE);
        // If groups were filled by an earlier success, the old list stays visible and only the
        // spinner is hidden.
        if(groups != null && groups.size()>0) {
            emptyView.setVisibility(View.GONE);
            seqLayout.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            seqLayout.setVisibility(View.GONE);
            // The retry link is shown only when the request failed with the network up; with no
            // network the network-error picture is shown instead.
            if(NetworkUtil.isNetworkAvailable()) {
                emptyDescView.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
                retryView.setVisibility(View.VISIBLE);
            }else {
                emptyDescView.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        }
    }

    @Override
    public void onSuccess(int cmd, String message, Object data) {
        super.onSuccess(cmd, message, data);
        progressBar.setVisibility(View.GONE);

        if(data != null) {
            // Any exception from the cast or the grouping is caught and ignored, so the visibility
            // update after this block still runs.
            try {
                FamousEntity2 entity = (FamousEntity2) data;
                // Only the first element of entity.items is used; its my_seq, my_prize and
                // subitems drive the whole screen.
                if(entity.isSuccess() && entity.items != null && entity.items.size() > 0) {
                    List<FamousItem2> list = entity.items;
                    if(list != null && list.size()>0) {
                        FamousItem2 firstObj = list.get(0);
                        try {
                            //设置排名信息
                            String my_seq = firstObj.my_seq;
                            String my_seq_str = "暂未进入排名";
                            try {
                                // Example: my_seq "3" and my_prize "2" give prizeTypeNames[2] + "
                                // 第3名". A my_seq of "0" or empty, a non-numeric my_prize or an
                                // index outside the array all leave the not-ranked text.
                                if (!"0".equals(my_seq) && !StringUtil.isEmpty(my_seq)) {
                                    int myPrizeInt = Integer.parseInt(firstObj.my_prize);
                                    my_seq_str = MyApplication.prizeTypeNames[myPrizeInt]+"  "+"第"+my_seq+"名";
                                }
                            }catch (Exception e){

                            }
                            // Category "1" gets the first label, any other category id the second.
                            if("1".equals(categoryId)){
                                seqText.setText("我在贡献榜中的排名： "+my_seq_str);
                            }else {
                                seqText.setText("我在增速榜中的排名： "+my_seq_str);
                            }
                        }catch (Exception e){

                        }
                        List<SubitemsItem> listItem = firstObj.subitems;
                        // An empty or missing subitems list skips the clear, so the previous
                        // groups stay on screen.
                        if(listItem != null && listItem.size()>0) {
                            groups.clear();
                            // Builds exactly eight sublists for prize values "1" to "8", and items
                            // with any other prize value are dropped. Example: subitems with prize
                            // "2", "1", "2" give groups[0] one item, groups[1] two and six empty
                            // lists.
                            for(int i =1;i<9;i++){
                                List<SubitemsItem> subList = new ArrayList<SubitemsItem>();
                                for(SubitemsItem item:listItem){
                                    if(String.valueOf(i).equals(item.prize)){
                                        subList.add(item);
                                    }
                                }
                                // Order within a prize comes from SubitemsItem's own compareTo.
                                Collections.sort(subList);
                                groups.add(subList);
                            }
                        }
                        adapter.updateData(groups);
                    }
                }
            }catch (Exception e){

            }
        }

        // Once filled, groups always holds eight lists even if all are empty, so the empty view
        // appears here only when nothing has ever been grouped.
        if(groups != null && groups.size()>0) {
            emptyView.setVisibility(View.GONE);
            seqLayout.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            seqLayout.setVisibility(View.GONE);
            emptyDescView.setText(R.string.empty_data);
            emptyImage.setImageResource(R.drawable.icon_load_error);
        }
    }
}
