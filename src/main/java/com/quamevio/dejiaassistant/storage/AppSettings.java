/*
 * Keeps app-wide and per-user settings in two Android SharedPreferences files. The AppSettings
 * singleton handles "commondata", and its nested UserInfo2 handles "UserInfo". The constructor
 * runs when the class loads: it opens "commondata" with one shared Editor, and loadSettings copies
 * many keys into fields. Getters backed by a field return that cached value, and their setters
 * update the field and apply the same key at once. Other accessors skip the cache and read prefs
 * on every call. Many of them build the key by joining a prefix with the user number from
 * getUserInfo, so each account gets its own entry. UserInfo2 is built lazily once, loads its own
 * fields the same way, and clearUserInfo wipes its file and resets several commondata keys.
 */
package com.quamevio.dejiaassistant.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.util.Logger;

/**
 * AppSettings
 *
 * SharedPreferenceHelper
 */
public class AppSettings {
    /**
     * Set by the AppSettings constructor and read by the UserInfo2 constructor, so a UserInfo2 can
     * only be built after AppSettings has finished constructing.
     */
    private static Context context;
    /**
     * Created eagerly when the class is first loaded, which runs the constructor at that moment.
     * MyApplication.getInstance() must already return a usable context then, or class
     * initialization throws.
     */
    private static AppSettings instance = new AppSettings();
    private boolean isBackground;
    private long toBackgroundTime;
    private boolean isJumpOtherApplications;
    private int areaVersion;
    private int bottomKeyBoardH;
    private int updateDownProgress;
    private boolean isClickDataCommit;
    private String recommender;
    private String anzhiUser;
    private String marketChannel;
    private String marketChannel1;
    private String marketChannel2;
    private String regLevelText;
    private String regActiveText;
    /**
     * Held as a string rather than a number; loadSettings sets it to "1" when nothing has been
     * stored.
     */
    private String payPwCountdown;//密码输错次数
    private long clickTime;
    /**
     * The "" here is replaced during construction, because loadSettings assigns
     * prefs.getString("usertype", null); with no stored value, this field is null.
     */
    private String userType = "";

    public String getRecommender() {
        return recommender;
    }

    /**
     * Write-through pattern used by most setters: update the cached field, then apply the same
     * value under its key. The key ("tuijianren") differs from the field name, and loadSettings
     * must read back that exact key.
     */
    public void setRecommender(String recommender) {
        this.recommender = recommender;
        editor.putString("tuijianren", recommender).apply();
    }

    public String getAnzhiUser() {
        return anzhiUser;
    }

    public void setAnzhiUser(String anzhiUser) {
        this.anzhiUser = anzhiUser;
        editor.putString("anzhiren", anzhiUser).apply();
    }

    public String getMarketChannel() {
        return marketChannel;
    }

    public void setMarketChannel(String marketChannel) {
        this.marketChannel = marketChannel;
        editor.putString("shichang", marketChannel).apply();
    }

    public String getMarketChannel1() {
        return marketChannel1;
    }

    public String getMarketChannel2() {
        return marketChannel2;
    }

    public void setMarketChannel1(String marketChannel1) {
        this.marketChannel1 = marketChannel1;
        editor.putString("shichang1", marketChannel1).apply();
    }

    public void setMarketChannel2(String marketChannel2) {
        this.marketChannel2 = marketChannel2;
        editor.putString("shichang2", marketChannel2).apply();
    }

    public String getRegLevelText() {
        return regLevelText;
    }

    public void setRegLevelText(String regLevelText) {
        this.regLevelText = regLevelText;
        editor.putString("reg_level_text", regLevelText).apply();
    }

    public String getRegActiveText() {
        return regActiveText;
    }

    public void setRegActiveText(String regActiveText) {
        this.regActiveText = regActiveText;
        editor.putString("reg_active_text", regActiveText).apply();
    }

    public String getPayPwCountdown() {
        return payPwCountdown;
    }

    public void setPayPwCountdown(String payPwCountdown) {
        this.payPwCountdown = payPwCountdown;
        editor.putString("pay_pw_countdown", payPwCountdown).apply();
    }

    public boolean isClickDataCommit() {
        return isClickDataCommit;
    }

    /**
     * The stored key is "clickDataCommit", without the "is" prefix of the field.
     */
    public void setClickDataCommit(boolean clickDataCommit) {
        isClickDataCommit = clickDataCommit;
        editor.putBoolean("clickDataCommit", clickDataCommit).apply();
    }

    /**
     * No cached field backs this flag; the value lives only in prefs.
     */
    public void setInChatActivity(boolean inChatActivity) {
        editor.putBoolean("isInChatActivity", inChatActivity).apply();
    }

    public boolean isInChatActivity() {
        // Read fresh on each call, so it reflects the last setInChatActivity immediately; false
        // when never set.
        return prefs.getBoolean("isInChatActivity", false);
    }

