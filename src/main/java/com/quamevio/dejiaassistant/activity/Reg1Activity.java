/*
 * First registration step, in which the user enters a presenter ID with autocomplete help and has
 * it checked before moving on. Every edit asks thinkAgentReg for suggestions, and type 28
 * responses refill the dropdown adapter. Submit sends the typed ID through thinkAgentRegByInput,
 * and a type 173 response opens Reg2Activity only when its first item's no equals that ID exactly.
 * The screen stays registered on EventBus until destroyed and finishes when EVENT_KEY_REG_SUCCESS
 * arrives, so it closes once registration completes further on.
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

public class Reg1Activity extends ToolBarActivity implements View.OnClickListener {
    View submitButton;
    private AutoCompleteEditTextWithDel presenterInput;
    private MemberListAdapter presenterAdapter;
    private TextView presenterLabel;
    /**
     * Both start as "" rather than null. presenterNo is overwritten on each submit and then
     * compared with the server's answer.
     */
    String presenterName = "", presenterNo = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reg_1);
        toolBarView.setBackAndTitle("返回", "填写" + AppSettings.getInstance().getRecommender(), null);
        bindBackClick();
        presenterInput = $(R.id.et_presenter_no);
        submitButton = $(R.id.bt_submit);
        presenterLabel = $(R.id.tv_tuijianren);
        presenterLabel.setText(String.format("%s", AppSettings.getInstance().getRecommender()));
        presenterInput.setHint("请填写" + AppSettings.getInstance().getRecommender() + "ID");
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        presenterInput.setText(AppSettings.getInstance().getUserInfo().getUserNo());
        // Moves the cursor to the end of the prefilled number.
        presenterInput.setSelection(presenterInput.getText().toString().length());
    }

    @Override
    protected void bindEvent() {
        submitButton.setOnClickListener(this);
        presenterAdapter = new MemberListAdapter(this);
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                // One suggestion request is sent for every text change, with the current user's
                // number and the whole current text.
                ApiManager.getInstance().getMemberApi().thinkAgentReg(AppSettings.getInstance().getUserInfo().getUserNo(), Reg1Activity.this, s.toString(), "0");
            }
        };
        presenterInput.setAdapter(presenterAdapter);
        // A threshold of 1 lets suggestions appear after the first character.
        presenterInput.setThreshold(1);
        presenterInput.addTextChangedListener(textWatcher);
        presenterInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberListEntity.MemberListItem memberListItem = (MemberListEntity.MemberListItem) presenterAdapter.getItem(position);
                // This setText also fires the watcher, so picking a suggestion sends one more
                // query for the chosen number.
                presenterInput.setText(memberListItem.no);
                presenterInput.setSelection(presenterInput.getText().toString().length());
                // This name is only provisional. On a verified submit it is replaced by the name
                // the server returns.
                presenterName = memberListItem.name;
                KeyboardUtils.hideSoftInputForActivity(Reg1Activity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                presenterNo = presenterInput.getText().toString().trim();
                // Empty input sends nothing and shows no message.
                if (!StringUtil.isEmpty(presenterNo)) {
                    showProgressDialog("请稍候");
                    ApiManager.getInstance().getMemberApi().thinkAgentRegByInput(AppSettings.getInstance().getUserInfo().getUserNo(), this, presenterNo, "0");
                }
                break;
        }
    }

    @Override
    public void onFailure(int type, String error) {
        super.onFailure(type, error);
        switch (type) {
            // Only a failed submit closes the progress dialog and warns the user. Failed
            // suggestion requests are ignored.
            case 173:
                dismissProgressDialog();
                ToastUtil.showShort(this, R.string.net_error);
                break;
        }
    }

    @Override
    public void onSuccess(int type, String error, Object object) {
        super.onSuccess(type, error, object);
        switch (type) {
            case 28:
                MemberListEntity info = (MemberListEntity) object;
                // The suggestion list is replaced by each type 28 response.
                presenterAdapter.setItems(info.items);
                break;
            case 173:
                dismissProgressDialog();
                MemberListEntity info1 = (MemberListEntity) object;
                if (info1 != null) {
                    if (info1.isSuccess()) {
                        if (info1.items != null && !info1.items.isEmpty()) {
                            MemberListEntity.MemberListItem item = info1.items.get(0);
                            // Example: typed "1001" and a first item with no "1001" proceeds. A
                            // first item of "10010" gives the un_fit toast.
                            if (presenterNo.equals(item.no)) {
                                presenterName = item.name;
                                Intent i = new Intent(this, Reg2Activity.class);
                                i.putExtra("presenterNo", presenterNo);
                                i.putExtra("presenterName", presenterName);
                                // This screen is not finished here. It stays beneath Reg2Activity
                                // until the registration-success event closes it.
                                startActivity(i);
                            } else {
                                ToastUtil.showShort(this, R.string.un_fit);
                            }
                        } else {
                            ToastUtil.showShort(this, R.string.un_fit);
                        }
                    } else {
                        ToastUtil.showShort(this, info1.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register in initData, so no events reach a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventEntity event) {
        if ("EVENT_KEY_REG_SUCCESS".equals(event.key)) {
                finish();
        }
    }
}
