/*
 * Shows the signed-in user's upgrade status: the level name, PV and order total, a list of stages,
 * and a striped bar whose length follows the remaining upgrade days. initView sizes text, views
 * and margins as fixed fractions of the screen width in pixels, so the layout scales with screen
 * width rather than density. The level is fetched through MemberRecordApi.getLevel from initData,
 * from onResume and after an OK activity result. The reply arrives in onSuccess under code 31, and
 * showStage renders its first item.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.UpgradeStageAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberRecordApi;
import com.quamevio.dejiaassistant.entity.StageEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MemberLevelActivity extends BaseActivity {
	
    /**
     * Created with the activity. Each getLevel call passes this activity as the callback, whose
     * onSuccess and onFailure handle code 31.
     */
    MemberRecordApi stageService = ApiManager.getInstance().getMemberRecordApi();
    /**当前PV值*/
	TextView pvText;
	TextView nameText;
	ImageView avatarView;
	View avatarBgView;
	/**当前级别字*/
	TextView levelText;
	TextView level2Text;
	/**当前级别提示*/
	TextView tipText;
	TextView level3Text;
	/**加载中进度条*/
	ProgressBar progressBar;
	/**用来存放小块条纹的布局*/
	LinearLayout pbLayout;
	/**用来设置进度条长度的view*/
	View pbLengthView;
	ImageView tempImage;
	TextView amountText;
	ListView levelList;
	/**手机屏幕宽度*/
	int screenWidth;
	/**分段数*/
	int segmentCount = 11;
	/**升级最大有效期天数*/
	int maxDays = 30;
	/**每段宽度*/
	int segmentWidth;
	/**每段高度*/
	double segmentHeight;
	
	@Override
	protected void initView() {
		screenWidth = NetworkUtil.getScreenWidth(MyApplication.getInstance());
		setContentView(R.layout.activity_member_level);
		progressBar = $(R.id.progressbar);

		pbLayout = $(R.id.view_pb);
		pbLengthView = $(R.id.view_pb_length);

		nameText = $(R.id.tv_name);
		pvText = $(R.id.tv_pv);
		amountText = $(R.id.tv_je);
		tipText = $(R.id.tv_tip);
		levelText = $(R.id.tv_lv);
		level2Text = $(R.id.tv_lv_2);
		level3Text = $(R.id.tv_lv_3);

		avatarView = $(R.id.iv_head);
		avatarBgView = $(R.id.iv_head_bg);

		levelList = $(R.id.lv);

		// Example with a 1080 px screen: segmentWidth = (int)56.808 = 56 and segmentHeight =
		// 42.12, so the bar track below is 56 * 11 = 616 px wide.
		segmentWidth = (int)(screenWidth * 0.0526);
		segmentHeight = (screenWidth * 0.039);
		
		// Track width uses the literal 11, equal to segmentCount's initial value, so a full bar of
		// segmentCount segments fills it exactly.
		applyLayout(true, pbLengthView, segmentWidth * 11, 0, 0, 0, 0, 0);

		ImageView upLeft = $(R.id.up_left);
		ImageView upRight = $(R.id.up_right);

		// Arrow images get a width of 0.018 of the screen (19 px at 1080) and the segment height;
		// the zero margins leave the XML margins as they are.
		applyLayout(false, upLeft, screenWidth * 0.018, segmentHeight, 0, 0, 0, 0);
		applyLayout(false, upRight, screenWidth * 0.018, segmentHeight, 0, 0, 0, 0);
		
		setTextSizeRatio(nameText, screenWidth * 0.04);
		
		setTextSizeRatio(pvText, screenWidth * 0.035);
		applyLayout(true, pvText, 0, 0,screenWidth * 0.017, screenWidth * 0.017, 0, 0);
		setTextSizeRatio(amountText, screenWidth * 0.035);
		applyLayout(true, amountText, 0, 0,screenWidth * 0.017, screenWidth * 0.017, screenWidth * 0.06, 0);
		
		setTextSizeRatio(tipText, screenWidth * 0.035);
		
		setTextSizeRatio(levelText, screenWidth * 0.04);
		
		applyLayout(false, levelText, 0, 0, screenWidth * 0.16, 0, 0, 0);
		
		applyLayout(false, avatarBgView, screenWidth * 0.25, screenWidth * 0.25, 0, 0, screenWidth * 0.068, screenWidth * 0.024);
		applyLayout(false, avatarView, 0, 0, screenWidth * 0.02, screenWidth * 0.02, screenWidth * 0.02, screenWidth * 0.02);
	}
	/**
	 * 只设置大于0的尺寸和边距
	 * @param fromXML true表示父布局为LinearLayout，false表示父布局为RelativeLayout
	 */
	private void applyLayout(boolean fromXML,View view,double width, double height,double topMargin,
			double bottomMargin,double leftMargin, double rightMargin){
		// Zero or negative arguments leave that dimension untouched, so 0 means keep the XML
		// value; other values are truncated to whole pixels. The cast needs the view's current
		// params to match fromXML, or a ClassCastException is thrown.
		if(fromXML){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			if(width > 0){
				layoutParams.width = (int)width;
			}
			if(height > 0){
				layoutParams.height = (int)height;
			}
			if(topMargin > 0){
				layoutParams.topMargin = (int) topMargin;
			}
			if(bottomMargin > 0){
				layoutParams.bottomMargin = (int) bottomMargin;
			}
			if(leftMargin > 0){
				layoutParams.leftMargin = (int) leftMargin;
			}
			if(rightMargin > 0){
				layoutParams.rightMargin = (int) rightMargin;
			}
			view.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if(width > 0){
				layoutParams.width = (int)width;
			}
			if(height > 0){
				layoutParams.height = (int)height;
			}
			if(topMargin > 0){
				layoutParams.topMargin = (int) topMargin;
			}
			if(bottomMargin > 0){
				layoutParams.bottomMargin = (int) bottomMargin;
			}
			if(leftMargin > 0){
				layoutParams.leftMargin = (int) leftMargin;
			}
			if(rightMargin > 0){
				layoutParams.rightMargin = (int) rightMargin;
			}
			view.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Sizes are given in raw pixels, so a fraction of screenWidth yields text that scales with
	 * screen width (0.04 of 1080 px is 43.2 px).
	 */
	private void setTextSizeRatio(TextView view,double textSize){
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
	}
	@Override
	protected void initData() {
		AppSettings.getInstance().setShowUpgrade(true);
		// Offline, no request is sent and the progress bar keeps its layout state; the avatar and
		// nickname below still load from stored user info.
		if (NetworkUtil.isNetworkAvailable()) {
			progressBar.setVisibility(View.VISIBLE);
			stageService.getLevel(this);
		} else {
			ToastUtil.showShort(this, R.string.network_unavailable);
		}
		ImageLoader.getInstance().displayImage(
				AppSettings.getInstance().getUserInfo().getHeadImageUrl(), avatarView, MyApplication
						.getInstance().getHeadImageOptions());
		nameText.setText(""
				+ AppSettings.getInstance().getUserInfo().getNickName());
	}

	@Override
	protected void bindEvent() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the request on every resume; when offline it skips silently, unlike initData,
		// which shows a toast.
		if (NetworkUtil.isNetworkAvailable()) {
			progressBar.setVisibility(View.VISIBLE);
			stageService.getLevel(this);
		}
	}

	/**
	 * Binds the stage list and turns stageItem.days into a segment count, tip text and labels. The
	 * outer catch swallows any exception, so a failure stops the remaining updates without notice.
	 */
	private void showStage(StageEntity.StageItem stageItem) {
		try{
			UpgradeStageAdapter stageAdapter = new UpgradeStageAdapter(this,
					stageItem.subitems, stageItem);
			levelList.setAdapter(stageAdapter);
			
			int size;
			int days = 0;
			try{
				// An unparsable or null days string leaves days at 0, which shows as expired with
				// no segments.
				days = Integer.parseInt(stageItem.days);
			}catch(Exception e){}
			// Each segment stands for 30 / 11 ≈ 2.73 days. Example: 10 days gives (int)3.67 = 3
			// segments; 1 day gives 0, raised to 1, so any positive value shows at least one; 30
			// or more gives all 11.
			double segment = maxDays *1.0/segmentCount;
			if (days >= maxDays) {
				size = segmentCount;
			}else if (days > 0){
				size = (int)(days * 1.0 / segment);
				if(size == 0){
					size = 1;
				}
			} else {
				size = 0;
			}
			// Cleared first so repeated replies from initData, onResume and activity results do
			// not stack segments.
			pbLayout.removeAllViews();
			
			/**动态添加子进度条*/
			for(int i = 0; i < size; i ++){
				tempImage = new ImageView(this);
				tempImage.setImageResource(R.drawable.pb);
				tempImage.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(segmentWidth, (int)segmentHeight);
				tempImage.setLayoutParams(layoutParams);
				pbLayout.addView(tempImage);
			}
			
			// Negative days carry a status: -1 and -2 have their own tips, and any other negative
			// value leaves the previous tip in place.
			if(days > 0)
				tipText.setText("可升级");
			else if(days == 0)
				tipText.setText("升级有效期已过");
			else if(-1 == days){
				tipText.setText("已达到最高级别");
			}else if(-2 == days){
				tipText.setText("已升级");
			}
			// An empty amount shows 0 instead of a blank total.
			if (TextUtils.isEmpty(stageItem.mem_amount)) {
				amountText.setText("订单总额：0");
			} else {
				amountText.setText("订单总额：" + stageItem.mem_amount);
			}
			pvText.setText("PV值：" + stageItem.mem_pv);
			levelText.setText("" + stageItem.user_level_val);
			level2Text.setText("" + stageItem.user_level_val);
		}catch(Exception ex){
			
		}
	}

	@Override
	public void onFailure(int code, String msg) {
		super.onFailure(code, msg);
		// Only the level request hides the spinner and toasts a network error; other codes are
		// left to the base class.
		switch (code) {
		case 31:
			progressBar.setVisibility(View.GONE);
			ToastUtil.showShort(this, R.string.net_error);
			break;
		}
	}

	@Override
	public void onSuccess(int code, String msg, Object obj) {
		super.onSuccess(code, msg, obj);
		switch (code) {
		case 31:
			progressBar.setVisibility(View.GONE);
			// Only the first item is shown. An empty item list leaves the previous state, and a
			// failed reply toasts its msg.
			if (null != obj) {
				StageEntity entity = (StageEntity) obj;
				if (null != entity) {
					if (entity.isSuccess()) {
						if (entity.items != null && !entity.items.isEmpty())
							showStage(entity.items.get(0));
					} else {
						ToastUtil.showShort(this, entity.msg);
					}
				}
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result refetches the level when online, without showing the progress bar.
		if(Activity.RESULT_OK == resultCode){
			if(NetworkUtil.isNetworkAvailable()){
				stageService.getLevel(this);
			}
		}
	}
}
