/*
 * Home shopping screen: a pull-to-refresh list whose HomeAdapter draws posters, category pictures
 * and four recommendation sections from lists and a map that this fragment clears and refills in
 * place. loadAllData sends the requests and sets one loading flag per recommendation section.
 * Responses with codes 123 to 126 clear those flags, and once none is set finishLoadIfDone posts
 * MSG_CODE_STOP_REFRESH, so handleMessage ends the refresh animation. The toolbar shows a scan
 * button and cart icon when logged in and a login link otherwise, and EventBus events can open
 * scanned links or trigger a reload. The Handler and the EventBus registration are created in
 * createView and released in onDestroy.
 */
package com.quamevio.dejiaassistant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.CarActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.adapter.HomeAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.CategoryPicEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.PostersEntity;
import com.quamevio.dejiaassistant.entity.RecommendEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.DataSyncHelper;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SecureLinkHandler;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.quamevio.zxing.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物页面（首页）
 */
@SuppressLint("InflateParams")
public class ShopFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {

	/**
	 * The only message this fragment's Handler acts on; it completes the pull-to-refresh gesture.
	 */
	private static final int MSG_CODE_STOP_REFRESH = 111;

	private ToolBarView toolBar;
	private TextView cartCountText;
	private ImageView cartIcon;
	private PullToRefreshListView listView;

	private HomeAdapter adapter;
	private Handler handler;

	/**
	 * Backing lists for the four recommendation sections, handed once to HomeAdapter. They are
	 * only cleared and refilled, never reassigned, and each refill is followed by
	 * notifyDataSetChanged.
	 */
	private List<RecommendEntity.RecommendItem> recommendItems1 = new ArrayList<>();
	private List<RecommendEntity.RecommendItem> recommendItems2 = new ArrayList<>();
	private List<RecommendEntity.RecommendItem> recommendItems3 = new ArrayList<>();
	private List<RecommendEntity.RecommendItem> recommendItems4 = new ArrayList<>();

	/**
	 * Category picture URLs keyed by goods_category; a later item with the same category
	 * overwrites an earlier one.
	 */
	private Map<Integer, String> categoryPics = new HashMap<>();
	private List<PostersEntity.PostersItem> posters = new ArrayList<>();

	/**
	 * Each flag is true while its recommendation section awaits a response. Pull-to-refresh is
	 * ignored while any flag is true, and the refresh indicator is closed only when all are false.
	 */
	boolean loadingRecommend1;
	boolean loadingRecommend2;
	boolean loadingRecommend3;
	boolean loadingRecommend4;

	@Override
	protected View createView() {
		View contentView = inflater.inflate(R.layout.fragment_shop, null);

		toolBar = findView(contentView, R.id.bodyTool);
		listView = findView(contentView, R.id.listView);

		initToolBar();
		// Handler(this) routes messages to handleMessage below. Registering here pairs with the
		// unregister in onDestroy.
		handler = new Handler(this);
		EventBus.getDefault().register(this);
		return contentView;
	}

