/*
 * Shows one coupon activity's detail, fetched by the "id" extra for the logged-in user, with its
 * header picture, description and a list of coupon subitems. initData starts the request with a
 * progress dialog. onSuccess takes the first returned item only: it refills the shared subitems
 * list, refreshes the adapter and fills the header and description. bindEvent creates the adapter
 * over that same list, and onSuccess calls it, so the adapter must exist by the time a response
 * arrives. When a coupon is received from the list, the same detail is requested again to refresh
 * what is shown.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.CouponAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.HomepageApi;
import com.quamevio.dejiaassistant.entity.CouponEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GetCouponsActivity extends ToolBarActivity {

    TextView descText;

    ImageView headImage;

    TextView titleText;

    MyListView listView;

    HomepageApi apiClient = ApiManager.getInstance().getHomepageApi();

    private String couponId;

    /**
     * The adapter holds this exact list, so onSuccess refills it in place with clear and addAll
     * instead of assigning a new list, which the adapter would never see.
     */
    private List<CouponEntity.CouponSubitemsItem> subitems = new ArrayList<CouponEntity.CouponSubitemsItem>();

    CouponAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_get_goupons);
        headImage = $(R.id.iv_head);
        listView = $(R.id.mylistView);
        descText = $(R.id.tv_shuoming);
        titleText = $(R.id.tv_title);
    }

    @Override
    protected void initData() {
        couponId = getIntent().getStringExtra("id");
        showProgressDialog(getString(R.string.waitting));
        // The activity itself is passed as the first argument, and its onSuccess and onFailure
        // overrides below are where the response is handled.
        apiClient.getNewsDetail(this, couponId, AppSettings.getInstance().getUserInfo().getUid());
    }

    @Override
    protected void bindEvent() {
        trackPageView();
        adapter = new CouponAdapter(this, subitems);
        // After a coupon is received, the same detail request is repeated with the same id and
        // uid, so the list is rebuilt from fresh server data.
        adapter.setOnReceiveListener(new CouponAdapter.CouponReceiveListener() {
            @Override
            public void onCouponReceived() {
                showProgressDialog(getString(R.string.waitting));
                apiClient.getNewsDetail(GetCouponsActivity.this, couponId, AppSettings.getInstance().getUserInfo().getUid());
            }
        });
        listView.setAdapter(adapter);
        listView.setFocusable(false);
    }

    @Override
    public void onSuccess(int what, String result, Object data) {
        super.onSuccess(what, result, data);
        dismissProgressDialog();
        if(data != null) {
            CouponEntity entity = (CouponEntity)data;
            if(entity != null) {
                if (entity.isSuccess()) {
                    List<CouponEntity.CouponItem> items = entity.items;
                    // Only items.get(0) is ever read; any further items in the response are
                    // ignored.
                    if(items != null && items.size() > 0) {
                        List<CouponEntity.CouponSubitemsItem> _subitems = items.get(0).subitems;
                        // If the first item has no subitems, nothing on screen changes: the old
                        // list, header, description and title visibility all stay as they were.
                        if(_subitems != null && _subitems.size() > 0){
                            subitems.clear();
                            subitems.addAll(_subitems);
                            adapter.notifyDataSetChanged();
                            titleText.setVisibility(View.VISIBLE);
                            String picUrl = items.get(0).activity_background_pic;
                            // With no picture URL the local background drawable is shown directly.
                            // Otherwise the image loads with memory and disk caching, and that
                            // same drawable shows while loading, on an empty URI and on failure.
                            if(StringUtil.isEmpty(picUrl)) {
                                headImage.setImageResource(R.drawable.huodong_bg);
                            } else {
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .showImageForEmptyUri(R.drawable.huodong_bg)
                                        .showImageOnFail(R.drawable.huodong_bg)
                                        .showImageOnLoading(R.drawable.huodong_bg)
                                        .build();
                                ImageLoader.getInstance().displayImage(picUrl, headImage, options);
                            }
                            descText.setText(items.get(0).synopsis);
                        }
                    }
                } else {
                    // A response that is not successful only shows the server's msg text; the list
                    // keeps its previous contents.
                    ToastUtil.showShort(this, entity.msg);
                }
            }
        }
    }

    @Override
    public void onFailure(int what, String error) {
        super.onFailure(what, error);
        // A network failure only closes the dialog; no message is shown and any earlier data stays
        // on screen.
        dismissProgressDialog();
    }

    private void trackPageView() {
        // Sets the toolbar's back label and the page title, then wires the back action.
        toolBarView.setTitles("返回", "活动详情", null);
        bindBackClick();
    }
}
