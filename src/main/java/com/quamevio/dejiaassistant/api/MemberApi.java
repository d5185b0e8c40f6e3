/*
 * Declares the member-account operations that ApiManager.getMemberApi serves through
 * ApiServiceImpl. These cover login, registration, verification codes, addresses, activation,
 * rankings, prizes and lookup data. Each method returns void and reports through its
 * RequestCallback. Most methods put cb first, but getActivateTotalPV puts it last, and
 * thinkAgentReg and thinkAgentRegByInput put it second, so argument order must be checked for each
 * method.
 */
package com.quamevio.dejiaassistant.api;

import android.content.Context;

import com.quamevio.dejiaassistant.bean.ActiveSelectProductInfo;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.XmppAccounts;

public interface MemberApi {

    /**
     * Built from the same expression as MemberRecordApi.memberPath. A class implementing both
     * interfaces must qualify the name to use it.
     */
    String memberPath = XmppAccounts.aspfUrl + "/member";

    void getConsignAddresses(RequestCallback cb);

    void getShopEarnings(RequestCallback cb, int month, int pageCount);

    /**
     * gatherMemberInfo and login are the only methods here that take an Android Context.
     */
    void gatherMemberInfo(RequestCallback cb, Context ctx);

    void loadSplashScreen(RequestCallback cb, String time);

    /**
     * Paged listings take the page number and page size as ints. listMembers and
     * listUnActiveMembers name them currentPage and pageCount.
     */
    void listMembers(RequestCallback cb, String id, int currentPage, int pageCount);

    void listUnActiveMemberOrders(RequestCallback cb, String activeOrCarrier, int productType, int page, String keyword);

    void activateUnActiveMember(RequestCallback cb, String timeTag, String cardCode);

    void getFamousRank(RequestCallback cb, String activeOrder, String source2Code, int nodeType, int pageCount);

    /**
     * ctx comes last here, after sessionId and verification, whereas gatherMemberInfo takes it
     * directly after cb.
     */
    void login(RequestCallback cb, String sessionId, String verification, Context ctx);

    void submitFeedback(RequestCallback cb, String title, String content, String contact);

    void checkVerificationCode(RequestCallback cb, String verification, String type, String telephoneCode, String randomCode);

    void findBackPassword(RequestCallback cb, String card, String email, String telephone,
                          String newPassword, String random);

    void getVerificationCode(RequestCallback cb, String email, String nationCode, String telephone,
                             String keyValue, String validCode, String key);

    void getValidCode(RequestCallback cb, String activeType, String card, String email,
                      String telephone, String keyValue, String validCode, String source2Code, String key);

    void activateAgentReg(RequestCallback cb, String id, String card, String email, String nation,
                          String bankcardCode, String islead, String namebank, String province, String bank, String town);

    /**
     * editConsignAddress repeats this parameter list with an extra id2 inserted after id, and
     * spells the name parameter username instead of userName.
     */
    void addConsignAddress(RequestCallback cb, String id, String userName, String address, String telephone,
                           String nation, String province, String city, String town, String village, String longitude, String latitude);

    /**
     * Three password Strings (pwd1, pwd2 and password) sit near the end, with randomCode last.
     * Since every parameter is a String, a call in the wrong order still compiles.
     */
    void registerAgent(RequestCallback cb, String agentType, String address, String bankcard, String bankcardCode,
                       String email, String ename, String islead, String namebank, String pwd1, String pwd2, String password, String randomCode);

    void getMemberDetail(RequestCallback cb, String telephone, boolean flag);

    /**
     * Takes an ActiveSelectProductInfo object instead of separate fields, and puts cb last.
     */
    void getActivateTotalPV(String agentType, ActiveSelectProductInfo info, RequestCallback cb);

    void thinkAgentReg(String cardCode, RequestCallback cb, String telephoneCode, String randomCode);

    void getFeedbackQuestions(RequestCallback cb);

    void getUserAgreement(RequestCallback cb, String id);

    void listUnActiveMembers(RequestCallback cb, String timeTag, int currentPage, int pageCount);

    void getAgentTotalPV(RequestCallback cb, String idtype, String id);

    void checkPayPassword(RequestCallback cb, String folderType, String id, String pwd);

    /**
     * Shares its name with MemberRecordApi.getDailySettlement but takes four Strings instead of
     * two ints. A class implementing both interfaces therefore has two overloads.
     */
    void getDailySettlement(RequestCallback cb, String sign, String sign2, String sign3, String sign4);

    /**
     * getBagCoupon, checkTelBind and checkEmailBind all take an informtype String directly after
     * cb.
     */
    void getBagCoupon(RequestCallback cb, String informtype, String lon, String lat, String range, String oldtime);

    /**
     * Unlike registerAgent, this takes both password and repassword but no randomCode.
     */
    void registerNormal(RequestCallback cb, String telephone, String email, String password, String repassword, String bankcard, String bankcardCode);

    /**
     * The seven values are passed by position as v through v7, after id.
     */
    void completeRegistrationInfo(RequestCallback cb, String id, String v, String v2, String v3, String v4, String v5, String v6, String v7);

    void editConsignAddress(RequestCallback cb, String id, String id2, String username, String address, String telephone, String nation, String province, String city, String town, String village, String longitude, String latitude);

    void thinkAgentRegByInput(String orderTag, RequestCallback cb, String telephoneCode, String randomCode);

    void getPrizeHistory(RequestCallback cb);

    void deleteUnActiveMember(RequestCallback cb, String orderTag);

    void getFamousList(RequestCallback cb, String id, String source2Code);

    void confirmAmount(RequestCallback cb, String signId, String pwd, String time);

    void getPerformance(RequestCallback cb);

    void getBaseInfo(RequestCallback cb, String agentCard);

    void searchFamous(RequestCallback cb, String filter, String nodeCode);

    void getActiveOrderList(RequestCallback cb);

    void deleteConsignAddress(RequestCallback cb, String id);

    void getRelatedOrders(RequestCallback cb, String id, String name);

    void getAllPrizes(RequestCallback cb);

    void checkTelBind(RequestCallback cb, String informtype);

    void endDeliver(RequestCallback cb, String signId, String pwd);

    void getLanguageChoices(RequestCallback cb);

    void checkEmailBind(RequestCallback cb, String informtype);

    void findMarket(RequestCallback cb, String marketCode, String marketName);

    void updateMyInfo(RequestCallback cb);

    void getProvinceCity(RequestCallback cb, String areaCode);

    void getDictionary(RequestCallback cb);

    void getCardStatus(RequestCallback cb, String cardCode);

    void getValidCodePic(RequestCallback cb);

    void getMyPrize(RequestCallback cb, String time);

    void getExpires(RequestCallback cb);

    void getUpgrade(RequestCallback cb, String MemberType);

    void getViewPV(RequestCallback cb);
}
