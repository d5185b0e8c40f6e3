/*
 * Customer-service menu with four rows that open the problem, custom-service, feedback and
 * complaint-history screens. It shows an unread-message badge and a dot for pending complaints.
 * Both are refreshed on every onResume and when EventBus delivers the matching events. Badge
 * refreshes go through uiHandler message 0. Registration on the bus happens in initView and is
 * undone in onDestroy.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ComplainCache;
import com.quamevio.dejiaassistant.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class HelpAndFeedbackActivity extends ToolBarActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Runs handleMessage on this activity. Removing message 0 before sending it again leaves at
     * most one pending badge refresh.
     */
    Handler uiHandler;
    private View problemRow;
    private View customServiceRow;
    private View feedbackRow;
    private TextView badgeText;
    private View complainDivider;
    private View complainRow;
    private View complainDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_help_and_feedback);
        problemRow = $(R.id.rl_problem);
        customServiceRow = $(R.id.rl_custom_service);
        feedbackRow = $(R.id.rl_feedback);
        badgeText = $(R.id.tvTip1);
        complainDivider = $(R.id.view_line_tousu);
        complainRow = $(R.id.rl_tousu);
        complainDot = complainRow.findViewById(R.id.view_tousu_point);
        uiHandler = new Handler(this);
        toolBarView.setTitles("返回", "客户服务", null);
        bindBackClick();
        // Paired with unregister in onDestroy. Without it, onEventMainThread would never be
        // called.
        EventBus.getDefault().register(this);
        CommonUtils.configureView(customServiceRow);
    }

    @Override
    protected void initData() {
        // complaint entry is shown only when the user info flag is "Y"
        if("Y".equals(AppSettings.getInstance().getUserInfo().getComplainFlag())){
            complainDivider.setVisibility(View.VISIBLE);
            // The divider is toggled together with the row so no stray line is left when the entry
            // is hidden.
            complainRow.setVisibility(View.VISIBLE);
        }else{
            complainDivider.setVisibility(View.GONE);
            complainRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindEvent() {
        problemRow.setOnClickListener(this);
        customServiceRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        complainRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count may have changed while another screen was in front, so the badge is refreshed
        // on every return.
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessage(0);
        Map complains = ComplainCache.getInstance().getAllComplains();
        // Any non-empty complaint map shows the dot; a null or empty one hides it.
        if (complains != null && !complains.isEmpty()) {
            complainDot.setVisibility(View.VISIBLE);
        } else {
            complainDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so views can
     * be touched here. Keys other than the two matched strings are ignored.
     */
    public void onEventMainThread(EventEntity event){
        if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(event.key)){
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessage(0);
        } else if ("COMPLAIN".equals(event.key)) {
            Map complains = ComplainCache.getInstance().getAllComplains();
            if (complains != null && !complains.isEmpty()) {
                complainDot.setVisibility(View.VISIBLE);
            } else {
                complainDot.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                refreshBadge();
                break;
        }
        // Returning false lets the Handler's own handleMessage run too; a Handler built only with
        // a callback does nothing there.
        return false;
    }

    private void refreshBadge(){
        int unReadMessageCount = AppSettings.getInstance().getUnReadMessageCount();
        // Zero hides the badge; any other value is shown as is, for example 5 becomes "5".
        if (0 == unReadMessageCount){
            badgeText.setVisibility(View.GONE);
        } else {
            badgeText.setVisibility(View.VISIBLE);
            badgeText.setText(String.valueOf(unReadMessageCount));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_problem:
                startActivity(new Intent(this, ProblemActivity.class));
                break;
            case R.id.rl_custom_service:
                startActivity(new Intent(this, CustomServiceActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_tousu:
                startActivity(new Intent(this, ComplainHistoryActivity.class));
                break;
        }
    }
}
