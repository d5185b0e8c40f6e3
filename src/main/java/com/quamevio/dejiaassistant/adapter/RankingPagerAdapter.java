/*
 * Builds one ranking card per RankingItem for a MyJazzyViewPager, showing avatar, nickname, ID, PV
 * and prize. The constructor derives all pixel sizes once from the screen: the card width, the
 * avatar size, and from that the text sizes and shared layout params. instantiateItem inflates a
 * new card for each page, adds it to the container and registers it with the pager by position.
 * The first three ranks get their own medal artwork, while other ranks show their number on a
 * badge.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.RankingListEntity.RankingItem;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.flingswipe.MyJazzyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankingPagerAdapter extends PagerAdapter {
	private List<RankingItem> rankingItems;
	private LayoutInflater inflater;
	private MyJazzyViewPager viewPager;
	private Context context;
	private DisplayImageOptions displayOptions;
	private float smallTextSize;
	private float textSize;
	private int avatarSize;
	/**
	 * These layout param objects are public and shared by every card, so changing one resizes all
	 * cards that use it.
	 */
	public RelativeLayout.LayoutParams avatarParams;
	public LinearLayout.LayoutParams contentParams;
	public LinearLayout.LayoutParams nameParams;
	private int screenWidth;
	private int itemWidth;

	public RankingPagerAdapter(Context context, MyJazzyViewPager viewPager, List<RankingItem> rankingItems) {
		this.rankingItems = rankingItems;
		this.context = context;
		this.viewPager = viewPager;
		// Avatars load asynchronously with a default image while loading, for an empty URI and on
		// failure. They are cached in memory and on disk and decoded as RGB_565.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_1) //
				.showImageForEmptyUri(R.drawable.default_avatar_1) //
				.showImageOnFail(R.drawable.default_avatar_1) //
				.cacheInMemory(true) //
				.cacheOnDisk(true) //
				.considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build();
		inflater = LayoutInflater.from(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Card width is the screen width minus 50 dp: at 1080 px and density 3 this gives 930 px.
		itemWidth = (int) (metrics.widthPixels - 50 * metrics.density);
		screenWidth = NetworkUtil.getScreenWidth(context);
		// With a screen width of 1000, avatarSize is 400; from that, the small text is 40 px, the
		// normal text about 44.4 px, the avatar 273 px (266.7 + 7, truncated), and the name box 80
		// by 289 px.
		avatarSize = (int) (screenWidth * 1.0 / 2.5);

		smallTextSize = (float) (avatarSize * 1.0 / 10.0);
		textSize = (float) (avatarSize * 1.0 / 9.0);

		avatarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		avatarParams.height = (int) (avatarSize * 1.0 / 3.0 * 2 + 7);
		avatarParams.width = (int) (avatarSize * 1.0 / 3.0 * 2 + 7);
		avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.height = avatarSize;
		contentParams.width = avatarSize;

		nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		nameParams.height = (int) (avatarSize / 5.0);
		nameParams.width = (int) (avatarSize / 1.38);

	}

	@Override
	public int getCount() {
		if (rankingItems == null) {
			return 0;
		}
		return rankingItems.size();
	}

	/**
	 * Identity works because instantiateItem returns the inflated card view itself as the page
	 * key.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The key is the card view, so removing it from the container is all that is needed to drop
	 * the page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new card is inflated for every page; cards are not reused, and destroyItem discards
		// them.
		View itemView = inflater.inflate(R.layout.card_new_item, null);
		View contentView = ViewCache.get(itemView, R.id.ll_content);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Only the width is fixed, to the precomputed itemWidth, and the content is centred within
		// the page.
		params.width = itemWidth;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.setLayoutParams(params);

		RankingItem item = rankingItems.get(position);
		TextView tvPv = ViewCache.get(itemView, R.id.tv_pv);
		TextView tvPrize = ViewCache.get(itemView, R.id.tv_prize);
		ImageView ivPrize = ViewCache.get(itemView, R.id.iv_prize);
		int prizeType = 0;
		// A null, non-numeric or out-of-range prize falls back to index 0.
		try {
			prizeType = Integer.valueOf(item.prize);
		} catch (Exception e) {
		}
		if (prizeType < 0 || prizeType >= MyApplication.prizeIcons.length
				|| prizeType >= MyApplication.prizeTypeNames.length) {
			prizeType = 0;
		}
		ivPrize.setImageResource(MyApplication.prizeIcons[prizeType]);
		tvPrize.setText(MyApplication.prizeTypeNames[prizeType]);
		// Appending an empty string turns pv into text whatever its type, and a null pv becomes
		// "null".
		tvPv.setText(item.pv + "");

		View llContent = ViewCache.get(itemView, R.id.rl_content);
		llContent.setLayoutParams(contentParams);

		ImageView ivHead = ViewCache.get(itemView, R.id.iv_head);
		ivHead.setLayoutParams(avatarParams);
		ImageLoader.getInstance().displayImage(item.user_pic, ivHead, displayOptions);
		View rlNoRanking = ViewCache.get(itemView, R.id.rl_no_ranking);

		TextView tvNoRanking = ViewCache.get(itemView, R.id.tv_no_ranking);
		tvNoRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

		TextView tvName = ViewCache.get(itemView, R.id.tv_name);
		tvName.setLayoutParams(nameParams);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tvName.setText(item.nick_name);
		TextView tvId = ViewCache.get(itemView, R.id.tv_id);
		tvId.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tvId.setText("ID：" + item.no);
		ImageView ivBg = ViewCache.get(itemView, R.id.iv_bg);

		// seq is compared as a string, so only exactly "1", "2" or "3" select the medal styles;
		// for example "01" falls to the numbered badge.
		if ("1".equals(item.seq)) {
			rlNoRanking.setVisibility(View.INVISIBLE);
			ivBg.setImageResource(R.drawable.no1);
			tvName.setBackgroundResource(R.drawable.no1_name_bg);
		} else if ("2".equals(item.seq)) {
			rlNoRanking.setVisibility(View.INVISIBLE);
			ivBg.setImageResource(R.drawable.no2);
			tvName.setBackgroundResource(R.drawable.no2_name_bg);
		} else if ("3".equals(item.seq)) {
			rlNoRanking.setVisibility(View.INVISIBLE);
			ivBg.setImageResource(R.drawable.no3);
			tvName.setBackgroundResource(R.drawable.no3_name_bg);
		} else {
			rlNoRanking.setVisibility(View.VISIBLE);
			tvNoRanking.setText(item.seq + "");
			ivBg.setImageResource(R.drawable.no4);
			tvName.setBackgroundResource(R.drawable.no4_name_bg);
		}
		// The card must be in the container before being returned, because the pager only tracks
		// the returned key.
		container.addView(itemView);

		// Registers the card with the pager under its position, which MyJazzyViewPager keeps for
		// the page at that index.
		viewPager.setObjectForPosition(itemView, position);
		return itemView;
	}

}
