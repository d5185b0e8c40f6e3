/*
 * Lists complaint types as expandable groups with optional subtypes, fetched by getComplainTypes
 * on start and again from the retry view. Picking a subtype, or a group that has none, opens
 * ComplainAddActivity with the chosen id and a display name. When that screen returns RESULT_OK,
 * this one passes RESULT_OK on to its caller and closes. onSuccess stores the groups in types,
 * which the click listeners index by the group and child positions the adapter shows.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ComplainTypeAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.ComplainTypeEntitiy;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.util.List;

public class ComplainTypeExListActivity extends BaseActivity {

    ToolBarView toolbar;

    ExpandableListView listView;

    LinearLayout emptyView;

    TextView emptyDescView;

    TextView retryView;

    ImageView emptyImage;

    ProgressBar progressBar;

    /**
     * Null until the first successful fetch; a failed or unsuccessful answer keeps the previous
     * value.
     */
    List<ComplainTypeEntitiy.ComplainTypeBean> types;
    ComplainTypeAdapter adapter;

    ComplainTypeExListActivity activity;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exlist);
        toolbar = $(R.id.toolbar);
        listView = $(R.id.exListView);
        emptyView = $(R.id.empty_view);
        progressBar = $(R.id.progressbar);
        emptyDescView = $(R.id.tv_empty_desc);
        retryView = $(R.id.tv_retry);
        emptyImage = $(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        activity = this;
        toolbar.setTextTitleCenter("稽查投诉");
        // The adapter stays empty until setGroups is called in onSuccess.
        adapter = new ComplainTypeAdapter(this);
        listView.setAdapter(adapter);
        ApiManager.getInstance().getMemberSupport().getComplainTypes(this);
    }

    @Override
    protected void bindEvent() {
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiManager.getInstance().getMemberSupport().getComplainTypes(activity);
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The subtype's id is sent, and the name joins group and subtype with a hyphen:
                // group Price with subtype Overcharge gives Price-Overcharge.
                String typeid = types.get(groupPosition).subitems.get(childPosition).sub_complain_type_id;
                String typename = types.get(groupPosition).complain_type_name+"-"+types.get(groupPosition).subitems.get(childPosition).sub_complain_type_name;
                ComplainAddActivity.start(activity, typeid, typename,1);
                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups without subtypes open the complaint form directly
                boolean click = true;
                // Returning false lets the list expand or collapse the group as usual.
                if (types.get(groupPosition).subitems != null && types.get(groupPosition).subitems.size() > 0) {
                    return false;
                } else {
                    // The group's own id and name are used when it has no subtypes.
                    ComplainAddActivity.start(activity, types.get(groupPosition).complain_type_id, types.get(groupPosition).complain_type_name,1);
                }
                // Returning true consumes the click, so a childless group does not toggle.
                return click;
            }
        });
    }

    @Override
    public void onSuccess(int reqType, String methodUnique, Object result) {
        super.onSuccess(reqType, methodUnique, result);
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            ComplainTypeEntitiy entity = (ComplainTypeEntitiy) result;
            if (entity.isSuccess()) {
                // items may be null or empty; updateEmptyView then shows the empty view.
                types = entity.items;
                adapter.setGroups(types);
            }
        }
        updateEmptyView();
    }

    @Override
    public void onFailure(int reqType, String errorMsg) {
        super.onFailure(reqType, errorMsg);
        progressBar.setVisibility(View.GONE);
        updateEmptyView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed complaint closes this screen; a cancel leaves the type list open for
        // another pick.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void updateEmptyView() {
        // Shown whenever nothing is loaded, with the network-error text and image when there is no
        // connection.
        if (types == null || types.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                emptyDescView.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
            } else {
                emptyDescView.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        }
        else emptyView.setVisibility(View.GONE);
    }

}
