/*
 * Declares the contract-account operations (withdrawal, transfer, recharge, usage details and
 * messages) that ApiManager.getContractApiAlt serves through ContractApiImpl. Every method returns
 * void and takes a RequestCallback first, so any result reaches the caller only through cb.
 */
package com.quamevio.dejiaassistant.api;

import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.XmppAccounts;

public interface ContractApi {
    /**
     * Interface fields are implicitly public static final. This one is built once from
     * XmppAccounts.aspfUrl when the interface initializes.
     */
    String contractPath = XmppAccounts.aspfUrl + "/contract";

    void loadRenegeInfo(RequestCallback cb);

    void loadContractInfo(RequestCallback cb, String account);

    void loadAssigneeDetail(RequestCallback cb, String no, String transNo);

    void loadUseDetails(RequestCallback cb, String no, String contChangeType, int pageNo, int pageSize);

    void getSafeCode(RequestCallback cb, String account, String keyVersion, String vCode);

    void loadMessages(RequestCallback cb, String userId, String msgId, String type, int size);

    /**
     * applyRenege and applyTransfer end with the same five String parameters in the same order,
     * payPwd through keyType. Because every parameter is a String, a call with swapped arguments
     * still compiles.
     */
    void applyRenege(RequestCallback cb, String no, String userBankId, String withdrawAmount, String payType,
                     String payPwd, String keyValue, String noticeType, String noticeObj, String keyType);

    void applyTransfer(RequestCallback cb, String no, String transInNo, String transAmount, String comments, String payType,
                       String payPwd, String keyValue, String noticeType, String noticeObj, String keyType);

    void loadRechargeAmounts(RequestCallback cb);

    void submitRecharge(RequestCallback cb, String amount);

    void countRenege(RequestCallback cb, String no, String withdrawAmount);

    void recharge(RequestCallback cb, String rechargeAmount, String refSn, String payPwd);

    void loadSystemMessages(RequestCallback cb, String userId, String msgId, String type, int size);

    void dealAssignee(RequestCallback cb, String no, String transNo, String accept);

}
