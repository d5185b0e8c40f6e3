/*
 * Lists monthly prize history, with each row showing the month and two prize types, each as a name
 * and an icon. Rows use three layouts by position: the first row, the second row and every later
 * row. Text sizes, padding and icon sizes are computed as fractions of the screen width on each
 * bind. A prize type that is missing, non-numeric or outside the known range hides that prize's
 * name and icon.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.PirzeHistoryInfoEntity.PirzeHistoryInfo;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.List;

public class PrizeHistoryAdapter extends BaseAdapter {
	/**
	 * Read from the application instance when the adapter is created, and used for every size
	 * computed in getView.
	 */
	int screenWidth = NetworkUtil.getScreenWidth(MyApplication.getInstance());
	private Context context;
	private LayoutInflater inflater;
	List<PirzeHistoryInfo> items;
	private int displayWidth;

	public PrizeHistoryAdapter(Context context, List<PirzeHistoryInfo> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		displayWidth = NetworkUtil.getScreenWidth(context);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must match the three layouts returned by getItemViewType, so the ListView only hands back a
	 * recycled view of the same layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to type 0, position 1 to type 1, and every later position to type 2.
		int p = 0;
		if (position == 0) {
			p = 0;
		} else if (1 == position) {
			p = 1;
		} else {
			p = 2;
		}
		return p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int p = getItemViewType(position);
		PirzeHistoryInfo item = items.get(position);

		// convertView comes from the same view-type pool, so it already has the right layout and
		// is only inflated when null.
		switch (p) {
		case 0:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_prize_record_item2, null);
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_prize_record_item3, null);
			}
			break;
		default:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_prize_record_item4, null);
			}
			break;
		}

		TextView tvMonth = ViewCache.get(convertView, R.id.tv_month);
		TextView tvPrePrize = ViewCache.get(convertView, R.id.tv_1);
		TextView tvActPrize = ViewCache.get(convertView, R.id.tv_2);
		ImageView ivPrePrize = ViewCache.get(convertView, R.id.iv_1);
		ImageView ivActPrize = ViewCache.get(convertView, R.id.iv_2);

		// With a screen width of 1080, the month text size is 27, its right padding is 10 (10.8
		// truncated), and each prize text size is 41.04.
		NetworkUtil.setTextSize(tvMonth, screenWidth * 0.025);
		tvMonth.setPadding(0, 0, (int) (screenWidth * 0.01), 0);
		NetworkUtil.setTextSize(tvPrePrize, screenWidth * 0.038);
		NetworkUtil.setTextSize(tvActPrize, screenWidth * 0.038);

		// Icons are 7% of the screen width wide with a height about 1.129 times that, so a width
		// of 1080 gives about 75.6 by 85.3.
		NetworkUtil.setViewSize(true, ivPrePrize, screenWidth * 0.07, screenWidth * 0.07 * 1.129, 0);
		NetworkUtil.setViewSize(true, ivActPrize, screenWidth * 0.07, screenWidth * 0.07 * 1.129, 0);

		tvMonth.setText(item.month + "月");

		int ptype = 0;
		try {
			// The same index is used for prizeIcons, so that array must have at least as many
			// entries as prizeTypeNames.
			ptype = Integer.parseInt(item.pre_prize_type);
			if (ptype >= 0 && ptype < MyApplication.prizeTypeNames.length) {
				tvPrePrize.setVisibility(View.VISIBLE);
				ivPrePrize.setVisibility(View.VISIBLE);
				tvPrePrize.setText(MyApplication.prizeTypeNames[ptype]);
				ivPrePrize.setImageResource(MyApplication.prizeIcons[ptype]);
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space, so rows stay aligned.
				tvPrePrize.setVisibility(View.INVISIBLE);
				ivPrePrize.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			tvPrePrize.setVisibility(View.INVISIBLE);
			ivPrePrize.setVisibility(View.INVISIBLE);
		}
		// ptype is reused from the previous block, but it is overwritten by a successful parse
		// before being read.
		try {
			ptype = Integer.parseInt(item.act_prize_type);

			if (ptype >= 0 && ptype < MyApplication.prizeTypeNames.length) {
				tvActPrize.setVisibility(View.VISIBLE);
				ivActPrize.setVisibility(View.VISIBLE);
				tvActPrize.setText(MyApplication.prizeTypeNames[ptype]);
				ivActPrize.setImageResource(MyApplication.prizeIcons[ptype]);
			} else {
				tvActPrize.setVisibility(View.INVISIBLE);
				ivActPrize.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			tvActPrize.setVisibility(View.INVISIBLE);
			ivActPrize.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