    /**
     * end when contact or group not exist(disbanded)
     */
    public void setChatOverId(String chatId) {
        // The key is per user. With user number "U7" it is "ChatOverIdU7"; before any user number
        // is stored, getUserNo is "" and the key is plain "ChatOverId".
        String chatKey = "ChatOverId" + getInstance().getUserInfo().getUserNo();
        editor.putString(chatKey, chatId).apply();
    }

    /**
     * end when contact or group not exist(disbanded)
     */
    public String getChatOverId() {
        String chatKey = "ChatOverId" + getInstance().getUserInfo().getUserNo();
        // null when nothing was saved for the current user.
        String id = prefs.getString(chatKey, null);
        return id;
    }

    public String getChatId(String id) {
        // The key joins prefix, user number and id: user "U7" with id "42" gives "chatIdU742".
        // Returns null when nothing is stored.
        String key = "chatId" + getInstance().getUserInfo().getUserNo() + id;
        String value = prefs.getString(key, null);
        return value;
    }

    public void setChatId(String id, String chatId) {
        String key = "chatId" + getInstance().getUserInfo().getUserNo() + id;
        editor.putString(key, chatId).apply();
    }

    public String getSessionId(String id) {
        // Same key scheme as getChatId but with prefix "sessionid"; user "U7" with id "42" reads
        // "sessionidU742".
        String key = "sessionid" + getInstance().getUserInfo().getUserNo() + id;
        String value = prefs.getString(key, null);
        return value;
    }

    public void setSessionId(String id, String sessionId) {
        String key = "sessionid" + getInstance().getUserInfo().getUserNo() + id;
        editor.putString(key, sessionId).apply();
    }

    public int getBottomKeyBoardH() {
        return bottomKeyBoardH;
    }

    /**
     * Persisted as an int, and loadSettings restores it with default 0.
     */
    public void setBottomKeyBoardH(int bottomKeyBoardH) {
        this.bottomKeyBoardH = bottomKeyBoardH;
        editor.putInt("bottomKeyBoardH", bottomKeyBoardH).apply();
    }

    public String getCountry() {
        // Not cached; each call reads prefs and falls back to "CN". clearUserInfo writes "CN" back
        // explicitly.
        return prefs.getString("country", "CN");
    }

    public void setCountry(String country) {
        editor.putString("country", country).apply();
    }

    public String getLanguage() {
        // Not cached; falls back to "zh_CN" when no language has been saved.
        return prefs.getString("language", "zh_CN");
    }

    public void setLanguage(String language) {
        editor.putString("language", language).apply();
    }

    //续填车牌号
    public String getFillInCarNo() {
        // Per-user key, e.g. "FillInCarNoU7"; null when the user has saved nothing.
        String key = "FillInCarNo" + getInstance().getUserInfo().getUserNo();
        String value = prefs.getString(key, null);
        return value;
    }

    public void setFillInCarNo(String carNo) {
        String key = "FillInCarNo" + getInstance().getUserInfo().getUserNo();
        editor.putString(key, carNo).apply();
    }

    //续填车主姓名
    public String getFillInName() {
        // Per-user key built like getFillInCarNo; null when absent.
        String key = "FillInName" + getInstance().getUserInfo().getUserNo();
        String value = prefs.getString(key, null);
        return value;
    }

    public void setFillInName(String name) {
        String key = "FillInName" + getInstance().getUserInfo().getUserNo();
        editor.putString(key, name).apply();
    }


    public String getCarImgFront() {
        // Per-user key "carImgFront" plus user number; the value is whatever string setCarImgFront
        // stored, or null.
        String key = "carImgFront" + getInstance().getUserInfo().getUserNo();
        String value = prefs.getString(key, null);
        return value;
    }

    public void setCarImgFront(String front) {
        String key = "carImgFront" + getInstance().getUserInfo().getUserNo();
        editor.putString(key, front).apply();
    }

    public String getCarImgBack() {
        // Per-user key "carImgBack" plus user number; null when absent.
        String key = "carImgBack" + getInstance().getUserInfo().getUserNo();
        String value = prefs.getString(key, null);
        return value;
    }

    public void setCarImgBack(String back) {
        String key = "carImgBack" + getInstance().getUserInfo().getUserNo();
        editor.putString(key, back).apply();
    }

    public int getAreaVersion() {
        return areaVersion;
    }

    public int getUpdateDownProgress() {
        return updateDownProgress;
    }

    public void setUpdateDownProgress(int updateDownProgress) {
        this.updateDownProgress = updateDownProgress;
        editor.putInt("updateDownProgress", updateDownProgress).apply();
    }

    /**
     * Stored as "area_version"; loadSettings restores it with default 1.
     */
    public void setAreaVersion(int areaVersion) {
        this.areaVersion = areaVersion;
        editor.putInt("area_version", areaVersion).apply();
    }

