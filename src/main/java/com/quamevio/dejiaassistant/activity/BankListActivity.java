/*
 * Shows the user's saved bank cards from the member-record API, with an add-card footer that opens
 * BankAddActivity and reloads the list when it returns RESULT_OK. Launched with the selectCard
 * extra, a tap on a card returns that card as the bankitem extra and finishes. A long press asks
 * whether to delete the card; the id held in pendingDeleteId ties the delete response to that card
 * and blocks a second delete until a response or failure clears it.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.BankAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BankEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.List;

public class BankListActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private LinearLayout addBankView;
	private BankAdapter adapter;

	/**
	 * Last non-empty list from the server; a delete removes from it in place and hands it back to
	 * the adapter.
	 */
	List<BankEntity.BankItem> banks;
	private View headerView;

	private String pendingDeleteId;
	private boolean selectMode;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_banklist);
		listView = $(R.id.listview);
    	// Inflated with the list as parent but not attached, so it can be added as a footer view.
    	addBankView = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_add_bank, listView,false);
	}

	@Override
	protected void initData() {
		selectMode = getIntent().getBooleanExtra("selectCard", false);
		adapter = new BankAdapter(this, null);
		// Added before setAdapter, which older ListView versions require for footers.
		listView.addFooterView(addBankView);
		if (NetworkUtil.isNetworkAvailable()) {
			showProgressDialog("请稍候");
			ApiManager.getInstance().getMemberRecordApi().getBanksView(this);
		} else {
			ToastUtil.showShort(this, R.string.network_unavailable);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvent() {
		addBankView.setOnClickListener(this);
		if(selectMode){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Uses the parent's adapter, which wraps the header and footer rows, so
					// position counts them; the instanceof check ignores taps on those rows.
					Object obj = parent.getAdapter().getItem(position);
					if(obj instanceof BankEntity.BankItem){
						BankEntity.BankItem bank = (BankEntity.BankItem) obj;
						Intent data = new Intent();
				    	data.putExtra("bankitem", bank);
				    	setResult(Activity.RESULT_OK, data);
				    	finish();
					}
				}
			});
		}
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				if (obj instanceof BankEntity.BankItem) {
					final BankEntity.BankItem bankItem = (BankEntity.BankItem) obj;
					DialogFactory.getInstance().showMessage(BankListActivity.this, bankItem.bank_name, "删除该银行卡?", new DialogCallback() {
						@Override
						public void onResult(int which) {
							switch (which) {
							case Dialog.BUTTON_POSITIVE:
								// Only one pending delete is tracked, and the delete response is
								// matched against it. Another delete waits until that response arrives.
								if (pendingDeleteId != null) {
									ToastUtil.showShort(BankListActivity.this, "请稍候");
									break;
								}
								pendingDeleteId = bankItem.user_bank_id;
								ApiManager.getInstance().getMemberRecordApi().deleteBank(BankListActivity.this, pendingDeleteId);
								break;
							}
						}
					});
				}
				// Returning true consumes the long press, so a normal click is not also delivered.
				return true;
			}
		});
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
	        case R.id.ll_add_bankcard:
	        	Intent intent = new Intent(this, BankAddActivity.class);
				// Any RESULT_OK coming back reloads the list in onActivityResult, which does not
				// check the request code.
				startActivityForResult(intent, 1);
	            break;
	            default:break;
        }
    }

	@Override
	public void onFailure(int requestCode, String error) {
		super.onFailure(requestCode, error);
		dismissProgressDialog();
		// Clearing the id lets the user start another delete after a failed one.
		if (53 == requestCode) {
			pendingDeleteId = null;
		}
	}

	@Override
	public void onSuccess(int requestCode, String errormsg, Object obj) {
		super.onSuccess(requestCode, errormsg, obj);
		dismissProgressDialog();
		if (51 == requestCode) {
			if (obj != null) {
				BankEntity bankEntity = (BankEntity) obj;
				// Replaces banks only on a successful non-empty response; otherwise the previous
				// list stays on screen.
				if (bankEntity.isSuccess() && bankEntity.items != null && bankEntity.items.size() > 0) {
					banks = bankEntity.items;
				}
			}
			if (banks != null && banks.size() != 0) {
				adapter.setItems(banks);
				// The spacer header is created once, the first time cards are shown, so later
				// reloads don't stack headers.
				if (headerView == null) {
					headerView = new View(this);
					int height = getResources().getDimensionPixelSize(R.dimen.margin_normal);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
					headerView.setLayoutParams(params);
					listView.addHeaderView(headerView);
				}
			}
		} else if (53 == requestCode) {
			if(pendingDeleteId != null && obj != null){
				BaseEntity deleteEntity = (BaseEntity) obj;
				if (deleteEntity.isSuccess()) {
					// Removes the first card whose id matches and refreshes the adapter; an id not
					// in the list changes nothing.
					for (int i = 0; i < banks.size(); i++) {
						if (banks.get(i).user_bank_id.equals(pendingDeleteId)) {
							banks.remove(i);
							adapter.setItems(banks);
							break;
						}
					}
				}else{
					ToastUtil.showShort(this, deleteEntity.msg);
				}
			}
			// Cleared whatever the outcome, once the response arrives.
			pendingDeleteId = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// Reloads without a progress dialog; onSuccess still calls dismissProgressDialog, as
			// it does for every response.
			ApiManager.getInstance().getMemberRecordApi().getBanksView(this);
		}
	}

}
