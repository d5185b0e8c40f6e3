/*
 * Renders the signed-in user's profile tab and routes its taps to other screens. On each resume it
 * redraws from locally cached user data and starts server requests. Replies come back through the
 * shared onSuccess and onFailure callbacks, where a switch on the status code updates cached
 * settings and views. The avatar change is a chain of steps: an action sheet, a camera or gallery
 * pick, an optional crop, compression, upload, and finally a profile update. photoUri and
 * headPicPath carry state between those steps. Several entries ask for a pay password unless one
 * was verified recently.
 */
package com.quamevio.dejiaassistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.AddressListActivity;
import com.quamevio.dejiaassistant.activity.AfterSalesActivity;
import com.quamevio.dejiaassistant.activity.AppSetActivity;
import com.quamevio.dejiaassistant.activity.BindInfoActivity;
import com.quamevio.dejiaassistant.activity.CardBagsActviity;
import com.quamevio.dejiaassistant.activity.CelebrityActivity;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.CreatMallActivity;
import com.quamevio.dejiaassistant.activity.ExpiresActivity;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.MyPerformanceActivity;
import com.quamevio.dejiaassistant.activity.MyPrizeInfoActivity;
import com.quamevio.dejiaassistant.activity.NewsActivity;
import com.quamevio.dejiaassistant.activity.NicknameEditActivity;
import com.quamevio.dejiaassistant.activity.PhotoShowActivity;
import com.quamevio.dejiaassistant.activity.SafeCenterActivity;
import com.quamevio.dejiaassistant.activity.UserGuideActivity;
import com.quamevio.dejiaassistant.activity.WalletActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ContracInfoEntity;
import com.quamevio.dejiaassistant.entity.ExpiresEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.MyInfoEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.myorder.MyOrderActivity;
import com.quamevio.dejiaassistant.storage.AppDataCache;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.storage.UserInfoCallback;
import com.quamevio.dejiaassistant.util.CameraUtil;
import com.quamevio.dejiaassistant.util.FileUtils;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 我的信息
 */
