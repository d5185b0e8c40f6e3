package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.ContractInfoEntity;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.entity.OrderInfoEntity;
import com.quamevio.dejiaassistant.entity.SystemInfoEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ComplainCache;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.google.gson.Gson;
import com.welvelix.im.db.MsgCountDao;
import com.welvelix.im.db.ObjectCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {

    private Context          context;
    private Integer[]        titleIds  = new Integer[]{
    };
    private Integer[]        iconIds   = new Integer[]{
    };

    private Gson gson = new Gson();

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);// 今天显示24H小时制时间，如13：40
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);//非今天显示MM-dd 如05-09
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public MessageAdapter(Context context) {
        this.context = context;

        loadItems();
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        long resId = 100l;
        if (titleIds[position].equals(R.string.message_news)) {
            resId = 0l;
        } else if (titleIds[position].equals(R.string.message_campaign)) {
            resId = 1l;
        } else if (titleIds[position].equals(R.string.message_help)) {
            resId = 2l;
        } else if (titleIds[position].equals(R.string.message_order)) {
            resId = 3l;
        } else if (titleIds[position].equals(R.string.message_contract)) {
            resId = 4l;
        } else if (titleIds[position].equals(R.string.message_system)) {
            resId = 5l;
        }
        return resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
        }

        try {
            final ImageView headImg = ViewCache.get(convertView, R.id.item_img);
            final TextView countText = ViewCache.get(convertView, R.id.tv_count);
            TextView titleText = ViewCache.get(convertView, R.id.tv_title);
            final TextView contentText = ViewCache.get(convertView, R.id.tv_content);
            final TextView timeText = ViewCache.get(convertView, R.id.time);

            contentText.setText("");
            timeText.setText("");

            headImg.setImageDrawable(context.getResources().getDrawable(iconIds[position]));
            titleText.setText(context.getString(titleIds[position]));

            switch ((int) getItemId(position)) {
                case 0://新闻资讯
                    MsgCountDao.getUnreadCount(
                            "xwzx",
                            new ObjectCallback() {
                                @Override
                                public void onResult(Object object) {
                                    int count = (Integer) object;
                                    if (count == 0) {
                                        countText.setVisibility(View.GONE);
                                    } else {
                                        countText.setText(String.valueOf(count));
                                        countText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    NewsActivitiesEntity.NewsActivitiesItem newsActItem = gson.fromJson(
                            AppSettings.getInstance().getFirstMsgInfo(),
                            NewsActivitiesEntity.NewsActivitiesItem.class);
                    if (newsActItem != null && newsActItem.subitems != null
                            && newsActItem.subitems.size() > 0) {
                        contentText.setText(newsActItem.subitems.get(0).title);

                        Date date = dateTimeFormat.parse(newsActItem.release_time);
                        if (DateUtils.isToday(date.getTime())) {
                            timeText.setText(timeFormat.format(date));
                        } else {
                            timeText.setText(dateFormat.format(date));
                        }
                    }
                    break;
                case 1://活动资讯
                    MsgCountDao.getUnreadCount(
                            "hdzx",
                            new ObjectCallback() {
                                @Override
                                public void onResult(Object object) {
                                    int count = (Integer) object;
                                    if (count == 0) {
                                        countText.setVisibility(View.GONE);
                                    } else {
                                        countText.setText(String.valueOf(count));
                                        countText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    NewsActivitiesEntity.NewsActivitiesItem campaignItem = gson.fromJson(
                            AppSettings.getInstance().getFirstActInfo(),
                            NewsActivitiesEntity.NewsActivitiesItem.class);
                    if (campaignItem != null && campaignItem.subitems != null
                            && campaignItem.subitems.size() > 0) {
                        contentText.setText(campaignItem.subitems.get(0).title);
                        Date date = dateTimeFormat.parse(campaignItem.release_time);
                        if (DateUtils.isToday(date.getTime())) {
                            timeText.setText(timeFormat.format(date));
                        } else {
                            timeText.setText(dateFormat.format(date));
                        }
                    }
                    break;
                case 2://帮助中心
                    int unReadHelpMsg = AppSettings.getInstance().getUnReadMessageCount();
                    int unReadComplain = ComplainCache.getInstance().countComplains();
                    if (unReadHelpMsg + unReadComplain == 0) {
                        countText.setVisibility(View.GONE);
                        AppSettings.getInstance().clearShouhouContent();
                    } else {
                        countText.setVisibility(View.VISIBLE);
                        countText.setText(String.valueOf(unReadHelpMsg + unReadComplain));
                    }

                    String shouhouContent = AppSettings.getInstance().getShouhouContent();
                    long shouhouTime = AppSettings.getInstance().getShouhouTime();
                    if (shouhouContent != null) {
                        contentText.setText(shouhouContent);
                        Date date = new Date(shouhouTime);

                        if (DateUtils.isToday(date.getTime())) {
                            timeText.setText(timeFormat.format(date));
                        } else {
                            timeText.setText(dateFormat.format(date));
                        }
                    } else {
                        contentText.setText("常见问题/在线客服/意见反馈");
                    }
                    break;
                case 3://订单消息
                    MsgCountDao.getUnreadCount(
                            "ddxx",
                            new ObjectCallback() {
                                @Override
                                public void onResult(Object object) {
                                    int count = (Integer) object;
                                    if (count == 0) {
                                        countText.setVisibility(View.GONE);
                                    } else {
                                        countText.setText(String.valueOf(count));
                                        countText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    OrderInfoEntity.OrderInfo orderInfo =
                            gson.fromJson(
                                    AppSettings.getInstance()
                                            .getFirstOrderInfo(),
                                    OrderInfoEntity.OrderInfo.class);
                    if (orderInfo != null) {
                        contentText.setText(orderInfo.title);
                        Date date = dateTimeFormat.parse(orderInfo.process_time);
                        if (DateUtils.isToday(date.getTime())) {
                            timeText.setText(timeFormat.format(date));
                        } else {
                            timeText.setText(dateFormat.format(date));
                        }
                    }
                    break;
                case 4://合同款项
                    MsgCountDao.getUnreadCount(
                            "htkxx",
                            new ObjectCallback() {
                                @Override
                                public void onResult(Object object) {
                                    int count = (Integer) object;
                                    if (count == 0) {
                                        countText.setVisibility(View.GONE);
                                    } else {
                                        countText.setText(String.valueOf(count));
                                        countText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    ContractInfoEntity.ContractInfo contractInfo =
                            gson.fromJson(
                                    AppSettings.getInstance().getFirstContracInfo(),
                                    ContractInfoEntity.ContractInfo.class);
                    if (contractInfo != null) {
                        contentText.setText(contractInfo.title);
                        Date date = dateTimeFormat.parse(contractInfo.notice_time);
                        if (DateUtils.isToday(date.getTime())) {
                            timeText.setText(timeFormat.format(date));
                        } else {
                            timeText.setText(dateFormat.format(date));
                        }
                    }
                    break;
                case 5://系统消息
                    MsgCountDao.getUnreadCount(
                            "xtxx",
                            new ObjectCallback() {
                                @Override
                                public void onResult(Object object) {
                                    int count = (Integer) object;
                                    if (count == 0) {
                                        countText.setVisibility(View.GONE);
                                    } else {
                                        countText.setText(String.valueOf(count));
                                        countText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    SystemInfoEntity.SystemInfo systemInfo =
                            gson.fromJson(
                                    AppSettings.getInstance()
                                            .getFirstSystemMessageInfo(),
                                    SystemInfoEntity.SystemInfo.class);
                    if (systemInfo != null) {
                        contentText.setText(systemInfo.title);
                        Date date = dateTimeFormat.parse(systemInfo.notice_time);
                        if (DateUtils.isToday(date.getTime())) {
                            timeText.setText(timeFormat.format(date));
                        } else {
                            timeText.setText(dateFormat.format(date));
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return convertView;
    }


    private void loadItems() {
        List<Integer> mTitleIds = new ArrayList<Integer>();
        List<Integer> mIconIds = new ArrayList<Integer>();
        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getMsgSetting001())) {
            mTitleIds.add(R.string.message_news);
            mIconIds.add(R.drawable.message_xinwen);
        }
        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getMsgSetting002())) {
            mTitleIds.add(R.string.message_campaign);
            mIconIds.add(R.drawable.message_huodong);
        }
        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getMsgSetting003())) {
            mTitleIds.add(R.string.message_help);
            mIconIds.add(R.drawable.message_bangzhu);
        }
        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getMsgSetting004())) {
            mTitleIds.add(R.string.message_order);
            mIconIds.add(R.drawable.message_dingdan);
        }
        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getMsgSetting005())) {
            mTitleIds.add(R.string.message_contract);
            mIconIds.add(R.drawable.icon_xiaoxi_hetongkuan);
        }
        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getMsgSetting006())) {
            mTitleIds.add(R.string.message_system);
            mIconIds.add(R.drawable.icon_xigtong_message);
        }

        titleIds = mTitleIds.toArray(new Integer[mTitleIds.size()]);
        iconIds = mIconIds.toArray(new Integer[mTitleIds.size()]);
    }
}
