package com.quamevio.dejiaassistant.util;

import com.google.gson.Gson;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.ContractInfoEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.entity.OrderInfoEntity;
import com.quamevio.dejiaassistant.entity.SystemInfoEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 消息中心各分类的最新一条消息：请求第一条，存为AppSettings中的预览（JSON），
 * 再发出对应的刷新事件，消息页据此重绘列表。
 */
public class DataSyncHelper {

    private static final Gson gson = new Gson();

    /** 新闻资讯 */
    public static void syncMessageInfo() {
        ApiManager.getInstance().getHomepageApi().getNewsActivities(
                new SyncCallback("updateMsgInfo"), "1", null, null, 1);
    }

    /** 活动中心 */
    public static void syncActivityInfo() {
        ApiManager.getInstance().getHomepageApi().getNewsActivities(
                new SyncCallback("updateActInfo"), "2", null, null, 1);
    }

    /** 订单消息 */
    public static void syncOrderInfo() {
        ApiManager.getInstance().getHomepageApi().getOrderInfo(
                new SyncCallback("updateOrderInfo"), userNo(), null, null, 1);
    }

    /** 合同款项消息 */
    public static void syncContractInfo() {
        ApiManager.getInstance().getContractApiAlt().loadMessages(
                new SyncCallback("EVENT_KEY_UPDATE_HTK"), userNo(), null, null, 1);
    }

    /** 系统消息 */
    public static void syncSystemInfo() {
        ApiManager.getInstance().getSessionApi().getMessage(
                new SyncCallback("EVENT_KEY_UPDATE_XTXX"), userNo(), null, null, 1);
    }

    private static String userNo() {
        return AppSettings.getInstance().getUserInfo().getUserNo();
    }

    private static class SyncCallback implements RequestCallback {

        private final String eventKey;

        SyncCallback(String eventKey) {
            this.eventKey = eventKey;
        }

        @Override
        public void onSuccess(int msgId, String message, Object result) {
            String first = null;
            if (result instanceof NewsActivitiesEntity && ((NewsActivitiesEntity) result).isSuccess()) {
                first = firstJson(((NewsActivitiesEntity) result).items);
                if (first != null) {
                    if ("updateMsgInfo".equals(eventKey)) {
                        AppSettings.getInstance().setFirstMsgInfo(first);
                    } else {
                        AppSettings.getInstance().setFirstActInfo(first);
                    }
                }
            } else if (result instanceof OrderInfoEntity && ((OrderInfoEntity) result).isSuccess()) {
                first = firstJson(((OrderInfoEntity) result).items);
                if (first != null) {
                    AppSettings.getInstance().setFirstOrderInfo(first);
                }
            } else if (result instanceof ContractInfoEntity && ((ContractInfoEntity) result).isSuccess()) {
                first = firstJson(((ContractInfoEntity) result).items);
                if (first != null) {
                    AppSettings.getInstance().setFirstContracInfo(first);
                }
            } else if (result instanceof SystemInfoEntity && ((SystemInfoEntity) result).isSuccess()) {
                first = firstJson(((SystemInfoEntity) result).items);
                if (first != null) {
                    AppSettings.getInstance().setFirstSystemMessageInfo(first);
                }
            }
            if (first != null) {
                EventBus.getDefault().post(new EventEntity(eventKey, null));
            }
        }

        @Override
        public void onFailure(int msgId, String message) {
            Logger.logDebug("DataSyncHelper", eventKey + " failed:" + message);
        }

        private static String firstJson(List<?> items) {
            return items == null || items.isEmpty() ? null : gson.toJson(items.get(0));
        }
    }
}
