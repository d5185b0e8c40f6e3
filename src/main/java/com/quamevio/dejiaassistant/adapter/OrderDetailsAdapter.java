/*
 * Backs an ExpandableListView on an order details screen, where each group row is either a single
 * goods item from subitems1 or a combined set from subitems2, chosen by order.order_type, and set
 * rows expand into their component goods. Type "4" lists only sets, type "5" lists singles first
 * and then sets (a group index at or past subitems1.size() maps into subitems2 by subtracting that
 * size), and any other type lists only singles. updateOrder attaches each gift in subitems5 to the
 * item or set whose code it names and then refreshes the list, so getGroupView can draw those
 * gifts inline under their row. Every after-sale button either opens ServiceProcessDetailsActivity
 * with a service number or opens ApplyServiceActivity with the item's details as extras;
 * groupApplyListener and childApplyListener find the item again from positions stored in the
 * button's tag. The context must be an Activity, since the click handlers cast it to start
 * activities for a result.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ServiceProcessDetailsActivity;
import com.quamevio.dejiaassistant.entity.GiftItem;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity.CombinedItem;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity.CombinedItem.GoodItem;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity.OrderItem;
import com.quamevio.dejiaassistant.myorder.ApplyServiceActivity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends BaseExpandableListAdapter {
    /**
     * Resolved once in the constructor; white is the text color of the progress button and blue
     * the text color of the apply button on item and set rows.
     */
    private int whiteColor;
    private int blueColor;
    /**
     * Button label used when apply_service is neither empty, "-1" nor "1", meaning a new
     * after-sale request can be started.
     */
    String applyServiceText = "申请售后";
    /* 售后进度 */
    String afterSaleProgressText = "售后进度";
    private Context context;
    /**
     * The order every count, lookup and row binding reads from; replaced by updateOrder.
     */
    private OrderSingleEntity.OrderSingleItem order;
    /**
     * Kept only so GroupToggleListener can expand or collapse a group when its bottom button is
     * tapped.
     */
    private ExpandableListView listView;
    /**
     * Shared by every image load: results are cached in memory and on disk, and one placeholder
     * drawable covers loading, failure and an empty URL.
     */
    private DisplayImageOptions imageOptions;
    /*套装申请售后监听*/
    View.OnClickListener groupApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is an Integer group position, written by getGroupView only in the
            // apply-button branches, so this listener is never reached from a progress button.
            int position = (Integer) v.getTag();
            // All fields start as null so extras that do not apply to the chosen branch (coderms,
            // price and attr_item_name for sets, pv for singles) are still put, with a null value.
            String goods_code = null;
            List<String> goods_pic = null;
            String goods_name = null;
            String goods_coderms = null;
            String goods_count = null;
            String goods_price = null;
            String attr_item_name = null;
            String goods_pv = null;
            String order_type = null;
            String service_type = null;
            Intent intent = new Intent(context, ApplyServiceActivity.class);
            // Type "4" has only sets, so the position indexes subitems2 directly and the request
            // is sent as order_type "4" with service_type "2".
            if ("4".equals(order.order_type)) {
                intent.putExtra("apply_service", order.subitems2.get(position).apply_service);
                intent.putExtra("combined_no", order.subitems2.get(position).combined_no);
                goods_code = order.subitems2.get(position).combined_no;
                goods_pic = order.subitems2.get(position).combined_pic;
                goods_name = order.subitems2.get(position).combined_name;
                goods_count = order.subitems2.get(position).combined_count;
                goods_pv = order.subitems2.get(position).combined_pv;
                order_type = "4";
                service_type = "2";
            } else if ("5".equals(order.order_type)) {
                // Type "5" places singles first; a position below subitems1.size() is a single and
                // is sent like a plain goods order, as order_type "1" with service_type "4".
                if (order.subitems1 != null && position < order.subitems1.size()) {
                    intent.putExtra("apply_service", order.subitems1.get(position).apply_service);
                    goods_code = order.subitems1.get(position).goods_code;
                    goods_pic = order.subitems1.get(position).goods_pic;
                    goods_name = order.subitems1.get(position).goods_name;
                    goods_coderms = order.subitems1.get(position).goods_coderms;
                    goods_count = order.subitems1.get(position).goods_count;
                    goods_price = order.subitems1.get(position).goods_price;
                    attr_item_name = order.subitems1.get(position).attr_item_name;
                    order_type = "1";
                    service_type = "4";
                } else {
                    // A position past the singles is shifted into subitems2; with 2 singles and 3
                    // sets, position 3 gives real_position 1, the second set.
                    int real_position = position - (order.subitems1 == null ? 0 : order.subitems1.size());
                    intent.putExtra("apply_service", order.subitems2.get(real_position).apply_service);
                    intent.putExtra("combined_no", order.subitems2.get(real_position).combined_no);
                    goods_code = order.subitems2.get(real_position).combined_no;
                    goods_pic = order.subitems2.get(real_position).combined_pic;
                    goods_name = order.subitems2.get(real_position).combined_name;
                    goods_count = order.subitems2.get(real_position).combined_count;
                    goods_pv = order.subitems2.get(real_position).combined_pv;
                    order_type = "4";
                    service_type = "2";
                }
            } else {
                // Every other order type lists only singles, so the position indexes subitems1
                // directly.
                intent.putExtra("apply_service", order.subitems1.get(position).apply_service);
                goods_code = order.subitems1.get(position).goods_code;
                goods_pic = order.subitems1.get(position).goods_pic;
                goods_name = order.subitems1.get(position).goods_name;
                goods_coderms = order.subitems1.get(position).goods_coderms;
                goods_count = order.subitems1.get(position).goods_count;
                goods_price = order.subitems1.get(position).goods_price;
                attr_item_name = order.subitems1.get(position).attr_item_name;
                order_type = "1";
                service_type = "4";
            }
            // Extras common to every branch; the receiving screen tells the kind of request apart
            // by order_type and service_type.
            intent.putExtra("order_type", order_type);
            intent.putExtra("code", goods_code);
            // The cast assumes the parsed picture list is an ArrayList, which
            // putStringArrayListExtra requires.
            intent.putStringArrayListExtra("pic", (ArrayList<String>) goods_pic);
            intent.putExtra("count", goods_count);
            intent.putExtra("name", goods_name);
            intent.putExtra("coderms", goods_coderms);
            intent.putExtra("attr_item_name", attr_item_name);
            intent.putExtra("price", goods_price);
            intent.putExtra("pv", goods_pv);
            // Order number and use type come from the order itself rather than from the clicked
            // item.
            intent.putExtra("order_no", order.order_no);
            intent.putExtra("use_type", order.use_type);
            intent.putExtra("service_type", service_type);
            ((Activity) context).startActivityForResult(intent, 0);
        }
    };
    /*套装状态下 单品 申请售后监听*/
    View.OnClickListener childApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is an int array of group position then child position, written by
            // getChildView in its apply branch.
            int[] groupAndChildPosition = (int[]) v.getTag();
            CombinedItem.GoodItem goodItem = null;
            int groupPosition = groupAndChildPosition[0];
            int childPosition = groupAndChildPosition[1];
            Intent intent = new Intent(context, ApplyServiceActivity.class);
            // Looked up again through getGoodItem, so the click reflects the current order; a null
            // result means no screen is opened.
            goodItem = getGoodItem(groupPosition, childPosition);
            if (goodItem != null) {
                intent.putExtra("order_no", order.order_no);
                intent.putExtra("use_type", order.use_type);
                // For type "4" the set index equals the group position and the request goes out as
                // order_type "1"; for type "5" it goes out as order_type "5"; any other type puts
                // neither combined_no nor order_type.
                if ("4".equals(order.order_type)) {
                    intent.putExtra("combined_no", order.subitems2.get(groupPosition).combined_no);
                    intent.putExtra("order_type", "1");
                } else if ("5".equals(order.order_type)) {
                    // Same shift as elsewhere: with 2 singles, group 4 is subitems2 index 2.
                    intent.putExtra("combined_no", order.subitems2.get(groupPosition - (order.subitems1 == null ? 0 : order.subitems1.size())).combined_no);
                    intent.putExtra("order_type", "5");
                }
                    /*套装商品下单品申请售后入口 */
                intent.putExtra("service_type", "3");
                intent.putExtra("apply_service", goodItem.apply_service);
                intent.putExtra("code", goodItem.goods_code);
                // As in groupApplyListener, this cast assumes the goods picture list is an
                // ArrayList.
                intent.putStringArrayListExtra("pic", (ArrayList<String>) goodItem.goods_pic);
                intent.putExtra("name", goodItem.goods_name);
                intent.putExtra("coderms", goodItem.goods_coderms);
                intent.putExtra("attr_item_name", goodItem.attr_item_name);
                intent.putExtra("count", goodItem.goods_count);
                ((Activity) context).startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Stores the context, list and initial order, resolves the two button colors, and builds the
     * image options shared by all rows.
     */
    public OrderDetailsAdapter(Context context, OrderSingleEntity.OrderSingleItem order, ExpandableListView listView) {
        super();
        this.context = context;
        this.listView = listView;
        this.order = order;
        // Colors are read from the context's resources here so binding does not repeat the lookup
        // for item rows.
        blueColor = this.context.getResources().getColor(R.color.bg_blue_normal);
        whiteColor = this.context.getResources().getColor(R.color.white);
        this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.bg_jiazaidejia_2)
                .showImageOnFail(R.drawable.bg_jiazaidejia_2)
                .showImageOnLoading(R.drawable.bg_jiazaidejia_2).build();
    }

    /**
     * Replaces the order and links each gift in subitems5 to its buyer: a gift joins the zps list
     * of every single whose goods_code equals its buy_goods_code and every set whose combined_no
     * equals it. The zps lists are appended to, never cleared here, so passing the same order
     * object twice adds each gift a second time.
     */
    public void updateOrder(OrderSingleEntity.OrderSingleItem order) {
        this.order = order;
        // Linking runs only when the order has at least one gift; otherwise the zps lists stay as
        // they arrived.
        if (order.subitems5 != null && !order.subitems5.isEmpty()) {
            if (order.subitems1 != null && !order.subitems1.isEmpty()) {
                for (OrderSingleEntity.OrderItem goodsItem : order.subitems1) {
                    /*绑定赠品与商品的关系*/
                    for (GiftItem itemZp : order.subitems5) {
                        // Items with a null goods_code are skipped, and a gift can join more than
                        // one item if several share its buy_goods_code.
                        if (goodsItem.goods_code != null && (goodsItem.goods_code).equals(itemZp.buy_goods_code)) {
                            goodsItem.zps.add(itemZp);
                        }
                    }
                }
            }
            if (order.subitems2 != null && !order.subitems2.isEmpty()) {
                for (OrderSingleEntity.CombinedItem combinedItem : order.subitems2) {
                    /*绑定赠品与商品的关系*/
                    for (GiftItem itemZp : order.subitems5) {
                        // Sets are matched on combined_no against the same buy_goods_code field
                        // used for singles.
                        if (combinedItem.combined_no != null && (combinedItem.combined_no).equals(itemZp.buy_goods_code)) {
                            combinedItem.zps.add(itemZp);
                        }
                    }
                }
            }
        }
        // Called after linking so the rows built next already see the attached gifts.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        int groupCount = 0;
        if (order != null) {
            if ("4".equals(order.order_type)) {
                groupCount = order.subitems2 != null ? order.subitems2.size() : 0;
            } else if ("5".equals(order.order_type)) {
                groupCount = order.subitems2 != null ? groupCount + order.subitems2.size() : groupCount;
                groupCount = order.subitems1 != null ? groupCount + order.subitems1.size() : groupCount;
            } else {
                groupCount = order.subitems1 != null ? order.subitems1.size() : 0;
            }
        }
        return groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        if (order != null) {
            if ("4".equals(order.order_type)) {
                childrenCount = order.subitems2.get(groupPosition).subitems != null ? order.subitems2.get(groupPosition).subitems.size() : 0;
            } else if ("5".equals(order.order_type)) {
                /* 单品在前，套装在后；单品没有子项 */
                if (order.subitems1 != null && groupPosition < order.subitems1.size()) {

                } else {
                    // Shifts the group position past the singles, e.g. 2 singles and group 3 read
                    // the children of subitems2 index 1, and treats a null subitems list as 0
                    // children.
                    childrenCount = order.subitems2.get(groupPosition - (order.subitems1 == null ? 0 : order.subitems1.size())).subitems != null ? order.subitems2.get(groupPosition - (order.subitems1 == null ? 0 : order.subitems1.size())).subitems.size() : 0;
                }
            }
        } else {
            childrenCount = groupPosition;
        }
        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group data is read straight from the order inside getGroupView and the listeners, so no
        // group object is returned.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Delegates to getGoodItem, so the list gets the same item getChildView draws.
        return getGoodItem(groupPosition, childPosition);
    }

    /**
     * Finds the component goods item at childPosition inside the set shown at groupPosition;
     * returns null when the order is null, the type is neither "4" nor "5", or the set list or its
     * goods list is null or empty.
     */
    public CombinedItem.GoodItem getGoodItem(int groupPosition, int childPosition) {/*套装子视图*/
        CombinedItem.GoodItem goodItem = null;
        if (order != null) {
            if ("4".equals(order.order_type)) {
                if (order.subitems2 != null && order.subitems2.size() > 0) {
                    List<CombinedItem.GoodItem> goodItems = order.subitems2.get(groupPosition).subitems;
                    if (goodItems != null && goodItems.size() > 0) {
                        goodItem = goodItems.get(childPosition);
                    }
                }
            } else if ("5".equals(order.order_type)) {
                // For type "5" the set index is the group position minus the number of singles,
                // since singles come first.
                int index = 0;
                if (order.subitems1 != null) {
                    index += order.subitems1.size();
                }
                if (order.subitems2 != null) {
                    List<CombinedItem.GoodItem> goodItems = order.subitems2.get(groupPosition - index).subitems;
                    if (goodItems != null && goodItems.size() > 0) {
                        goodItem = goodItems.get(childPosition);
                    }
                }
            }
        }
        return goodItem;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             ViewGroup parent) {
        getGroupType(groupPosition);
        if (null == convertView) {
            // Inflated without a parent only when no recycled view is offered; otherwise the
            // recycled row is refilled in place.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_activity_orderdetails_group, null);
        }
        View emptyView;
        /*套装item*/
        ImageView iconImageView = ViewCache.get(convertView, R.id.iv_icon);/*图标*/
        TextView title = ViewCache.get(convertView, R.id.tv_goods_name);/*名字*/
        TextView priceTextView = ViewCache.get(convertView, R.id.tv_price);/*价格*/
        TextView specificationTextView = ViewCache.get(convertView, R.id.tv_guige);/*规格*/
        TextView numberView = ViewCache.get(convertView, R.id.tv_amount);/*数量*/
        // Any click listener on the row container is removed on each bind.
        emptyView = ViewCache.get(convertView, R.id.ll_item);/*第一子列点击事件置空*/
        emptyView.setOnClickListener(null);

        TextView after_service_askfor = ViewCache.get(convertView, R.id.after_service_askfor);/*申请售后*/
        // Kept non-focusable so it does not take focus away from the list row, while still
        // handling its own taps.
        after_service_askfor.setFocusable(false);
        after_service_askfor.setClickable(true);
        RelativeLayout tap_treaty_layout = ViewCache.get(convertView, R.id.rl_open_details);
        Button tap_tret = ViewCache.get(convertView, R.id.btn_open);/*套装底部 ：展开*/
        RelativeLayout view_gift = ((RelativeLayout) ViewCache.get(convertView, R.id.view_gift));/*赠品popu*/
        ((LinearLayout) ViewCache.get(convertView, R.id.view_zp)).removeAllViews();

        // Type "5" mixes singles and sets, so the branch taken depends on whether the position
        // lies inside the singles range.
        if ("5".equals(order.order_type)) {
            List<OrderItem> subitems1 = order.subitems1;
            List<CombinedItem> subitems2 = order.subitems2;
            if (subitems1 != null && groupPosition < subitems1.size()) {
                OrderItem orderItem = subitems1.get(groupPosition);
                // 加载商品图片
                String goodsPicUrl = null;
                if (orderItem.goods_pic != null && orderItem.goods_pic.size() != 0 && (orderItem.goods_pic.get(0).contains("http://") || orderItem.goods_pic.get(0).contains("https://"))) {
                    goodsPicUrl = orderItem.goods_pic.get(0);
                }
                ImageLoader.getInstance().displayImage(goodsPicUrl, iconImageView, imageOptions);
                // 加载商品的价格
                double price = -1.0;
                // -1 marks a missing price: an unparsable or negative value hides the price, and
                // INVISIBLE keeps its space so the row layout does not shift.
                try {
                    price = Double.valueOf(orderItem.goods_price);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (price < 0) {
                    priceTextView.setVisibility(View.INVISIBLE);
                } else {
                    priceTextView.setVisibility(View.VISIBLE);
                    // The parsed price is passed to formatDecimal with 2 and shown after the
                    // currency sign.
                    priceTextView.setText("￥" + NetworkUtil.formatDecimal(price, 2));
                }

                /** 加载商品的名字 */
                title.setText(orderItem.goods_name);
                // 加载商品的规格
                String goodsGuige = NetworkUtil.formatAttributes(orderItem.attr_item_name);
                // The spec line is removed from the layout (GONE) when the formatted attribute
                // text is empty.
                if (StringUtil.isEmpty(goodsGuige)) {
                    specificationTextView.setVisibility(View.GONE);
                } else {
                    specificationTextView.setVisibility(View.VISIBLE);
                    specificationTextView.setText(goodsGuige);
                }
                numberView.setText(String.valueOf("×" + orderItem.goods_count));
                // apply_service drives the button: empty or "-1" hides it (keeping its space), "1"
                // shows a progress button, and any other value shows an apply button.
                if (StringUtil.isEmpty(orderItem.apply_service) || orderItem.apply_service.equals("-1")) {
                    after_service_askfor.setVisibility(View.INVISIBLE);
                } else {
                    if (orderItem.apply_service.equals("1")) {
                        after_service_askfor.setVisibility(View.VISIBLE);
                        after_service_askfor.setText(afterSaleProgressText);
                        after_service_askfor.setBackgroundResource(R.drawable.shjd_bg_selector);
                        after_service_askfor.setTextColor(whiteColor);
                        // Captured as final for the listener; an empty service number makes the
                        // progress button do nothing when tapped.
                        final String serviceNo = orderItem.service_no;
                        after_service_askfor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {// service_no
                                if (StringUtil.isEmpty(serviceNo)) {

                                } else {
                                    Intent intent = new Intent(context,
                                            ServiceProcessDetailsActivity.class);
                                    // Progress is opened with request code 77, apart from the
                                    // apply screens, which use 0.
                                    intent.putExtra("service_no", serviceNo);
                                    ((Activity) context).startActivityForResult(intent, 77);
                                }
                            }
                        });
                    } else {
                        after_service_askfor.setVisibility(View.VISIBLE);
                        after_service_askfor.setText(applyServiceText);
                        after_service_askfor.setBackgroundResource(R.drawable.sqsh_bg_selector);
                        after_service_askfor.setTextColor(blueColor);
                        // The apply branch alone writes the position into the tag, which
                        // groupApplyListener reads back.
                        after_service_askfor.setTag(groupPosition);
                        after_service_askfor.setOnClickListener(groupApplyListener);
                    }
                }
            } else {
                // Set rows never show a spec line.
                specificationTextView.setVisibility(View.GONE);
                // The set index is the group position minus the singles count; with no singles
                // list the offset is 0.
                CombinedItem combinedItem = subitems2.get(groupPosition - (subitems1 == null ? 0 : subitems1.size()));
                // 加载商品图片
                String combinedPicUrl = null;
                if (combinedItem.combined_pic != null
                        && combinedItem.combined_pic.size() != 0
                        && (combinedItem.combined_pic.get(0).contains("http://") || combinedItem.combined_pic.get(0).contains("https://"))) {
                    combinedPicUrl = combinedItem.combined_pic.get(0);
                }
                // Same picture rule as for singles: first URL only, and only when it has an http
                // or https scheme.
                ImageLoader.getInstance().displayImage(combinedPicUrl, iconImageView, imageOptions);
                // 加载商品的价格
                double price = -1.0;
                try {
                    // Set price parsed like a single's price, hiding the view if unparsable or
                    // negative.
                    price = Double.valueOf(combinedItem.combined_price);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (price < 0) {
                    priceTextView.setVisibility(View.INVISIBLE);
                } else {
                    priceTextView.setVisibility(View.VISIBLE);
                    priceTextView.setText("￥" + NetworkUtil.formatDecimal(price, 2));
                }

                /** 加载商品的名字 */
                title.setText(combinedItem.combined_name);
                numberView.setText("×" + combinedItem.combined_count);
                // Same three-way button logic as for singles, driven by the set's own
                // apply_service and service_no.
                if (StringUtil.isEmpty(combinedItem.apply_service) || combinedItem.apply_service.equals("-1")) {
                    after_service_askfor.setVisibility(View.INVISIBLE);
                } else if (combinedItem.apply_service.equals("1")) {
                    after_service_askfor.setVisibility(View.VISIBLE);
                    after_service_askfor.setText(afterSaleProgressText);
                    after_service_askfor.setBackgroundResource(R.drawable.shjd_bg_selector);
                    after_service_askfor.setTextColor(whiteColor);
                    final String serviceNo = combinedItem.service_no;
                    after_service_askfor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {// service_no
                            if (StringUtil.isEmpty(serviceNo)) {

                            } else {
                                Intent intent = new Intent(context,
                                        ServiceProcessDetailsActivity.class);
                                intent.putExtra("service_no", serviceNo);
                                ((Activity) context).startActivityForResult(intent, 77);
                            }
                        }
                    });
                } else {
                    after_service_askfor.setVisibility(View.VISIBLE);
                    after_service_askfor.setText(applyServiceText);
                    after_service_askfor.setBackgroundResource(R.drawable.sqsh_bg_selector);
                    after_service_askfor.setTextColor(blueColor);
                    after_service_askfor.setTag(groupPosition);
                    after_service_askfor.setOnClickListener(groupApplyListener);
                }
            }
        } else if ("4".equals(order.order_type)) {
            // Type "4" shows only sets, indexed directly by group position, and never a spec line.
            specificationTextView.setVisibility(View.GONE);
            List<CombinedItem> combinedItems = order.subitems2;
            if (combinedItems != null && combinedItems.size() > 0) {
                CombinedItem combinedItem = combinedItems.get(groupPosition);
                // 加载商品图片
                String combinedPicUrl = null;
                if (combinedItem.combined_pic != null
                        && combinedItem.combined_pic.size() != 0
                        && (combinedItem.combined_pic.get(0).contains("http://") || combinedItem.combined_pic.get(0).contains("https://"))) {
                    combinedPicUrl = combinedItem.combined_pic.get(0);
                }
                // First picture of the set if it has an http or https scheme; otherwise the
                // placeholder shows.
                ImageLoader.getInstance().displayImage(combinedPicUrl, iconImageView, imageOptions);
                // 加载商品的价格
                double price = -1.0;
                try {
                    price = Double.valueOf(combinedItem.combined_price);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (price < 0) {
                    priceTextView.setVisibility(View.INVISIBLE);
                } else {
                    priceTextView.setVisibility(View.VISIBLE);
                    priceTextView.setText("￥" + NetworkUtil.formatDecimal(price, 2));
                }
                /** 加载商品的名字 */
                title.setText(combinedItem.combined_name);
                numberView.setText("×" + combinedItem.combined_count);
                // Same button states as the other branches: empty or "-1" hidden, "1" progress,
                // else apply.
                if (StringUtil.isEmpty(combinedItem.apply_service) || combinedItem.apply_service.equals("-1")) {
                    after_service_askfor.setVisibility(View.INVISIBLE);
                } else if (combinedItem.apply_service.equals("1")) {
                    after_service_askfor.setVisibility(View.VISIBLE);
                    after_service_askfor.setText(afterSaleProgressText);
                    after_service_askfor.setBackgroundResource(R.drawable.shjd_bg_selector);
                    after_service_askfor.setTextColor(whiteColor);
                    final String serviceNo = combinedItem.service_no;
                    after_service_askfor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {// service_no
                            if (StringUtil.isEmpty(serviceNo)) {

                            } else {
                                Intent intent = new Intent(context,
                                        ServiceProcessDetailsActivity.class);
                                intent.putExtra("service_no", serviceNo);
                                ((Activity) context).startActivityForResult(intent, 77);
                            }
                        }
                    });
                } else {
                    after_service_askfor.setVisibility(View.VISIBLE);
                    after_service_askfor.setText(applyServiceText);
                    after_service_askfor.setBackgroundResource(R.drawable.sqsh_bg_selector);
                    after_service_askfor.setTextColor(blueColor);
                    after_service_askfor.setTag(groupPosition);
                    after_service_askfor.setOnClickListener(groupApplyListener);

                }
            }
        } else {
            // Any type other than "4" and "5" is drawn as a single goods row from subitems1,
            // indexed directly.
            List<OrderItem> goodsList = order.subitems1;
            if (goodsList != null && goodsList.size() > 0) {
                OrderItem orderItem = goodsList.get(groupPosition);
                // 加载商品图片
                String goodsPicUrl = null;
                if (orderItem.goods_pic != null && orderItem.goods_pic.size() != 0
                        && (orderItem.goods_pic.get(0).contains("http://") || orderItem.goods_pic.get(0).contains("https://"))) {
                    goodsPicUrl = orderItem.goods_pic.get(0);
                }
                ImageLoader.getInstance().displayImage(goodsPicUrl, iconImageView, imageOptions);
                // 加载商品的价格
                double price = -1.0;
                try {
                    price = Double.valueOf(orderItem.goods_price);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (price < 0) {
                    priceTextView.setVisibility(View.INVISIBLE);
                } else {
                    priceTextView.setVisibility(View.VISIBLE);
                    priceTextView.setText("￥" + NetworkUtil.formatDecimal(price, 2));
                }
                /** 加载商品的名字 */
                title.setText(orderItem.goods_name);
                // Spec text is built from attr_item_name and hidden when the result is empty.
                String goodsGuige = NetworkUtil.formatAttributes(orderItem.attr_item_name);
                if (StringUtil.isEmpty(goodsGuige)) {
                    specificationTextView.setVisibility(View.GONE);
                } else {
                    specificationTextView.setVisibility(View.VISIBLE);
                    specificationTextView.setText(goodsGuige);
                }
                numberView.setText(String.valueOf("×" + orderItem.goods_count));
                // 申请售后
                if (StringUtil.isEmpty(orderItem.apply_service) || orderItem.apply_service.equals("-1")) {
                    after_service_askfor.setVisibility(View.INVISIBLE);
                } else {
                    if (orderItem.apply_service.equals("1")) {
                        after_service_askfor.setVisibility(View.VISIBLE);
                        after_service_askfor.setText(afterSaleProgressText);
                        after_service_askfor.setBackgroundResource(R.drawable.shjd_bg_selector);
                        after_service_askfor.setTextColor(whiteColor);
                        final String serviceNo = orderItem.service_no;
                        after_service_askfor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {// service_no
                                if (StringUtil.isEmpty(serviceNo)) {

                                } else {
                                    Intent intent = new Intent(context,
                                            ServiceProcessDetailsActivity.class);
                                    intent.putExtra("service_no", serviceNo);
                                    ((Activity) context).startActivityForResult(intent, 77);
                                }
                            }
                        });
                    } else {
                        after_service_askfor.setVisibility(View.VISIBLE);
                        after_service_askfor.setText(applyServiceText);
                        after_service_askfor.setBackgroundResource(R.drawable.sqsh_bg_selector);
                        after_service_askfor.setTextColor(blueColor);
                        after_service_askfor.setTag(groupPosition);
                        after_service_askfor.setOnClickListener(groupApplyListener);
                    }

                }
            }
        }
        // 套装下面的展开区域
        if ("4".equals(order.order_type) || "5".equals(order.order_type)) {
            if (getChildrenCount(groupPosition) > 0) {
                tap_treaty_layout.setVisibility(View.VISIBLE);/*套装点开*/
            } else {
                tap_treaty_layout.setVisibility(View.GONE);
            }
        } else {
            tap_treaty_layout.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind, holding the expanded state at that moment;
        // after expanding or collapsing, the next bind supplies the new state.
        tap_tret.setOnClickListener(new GroupToggleListener(groupPosition, isExpanded));
        // Label and arrow icon follow isExpanded, showing an up arrow when expanded and a down
        // arrow when collapsed.
        if (isExpanded) {
            tap_tret.setText("收起套装下的单品");
            tap_tret.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
        } else {
            tap_tret.setText("展开套装下的单品");
            tap_tret.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
        }
        // 判断赠品是否存在
        if ("1".equals(order.order_type) || "2".equals(order.order_type) || "3".equals(order.order_type) || ("5".equals(order.order_type) && order.subitems1 != null && groupPosition < order.subitems1.size())) {/* 单品的时候 */
            List<OrderItem> goodsList = order.subitems1;
            if (goodsList != null && goodsList.size() > 0) {
                // The group position indexes subitems1 directly, which holds for type "5" because
                // singles come first.
                OrderItem orderItem = goodsList.get(groupPosition);
                if (orderItem.zps != null && !orderItem.zps.isEmpty()) {
                    LinearLayout zp_view = ViewCache.get(convertView, R.id.view_zp);/*赠品列表*/
                    zp_view.removeAllViews();
                    for (final GiftItem giftItem : orderItem.zps) {
                        // Inflated against zp_view without attaching, so it gets the container's
                        // layout parameters, then added explicitly after its fields are filled.
                        View view_Layout = LayoutInflater.from(context).inflate(R.layout.zp_item, zp_view, false);
                        TextView apply_service = view_Layout.findViewById(R.id.tv_after_sale);/*申请售后*/
                        TextView tv_count = view_Layout.findViewById(R.id.tv_count);/*数量*/
                        TextView tv_title = view_Layout.findViewById(R.id.tv_title);/*标题*/
                        tv_count.setText("x" + giftItem.gift_goods_count);
                        tv_title.setText(giftItem.gift_goods_name + "");
                        // A gift's button is removed entirely (GONE) when its apply state is empty
                        // or "-1", unlike item rows, which keep the space.
                        if (StringUtil.isEmpty(giftItem.gift_apply_service) || giftItem.gift_apply_service.equals("-1")) {
                            apply_service.setVisibility(View.GONE);
                        } else {
                            if (giftItem.gift_apply_service.equals("1")) {
                                apply_service.setVisibility(View.VISIBLE);
                                apply_service.setText(afterSaleProgressText);
                                apply_service.setBackgroundResource(R.drawable.shjd_bg_selector);
                                // The white color is looked up from resources here instead of
                                // using the whiteColor field; the result is the same resource.
                                apply_service.setTextColor(context.getResources().getColor(R.color.white));
                                final String serviceNo = giftItem.gift_service_no;
                                apply_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (StringUtil.isEmpty(serviceNo)) {

                                        } else {
                                            // Gift progress opens with an extra
                                            // TYPE_ORDER_PROCESS_TYPE of "1" and uses
                                            // startActivity, so no result returns to the host,
                                            // unlike item progress.
                                            Intent intent = new Intent(context, ServiceProcessDetailsActivity.class);
                                            intent.putExtra("service_no", serviceNo);
                                            intent.putExtra("TYPE_ORDER_PROCESS_TYPE", "1");
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                apply_service.setVisibility(View.VISIBLE);
                                apply_service.setText(applyServiceText);
                                apply_service.setBackgroundResource(R.drawable.sqsh_bg_selector);
                                apply_service.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));
                                apply_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A gift of a single is sent with service_type "5" and
                                        // order_type "1", carrying the gift's own code, count,
                                        // name, price and pv.
                                        Intent intent = new Intent(context, ApplyServiceActivity.class);
                                        intent.putExtra("order_no", order.order_no);
                                        intent.putExtra("use_type", order.use_type);
                                        intent.putExtra("service_type", "5");
                                        intent.putExtra("order_type", "1");
                                        intent.putExtra("apply_service", giftItem.gift_apply_service);
                                        intent.putExtra("code", giftItem.gift_goods_code);
                                        // A gift has one picture string, so it is wrapped in a new
                                        // list to match the "pic" extra that item requests send.
                                        List<String> goods_pic = new ArrayList<String>();
                                        goods_pic.add(giftItem.gift_goods_pic);
                                        intent.putStringArrayListExtra("pic", (ArrayList<String>) goods_pic);
                                        intent.putExtra("count", giftItem.gift_goods_count);
                                        intent.putExtra("name", giftItem.gift_goods_name);
                                        intent.putExtra("coderms", giftItem.gift_goods_coderms);
                                        intent.putExtra("attr_item_name", giftItem.gift_attr_item_name);
                                        intent.putExtra("price", giftItem.gift_goods_price);
                                        intent.putExtra("pv", giftItem.gift_goods_pv);
                                        ((Activity) context).startActivityForResult(intent, 0);
                                    }
                                });
                            }
                        }
                        zp_view.addView(view_Layout);/*添加赠品到列表 ：*/
                    }
                }
            }
        } else if ("4".equals(order.order_type) || "5".equals(order.order_type)) {/* 套装的时候 */
            List<CombinedItem> combinedItems = order.subitems2;
            if (combinedItems != null && combinedItems.size() > 0) {
                // The offset applies only for type "5"; with 2 singles, group 2 is the first set.
                final CombinedItem combinedItem = combinedItems.get(groupPosition - ("5".equals(order.order_type) && order.subitems1 != null ? order.subitems1.size() : 0));
                if (combinedItem.zps != null && !combinedItem.zps.isEmpty()) {
                    // Container cleared again before adding, as in the singles branch.
                    LinearLayout zp_view = ViewCache.get(convertView, R.id.view_zp);
                    zp_view.removeAllViews();
                    for (final GiftItem giftItem : combinedItem.zps) {
                        View view_Layout = LayoutInflater.from(context).inflate(R.layout.zp_item, zp_view, false);
                        TextView apply_service = view_Layout.findViewById(R.id.tv_after_sale);
                        TextView tv_count = view_Layout.findViewById(R.id.tv_count);
                        TextView tv_title = view_Layout.findViewById(R.id.tv_title);
                        tv_count.setText("x" + giftItem.gift_goods_count);
                        tv_title.setText(giftItem.gift_goods_name + "");
                        // Same gift button rule: hidden when empty or "-1", progress when "1",
                        // apply otherwise.
                        if (StringUtil.isEmpty(giftItem.gift_apply_service) || giftItem.gift_apply_service.equals("-1")) {
                            apply_service.setVisibility(View.GONE);
                        } else {
                            if (giftItem.gift_apply_service.equals("1")) {
                                apply_service.setVisibility(View.VISIBLE);
                                apply_service.setText(afterSaleProgressText);
                                apply_service.setBackgroundResource(R.drawable.shjd_bg_selector);
                                apply_service.setTextColor(context.getResources().getColor(R.color.white));
                                final String serviceNo = giftItem.gift_service_no;
                                apply_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (StringUtil.isEmpty(serviceNo)) {
                                        } else {
                                            // As with gifts of singles, progress opens without a
                                            // result callback.
                                            Intent intent = new Intent(context, ServiceProcessDetailsActivity.class);
                                            intent.putExtra("service_no", serviceNo);
                                            intent.putExtra("TYPE_ORDER_PROCESS_TYPE", "1");
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                apply_service.setVisibility(View.VISIBLE);
                                apply_service.setText(applyServiceText);
                                apply_service.setBackgroundResource(R.drawable.sqsh_bg_selector);
                                apply_service.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));
                                apply_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A gift of a set is sent as order_type "4" with
                                        // service_type "5" whatever the order type, and also names
                                        // its parent set.
                                        Intent intent = new Intent(context, ApplyServiceActivity.class);
                                        intent.putExtra("order_no", order.order_no);
                                        intent.putExtra("use_type", order.use_type);
                                        intent.putExtra("service_type", "5");
                                        intent.putExtra("order_type", "4");
                                        intent.putExtra("apply_service", giftItem.gift_apply_service);
                                        intent.putExtra("code", giftItem.gift_goods_code);
                                        List<String> goods_pic = new ArrayList<String>();
                                        goods_pic.add(giftItem.gift_goods_pic);
                                        intent.putStringArrayListExtra("pic", (ArrayList<String>) goods_pic);
                                        intent.putExtra("count", giftItem.gift_goods_count);
                                        intent.putExtra("name", giftItem.gift_goods_name);
                                        intent.putExtra("coderms", giftItem.gift_goods_coderms);
                                        intent.putExtra("attr_item_name", giftItem.gift_attr_item_name);
                                        intent.putExtra("price", giftItem.gift_goods_price);
                                        intent.putExtra("pv", giftItem.gift_goods_pv);
                                        // combined_no comes from the final combinedItem captured
                                        // from this bind.
                                        intent.putExtra("combined_no", combinedItem.combined_no);
                                        ((Activity) context).startActivityForResult(intent, 0);
                                    }
                                });
                            }
                        }
                        zp_view.addView(view_Layout);
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_activity_orderdetails_items, null);
        }
        /*套装单品view*/
        ImageView iconImageView = ViewCache.get(convertView, R.id.iv_icon);
        TextView title = ViewCache.get(convertView, R.id.tv_goods_name);
        TextView priceTextView = ViewCache.get(convertView, R.id.tv_price);
        TextView specificationTextView = ViewCache.get(convertView, R.id.tv_guige);
        TextView numberView = ViewCache.get(convertView, R.id.tv_amount);
        // The child layout uses its own button id, separate from the group row's after-sale
        // button.
        TextView after_service_askfor = ViewCache.get(convertView, R.id.after_service_askfor2);

        after_service_askfor.setFocusable(false);
        after_service_askfor.setClickable(true);

        // Resolved through getGoodItem, so type "5" positions are shifted past the singles.
        GoodItem orderItem = getGoodItem(groupPosition, childPosition);
        if (orderItem != null) {
            // 加载商品图片
            String goodsPicUrl = null;
            // Only the first picture URL with an http or https scheme is loaded; otherwise the
            // placeholder shows.
            if (orderItem.goods_pic != null && orderItem.goods_pic.size() != 0 && (orderItem.goods_pic.get(0).contains("http://") || orderItem.goods_pic.get(0).contains("https://"))) {
                goodsPicUrl = orderItem.goods_pic.get(0);
            }
            ImageLoader.getInstance().displayImage(goodsPicUrl, iconImageView, imageOptions);
            // 加载商品的价格
            double price = -1.0;
            // A null price string throws NullPointerException from Double.valueOf, which is caught
            // here too, so a missing price hides the view like an unparsable one.
            try {
                price = Double.valueOf(orderItem.goods_price);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (price < 0) {
                priceTextView.setVisibility(View.INVISIBLE);
            } else {
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText("￥" + NetworkUtil.formatDecimal(price, 2));
            }

            /** 加载商品的名字 */
            title.setText(orderItem.goods_name);
            // 加载商品的规格
            String goodsGuige = NetworkUtil.formatAttributes(orderItem.attr_item_name);
            // Spec line hidden when the formatted attributes are empty.
            if (StringUtil.isEmpty(goodsGuige)) {
                specificationTextView.setVisibility(View.GONE);
            } else {
                specificationTextView.setVisibility(View.VISIBLE);
                specificationTextView.setText(goodsGuige);
            }
            numberView.setText(String.valueOf("×" + orderItem.goods_count));
            // 申请售后
            if (StringUtil.isEmpty(orderItem.apply_service) || orderItem.apply_service.equals("-1")) {
                after_service_askfor.setVisibility(View.INVISIBLE);
            } else {
                if (orderItem.apply_service.equals("1")) {
                    after_service_askfor.setVisibility(View.VISIBLE);
                    after_service_askfor.setText(afterSaleProgressText);
                    after_service_askfor.setBackgroundResource(R.drawable.shjd_bg_selector);
                    after_service_askfor.setTextColor(whiteColor);
                    final String serviceNo = orderItem.service_no;
                    after_service_askfor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {// service_no
                            if (StringUtil.isEmpty(serviceNo)) {

                            } else {
                                Intent intent = new Intent(context,
                                        ServiceProcessDetailsActivity.class);
                                intent.putExtra("service_no", serviceNo);
                                ((Activity) context).startActivityForResult(intent, 77);
                            }
                        }
                    });
                } else {
                    after_service_askfor.setVisibility(View.VISIBLE);
                    after_service_askfor.setText(applyServiceText);
                    after_service_askfor.setBackgroundResource(R.drawable.sqsh_bg_selector);
                    after_service_askfor.setTextColor(blueColor);
                    /*子视图*/
                    after_service_askfor.setTag(new int[]{groupPosition, childPosition});
                    after_service_askfor.setOnClickListener(childApplyListener);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows accept selection and clicks.
        return true;
    }

    /* 展开或收起套装下的单品 */
    class GroupToggleListener implements View.OnClickListener {

        /**
         * Group position and expanded state captured when the group row was bound.
         */
        private int position;
        private boolean expanded;

        public GroupToggleListener(int groupPosition, boolean isExpanded) {
            this.position = groupPosition;
            this.expanded = isExpanded;
        }

        @Override
        public void onClick(View v) {
            // Collapses an expanded group, otherwise expands it with animation enabled by the true
            // flag.
            if (expanded) {
                listView.collapseGroup(position);
            } else {
                listView.expandGroup(position, true);
            }
        }
    }


}
