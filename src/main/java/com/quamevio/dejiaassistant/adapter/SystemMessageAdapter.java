/*
 * Lists system messages from the caller's ArrayList, filling each recycled row with a title, time,
 * body text and an optional picture. A row whose message has a url becomes clickable and opens
 * FastPayActivity with that url.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.entity.SystemInfoEntity.SystemInfo;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 系统消息
 * 
 */
public class SystemMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this default with the caller's list, which the adapter then reads
	 * directly, so later changes to that list show after notifyDataSetChanged.
	 */
	private ArrayList<SystemInfo> systemMessages = new ArrayList<SystemInfo>();

	public SystemMessageAdapter(Context context, ArrayList<SystemInfo> list) {
		this.context = context;
		this.systemMessages = list;
	}

	@Override
	public int getCount() {
		return systemMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return systemMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given, and every field below is set on
		// each bind so old values do not linger.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message_adapter, null);
		}
		TextView tv_title = ViewCache.get(convertView, R.id.tv_title);
		TextView tv_time = ViewCache.get(convertView, R.id.tv_time);
		TextView tv_content = ViewCache.get(convertView, R.id.tv_content);
		ImageView iv_pic = ViewCache.get(convertView, R.id.iv_pic);
		TextView tv_detail = ViewCache.get(convertView, R.id.tv_detail);
		LinearLayout ll_parent = ViewCache.get(convertView, R.id.ll_parent);
		final SystemInfo info = systemMessages.get(position);
		tv_title.setText(info.title);
		tv_time.setText(info.notice_time);
		// The message body goes into tv_detail. tv_content gets no text here, and only its
		// visibility changes with the link.
		tv_detail.setText(info.content);
		// The picture is shown and loaded with the app-wide placeholder options only when pic_url
		// is non-empty. Otherwise it is hidden, so a recycled row does not keep an old picture
		// visible.
		if(!TextUtils.isEmpty(info.pic_url)){
		    iv_pic.setVisibility(View.VISIBLE);
		    ImageLoader.getInstance().displayImage(info.pic_url, iv_pic, MyApplication.getInstance().getPlaceholderImageOptions());
		}else{
		    iv_pic.setVisibility(View.GONE);
		}
		
		// With a link, the whole row opens the web page with "url". Without one, the
		// listener is cleared so a recycled row does not open a previous link.
		if(!TextUtils.isEmpty(info.url)){
            // tv_content is shown only for messages that have a link.
            tv_content.setVisibility(View.VISIBLE);
            ll_parent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(context, FastPayActivity.class);
                    intent.putExtra("url", info.url);
                    context.startActivity(intent);
                }
            });
        }else{
            tv_content.setVisibility(View.GONE);
            ll_parent.setOnClickListener(null);
        }
		return convertView;
	}
}
