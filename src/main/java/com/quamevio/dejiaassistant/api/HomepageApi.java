/*
 * Declares the home-screen requests (version check, posters, news and orders) that
 * ApiManager.getHomepageApi serves through AppApi, each reporting back through its
 * RequestCallback.
 */
package com.quamevio.dejiaassistant.api;

import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.XmppAccounts;

public interface HomepageApi {

    String homepagePath = XmppAccounts.aspfUrl + "/homepage";
    String messagePath = XmppAccounts.aspfUrl + "/message";
    /**
     * Built from the same expression as MallApi.shopPath. A type that implements both interfaces
     * must write HomepageApi.shopPath or MallApi.shopPath, because a bare shopPath would be
     * ambiguous.
     */
    String shopPath = XmppAccounts.aspfUrl + "/shop";

    void checkVersion(RequestCallback cb);

    void getPosters(RequestCallback cb, String versionCode);

    void searchNews(RequestCallback cb, String type, String title);

    void getNewsActivities(RequestCallback cb, String filter, String key, String type, int page);

    void getNewsDetail(RequestCallback cb, String id, String nsId);

    void loadMoreNewsActivities(RequestCallback cb, String filter, String key, String type, int page);

    void checkNews(RequestCallback cb, String fileNumber, String nsId);


    void getOrderInfo(RequestCallback cb, String nsId, String date, String timeTag, int page);

    /**
     * Takes the same parameter list as getOrderInfo.
     */
    void loadMoreOrderInfo(RequestCallback cb, String nsId, String date, String timeTag, int page);
}
