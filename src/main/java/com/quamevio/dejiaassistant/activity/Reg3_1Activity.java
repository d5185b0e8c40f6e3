/*
 * Lets the user pick a sales channel for the placement person chosen in Reg3Activity, then fetches
 * a placement person for registration and opens RegMemberActivity3. initData reads the presenter
 * and setter from the intent and builds the adapter, and bindEvent attaches that adapter to the
 * list. onResume loads markets for the setter, which arrive in onSuccess as request type 174.
 * Submit posts the logged-in user's number, the setter and the selected market id through an
 * inline callback. EventBus is registered in initData and dropped in onDestroy, and a
 * registration-success event finishes the page.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
public class Reg3_1Activity extends ToolBarActivity implements View.OnClickListener {

	View submitButton;

	ListView listView;

	MarketAdapter adapter;

	String presenterNo;
	String presenterName;

	/**
	 * These start as empty strings, but initData replaces them with the intent extras, which are
	 * null if the extras are absent.
	 */
	String setterName="";
	String setterNo="";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_reg_3_1);

		toolBarView.setTitles("返回", "选择销售" + AppSettings.getInstance().getMarketChannel(), null);
		bindBackClick();

		submitButton = $(R.id.bt_submit);
		listView = $(R.id.lv);
	}

	@Override
	protected void initData() {

		// 注册EventBus
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		setterName = intent.getStringExtra("setterName");
		setterNo= intent.getStringExtra("setterNo");
		presenterNo = intent.getStringExtra("presenterNo");
		presenterName = intent.getStringExtra("presenterName");

		// The adapter is created here because bindEvent hands it to the list; the list shows
		// nothing until the 174 reply arrives.
		adapter = new MarketAdapter(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Markets are looked up for the setter with type "1", where Reg2Activity uses the
		// presenter and "0"; the request repeats on each resume.
		if (!StringUtil.isEmpty(setterNo)) {
			showProgressDialog("请稍候");
			ApiManager.getInstance().getMemberApi().findMarket(this, setterNo, "1");
		}
	}

	@Override
	protected void bindEvent() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedIndex(position);

			}
		});
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_submit:
			// An empty selected market id means no row was chosen, so no request is sent.
			if(StringUtil.isEmpty(adapter.getSelectedMarketId()))
			{
				ToastUtil.showShort(this, "请选择销售"+AppSettings.getInstance().getMarketChannel());
				return;
			}
			// The reply goes to the inline RequestCallback below, not to this activity's
			// onSuccess, so that callback dismisses the dialog itself.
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
								if(entity.items !=null && entity.items.size() > 0 && !StringUtil.isEmpty(entity.items.get(0).no)){
									String guardianNo =entity.items.get(0).no;
									String guardianName =entity.items.get(0).name;
									// The placement person from the server reply fills the
									// setterNo, setterName and mark_area extras, replacing the
									// setter carried in from Reg3Activity in those keys.
									String guardianAreaType=entity.items.get(0).mark_area;
									// This local holds the setter from Reg3Activity and is sent as
									// choose_setter_no. The presenterNo extra still carries the
									// field read from the intent.
									String presenterNo=Reg3_1Activity.this.setterNo;
									String selectAreaType=adapter.getSelectedMarketId();
									Intent intent = new Intent(Reg3_1Activity.this,RegMemberActivity3.class);
									intent.putExtra("presenterNo", Reg3_1Activity.this.presenterNo);
									intent.putExtra("presenterName", Reg3_1Activity.this.presenterName);
									intent.putExtra("setterNo", guardianNo);
									intent.putExtra("setterName", guardianName);
									intent.putExtra("mark_area", guardianAreaType);
									intent.putExtra("choose_setter_no", presenterNo);
									intent.putExtra("location", selectAreaType);
									startActivity(intent);
								}
								else
								{
									ToastUtil.showLong(Reg3_1Activity.this, "获取安置人失败，请重新设置");
								}
							}else{
								ToastUtil.showLong(Reg3_1Activity.this, entity.msg); 
							}
						}else{
							ToastUtil.showLong(Reg3_1Activity.this, "服务器异常"); 
						}
					}else{
						ToastUtil.showLong(Reg3_1Activity.this, "服务器异常"); 
					}
					
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					dismissProgressDialog();
					ToastUtil.showLong(Reg3_1Activity.this,R.string.net_error);
				}
			}, setterNo, adapter.getSelectedMarketId());

			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int reqType, String errorMessage) {
		super.onFailure(reqType, errorMessage);
		// Only failures of type 173 or 174 dismiss the dialog here.
		if(reqType==173 || reqType==174){
		dismissProgressDialog();
		ToastUtil.showShort(this, R.string.net_error);
		}
	}

	@Override
	public void onSuccess(int reqType, String msg, Object object) {
		super.onSuccess(reqType, msg, object);
		switch (reqType) {
		case 174:
			// Unlike Reg2Activity, this page shows no market description; an empty item list
			// leaves the adapter as it was.
			dismissProgressDialog();
			if (object != null) {
				final MarKetEntity entity = (MarKetEntity) object;
				if (entity.isSuccess()) {
					if(entity.items !=null && !entity.items.isEmpty())
					{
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

		// The success key is shared with Reg2Activity and Reg3Activity, so the pages of the flow
		// close together.
		if ("EVENT_KEY_REG_SUCCESS".equals(event.key)) {
			finish();
		}
	}
}