    //获取上次请求发送验证码时间
    public long getSaveCodeTime(String countryCode, String phoneNo) {
        // The key joins the two arguments: country "86" with phone "123" reads
        // "saveCodeTime86123". Returns 0 when no request was recorded, so the current time minus
        // this value equals the whole epoch time.
        return prefs.getLong("saveCodeTime" + countryCode + phoneNo, 0);
    }

    //保存获验证码时间戳
    public void setSaveCodeTime(String countryCode, String phoneNo) {
        // The timestamp is taken at the moment of the call, in milliseconds since the epoch.
        long time = System.currentTimeMillis();
        editor.putLong("saveCodeTime" + countryCode + phoneNo, time).apply();
    }

    public long getToBackgroundTime() {
        return toBackgroundTime;
    }

    public void setToBackgroundTime(long toBackgroundTime) {
        // Stored as a long; loadSettings restores it with default 0.
        this.toBackgroundTime = toBackgroundTime;
        editor.putLong("toBackgroundTime", toBackgroundTime).apply();
    }

    public boolean isJumpOtherApplications() {
        return isJumpOtherApplications;
    }

    public void setJumpOtherApplications(boolean isJumpOtherApplications) {
        this.isJumpOtherApplications = isJumpOtherApplications;
        editor.putBoolean("isJumpOtherApplications", isJumpOtherApplications).apply();
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
        editor.putBoolean("isBackground", isBackground).apply();
    }

    /**
     * Although these fields are declared mid-class, loadSettings still fills isNeedUpdateAction,
     * isNeedUpdateMessage, shouhouContent, shouhouTime and isOpenPush during construction.
     */
    private boolean isNeedUpdateAction;
    private boolean isNeedUpdateMessage;
    private String shouhouContent;
    private long shouhouTime;
    private boolean isOpenPush;//开启推送
    /**
     * The constructor opens this "commondata" store once, before loadSettings reads from it.
     */
    private SharedPreferences prefs;
    /**
     * One Editor is shared by every commondata setter. Each setter calls apply right away, which
     * updates what prefs returns at once and writes the file in the background.
     */
    private SharedPreferences.Editor editor;


    public String getUserType() {
        return userType;
    }

    public void setUserType(String type) {
        // Stored as "usertype"; clearUserInfo resets it to "".
        userType = type;
        editor.putString("usertype", type).apply();
    }

    public boolean isNeedUpdateAction() {
        return isNeedUpdateAction;
    }

    public void setNeedUpdateAction(boolean needUpdateAction) {
        isNeedUpdateAction = needUpdateAction;
        editor.putBoolean("isNeedUpdateAction", needUpdateAction).apply();
    }

    //资讯中心有新消息（同 isNeedUpdateMessage）
    public boolean hasNewNews() {
        // Alias: news state is the isNeedUpdateMessage flag, so both names read and write the same
        // key.
        return isNeedUpdateMessage();
    }

    public void setHasNewNews(boolean hasNew) {
        setNeedUpdateMessage(hasNew);
    }

    //活动中心有新消息（同 isNeedUpdateAction）
    public boolean hasNewActivity() {
        // Alias for the isNeedUpdateAction flag, backed by the key "isNeedUpdateAction".
        return isNeedUpdateAction();
    }

    public void setHasNewActivity(boolean hasNew) {
        setNeedUpdateAction(hasNew);
    }

    public boolean isNeedUpdateMessage() {
        return isNeedUpdateMessage;
    }

    public void setNeedUpdateMessage(boolean needUpdateMessage) {
        isNeedUpdateMessage = needUpdateMessage;
        editor.putBoolean("isNeedUpdateMessage", needUpdateMessage).apply();
    }

    //开启合同温馨提示
    public void setContractTip(boolean isContractTip) {
        // Per-user boolean, e.g. "isContractTipU7".
        String key = "isContractTip" + getInstance().getUserInfo().getUserNo();
        editor.putBoolean(key, isContractTip).apply();
    }

    //开启合同温馨提示
    public boolean isContractTip() {
        String key = "isContractTip" + getInstance().getUserInfo().getUserNo();
        // false when this user never set the tip.
        return prefs.getBoolean(key, false);
    }

    public boolean isOpenPush() {
        return isOpenPush;
    }

    public void setOpenPush(boolean isOpenPush) {
        this.isOpenPush = isOpenPush;
        editor.putBoolean("isOpenPush", isOpenPush).apply();
    }

    /**
     * Only loaded by loadSettings, from "shouhouTime" with default 0.
     */
    public long getShouhouTime() {
        return shouhouTime;
    }

    public String getShouhouContent() {
        return shouhouContent;
    }

    public void setShouhouContent(String shouhouContent) {
        this.shouhouContent = shouhouContent;
        editor.putString("shouhouContent", shouhouContent).apply();
    }

