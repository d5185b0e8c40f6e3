/*
 * Fills a read-only detail screen from the ticket passed in the intent; only the two pictures are
 * loaded from their URLs. A missing ticket leaves the layout as inflated. Placeholder drawables
 * are set first and replaced only when a picture URL is present, and the validity line is built
 * from the parsed end time.
 */
package com.quamevio.dejiaassistant.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.CardTicketEntity.CardTicketItem;
import com.quamevio.dejiaassistant.util.DateUtils2;

import java.util.Date;

/**
 * 入场券详情: shows the "ticket" extra (a CardTicketItem from TicketListFragment), with the shop
 * picture and the QR code to present at the entrance.
 */
public class TicketDetailActivity extends ToolBarActivity {

    private ImageView shopImage, qrcodeImage;
    private TextView shopNameView, ticketNameView, statusView, ticketNoView, validDateView,
            goodsNameView, describeView, tipsView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ticket_detail);
        toolBarView.setTitles("返回", "入场券详情", null);
        bindBackClick();
        shopImage = $(R.id.civ_head);
        qrcodeImage = $(R.id.iv_qrcode);
        shopNameView = $(R.id.tv_shop_name);
        ticketNameView = $(R.id.tv_coupon_name);
        statusView = $(R.id.tv_status);
        ticketNoView = $(R.id.tv_no);
        validDateView = $(R.id.tv_valid_date);
        goodsNameView = $(R.id.tv_goods_name);
        describeView = $(R.id.tv_desc);
        tipsView = $(R.id.tv_tips);
    }

    @Override
    protected void initData() {
        CardTicketItem ticket = (CardTicketItem) getIntent().getSerializableExtra("ticket");
        // Without a ticket the screen keeps its layout defaults and no picture is requested.
        if (ticket == null) {
            return;
        }
        // Placeholders are set before loading, so an empty URL still shows an image.
        shopImage.setImageResource(R.drawable.ic_empty);
        qrcodeImage.setImageResource(R.drawable.icon_qrcode);
        if (!TextUtils.isEmpty(ticket.company_pic)) {
            ImageLoader.getInstance().displayImage(ticket.company_pic, shopImage,
                    MyApplication.getInstance().getBgImageOptions());
        }
        if (!TextUtils.isEmpty(ticket.two_code_url)) {
            ImageLoader.getInstance().displayImage(ticket.two_code_url, qrcodeImage,
                    MyApplication.getInstance().getBgImageOptions());
        }
        shopNameView.setText(ticket.company_name);
        ticketNameView.setText(ticket.coupon_name);
        // The status text comes from the item class's own mapping of coupon_status.
        statusView.setText(CardTicketItem.getStatusDesc(ticket.coupon_status));
        ticketNoView.setText(ticket.coupon_no);
        goodsNameView.setText(ticket.goods_nam);
        describeView.setText(ticket.coupon_describe);
        tipsView.setText(ticket.use_tips);
        Date endDate = DateUtils2.parseDateTime(ticket.valid_end_time);
        // An end time that does not parse gives an empty string, so the line reads just "有效期至".
        String end = endDate == null ? "" : DateUtils2.formatChineseDate(endDate.getTime());
        // Same rule as TicketEntranceAdapter: an end date in year 4712 means no expiry.
        validDateView.setText(end.startsWith("4712") ? "永久有效" : "有效期至" + end);
    }

    /**
     * No listeners are needed here; the back button is bound in initView.
     */
    @Override
    protected void bindEvent() {
    }
}
