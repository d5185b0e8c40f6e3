/*
 * Shows the intent extra "safe_code" in numberView under a fixed toolbar title. The submit button
 * only goes back and sends nothing.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.util.StringUtil;

public class SignActivity extends ToolBarActivity{

	Button submitButton;
	TextView numberView;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_sign);
		toolBarView.setTitleTexts("\u8fd4\u56de", "\u5145\u503c", null);
		bindBackClick();
		submitButton=$(R.id.bt_submit);
		numberView=$(R.id.tv_num);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void bindEvent() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// 默认值
		String defValue = getIntent().getStringExtra("safe_code");
		// A missing or empty extra leaves the layout's own text in numberView.
		if (!StringUtil.isEmpty(defValue)) {
			numberView.setText(defValue);
		}
	}

}
