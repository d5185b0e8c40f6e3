/*
 * Lists goods of the category passed in the intent extra "good_category", ten per request, in a
 * pull-to-refresh list that can be pulled both ways. Pulling down resets pageNo to 1 and reloads;
 * pulling up requests the current pageNo. A code 12 response clears goodsList only when pageNo is
 * 1, then appends the items and advances pageNo, so pageNo always names the next page to fetch.
 * Each onResume asks for the cart count, which is shown as a badge on the toolbar cart icon and
 * hidden when it is zero.
 */
package com.quamevio.dejiaassistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.GoodsListAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.GoodsEntity;
import com.quamevio.dejiaassistant.entity.GoodsEntity.GoodsItem;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends ToolBarActivity implements View.OnClickListener {

    private PullToRefreshListView pullListView;
    private ListView listView;
    private GoodsListAdapter adapter;

    private String category;

    /**
     * initData hands this same instance to the adapter. Change it in place and call
     * notifyDataSetChanged; replacing it would leave the adapter showing the old list.
     */
    private List<GoodsItem> goodsList = new ArrayList<GoodsItem>();

    /**
     * Starts at 1 and grows only when a page returns items. Example: after pages 1 and 2 load it
     * holds 3. An empty page leaves it unchanged, so the next pull-up asks for the same page
     * again.
     */
    private int pageNo = 1;
    private ImageView progressImage;
    private TextView cartTipView;
    View searchView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_list);
        category = getIntent().getStringExtra("good_category");
        // Categories "1" to "3" pick the toolbar title; any other value sets no title here.
        if ("1".equals(category)) {
        	toolBarView.setTitleTexts("\u8fd4\u56de",getString(R.string.shop_type_1), null);
		}else if ("2".equals(category)) {
			toolBarView.setTitleTexts("\u8fd4\u56de",getString(R.string.shop_type_2), null);
		}else if ("3".equals(category)) {
			toolBarView.setTitleTexts("\u8fd4\u56de",getString(R.string.shop_type_3), null);
		}
        pullListView = $(R.id.listView);
        progressImage = $(R.id.imageProgress);
        // listView is the ListView inside pullListView; the adapter and the item-click listener
        // attach to it.
        listView = pullListView.getRefreshableView();
        searchView = $(R.id.view_search);

        initTitleBar();
    }

    @SuppressLint("NewApi")
    private void initTitleBar() {
    	bindBackClick();

        // The text button is hidden but still gets a listener. onClick handles only the cart icon
        // and the search view, so its id would fall to the default case.
        Button tvTitleRightText = toolBarView.getBtnTitleRight();
        tvTitleRightText.setVisibility(View.GONE);
        tvTitleRightText.setOnClickListener(this);

        ImageView ivTitleRightView = toolBarView.getIvTitleRight();
        ivTitleRightView.setVisibility(View.VISIBLE);
        ivTitleRightView.setImageResource(R.drawable.home_gouwuche);
        ivTitleRightView.setOnClickListener(this);
        // The badge is updated from the code 91 response.
        cartTipView = toolBarView.getTvTitleRightTip();
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// This runs on every resume, so the badge is refreshed after returning from the cart or
    	// product screens.
    	ApiManager.getInstance().getMallApi().requestCarCount(this);
    }

    @Override
    protected void initData() {
        adapter = new GoodsListAdapter(this,goodsList);
        listView.setAdapter(adapter);

        pageNo = 1;
        loadGoods();
    }

    private void loadGoods() {
        ApiManager.getInstance().getMallApi().requestGoodsList(this, category, String.valueOf(pageNo), "10");
    }

    @Override
    protected void bindEvent() {
        searchView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one to index goodsList, so row 1 opens
                // goodsList entry 0.
                GoodsItem item = goodsList.get(position-1);
                Intent intent = new Intent(ShopListActivity.this,ProductDetailActivity.class);
                intent.putExtra("goods_code",item.goods_code);
                intent.putExtra("goods_category",category);
                startActivity(intent);

            }
        });
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The reset makes the next code 12 response clear the list before appending, so
				// refreshed data replaces the old data instead of following it.
				pageNo = 1;
	            loadGoods();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up reuses pageNo, which the last non-empty response already advanced.
				loadGoods();
			}
		});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivTitleRight:
            // Opening the cart requires login; otherwise the login screen opens.
            if (AppSettings.getInstance().isLoginState()) {
                startActivity(new Intent(this, CarActivity.class));
            } else {
                CommonUtils.openLogin(this);
            }
            break;
        case R.id.view_search:
            Intent intent = new Intent(this, ProductSearchActivity.class);
            intent.putExtra("goods_category", category);
            startActivity(intent);
            this.overridePendingTransition(R.anim.scale_zoom_in, R.anim.no_anim);
            break;

        default:
            break;
        }
    };

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        // The whole handler sits in a try block, so a failed cast or a bad count is only printed.
        // For code 12 the refresh indicator is already stopped before parsing begins.
        try {
            super.onSuccess(requestCode, msg, result);
            switch (requestCode) {
            case 12:// 获取商品列表
                NetworkUtil.hideProgressImage(progressImage);
                pullListView.onRefreshComplete();
                
                GoodsEntity loadData = (GoodsEntity)result;
                if (loadData.isSuccess()) {
                    List<GoodsItem> list =loadData.items;
                    if (list!=null && !list.isEmpty()) {
                        // Clearing happens only for page 1, and before appending, so later pages
                        // add to what is already shown.
                        if (pageNo == 1) {
                            goodsList.clear();
                        }
                        pageNo++;
                        goodsList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 91:// 购物车数量
                MapEntity shopnumEntity = (MapEntity) result;
                if (shopnumEntity.isSuccess()) {
                    // The count is read from the first map in items under "count". Example: "0"
                    // hides the badge and "3" shows it. Non-numeric text makes Integer.valueOf
                    // throw, which is caught below after the text has already been set.
                    String number = shopnumEntity.items.get(0).get("count");
                    cartTipView.setText(number);
                    if (Integer.valueOf(number) == 0) {
                        cartTipView.setVisibility(View.GONE);
                    } else {
                    	cartTipView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestCode, String errorMsg) {
        super.onFailure(requestCode, errorMsg);
        // Only code 12 needs cleanup, to stop the refresh indicator and the progress image. pageNo
        // is unchanged, so a retry asks for the same page.
        switch (requestCode) {
        case 12:// 获取商品列表
        	pullListView.onRefreshComplete();
            NetworkUtil.hideProgressImage(progressImage);
            break;

        default:
            break;
        }
    };
}
