/*
 * Shows a region list in an expandable list, filled from the session API's operator list. The
 * loaded items live in the static operatorItems, which fetchOperators can also fill without any
 * screen open. bindEvent hands whatever that list already holds to the adapter. A reply with task
 * id 166 then replaces the list and refreshes the adapter, and a failed request shows a network
 * error toast.
 */
package com.quamevio.dejiaassistant.activity;

import android.widget.ExpandableListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.OperatorExpandableAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.OperatorEntity;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.List;

/**
 * 地区列表页
 */
public class OperatorListActivity extends ToolBarActivity {

	ExpandableListView operatorListView;
	OperatorExpandableAdapter operatorAdapter;
	/**
	 * Shared by every instance and by fetchOperators; null until assigned, and in this class only
	 * successful operator-list replies assign it.
	 */
	public static List<OperatorEntity.OperatorItem> operatorItems;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_operator_list);
		operatorListView = findView(R.id.exListView);
		toolBarView.setTitleTexts("返回", "选择地区", null);
		bindBackClick();
	}

	@Override
	protected void initData() {
		// Passes this activity as the callback, so the reply arrives in its onSuccess or onFailure
		// below.
		ApiManager.getInstance().getSessionApi().getOperatorList(this);
	}

	@Override
	protected void bindEvent() {
		operatorAdapter = new OperatorExpandableAdapter(this,
				operatorListView);
		operatorListView.setAdapter(operatorAdapter);
		// May hand over a list cached by fetchOperators or an earlier visit so regions show before
		// the new reply; null if none has arrived yet.
		operatorAdapter.setItems(operatorItems);
	}
	
	/**
	 * Fills the static cache with no activity attached; failures and unsuccessful replies are
	 * dropped silently, leaving any older list in place.
	 */
	public static void fetchOperators() {
		ApiManager.getInstance().getSessionApi().getOperatorList(new RequestCallback() {
			@Override
			public void onSuccess(int taskId, String message, Object data) {
				if (data != null) {
					OperatorEntity entity = (OperatorEntity) data;
					if (entity.isSuccess()) {
						operatorItems = entity.items;
					}
				}
			}
			
			@Override
			public void onFailure(int taskId, String message) {
			}
		});
	}

	@Override
	public void onSuccess(int taskId, String message, Object data) {
		super.onSuccess(taskId, message, data);
		switch (taskId) {
		case 166: {
			if (data != null) {
				OperatorEntity entity = (OperatorEntity) data;
				if (entity.isSuccess()) {
					operatorItems = entity.items;
					// Uses operatorAdapter, so this relies on bindEvent having created it before
					// the reply arrives.
					operatorAdapter.setItems(operatorItems);
				} else {
					// An unsuccessful entity shows its msg; null data does nothing at all.
					ToastUtil.showShort(this, entity.msg);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(int taskId, String message) {
		super.onFailure(taskId, message);
		ToastUtil.showShort(this, "网络异常");
	}
}
