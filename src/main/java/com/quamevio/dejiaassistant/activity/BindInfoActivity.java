/*
 * Shows a shop's ID and login account from intent extras and, when the shop status is "2", an
 * unbound-account message with a bind button that opens MallInfoActivity in bindMall mode.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.util.StringUtil;

public class BindInfoActivity extends ToolBarActivity {

	private TextView shopIdText;
	private TextView shopNameText;
	private Button bindButton;

	@Override
	protected void initView() {
		setContentView(R.layout.bind_info_activity);

		shopIdText = $(R.id.tv_shopId);
		shopNameText = $(R.id.tv_shopName);
		bindButton = $(R.id.btn_bind);
        toolBarView.setTitles("返回", "我的店铺", null);

	}

	@Override
	protected void initData() {
		String shopId = getIntent().getStringExtra("shopId");
		String shopName = getIntent().getStringExtra("shopName");
		String shopStatus = getIntent().getStringExtra("shopStatus");
		String userNo = getIntent().getStringExtra("userNo");
		// A missing extra leaves the layout's default text in place.
		if (!StringUtil.isEmpty(shopId)) {
			shopIdText.setText(String.format("店铺ID：%s", shopId));
		}
		if (!StringUtil.isEmpty(userNo)) {
			shopNameText.setText(String.format("店铺登录账号：%s", userNo));
			bindButton.setVisibility(View.GONE);
		}
		// Checked after userNo, so status "2" replaces the account text and shows the button even
		// when userNo is set; any other or missing status hides it.
		if (!StringUtil.isEmpty(shopStatus)) {
			if (shopStatus.equals("2")) {
				shopNameText.setText("您还未绑定登陆账号");
				bindButton.setVisibility(View.VISIBLE);
			} else {
				bindButton.setVisibility(View.GONE);
			}
		} else {
			bindButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindEvent() {
		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BindInfoActivity.this, MallInfoActivity.class);
				intent.putExtra("mallType", "bindMall");
				startActivity(intent);
			}
		});
	}

}
