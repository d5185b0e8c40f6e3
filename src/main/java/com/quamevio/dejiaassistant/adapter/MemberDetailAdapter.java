/*
 * Shows orders as rows with order number, receiver, phone and address, plus a summary of the
 * order's goods. For each order, the goods list becomes parallel lists of first-picture URLs and
 * names. For order_type "1" these come from the goods_* fields and for "4" from the combined_*
 * fields; any other type adds nothing. One goods item shows the text layout, two or more show the
 * picture layout, and up to three images are loaded into fixed ImageViews. All images go through
 * one shared ImageLoader, with a single placeholder for loading, empty and failed URIs.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.MemberDetailEntity.Subitems;
import com.quamevio.dejiaassistant.entity.MemberDetailEntity.Subitems2;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailAdapter extends BaseAdapter{
	private ArrayList<Subitems> items;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	public MemberDetailAdapter(Activity activity, ArrayList<Subitems> items) {
		super();
		this.items = items;
		inflater = LayoutInflater.from(activity);
		
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)//设置当前图片是否缓存在内存中
				.cacheOnDisk(true)//设置当前图片是否缓存在磁盘中 
				.showImageForEmptyUri(R.drawable.bg_jiazaidejia_2)//设置图片uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.bg_jiazaidejia_2)//设置图片加载或解码过程中发生错误显示的图片	
				.showImageOnLoading(R.drawable.bg_jiazaidejia_2)//设置图片下载期间显示的图片
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getView reads items directly, so rows are only
		// requested when the list is non-null.
		return items == null? 0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_member_detail_adapter, null);
		}
		
		TextView tv_order_num = ViewCache.get(convertView, R.id.tv_order_num);
		TextView tv_accepter = ViewCache.get(convertView, R.id.tv_accepter);
		TextView tv_tel = ViewCache.get(convertView, R.id.tv_tel);
		TextView tv_consign_addr = ViewCache.get(convertView, R.id.tv_consign_addr);
		View view_line = ViewCache.get(convertView, R.id.view_line);
		ImageView iv_pic1 = ViewCache.get(convertView, R.id.iv_pic1);
		ImageView iv_pic2 = ViewCache.get(convertView, R.id.iv_pic2);
		ImageView iv_pic3 = ViewCache.get(convertView, R.id.iv_pic3);
		ArrayList<ImageView> imgList = new ArrayList<ImageView>();
		imgList.add(iv_pic1);
		imgList.add(iv_pic2);
		imgList.add(iv_pic3);
		
		LinearLayout ll_text = ViewCache.get(convertView, R.id.ll_text);
		LinearLayout ll_pic = ViewCache.get(convertView, R.id.ll_pic);
		
		TextView tv_more = ViewCache.get(convertView,R.id.tv_more);
		
		// The divider is hidden only under the last row.
		if (position == items.size() - 1) {
			view_line.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);
		}
		
		Subitems subitems = items.get(position);
		
		tv_order_num.setText(subitems.order_no);
		tv_accepter.setText(subitems.accepter);
		tv_tel.setText(subitems.tel);
		tv_consign_addr.setText(subitems.consign_addr);
		
		// Exceptions here are swallowed. The goods layouts are then hidden.
		try {
			// If subitems is null, the for-each below throws, the outer catch runs, and both goods
			// layouts are hidden.
			List<Subitems2> subitems2List = subitems.subitems;
			
			ArrayList<String> imgUrlList = new ArrayList<String>();
			ArrayList<String> goodsNameList = new ArrayList<String>();
			
			// 1单品，4组合
			String type = subitems.order_type;
			
			//订单中的所属于普通商品/组合商品的商品列表
			for (Subitems2 subitems2 : subitems2List) {
				//普通商品
				if ("1".equals(type)) {
					String[] goods_pic = subitems2.goods_pic;
					
					
					// 数组为空时没有图片
					if (goods_pic != null && goods_pic.length > 0) {
						//只保存第一张图片
						imgUrlList.add(goods_pic[0]);
						
					}else{
						//否则放置一个空字符串
						imgUrlList.add("");
					}
					
					// An empty string is added when there is no picture, so URLs and names stay
					// index-aligned with the goods; for that entry the loader shows the empty-URI
					// placeholder.
					goodsNameList.add(subitems2.goods_name);
				//组合商品
				} else if ("4".equals(type)) {
					String[] combined_pic = subitems2.combined_pic;
					// 数组为空时没有图片
					if (combined_pic != null && combined_pic.length > 0) {
						//只保存第一张图片
						imgUrlList.add(combined_pic[0]);
					}else{
						//否则放置一个空字符串
						imgUrlList.add("");
					}
					
					goodsNameList.add(subitems2.combined_name);
				}
			}
			// 根据商品列表的大小，显示不同的样式
			// 动态设置显示
			tv_more.setVisibility(View.VISIBLE);
			// 如果只有一个商品，显示该商品的属性
			if (subitems2List.size() == 1) {// 显示文本样式
				// A single goods item fills the text layout with its attribute and name, and the
				// count field is hidden in this branch.
				ll_text.setVisibility(View.VISIBLE);
				ll_pic.setVisibility(View.GONE);
				
				TextView tv_goods_name = ViewCache.get(convertView, R.id.tv_goods_name);
				TextView tv_goods_attr = ViewCache.get(convertView, R.id.tv_goods_attr);
				TextView tv_goods_count = ViewCache.get(convertView, R.id.tv_goods_count);
				
				// For an order_type other than "1" or "4", goodsNameList is empty and get(0)
				// throws. The exception is caught here after the attribute is already set, so the
				// layouts chosen above stay as they are.
				try {
					tv_goods_attr.setText(subitems2List.get(0).attr_item_name);
					tv_goods_name.setText(goodsNameList.get(0));
					tv_goods_count.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			//	如果大于等于两个商品，显示图片列表,最多只显示三张
			} else if (subitems2List.size() >= 2) {//显示图片列表样式
				// With zero items both layouts are hidden in the branch below.
				ll_text.setVisibility(View.GONE);
				ll_pic.setVisibility(View.VISIBLE);
				
			} else {
				ll_text.setVisibility(View.GONE);
				ll_pic.setVisibility(View.GONE);
			}
			
			//先将所有图片隐藏，再根据商品列表的大小,显示不同的图片
			for (ImageView iv : imgList) {
				// All three are hidden first because the row may be recycled from an order that
				// showed more pictures.
				iv.setVisibility(View.GONE);
			}
			
			// At most three images are shown: an order of 5 goods of type "1" builds 5 URLs, but
			// only the first 3 are loaded.
			for(int i=0; i< imgUrlList.size() && i< 3; i++){
				ImageView iv = imgList.get(i);
				iv.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imgUrlList.get(i), iv, imageOptions);
			}
		} catch (Exception e) {
			ll_text.setVisibility(View.GONE);
			ll_pic.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