    public void clearShouhouContent() {
        // Removes the key instead of writing null, so a restart also gives null (the loadSettings
        // default) and memory and storage agree.
        editor.remove("shouhouContent").apply();
        shouhouContent = null;
    }

    //截屏时的aes值
    public void setAesBase(String aesBase) {
        // Not cached; stored and read only through prefs.
        editor.putString("aesBase", aesBase).apply();
    }

    //截屏时的aes值
    public String getAesBase() {
        return prefs.getString("aesBase", null);
    }


    //截屏时的aes值
    public void setAesInfo(String aesBase) {
        // The parameter is written under "aesInfo", the key getAesInfo reads.
        editor.putString("aesInfo", aesBase).apply();
    }

    public String getCardTypeInfo() {
        return prefs.getString("CardTypeInfo", null);
    }

    public void setCardTypeInfo(String info) {
        editor.putString("CardTypeInfo", info).apply();
    }

    public String getCardType() {
        // Writes a debug log line on every call.
        Logger.logDebug("xxx", "getCardType");
        // Unlike most per-user keys, the user number is a prefix here: user "U7" gives
        // "U7cardType". The value falls back to "1".
        String key = getInstance().getUserInfo().getUserNo() + "cardType";
        return prefs.getString(key, "1");
    }

    public void setCardType(String info) {
        String key = getInstance().getUserInfo().getUserNo() + "cardType";
        editor.putString(key, info).apply();
    }

    //截屏时的aes值
    public String getAesInfo() {
        return prefs.getString("aesInfo", null);
    }

    //合同
    public void setFirstContracInfo(String info) {
        // Per-user key "firstContracInfo" plus user number; the getter returns null when nothing
        // is stored.
        editor.putString("firstContracInfo" + getUserInfo().getUserNo(), info).apply();
    }

    public String getFirstContracInfo() {
        return prefs.getString("firstContracInfo" + getUserInfo().getUserNo(), null);
    }

    //订单
    public void setFirstOrderInfo(String info) {
        // Per-user; clearUserInfo writes "" here after resetting the user number.
        editor.putString("firstOrderInfo" + getUserInfo().getUserNo(), info).apply();
    }

    public String getFirstOrderInfo() {
        return prefs.getString("firstOrderInfo" + getUserInfo().getUserNo(), null);
    }

    //通知
    public void setFirstSystemMessageInfo(String info) {
        // Per-user key "firstSystemMessageInfo" plus user number; null when absent.
        editor.putString("firstSystemMessageInfo" + getUserInfo().getUserNo(), info).apply();
    }

    public String getFirstSystemMessageInfo() {
        return prefs.getString("firstSystemMessageInfo" + getUserInfo().getUserNo(), null);
    }

    //消息
    public String getFirstMsgInfo() {
        // Per-user; null when absent, "" after clearUserInfo has run for the empty user number.
        return prefs.getString("firstMsgInfo" + getUserInfo().getUserNo(), null);
    }

    public void setFirstMsgInfo(String info) {
        editor.putString("firstMsgInfo" + getUserInfo().getUserNo(), info).apply();
    }

    //记录活动
    public String getFirstActInfo() {
        // Per-user key "firstActInfo" plus user number; clearUserInfo sets it to "".
        return prefs.getString("firstActInfo" + getUserInfo().getUserNo(), null);
    }

    public void setFirstActInfo(String info) {
        editor.putString("firstActInfo" + getUserInfo().getUserNo(), info).apply();
    }


    public boolean isOpenGestureRoad() {
        return isOpenGestureRoad;
    }

    public void setOpenGestureRoad(boolean openGestureRoad) {
        // Cached field and key share the name "isOpenGestureRoad"; loadSettings defaults it to
        // true.
        isOpenGestureRoad = openGestureRoad;
        editor.putBoolean("isOpenGestureRoad", openGestureRoad).apply();
    }

    private boolean isOpenGesturePwd; //是否打开手势密码
    private boolean isOpenGestureRoad;//是否开启手势轨迹


    public boolean isOpenGesturePwd() {
        return isOpenGesturePwd;
    }

    public void setOpenGesturePwd(boolean openGesturePwd) {
        // Defaults to true in loadSettings when never stored.
        isOpenGesturePwd = openGesturePwd;
        editor.putBoolean("isOpenGesturePwd", openGesturePwd).apply();
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        // loadSettings restores it with default false.
        this.loginState = loginState;
        editor.putBoolean("loginState", loginState).apply();
    }

    private boolean loginState;

