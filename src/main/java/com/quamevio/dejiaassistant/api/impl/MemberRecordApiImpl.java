/*
 * Builds and sends the member-account requests of the app: profile, level and upgrade, orders,
 * wallet, bank cards, coupons, contact binding and after-sales service. Every method follows the
 * same path. It joins the shared memberPath prefix to an endpoint suffix, creates a JsonRequest
 * around the caller's callback and fills a JSONObject body. It then calls send with a numeric
 * code, the URL, an entity class for the reply and the body. The methods return nothing, so any
 * reply is handled through JsonRequest and the RequestCallback. Most bodies start with the member
 * number read from AppSettings at call time, and a JSONException while building a body is printed
 * without sending the request.
 */
package com.quamevio.dejiaassistant.api.impl;

import com.quamevio.dejiaassistant.api.MemberRecordApi;
import com.quamevio.dejiaassistant.entity.BankEntity;
import com.quamevio.dejiaassistant.entity.BankSimpleEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CardTicketEntity;
import com.quamevio.dejiaassistant.entity.GrantsInfoEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.MyInfoEntity;
import com.quamevio.dejiaassistant.entity.MyPayrollDetailEntity;
import com.quamevio.dejiaassistant.entity.OrderListEntity;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity;
import com.quamevio.dejiaassistant.entity.ServiceOrderEntity;
import com.quamevio.dejiaassistant.entity.ServiceProcessDetailEntity;
import com.quamevio.dejiaassistant.entity.ServiceProcessListEntity;
import com.quamevio.dejiaassistant.entity.StageEntity;
import com.quamevio.dejiaassistant.entity.UpgradeAndRegOrderEntity;
import com.quamevio.dejiaassistant.entity.WalletDetailEntity;
import com.quamevio.dejiaassistant.entity.WalletEntity;
import com.quamevio.dejiaassistant.entity.WuLiuQueryEntity;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * memberPath is not declared in this class; since it is used unqualified and the class extends
 * nothing, it is inherited through MemberRecordApi. Every method passes a different numeric code
 * to send, ranging from 30 to 242.
 */
public class MemberRecordApiImpl implements MemberRecordApi {

    /**
     * Sends the tel argument as no instead of reading the stored member number, and hands
     * MyInfoEntity to send as the reply class.
     */
    @Override
    public void getMyInfo(RequestCallback callback, String tel) {
        try {
            String url = memberPath + "/myinfo";
            // A fresh JsonRequest is created on every call and bound to the given callback, so
            // separate calls share no request object.
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", tel);
            request.send(30, url, MyInfoEntity.class, params);
        } catch (JSONException e) {
            // A failure while filling the body is only printed: send is never reached, so no
            // request goes out for this call.
            e.printStackTrace();
        }
    }

