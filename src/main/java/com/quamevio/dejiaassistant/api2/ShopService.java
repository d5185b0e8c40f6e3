/*
 * Builds JSON request bodies for the mall, cart, checkout and linked-shop endpoints and hands each
 * one to a fresh JsonRequest wrapped around the caller's RequestCallback. Each method joins a base
 * path with a fixed endpoint suffix, fills a JSONObject from its arguments and often from the
 * signed-in user held by AppSettings, then calls send with an integer, the URL, an entity class
 * and the body. The class keeps no state of its own: the member number, fund token and
 * recommendation settings are read from shared singletons at the moment of each call. Checkout
 * bodies are the most involved, and submitCar merges cart lines of the same order type before
 * sending.
 */
package com.quamevio.dejiaassistant.api2;

import android.text.TextUtils;

import com.quamevio.dejiaassistant.api.MallApi;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CarEntity;
import com.quamevio.dejiaassistant.entity.CategoryPicEntity;
import com.quamevio.dejiaassistant.entity.CombinedEntity;
import com.quamevio.dejiaassistant.entity.CombinedsEntity;
import com.quamevio.dejiaassistant.entity.ConfirmOrderEntity;
import com.quamevio.dejiaassistant.entity.CouponsEntity;
import com.quamevio.dejiaassistant.entity.GetMoneyParams;
import com.quamevio.dejiaassistant.entity.GoodEntity;
import com.quamevio.dejiaassistant.entity.GoodsEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.RecommendEntity;
import com.quamevio.dejiaassistant.entity.ShareEntity;
import com.quamevio.dejiaassistant.entity.SubmitOrderEntity;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.storage.XmppAccounts;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MallApi with no fields of its own; mallPath and ecommercePath are not declared here,
 * so they come through MallApi, and each request URL is one of them, or XmppAccounts.aspfUrl, plus
 * a fixed suffix.
 */
public class ShopService implements MallApi {

