/*
 * Shows a stack of swipeable cards, each showing an integer, with this activity as the fling
 * listener of SwipeFlingAdapterView. initView fills the private CardAdapter with 0 to 5. When the
 * view reports that the top card has left, removeFirstObjectInAdapter drops index 0 and the
 * adapter notifies the view. The exit and about-to-empty callbacks do nothing, and onScroll only
 * logs.
 */
package com.quamevio.dejiaassistant.activity;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.Collection;

public class SwipeFlingActivity extends BaseActivity implements SwipeFlingAdapterView.OnFlingListener {


    /**
     * Screen width minus 25 dp on each side. Example: 1080 px at density 3 gives 1080 - 150 = 930.
     */
    private int cardWidth;
    private SwipeFlingAdapterView flingView;
    private CardAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_swipe_fling);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        cardWidth = (int) (dm.widthPixels - (2 * density * 25));
        flingView = findViewById(R.id.swipe_view);
        flingView.setIsNeedSwipe(true);
        flingView.setFlingListener(this);

        adapter = new CardAdapter();
        flingView.setAdapter(adapter);

        // Capacity 10, but only the six values 0 to 5 are added.
        ArrayList<Integer> list = new ArrayList<Integer>(10);
        for (int i = 0; i < 6; i++) {
            list.add(i);
        }
        adapter.addItems(list);
    }

    @Override
    public void removeFirstObjectInAdapter() {
        // Index 0 is always the card that just left, since the view takes cards from the front.
        adapter.removeAt(0);
    }

    @Override
    public void onLeftCardExit(Object dataObject) {

    }

    @Override
    public void onRightCardExit(Object dataObject) {

    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {

    }


    @Override
    public void onScroll(float progress, float scrollXProgress) {
        Logger.logMessage("progress=" + progress);
        Logger.logMessage("scrollXProgress=" + scrollXProgress);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }

    private class CardAdapter extends BaseAdapter {
        ArrayList<Integer> items;

        public CardAdapter() {
            items=new ArrayList<Integer>();
        }

        public void addItems(Collection<Integer> collection) {
            // notifyDataSetChanged is called only when the list was empty before. Appending to a
            // non-empty list changes the data silently, though getCount already counts the new
            // items.
            if (items.isEmpty()) {
                items.addAll(collection);
                notifyDataSetChanged();
            } else {
                // 不刷新
                items.addAll(collection);
            }
        }

        public void removeAt(int position) {
            // An out-of-range index is ignored; for example, removeAt(0) on an empty list does
            // nothing.
            if ((position > -1) && (position < items.size())) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // This guards only the empty case; a position past the end still throws.
            if ((items == null) || (items.size() == 0)) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift whenever the first card is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_new_item, parent, false);
            }
            View contentView =  ViewCache.get(convertView, R.id.ll_content);
            // New layout params are built on every bind, so each card, reused or new, is cardWidth
            // wide and centered.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = cardWidth;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentView.setLayoutParams(layoutParams);
            TextView pVTextView = ViewCache.get(convertView, R.id.tv_pv);
            // Shows the stored value, not the position. After the first card is removed, position
            // 0 shows 1.
            pVTextView.setText("" + String.valueOf(items.get(position)));

            return convertView;
        }
    }
}
