/*
 * First step of a transfer. It takes a recipient ID, refuses the user's own number, and looks the
 * ID up with getBaseInfo. On a match it replaces itself in fl_fragment_container with
 * TransferAmountFragment, passing no, user_pic and name as arguments. The fragment is its own
 * TextWatcher and click listener: afterTextChanged keeps userId in step with the input and enables
 * submit only while it is non-empty.
 */
package com.quamevio.dejiaassistant.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

import java.util.List;
import java.util.Map;

public class TransferIdFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    EditTextWithDel idInput;
    Button submitButton;

    /**
     * Typed recipient ID, refreshed after every edit.
     */
    String userId;

    @Override protected View createView() {
        View view = inflater.inflate(R.layout.fragment_transfer_money_1, null);
        idInput = findView(view, R.id.et_id);
        submitButton = findView(view, R.id.btn_submit);
        return view;
    }

    @Override protected void initData() {
        // Submit stays off until afterTextChanged sees non-empty text.
        submitButton.setEnabled(false);
    }

    @Override protected void initViews() {
        submitButton.setOnClickListener(this);
        idInput.addTextChangedListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (NetworkUtil.isNetworkAvailable()) {
                    String idSelf = AppSettings.getInstance().getUserInfo().getUserNo();
                    // Sending to one's own number is refused before any request is made.
                    if (idSelf.equals(userId)) {
                        ToastUtil.showShort(getActivity(), "不能转账给自己");
                        return;
                    }
                    showLoading(getString(R.string.waitting));
                    // The reply arrives in onSuccess or onFailure, and both dismiss the loading
                    // dialog.
                    ApiManager.getInstance().getMemberApi().getBaseInfo(this, userId);
                } else ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                break;
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable s) {
        // Reading the final text here covers typing, deletion and paste alike.
        userId = s.toString();
        submitButton.setEnabled(!TextUtils.isEmpty(userId));
    }

    @Override public void onFailure(int id, String msg) {
        super.onFailure(id, msg);
        dismissLoading();
    }

    @Override public void onSuccess(int id, String msg, Object body) {
        super.onSuccess(id, msg, body);
        dismissLoading();
        // If the activity is already finishing, the reply is dropped rather than starting a
        // fragment transaction on it.
        if (!getActivity().isFinishing()) {
            MapEntity mapEntity = (MapEntity) body;
            // This local shadows the field: it holds the ID returned by the server, while the
            // field keeps the typed text.
            String userId = null;
            String userName = null;
            String userPic = null;
            if (mapEntity.isSuccess()) {
                List<Map<String, String>> list = mapEntity.items;
                if (list != null && list.size() > 0) {
                    // Only the first returned entry is used.
                    Map<String, String> data = list.get(0);
                    userId = data.get("no");
                    userPic = data.get("user_pic");
                    userName = data.get("name");
                }
            }
            // A failed reply, an empty list and an entry without "no" all end here, showing the
            // server message.
            if (TextUtils.isEmpty(userId)) {
                ToastUtil.showShort(getActivity(), mapEntity.msg);
            } else {
                TransferAmountFragment fragment = new TransferAmountFragment();
                Bundle bundle = new Bundle();
                bundle.putString("no", userId);
                bundle.putString("user_pic", userPic);
                bundle.putString("name", userName);
                fragment.setArguments(bundle);
                // The cast requires the host to be a BaseActivity.
                FragmentTransaction transaction = ((BaseActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_fragment_container, fragment);
                // Adding to the back stack lets Back return to the ID entry.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
