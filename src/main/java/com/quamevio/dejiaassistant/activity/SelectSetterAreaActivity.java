/*
 * Lets the user pick one of two areas, named by the stored market channel settings, and returns
 * the chosen position to the caller. initData builds the two names and reads the preselected
 * position, and bindEvent hands both to SelectorItemAdapter. A tap marks the row, reports its
 * position and closes the screen.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.SelectorItemAdapter;
import com.quamevio.dejiaassistant.storage.AppSettings;

public class SelectSetterAreaActivity extends ToolBarActivity {

    private ListView listView;
    private String[] areaNames;
    private SelectorItemAdapter areaAdapter;
    private int checkedIndex; // 当前选中的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_setter_area);
        listView = findView(R.id.list);
        toolBarView.setTitles("返回", "选择安置区", null);
        bindBackClick();
    }

    @Override
    protected void initData() {
        getIntent().getIntExtra("type", 0);
        areaNames = new String[]{AppSettings.getInstance().getMarketChannel1(), AppSettings.getInstance().getMarketChannel2()};
        // The preselected row comes from the "isCheck" extra, defaulting to 0, the first channel.
        checkedIndex = getIntent().getIntExtra("isCheck", 0);
    }

    @Override
    protected void bindEvent() {
        areaAdapter = new SelectorItemAdapter(this, areaNames, checkedIndex);
        listView.setAdapter(areaAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped position goes back under the same "isCheck" key that initData reads,
                // with result code 115, and the activity finishes at once.
                areaAdapter.setSelectedIndex(arg2);
                Intent intent = new Intent();
                intent.putExtra("isCheck", arg2);
                setResult(115, intent);
                finish();
            }

        });
    }

}
