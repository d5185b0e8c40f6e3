/*
 * Lists coupons for selection, with one extra footer row meaning no coupon. The row count is
 * therefore the coupon count plus one, and the footer sits at position items.size(). Selection
 * lives in each CouponsItem's isCheck flag, which callers change directly. The cached anyChecked
 * flag is refreshed only in the constructor and in notifyDataSetChanged, so any flag change must
 * be followed by that call before the icons are right. When nothing is checked, the footer is
 * drawn as checked.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.CouponsEntity.CouponsItem;
import com.quamevio.dejiaassistant.util.DateUtils2;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优惠券适配器，最后一项为“不使用优惠券”
 */
public class CouponsAdapter extends BaseAdapter {

	private Context context;
	boolean anyChecked = false;
	private List<CouponsItem> items;
	/**
	 * Set to 1 for every mode except "typeCombine", which keeps the default 0. Callers read it
	 * through getSelectMode.
	 */
	int selectMode;
	String mode;
	

	private int screenWidth;

	private float amountTextSize;
	private float nameTextSize;

	public CouponsAdapter(Context context, String mode,
			List<CouponsItem> items) {

		this.context = context;
		this.items = items;
		this.mode = mode;
		if (!"typeCombine".equals(mode)) {
			selectMode = 1;
		} 
		screenWidth = NetworkUtil.getScreenWidth(context);

		// Text sizes are fractions of the screen width in pixels. On a screen 1080 px wide, the
		// amount is 64.8 px and the name is 43.2 px.
		amountTextSize = (float) (screenWidth * 0.06);
		nameTextSize = (float) (screenWidth * 0.04);

		anyChecked = hasCheckedItem();

	}


	public void setSelectMode(int selectMode) {
		this.selectMode = selectMode;
	}
	
	public int getSelectMode() {
		return selectMode;
	}
	
	public int getCheckedCount(){
		int count = 0;
		for (CouponsItem item : items) {
			if(item.isCheck){
				count++;
			}
		}
		return count;
	}

	/**
	 * 假设选中该项后，已选项中是否同时含有类型 "1" 和类型 "3"
	 */
	public boolean canCheckItem(CouponsItem item) {

		// The item is marked only for the scan below. Its flag is set to false before returning,
		// whatever it was on entry.
		item.isCheck=true;
		List<String> checkedTypes = new ArrayList<String>();
		for (CouponsItem couponsItem : items) {
			if (couponsItem.isCheck) {
				checkedTypes.add(couponsItem.coupon_type);
			}
		}

		boolean canCheck =checkedTypes != null
				&& checkedTypes.size() > 0
				&& checkedTypes.contains("1")
				&& checkedTypes.contains("3");
		item.isCheck=false;
		return canCheck;

	}

	@Override
	public int getCount() {
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private boolean hasCheckedItem() {
		boolean hascheck = false;
		if (items != null && items.size() > 0) {
			for (CouponsItem image : items) {
				if (image.isCheck) {
					hascheck = true;
				}
			}
		}
		return hascheck;
	}

	@Override
	public void notifyDataSetChanged() {
		anyChecked = hasCheckedItem();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_coupon, null);
		}

		ImageView iv_check = ViewCache.get(view, R.id.iv_check);

		TextView tv_amount = ViewCache.get(view, R.id.tv_amount);
		TextView tv_name = ViewCache.get(view, R.id.tv_name);
		TextView tv_tip = ViewCache.get(view, R.id.tv_tip);
		TextView tv_miaosu = ViewCache.get(view, R.id.tv_miaosu);
		TextView tv_valid_date = ViewCache.get(view, R.id.tv_valid_date);
		
		View ll_left_view = ViewCache.get(view, R.id.ll_left_view);
		

		CouponsItem item = null;

		// The footer makes the left block INVISIBLE rather than GONE, so the row keeps its layout
		// width while the amount area is hidden.
		if (position == getCount() - 1) {// 最后一个条目
			ll_left_view.setVisibility(View.INVISIBLE);
			tv_name.setText("不使用优惠券");
			tv_tip.setVisibility(View.GONE);
			tv_valid_date.setVisibility(View.GONE);
			tv_miaosu.setVisibility(View.GONE);
		} else {

			item = items.get(position);

			if(!StringUtil.isEmpty(item.coupon_describe)){
				tv_miaosu.setVisibility(View.VISIBLE);
				tv_miaosu.setText(""+item.coupon_describe);
			}else{
				tv_miaosu.setVisibility(View.GONE);
			}
			
			ll_left_view.setVisibility(View.VISIBLE);
			tv_name.setText(item.coupon_name);
			// A use_tips of "0" hides the tip. Any other value is shown as a minimum spend, so
			// "100" gives 满¥100可使用.
			if("0".equals(item.use_tips)){
				tv_tip.setVisibility(View.GONE);
			}else{
				tv_tip.setVisibility(View.VISIBLE);
				tv_tip.setText("满¥"+item.use_tips+"可使用");
			}
			if (TextUtils.equals(item.coupon_type, "1")) {
				tv_amount.setText("￥" + item.coupon_amount);
				
			}else if (TextUtils.equals(item.coupon_type, "3")) {
				// Type 3 amounts are multiplied by ten and shown with 折. For example,
				// coupon_amount "0.85" becomes 8.5 and shows as 8.5折.
				tv_amount.setText(new BigDecimal(item.coupon_amount).multiply(new BigDecimal("10")).doubleValue()+"折" );
			}else {
				tv_amount.setText("");
			}
			
			
			
			//有效期
			tv_valid_date.setVisibility(View.VISIBLE);
			
			String start = "";
			Date d1 = DateUtils2.parseDateTime(item.valid_start_time);
			// If the start or end time cannot be parsed, that side is left blank. The text is
			// then, for example, a start date followed by a bare dash.
			if(d1 != null){
				start = DateUtils2.formatChineseDate(d1.getTime());
			}
			String end = "";
			Date d2 = DateUtils2.parseDateTime(item.valid_end_time);
			if(d2 != null){
				end = DateUtils2.formatChineseDate(d2.getTime());
			}
			if(end.startsWith("4712")){
				tv_valid_date.setText("永久有效");
			}else{
				tv_valid_date.setText(start+"-"+end);
			}

			tv_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountTextSize);

		}

		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
		// 选中状态图标：无选中项时默认选中最后一项
		if (anyChecked) {
			if (position == getCount() - 1) {
				setCheckIcon(iv_check, false);
			} else {
				setCheckIcon(iv_check, item.isCheck);
			}

		} else {
			if (position == getCount() - 1) {
				setCheckIcon(iv_check, true);
			} else {
				setCheckIcon(iv_check, false);
			}

		}
		return view;

	}

	private void setCheckIcon(ImageView iv_check, boolean isCheck) {
		if (isCheck) {
			iv_check.setImageResource(R.drawable.car_check);
		} else {
			iv_check.setImageResource(R.drawable.car_check_w);
		}
	}
}