    private boolean firstLogin;

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        // Defaults to true, so a fresh install reports a first login until false is stored.
        this.firstLogin = firstLogin;
        editor.putBoolean("firstLogin", firstLogin).apply();
    }


    private boolean enterGuide;
    private int versionCode;

    public boolean isEnterGuide() {
        return enterGuide;
    }

    public void setEnterGuide(boolean enterGuide) {
        // Defaults to false when never stored.
        this.enterGuide = enterGuide;
        editor.putBoolean("enterGuide", enterGuide).apply();
    }

    private boolean isClickNew;

    private boolean isClickNew2;

    public boolean isClickCreatMall() {
        return isClickCreatMall;
    }

    public void setClickCreatMall(boolean clickCreatMall) {
        // Stored as "isClickCreatMall"; default false.
        isClickCreatMall = clickCreatMall;
        editor.putBoolean("isClickCreatMall", isClickCreatMall).apply();
    }

    private boolean isClickCreatMall;

    public boolean isClickNew2() {
        return isClickNew2;
    }

    public void setClickNew2(boolean clickNew2) {
        // Default false when never stored.
        isClickNew2 = clickNew2;
        editor.putBoolean("isClickNew2", isClickNew2).apply();
    }

    private boolean isClickNew3;

    public boolean isClickNew3() {
        return isClickNew3;
    }

    public void setClickNew3(boolean clickNew3) {
        // Unlike isClickNew2 and isClickNew4, this flag defaults to true in loadSettings.
        isClickNew3 = clickNew3;
        editor.putBoolean("isClickNew3", isClickNew3).apply();
    }

    private boolean isClickNew4;

    public boolean isClickNew4() {
        return isClickNew4;
    }

    public void setClickNew4(boolean clickNew4) {
        // Default false when never stored.
        isClickNew4 = clickNew4;
        editor.putBoolean("isClickNew4", isClickNew4).apply();
    }

    public int getUnReadMessageCount() {
        // User number is a prefix here: "U7unReadMessageCount". Returns 0 when absent.
        String key = getInstance().getUserInfo().getUserNo() + "unReadMessageCount";
        return prefs.getInt(key, 0);
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        String key = getInstance().getUserInfo().getUserNo() + "unReadMessageCount";
        editor.putInt(key, unReadMessageCount).apply();
    }


    /**
     * loadSettings falls back to "100" when no token is stored.
     */
    private String token;//token

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        // Passing null, as clearUserInfo does, removes the key under the SharedPreferences
        // contract. The field is then null in memory, but loadSettings on the next start returns
        // "100".
        editor.putString("token", token).apply();
    }

    private String prizeList;

    public String getPrizeList() {
        return prizeList;
    }

    public void setPrizeList(String prizeList) {
        // Stored as "prize_list" and restored with default null.
        this.prizeList = prizeList;
        editor.putString("prize_list", prizeList).apply();
    }

    private String areaCode;

    public String getAreaCode() {
        return areaCode;
    }

    //是否有展业权限
    public void setLeader(boolean b) {
        // Not cached; UserInfo2.getRegisterAuth turns this flag into "Y" or "N".
        editor.putBoolean("isleader", b).apply();
    }

    //是否有展业权限
    public boolean isLeader() {
        return prefs.getBoolean("isleader", false);
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        // Put and apply are separate calls on the shared editor, with the same effect as the
        // chained form used elsewhere.
        editor.putString("area_code", areaCode);
        editor.apply();
    }

    private String splashUrl; //启屏广告的图片地址
    private int splashKeepTime; //引导界面停留时间
    private String splashRedirectUrl; //启屏广告的图片跳转地址


    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String url) {
        // loadSettings restores it with default "", not null.
        this.splashUrl = url;
        editor.putString("splashUrl", url);
        editor.apply();
    }

    public int getSplashKeepTime() {
        return splashKeepTime;
    }

    public void setSplashKeepTime(int keepTime) {
        // loadSettings defaults this to 3 when nothing has been stored.
        splashKeepTime = keepTime;
        editor.putInt("splashKeepTime", keepTime);
        editor.apply();
    }

    public String getSplashRedirectUrl() {
        return splashRedirectUrl;
    }

    public void setSplashRedirectUrl(String splashRedirectUrl) {
        // Restored with default "" by loadSettings.
        this.splashRedirectUrl = splashRedirectUrl;
        editor.putString("splashRedirectUrl", splashRedirectUrl);
        editor.apply();
    }

    //提示升级
    public boolean isShowUpgrade() {
        // Per-user flag that defaults to true, so every new user number shows the upgrade prompt
        // until false is stored for it.
        String key = "showUpgrade" + getInstance().getUserInfo().getUserNo();
        return prefs.getBoolean(key, true);
    }

    //提示升级
    public void setShowUpgrade(boolean show) {
        String key = "showUpgrade" + getInstance().getUserInfo().getUserNo();
        editor.putBoolean(key, show).apply();
    }

    /**
     * Runs only from the constructor, so the cached fields are read from disk once per process.
     * Each default below is what the matching getter returns when its key was never written; most
     * booleans default to false, and isClickNew3, both gesture flags, firstLogin and isOpenPush
     * default to true.
     */
    private void loadSettings() {
        versionCode = prefs.getInt("versionCode", -1);
        enterGuide = prefs.getBoolean("enterGuide", false);
        isClickNew = prefs.getBoolean("isClickNew", false);
        isClickNew2 = prefs.getBoolean("isClickNew2", false);
        isClickNew3 = prefs.getBoolean("isClickNew3", true);
        isClickNew4 = prefs.getBoolean("isClickNew4", false);
        isClickCreatMall = prefs.getBoolean("isClickCreatMall", false);
        isClickDataCommit = prefs.getBoolean("clickDataCommit", false);
        token = prefs.getString("token", "100");
        areaCode = prefs.getString("area_code", "ZH");
        prizeList = prefs.getString("prize_list", null);
        firstLogin = prefs.getBoolean("firstLogin", true);
        loginState = prefs.getBoolean("loginState", false);
        isOpenGesturePwd = prefs.getBoolean("isOpenGesturePwd", true);
        isOpenGestureRoad = prefs.getBoolean("isOpenGestureRoad", true);
        splashUrl = prefs.getString("splashUrl", "");
        splashRedirectUrl = prefs.getString("splashRedirectUrl", "");
        splashKeepTime = prefs.getInt("splashKeepTime", 3);
        shouhouContent = prefs.getString("shouhouContent", null);
        shouhouTime = prefs.getLong("shouhouTime", 0);
        isOpenPush = prefs.getBoolean("isOpenPush", true);
        isNeedUpdateMessage = prefs.getBoolean("isNeedUpdateMessage", false);
        isNeedUpdateAction = prefs.getBoolean("isNeedUpdateAction", false);
        isBackground = prefs.getBoolean("isBackground", false);
        isJumpOtherApplications = prefs.getBoolean("isJumpOtherApplications", false);
        toBackgroundTime = prefs.getLong("toBackgroundTime", 0);
        areaVersion = prefs.getInt("area_version", 1);
        bottomKeyBoardH = prefs.getInt("bottomKeyBoardH", 0);
        updateDownProgress = prefs.getInt("updateDownProgress", 0);

        recommender = prefs.getString("tuijianren", null);
        anzhiUser = prefs.getString("anzhiren", null);
        marketChannel = prefs.getString("shichang", null);
        marketChannel1 = prefs.getString("shichang1", null);
        marketChannel2 = prefs.getString("shichang2", null);
        regLevelText = prefs.getString("reg_level_text", null);
        regActiveText = prefs.getString("reg_active_text", null);
        payPwCountdown = prefs.getString("pay_pw_countdown", "1");
        clickTime = prefs.getLong("clickTime", 0);
        // null when no user type was ever stored, replacing the "" field initializer.
        userType = prefs.getString("usertype", null);
    }

    private UserInfo2 userInfo;

    private AppSettings() {
        // The context must be set before UserInfo2 is built, because UserInfo2 reads it from this
        // static field.
        context = MyApplication.getInstance();
        prefs = context.getSharedPreferences("commondata", Context.MODE_PRIVATE);
        // Only one Editor is created; every later setter reuses it.
        editor = prefs.edit();
        // Must run after prefs is assigned, since it reads every cached key from it.
        loadSettings();
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public UserInfo2 getUserInfo() {
        // Built lazily on first use. The second null check inside the lock on the singleton stops
        // two racing threads from each building a UserInfo2.
        if (userInfo == null) {
            synchronized (instance) {
                if (userInfo == null) {
                    userInfo = new UserInfo2();
                }
            }
        }
        return userInfo;
    }

    public UserInfo2 getUserPrefs() {
        // Alias for getUserInfo, returning the same shared object.
        return getUserInfo();
    }

    /**
     * Account data stored in the separate "UserInfo" prefs file, with the same cached-field and
     * write-through setters as AppSettings. Its private constructor means only getUserInfo creates
     * it.
     */
    public static class UserInfo2 {
        private String userNo;
        private String mobile;
        private String nickName;
        private String headUri;
        private String noticeType;
        private String mspId;
        private String chooseMspName;
        private String password;
        private String email;
        private String mall7No;//7天商学院no
        private String activeDate;
        private String isActive;
        private int stage;
        private int pv;
        private String fundToken;
        private String isComplainShow;
        private String isShowFund;
        private String isFamousShow;
        private String ecommerce; //电商页面
        private String shopStatus;//是否开通店铺 0开通 1未开通
        /**
         * Editor over the "UserInfo" file, separate from the commondata editor, so clear() here
         * does not touch commondata keys.
         */
        private SharedPreferences.Editor userPrefsEditor;
        private SharedPreferences userPrefs;

        private UserInfo2() {
            // Reads the static context that the AppSettings constructor set.
            userPrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            userPrefsEditor = userPrefs.edit();
            loadFromPrefs();
        }

        /**
         * Defaults apply only when a key is absent: password "123456", stage 1, pv 100, noticeType
         * "1", isComplainShow and isShowFund "N", isFamousShow "Y", and "" for the rest.
         */
        private void loadFromPrefs() {
            nickName = userPrefs.getString("nickName", "");
            mobile = userPrefs.getString("mobile", "");
            headUri = userPrefs.getString("headUri", "");
            password = userPrefs.getString("password", "123456");
            userNo = userPrefs.getString("no", "");
            email = userPrefs.getString("email", "");
            mall7No = userPrefs.getString("mall7_no", "");
            activeDate = userPrefs.getString("active_date", "");
            isActive = userPrefs.getString("is_active", "");
            stage = userPrefs.getInt("stage", 1);
            pv = userPrefs.getInt("pv", 100);
            noticeType = userPrefs.getString("notice_type", "1");
            mspId = userPrefs.getString("msp_id", "");
            chooseMspName = userPrefs.getString("choose_msp_name", "");
            fundToken = userPrefs.getString("fundToken", "");
            isComplainShow = userPrefs.getString("is_complain_show", "N");
            isShowFund = userPrefs.getString("is_show_fund", "N");
            isFamousShow = userPrefs.getString("is_famous_show", "Y");
            ecommerce = userPrefs.getString("ecommerce", "");
            shopStatus = userPrefs.getString("shopStatus", "");
        }

        /**
         * The in-memory values set here differ from what a reload of the cleared file gives:
         * afterwards pv is 0 and nickName is null, but after a restart they load as 100 and "".
         */
        public void clearUserInfo() {
            noticeType = null;
            mspId = null;
            chooseMspName = null;
            nickName = null;
            headUri = null;
            password = null;
            email = null;
            mall7No = null;
            activeDate = null;
            isActive = null;
            stage = 0;
            pv = 0;
            headUri = null;
            fundToken = null;
            isShowFund = "N";
            isComplainShow = "N";
            isFamousShow = "N";
            ecommerce = null;
            shopStatus = null;
            // Wipes every key in the UserInfo file, including per-user lastVerifyTime and
            // openMyPerformanceTime entries.
            userPrefsEditor.clear().apply();
            // Goes through AppSettings so the commondata "token" key is removed as well.
            AppSettings.getInstance().setToken(null);
            // These two writes happen after the clear, so "no" and "mobile" exist again as "". The
            // calls below build keys from the user number, now "", and so write entries such as
            // "firstActInfo" rather than the previous user's.
            setUserNo("");
            setMobile("");
            instance.setFirstActInfo("");
            instance.setFirstMsgInfo("");
            instance.setFirstOrderInfo("");
            // Stores "" instead of removing the key, unlike clearShouhouContent.
            instance.setShouhouContent("");
            instance.setUserType("");
            // Restores the same values loadSettings and getCountry use as defaults.
            instance.setAreaCode("ZH");
            instance.setCountry("CN");
        }

        public String getEcommerce() {
            return ecommerce;
        }

        public void setEcommerce(String ecommerce) {
            // Stored under "ecommerce"; defaults to "" on load.
            this.ecommerce = ecommerce;
            userPrefsEditor.putString("ecommerce", ecommerce).apply();
        }

        public String getShopStatus() {
            return shopStatus;
        }

        public void setShopStatus(String shopStatus) {
            this.shopStatus = shopStatus;
            // Stored under "shopStatus"; defaults to "" on load and null after clearUserInfo.
            userPrefsEditor.putString("shopStatus", shopStatus).apply();
        }

        public String getFamousShow() {
            return isFamousShow;
        }

        public void setFamousShow(String isFamous) {
            // Stored as "is_famous_show"; defaults to "Y" on load, and clearUserInfo sets it to
            // "N" in memory.
            isFamousShow = isFamous;
            userPrefsEditor.putString("is_famous_show", isFamous).apply();
        }


        public String getShowFund() {
            return isShowFund;
        }

        public void setShowFund(String isShow) {
            // Stored as "is_show_fund"; both load and clear give "N".
            isShowFund = isShow;
            userPrefsEditor.putString("is_show_fund", isShow).apply();
        }

        public String getComplainShow() {
            return isComplainShow;
        }

        public void setComplainShow(String isShow) {
            // Stored as "is_complain_show"; getComplainFlag returns the same field.
            isComplainShow = isShow;
            userPrefsEditor.putString("is_complain_show", isShow).apply();
        }


        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
            userPrefsEditor.putString("nickName", nickName);
            userPrefsEditor.apply();
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
            userPrefsEditor.putString("mobile", mobile);
            userPrefsEditor.apply();
        }

        public String getHeadUri() {
            return headUri;
        }

        public void setHeadUri(String headUri) {
            this.headUri = headUri;
            userPrefsEditor.putString("headUri", headUri);
            userPrefsEditor.apply();
        }

        public String getUserNo() {
            return userNo;
        }

        public void setUserNo(String userNo) {
            this.userNo = userNo;
            // The stored key is "no", and every per-user key in AppSettings is built from this
            // value.
            userPrefsEditor.putString("no", userNo);
            userPrefsEditor.apply();
        }

        public String getNoticeType() {
            return noticeType;
        }

        public void setNoticeType(String noticeType) {
            this.noticeType = noticeType;
            // Returned by getVerifyChannel as well as getNoticeType.
            userPrefsEditor.putString("notice_type", noticeType);
            userPrefsEditor.apply();
        }

        public String getMspId() {
            return mspId;
        }

        public void setMspId(String mspId) {
            this.mspId = mspId;
            userPrefsEditor.putString("msp_id", mspId);
            userPrefsEditor.apply();
        }

        public void setChooseMspName(String varName) {
            this.chooseMspName = varName;
            // No getter exposes this value; it is only stored under "choose_msp_name".
            userPrefsEditor.putString("choose_msp_name", varName);
            userPrefsEditor.apply();
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
            userPrefsEditor.putString("email", email);
            userPrefsEditor.apply();
        }


        public String getMall7No() {
            return mall7No;
        }

        // 以下为调用方使用的其他名称：会员编号、头像、手机、令牌等
        public String getMemberNo() { return userNo; }
        /**
         * Like getMemberNo, this and the next seven getters return userNo unchanged.
         */
        public String getNo() { return userNo; }
        public String getUserId() { return userNo; }
        public String getAccountId() { return userNo; }
        public String getAccount() { return userNo; }
        public String getEmpId() { return userNo; }
        public String getUserCode() { return userNo; }
        public String getUid() { return userNo; }
        public String getMemberId() { return userNo; }
        /**
         * This and getHeadImageUrl return headUri.
         */
        public String getAvatarUrl() { return headUri; }
        public String getHeadImageUrl() { return headUri; }
        /**
         * getPhone and getUserName both return the mobile field.
         */
        public String getPhone() { return mobile; }
        public String getUserName() { return mobile; }
        public String getVerifyChannel() { return noticeType; }
        public String getComplainFlag() { return isComplainShow; }
        /**
         * The token lives in the commondata file, not in UserInfo, so these two getters return the
         * AppSettings token; it is null right after clearUserInfo.
         */
        public String getToken() { return AppSettings.getInstance().getToken(); }
        public String getSessionId() { return AppSettings.getInstance().getToken(); }
        /**
         * Maps the commondata "isleader" flag to "Y" when true and "N" otherwise, including when
         * it was never set.
         */
        public String getRegisterAuth() { return AppSettings.getInstance().isLeader() ? "Y" : "N"; }

        public void clear() {
            // Alias for clearUserInfo.
            clearUserInfo();
        }

        //上次验证支付密码的时间
        public long getLastVerifyTime() {
            // The key joins the prefix and this object's userNo, e.g. "lastVerifyTimeU7". Returns
            // 0 when absent or after clearUserInfo wipes the file.
            return userPrefs.getLong("lastVerifyTime" + userNo, 0);
        }

        public void setLastVerifyTime(long time) {
            userPrefsEditor.putLong("lastVerifyTime" + userNo, time).apply();
        }

        public void setMall7No(String mall7No) {
            this.mall7No = mall7No;
            userPrefsEditor.putString("mall7_no", mall7No).apply();
        }

        public void setActiveDate(String activeDate) {
            this.activeDate = activeDate;
            userPrefsEditor.putString("active_date", activeDate).apply();
        }

        public String getIsActive() {
            return isActive;
        }

        public void setIsActive(String isActive) {
            this.isActive = isActive;
            userPrefsEditor.putString("is_active", isActive).apply();
        }

        public void setStage(int stage) {
            this.stage = stage;
            // Restored with default 1, though clearUserInfo sets it to 0 in memory.
            userPrefsEditor.putInt("stage", stage).apply();
        }

        public int getPv() {
            return pv;
        }

        public void setPv(int pv) {
            this.pv = pv;
            // Restored with default 100, though clearUserInfo sets it to 0 in memory.
            userPrefsEditor.putInt("pv", pv).apply();
        }

        public String getFundToken() {
            return fundToken;
        }

        //展业打开时间
        public void setOpenMyPerformanceTime(long time) {
            // The user number comes through the singleton, which equals this.userNo when this
            // object is the one held by AppSettings. It is stored in the UserInfo file, so
            // clearUserInfo erases it.
            String key = "openMyPerformanceTime" + AppSettings.getInstance().getUserInfo().getUserNo();
            userPrefsEditor.putLong(key, time).apply();
        }

        //展业打开时间
        public long getOpenMyPerformanceTime() {
            String key = "openMyPerformanceTime" + AppSettings.getInstance().getUserInfo().getUserNo();
            // 0 when this user never recorded an opening time.
            return userPrefs.getLong(key, 0);
        }
    }
}
