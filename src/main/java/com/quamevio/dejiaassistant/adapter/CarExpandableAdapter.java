/*
 * Drives the shopping cart's expandable list, where each group is a goods category and each child
 * is a cart line. Check state lives on the entity objects themselves, in CarCategoryItem.isCheck
 * and CarItem.isCheck, which is where CarActivity reads it for its totals. Row handlers change
 * quantities, toggle selection or delete a line through the mall API, then call back into
 * CarActivity to refresh totals, reload, re-expand or show the empty state. As a RequestCallback,
 * the adapter also takes type 17 replies (the cart list) and type 20 replies (reload after
 * success). Every notifyDataSetChanged also makes the activity refresh its select-all box.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.CarActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ProductDetailActivity;
import com.quamevio.dejiaassistant.activity.ProductsDetailActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CarEntity;
import com.quamevio.dejiaassistant.entity.CarEntity.CarCategoryItem;
import com.quamevio.dejiaassistant.entity.CarEntity.CarItem;
import com.quamevio.dejiaassistant.entity.CarEntity.CarItem.CarItemGift;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车适配器
 */
@SuppressLint("InflateParams")
public class CarExpandableAdapter extends BaseExpandableListAdapter implements RequestCallback {

	/**
	 * Held by reference, so removals in the delete handler change the list the caller passed in; a
	 * type 17 reply swaps in a new list.
	 */
	private List<CarCategoryItem> groups;
	private DisplayImageOptions imageOptions;
	private CarActivity activity;
	/**
	 * Set when a delete is confirmed and dismissed in both of that request's callbacks.
	 */
	private Dialog progressDialog;

	public CarExpandableAdapter(CarActivity activity, List<CarCategoryItem> groups) {
		super();
		this.activity = activity;
		this.groups = groups;
		this.imageOptions = MyApplication.getInstance().getLoadImageOptions();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each category's subitems must be non-null, or counting its children fails.
		CarCategoryItem group = groups.get(groupPosition);
		return group.subitems.size();
	}

