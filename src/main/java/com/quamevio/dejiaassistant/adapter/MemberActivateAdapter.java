/*
 * Lists members with their activation state in a ListView, where each row is a swipe layout
 * holding a delete button. getView inflates or reuses a row and wires its click, long-click and
 * delete taps to the MemberActivateListener given through setListener. It then fills the texts
 * from the item at that position. setItems replaces the whole list and redraws it; only the first
 * row shows the header block, and only the last row hides the bottom divider.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.MemberActivateEntity;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.SwipeLayout;

import java.util.List;

public class MemberActivateAdapter extends BaseAdapter {

    private Context context;
    private List<MemberActivateEntity.MemberActivateItem> items;
    private LayoutInflater inflater;
    /**
     * This listener is optional: every callback checks it for null, so taps made before
     * setListener is called are ignored.
     */
    private MemberActivateListener listener;

    @Override
    public Object getItem(int i) {
        return getActivateItem(i);
    }

    public MemberActivateAdapter(Context mContext, List<MemberActivateEntity.MemberActivateItem> items) {
        context = mContext;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the new list reference and triggers a redraw; a null list gives zero rows through
     * getCount.
     */
    public void setItems(List<MemberActivateEntity.MemberActivateItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public MemberActivateEntity.MemberActivateItem getActivateItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwipeLayout swipeLayout = null;
        // SwipeLayout.prepare runs only when a new row is inflated, so each swipe layout is
        // prepared once; recycled rows just look the layout up again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activate_item,
                    null);
            swipeLayout = (SwipeLayout) ViewCache
                    .get(convertView, R.id.swipelayout);
            SwipeLayout.prepare(swipeLayout);
        }

        if (swipeLayout == null) {
            swipeLayout = (SwipeLayout) ViewCache
                    .get(convertView, R.id.swipelayout);
        }

        LinearLayout llItemView = ViewCache.get(convertView, R.id.ll_item_view);
        View viewLine = ViewCache.get(convertView, R.id.view_line_bottom);

        LinearLayout llHead = ViewCache.get(convertView, R.id.ll_activate_head);
        TextView tvActiveType = ViewCache.get(convertView, R.id.tv_active_type);
        TextView tvActivateDay = ViewCache.get(convertView, R.id.tv_activate_day);
        TextView tvUsername = ViewCache.get(convertView, R.id.tv_username);
        TextView tvLevel =  ViewCache.get(convertView, R.id.tv_level);
        TextView tvId = ViewCache.get(convertView, R.id.tv_id);
        TextView tvPv = ViewCache.get(convertView, R.id.tv_pv);
        TextView tvZe = ViewCache.get(convertView, R.id.tv_ze);
        TextView tvDelete = ViewCache.get(convertView, R.id.tv_delete);

        // Listeners are set again on every bind so the captured position matches the item now
        // shown, not the one the recycled view held before.
        llItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                listener.onItemClick2(position);
            }
        });

        llItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null)
                listener.onItemLongClick2(position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        final SwipeLayout finalSwipeLayout = swipeLayout;
        // Closes the swiped-open row first, then reports the delete for this position.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeLayout.close(finalSwipeLayout);
                if(listener != null)
                    listener.onDeleteClick(position);
            }
        });

        MemberActivateEntity.MemberActivateItem item = items.get(position);
        // An empty active type falls back to the "未授权" label.
        if (!TextUtils.isEmpty(item.active_type))
            tvActiveType.setText(item.active_type);
        else
            tvActiveType.setText("未授权");

        // A value of "15" reads "（剩余15天）"; an empty value shows a dash in place of the number.
        if (!TextUtils.isEmpty(item.active_date))
            tvActivateDay.setText("（剩余" + item.active_date + "天）");
        else
            tvActivateDay.setText("（剩余" + "-" + "天）");

        tvUsername.setText(item.name);
        // INVISIBLE rather than GONE keeps the level badge's space, so the row's layout does not
        // shift when a level is missing.
        if (!TextUtils.isEmpty(item.user_level_val)) {
            tvLevel.setVisibility(View.VISIBLE);
            tvLevel.setText(item.user_level_val);
        }else {
            tvLevel.setVisibility(View.INVISIBLE);
        }
        tvId.setText(item.no);
        // pv and amount are written when non-empty and cleared otherwise.
        if (!TextUtils.isEmpty(item.pv))
            tvPv.setText(item.pv);
        else
            tvPv.setText("");
        if (!TextUtils.isEmpty(item.amount))
            tvZe.setText(item.amount);
        else
            tvZe.setText("");

        // Header and divider visibility are set on both branches because recycled views keep
        // whatever the previous row set. With three items, row 0 shows the header and row 2 hides
        // the divider.
        if (items != null && items.size() > 0) {
            if (position == 0) {
                llHead.setVisibility(View.VISIBLE);
            }else {
                llHead.setVisibility(View.GONE);
            }
            if (position == items.size() - 1) {
                viewLine.setVisibility(View.GONE);
            }else {
                viewLine.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    public void setListener(MemberActivateListener l){
        listener = l;
    }


    /**
     * Callbacks receive only the position; the listener looks up the item itself, for example
     * through getActivateItem.
     */
    public interface MemberActivateListener {
        void onItemClick2(int position);

        void onItemLongClick2(int position);

        void onDeleteClick(int position);
    }
}