	@Override
	protected void initData() {
		// Any exception from building the adapter or starting the load is printed, and the screen
		// stays as inflated.
		try {
			adapter = new HomeAdapter(activity, recommendItems1, recommendItems2, recommendItems3, recommendItems4, posters, categoryPics);
			listView.setAdapter(adapter);
			loadAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets all four flags before sending requests, then clears those that will not be awaited. All
	 * four are cleared when buySetting001 is empty, since requestRecommend is then skipped;
	 * otherwise initLoadingFlags clears them one by one. Poster and category-picture requests
	 * never touch the flags, so the refresh can end before they answer.
	 */
	private void loadAllData() {
		loadingRecommend1 = true;
		loadingRecommend2 = true;
		loadingRecommend3 = true;
		loadingRecommend4 = true;

		ApiManager.getInstance().getHomepageApi().getPosters(this, null);
		ApiManager.getInstance().getMallApi().requestCategoryPics(this);

		if(!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting001())) {
			ApiManager.getInstance().getMallApi().requestRecommend(this);
		} else {
			loadingRecommend1 = loadingRecommend2 = loadingRecommend3 = loadingRecommend4 = false;
		}

		// Activity, message and order data are synced only for a logged-in user.
		if (AppSettings.getInstance().isLoginState()) {
			DataSyncHelper.syncActivityInfo();
			DataSyncHelper.syncMessageInfo();
			DataSyncHelper.syncOrderInfo();
		}

		initLoadingFlags();
	}

	@Override
	protected void initViews() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a change of first visible row acts: row 0 starts the adapter's auto-scroll
				// and row 1 stops it, while any other row leaves it as it was.
				// lastFirstVisibleItem starts at 0, so the first call made at the top does
				// nothing.
				if (lastFirstVisibleItem != firstVisibleItem) {
					lastFirstVisibleItem = firstVisibleItem;
					if (firstVisibleItem == 0) {
						adapter.startAutoScroll();
					} else if (firstVisibleItem == 1) {
						adapter.stopAutoScroll();
					}
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh is ignored while any recommendation section is loading; the indicator
				// closes when those responses finish.
				if (loadingRecommend1 || loadingRecommend2 || loadingRecommend3 || loadingRecommend4) {
					Logger.logDebug("xxx", "还在刷新");
					return;
				}
				if (NetworkUtil.isNetworkAvailable()) {
					loadAllData();
				} else {
					ToastUtil.showShort(activity, R.string.net_error);
					// Removing pending messages first keeps a single stop message queued. Going
					// through the Handler means the indicator closes after onRefresh returns.
					handler.removeMessages(MSG_CODE_STOP_REFRESH);
					handler.sendEmptyMessage(MSG_CODE_STOP_REFRESH);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending stop messages are dropped and the Handler is released; the EventBus registration
		// from createView is undone below.
		if (handler != null) {
			handler.removeMessages(MSG_CODE_STOP_REFRESH);
			handler = null;
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers EventEntity posts to this method by its name. A scan result's value is
	 * cast to String and opened, and refresh_home_data reloads everything without the loading
	 * check that onRefresh applies.
	 */
	public void onEvent(EventEntity event) {
		if ("EVENT_KEY_SCAN_RESULT".equals(event.key)) {
			String link = (String) event.value;
			SecureLinkHandler.openLink(link, getActivity());
		} else if ("refresh_home_data".equals(event.key)) {
			loadAllData();
		}
	}

	@Override
	public void onSuccess(int requestCode, String msg, Object data) {
		super.onSuccess(requestCode, msg, data);
		switch (requestCode) {
		// Codes 123 to 126 fill recommendation sections 1 to 4 in the same way: clear the list,
		// copy any items, redraw, clear that section's flag and check whether the refresh can end.
		case 123:
			try {
				RecommendEntity recommendEntity1 = (RecommendEntity) data;
				recommendItems1.clear();
				if (recommendEntity1.items != null && recommendEntity1.items.size() > 0) {
					recommendItems1.addAll(recommendEntity1.items);
				}
				adapter.notifyDataSetChanged();
				loadingRecommend1 = false;
				finishLoadIfDone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 124:
			try {
				RecommendEntity recommendEntity2 = (RecommendEntity) data;
				recommendItems2.clear();
				if (recommendEntity2.items != null && recommendEntity2.items.size() > 0) {
					recommendItems2.addAll(recommendEntity2.items);
				}
				adapter.notifyDataSetChanged();
				loadingRecommend2 = false;
				finishLoadIfDone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 125:
			try {
				RecommendEntity recommendEntity3 = (RecommendEntity) data;
				recommendItems3.clear();
				if (recommendEntity3.items != null && recommendEntity3.items.size() > 0) {
					recommendItems3.addAll(recommendEntity3.items);
				}
				adapter.notifyDataSetChanged();
				loadingRecommend3 = false;
				finishLoadIfDone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 126:
			try {
				RecommendEntity recommendEntity4 = (RecommendEntity) data;
				recommendItems4.clear();
				if (recommendEntity4.items != null && recommendEntity4.items.size() > 0) {
					recommendItems4.addAll(recommendEntity4.items);
				}
				adapter.notifyDataSetChanged();
				loadingRecommend4 = false;
				finishLoadIfDone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Posters redraw the adapter but do not affect the loading flags.
		case 3:
			try {
				PostersEntity postersEntity = (PostersEntity) data;
				posters.clear();
				if (postersEntity.items != null && postersEntity.items.size() > 0) {
					posters.addAll(postersEntity.items);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The cart count comes from the count string of the first map item. The badge shows it and
		// is hidden at 0: "3" shows a badge reading 3, while "0" hides it. A non-numeric count
		// throws inside the try after the text is already set, which leaves the visibility
		// unchanged.
		case 91:
			try {
				MapEntity result = (MapEntity) data;
				if (result.isSuccess()) {
					String count = result.items.get(0).get("count");
					cartCountText.setText(count);
					if (Integer.valueOf(count) == 0) {
						cartCountText.setVisibility(View.GONE);
					} else {
						cartCountText.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The map is cleared before filling, so a category missing from the response loses its
		// picture.
		case 122:
			try {
				List<CategoryPicEntity.CategoryPicItem> items = ((CategoryPicEntity) data).items;
				categoryPics.clear();
				for (int i = 0; i < items.size(); i++) {
					CategoryPicEntity.CategoryPicItem item = items.get(i);
					categoryPics.put(item.goods_category, item.pic_url);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onFailure(int requestCode, String errorMsg) {
		super.onFailure(requestCode, errorMsg);
		// Only the recommendation requests are tracked here. Other failures leave the screen as it
		// was, and a failed section keeps its previous items.
		switch (requestCode) {
		case 123:
			loadingRecommend1 = false;
			finishLoadIfDone();
			break;
		case 124:
			loadingRecommend2 = false;
			finishLoadIfDone();
			break;
		case 125:
			loadingRecommend3 = false;
			finishLoadIfDone();
			break;
		case 126:
			loadingRecommend4 = false;
			finishLoadIfDone();
			break;
		}
	}

	/**
	 * Clears the flag of each section whose setting is empty, so the finish check does not wait on
	 * it: setting 002 maps to section 1, 004 to section 2, 005 to section 3 and 003 to section 4.
	 * When all four settings are empty, the refresh ends at once.
	 */
	private void initLoadingFlags() {
		if (TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting002())) {
			loadingRecommend1 = false;
		}
		if (TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting004())) {
			loadingRecommend2 = false;
		}
		if (TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting005())) {
			loadingRecommend3 = false;
		}
		if (TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting003())) {
			loadingRecommend4 = false;
		}
		finishLoadIfDone();
	}

	/**
	 * Every flag-clearing path calls this, so the last section to answer posts the stop message.
	 */
	private void finishLoadIfDone() {
		if (loadingRecommend1 || loadingRecommend2 || loadingRecommend3 || loadingRecommend4) {
			return;
		}
		handler.removeMessages(MSG_CODE_STOP_REFRESH);
		handler.sendEmptyMessage(MSG_CODE_STOP_REFRESH);
	}

	/**
	 * Reuses the toolbar's back icon as a scan button, with its left margin removed and 10dp of
	 * left padding, and the right icon as the cart. The tip text views serve as the cart badge and
	 * the login link.
	 */
	private void initToolBar() {
		toolBar.setTitles(null, getString(R.string.menu_0_text), null);
		ImageView ivTitleBack = toolBar.getIvTitleBack();
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) ivTitleBack.getLayoutParams();
		lp.leftMargin = 0;
		ivTitleBack.setLayoutParams(lp);
		ivTitleBack.setPadding(getResources().getDimensionPixelOffset(R.dimen.d_10dp), 0, 0, 0);
		ivTitleBack.setVisibility(View.VISIBLE);
		ivTitleBack.setImageResource(R.drawable.icon_saoyisao);
		ivTitleBack.setOnClickListener(this);

		cartIcon = toolBar.getIvTitleRight();
		cartIcon.setVisibility(View.VISIBLE);
		cartIcon.setPadding(getResources().getDimensionPixelOffset(R.dimen.d_2dp), getResources().getDimensionPixelOffset(R.dimen.d_2dp),
				getResources().getDimensionPixelOffset(R.dimen.d_2dp), getResources().getDimensionPixelOffset(R.dimen.d_2dp));
		cartIcon.setImageResource(R.drawable.home_gouwuche);
		cartIcon.setOnClickListener(this);
		updateTitleBar();

		cartCountText = toolBar.getTvTitleRightTip();
	}

	/**
	 * Called from initToolBar and from every onResume, so the toolbar follows the login state
	 * whenever the fragment comes back into view.
	 */
	private void updateTitleBar() {
		if (AppSettings.getInstance().isLoginState()) {
			cartIcon.setVisibility(View.VISIBLE);
			toolBar.getTvTitleRightTip_3().setVisibility(View.GONE);
			toolBar.getIvTitleBack().setVisibility(View.VISIBLE);
		} else {
			cartIcon.setVisibility(View.GONE);
			TextView tvLogin = toolBar.getTvTitleRightTip_3();
			tvLogin.setText(getString(R.string.login));
			tvLogin.setVisibility(View.VISIBLE);
			tvLogin.setOnClickListener(this);
			toolBar.getIvTitleBack().setVisibility(View.GONE);
		}
	}

	/**
	 * Banner auto-scroll stops while the fragment is paused; onResume restarts it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopAutoScroll();
		}
	}

	/**
	 * Each resume also requests the cart count for a logged-in user and refreshes the toolbar.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().loadAesInfo();
		if (AppSettings.getInstance().isLoginState()) {
			ApiManager.getInstance().getMallApi().requestCarCount(this);
		}
		if (adapter != null) {
			adapter.startAutoScroll();
		}
		updateTitleBar();
	}

	/**
	 * Dispatches on view id. The scan icon opens CaptureActivity with a returnDataFromEveBus
	 * extra, the cart icon opens CarActivity and the login text opens LoginTypeSelectActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBack:
			startActivity(new Intent(activity, CaptureActivity.class).putExtra("returnDataFromEveBus", "returnDataFromEveBus"));
			break;
		case R.id.ivTitleRight:
			startActivity(new Intent(activity, CarActivity.class));
			break;
		case R.id.tvTitleRightTip_3:
			startActivity(new Intent(getContext(), LoginTypeSelectActivity.class));
			break;
		}
	}

	/**
	 * Returning false lets the Handler also run its own handleMessage after this callback.
	 */
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case MSG_CODE_STOP_REFRESH:
			listView.onRefreshComplete();
			break;
		}
		return false;
	}

}