    @Override
    public void getLevel(RequestCallback callback) {
        try {
            String url = memberPath + "/level";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            // The member number is fetched from AppSettings each time rather than cached here, so
            // the request carries whichever user is stored at that moment.
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            request.send(31, url, StageEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payType argument is sent under the order_no key, and the reply is typed only as the base
     * BaseEntity.
     */
    @Override
    public void requestUpgrade(RequestCallback callback, String payType) {
        try {
            String url = memberPath + "/upgrade";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_no", payType);
            request.send(32, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same URL and the same body as getUpgradeAndRegOrders, with order_type fixed to the
     * two codes 1 and 4 joined by a comma. Only the send code (40 here, 33 there) and the reply
     * class differ.
     */
    @Override
    public void getUpgradeOrders(RequestCallback callback, int page, int count) {
        try {
            String url = memberPath + "/upgrade/orders";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            // The order types are a fixed comma-separated list, not taken from the caller.
            params.put("order_type", "1,4");
            params.put("page_no", page);
            params.put("page_size", count);
            request.send(40, url, OrderListEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getUpgradeOrders; use this one when the reply should be typed as
     * UpgradeAndRegOrderEntity under code 33.
     */
    @Override
    public void getUpgradeAndRegOrders(RequestCallback callback, int page, int count) {
        try {
            String url = memberPath + "/upgrade/orders";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_type", "1,4");
            params.put("page_no", page);
            params.put("page_size", count);
            request.send(33, url, UpgradeAndRegOrderEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * orderType and filter go out unchanged as order_type and order_status. page and count are
     * sent as given with no range check, so a page of 0 or a negative count reaches the server as
     * is.
     */
    @Override
    public void getOrders(RequestCallback callback, String orderType, String filter, int page, int count) {
        try {
            String url = memberPath + "/orders";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_type", orderType);
            params.put("order_status", filter);
            params.put("page_no", page);
            params.put("page_size", count);
            request.send(34, url, OrderListEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one order by its number and type; both strings are sent verbatim alongside the
     * member number.
     */
    @Override
    public void getOrder(RequestCallback callback, String orderNo, String orderType) {
        try {
            String url = memberPath + "/order";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_type", orderType);
            params.put("order_no", orderNo);
            request.send(35, url, OrderSingleEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The orderType argument travels as order_status, not order_type, so whatever the caller
     * passes here is sent to the server as a status value.
     */
    @Override
    public void confirmOrder(RequestCallback callback, String orderNo, String orderType) {
        try {
            String url = memberPath + "/order_confirm";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_no", orderNo);
            params.put("order_status", orderType);
            request.send(105, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the member number is sent; the reply is typed as WalletEntity.
     */
    @Override
    public void getWallet(RequestCallback callback) {
        try {
            String url = memberPath + "/wallet";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            request.send(42, url, WalletEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The new nickname is forwarded unchanged under nick_name; nothing here trims or checks its
     * length.
     */
    @Override
    public void updateNickname(RequestCallback callback, String nickname) {
        try {
            String url = memberPath + "/nickname_edit";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("nick_name", nickname);
            request.send(43, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both passwords pass through NetworkUtil.encryptPassword before entering the body, so the
     * plain text is never placed in params. The verification code and its session id are sent
     * unchanged as check_code and sessionid.
     */
    @Override
    public void updateLoginPassword(RequestCallback callback, String oldPassword, String newPassword, String secCode, String secSign) {
        try {
            String url = memberPath + "/log_pwd_update";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("old_log_pwd", NetworkUtil.encryptPassword(oldPassword));
            params.put("new_log_pwd", NetworkUtil.encryptPassword(newPassword));
            params.put("check_code", secCode);
            params.put("sessionid", secSign);
            request.send(44, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as updateLoginPassword, but with the pay-password keys and code 45. secCode and
     * secSign are sent together as one verification pair.
     */
    @Override
    public void updatePayPassword(RequestCallback callback, String oldPassword, String newPassword, String secCode, String secSign) {
        try {
            String url = memberPath + "/pay_pwd_update";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("old_pay_pwd", NetworkUtil.encryptPassword(oldPassword));
            params.put("new_pay_pwd", NetworkUtil.encryptPassword(newPassword));
            params.put("check_code", secCode);
            params.put("sessionid", secSign);
            request.send(45, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the pay password without the old one: the identity card number under card_no and the
     * verification pair are sent instead. Only the new password is encrypted.
     */
    @Override
    public void retrievePayPassword(RequestCallback callback, String idCardNo, String newPassword, String secCode, String secSign) {
        try {
            String url = memberPath + "/pay_pwd_retrieve";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("card_no", idCardNo);
            params.put("pay_pwd", NetworkUtil.encryptPassword(newPassword));
            params.put("check_code", secCode);
            params.put("sessionid", secSign);
            request.send(46, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * filter selects the record kind under type; page and count are forwarded unchanged, as in the
     * other paged calls.
     */
    @Override
    public void getWalletDetail(RequestCallback callback, String filter, int page, int count) {
        try {
            String url = memberPath + "/wallet_detail";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("type", filter);
            params.put("page_no", page);
            params.put("page_size", count);
            request.send(48, url, WalletDetailEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the member number is sent; the reply class here is BankEntity, unlike the
     * BankSimpleEntity used by getBankList.
     */
    @Override
    public void getBanksView(RequestCallback callback) {
        try {
            String url = memberPath + "/banks_view";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            request.send(51, url, BankEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The seven caller strings map one to one onto bank fields: bankBranchName goes under
     * subbank_name, and province and cityName become the first and second region levels. A null
     * argument makes JSONObject.put drop that key instead of sending null. The reply is typed as
     * MapEntity rather than BaseEntity.
     */
    @Override
    public void addBank(RequestCallback callback, String accountNo, String accountName, String bankName, String bankBranchName, String bankType, String province, String cityName) {
        try {
            String url = memberPath + "/bank_add";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("bank_account_no", accountNo);
            params.put("bank_account_name", accountName);
            params.put("bank_name", bankName);
            params.put("subbank_name", bankBranchName);
            params.put("bank_account_type", bankType);
            params.put("province_lv1_name", province);
            params.put("province_lv2_name", cityName);
            request.send(52, url, MapEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * bankId is forwarded as user_bank_id; the reply is a plain BaseEntity status.
     */
    @Override
    public void deleteBank(RequestCallback callback, String bankId) {
        try {
            String url = memberPath + "/bank_delete";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("user_bank_id", bankId);
            request.send(53, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type goes under coupon_type; paging values are forwarded unchanged.
     */
    @Override
    public void getBagCoupons(RequestCallback callback, String type, int page, int count) {
        try {
            String url = memberPath + "/bag";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("coupon_type", type);
            params.put("page_no", page);
            params.put("page_size", count);
            request.send(54, url, CardTicketEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both verification pairs and the new address are sent exactly as given; nothing here checks
     * the address format or compares the two pairs.
     */
    @Override
    public void bindEmail(RequestCallback callback, String secCode1, String secSign1,
                          String secCode2, String secSign2, String email) {
        try {
            String url = memberPath + "/email_bind";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());

//            old_check_code 原邮箱验证码
//            old_sessionid 原邮箱验证码sessionid
//            check_code 新邮箱验证码
//            sessionid 新邮箱验证码sessionid
//            e_mail 绑定的新邮箱

            params.put("old_check_code", secCode1);
            params.put("old_sessionid", secSign1);
            params.put("check_code", secCode2);
            params.put("sessionid", secSign2);
            params.put("e_mail", email);
            request.send(55, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the email binding pattern and adds the identity card number and the gtCenter value
     * under msp_id. The reply is only a BaseEntity status.
     */
    @Override
    public void bindTel(RequestCallback callback, String secCode1, String secSign1, String secCode2, String secSign2, String idCard, String tel, String gtCenter) {
        try {
            String url = memberPath + "/tel_bind";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());

//            old_check_code 原手机验证码
//            old_sessionid 原手机验证码sessionid
//            check_code 新手机验证码
//            sessionid 新手机验证码sessionid
//            card_no 身份证号码
//            mobile_tel 绑定的新手机号码
//            msp_id 归属地中心号码

            params.put("old_check_code", secCode1);
            params.put("old_sessionid", secSign1);
            params.put("check_code", secCode2);
            params.put("sessionid", secSign2);
            params.put("card_no", idCard);
            params.put("mobile_tel", tel);
            params.put("msp_id", gtCenter);
            request.send(57, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles the after-sales application from the caller's values. combined_no and service_pic
     * are the only keys that are added conditionally.
     */
    @Override
    public void applyService(RequestCallback callback, String no, String orderType, String goodsCode, String combinedNo, String goodsCodeRms, String applyType, String applyCount, String applyExtra, String applyReason, String serviceComment, List<String> serviceImages, String serviceType, String addressId) {
        try {
            String url = memberPath + "/order/service_apply";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
//            no	当前登录用户手机
//            order_no	订单号
//            order_type	订单类型
//            goods_code	Spu
//            combined_no	组合套装单号
//            goods_coderms	Sku
//            apply_type	申请售后类型
//            apply_count	售后商品数量
//            apply_reason	售后原因
//            service_comment	售后问题描述
//            service_pic	图片多个以逗号分隔
//            address_id	退货地址id
            params.put("service_type", serviceType);

            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_no", no);
            params.put("order_type", orderType);
            params.put("goods_code", goodsCode);
            // combined_no is added only when StringUtil.isEmpty reports the value as not empty;
            // otherwise the key is absent from the body rather than sent blank.
            if (!StringUtil.isEmpty(combinedNo)) {
                params.put("combined_no", combinedNo);
            }
            params.put("goods_coderms", goodsCodeRms);
            params.put("apply_type", applyType);
            params.put("apply_count", applyCount);
            params.put("apply_reason", applyReason);
            params.put("service_comment", serviceComment);
            params.put("address_id", addressId);

            // Joins the images into one comma-separated string. The loop appends a comma after
            // every entry, and substring then drops the last character: [a.png, b.png] builds
            // a.png,b.png, at 12 characters and trims it to 11. The size check keeps the buffer
            // non-empty, so length minus one is never negative. A null or empty list leaves
            // service_pic out.
            if (serviceImages != null && serviceImages.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (String image : serviceImages) {
                    buffer.append(image).append(",");
                }
                params.put("service_pic", buffer.substring(0, buffer.length() - 1));
            }

            request.send(84, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the return-shipment details for a service case. This body carries no member number and
     * uses pic rather than service_pic for the joined images.
     */
    @Override
    public void submitServiceLogistic(RequestCallback callback, String sId, String serviceNo, String logisticNo, String logisticCompanyName, String memo, List<String> images, String addressID) {
        try {
            String url = memberPath + "/order/service_logistic";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
//            ser_det_id	售后ID
//            service_no	售后单号
//            logistic_no	物流单号
//            logistic_name  物流公司
//            comments	备注
//            address_id 收货地址
//            pic   售后图片拼接
            params.put("service_no", serviceNo);
            params.put("logistic_no", logisticNo);
            params.put("logistic_name", logisticCompanyName);
            params.put("comments", memo);
            params.put("address_id", addressID);
            params.put("ser_det_id", sId);

            // Same join as in applyService: a comma goes after each entry and the last one is
            // removed, so a single image x.jpg is sent as x.jpg with no comma.
            if (images != null && images.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (String image : images) {
                    buffer.append(image).append(",");
                }
                params.put("pic", buffer.substring(0, buffer.length() - 1));
            }
            request.send(81, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the same fields as submitServiceLogistic minus address_id, under code 106 and the
     * update_logistic endpoint.
     */
    @Override
    public void updateServiceLogistic(RequestCallback callback, String sId, String serviceNo, String logisticNo, String logisticName, String comments, List<String> images) {
        try {
            String url = memberPath + "/order/update_logistic";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
//            ser_det_id	售后ID
//            service_no	售后单号
//            logistic_no	物流单号
//            logistic_name  物流公司
//            comments	备注
//            pic   售后图片拼接
            params.put("ser_det_id", sId);
            params.put("service_no", serviceNo);
            params.put("logistic_no", logisticNo);
            params.put("logistic_name", logisticName);
            params.put("comments", comments);

            if (images != null && images.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (String image : images) {
                    buffer.append(image).append(",");
                }
                params.put("pic", buffer.substring(0, buffer.length() - 1));
            }
            request.send(106, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no parameter here is a service number, sent as service_no; the member number still comes
     * from AppSettings.
     */
    @Override
    public void getServiceDetail(RequestCallback callback, String no) {
        try {
            String url = memberPath + "/order/service_view";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("service_no", no);
            request.send(82, url, ServiceProcessDetailEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same paging pair as the other list calls, sent to service_process with code 63 and
     * typed as ServiceProcessListEntity.
     */
    @Override
    public void getServiceProcessList(RequestCallback callback, int pageNo, int pageSize) {
        try {
            String url = memberPath + "/order/service_process";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("page_no", pageNo);
            params.put("page_size", pageSize);
            request.send(63, url, ServiceProcessListEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as getServiceProcessList; only the endpoint, the code 64 and the reply class
     * ServiceOrderEntity differ.
     */
    @Override
    public void getServiceOrderList(RequestCallback callback, int pageNo, int pageSize) {
        try {
            String url = memberPath + "/order/service_list";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("page_no", pageNo);
            params.put("page_size", pageSize);
            request.send(64, url, ServiceOrderEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no parameter is an order number and deliveryCode is the logistics number; the reply is
     * typed as WuLiuQueryEntity.
     */
    @Override
    public void getOrderLogistic(RequestCallback callback, String no, String deliveryCode) {
        try {
            String url = memberPath + "/order_logistic";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_no", no);
            params.put("logistic_no", deliveryCode);
            request.send(86, url, WuLiuQueryEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged request under code 200, with the reply typed as MyPayrollDetailEntity.
     */
    @Override
    public void getDailySettlement(RequestCallback callback, int pageNo, int pageSize) {
        try {
            String url = memberPath + "/daily_settlement";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("page_no", pageNo);
            params.put("page_size", pageSize);
            request.send(200, url, MyPayrollDetailEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * amount is a double put straight into the body. JSONObject.put rejects NaN or infinite
     * doubles with JSONException, which lands in the catch below and stops the request. pay_type
     * is always 1, whatever the caller passes.
     */
    @Override
    public void extractWallet(RequestCallback callback, double amount, String bankId, String payPwd, String serialNo, String noticeType, String sendWay, String serialType) {
        try {
            String url = memberPath + "/wallet_extract";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("amount", amount);
            params.put("card_info_no", bankId);
            // Only the encrypted form of the pay password is placed in the body.
            params.put("pay_pwd", NetworkUtil.encryptPassword(payPwd));
            params.put("pay_type", "1");

            params.put("key_value", serialNo);//动态验证码
            params.put("notice_type", noticeType);//短信邮箱
            params.put("notice_obj", sendWay);//手机号或邮箱
            // serialType goes under key_type alongside the dynamic-code values above it; all four
            // are forwarded unchanged.
            params.put("key_type", serialType);
            request.send(56, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors extractWallet but targets another member: memberTel goes under no2 next to the
     * sender's own number under no, and transferComment goes under comments. Sent with code 58.
     */
    @Override
    public void transferWallet(RequestCallback callback, double amount, String memberTel, String payPwd, String transferComment, String serialNo, String noticeType, String sendWay, String serialType) {
        try {
            String url = memberPath + "/wallet_transfer";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("amount", amount);
            params.put("no2", memberTel);
            params.put("pay_pwd", NetworkUtil.encryptPassword(payPwd));
            params.put("pay_type", "1");
            params.put("comments", transferComment);

            params.put("key_value", serialNo);//动态验证码
            params.put("notice_type", noticeType);//短信邮箱
            params.put("notice_obj", sendWay);//手机号或邮箱
            params.put("key_type", serialType);
            request.send(58, url, BaseEntity.class, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the coupon code is sent, with no member number in the body; the reply is typed as
     * MapEntity.
     */
    @Override
    public void redeemCoupon(RequestCallback callback, String code) {
        try {
            String url = memberPath + "/bag/ticket";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("coupon_code", code);
            request.send(60, url, MapEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter named url holds the picture address sent as user_pic, so the endpoint address
     * is kept in url2. Mixing the two up would send the endpoint as the picture.
     */
    @Override
    public void updateUserPic(RequestCallback callback, String url) {
        try {
            String url2 = memberPath + "/pic_edit";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("user_pic", url);
            request.send(61, url2, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cancel reason is a fixed text written into the body, not a value the caller can supply.
     */
    @Override
    public void cancelOrder(RequestCallback callback, String orderNo) {
        try {
            String url = memberPath + "/order_cancel";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
//            no	当前登录用户手机
//            order_no	订单号
//            cancel_comment	取消原因
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("order_no", orderNo);
            params.put("cancel_comment", "没啥好填的");
            request.send(62, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only apply_type with no member number; the reply is typed as MapEntity.
     */
    @Override
    public void getServiceReasons(RequestCallback callback, String serviceType) {
        try {
            String url = memberPath + "/order/service_reason";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("apply_type", serviceType);
            request.send(99, url, MapEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * pay_type is fixed to 1, while the caller's payType goes under process_type and payMainSub
     * under pay_source. payMoney arrives as a string here, unlike the double amount of the wallet
     * calls.
     */
    @Override
    public void payService(RequestCallback callback, String serviceNo, String payMoney, String payPwd, String payType, String payMainSub) {

        try {
            String url = memberPath + "/order/service_alipay";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("service_no", serviceNo);
            params.put("pay_type", "1");
            params.put("pay_pwd", NetworkUtil.encryptPassword(payPwd));
            params.put("amount", payMoney);
            params.put("process_type", payType);
            params.put("pay_source", payMainSub);
            request.send(66, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * applyNo is the service number of the case and is sent as service_no.
     */
    @Override
    public void cancelService(RequestCallback callback, String applyNo) {
        try {
            String url = memberPath + "/order/service_cancel";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("service_no", applyNo);
            request.send(67, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same body as cancelService; only the endpoint and the code 68 differ.
     */
    @Override
    public void closeService(RequestCallback callback, String applyNo) {
        try {
            String url = memberPath + "/order/service_close";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            params.put("service_no", applyNo);
            request.send(68, url, BaseEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only the member number is sent; the reply is typed as BankSimpleEntity rather than the
     * BankEntity of getBanksView.
     */
    @Override
    public void getBankList(RequestCallback callback) {
        try {
            String url = memberPath + "/banks";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            request.send(69, url, BankSimpleEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body holds just the member number; 242 is the highest send code used in this class.
     */
    @Override
    public void getGrantsInfo(RequestCallback callback) {
        try {
            String url = memberPath + "/grants/info";
            JsonRequest request = new JsonRequest(callback);
            JSONObject params = new JSONObject();
            params.put("no", AppSettings.getInstance().getUserInfo().getMemberNo());
            request.send(242, url, GrantsInfoEntity.class, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