	/**
	 * Group and child objects are not exposed through the adapter; every view reads groups
	 * directly by position.
	 */
	@Override
	public Object getGroup(int groupPosition) {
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
		// Recycled views get fresh listeners on every bind, because each handler captures the
		// category at this position.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_car_title, null);
		}
		TextView tv_title = ViewCache.get(convertView, R.id.tv_title);
		final CheckBox checkBox = ViewCache.get(convertView, R.id.checkBox);
		RelativeLayout rl_check = ViewCache.get(convertView, R.id.rl_check);
		final CarCategoryItem category = groups.get(groupPosition);
		checkBox.setChecked(category.isCheck);
		rl_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box's current state is read, then flipped and pushed to every child and to
				// the group. For example, a checked group unchecks all its lines before totals and
				// redraw.
				boolean isChecked = checkBox.isChecked();
				checkBox.setChecked(!isChecked);
				for (CarItem item : category.subitems) {
					item.isCheck = !isChecked;
				}
				// Same value as !isChecked.
				category.isCheck = isChecked ? false : true;
				activity.refreshTotals();
				notifyDataSetChanged();
			}
		});
		// goods_category must hold an integer string. A value outside 1 to 4 leaves the title as
		// the reused view last showed it.
		int type = Integer.valueOf(category.goods_category);
		switch (type) {
		case 1:
			tv_title.setText(activity.getString(R.string.shop_type_1));
			break;
		case 2:
			tv_title.setText(activity.getString(R.string.shop_type_2));
			break;
		case 3:
			tv_title.setText(activity.getString(R.string.shop_type_3));
			break;
		case 4:
			tv_title.setText(activity.getString(R.string.shop_type_4));
			break;
		}
		return convertView;
	}
	
	/**
	 * Stops at the first unchecked item. An empty list counts as all checked.
	 */
	public boolean allChecked(List<CarItem> items){
		boolean isAllChecked = true;
		for (CarItem item : items) {
			if (!item.isCheck) {
				isAllChecked = false;
				break;
			}
		}
		return isAllChecked;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_car, null);
		}
		RelativeLayout rl_jiajian = ViewCache.get(convertView, R.id.rl_jiajian);
		// The quantity control is thrown away and inflated anew on each bind, so et_count never
		// collects TextWatchers from earlier binds of a recycled row.
		rl_jiajian.removeAllViews();
		View view_jiajian = LayoutInflater.from(activity).inflate(R.layout.view_jiajian, rl_jiajian);
		TextView tv_product_name = ViewCache.get(convertView, R.id.tv_product_name);
		TextView tv_product_rule = ViewCache.get(convertView, R.id.tv_product_rule);
		TextView tv_product_price = ViewCache.get(convertView, R.id.tv_product_price);
		TextView tv_product_pv = ViewCache.get(convertView, R.id.tv_product_pv);
		ImageView iv_image = ViewCache.get(convertView, R.id.iv_image);
		// These are looked up with findViewById rather than ViewCache because the control view is
		// new on each bind.
		Button btn_reduce = view_jiajian.findViewById(R.id.btn_reduce);
		Button btn_add = view_jiajian.findViewById(R.id.btn_add);
		final EditText et_count = view_jiajian.findViewById(R.id.et_count);
		Button btn1 = view_jiajian.findViewById(R.id.btn1);
		Button btn2 = view_jiajian.findViewById(R.id.btn2);
		final CheckBox checkBox = ViewCache.get(convertView, R.id.checkBox);
		View rl_check = ViewCache.get(convertView, R.id.rl_check);

		final CarEntity.CarCategoryItem category = groups.get(groupPosition);
		final List<CarItem> mList = category.subitems;
		final CarItem item = mList.get(childPosition);
		tv_product_name.setText(item.goods_name);
		tv_product_rule.setText(item.attr_item_name);
		tv_product_price.setText("￥" + item.aft_price);
		CommonUtils.setLabelText(tv_product_pv, item.goods_pv);
		checkBox.setChecked(item.isCheck);
		// A tap on the row opens a detail screen. Category "4" opens the combined product screen
		// with combined_no; any other category opens ProductDetailActivity with goods_code and
		// goods_category.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if("4".equals(category.goods_category)){
					Intent intent = new Intent(activity, ProductsDetailActivity.class);
					intent.putExtra("combined_no", item.goods_code);
					activity.startActivity(intent);
				}else{
					Intent intent = new Intent(activity, ProductDetailActivity.class);
					intent.putExtra("goods_code", item.goods_code);
					intent.putExtra("goods_category", category.goods_category);
					activity.startActivity(intent);
				}
			}
		});
		rl_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles one line, then recomputes the group box from its children, so checking
				// the last unchecked line also checks the group.
				boolean isChecked = checkBox.isChecked();
				checkBox.setChecked(!isChecked);
				item.isCheck = !isChecked;
				activity.refreshTotals();
				category.isCheck = allChecked(mList);
				notifyDataSetChanged();
			}
		});
		// The text is set before the watcher is attached, so filling the row does not send an edit
		// request.
		et_count.setText(String.valueOf(item.order_qty));
		OnClickListener jiajianListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plus only changes the number and the text. The text change fires the watcher,
				// which clamps the value and sends the edit to the server.
				item.order_qty += 1;
				et_count.setText(String.valueOf(item.order_qty));
			}
		};
		btn2.setOnClickListener(jiajianListener);
		btn_add.setOnClickListener(jiajianListener);

		jiajianListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minus can reach 0 for a moment. The watcher turns that into 1, and the check
				// below puts 1 back in the field too.
				item.order_qty -= 1;
				et_count.setText(String.valueOf(item.order_qty));
				if (item.order_qty <= 1) {
					item.order_qty = 1;
					et_count.setText(String.valueOf(1));
				}
			}
		};
		btn1.setOnClickListener(jiajianListener);
		btn_reduce.setOnClickListener(jiajianListener);
		et_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is ignored. Values above 200 are cut to 200 and values of 0 or less
				// become 1; each setText here re-enters this method with the corrected text.
				String changeNum = s.toString();
				if (!TextUtils.isEmpty(changeNum)) {
					try {
						int change = Integer.valueOf(changeNum);
						int max = 200;
						if (change > max) {
							item.order_qty = max;
							et_count.setText(String.valueOf(max));
						}
						if (change <= 0) {
							item.order_qty = 1;
							et_count.setText(String.valueOf(1));
						}
						// Read after clamping, so typing "250" sends "200".
						final String sentNum = et_count.getText().toString();
						// editCar takes the user id, the cart line id and the quantity as text.
						ApiManager.getInstance().getMallApi()
								.editCar(new RequestCallback() {

									@Override
									public void onSuccess(int type, String result, Object obj) {
										BaseEntity entity = (BaseEntity) obj;
										if (entity.isSuccess()) {
											// The local count takes the sent text only after
											// the server accepts it, then the cart reloads.
											item.order_qty = Integer.valueOf(sentNum);
											activity.reloadCart();
										} else {
											ToastUtil.showShort(activity, entity.msg);
										}
									}

									@Override
									public void onFailure(int type, String message) {
										ToastUtil.showShort(activity, "网络错误");
									}
								}, AppSettings.getInstance().getUserInfo().getUserId(), item.shopping_car_id,
										sentNum);
					} catch (NumberFormatException e) {
						// Text that is not an int, such as "99999999999", resets the line to 1.
						e.printStackTrace();
						item.order_qty = 1;
						et_count.setText(String.valueOf(1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A long press asks for confirmation before deleting the line. Returning true keeps the
		// press from also counting as a click.
		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				DialogFactory.getInstance().showMessage(activity, "删除商品", "是否从购物车删除？", new DialogCallback() {

					@Override
					public void onResult(int result) {
						if (result == DialogInterface.BUTTON_POSITIVE) {
							// The progress dialog appears only after the positive button is
							// pressed.
							progressDialog = DialogFactory.getInstance().showProgress(activity, "正在加载...");
							ApiManager.getInstance().getMallApi()
									.deleteCar(new RequestCallback() {

										@Override
										public void onSuccess(int type, String result, Object data) {
											BaseEntity entity = (BaseEntity) data;
											progressDialog.dismiss();
											if (entity.isSuccess()) {
												// After the server deletes the line, it is removed
												// locally. A category left empty is removed from
												// groups, the list is re-expanded, and the empty
												// state is set from the remaining group count.
												mList.remove(item);
												category.isCheck = allChecked(mList);
												if (mList.size() == 0) {
													groups.remove(category);
												}
												notifyDataSetChanged();
												activity.expandAllGroups();
												if (groups.size() > 0) {
													activity.showEmptyState(false);
												} else {
													activity.showEmptyState(true);
												}
												activity.refreshTotals();
											} else {
												ToastUtil.showShort(activity, entity.msg);
											}
										}

										@Override
										public void onFailure(int type, String message) {
											// A failed delete closes the progress dialog without
											// any message.
											progressDialog.dismiss();
										}
									}, item.shopping_car_id);
						}
					}
				});
				return true;
			}
		});

		List<String> pics = item.goods_pic;
		if (pics != null && pics.size() > 0) {
			// Only the first picture is shown. With none, the image view is cleared to the empty
			// image.
			ImageLoader.getInstance().displayImage(pics.get(0), iv_image, imageOptions);
		} else {
			ImageLoader.getInstance().displayImage(null, iv_image, imageOptions);
		}
		
		View view_gift = ViewCache.get(convertView, R.id.view_gift);
		RecyclerView rv = ViewCache.get(convertView, R.id.rv);
		
		// The gift panel shows only when is_gift is "Y". The gifts are copied into a new list, so
		// null gifts give an empty list, and a new adapter is built on each bind.
		if("Y".equals(item.is_gift)){
			view_gift.setVisibility(View.VISIBLE);
			ArrayList<CarItemGift> gifts = new ArrayList<CarEntity.CarItem.CarItemGift>();
			if (item.gifts != null) {
				gifts.addAll(item.gifts);
			}
			CarItemGiftAdapter adapter = new CarItemGiftAdapter(R.layout.ac_car_rv_item, gifts);
			rv.setLayoutManager(new LinearLayoutManager(activity));
			rv.setAdapter(adapter);
		}else{
			view_gift.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No child is selectable; taps are handled by the row's own listeners.
		return false;
	}

	@Override
	public void onFailure(int type, String message) {
		// Network failure for requests made with this adapter as the callback.
		Logger.logDebug("CarAdapter", "error:" + message);
		ToastUtil.showShort(activity, "请检查您的网络！");
	}

	@Override
	public void onSuccess(int type, String result, Object obj) {
		Logger.logDebug("CarAdapter", "result:" + result);
		// Type 17 replaces groups only when items is non-null; a null list leaves the current cart
		// on screen.
		switch (type) {
		case 17:// 购物车列表
			CarEntity entity = (CarEntity) obj;
			if (entity.isSuccess()) {
				if(entity.items != null){
					groups = entity.items;
					notifyDataSetChanged();
					activity.expandAllGroups();
				}
			} else {
				ToastUtil.showShort(activity, entity.msg);
			}
			break;
		case 20:// 成功后重新加载购物车
			BaseEntity entity1 = (BaseEntity) obj;
			if (entity1.isSuccess()) {
				// A type 20 success asks for the cart again, with this adapter as the callback.
				ApiManager.getInstance().getMallApi()
						.requestCar(this, AppSettings.getInstance().getUserInfo().getUserId(), null, null);
			} else {
				ToastUtil.showShort(activity, entity1.msg);
			}
			break;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Runs the base notify first, then has the activity sync its select-all box with the new
		// state.
		super.notifyDataSetChanged();
		activity.updateSelectAllCheck();
	}
}