public class MyInfoFragment extends BaseFragment implements
		View.OnClickListener, ActionSheetDialog.ActionSheetListener {

	private ImageView headImage; // 头像
	private TextView nickNameText; // 昵称
	private TextView uidText; // ID
	private RelativeLayout orderLayout; // 我的订单
	private RelativeLayout customerServiceLayout; // 售后
	private RelativeLayout performanceLayout; // 我的业绩
	private RelativeLayout walletLayout; // 我的钱包
	private RelativeLayout contractLayout; // 合同
	private RelativeLayout cardPackLayout; // 卡包
	private RelativeLayout fundLayout; // 我的资金
	private View celebrityLayout; // 我的奖品
	private RelativeLayout addressLayout; // 收货地址
	private RelativeLayout settingLayout; // 设置
	private RelativeLayout safeCenterLayout; // 账户安全
	private RelativeLayout userInfoLayout; // 用户信息
	private RelativeLayout creatMallLayout; // 入驻微商城
	private LinearLayout memberLayout; // 会员中心
	private RelativeLayout yearLayout; // 会员年费
	private RelativeLayout userGuideLayout; // 用户指南
	private RelativeLayout dataCommitLayout; // 资料提交
	private View firstDivider; // 分割线1
	private View secondDivider; // 分割线2
	private View thirdDivider; // 分割线3
	private TextView prizeText; // 奖品
	private TextView yearTimeText; // 会员年费内文本
	private TextView memberLevelText; // 我的等级
	private TextView cardPackText; // 购物卡
	private TextView walletText; // 钱包
	private TextView contractText; // 合同
	private TextView dayText; // 业绩活跃天数
	private ImageView upgradeTipImage; // 升级提示
	private ImageView newCreatMallImage; // 入驻微商城新
	private ImageView newSafeCenterImage; // 账户安全
	private ImageView newFundImage; // 资金管理
	private ImageView newUserGuideImage; // 用户指南
	private ImageView dataCommitImage; // 资料提交
	private View memberLevelLayout; // 我的等级

	/**
	 * Holds the most recently created password dialog, so that its listener can dismiss it after a
	 * successful verification.
	 */
	private PayPwdDialog verifyDialog; // 验证支付码对话框
	/**
	 * Read once in initData from the same setting that the click handlers parse again when they
	 * check the verification window.
	 */
	private String refreshIntervalSeconds; // 支付密码验证后的免验证时长（秒）
	/**
	 * Stays null until a successful expires reply arrives. Until then, tapping the annual-fee row
	 * does nothing.
	 */
	private ExpiresEntity.ExpiresEntityItem expiresItem; // 会员年费

	/**
	 * The three request codes are distinct, and none of them equals 0. This lets onSheetItemClick
	 * use 0 to mean "no pick action".
	 */
	private final int REQUEST_GALLERY = 4;
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_CROP = 2;

	private SwipeRefreshLayout refreshLayout; // 刷新对象

	/**
	 * Server path returned by the image upload. The profile-update success branch needs it, so it
	 * is cleared to null at the start of each upload outcome.
	 */
	private String headPicPath; // 头像URL
	/**
	 * Target file URI for the camera shot, or the crop output for gallery picks. It is saved
	 * across recreation, and handleImageUri clears it after use.
	 */
	private Uri photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending photo target saved in onSaveInstanceState, so that onActivityResult
		// can still find the file after the fragment is recreated.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("tmpUri");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshUserInfo runs first so that cached data shows at once. refreshData then starts
		// the network calls, whose replies redraw the views again.
		refreshUserInfo();
		refreshData();
	}

	/**
	 * Skips every request when offline, but always updates the red-dot badges. With a connection,
	 * contract info and MSP info are requested on each call, while the user-info request is
	 * throttled.
	 */
	private void refreshData() {
		if (NetworkUtil.isNetworkAvailable()) {

			ApiManager
					.getInstance()
					.getContractApiAlt()
					.loadContractInfo(
							this,
							AppSettings.getInstance().getUserInfo().getUserNo());

			loadMspInfo();

			// Throttles the user-info request. It is sent only if more than 3000 ms separate now
			// from the last sync, in either direction. For example, a sync at 10,000 ms and a call
			// at 12,500 ms gives 2,500, so nothing is sent and the spinner stops here.
			if (Math.abs(AppDataCache.getInstance().getLastSyncTime()
					- System.currentTimeMillis()) > 3000) {
				ApiManager
						.getInstance()
						.getMemberRecordApi()
						.getMyInfo(new UserInfoCallback(this),
								AppSettings.getInstance().getUserInfo()
										.getUserNo());
				AppDataCache.getInstance().setLastSyncTime(
						System.currentTimeMillis());
			} else {
				// Without a request there is no reply to stop the pull-to-refresh spinner, so it
				// is stopped here directly.
				refreshLayout.setRefreshing(false);
			}

		}

		updateRedDots();
	}

	/**
	 * Each badge stays visible until its flag in AppSettings is true. The flags for the guide,
	 * safe-center, data-commit and mall entries are set by their branches in onClick.
	 */
	private void updateRedDots() {
		if (!AppSettings.getInstance().isClickNew4()) {
			newUserGuideImage.setVisibility(View.VISIBLE);
		} else {
			newUserGuideImage.setVisibility(View.GONE);
		}

		if (!AppSettings.getInstance().isClickNew3()) {
			newSafeCenterImage.setVisibility(View.VISIBLE);
		} else {
			newSafeCenterImage.setVisibility(View.GONE);
		}

		if (!AppSettings.getInstance().isClickNew2()) {
			newFundImage.setVisibility(View.VISIBLE);
		} else {
			newFundImage.setVisibility(View.GONE);
		}

		if (!AppSettings.getInstance().isClickDataCommit()) {
			dataCommitImage.setVisibility(View.VISIBLE);
		} else {
			dataCommitImage.setVisibility(View.GONE);
		}

		if (!AppSettings.getInstance().isClickCreatMall()) {
			newCreatMallImage.setVisibility(View.VISIBLE);
		} else {
			newCreatMallImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the first returned item's MSP fields into the cached user info. Failures are ignored,
	 * and a null or empty result leaves the cache unchanged.
	 */
	public void loadMspInfo() {
		ApiManager.getInstance().getMemberApi()
				.updateMyInfo(new RequestCallback() {
					@Override
					public void onFailure(int statusCode, String msg) {
					}

					@Override
					public void onSuccess(int statusCode, String message,
							Object object) {
						// mspId, the MSP name and the notice type are written even when a key is
						// missing, which sets them to null. The complain and fund flags below keep
						// their old value when the new one is empty.
						if (object == null) {
							return;
						}
						MapEntity entity = (MapEntity) object;
						if (entity.isSuccess() && entity.items != null
								&& !entity.items.isEmpty()) {
							Map<String, String> item = entity.items.get(0);
							String mspId = item.get("msp_id");
							String mspName = item.get("choose_msp_name");
							String noticeType = item.get("notice_type");
							String isShowComplain = item
									.get("is_complain_show");
							String isShowFund = item.get("is_show_fund");

							AppSettings.UserInfo2 userInfo = AppSettings
									.getInstance().getUserInfo();
							userInfo.setMspId(mspId);
							userInfo.setChooseMspName(mspName);
							userInfo.setNoticeType(noticeType);
							if (!StringUtil.isEmpty(isShowComplain)) {
								userInfo.setComplainShow(isShowComplain);
							}
							if (!StringUtil.isEmpty(isShowFund)) {
								userInfo.setShowFund(isShowFund);
							}
						}
					}
				});
	}

	@Override
	protected View createView() {
		View myView = inflater.inflate(R.layout.fragment_myinfo, null);
		headImage = findView(myView, R.id.civ_head);
		nickNameText = findView(myView, R.id.tv_nick_name);
		uidText = findView(myView, R.id.tv_uid);
		orderLayout = findView(myView, R.id.rl_order);
		customerServiceLayout = (RelativeLayout) findView(myView,
				R.id.rl_customer_service);
		performanceLayout = (RelativeLayout) findView(myView,
				R.id.rl_my_performance);
		walletLayout = findView(myView, R.id.rl_wallet);
		contractLayout = findView(myView, R.id.rl_contract);
		cardPackLayout = findView(myView, R.id.rl_card_pack);
		celebrityLayout = findView(myView, R.id.ll_celebrity);
		celebrityItem = findView(myView, R.id.rl_celebrity);
		refreshLayout = findView(myView, R.id.sys_refresh);
		addressLayout = findView(myView, R.id.rl_receive_address);
		settingLayout = findView(myView, R.id.rl_setting);
		memberLevelLayout = findView(myView, R.id.ll_member_level);
		memberLevelText = findView(myView, R.id.tv_member_level);
		cardPackText = findView(myView, R.id.tv_card_pack);
		walletText = findView(myView, R.id.tv_wallet);
		contractText = findView(myView, R.id.tv_contract);
		dayText = findView(myView, R.id.tv_day);
		userInfoLayout = findView(myView, R.id.rl_userinfo);
		upgradeTipImage = findView(myView, R.id.iv_tip_upgrade);
		prizeText = findView(myView, R.id.tv_prize);
		userGuideLayout = findView(myView, R.id.rl_user_guide);
		newUserGuideImage = (ImageView) findView(myView,
				R.id.iv_new_user_guide);

		fundLayout = findView(myView, R.id.rl_my_fund);
		newFundImage = findView(myView, R.id.iv_new_fund);

		safeCenterLayout = (RelativeLayout) findView(myView,
				R.id.rl_safe_center);
		newSafeCenterImage = (ImageView) findView(myView,
				R.id.iv_new_safe_center);
		dataCommitLayout = (RelativeLayout) findView(myView,
				R.id.rl_data_commit);
		dataCommitImage = (ImageView) findView(myView,
				R.id.iv_data_commit_center);
		creatMallLayout = (RelativeLayout) findView(myView,
				R.id.rl_creat_mall);
		newCreatMallImage = (ImageView) findView(myView,
				R.id.iv_new_creat_mall);


		firstDivider = findView(myView, R.id.divider_first_part);
		secondDivider = findView(myView, R.id.divider_second_part);
		thirdDivider = findView(myView, R.id.divider_third_part);
		memberLayout = findView(myView, R.id.ll_member_layout);

		yearLayout = findView(myView, R.id.rl_user_year);
		yearTimeText = findView(myView, R.id.tv_year_time);

		return myView;

	}

	@Override
	protected void initData() {
		// Applies the activity theme that the action sheet style relies on, before any sheet is
		// shown. The countdown string is cached here.
		getActivity().setTheme(R.style.ActionSheetStyleiOS7);
		refreshIntervalSeconds = AppSettings.getInstance().getPayPwCountdown();
	}

	private View celebrityItem;

	@Override
	protected void initViews() {
		yearLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		customerServiceLayout.setOnClickListener(this);
		performanceLayout.setOnClickListener(this);
		walletLayout.setOnClickListener(this);
		contractLayout.setOnClickListener(this);
		cardPackLayout.setOnClickListener(this);
		celebrityLayout.setOnClickListener(this);
		celebrityItem.setOnClickListener(this);
		safeCenterLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		fundLayout.setOnClickListener(this);
		userGuideLayout.setOnClickListener(this);
		dataCommitLayout.setOnClickListener(this);
		creatMallLayout.setOnClickListener(this);

		// An offline pull only shows a toast. When online, refreshData decides whether the spinner
		// is stopped immediately or later, when the user-info reply arrives.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetworkUtil.isNetworkAvailable()) {
					refreshData();
				} else {
					ToastUtil.showShort(getActivity(),
							R.string.network_isnot_available);
				}
			}
		});

		memberLevelLayout.setOnClickListener(this);
	}

	/**
	 * Redraws from AppSettings and AppDataCache without any network wait. An empty nickname keeps
	 * the current text, and the ID always shows as "ID:" followed by the user number.
	 */
	private void refreshUserInfo() {
		AppSettings.UserInfo2 info = AppSettings.getInstance().getUserInfo();
		if (!TextUtils.isEmpty(info.getNickName())) {
			nickNameText.setText(info.getNickName());
		}
		uidText.setText(String.format("ID:%s", info.getUserNo()));

		// The visibility set here for the fund row, and below for the celebrity row, is reset by
		// updateEntryVisibility at the end of this method. In the end, the entry settings decide
		// those two rows.
		if ("Y".equals(info.getShowFund())) {
			fundLayout.setVisibility(View.VISIBLE);
		} else {
			fundLayout.setVisibility(View.GONE);
		}

		String isShowFamous = info.getFamousShow();
		if (!StringUtil.isEmpty(isShowFamous) && isShowFamous.equals("Y")) {
			celebrityItem.setVisibility(View.VISIBLE);
		} else {
			celebrityItem.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(info.getHeadUri(), headImage, MyApplication.getInstance().getHeadImageOptions());

		MyInfoEntity.MyInfoItem myInfo = AppDataCache.getInstance()
				.getMyInfo();
		// A null cached info object leaves the card count, level, active days and prize text
		// unchanged. An empty card_count keeps the previous count.
		if (myInfo != null) {
			if (StringUtil.isNotEmpty(myInfo.card_count)) {
				cardPackText.setText(myInfo.card_count);
			}
			memberLevelText.setText(myInfo.user_level_val);
			memberLevelText.setTextColor(getResources().getColor(
					R.color.textcolor_gray_dark));
			dayText.setText(myInfo.active_notes);

			String[] prizeTypeStrings = MyApplication.prizeTypeNames;
			int tmpIndex = 0;
			// A null or non-numeric prize value throws NumberFormatException and falls back to
			// index 0.
			try {
				tmpIndex = Integer.valueOf(myInfo.prize);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				tmpIndex = 0;
			}
			// Clamps the index into the name array. With five names, a prize of "7" shows index 4
			// and "-2" shows index 0.
			if (tmpIndex > prizeTypeStrings.length - 1) {
				tmpIndex = prizeTypeStrings.length - 1;
			}
			if (tmpIndex < 0) {
				tmpIndex = 0;
			}
			prizeText.setText(prizeTypeStrings[tmpIndex]);
		}

		// Must run before the check below, because the expires request depends on the visibility
		// that this call assigns to the annual-fee row.
		updateEntryVisibility();

		if (yearLayout.getVisibility() == View.VISIBLE) {
			ApiManager.getInstance().getMemberApi().getExpires(this);
		}
	}

	/**
	 * Branches that build an intent leave it for the single startActivity at the end. Branches
	 * that open their screen themselves, or only show a dialog or start a request, leave it null.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.civ_head:
			// With an avatar already set, the sheet uses the longer item array. That array adds an
			// item before the camera and gallery ones, and onSheetItemClick maps indexes to match.
			int actionRes = R.array.img_select_type;
			if (!TextUtils.isEmpty(AppSettings.getInstance().getUserInfo()
					.getHeadUri())) {
				actionRes = R.array.img_select_type_head;
			}
			ActionSheetDialog.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
					.setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(actionRes)
					.setCancelableOnTouchOutside(true).setListener(this).show();
			break;
		case R.id.rl_userinfo:
			intent = new Intent(getActivity(), NicknameEditActivity.class);

			break;
		// 会员等级
		case R.id.ll_member_level:
			intent = new Intent(getActivity(), MemberDetailActivity.class);
			// 传递参数：用来区分不同功能的跳转；这里为1来表示 会员等级
			intent.putExtra("MEM_TYPE", "1");
			intent.putExtra("no", AppSettings.getInstance().getUserInfo().getUserNo());
			break;
		// 我的奖品
		case R.id.ll_celebrity:
			intent = new Intent(getActivity(), MyPrizeInfoActivity.class);
			break;
		// 会员年费
		case R.id.rl_user_year:
			// Set to null again so that no screen opens when the expires reply has not arrived
			// yet.
			intent = null;
			if (expiresItem != null) {
				intent = new Intent(getActivity(), ExpiresActivity.class);
				intent.putExtra("info", expiresItem);
			}
			break;
		// 用户指南
		case R.id.rl_user_guide:
			intent = new Intent(getActivity(), UserGuideActivity.class);
			if (!AppSettings.getInstance().isClickNew4()) {
				newUserGuideImage.setVisibility(View.GONE);
				AppSettings.getInstance().setClickNew4(true);
			}
			break;

		// 我的业绩
		case R.id.rl_my_performance:
			// Performance, wallet and contract all share one timestamp, so verifying for any of
			// them unlocks all three for the countdown period.
			long timeLong_two = System.currentTimeMillis()
					- AppSettings.getInstance().getUserInfo()
					.getOpenMyPerformanceTime();
			// Opens directly only when the elapsed time is positive and below the countdown in
			// seconds times 1000. For example, a countdown of "300" and 120,000 ms elapsed gives
			// 120000 < 300000, so the screen opens. The countdown string must be a decimal number,
			// or Long.parseLong throws.
			if (timeLong_two < Long.parseLong(AppSettings.getInstance()
					.getPayPwCountdown()) * 1000
					&& timeLong_two > 0) {
				startActivity(new Intent(getActivity(),
						MyPerformanceActivity.class));
			} else {
				// The dialog is kept in verifyDialog so the anonymous listener can reach it. On
				// success, the listener records the verification time, opens the screen and closes
				// the dialog.
				verifyDialog = new PayPwdDialog(getActivity(),
						new PayPwdDialog.PayPwdListener() {

							@Override
							public void onComplete(String result,
									boolean verifyed) {
								// A failed verification leaves the dialog open and the timestamp
								// unchanged.
								if (verifyed) {
									AppSettings
											.getInstance()
											.getUserInfo()
											.setOpenMyPerformanceTime(
													System.currentTimeMillis());
									startActivity(new Intent(getActivity(),
											MyPerformanceActivity.class));
									verifyDialog.dismiss();
								}
							}

							@Override
							public void onCancel() {
							}
						}, false);
				verifyDialog.show();
			}

			break;
		// 我的订单
		case R.id.rl_order:
			startActivity(new Intent(getActivity(), MyOrderActivity.class));
			break;
		// 售后服务
		case R.id.rl_customer_service:
			intent = new Intent(getActivity(), AfterSalesActivity.class);
			break;
		// 微商城入驻
		case R.id.rl_creat_mall:
			// The loading indicator shown here stays up through the shop-list and shop-info
			// replies. It is dismissed in onSuccess when no further request follows.
			showLoading("请稍候...");
			ApiManager.getInstance().getMallApi().requestShopList(MyInfoFragment.this);
			if (!AppSettings.getInstance().isClickCreatMall()) {
				newCreatMallImage.setVisibility(View.GONE);
				AppSettings.getInstance().setClickCreatMall(true);
			}

			break;
		// 我的钱包
		case R.id.rl_wallet:
			// The same window check as for performance, using the same shared timestamp.
			long timeLong_one = System.currentTimeMillis()
					- AppSettings.getInstance().getUserInfo()
					.getOpenMyPerformanceTime();
			if (timeLong_one < Long.parseLong(AppSettings.getInstance()
					.getPayPwCountdown()) * 1000
					&& timeLong_one > 0) {
				startActivity(new Intent(getActivity(), WalletActivity.class));
			} else {
				verifyDialog = new PayPwdDialog(getActivity(),
						new PayPwdDialog.PayPwdListener() {

							@Override
							public void onComplete(String result,
									boolean verifyed) {
								if (verifyed) {
									AppSettings
											.getInstance()
											.getUserInfo()
											.setOpenMyPerformanceTime(
													System.currentTimeMillis());
									startActivity(new Intent(getActivity(),
											WalletActivity.class));
									verifyDialog.dismiss();
								}
							}

							@Override
							public void onCancel() {
							}
						}, false);
				verifyDialog.show();
			}

			break;
		// 合同
		case R.id.rl_contract:
			// The same window check again. Passing it for any of the three entries covers this one
			// too.
			long timeLong_three = System.currentTimeMillis()
					- AppSettings.getInstance().getUserInfo()
					.getOpenMyPerformanceTime();
			if (timeLong_three < Long.parseLong(AppSettings.getInstance()
					.getPayPwCountdown()) * 1000
					&& timeLong_three > 0) {
				startActivity(new Intent(getActivity(), ContractActivity.class));
			} else {
				verifyDialog = new PayPwdDialog(getActivity(),
						new PayPwdDialog.PayPwdListener() {

							@Override
							public void onComplete(String result,
									boolean verifyed) {
								if (verifyed) {
									AppSettings
											.getInstance()
											.getUserInfo()
											.setOpenMyPerformanceTime(
													System.currentTimeMillis());
									startActivity(new Intent(getActivity(),
											ContractActivity.class));
									verifyDialog.dismiss();
								}
							}

							@Override
							public void onCancel() {
							}
						}, false);
				verifyDialog.show();
			}

			break;

		case R.id.rl_card_pack:
			intent = new Intent(getActivity(), CardBagsActviity.class);
			break;

		case R.id.rl_my_fund:
			startActivity(new Intent(getActivity(), FastPayActivity.class));
			break;
		// 我的招幕
		case R.id.rl_celebrity:
			intent = new Intent(getActivity(), CelebrityActivity.class);
			break;
		// 账户安全
		case R.id.rl_safe_center:
			intent = new Intent(getActivity(), SafeCenterActivity.class);
			if (!AppSettings.getInstance().isClickNew3()) {
				newSafeCenterImage.setVisibility(View.GONE);
				AppSettings.getInstance().setClickNew3(true);
			}
			break;
		// 收货地址
		case R.id.rl_receive_address:
			intent = new Intent(getActivity(), AddressListActivity.class)
					.putExtra("isSelectAdd", false).putExtra("return_data", false);
			break;
		// 活动资料提交
		case R.id.rl_data_commit:
			intent = new Intent(getActivity(), NewsActivity.class);
			// The badge is hidden only on the first tap, but the flag is stored on every tap,
			// which has the same effect as the guarded form used elsewhere.
			if (!AppSettings.getInstance().isClickDataCommit()) {
				dataCommitImage.setVisibility(View.GONE);
			}
			AppSettings.getInstance().setClickDataCommit(true);
			intent.putExtra("title", "活动资料提交");
			break;

		// 设置
		case R.id.rl_setting:
			intent = new Intent(getActivity(), AppSetActivity.class);
			break;
		default:
			break;
		}

		if (null != intent) {
			startActivity(intent);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSheetDismissed(ActionSheetDialog dialog, boolean forcedDismiss) {
	}

	/**
	 * Turns a sheet index into an action. With an avatar, index 0 opens the viewer, 1 the camera
	 * and 2 the gallery. Without one, 0 is the camera and 1 the gallery. Any other index leaves
	 * the action at 0, and nothing happens.
	 */
	@Override
	public void onSheetItemClick(ActionSheetDialog dialog, int index) {
		int action = 0;
		String headUri = AppSettings.getInstance().getUserInfo().getHeadUri();
		if (!TextUtils.isEmpty(headUri)) {
			switch (index) {
			case 0:
				Intent intent = new Intent(getActivity(), PhotoShowActivity.class);
				intent.putExtra("photo_uri", headUri);
				startActivity(intent);
				break;
			case 1:
				action = REQUEST_CAMERA;
				break;
			case 2:
				action = REQUEST_GALLERY;
				break;
			}
		} else {

			switch (index) {
			case 0:
				action = REQUEST_CAMERA;
				break;
			case 1:
				action = REQUEST_GALLERY;
				break;
			}
		}

		// Both pick paths require network access and mounted external storage. If either is
		// missing, a toast is shown and no intent is launched.
		if (action == REQUEST_CAMERA) {
			if (!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showShort(getActivity(), R.string.network_unavailable);
			} else {
				if ("mounted".equals(Environment.getExternalStorageState())) {
					// The flag is set before the camera app opens. Only the camera path sets it.
					AppSettings.getInstance().setJumpOtherApplications(true);

					// The photo file is named by the current millisecond time, so each shot gets a
					// new file. Its URI is stored in photoUri for the result and crop steps.
					File folder = StorageDirs.getImageDir();
					String fileName = folder + File.separator + System.currentTimeMillis()
							+ ".jpg";

					photoUri = Uri.fromFile(new File(fileName));
					CameraUtil.takePhoto(this, photoUri, REQUEST_CAMERA);
				} else {
					ToastUtil.showShort(getActivity(), R.string.sdcard_unavailable);
				}
			}
		} else if (action == REQUEST_GALLERY) {
			if (!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showShort(getActivity(), R.string.network_unavailable);
			} else {
				if ("mounted".equals(Environment.getExternalStorageState())) {
					CameraUtil.pickImage(this, REQUEST_GALLERY);
				} else {
					ToastUtil.showShort(getActivity(), R.string.sdcard_unavailable);
				}
			}
		}

	}

	/**
	 * Resolves the URI to a file path and writes a compressed copy into the image folder, named
	 * with the md5 of the original file name plus its extension. It then uploads that copy. A
	 * missing source file only shows a toast.
	 */
	private void handleImageUri(Uri dataUri) {
		String picPath = FileUtils.getPathFromUri(getActivity(), dataUri);
		File oldFile = new File(picPath);
		if (oldFile.exists()) {
			// 压缩并保存到SD文件夹
			File folder = StorageDirs.getImageDir();
			String extName = FileUtils.getFileExtension(picPath);
			File newFile = new File(folder, NetworkUtil.md5(oldFile.getName())
					+ "." + extName);
			// Passes limits of 1000, 1000 and 1024 * 1024 to the compressor. The compressed copy,
			// not the original, is what gets uploaded.
			ImageUtils.compressImage(oldFile, newFile, 1000, 1000,
					1024 * 1024);
			uploadHeadImage(newFile.toString());
		} else {
			ToastUtil.showShort(getActivity(), "选择图片出错");
		}
		// Cleared on both outcomes, so a later save of instance state does not keep a URI that has
		// already been used.
		photoUri = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logMessage("onActivityResult");
		// Only RESULT_OK is handled. A cancelled camera, gallery or crop result is ignored, and
		// photoUri keeps its value.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				if ("mounted".equals(Environment.getExternalStorageState())) {
					try {
						// Crops the photo in place, because the source and target URIs are the
						// same file. Without mounted storage, the result is dropped silently.
						CameraUtil.cropImage(this, photoUri, photoUri, false,
								1, 1, REQUEST_CROP);
					} catch (Exception e) {
						// If starting the crop throws, the uncropped photo is compressed and
						// uploaded instead.
						handleImageUri(photoUri);
					}
				}

				break;
			// Reads the crop output from photoUri. For camera shots that is the photo itself, and
			// for gallery picks it is the temp path set below.
			case REQUEST_CROP:
				handleImageUri(photoUri);
				break;
			// Each of the checks below (no data, no URI, storage not mounted, empty path, missing
			// file) ends the result with a toast, before any temp file is chosen.
			case REQUEST_GALLERY:
				if (null == data) {
					ToastUtil.showShort(getActivity(), "选择图片文件出错");
					return;
				}

				Uri picUri = data.getData();

				Logger.logMessage("picUri:" + picUri);
				if (null == picUri) {
					ToastUtil.showShort(getActivity(), "选择图片文件出错");
					return;
				}

				if (!"mounted".equals(Environment.getExternalStorageState())) {
					ToastUtil.showShort(getActivity(), R.string.sdcard_unavailable);
					return;
				}

				String picPath = FileUtils.getPathFromUri(getActivity(), picUri);
				if (TextUtils.isEmpty(picPath)) {
					ToastUtil.showShort(getActivity(), "选择图片文件出错");
					return;
				}

				File file = new File(picPath);
				if (!file.exists()) {
					ToastUtil.showShort(getActivity(), "选择图片文件出错");
					return;
				}

				String extName = FileUtils.getFileExtension(picPath);
				// The crop output goes to a new time-stamped file in the image folder, so the
				// picked original is not overwritten.
				String tmpPath = StorageDirs.getImageDir()
						+ File.separator + System.currentTimeMillis() + "."
						+ extName;
				photoUri = Uri.fromFile(new File(tmpPath));

				// Below API 19 the returned URI is handed to the cropper as is. From 19 on, the
				// resolved file path is wrapped in a file URI instead. Each branch falls back to
				// uploading its own source if the crop cannot start.
				if (Build.VERSION.SDK_INT < 19) {
					try {
						CameraUtil.cropImage(this, picUri, photoUri,
								false, 1000, 1000, REQUEST_CROP);
					} catch (Exception e) {
						handleImageUri(picUri);
					}
				} else {
					try {
						CameraUtil.cropImage(this,
								Uri.fromFile(file),
								photoUri, false, 1000, 1000, REQUEST_CROP);
					} catch (Exception e) {
						handleImageUri(Uri.fromFile(file));
					}
				}

				break;
			}
		}

	}

	/**
	 * This is the first of two requests. On upload success, the returned path goes into
	 * headPicPath and is sent with updateUserPic. The loading indicator stays up until that second
	 * reply, or is dismissed here on failure.
	 */
	private void uploadHeadImage(String fileName) {
		showLoading(getString(R.string.waitting));
		File file = new File(fileName);
		// 上传头像
		ApiManager.getInstance().getContractApi()
				.uploadImages(new UploadCallback() {
					@Override
					public void onFailure(int statusCode, String msg) {
						headPicPath = null;
						ToastUtil.showShort(getActivity(), "头像上传失败");
						dismissLoading();
					}

					@Override
					public void onSuccess(int statusCode, String message,
							Object object) {
						Logger.logMessage("onSuccess result" + message);
						MapEntity resultEntity = (MapEntity) object;
						headPicPath = null;
						// A failed result, or null or empty items, leaves headPicPath null. The
						// exception raised by get(0) on empty items is swallowed, so both cases
						// lead to the failure toast below.
						try {
							if (resultEntity.isSuccess()) {
								Map<String, String> entityData = resultEntity.items
										.get(0);
								headPicPath = entityData.get("pic_path");
							}
						} catch (Exception ignored) {
						}
						if (TextUtils.isEmpty(headPicPath)) {
							ToastUtil.showShort(getActivity(), "头像上传失败");
							dismissLoading();
						} else {

							// This fragment is the callback, so the reply arrives in onSuccess or
							// onFailure with a status code.
							ApiManager
									.getInstance()
									.getMemberRecordApi()
									.updateUserPic(
											MyInfoFragment.this,
											headPicPath);
						}
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						Logger.logMessage("onLoading current:" + current + " /  "
								+ total);
					}
				}, "0", file);

	}

	/**
	 * A single dispatcher for all requests that passed this fragment as the callback. Each branch
	 * casts the object to the entity type it expects, so any new request code needs its own
	 * branch. Unknown codes are ignored.
	 */
	@Override
	public void onSuccess(int statusCode, String message, Object object) {
		super.onSuccess(statusCode, message, object);
		switch (statusCode) {
		// 更新头像
		case 61:
			dismissLoading();
			BaseEntity resultEntity = (BaseEntity) object;
			// Success also requires a non-empty headPicPath. Only then is it stored as the new
			// avatar and shown through the image loader.
			if (resultEntity.isSuccess() && !TextUtils.isEmpty(headPicPath)) {
				ToastUtil.showShort(getActivity(), "头像设置成功");
				AppSettings.getInstance().getUserInfo()
						.setHeadUri(headPicPath);
				ImageLoader.getInstance().displayImage(headPicPath, headImage, MyApplication.getInstance().getHeadImageOptions());
			} else {
				ToastUtil.showShort(getActivity(), "头像上传失败");
			}

			break;
		// 合同信息
		case 140:
			ContracInfoEntity resultEntity2 = (ContracInfoEntity) object;
			if (resultEntity2.isSuccess()) {
				List<ContracInfoEntity.ContracInfoItem> items = resultEntity2.items;
				if (items != null && items.size() > 0) {
				}

			}
			break;
		// 校验微商城
		case 223:
			MapEntity responseEntity_two = (MapEntity) object;
			// A successful reply stores the ecommerce value and, if it is non-empty, requests shop
			// info with it while the loading indicator stays up. Every other path dismisses the
			// indicator.
			if (responseEntity_two.isSuccess()) {
				Map<String, String> entityData = responseEntity_two.items
						.get(0);
				String isOpen = entityData.get("ecommerce");
				AppSettings.getInstance().getUserInfo().setEcommerce(isOpen);
				Logger.logDebug("mall7", entityData.get("ecommerce") + "****"
						+ entityData.get("ecommerce_val") + "*****"
						+ entityData.get("rele_id"));
				if (!StringUtil.isEmpty(isOpen)) {
					ApiManager
							.getInstance()
							.getMallApi()
							.requestShopInfo(MyInfoFragment.this, isOpen);
				} else {
					Logger.logMessage("ecommerce为空");
					dismissLoading();
				}

			} else {
				dismissLoading();
			}

			break;
		// 微商城信息
		case 224: {
			dismissLoading();
			MapEntity responseEntity = (MapEntity) object;
			if (responseEntity.isSuccess()) {
				Map<String, String> entityData = responseEntity.items
						.get(0);
				String shopStatus = entityData.get("shop_status");
				AppSettings.getInstance().getUserInfo()
						.setShopStatus(shopStatus);
				String mspId = entityData.get("shop_id");
				String userId = entityData.get("userid");
				String shopName = entityData.get("shop_name");
				String userNo = entityData.get("user_no");
				// Shop status "2" or "3" opens the bind screen with the shop id, name, status and
				// user number. "1" opens the creation screen. Any other status only stores the
				// value.
				if ("3".equals(shopStatus) || "2".equals(shopStatus)) {
					Intent intent = new Intent(getActivity(), BindInfoActivity.class);
					intent.putExtra("shopId", mspId);
					intent.putExtra("shopName", shopName);
					intent.putExtra("shopStatus", shopStatus);
					intent.putExtra("userNo", userNo);
					startActivity(intent);
				} else if ("1".equals(shopStatus)) {
					startActivity(new Intent(getActivity(),
							CreatMallActivity.class));
				}
			} else {
				ToastUtil.showShort(getActivity(), responseEntity.msg);
			}
			break;
		}
		// 我的信息
		case 30:
			// Stops the spinner that refreshData left running. It stores the famous-show flag from
			// the first item, then redraws, which also re-runs the expires request when that row
			// is visible.
			refreshLayout.setRefreshing(false);
			MyInfoEntity myInfoEntity = (MyInfoEntity) object;
			if (myInfoEntity.isSuccess() && myInfoEntity.items != null
					&& myInfoEntity.items.size() > 0) {
				String famous_show = myInfoEntity.items.get(0).is_famous_show;
				AppSettings.getInstance().getUserInfo()
						.setFamousShow(famous_show);
			}
			refreshUserInfo(); // 刷新用户信息
			break;
		// 用户年费
		case 245:
			ExpiresEntity expiresEntity = (ExpiresEntity) object;
			if (expiresEntity.isSuccess() && expiresEntity.items != null
					&& expiresEntity.items.size() > 0) {
				// The item is kept for the annual-fee click. The row's text shows only when
				// expires_wenan is non-empty.
				expiresItem = expiresEntity.items.get(0);
				if (!TextUtils.isEmpty(expiresEntity.items.get(0).expires_wenan)) {
					yearTimeText.setText(expiresEntity.items.get(0).expires_wenan);
					yearTimeText.setVisibility(View.VISIBLE);
				} else {
					yearTimeText.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(int statusCode, String msg) {
		super.onFailure(statusCode, msg);

		// The avatar-update failure must dismiss the loading indicator that uploadHeadImage left
		// up. A failed user-info request must stop the refresh spinner.
		if (statusCode == 61) {
			dismissLoading();
			ToastUtil.showShort(getActivity(), "头像上传失败");
		} else if (statusCode == 30) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a pick is in progress, under the key that onCreate reads back.
		if (photoUri != null) {
			outState.putParcelable("tmpUri", photoUri);
		}
	}

	/** 更新入口是否显示 */
	private void updateEntryVisibility() {
		// 会员年费
		String uri = ModelEnginePrefs.getInstance().getSelfSetting017();
		// Each entry is shown only when its self-setting value is non-empty. For example, an empty
		// value for setting 017 hides the annual-fee row.
		yearLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 用户指南
		uri = ModelEnginePrefs.getInstance().getSelfSetting003();
		userGuideLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 业绩
		uri = ModelEnginePrefs.getInstance().getSelfSetting004();
		performanceLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 订单列表
		uri = ModelEnginePrefs.getInstance().getSelfSetting005();
		orderLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 售后
		uri = ModelEnginePrefs.getInstance().getSelfSetting006();
		customerServiceLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 微商城
		uri = ModelEnginePrefs.getInstance().getSelfSetting007();
		creatMallLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);
		// 我的钱包
		uri = ModelEnginePrefs.getInstance().getSelfSetting008();
		walletLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);
		// 合同
		uri = ModelEnginePrefs.getInstance().getSelfSetting009();
		contractLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 购物卡
		uri = ModelEnginePrefs.getInstance().getSelfSetting010();
		cardPackLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 资金
		uri = ModelEnginePrefs.getInstance().getSelfSetting011();
		fundLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 名人堂
		uri = ModelEnginePrefs.getInstance().getSelfSetting012();
		celebrityItem.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 账户安全
		uri = ModelEnginePrefs.getInstance().getSelfSetting013();
		safeCenterLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 收货地址
		uri = ModelEnginePrefs.getInstance().getSelfSetting014();
		addressLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 活动资料提交
		uri = ModelEnginePrefs.getInstance().getSelfSetting015();
		dataCommitLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 设置
		uri = ModelEnginePrefs.getInstance().getSelfSetting016();
		settingLayout.setVisibility(!TextUtils.isEmpty(uri) ? View.VISIBLE
				: View.GONE);

		// 会员中心
		uri = ModelEnginePrefs.getInstance().getSelfSetting002();
		// The member center additionally requires the user type to equal "1".
		memberLayout.setVisibility(!TextUtils.isEmpty(uri)
				&& AppSettings.getInstance().getUserType().equals("1") ? View.VISIBLE
				: View.GONE);

		/*
		 * 隐藏没有显示的条目的分割线
		 */
		firstDivider
				.setVisibility((userGuideLayout.getVisibility()
						& performanceLayout.getVisibility()
						& orderLayout.getVisibility()
						& customerServiceLayout.getVisibility()
						& creatMallLayout.getVisibility()) == View.GONE ? View.GONE
						: View.VISIBLE);
		// Each divider expression ANDs its group's visibility values. GONE is 8, INVISIBLE is 4
		// and VISIBLE is 0, so the result equals GONE only when every row is GONE. For example, 8
		// & 8 & 0 gives 0, so the divider stays visible.
		secondDivider.setVisibility((walletLayout.getVisibility()
				& contractLayout.getVisibility()
				& cardPackLayout.getVisibility()
				& fundLayout.getVisibility()) == View.GONE ? View.GONE
				: View.VISIBLE);
		// Same rule for the third group: it hides only if the celebrity, safe-center, address,
		// data-commit and setting rows are all GONE.
		thirdDivider
				.setVisibility((celebrityItem.getVisibility()
						& safeCenterLayout.getVisibility()
						& addressLayout.getVisibility()
						& dataCommitLayout.getVisibility()
						& settingLayout.getVisibility()) == View.GONE
						? View.GONE : View.VISIBLE);
	}

}
