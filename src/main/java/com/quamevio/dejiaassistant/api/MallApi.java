/*
 * Declares the shopping operations that ApiManager.getMallApi serves through ShopService: goods
 * and combined listings, the cart, checkout, coupons and shop setup. Every method returns void and
 * takes the RequestCallback first. Checkout has two parallel sets of methods. The cart set is
 * requestCar, confirmCar, requestCarGetMoney and submitCar. The single-item set is
 * confirmImmediate, requestImmediateGetMoney and submitImmediate. submitCar, submitImmediate and
 * requestCarGetMoney also take a List of GetMoneyParams.
 */
package com.quamevio.dejiaassistant.api;

import com.quamevio.dejiaassistant.entity.GetMoneyParams;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.XmppAccounts;

import java.util.List;

public interface MallApi {

    /**
     * These constants are public static final and are fixed from XmppAccounts.aspfUrl when the
     * interface initializes.
     */
    String mallPath = XmppAccounts.aspfUrl + "/mall";
    String ecommercePath = XmppAccounts.aspfUrl + "/ecommerce";
    /**
     * Duplicates HomepageApi.shopPath, so a class implementing both interfaces must qualify the
     * name.
     */
    String shopPath = XmppAccounts.aspfUrl + "/shop";

    void requestRecommend(RequestCallback cb);

    void requestCombinedDetail(RequestCallback cb, String id);

    void requestGoodDetail(RequestCallback cb, String id, String type);

    void requestGoodsList(RequestCallback cb, String filter, String key, String type);


    /**
     * Money, prices and ids are passed as Strings throughout, so the compiler cannot catch an
     * argument placed in the wrong position.
     */
    void payCarByAlipay(RequestCallback cb, String money, String address, String consignCase, String filenumber);

    void addToCar(RequestCallback cb, String shopName, String shopType, String retailPrice, String imageUrl, String goodsName);

    void relevanceShop(RequestCallback cb, String consignCode, String unionCode, String isReturn, String proCode,
                       String shopName, String sName);

    void updateAddress(RequestCallback cb, String consignCode, String provinceCode, String cityCode, String areaCode, String address, String zipCode, String consigneeName);

    /**
     * Takes the cart fields in the order proIds, proNums, commoditySignId, carIds. editCar expects
     * proNums, cartIds, commoditySignIds instead, so each call must follow its own method's order.
     */
    void submitCar(RequestCallback cb, String proIds, String proNums, String commoditySignId, String carIds,
                   List<GetMoneyParams> params, String pwd);

    void submitImmediate(RequestCallback cb, String proId, String proNum, List<GetMoneyParams> params,
                         String pwd, String signId, String source2Code);

    void requestCarGetMoney(RequestCallback cb, String couponIds, List<GetMoneyParams> params, String source2Code);

    void requestCarCount(RequestCallback cb);

    void deleteCar(RequestCallback cb, String stringArrayUtils);

    void requestCombinedList(RequestCallback cb, String filter, String key);

    /**
     * isImmediate also appears in confirmImmediate, after the same couponIds and address pair.
     */
    void requestCar(RequestCallback cb, String couponIds, String address, String isImmediate);

    void searchGoods(RequestCallback cb, String goodsName, String type, String filter, String key);

    void confirmImmediate(RequestCallback cb, String couponIds, String address, String isImmediate, String code, String proId);

    void requestCategoryPics(RequestCallback cb);

    void requestCarCoupons(RequestCallback cb, String source2Code);

    void confirmCar(RequestCallback cb, String couponIds, String address);

    void editCar(RequestCallback cb, String proNums, String cartIds, String commoditySignIds);

    void requestImmediateGetMoney(RequestCallback cb,
                                  String consignCode, String proId, String proNum, String couponIds, String source2Code);

    void requestShopList(RequestCallback cb);

    void requestCarCouponsForSettle(RequestCallback cb, String filter);

    void requestShareGoods(RequestCallback cb, String id, String shopType);

    void searchCombineds(RequestCallback cb, String id, String name, String type);

    void createShop(RequestCallback cb, String name, String address, String lng, String lat, String mobile);

    void requestShopInfo(RequestCallback cb, String shopId);

    void requestImmediateCoupons(RequestCallback cb, String proId, String proNum, String amount);
}
