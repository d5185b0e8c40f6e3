/*
 * Builds the rows of an ExpandableListView for after-sale orders. setRefundInstructions flattens
 * every order into one list of CombinedItem groups, copies the order's fields onto each item, and
 * puts use_type "1" items ahead of use_type "2" items. getGroupType chooses one of six row layouts
 * for each group, and getGroupView and getChildView fill those layouts from that shared list. The
 * expand label on order_type "4" rows uses GroupToggleListener, which opens or closes the group on
 * the stored listView.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.RefundInstructionsOrderEntity.CombinedItem;
import com.quamevio.dejiaassistant.entity.RefundInstructionsOrderEntity.GoodsItem;
import com.quamevio.dejiaassistant.entity.RefundInstructionsOrderEntity.RefundInstructionsInfo;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RefundInstructionsAdapter extends BaseExpandableListAdapter {

	/**
	 * Kept so that GroupToggleListener can expand and collapse groups.
	 */
	private ExpandableListView listView;

	private Context context;

	/** 申请售后 */
	String applyLabel = "申请售后";

	/** 售后进度 */
	String progressLabel = "售后进度";

	LayoutInflater inflater;

	int blueColor;

	int whiteColor;

	private List<RefundInstructionsInfo> refundInfos;

	/**
	 * Flattened group list: use_type "1" items first, then use_type "2" items. Items with any
	 * other use_type are left out. It is null until data is set, or after null is passed in.
	 */
	private List<CombinedItem> combinedItems;

	/** 子商品的左边距 */
	int horizontalMargin;

	public RefundInstructionsAdapter(ExpandableListView listView) {
		this.context = listView.getContext();
		this.blueColor = context.getResources().getColor(R.color.bg_blue_normal);
		this.whiteColor = context.getResources().getColor(R.color.white);
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
	}

	/**
	 * Passing null clears the list, so getGroupCount returns 0.
	 */
	public void setRefundInstructions(List<RefundInstructionsInfo> refundInfos) {
		this.refundInfos = refundInfos;
		if (refundInfos == null) {
			this.combinedItems = null;
			notifyDataSetChanged();
		} else {
			combinedItems = new ArrayList<CombinedItem>();

			List<CombinedItem> smartGroupItems = new ArrayList<CombinedItem>();

			for (RefundInstructionsInfo info : refundInfos) {

				List<CombinedItem> subitems = null;

				// For order_type "4" the server already sends combined items; each goods entry
				// inside them is stamped with the order number.
				if ("4".equals(info.order_type)) {
					subitems = info.subitems2;
					for (CombinedItem item : subitems) {
						for (GoodsItem goodsItem : item.subitems) {
							goodsItem.order_no = info.order_no;
						}
					}
				} else {
					// For other orders, each GoodsItem becomes its own group through
					// toCombinedItem.
					subitems = new ArrayList<CombinedItem>();
					List<GoodsItem> subList = info.subitems1;
					if (subList != null && subList.size() > 0) {
						for (GoodsItem item : subList) {
							subitems.add(item.toCombinedItem());
						}
					}
				}

				// index is the item's position within its own order. getGroupType treats index 0
				// as the row that carries the order header; for example, an order with three items
				// gets indexes 0, 1 and 2, and only index 0 shows the order number.
				int len = subitems.size();
				for (int i = 0; i < len; i++) {
					CombinedItem item = subitems.get(i);
					item.use_type = info.use_type;
					item.index = i;
					item.order_no = info.order_no;
					item.order_status = info.order_status;
					item.order_type = info.order_type;
					item.order_status_val = info.order_status_val;
					if ("1".equals(item.use_type)) {
						combinedItems.add(item);
					} else if ("2".equals(item.use_type)) {
						smartGroupItems.add(item);
					}
				}
			}

			// The first item of each use_type section is flagged so it gets the layout with the
			// section title. For example, two "1" items followed by one "2" item flags positions 0
			// and 2.
			if (combinedItems.size() > 0) {
				combinedItems.get(0).atTheTopOfTheType = true;
			}
			if (smartGroupItems.size() > 0) {
				smartGroupItems.get(0).atTheTopOfTheType = true;
				combinedItems.addAll(smartGroupItems);
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupTypeCount() {
		// This count must cover the values 0 to 5 that getGroupType returns, so that recycled
		// views are only reused for rows of the same type.
		return 6;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Types 3 to 5 are for order_type "4" and types 0 to 2 for all other orders. Within each
		// range, the first value is the top of a section, the second is the first item of an
		// order, and the third is any later item.
		CombinedItem item = combinedItems.get(groupPosition);
		if ("4".equals(item.order_type)) {
			if (item.atTheTopOfTheType)
				return 3;
			else {
				if (item.index == 0)
					return 4;
				return 5;
			}
		} else {
			if (item.atTheTopOfTheType)
				return 0;
			else {
				if (item.index == 0)
					return 1;
				return 2;
			}
		}
	}

	@Override
	public int getGroupCount() {
		return combinedItems != null ? combinedItems.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CombinedItem info = combinedItems.get(groupPosition);
		// Children are the GoodsItem entries in subitems; a group with null subitems has none.
		return info.subitems != null ? info.subitems.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The views read combinedItems directly, so the group and child objects are never used.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		int groupType = getGroupType(groupPosition);
		// The list view reuses a view only for a row of the same type, so a layout is inflated
		// only when no view is passed in.
		if (convertView == null) {
			switch (groupType) {
			case 0:
				convertView = inflater.inflate(R.layout.adapter_service_singlegoods_top_first2, null);
				break;

			case 1:
				convertView = inflater.inflate(R.layout.adapter_service_singlegoods_top, null);
				break;

			case 2:
				convertView = inflater.inflate(R.layout.adapter_service_singlegoods, null);
				break;

			case 3:
				convertView = inflater.inflate(R.layout.adapter_service_groupgoods_top_first2, null);
				break;

			case 4:
				convertView = inflater.inflate(R.layout.adapter_service_groupgoods_top, null);
				break;

			case 5:
				convertView = inflater.inflate(R.layout.adapter_service_groupgoods, null);
				break;

			default:
				break;
			}
		}

		TextView tv_goods_count, tv_after_sale;

		ImageView iv_goods;
		TextView tv_goods_specification, tv_goods_name;

		tv_goods_count = ViewCache.get(convertView, R.id.tv_goods_count);
		tv_after_sale = ViewCache.get(convertView, R.id.tv_after_sale);
		iv_goods = ViewCache.get(convertView, R.id.iv_goods);
		tv_goods_name = ViewCache.get(convertView, R.id.tv_goods_name);

		CombinedItem item = combinedItems.get(groupPosition);

		tv_goods_count.setText("×" + item.combined_count);
		tv_goods_name.setText(item.combined_name);
		iv_goods.setImageResource(R.drawable.ic_empty);
		// Shows the placeholder and cancels any image load still pending, so a reused row does not
		// show the previous item's picture.
		ImageLoader.getInstance().cancelDisplayTask(iv_goods);

		String url_iage = null;
		if (item.combined_pic != null && item.combined_pic.size() > 0) {
			url_iage = item.combined_pic.get(0);
		}
		if (!TextUtils.isEmpty(url_iage))
			ImageLoader.getInstance().displayImage(url_iage, iv_goods, MyApplication.getInstance().getBgImageOptions());

		// the header cases fall through to the content of their row type
		switch (groupType) {
		case 0:
		case 1:
			TextView tv_id = ViewCache.get(convertView, R.id.tv_id);
			TextView tv_status = ViewCache.get(convertView, R.id.tv_status);
			tv_status.setVisibility(View.INVISIBLE);
			// String concatenation turns a null order number into the text "null".
			tv_id.setText("" + item.order_no);
			tv_id.setTextColor(context.getResources().getColor(R.color.common_red2));
		case 2:
			tv_goods_specification = ViewCache.get(convertView, R.id.tv_goods_specification);
			tv_goods_specification.setText(NetworkUtil.formatAttrName(item.attr_item_name));
			break;

		case 3:
		case 4:
			tv_id = ViewCache.get(convertView, R.id.tv_id);
			tv_status = ViewCache.get(convertView, R.id.tv_status);
			tv_status.setVisibility(View.INVISIBLE);
			tv_id.setText("" + item.order_no);
			tv_id.setTextColor(context.getResources().getColor(R.color.common_red2));

		// Only combined-item rows (types 3 to 5) have the expand label. The label and its listener
		// use the expanded state that was current when the row was drawn.
		case 5:
			TextView tv_expand = ViewCache.get(convertView, R.id.tv_expand);
			if (isExpanded) {
				tv_expand.setText("收起套装单品");
				tv_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_shouqi, 0);
			} else {
				tv_expand.setText("展开套装单品");
				tv_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_zhankai, 0);
			}
			tv_expand.setOnClickListener(new GroupToggleListener(groupPosition, isExpanded));
			break;

		default:
			break;
		}
		// The after-sale button is hidden on every group row.
		tv_after_sale.setVisibility(View.INVISIBLE);

		// Only rows at the top of a section carry the section title.
		if (groupType == 0 || groupType == 3) {
			TextView tv_type_text = ViewCache.get(convertView, R.id.tv_type_text);
			if ("1".equals(item.use_type)) {
				tv_type_text.setText("用于激活的订单");
			} else if ("2".equals(item.use_type)) {
				tv_type_text.setText("用于升级的订单");
			}
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Every child uses this one layout.
			convertView = inflater.inflate(R.layout.adapter_service_subgoods, null);
		}

		View view_line;
		TextView tv_goods_count, tv_after_sale;

		ImageView iv_goods;
		TextView tv_goods_specification, tv_goods_name;

		GoodsItem item = combinedItems.get(groupPosition).subitems.get(childPosition);

		view_line = ViewCache.get(convertView, R.id.view_line);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_line.getLayoutParams();
		// The first child's divider line spans the full width; later children's lines are indented
		// by horizontalMargin.
		if (childPosition == 0) {
			layoutParams.leftMargin = 0;
		} else {
			layoutParams.leftMargin = horizontalMargin;
		}
		view_line.setLayoutParams(layoutParams);

		tv_goods_count = ViewCache.get(convertView, R.id.tv_goods_count);
		tv_after_sale = ViewCache.get(convertView, R.id.tv_after_sale);
		iv_goods = ViewCache.get(convertView, R.id.iv_goods);
		tv_goods_specification = ViewCache.get(convertView, R.id.tv_goods_specification);
		tv_goods_name = ViewCache.get(convertView, R.id.tv_goods_name);

		tv_goods_count.setText("×" + item.goods_count);
		tv_goods_name.setText(item.goods_name);
		tv_goods_specification.setText(NetworkUtil.formatAttrName(item.attr_item_name));
		iv_goods.setImageResource(R.drawable.ic_empty);
		ImageLoader.getInstance().cancelDisplayTask(iv_goods);

		String url_iage = null;
		if (item.goods_pic != null && item.goods_pic.size() > 0) {
			url_iage = item.goods_pic.get(0);
		}
		if (!TextUtils.isEmpty(url_iage))
			ImageLoader.getInstance().displayImage(url_iage, iv_goods, MyApplication.getInstance().getBgImageOptions());

		tv_after_sale.setVisibility(View.INVISIBLE);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Click handler that opens or closes one group, depending on the state it was given when the
	 * row was drawn.
	 */
	class GroupToggleListener implements View.OnClickListener {

		private int position;
		private boolean expanded;

		public GroupToggleListener(int groupPosition, boolean isExpanded) {
			this.position = groupPosition;
			this.expanded = isExpanded;
		}

		@Override
		public void onClick(View v) {
			// Collapsing needs no animation flag; expanding asks for an animated expand.
			if (expanded) {
				listView.collapseGroup(position);
			} else {
				listView.expandGroup(position, true);
			}
		}
	}
}
