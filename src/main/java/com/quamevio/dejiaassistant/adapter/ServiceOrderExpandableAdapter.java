/*
 * Turns a list of after-sales service orders into flat group rows for an ExpandableListView and
 * binds them. setOrders walks each order and builds one CombinedItem row per single item or
 * bundle. It copies order-level fields onto every row and attaches matching gifts to it; bundle
 * rows expand to show their GoodsItem children. getGroupType picks one of six layouts from the
 * order type, whether the row is a bundle, and whether it is the very first row of the list or the
 * first row of its order; getGroupView then binds that layout. Each row, child and gift gets an
 * after-sales button that opens either the progress screen or, through ApplyServiceClickListener,
 * the apply screen with the item's details.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ServiceProcessDetailsActivity;
import com.quamevio.dejiaassistant.entity.GiftItem;
import com.quamevio.dejiaassistant.entity.ServiceOrderEntity;
import com.quamevio.dejiaassistant.myorder.ApplyServiceActivity;
import com.quamevio.dejiaassistant.util.LogUtil;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 售后退货订单列表(ExpandableListView)的适配器
 */
public class ServiceOrderExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Context of the list view, used to inflate gift rows, read colours and start activities from
     * click handlers.
     */
    private Context context;
    /**
     * Needed by GroupToggleClickListener to expand or collapse a group when its toggle text is
     * clicked.
     */
    private ExpandableListView listView;
    LayoutInflater inflater;
    /**
     * Button labels shared by gift, group and child rows: the first for an item that can still be
     * applied for, the second for one already in after-sales.
     */
    String applyAfterSaleText = "申请售后";
    String afterSaleProgressText = "售后进度";
    /**
     * One entry per group row, built by setOrders in order sequence; group positions index
     * straight into it. It is null before the first setOrders call and after setOrders(null).
     */
    private List<ServiceOrderEntity.CombinedItem> combinedItems;
    int horizontalMargin;

    /**
     * Context and inflater both come from the list view this adapter serves, so the adapter must
     * be created with the ExpandableListView it will be attached to.
     */
    public ServiceOrderExpandableAdapter(ExpandableListView listView) {
        super();
        this.context = listView.getContext();
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    }

    /**
     * Rebuilds combinedItems from scratch; this method does not notify the list of the change
     * itself. Entity objects are changed in place: order-level fields, index, originalType and
     * gift lists are written onto the items passed in.
     */
    public void setOrders(List<ServiceOrderEntity.ServiceOrderItem> orders) {
        // A null list leaves no rows, and getGroupCount then reports 0.
        if (orders == null) {
            combinedItems = null;
            return;
        }
        combinedItems = new ArrayList<ServiceOrderEntity.CombinedItem>();
        for (ServiceOrderEntity.ServiceOrderItem order : orders) {
            List<ServiceOrderEntity.CombinedItem> olist;
            // Type "4" orders hold only bundles; their subitems2 list is reused as is, so the rows
            // are the entity's own objects.
            if ("4".equals(order.order_type)) {
                olist = order.subitems2;
                // 套装下的单品继承订单号、使用类型和订单来源
                for (ServiceOrderEntity.CombinedItem combinedItem : olist) {
                    for (ServiceOrderEntity.GoodsItem goodsItem : combinedItem.subitems) {
                        goodsItem.order_no = order.order_no;
                        goodsItem.use_type = order.use_type;
                        goodsItem.order_source = order.order_source;
                    }
                }
            } else if ("5".equals(order.order_type)) {
                olist = new ArrayList<ServiceOrderEntity.CombinedItem>();

                List<ServiceOrderEntity.GoodsItem> suborders1 = order.subitems1;
                if (suborders1 != null && suborders1.size() > 0) {
                    for (ServiceOrderEntity.GoodsItem suborder : suborders1) {
                        ServiceOrderEntity.CombinedItem combinedItem
                                = suborder.toCombinedItem();
                        // originalType records which list the row came from; getGroupType and
                        // getGroupView only test it for "4", so a row marked "1" keeps the
                        // single-item layout and service type.
                        combinedItem.originalType = "1";
                        olist.add(combinedItem);
                    }
                }

                List<ServiceOrderEntity.CombinedItem> suborders2 = order.subitems2;
                // A missing bundle list is treated as empty, so the loop below adds nothing.
                if (suborders2 == null) {
                    suborders2 = new ArrayList<ServiceOrderEntity.CombinedItem>();
                }
                for (ServiceOrderEntity.CombinedItem subcombinedItem : suborders2) {
                    // Same inheritance as for type "4" orders, so child rows can build their
                    // after-sales request from the GoodsItem alone.
                    for (ServiceOrderEntity.GoodsItem goodsItem : subcombinedItem.subitems) {
                        goodsItem.order_no = order.order_no;
                        goodsItem.use_type = order.use_type;
                        goodsItem.order_source = order.order_source;
                    }
                    subcombinedItem.originalType = "4";
                    olist.add(subcombinedItem);
                }
            } else {
                // Any other type is treated as singles only, each GoodsItem in subitems1 becoming
                // its own row; a null or empty subitems1 gives the order no rows at all.
                olist = new ArrayList<ServiceOrderEntity.CombinedItem>();

                List<ServiceOrderEntity.GoodsItem> sub01 = order.subitems1;
                if (sub01 != null && sub01.size() > 0) {
                    for (ServiceOrderEntity.GoodsItem suborder : sub01) {
                        olist.add(suborder.toCombinedItem());
                    }
                }
            }
            // Every row of the order gets the order's number, status, type, use type and source,
            // because the group views read them from the row rather than from the order.
            int size = olist.size();
            for (int i = 0; i < size; i++) {
                ServiceOrderEntity.CombinedItem item = olist.get(i);
                // index is the row's position within its own order, not within the whole list.
                // Example: an order with two singles followed by an order with one bundle yields
                // rows with index 0, 1 and 0; getGroupType uses index 0 to pick a header layout.
                item.index = i;
                item.order_no = order.order_no;
                item.order_status = order.order_status;
                item.order_type = order.order_type;
                item.order_status_val = order.order_status_val;
                item.use_type = order.use_type;
                item.order_source = order.order_source;
                this.combinedItems.add(item);

                // The gift list is emptied before matching, so calling setOrders again with the
                // same objects does not add each gift twice.
                item.zps.clear();
                // An order without gifts still keeps the row added above; only the gift matching
                // is skipped.
                if (order.subitems5 == null || order.subitems5.isEmpty()) {
                    continue;
                }
                for (GiftItem giftItem : order.subitems5) {
                    // A gift belongs to the row whose combined_no equals its buy_goods_code. A
                    // gift that matches several rows is attached to each of them, and one that
                    // matches none is not shown.
                    if (item.combined_no.equals(giftItem.buy_goods_code)) {
                        // The gift takes the row's order number and use type, which its apply
                        // button later sends.
                        giftItem.order_no = item.order_no;
                        giftItem.use_type = item.use_type;
                        item.zps.add(giftItem);
                    }
                }

            }
        }
    }

    @Override
    public int getGroupTypeCount() {
        // Must equal the number of distinct values getGroupType returns, 0 to 5, so the list only
        // hands back a recycled view inflated for the same layout.
        return 6;
    }

    @Override
    public int getGroupType(int groupPosition) {
        ServiceOrderEntity.CombinedItem combinedItem = combinedItems.get(groupPosition);
        if ("4".equals(combinedItem.order_type)) {
            // Position 0 is tested before index, so the list's first row always uses the top-first
            // layout of its kind.
            if (groupPosition == 0) {
                return 3;
            } else {
                if (combinedItem.index == 0) {
                    // 套装第一个商品
                    return 4;
                }
                // 套装非第一个商品
                else
                    return 5;
            }
        } else if ("5".equals(combinedItem.order_type)) {
            // Inside a type "5" order bundles come after singles, so a bundle row has index 0, and
            // gets type 4, only when the order has no singles.
            if ("4".equals(combinedItem.originalType)) {
                if (groupPosition == 0) {
                    return 3;
                } else {
                    if (combinedItem.index == 0) {
                        // 套装第一个商品
                        return 4;
                    }
                    // 套装非第一个商品
                    else
                        return 5;
                }
            } else {
                if (groupPosition == 0) {
                    return 0;
                } else {
                    if (combinedItem.index == 0) {
                        // 单品第一个商品
                        return 1;
                    }
                    // 单品非第一个商品
                    else
                        return 2;
                }
            }
        } else {
            // All other order types use the single-item layouts.
            if (groupPosition == 0) {
                return 0;
            } else {
                if (combinedItem.index == 0)
                    return 1;
                else
                    return 2;
            }
        }
    }

    @Override
    public int getGroupCount() {
        // With no orders set, the list shows nothing.
        return combinedItems != null ? combinedItems.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ServiceOrderEntity.CombinedItem combinedItem = combinedItems.get(groupPosition);
        // A row whose subitems list is null has no children; for bundle rows the children are the
        // bundle's goods.
        return combinedItem.subitems != null ? combinedItem.subitems.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; their only action is the after-sales button.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        final int type = getGroupType(groupPosition);
        // A view is inflated only when none is offered for reuse; a recycled one already has the
        // layout for this type, because getGroupTypeCount and getGroupType drive the list's
        // recycling.
        if (view == null) {
            switch (type) {
                case 0:
                    view = inflater.inflate(R.layout.adapter_service_singlegoods_top_first, null);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.adapter_service_singlegoods_top, null);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.adapter_service_singlegoods, null);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.adapter_service_groupgoods_top_first, null);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.adapter_service_groupgoods_top, null);
                    break;
                case 5:
                    view = inflater.inflate(R.layout.adapter_service_groupgoods, null);
                    break;
                default:
                    break;
            }
        }
        final ServiceOrderEntity.CombinedItem combinedItem = combinedItems.get(groupPosition);

        // All six group layouts are bound through these ids, so each of them must contain these
        // views.
        TextView tvGoodsCount = ViewCache.get(view, R.id.tv_goods_count);
        TextView tvAfterSale = ViewCache.get(view, R.id.tv_after_sale);

        ImageView iv = ViewCache.get(view, R.id.iv_goods);

        TextView tvGoodsName = ViewCache.get(view, R.id.tv_goods_name);
        TextView tvPrize = ViewCache.get(view, R.id.tv_prize);

        tvGoodsCount.setText("×" + combinedItem.combined_count);
        tvGoodsName.setText(combinedItem.combined_name);

        // An empty price clears the text rather than leaving a bare ¥ sign.
        if (!StringUtil.isEmpty(combinedItem.combined_price)) {
            tvPrize.setText("¥" + combinedItem.combined_price);
        } else {
            tvPrize.setText("");
        }

        // The placeholder is set first, so a recycled view does not show the previous row's
        // picture while the new one loads or when this row has none. Only the first picture URL is
        // used.
        iv.setImageResource(R.drawable.ic_empty);
        String bigPic = null;
        if (combinedItem.combined_pic != null && combinedItem.combined_pic.size() > 0) {
            bigPic = combinedItem.combined_pic.get(0);
        }
        if (!TextUtils.isEmpty(bigPic)) {
            DisplayImageOptions goodsImageOptions = MyApplication.getInstance().getBgImageOptions();
            ImageLoader.getInstance().displayImage(bigPic,
                    iv, goodsImageOptions);
        }

        // Gift rows are rebuilt from scratch in view_zp on each bind, one zp_item per gift,
        // because a recycled view may still hold the gifts of another row.
        if (combinedItem.zps != null && !combinedItem.zps.isEmpty()) {

            LinearLayout parentParent = ViewCache.get(view, R.id.view_zp);
            parentParent.removeAllViews();
            for (GiftItem gift : combinedItem.zps) {

                View zpview = LayoutInflater.from(context).inflate(R.layout.zp_item, parentParent, false);
                TextView tv_after_sale = zpview.findViewById(R.id.tv_after_sale);
                TextView tv_count = zpview.findViewById(R.id.tv_count);
                TextView tv_title = zpview.findViewById(R.id.tv_title);
                tv_count.setText("x" + gift.gift_goods_count);
                tv_title.setText(gift.gift_goods_name + "");

                if (StringUtil.isEmpty(gift.gift_apply_service) || gift.gift_apply_service.equals("-1")) {
                    //没有 为-1时 不可以售后
                    tv_after_sale.setVisibility(View.GONE);
                } else {
                    if (gift.gift_apply_service.equals("1")) {
                        //售后中
                        tv_after_sale.setVisibility(View.VISIBLE);
                        tv_after_sale.setText(afterSaleProgressText);
                        tv_after_sale.setBackgroundResource(R.drawable.shjd_bg_selector);
                        tv_after_sale.setTextColor(context.getResources().getColor(R.color.white));

                        // The service number is copied into a final local for the click handler,
                        // and a click with an empty number does nothing. Gifts and child goods
                        // send process type "1", while group rows send "4".
                        final String service_no = gift.gift_service_no;
                        tv_after_sale.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtil.isEmpty(service_no)) {
                                    Intent intent = new Intent(context, ServiceProcessDetailsActivity.class);
                                    intent.putExtra("service_no", service_no);
                                    intent.putExtra("TYPE_ORDER_PROCESS_TYPE", "1");
                                    context.startActivity(intent);
                                }
                            }
                        });

                    } else {
                        tv_after_sale.setVisibility(View.VISIBLE);
                        tv_after_sale.setText(applyAfterSaleText);
                        tv_after_sale.setBackgroundResource(R.drawable.sqsh_bg_selector);
                        tv_after_sale.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));


                        // A gift carries a single picture, so it is wrapped in a one-element list
                        // for the apply screen.
                        ArrayList<String> picList = new ArrayList<String>();
                        picList.add(gift.gift_goods_pic);

                        // Gift requests always use service type "5". The gift's own code is sent
                        // as the item code, and the owning row's combined_no goes along as
                        // combined_no.
                        String serviceType = "5";
                        tv_after_sale.setOnClickListener(new ApplyServiceClickListener(gift.order_no,
                                combinedItem.order_type, gift.gift_goods_code, combinedItem.combined_no,
                                gift.gift_goods_count, gift.gift_goods_name, gift.gift_goods_coderms,
                                gift.gift_attr_item_name, picList, gift.use_type, gift.gift_apply_service, serviceType));
                    }
                }
                parentParent.addView(zpview);
            }


        } else {
            // With no gifts the container is still cleared, so gifts left over from a recycled row
            // disappear.
            LinearLayout parentParent = ViewCache.get(view, R.id.view_zp);
            parentParent.removeAllViews();
        }

        // INVISIBLE rather than GONE keeps the space the button takes in the layout.
        if (StringUtil.isEmpty(combinedItem.apply_service) || combinedItem.apply_service.equals("-1")) {
            //没有 为-1时 不可以售后
            tvAfterSale.setVisibility(View.INVISIBLE);
        } else {
            if (combinedItem.apply_service.equals("1")) {
                //售后中
                tvAfterSale.setVisibility(View.VISIBLE);
                tvAfterSale.setText(afterSaleProgressText);
                tvAfterSale.setBackgroundResource(R.drawable.shjd_bg_selector);
                tvAfterSale.setTextColor(context.getResources().getColor(R.color.white));

                // Group rows send process type "4" to the progress screen; a click with an empty
                // service number does nothing.
                final String service_no = combinedItem.service_no;
                tvAfterSale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isEmpty(service_no)) {
                            Intent intent = new Intent(context, ServiceProcessDetailsActivity.class);
                            intent.putExtra("service_no", service_no);
                            intent.putExtra("TYPE_ORDER_PROCESS_TYPE", "4");
                            context.startActivity(intent);
                        }
                    }
                });

            } else {
                tvAfterSale.setVisibility(View.VISIBLE);
                tvAfterSale.setText(applyAfterSaleText);
                tvAfterSale.setBackgroundResource(R.drawable.sqsh_bg_selector);
                tvAfterSale.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));

                // Bundle rows apply with service type "2", whether they come from a type "4" order
                // or from the bundle part of a type "5" order; single rows apply with "4".
                String serviceType = null;
                if ("5".equals(combinedItem.order_type)) {
                    if ("4".equals(combinedItem.originalType)) {
                        serviceType = "2";
                    } else {
                        serviceType = "4";
                    }
                } else if ("4".equals(combinedItem.order_type)) {
                    serviceType = "2";
                } else {
                    serviceType = "4";
                }

                // For a group row the combined number is passed both as the item code and as
                // combined_no, and the row's own picture list goes along unchanged.
                String order_type = combinedItem.order_type;
                tvAfterSale.setOnClickListener(new ApplyServiceClickListener(combinedItem.order_no,
                        order_type, combinedItem.combined_no, combinedItem.combined_no,
                        combinedItem.combined_count, combinedItem.combined_name, combinedItem.goods_coderms,
                        combinedItem.attr_item_name, (ArrayList<String>) combinedItem.combined_pic, combinedItem.use_type, combinedItem.apply_service, serviceType));
            }
        }

        // Types 0, 1, 3 and 4 start an order, so they show the order header; types 2 and 5 are
        // later rows of the same order.
        switch (type) {
            case 0:
            case 1:
                TextView tvId=ViewCache.get(view, R.id.tv_id);

                TextView tvStatus = ViewCache.get(view, R.id.tv_status);
                tvStatus.setText(combinedItem.order_status_val);

                // When present, the source is appended in full-width parentheses directly after
                // the order number.
                String signOrderSource = "";
                if (!StringUtil.isEmpty(combinedItem.order_source))
                    signOrderSource ="（"+combinedItem.order_source+"）";
                tvId.setText(combinedItem.order_no+signOrderSource);

                // Use type "1" or "2" colours the order number red; any other value, including
                // null, leaves it gray.
                if ("1".equals(combinedItem.use_type) || "2".equals(combinedItem.use_type)) {
                    tvId.setTextColor(context.getResources().getColor(R.color.common_red2));
                } else {
                    tvId.setTextColor(context.getResources().getColor(R.color.textcolor_gray_dark));
                }
                // Header rows of single items also go through hideSpecificationIfNeeded, so their
                // layouts need tv_expand as well and show no specification.
                hideSpecificationIfNeeded(type, view, groupPosition, isExpanded);
                break;
            case 2:
                // Only non-header single rows show a specification line.
                specificationIfNeeded(type, view, groupPosition, isExpanded);
                break;
            case 3:
            case 4:
                TextView tvId3=ViewCache.get(view, R.id.tv_id);
                TextView tvStatus3 = ViewCache.get(view, R.id.tv_status);
                tvStatus3.setText(combinedItem.order_status_val);

                String signOrderSource3 = "";
                if (!StringUtil.isEmpty(combinedItem.order_source))
                    signOrderSource3 ="（"+combinedItem.order_source+"）";

                tvId3.setText(combinedItem.order_no+signOrderSource3);

                if ("1".equals(combinedItem.use_type) || "2".equals(combinedItem.use_type)) {
                    tvId3.setTextColor(context.getResources().getColor(R.color.common_red2));
                } else {
                    tvId3.setTextColor(context.getResources().getColor(R.color.textcolor_gray_dark));
                }
                hideSpecificationIfNeeded(type, view, groupPosition, isExpanded);
                break;
            case 5:
                // Later bundle rows only need the expand toggle.
                hideSpecificationIfNeeded(type, view, groupPosition, isExpanded);
                break;
        }
        return view;
    }

    /**
     * Shows the row's attr_item_name after formatting and hides the line when formatting yields an
     * empty string.
     */
    private void specificationIfNeeded(final int type, View convertView, final int groupPosition, final boolean isExpanded) {
        ServiceOrderEntity.CombinedItem combinedItem = combinedItems.get(groupPosition);
        TextView tv_goods_specification = ViewCache.get(convertView, R.id.tv_goods_specification);


        String specification = NetworkUtil.formatSpecification(combinedItem.attr_item_name);

        LogUtil.log("xxx", "guige:" + specification);

        if (StringUtil.isEmpty(specification)) {
            tv_goods_specification.setVisibility(View.GONE);
        } else {
            tv_goods_specification.setVisibility(View.VISIBLE);
            tv_goods_specification.setText(specification);
        }
    }

    /**
     * Used for header rows and bundle rows: hides the specification line and sets the expand
     * toggle's label and arrow to match the group's state at this bind.
     */
    private void hideSpecificationIfNeeded(final int type, View convertView, final int groupPosition, final boolean isExpanded) {
        View view = convertView;
        TextView tv_goods_specification = ViewCache.get(view, R.id.tv_goods_specification);
        tv_goods_specification.setVisibility(View.GONE);

        TextView tvExpand = ViewCache.get(view, R.id.tv_expand);
        if (isExpanded) {
            tvExpand.setText("收起套装下的单品");
            tvExpand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
        } else {
            tvExpand.setText("展开套装下的单品");
            tvExpand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
        }
        // A new listener is set on each bind with this bind's expansion state, so a click
        // collapses a group shown expanded and expands one shown collapsed.
        tvExpand.setOnClickListener(new GroupToggleClickListener(groupPosition, isExpanded));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_service_subgoods, null);
        }
        final ServiceOrderEntity.CombinedItem combinedItem = combinedItems.get(groupPosition);
        ServiceOrderEntity.GoodsItem goodsItem = combinedItem.subitems.get(childPosition);

        TextView tvPrize = ViewCache.get(view, R.id.tv_price);
        TextView tvGoodsCount = ViewCache.get(view, R.id.tv_goods_count);
        TextView tvAfterSale = ViewCache.get(view, R.id.tv_after_sale);
        ImageView iv = ViewCache.get(view, R.id.iv_goods);
        TextView tv_goods_specification = ViewCache.get(view, R.id.tv_goods_specification);

        TextView tvGoodsName = ViewCache.get(view, R.id.tv_goods_name);

        // Unlike group rows, the price is always prefixed with ¥, even when it is empty.
        tvGoodsCount.setText("×" + goodsItem.goods_count);
        tvPrize.setText("¥" + goodsItem.goods_price);
        tvGoodsName.setText(goodsItem.goods_name);

        // The specification line is hidden whenever formatting leaves an empty string.
        String specification = NetworkUtil.formatSpecification(goodsItem.attr_item_name);
        if (StringUtil.isEmpty(specification)) {
            tv_goods_specification.setVisibility(View.GONE);
        } else {
            tv_goods_specification.setVisibility(View.VISIBLE);
            tv_goods_specification.setText(specification);
        }

        // Same placeholder reset as for group rows, using the first of the goods pictures.
        iv.setImageResource(R.drawable.ic_empty);
        String bigPic = null;
        if (goodsItem.goods_pic != null && goodsItem.goods_pic.size() > 0) {
            bigPic = goodsItem.goods_pic.get(0);
        }
        if (!TextUtils.isEmpty(bigPic)) {
            DisplayImageOptions goodsImageOptions = MyApplication.getInstance().getBgImageOptions();
            ImageLoader.getInstance().displayImage(bigPic,
                    iv, goodsImageOptions);
        }

        if (StringUtil.isEmpty(goodsItem.apply_service) || goodsItem.apply_service.equals("-1")) {
            //没有 为-1时 不可以售后
            tvAfterSale.setVisibility(View.INVISIBLE);
        } else {
            if (goodsItem.apply_service.equals("1")) {
                //售后中
                tvAfterSale.setVisibility(View.VISIBLE);
                tvAfterSale.setText(afterSaleProgressText);
                tvAfterSale.setBackgroundResource(R.drawable.shjd_bg_selector);
                tvAfterSale.setTextColor(context.getResources().getColor(R.color.white));

                // Child goods send process type "1" to the progress screen, like gifts do.
                final String service_no = goodsItem.service_no;
                tvAfterSale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isEmpty(service_no)) {
                            Intent intent = new Intent(context, ServiceProcessDetailsActivity.class);
                            intent.putExtra("service_no", service_no);
                            intent.putExtra("TYPE_ORDER_PROCESS_TYPE", "1");
                            context.startActivity(intent);
                        }
                    }
                });

            } else {

                tvAfterSale.setVisibility(View.VISIBLE);
                tvAfterSale.setText(applyAfterSaleText);
                tvAfterSale.setBackgroundResource(R.drawable.sqsh_bg_selector);
                tvAfterSale.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));


                // The order type decides the value: "4" gives "1", "5" gives "5", and any other
                // type gives null. The value is passed in the listener's order_type slot, and the
                // service type sent for child goods is always "3".
                String serviceType = null;
                String order_type = combinedItem.order_type;
                String a = "4";
                String b = "5";
                if (a.equals(order_type)) {
                    serviceType = "1";
                } else if (b.equals(order_type)) {
                    serviceType = "5";
                }

                // The child's own order number and use type are used, which setOrders copies from
                // the order onto bundle goods; combined_no comes from the parent row.
                tvAfterSale.setOnClickListener(new ApplyServiceClickListener(goodsItem.order_no,
                        serviceType, goodsItem.goods_code, combinedItem.combined_no,
                        goodsItem.goods_count, goodsItem.goods_name, goodsItem.goods_coderms,
                        goodsItem.attr_item_name, (ArrayList<String>) goodsItem.goods_pic, goodsItem.use_type, goodsItem.apply_service, "3"));
            }
        }

        return view;
    }

    /**
     * Expands or collapses the group at groupPosition depending on the state captured when the row
     * was bound.
     */
    class GroupToggleClickListener implements View.OnClickListener {

        private int groupPosition;
        private boolean expanded;

        public GroupToggleClickListener(int groupPosition, boolean expanded) {
            this.groupPosition = groupPosition;
            this.expanded = expanded;
        }

        @Override
        public void onClick(View v) {
            if (expanded) {
                listView.collapseGroup(groupPosition);
            } else {
                // Expanding is animated; collapseGroup takes no animation flag.
                listView.expandGroup(groupPosition, true);
            }
        }
    }

    /**
     * Holds one item's details, captured at bind time, and sends them as extras to
     * ApplyServiceActivity on click.
     */
    class ApplyServiceClickListener implements View.OnClickListener {
        private String code;
        ArrayList<String> picList;
        private String count;
        private String name;
        private String coderms;
        private String orderNo;
        private String orderType;
        private String attrItemName;
        private String combinedNo;
        String useType;
        String applyService;
        String serviceType;

        /**
         * The arguments are, in order: order_no, order_type, code, combinedNo, count, name,
         * coderms, attr_item_name, pictures, use type, apply state and service type. Every caller
         * in this adapter passes them in that order.
         */
        public ApplyServiceClickListener(String order_no, String order_type,
                                         String code, String combinedNo, String count, String name,
                                         String coderms, String attr_item_name, ArrayList<String> picList, String useType, String applyService, String serviceType) {
            super();
            this.code = code;
            this.count = count;
            this.name = name;
            this.coderms = coderms;
            this.orderNo = order_no;
            this.orderType = order_type;
            this.attrItemName = attr_item_name;
            this.picList = picList;
            this.combinedNo = combinedNo;
            this.useType = useType;
            this.applyService = applyService;
            this.serviceType = serviceType;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ApplyServiceActivity.class);
            intent.putExtra("code", code);
            // The picture list is only sent when it holds at least one entry.
            if (picList!=null && picList.size()>0){
                intent.putStringArrayListExtra("pic", picList);
            }
            intent.putExtra("count", count);
            intent.putExtra("name", name);
            // combined_no, coderms and attr_item_name are optional extras and are left out when
            // empty.
            if (!StringUtil.isEmpty(combinedNo)) {
                intent.putExtra("combined_no", combinedNo);
            }
            if (!TextUtils.isEmpty(coderms)) {
                intent.putExtra("coderms", coderms);
            }
            if (!TextUtils.isEmpty(attrItemName)) {
                intent.putExtra("attr_item_name", attrItemName);
            }

            // These extras are always put, even when their value is null.
            intent.putExtra("order_no", orderNo);
            intent.putExtra("order_type", orderType);
            intent.putExtra("use_type", useType);
            intent.putExtra("apply_service", applyService);
            intent.putExtra("service_type", serviceType);
            context.startActivity(intent);
        }
    }
}
