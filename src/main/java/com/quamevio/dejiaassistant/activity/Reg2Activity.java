/*
 * Lets the user pick a sales channel for a new member under the presenter passed in by intent.
 * initData reads the presenter, onResume asks the member API for market entries, and the reply
 * reaches onSuccess as request type 174, which fills the MarketAdapter and an optional
 * description. On submit, a selected market id of "3" forwards the presenter to Reg3Activity. Any
 * other id requests a placement person through thinkAgentReg and opens RegMemberActivity3 with it.
 * An EventBus subscription, open from initView to onDestroy, closes the page once registration
 * reports success.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.MarketAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.MarKetEntity;
import com.quamevio.dejiaassistant.entity.MemberListEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 选择销售渠道页面
 */
public class Reg2Activity extends ToolBarActivity implements View.OnClickListener {

	View submitButton;

	ListView listView;

	MarketAdapter adapter;

	String presenterNo;
	String presenterName;
	
	TextView descView;

	@Override
	protected void initView() {
		// 注册EventBus
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_reg_2);

		toolBarView.setTitles("返回", "选择销售" + AppSettings.getInstance().getMarketChannel(), null);
		bindBackClick();

		submitButton = $(R.id.bt_submit);
		listView = $(R.id.lv);
		descView = $(R.id.tv_desc);
		
	}

	@Override
	protected void initData() {
		// The selection lives in the adapter, and onClick reads it back through
		// getSelectedMarketId, treating an empty id as no choice.
		adapter = new MarketAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedIndex(position);

			}
		});
		Intent intent = getIntent();
		presenterNo = intent.getStringExtra("presenterNo");
		presenterName = intent.getStringExtra("presenterName");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every return to the foreground, so the market list is reloaded each time;
		// with no presenter number no request is sent and the list stays empty.
		if (!StringUtil.isEmpty(presenterNo)) {
			showProgressDialog("请稍候");
			ApiManager.getInstance().getMemberApi().findMarket(this, presenterNo, "0");
		}
		
		
	}

	@Override
	protected void bindEvent() {
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_submit:
			if(StringUtil.isEmpty(adapter.getSelectedMarketId()))
			{
				ToastUtil.showShort(this, "请选择销售"+AppSettings.getInstance().getMarketChannel());
				return;
			}
			// Id "3" skips the placement lookup here and lets Reg3Activity collect a placement
			// person by hand, carrying the presenter along.
			if("3".equals(adapter.getSelectedMarketId())){
				Intent intent = new Intent(this,Reg3Activity.class);
				intent.putExtra("presenterNo", presenterNo);
				intent.putExtra("presenterName",presenterName);
				startActivity(intent);
			}else{
				// The lookup sends the logged-in user's number, the presenter and the selected
				// market id. Its reply goes to the inline RequestCallback, not to this activity's
				// onSuccess or onFailure, so that callback must dismiss the dialog itself.
				showProgressDialog(getString(R.string.waitting));
				// 安置人
				ApiManager.getInstance().getMemberApi().thinkAgentReg(AppSettings.getInstance().getUserInfo().getUserNo(), new RequestCallback() {

					@Override
					public void onSuccess(int responseCode, String msg, Object object) {
						dismissProgressDialog();
						if(object != null)
						{
							MemberListEntity entity= (MemberListEntity)object;
							if(entity != null){
								if(entity.isSuccess()){
									// Only a first item with a non-empty number counts as a usable
									// placement person; an empty list or a blank number ends in
									// the retry toast.
									if(entity.items !=null && entity.items.size() > 0 && !StringUtil.isEmpty(entity.items.get(0).no)){
										String setterNo =entity.items.get(0).no;
										String setterName =entity.items.get(0).name;
										String markArea=entity.items.get(0).mark_area;
										// This local shadows the field with the same value, so
										// choose_setter_no and presenterNo carry the same
										// presenter number.
										String presenterNo=Reg2Activity.this.presenterNo;
										String selectAreaType=adapter.getSelectedMarketId();
										Intent intent = new Intent(Reg2Activity.this,RegMemberActivity3.class);
										intent.putExtra("presenterNo", Reg2Activity.this.presenterNo);
										intent.putExtra("presenterName", Reg2Activity.this.presenterName);
										intent.putExtra("setterNo", setterNo);
										intent.putExtra("setterName", setterName);
										intent.putExtra("mark_area", markArea);
										intent.putExtra("choose_setter_no", presenterNo);
										// location receives the selected market id, while
										// mark_area is the placement person's own value from the
										// reply.
										intent.putExtra("location", selectAreaType);
										startActivity(intent);
									}
									else
									{
										ToastUtil.showLong(Reg2Activity.this, "获取安置人失败，请重新设置");
									}
								}else{
									ToastUtil.showLong(Reg2Activity.this, entity.msg); 
								}
							}else{
								ToastUtil.showLong(Reg2Activity.this, "服务器异常"); 
							}
						}else{
							ToastUtil.showLong(Reg2Activity.this, "服务器异常"); 
						}
						
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						dismissProgressDialog();
						ToastUtil.showLong(Reg2Activity.this,R.string.net_error);
					}
				}, presenterNo, adapter.getSelectedMarketId());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int reqType, String errorMessage) {
		super.onFailure(reqType, errorMessage);
		// The dialog is dismissed for a failure of any request type, since the market lookup is
		// the only request in this activity that reports to this method.
		dismissProgressDialog();
		ToastUtil.showShort(this, R.string.net_error);
	}

	@Override
	public void onSuccess(int reqType, String msg, Object object) {
		super.onSuccess(reqType, msg, object);
		switch (reqType) {
		case 174:
			dismissProgressDialog();
			// A null reply still closes the dialog but leaves the list unchanged and shows no
			// message.
			if (object != null) {
				final MarKetEntity entity = (MarKetEntity) object;
				if (entity.isSuccess()) {
					if(entity.items !=null && !entity.items.isEmpty())
					{
						// Only the first entry's market_desc is shown; if it is blank, the
						// description view keeps its layout visibility.
						if(!TextUtils.isEmpty(entity.items.get(0).market_desc)){
							descView.setVisibility(View.VISIBLE);
							descView.setText(entity.items.get(0).market_desc);
						}
						adapter.setMarkets(entity.items);
					}
					
				} else {
					ToastUtil.showShort(this, entity.msg);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 反注册EventBus
		EventBus.getDefault().unregister(this);
	}

	// Called when an EventEntity is posted
	public void onEvent(EventEntity event) {

		// Reg3Activity and Reg3_1Activity listen for the same key, so the open pages of the flow
		// close together.
		if ("EVENT_KEY_REG_SUCCESS".equals(event.key)) {
			finish();
		}
	}
}
