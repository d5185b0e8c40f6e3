/*
 * Shows the message-centre menu, whose rows open news, activity, help, order, contract or
 * system-message screens. The fragment subscribes to EventBus in createView and unsubscribes in
 * onDestroy. Each event either redraws the list or asks DataSyncHelper to sync one message
 * category. onResume redraws the list and requests all five syncs.
 */
package com.quamevio.dejiaassistant.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ContractMessageActivity;
import com.quamevio.dejiaassistant.activity.HelpAndFeedbackActivity;
import com.quamevio.dejiaassistant.activity.NewsActivity;
import com.quamevio.dejiaassistant.activity.OrderMessageActivity;
import com.quamevio.dejiaassistant.activity.SystemMessageActivity;
import com.quamevio.dejiaassistant.adapter.MessageAdapter;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.util.DataSyncHelper;
import com.quamevio.dejiaassistant.view.ToolBarView;

import de.greenrobot.event.EventBus;

public class MessageFragment extends BaseFragment {
    private MessageAdapter adapter;
    private ListView listView;

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.fragment_message, null);
        ToolBarView toolBarView = findView(view, R.id.bodyTool);
        toolBarView.setTitles(null, getString(R.string.menu_1_text2), null);
        listView = findView(view, R.id.list);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // The adapter gets only the activity, so its rows come from MessageAdapter itself.
        adapter = new MessageAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's item id, not its position, picks the screen. Ids 0 and 1 both open
                // NewsActivity and differ only in the "title" extra (news versus activity centre).
                // Any other id does nothing.
                int type = (int) adapter.getItemId(position);
                switch (type) {
                    case 0:
                        Intent intent = new Intent(activity, NewsActivity.class);
                        intent.putExtra("title", "新闻资讯");
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(activity, NewsActivity.class);
                        intent1.putExtra("title", "活动中心");
                        startActivity(intent1);
                        break;
                    case 2:
                        startActivity(new Intent(activity, HelpAndFeedbackActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(activity, OrderMessageActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(activity, ContractMessageActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(activity, SystemMessageActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 2 handler, run on the posting thread. Keys in the first group only redraw the list.
     * Each count key triggers exactly one matching sync. Unknown keys and a null key fall through
     * without effect.
     */
    public void onEvent(EventEntity entity) {
        if ("EVENT_KEY_UPDATE_MSG_COUNT".equals(entity.key)
                || "COMPLAIN".equals(entity.key) || "updateMsgInfo".equals(entity.key)
                || "updateActInfo".equals(entity.key) || "updateOrderInfo".equals(entity.key)
                || "EVENT_KEY_UPDATE_HTK".equals(entity.key) || "EVENT_KEY_UPDATE_XTXX".equals(entity.key)) {
            adapter.notifyDataSetChanged();

        } else if ("orderMessageCount".equals(entity.key)) {

            DataSyncHelper.syncOrderInfo();
        } else if ("EVENT_KEY_XTXX".equals(entity.key)) {
            DataSyncHelper.syncSystemInfo();
        } else if ("htkMessageCount".equals(entity.key)) {
            DataSyncHelper.syncContractInfo();
        } else if ("unReadMsgCount".equals(entity.key)) {
            DataSyncHelper.syncMessageInfo();
        } else if ("unReadActCount".equals(entity.key)) {
            DataSyncHelper.syncActivityInfo();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws with current data first, then requests fresh data for every category.
        adapter.notifyDataSetChanged();
        DataSyncHelper.syncMessageInfo();
        DataSyncHelper.syncActivityInfo();
        DataSyncHelper.syncOrderInfo();
        DataSyncHelper.syncContractInfo();
        DataSyncHelper.syncSystemInfo();
        // The flags are only reset here; this fragment takes no other action on them.
        if (AppSettings.getInstance().isNeedUpdateMessage()) {
            AppSettings.getInstance().setNeedUpdateMessage(false);
        }
        if (AppSettings.getInstance().isNeedUpdateAction()) {
            AppSettings.getInstance().setNeedUpdateAction(false);
        }
    }
}
