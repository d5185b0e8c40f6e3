/*
 * Lets screens reach wallet, order, bank and service records through
 * ApiManager.getMemberRecordApi() without naming the implementing class. Every method returns void
 * and takes cb as its first parameter. Paging arguments are ints, but their names vary: pageNum
 * and pageSize, start and end, or recordNum and totleSize.
 */
package com.quamevio.dejiaassistant.api;

import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.XmppAccounts;

import java.util.List;

/**
 * Wallet, order, bank and service-request calls, each answered through cb. ApiManager supplies
 * MemberRecordApiImpl. memberPath equals MemberApi.memberPath and is fixed once the interface
 * initializes.
 */
public interface MemberRecordApi {
    /**
     * A class implementing both this interface and MemberApi inherits two memberPath fields, so it
     * must qualify the name to avoid an ambiguous reference.
     */
    String memberPath = XmppAccounts.aspfUrl + "/member";

    void getLevel(RequestCallback cb);

    /**
     * amount is a double here and in transferWallet, while applyService and payService pass money
     * as Strings. A double cannot hold most decimal fractions exactly; 0.1, for example, is stored
     * as an approximation.
     */
    void extractWallet(RequestCallback cb, double amount, String bank, String bankCode, String useName,
                       String uptime, String serviceTel, String rate);

    void transferWallet(RequestCallback cb, double amount, String payName, String pwd, String sign,String bankCardCode,
                        String bank, String bankUserName, String serviceTel);

    void getUpgradeOrders(RequestCallback cb, int getType, int pageSize);

    void getMyInfo(RequestCallback cb, String token);

    void getWalletDetail(RequestCallback cb, String type, int start, int end);

    void getOrder(RequestCallback cb, String number, String type);

    void getOrders(RequestCallback cb, String status, String type, int pageNum, int pageSize);

    void updateLoginPassword(RequestCallback cb, String oldPassword, String mobile, String captcha, String newPassword);

    void bindEmail(RequestCallback cb, String mobile, String email, String captcha, String ename, String numberType);

    /**
     * Puts list last, after logisticsServiceTime, whereas submitServiceLogistic puts list before
     * logisticsServiceTime. Both are positional, so each call must follow its own signature.
     */
    void updateServiceLogistic(RequestCallback cb, String order, String logisticsServiceDate, String comment, String type, String logisticsServiceTime, List<String> list);

    void submitServiceLogistic(RequestCallback cb, String order, String source1, String logisticsServiceDate, String comment, String numberType, List<String> list, String logisticsServiceTime);

    void addBank(RequestCallback cb, String bankCardCode, String bankName, String username, String bankAddress, String bankId, String numberType, String type);

    /**
     * payUrl is the only List parameter here; every other argument, money included, is a String.
     */
    void applyService(RequestCallback cb, String orderNum, String oid, String money, String reason, String linkPhone, String income, String addr, String upDesc, String downDesc, String detail, List<String> payUrl, String routeType, String routeDesc);

    void getWallet(RequestCallback cb);

    void getServiceProcessList(RequestCallback cb, int pageNum, int pageSize);

    void requestUpgrade(RequestCallback cb, String number);

    void getBagCoupons(RequestCallback cb, String verifyUse, int pageNum, int pageSize);

    void getOrderLogistic(RequestCallback cb, String orderSn,String shopType);

    /**
     * updatePayPassword and retrievePayPassword take identical parameters (mobile, captchaCode,
     * captcha, password), so only the choice of method tells the implementation which flow is
     * meant.
     */
    void updatePayPassword(RequestCallback cb, String mobile, String captchaCode, String captcha, String password);

    void payService(RequestCallback cb, String newStatus, String payAmount, String payNumber, String payMethodNo, String orderSn);

    /**
     * bindTel and confirmOrder both begin with spinyurl and str after cb.
     */
    void bindTel(RequestCallback cb, String spinyurl, String str, String sys, String unix, String tdsource, String shebeiID, String ver);

    void getBanksView(RequestCallback cb);

    void getServiceOrderList(RequestCallback cb, int pageNum, int pageSize);

    void updateNickname(RequestCallback cb, String nickName);

    void confirmOrder(RequestCallback cb, String spinyurl, String str);

    void retrievePayPassword(RequestCallback cb, String mobile, String captchaCode, String captcha, String password);

    void getBankList(RequestCallback cb);

    /**
     * Differs from MemberApi.getDailySettlement, which takes four Strings. This version takes two
     * ints, recordNum and totleSize.
     */
    void getDailySettlement(RequestCallback cb, int recordNum, int totleSize);

    void deleteBank(RequestCallback cb, String id);

    void getGrantsInfo(RequestCallback cb);

    /**
     * Takes the same parameter list as getUpgradeOrders.
     */
    void getUpgradeAndRegOrders(RequestCallback cb, int getType, int pageSize);

    void getServiceDetail(RequestCallback cb, String orderSn);

    void redeemCoupon(RequestCallback cb, String discountNumber);

    void updateUserPic(RequestCallback cb, String userPassportUrl);

    void cancelOrder(RequestCallback cb, String id);

    void getServiceReasons(RequestCallback cb, String sign);

    void cancelService(RequestCallback cb, String orderSn);

    void closeService(RequestCallback cb, String orderSn);
}
