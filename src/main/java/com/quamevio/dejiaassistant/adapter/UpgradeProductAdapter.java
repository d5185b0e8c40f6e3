/*
 * Lists upgrade products under a bold header row. Position 0 is a TextView built in code from
 * headerText, and positions 1 and up map to items shifted down by one. setHeaderText stores the
 * text and refreshes. getCount adds one row for the header, but returns zero for an empty list, so
 * the header never shows on its own.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.UpgradeEntity.UpgradeProduceInfoItem;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UpgradeProductAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial list with its argument, which may be null. getCount
	 * treats null as empty.
	 */
	private ArrayList<UpgradeProduceInfoItem> items = new ArrayList<UpgradeProduceInfoItem>();
	String headerText;

	public UpgradeProductAdapter(Context context,
			ArrayList<UpgradeProduceInfoItem> items) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	public void setHeaderText(String text) {
		headerText = text;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items == null || items.isEmpty())
			return 0;
		// Three products give four rows: the header plus one row per product.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header position has no item and returns null. Position 2 returns items[1].
		return position == 0 ? null : items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Keeps the header and product rows apart for recycling. This matches getViewTypeCount
		// returning 2.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			// The header ignores convertView and is built anew on each call. Its 14 dp text size
			// is converted to pixels and set in pixel units, with 15 dp of padding on every side.
			TextView header = new TextView(context);
			header.getPaint().setFakeBoldText(true);
			header.setText(headerText);
			header.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			header.setTextColor(context.getResources().getColor(
					R.color.bg_blue_normal));
			header.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					NetworkUtil.dpToPx(context, 14f));
			header.setPadding(NetworkUtil.dpToPx(context, 15f),
					NetworkUtil.dpToPx(context, 15f),
					NetworkUtil.dpToPx(context, 15f),
					NetworkUtil.dpToPx(context, 15f));
			convertView = header;
			break;

		default:
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_upgrade_adapter, null);
			}
			ImageView iv = ViewCache.get(convertView, R.id.iv);
			TextView tvTitle = (TextView) ViewCache.get(convertView,
					R.id.tv_title);
			TextView tvGuige = (TextView) ViewCache.get(convertView,
					R.id.tv_guige);
			TextView tvCount = (TextView) ViewCache.get(convertView,
					R.id.tv_count);
			TextView tvPrize = (TextView) ViewCache.get(convertView,
					R.id.tv_prize);
			try {
				// Position 1 maps to items[0]. An exception stops filling the fields that follow
				// it.
				UpgradeProduceInfoItem item = items
						.get(position - 1);
				// Passes the first picture URL, or null when goods_pic is missing or empty.
				ImageLoader.getInstance().displayImage(
						item.goods_pic != null && item.goods_pic.length > 0
								? item.goods_pic[0] : null, iv,
						MyApplication.getInstance().getBgImageOptions());
				tvTitle.setText(item.goods_name + "");
				tvGuige.setText("规格：" + item.goods_coderms);
				// A count of 2 reads "数量：x2", and the price is prefixed with "¥".
				tvCount.setText("数量：x" + item.goods_count);
				tvPrize.setText("¥" + item.goods_price);
			} catch (Exception e) {
			}
			break;
		}
		return convertView;
	}
}