    /**
     * Pages through goods of one category. All four values go in as strings, and since org.json
     * removes a key whose value is put as null, a null argument leaves that field out of the body
     * rather than sending a null.
     */
    @Override
    public void requestGoodsList(RequestCallback callback, String goodsCategory, String pageNo, String pageSize) {
        try {
            String url = mallPath + "/goods";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_category", goodsCategory);
            jsonObject.put("page_no", pageNo);
            jsonObject.put("page_size", pageSize);

            // The integer 12 and GoodsEntity.class go to send together; searchGoods passes the
            // same entity class with a different integer.
            jsonRequest.send(12, url, GoodsEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a single good keyed by goods_code together with goods_category; the parameter order
     * is code then category, which has no effect on the JSON body.
     */
    @Override
    public void requestGoodDetail(RequestCallback callback, String goodsCode, String goodsCategory) {
        try {
            String url = mallPath + "/good";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_category", goodsCategory);
            jsonObject.put("goods_code", goodsCode);

            jsonRequest.send(13, url, GoodEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Combined-list pages carry no category filter, unlike requestGoodsList; only page_no and
     * page_size are sent.
     */
    @Override
    public void requestCombinedList(RequestCallback callback, String pageNo, String pageSize) {
        try {
            String url = mallPath + "/combineds";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_no", pageNo);
            jsonObject.put("page_size", pageSize);
            jsonRequest.send(14, url, CombinedsEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one combined entry, with combined_no as the only field in the body.
     */
    @Override
    public void requestCombinedDetail(RequestCallback callback, String combinedNo) {
        try {
            String url = mallPath + "/combined";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("combined_no", combinedNo);
            jsonRequest.send(15, url, CombinedEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends up to four recommendation requests, one per goods_category 1 to 4, all to the same URL
     * and all sharing the caller's callback. A category is requested only when its matching buy
     * setting in ModelEnginePrefs is non-empty, so when every setting is empty nothing is sent.
     * Besides the body, the integer passed to send (123 to 126) is the only value that differs
     * between the four calls.
     */
    @Override
    public void requestRecommend(RequestCallback callback) {
        try {
            String url = mallPath + "/recommend";
            // A new JsonRequest and body are built at the top of each pass, even when the switch
            // below sends nothing for that category.
            for (int i = 1; i <= 4; i++) {
                JsonRequest jsonRequest = new JsonRequest(callback);
                JSONObject jsonObject = new JSONObject();
                // The loop counter becomes the category string, for example i = 3 gives "3".
                jsonObject.put("goods_category", i + "");
                // The setting checked for each category does not follow the counter: 1 uses
                // BuySetting002, 2 uses 004, 3 uses 005 and 4 uses 003, and each case pairs its
                // setting with its own send integer, so changing a case means changing both
                // together.
                switch (i) {
                    case 1:
                        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting002())) {
                            jsonRequest.send(123, url, RecommendEntity.class, jsonObject);
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting004())) {
                            jsonRequest.send(124, url, RecommendEntity.class, jsonObject);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting005())) {
                            jsonRequest.send(125, url, RecommendEntity.class, jsonObject);
                        }
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(ModelEnginePrefs.getInstance().getBuySetting003())) {
                            jsonRequest.send(126, url, RecommendEntity.class, jsonObject);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a page of the cart for the member number given. Paging is optional: an empty or null
     * pageNo or pageSize is left out, for example pageNo "1" with pageSize "" sends only no and
     * page_no.
     */
    @Override
    public void requestCar(RequestCallback callback, String no, String pageNo, String pageSize) {
        try {
            String url = mallPath + "/car";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", no);
            if (!TextUtils.isEmpty(pageNo)) {
                jsonObject.put("page_no", pageNo);
            }
            if (!TextUtils.isEmpty(pageSize)) {
                jsonObject.put("page_size", pageSize);
            }
            jsonRequest.send(17, url, CarEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds goods to the cart. goods_coderms is sent as given, even when empty, while a null value
     * drops the key; the fund token is not a parameter but is read from the stored user info at
     * call time.
     */
    @Override
    public void addToCar(RequestCallback callback, String no, String goodsCategory, String goodsCode, String goodsCoderms, String goodsCount) {
        try {
            String url = mallPath + "/car_add";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", no);
            jsonObject.put("goods_category", goodsCategory);
            jsonObject.put("goods_code", goodsCode);
            jsonObject.put("goods_coderms", goodsCoderms);
            jsonObject.put("goods_count", goodsCount);
            // getUserInfo() is dereferenced directly, and only JSONException is caught, so any
            // runtime exception from this lookup reaches the caller.
            jsonObject.put("fund_token", AppSettings.getInstance().getUserInfo().getFundToken());
            jsonRequest.send(18, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the count of one cart line; it is the only request in this class that calls
     * setSilent(true) before sending, and what that flag changes is up to JsonRequest.
     */
    @Override
    public void editCar(RequestCallback callback, String no, String shoppingCarId, String goodsCount) {
        try {
            String url = mallPath + "/car_edit";

            JsonRequest jsonRequest = new JsonRequest(callback);
            jsonRequest.setSilent(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", no);
            jsonObject.put("shopping_car_id", shoppingCarId);
            jsonObject.put("goods_count", goodsCount);
            jsonRequest.send(19, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one cart line; unlike editCar and addToCar, the member number is not a parameter but
     * is read from AppSettings.
     */
    @Override
    public void deleteCar(RequestCallback callback, String shoppingCarId) {
        try {
            String url = mallPath + "/car_delete";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("shopping_car_id", shoppingCarId);
            jsonRequest.send(20, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pays for a cart order with pay_type fixed at "1". The pay password always goes through
     * NetworkUtil.encryptPassword before it is put in the body, even when it is empty or null,
     * unlike updateAddress, which skips an empty one.
     */
    @Override
    public void payCarByAlipay(RequestCallback callback, String no, String orderNo, String amount, String payPwd) {
        try {
            String url = mallPath + "/car_alipay";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", no);
            jsonObject.put("order_no", orderNo);
            jsonObject.put("amount", amount);
            jsonObject.put("pay_type", "1");
            jsonObject.put("pay_pwd", NetworkUtil.encryptPassword(payPwd));
            jsonRequest.send(23, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches goods by free text within one category and sends with integer 80; the body adds
     * input to the same paging fields as requestGoodsList.
     */
    @Override
    public void searchGoods(RequestCallback callback, String input, String goodsCategory, String pageNo, String pageSize) {
        try {
            String url = mallPath + "/goods_search";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("input", input);
            jsonObject.put("goods_category", goodsCategory);
            jsonObject.put("page_no", pageNo);
            jsonObject.put("page_size", pageSize);
            jsonRequest.send(80, url, GoodsEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches combined entries with goods_category hard-set to "4", while requestCombinedList
     * sends no category at all.
     */
    @Override
    public void searchCombineds(RequestCallback callback, String input, String pageNo, String pageSize) {
        try {
            String url = mallPath + "/combineds_search";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("input", input);
            jsonObject.put("goods_category", "4");
            jsonObject.put("page_no", pageNo);
            jsonObject.put("page_size", pageSize);
            jsonRequest.send(90, url, CombinedsEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the cart count of the signed-in member; the body carries only the member number.
     */
    @Override
    public void requestCarCount(RequestCallback callback) {
        try {
            String url = mallPath + "/car_count";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonRequest.send(91, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the coupons that apply to the given cart lines for the signed-in member.
     */
    @Override
    public void requestCarCoupons(RequestCallback callback, String shoppingCarId) {
        try {
            String url = mallPath + "/car/coupons";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("shopping_car_id", shoppingCarId);
            jsonRequest.send(94, url, CouponsEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same URL and an identical body as requestCarCoupons; the only difference is the
     * integer passed to send, 160 instead of 94.
     */
    @Override
    public void requestCarCouponsForSettle(RequestCallback callback, String shoppingCarId) {
        try {
            String url = mallPath + "/car/coupons";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("shopping_car_id", shoppingCarId);
            jsonRequest.send(160, url, CouponsEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches coupons for a single good bought outside the cart. goods_coderms is added only when
     * StringUtil.isEmpty reports it is not empty, so an empty value is left out.
     */
    @Override
    public void requestImmediateCoupons(RequestCallback callback, String goodsCode, String goodsCoderms, String goodsCategory) {
        try {
            String url = mallPath + "/immediate/coupons";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("goods_code", goodsCode);
            if (!StringUtil.isEmpty(goodsCoderms)) {
                jsonObject.put("goods_coderms", goodsCoderms);
            }
            jsonObject.put("goods_category", goodsCategory);
            jsonRequest.send(161, url, CouponsEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the chosen cart lines; buy_method is passed through unchanged, and
     * ConfirmOrderEntity is the same class that confirmImmediate passes.
     */
    @Override
    public void confirmCar(RequestCallback callback, String shoppingCarId, String buyMethod) {
        try {
            String url = mallPath + "/car_confirm";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("shopping_car_id", shoppingCarId);
            jsonObject.put("buy_method", buyMethod);
            jsonRequest.send(95, url, ConfirmOrderEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm step for buying one good directly. It follows the same optional goods_coderms
     * rule as requestImmediateCoupons, but checks it with TextUtils.isEmpty here.
     */
    @Override
    public void confirmImmediate(RequestCallback callback, String goodsCode, String goodsCoderms, String goodsCategory, String goodsCount, String buyMethod) {
        try {
            String url = mallPath + "/immediate/confirm";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("goods_code", goodsCode);
            if (!TextUtils.isEmpty(goodsCoderms)) {
                jsonObject.put("goods_coderms", goodsCoderms);
            }
            jsonObject.put("goods_category", goodsCategory);
            jsonObject.put("goods_count", goodsCount);
            jsonObject.put("buy_method", buyMethod);
            jsonRequest.send(103, url, ConfirmOrderEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests category pictures, sending only the signed-in member number.
     */
    @Override
    public void requestCategoryPics(RequestCallback callback) {
        try {
            String url = mallPath + "/categorypic";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonRequest.send(122, url, CategoryPicEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches share data for a good. The base here is XmppAccounts.aspfUrl rather than mallPath,
     * so this URL changes with that value and not with the mall path.
     */
    @Override
    public void requestShareGoods(RequestCallback callback, String goodsCode, String goodsCategory) {
        try {
            String url = XmppAccounts.aspfUrl + "/member/share/goods";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("goods_code", goodsCode);
            jsonObject.put("goods_category", goodsCategory);
            jsonRequest.send(127, url, ShareEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the delivery address of an existing order. The pay password is optional: when empty
     * it is left out entirely, otherwise it goes through NetworkUtil.encryptPassword. pay_type is
     * fixed at "1", and BaseEntity is the class passed to send.
     */
    @Override
    public void updateAddress(RequestCallback callback, String addressId, String orderNo, String payPwd, String noticeType, String noticeObj, String keyType, String keyValue) {
        try {
            String url = mallPath + "/update_addr";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("address_id", addressId);
            jsonObject.put("order_no", orderNo);
            if (!TextUtils.isEmpty(payPwd)) {
                jsonObject.put("pay_pwd", NetworkUtil.encryptPassword(payPwd));
            }
            jsonObject.put("notice_type", noticeType);
            jsonObject.put("notice_obj", noticeObj);
            jsonObject.put("key_type", keyType);
            jsonObject.put("key_value", keyValue);
            jsonObject.put("pay_type", "1");
            jsonRequest.send(153, url, BaseEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the cart. The caller's items are first merged so the body holds at most one entry
     * per order type 1 to 4, in that order, each with comma-joined shopping_car_id, coupon_code
     * and shopping_coupon values and freight "0". A null or empty items list still sends an empty
     * items array, and the comment and general coupon fields are added only when non-empty.
     */
    @Override
    public void submitCar(final RequestCallback callback, String no, String addressId, String orderComment, String generalCouponCode, final List<GetMoneyParams> items, String isAngelFund) {
        try {
            String url = mallPath + "/car_submit";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();

            //按订单类型将同类型订单归并处理
            List<GetMoneyParams> itemList = new ArrayList<GetMoneyParams>();
            if (items != null && !items.isEmpty()) {
                // subItems is reused across the four passes and cleared at the start of each; this
                // reuse works because its contents are turned into strings before the next clear.
                List<GetMoneyParams> subItems = new ArrayList<GetMoneyParams>();
                for (int i = 1; i <= 4; i++) {
                    subItems.clear();
                    for (GetMoneyParams param : items) {
                        // Items whose order_type is not exactly "1" to "4", including null, match
                        // no pass and are dropped from the request.
                        if (("" + i).equals(param.order_type)) {
                            subItems.add(param);
                        }
                    }
                    if (!subItems.isEmpty()) {
                        StringBuilder shoppingCarIds = new StringBuilder();
                        StringBuilder couponCodes = new StringBuilder();
                        StringBuilder shoppingCoupons = new StringBuilder();
                        // String concatenation turns a null field into the text "null", so a
                        // missing coupon_code adds "null," to the joined value.
                        for (GetMoneyParams param : subItems) {
                            shoppingCarIds.append(param.shopping_car_id + ",");
                            couponCodes.append(param.coupon_code + ",");
                            shoppingCoupons.append(param.shopping_coupon + ",");
                        }

                        // Example: three items with order types "1", "2", "1", cart ids a, b, c
                        // and coupon codes x, y, z give two merged entries: type "1" with
                        // shopping_car_id "a,c" and coupon_code "x,z", then type "2" with "b" and
                        // "y".
                        GetMoneyParams param = new GetMoneyParams();
                        // Merged entries always carry freight "0"; any freight on the incoming
                        // items is not read.
                        param.freight = "0";
                        param.order_type = i + "";
                        // The substring drops the trailing comma, and subItems is non-empty here,
                        // so each builder has at least one comma to remove.
                        param.shopping_car_id = shoppingCarIds.substring(0, shoppingCarIds.length() - 1).toString();
                        param.coupon_code = couponCodes.substring(0, couponCodes.length() - 1).toString();
                        param.shopping_coupon = shoppingCoupons.substring(0, shoppingCoupons.length() - 1).toString();

                        itemList.add(param);
                    }
                }
            }

            // The array is built from the merged list, not from items, so no per-line field other
            // than the three joined ones reaches the body.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem;
            for (GetMoneyParams params : itemList) {
                jsonItem = new JSONObject();
                jsonItem.put("shopping_car_id", params.shopping_car_id);
                jsonItem.put("order_type", params.order_type);
                jsonItem.put("freight", params.freight);
                jsonItem.put("coupon_code", params.coupon_code);
                jsonItem.put("shopping_coupon", params.shopping_coupon);
                jsonArray.put(jsonItem);
            }

            jsonObject.put("items", jsonArray);
            jsonObject.put("no", no);
            jsonObject.put("address_id", addressId);
            jsonObject.put("is_angel_fund", isAngelFund);
            if (!TextUtils.isEmpty(orderComment)) {
                jsonObject.put("order_comment", orderComment);
            }
            if (!TextUtils.isEmpty(generalCouponCode)) {
                jsonObject.put("general_coupon_code", generalCouponCode);
            }
            jsonRequest.send(22, url, SubmitOrderEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a direct purchase. Unlike submitCar, items are sent one-to-one without merging, and
     * the member number and fund token come from AppSettings. A null items list makes the loop
     * throw a NullPointerException, which the JSONException handler does not catch.
     */
    @Override
    public void submitImmediate(RequestCallback callback, String addressId, String orderComment, List<GetMoneyParams> items, String isUpgrade, String isActive, String isAngelFund) {
        try {
            String url = mallPath + "/immediate/submit";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("address_id", addressId);
            jsonObject.put("is_upgrade", isUpgrade);
            jsonObject.put("is_active", isActive);
            jsonObject.put("is_angel_fund", isAngelFund);
            jsonObject.put("fund_token", AppSettings.getInstance().getUserInfo().getFundToken());
            if (!TextUtils.isEmpty(orderComment)) {
                jsonObject.put("order_comment", orderComment);
            }

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem;
            for (GetMoneyParams params : items) {
                jsonItem = new JSONObject();
                jsonItem.put("freight", params.freight);
                jsonItem.put("coupon_code", params.coupon_code);
                // order_type on each item feeds both goods_category and order_type, so the two
                // fields always carry the same value.
                jsonItem.put("goods_category", params.order_type);
                jsonItem.put("order_type", params.order_type);
                // goods_coderms is always an empty string in this body, whatever the item holds.
                jsonItem.put("goods_coderms", "");
                jsonItem.put("goods_code", params.shopping_car_id); //此字段名中含car，但实际传的是商品编码，这点必须注意！
                jsonItem.put("goods_count", params.goods_count);
                jsonItem.put("shopping_coupon", params.shopping_coupon);
                jsonArray.put(jsonItem);
            }
            jsonObject.put("items", jsonArray);
            jsonRequest.send(104, url, SubmitOrderEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the cart price. Each item contributes only its shopping_car_id and coupon_code,
     * with no grouping by order type as in submitCar. general_coupon_code and is_angel_fund are
     * put even when null, in which case org.json leaves the key out.
     */
    @Override
    public void requestCarGetMoney(RequestCallback callback, String generalCouponCode, List<GetMoneyParams> items, String isAngelFund) {
        try {
            String url = mallPath + "/car_getmoney";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("general_coupon_code", generalCouponCode);
            jsonObject.put("is_angel_fund", isAngelFund);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem;
            // As in submitImmediate, a null items list fails here with an exception that the
            // handler below does not catch.
            for (GetMoneyParams params : items) {
                jsonItem = new JSONObject();
                jsonItem.put("shopping_car_id", params.shopping_car_id);
                jsonItem.put("coupon_code", params.coupon_code);
                jsonArray.put(jsonItem);
            }
            jsonObject.put("items", jsonArray);
            jsonRequest.send(21, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prices one good bought directly, with a single coupon_code at the top level instead of
     * per-item entries.
     */
    @Override
    public void requestImmediateGetMoney(RequestCallback callback, String goodsCode, String goodsCount, String goodsCategory, String couponCode, String isAngelFund) {
        try {
            String url = mallPath + "/immediate/getmoney";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("no", AppSettings.getInstance().getUserInfo().getNo());
            jsonObject.put("goods_code", goodsCode);
            jsonObject.put("goods_count", goodsCount);
            jsonObject.put("goods_category", goodsCategory);
            jsonObject.put("coupon_code", couponCode);
            jsonObject.put("is_angel_fund", isAngelFund);
            jsonRequest.send(107, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists linked shops with an empty JSON body, under ecommercePath rather than mallPath; the
     * broad Exception catch means any failure in building or sending is only printed.
     */
    @Override
    public void requestShopList(RequestCallback callback) {
        try {
            String url = ecommercePath + "/list";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonRequest.send(223, url, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the info of one shop, identified only by the ecommerce value.
     */
    @Override
    public void requestShopInfo(RequestCallback callback, String ecommerce) {
        try {
            String url = ecommercePath + "/shop/info";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ecommerce", ecommerce);

            jsonRequest.send(224, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links an existing shop account; key_type is fixed at "6", while the status, link and key
     * fields pass through as given.
     */
    @Override
    public void relevanceShop(RequestCallback callback, String shopStatus, String ecommerce, String releType, String releNumber, String password, String keyValue) {
        try {
            String url = ecommercePath + "/shop/relevance";

            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shop_status", shopStatus);
            jsonObject.put("ecommerce", ecommerce);
            jsonObject.put("rele_type", releType);
            jsonObject.put("rele_number", releNumber);
            jsonObject.put("password", password);
            jsonObject.put("key_value", keyValue);
            jsonObject.put("key_type", "6");
            jsonRequest.send(225, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a shop with the same fields as relevanceShop minus shop_status, again with key_type
     * fixed at "6". The password and keyValue parameters come in the opposite order to
     * relevanceShop, so callers must not swap them.
     */
    @Override
    public void createShop(RequestCallback callback, String ecommerce, String releType, String releNumber, String keyValue, String password) {
        try {
            String url = ecommercePath + "/shop/create";
            JsonRequest jsonRequest = new JsonRequest(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ecommerce", ecommerce);
            jsonObject.put("rele_type", releType);
            jsonObject.put("rele_number", releNumber);
            jsonObject.put("key_value", keyValue);
            jsonObject.put("password", password);
            jsonObject.put("key_type", "6");
            jsonRequest.send(226, url, MapEntity.class, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
