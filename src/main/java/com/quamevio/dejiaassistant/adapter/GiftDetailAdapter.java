/*
 * Binds gift detail records into list rows, each showing the gift picture, name and count, with
 * convert handing straight to bindGiftDetail.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.bean.GiftDetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GiftDetailAdapter extends BaseQuickAdapter<GiftDetailInfo> {

    private Context context;

    public GiftDetailAdapter(Context c, int layoutResId, List<GiftDetailInfo> data) {
        super(layoutResId, data);
        context = c;
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftDetailInfo item) {
        bindGiftDetail(helper, item);
    }

    protected void bindGiftDetail(BaseViewHolder helper, GiftDetailInfo info) {
        ImageView IvGift = (ImageView) helper.getView(R.id.iv_gift);
        // The picture loads asynchronously through the shared ImageLoader, using display options
        // taken from the application object.
        ImageLoader.getInstance().displayImage(info.getGift_goods_pic(), IvGift, MyApplication.getInstance().getLoadImageOptions());
        helper.setText(R.id.tv_gift_name, info.getGift_name());
        // A count of 2 shows as "数量:X2", since the getter's value is joined to the label as it is
        // returned.
        helper.setText(R.id.tv_count, "数量:X" + info.getGift_goods_count());
    }
}
