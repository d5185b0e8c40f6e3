/*
 * Shows an about screen whose version text view, looked up in initView, is filled in initData with
 * the version name returned by VersionUtils.
 */
package com.quamevio.dejiaassistant.activity;

import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.util.VersionUtils;

/**
 * Description : 关于我们（版本号）
 */
public class AboutActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        versionText = $(R.id.tv_version);
    }

    @Override
    protected void initData() {
        String version = VersionUtils.getVersionName(this);
        versionText.setText(version);

    }


    @Override
    protected void bindEvent() {

    }
}
