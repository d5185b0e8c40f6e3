/*
 * Shows title rows (type 1) and product rows (type 3) for an upgrade selection in one list. Each
 * product row has an editable order quantity. Editing it keeps the value between 1 and 200 and
 * sends the new count to the mall API's editCar call. Taps on the check area and the two buttons
 * are not handled here but passed on to the adapter's child-click listener.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.UpgradeEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectProductAdapter extends BaseMultiItemQuickAdapter {

    private Context context;

    /**
     * Each item's type must be 1 or 3, the only layouts registered here: item_car_title for titles
     * and item_car for products.
     */
    public SelectProductAdapter(Context c, List<UpgradeEntity.UpgradeProduceInfoItem> data) {
        super(data);
        this.context = c;
        addItemType(1, R.layout.item_car_title);
        addItemType(3, R.layout.item_car);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindProduct(helper, (UpgradeEntity.UpgradeProduceInfoItem) item);
    }

    protected void bindProduct(final BaseViewHolder helper, final UpgradeEntity.UpgradeProduceInfoItem item) {
        switch (helper.getItemViewType()) {
            // Title rows show the heading and mirror the item's isCheck flag in the checkbox.
            case 1:
                helper.setText(R.id.tv_title, item.title);
                ((CheckBox) (helper.getView(R.id.checkBox))).setChecked(item.isCheck);
                break;
            case 3:
                ((CheckBox) (helper.getView(R.id.checkBox))).setChecked(item.isCheck);

                ImageView ivImage = (ImageView) helper.getView(R.id.iv_image);
                // Only the first entry of goods_pic is shown.
                ImageLoader.getInstance().displayImage(item.goods_pic[0], ivImage,
                        MyApplication.getInstance().getBgImageOptions());

                helper.setText(R.id.tv_product_name, item.goods_name);
                helper.setText(R.id.tv_product_rule, item.goods_coderms);
                helper.setText(R.id.tv_product_price, item.goods_price);
                helper.setText(R.id.tv_product_pv, item.goods_pv);
                //订货数量
                final EditText etCount = (EditText) helper.getView(R.id.et_count);
                // The watcher bound to this EditText is kept in its tag under R.id.et_count.
                // Removing it before setText stops the previous row's watcher from firing for the
                // new value. Adding the new watcher only after setText means that filling the
                // field does not itself send an edit request.
                Object oldWatcher = etCount.getTag(R.id.et_count);
                if (oldWatcher instanceof TextWatcher) {
                    etCount.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                etCount.setText(item.goods_count);
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, int start, int before, int count) {
                        String input = s.toString();
                        // Empty input, such as a cleared field, sends no request.
                        if (!TextUtils.isEmpty(input)) {
                            try {
                                int mCount = Integer.valueOf(input);
                                // Typing 250 stores and shows "200"; typing 0 or a negative number
                                // stores and shows "1". Each setText re-enters this watcher with
                                // the corrected value, which then passes both checks.
                                if (mCount > 200) {
                                    item.goods_count = "200";
                                    etCount.setText("200");
                                }
                                if (mCount <= 0) {
                                    item.goods_count = "1";
                                    etCount.setText("1");
                                }
                                // The request sends the user id, product code and the field's
                                // current text; on success goods_count is copied from the field,
                                // otherwise the server's message is shown as a toast.
                                ApiManager.getInstance().getMallApi().editCar(new RequestCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, Object data) {
                                        BaseEntity temp = (BaseEntity) data;
                                        if (temp.isSuccess()) {
                                            item.goods_count = etCount.getText().toString();
                                        } else {
                                            ToastUtil.showShort(context, temp.msg);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        ToastUtil.showShort(context, "网络错误");
                                    }
                                }, AppSettings.getInstance().getUserInfo().getUserId(), item.goods_code, etCount.getText().toString());
                            } catch (NumberFormatException e) {
                                // Text that is not an int, such as a number beyond the int range,
                                // resets the quantity to 1.
                                e.printStackTrace();
                                item.goods_count = "1";
                                etCount.setText("1");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                etCount.addTextChangedListener(watcher);
                // Stored so the next bind of this recycled view can find and remove it.
                etCount.setTag(R.id.et_count, watcher);
                break;
        }
        // Runs for both row types, so taps on these views reach the child-click listener whichever
        // row they come from.
        helper.addOnClickListener(R.id.rl_check).addOnClickListener(R.id.btn1).addOnClickListener(R.id.btn2);
    }
}
