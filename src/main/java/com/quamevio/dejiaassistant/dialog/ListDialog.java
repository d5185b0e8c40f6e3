/*
 * Menu dialog that lists strings and passes taps to a listener set by the caller. The title, the
 * adapter and the click listener are applied in onCreate, so the listener must be set before the
 * dialog is first shown. Taps on the outer area dismiss only after
 * setCanceledOnTouchOutside(true).
 */
package com.quamevio.dejiaassistant.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;

import java.util.List;

/**
 * 选项弹出框
 */
public class ListDialog extends BaseDialog {

	private List<String> items;
	private ListView listView;
	private LayoutInflater inflater;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Defaults to false, so outer-area taps are ignored unless enabled.
	 */
	private boolean cancelable;
	private String title;

	public ListDialog(Context context, List<String> items,String title) {
		super(context, R.style.translucentDialog);
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menu);
		TextView titleView = findViewById(R.id.tv_dialog_title);
		// With no title, the title view and its divider line are both hidden.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}else{
			titleView.setVisibility(View.GONE);
			findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
		}
		listView = findViewById(R.id.listview_dialog_menu);
		listView.setAdapter(new MenuItemAdapter());
		// A null listener set before show means taps do nothing.
		listView.setOnItemClickListener(itemClickListener);
		findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cancelable) {
					dismiss();
				}
				return false;
			}
		});
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Rows are identified only by position: getItem returns null and every id is 0, so the click
	 * listener must rely on the position argument.
	 */
	private class MenuItemAdapter extends BaseAdapter {

		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override 
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call instead of reusing convertView.
			TextView itemView = (TextView) inflater.inflate(R.layout.dialog_menu_item, null);
			itemView.setText(items.get(position));
			return itemView;
		}
	}
}
