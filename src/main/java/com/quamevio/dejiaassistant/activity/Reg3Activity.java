/*
 * Collects a placement person's ID for the presenter passed in by intent and checks it with the
 * server before moving on. Each edit of the input asks thinkAgentReg for matching members, and the
 * reply under request type 28 refills the dropdown; picking a suggestion fills in its number and
 * name. Submit sends the trimmed text to thinkAgentRegByInput. The request type 173 reply must
 * return that exact number before Reg3_1Activity opens with the presenter and setter details. The
 * EventBus subscription made in initData is dropped in onDestroy.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.MemberListAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.MemberListEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.AutoCompleteEditTextWithDel;

import de.greenrobot.event.EventBus;

/**
 * 选择安置人页面
 */
public class Reg3Activity extends ToolBarActivity implements View.OnClickListener {

	View submitButton;

	private AutoCompleteEditTextWithDel setterInput;

	private MemberListAdapter suggestAdapter;

	String presenterNo;
	String presenterName;

	String setterNo;
	String setterName;

	TextView guardianView;

	@Override
	protected void initView() {

		setContentView(R.layout.activity_reg_3);

		toolBarView.setTitles("返回", "填写" + AppSettings.getInstance().getAnzhiUser(), null);
		bindBackClick();

		setterInput = $(R.id.et_setter_no);
		submitButton = $(R.id.bt_submit);

		guardianView = $(R.id.tv_anzhiren);
		// The label and the hint both take their wording from AppSettings.getAnzhiUser, so the
		// page uses whatever term the settings hold.
		guardianView.setText(String.format("%s", AppSettings.getInstance().getAnzhiUser()));
		setterInput.setHint("请填写" + AppSettings.getInstance().getAnzhiUser() + "ID");

	}

	@Override
	protected void initData() {

		// 注册EventBus
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		presenterNo = intent.getStringExtra("presenterNo");
		presenterName = intent.getStringExtra("presenterName");

	}

	@Override
	protected void bindEvent() {
		submitButton.setOnClickListener(this);

		// 搜索框会员搜索适配器
		suggestAdapter = new MemberListAdapter(this);
		setterInput.setAdapter(suggestAdapter);

		// A threshold of 1 lets the suggestion dropdown open after the first typed character.
		setterInput.setThreshold(1);

		SimpleTextWatcher tw = new SimpleTextWatcher() {

			@Override
			public void onTextChange(CharSequence s, int start, int before, int count) {
				// A request goes out on every text change with the presenter, the current text and
				// type "3", so fast typing sends several lookups.
				ApiManager.getInstance().getMemberApi().thinkAgentReg(presenterNo, Reg3Activity.this, s.toString(), "3");
			}
		};
		setterInput.addTextChangedListener(tw);

		setterInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				MemberListEntity.MemberListItem item = (MemberListEntity.MemberListItem) suggestAdapter.getItem(position);
				// The cursor moves to the end of the filled-in number. The suggestion's name is
				// kept, but the name from the submit check overwrites it later.
				setterInput.setText(item.no);
				setterInput.setSelection(setterInput.getText().toString().length());
				setterName = item.name;
				KeyboardUtils.hideSoftInputForActivity(Reg3Activity.this);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_submit:
			// The text is trimmed so surrounding spaces do not break the exact match in the 173
			// reply; an empty field sends nothing and shows no message.
			setterNo = setterInput.getText().toString().trim();
			if (!StringUtil.isEmpty(setterNo)) {
				showProgressDialog("请稍候");
				ApiManager.getInstance().getMemberApi().thinkAgentRegByInput(presenterNo, this, setterNo, "3");
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int reqType, String errorMessage) {
		super.onFailure(reqType, errorMessage);
		// Only request type 173 closes the dialog and shows a message; other failed requests go
		// only to the superclass.
		if (reqType == 173) {
			dismissProgressDialog();
			ToastUtil.showShort(this, R.string.net_error);
		}
	}

	@Override
	public void onSuccess(int reqType, String msg, Object object) {
		super.onSuccess(reqType, msg, object);
		switch (reqType) {
		case 28:
			// Each reply replaces the dropdown items with its own list.
			MemberListEntity entity = (MemberListEntity) object;
			suggestAdapter.setItems(entity.items);

			break;
		case 173:
			dismissProgressDialog();
			if (object != null) {
				final MemberListEntity entity2 = (MemberListEntity) object;
				if (entity2.isSuccess()) {
					if (entity2.items != null && !entity2.items.isEmpty()) {
						MemberListEntity.MemberListItem item = entity2.items.get(0);

						// Only the first item is compared, and it must equal the typed number
						// exactly; for example, typing "12" when the server returns "123" first
						// shows the un_fit message.
						if (setterNo.equals(item.no)) {
							setterName = item.name;
							Intent intent = new Intent(this, Reg3_1Activity.class);
							intent.putExtra("presenterNo", presenterNo);
							intent.putExtra("presenterName", presenterName);
							intent.putExtra("setterNo", setterNo);
							intent.putExtra("setterName", setterName);
							startActivity(intent);
						} else {
							ToastUtil.showShort(this, R.string.un_fit);
						}
					} else {
						ToastUtil.showShort(this, R.string.un_fit);
					}

				} else {
					ToastUtil.showShort(this, entity2.msg);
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

		// This page closes on registration success, together with the other pages of the flow that
		// listen for the same key.
		if ("EVENT_KEY_REG_SUCCESS".equals(event.key)) {
			finish();
		}
	}
}
