package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter <T> extends BaseAdapter {
	
	protected Context context;
	
	protected List<T> items;
	
	private int layoutResId;

	protected LayoutInflater inflater;

	public BaseListAdapter( Context context , T[] objects  , int layoutResId){
		this.context=context;
		items = new ArrayList<T>();
		this.layoutResId=layoutResId;
		Collections.addAll(items, objects);
		inflater = LayoutInflater.from(context);
	}
	
	public BaseListAdapter( Context context , List<T> objects  , int layoutResId){
		this.layoutResId=layoutResId;
		this.context=context;
		items =objects;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items==null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			View view = inflater.inflate(layoutResId, null);
			holder = new ViewHolder(view);
			initHolder(holder);
			view.setTag(holder);
			convertView = view;
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
			
		bindView(holder, position);
		
		return convertView;
	}
	
	public abstract void initHolder(ViewHolder holder);
	
	public abstract  void bindView(ViewHolder holder, int position) ;
	
	public void setItems(List<T> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

}
