/*
 * Shows the member's current level next to each level they can upgrade to, one row per next level.
 * When the stage's days value is "-1", it shows a single row with only the tv_max_leve view.
 * Sizes, margins and text size are scaled from screenWidth so rows keep their proportions across
 * screens. Each upgrade button carries its row position as a tag, and the shared clickListener
 * reads it back to open MemberUpgradeActivity for a result. getCount returns 0 without a stage, so
 * getView only runs when one is present.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MemberUpgradeActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.StageEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UpgradeStageAdapter extends BaseAdapter {

    StageEntity.StageItem stage;
    private LayoutInflater inflater;
    private List<StageEntity.NextLeve> nextLevels;
    private Activity activity;
    /**
     * Read once when the adapter is built; every scaled size below is a fraction of this value.
     */
    int screenWidth = NetworkUtil.getScreenWidth(MyApplication.getInstance());

    public UpgradeStageAdapter(Activity c, List<StageEntity.NextLeve> nextLevels, StageEntity.StageItem stage){
        activity = c;
        inflater = LayoutInflater.from(activity);
        this.nextLevels = nextLevels;
        this.stage = stage;
    }

    @Override
    public int getCount() {
        // Days "-1" gives exactly one row whatever nextLevels holds; otherwise there is one row
        // per next level, and zero rows when the stage or the list is null.
        int total = 0;
        if (stage != null) {
            if ("-1".equals(stage.days)){
                total = 1;
            }else if (nextLevels != null){
                total = nextLevels.size();
            }
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        return nextLevels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = inflater.inflate(R.layout.updata_item, null);
        }

        View tvMaxLeve =  ViewCache.get(convertView, R.id.tv_max_leve);
        View viewNotMax = ViewCache.get(convertView, R.id.view_not_max);
        // Both visibility branches are set on every bind because a recycled row may come from the
        // other state.
        if ("-1".equals(stage.days)){
            tvMaxLeve.setVisibility(View.VISIBLE);
            viewNotMax.setVisibility(View.GONE);
        }else {
            tvMaxLeve.setVisibility(View.GONE);
            viewNotMax.setVisibility(View.VISIBLE);
            StageEntity.NextLeve nextLeveItem = nextLevels.get(position);

            View ivHead2 = ViewCache.get(convertView, R.id.iv_head_bg_2);
            View ivHead3 = ViewCache.get(convertView, R.id.iv_head_bg_3);
            // With a screen width of 1080, each head background becomes 205 by 205, since 0.19 ×
            // 1080 = 205.2 and the int cast truncates.
            applyLayoutParams(true, ivHead2, screenWidth * 0.19, screenWidth * 0.19, 0, 0, 0, 0);
            applyLayoutParams(true, ivHead3, screenWidth * 0.19, screenWidth * 0.19, 0, 0, 0, 0);

            ImageView ivHead_2 = ViewCache.get(convertView, R.id.iv_head_2);
            ImageView ivHead_3 = ViewCache.get(convertView, R.id.iv_head_3);
            // Both head images show the current user's head image URL.
            ImageLoader.getInstance().displayImage(AppSettings.getInstance().getUserInfo().getHeadImageUrl(),
                    ivHead_2, MyApplication.getInstance().getHeadImageOptions());
            ImageLoader.getInstance().displayImage(AppSettings.getInstance().getUserInfo().getHeadImageUrl(),
                    ivHead_3, MyApplication.getInstance().getHeadImageOptions());

            View viewUD = ViewCache.get(convertView, R.id.view_ud);
            // Only the side margins are set here; on a width of 1080 each becomes 35, since 0.033
            // × 1080 = 35.64.
            applyLayoutParams(true, viewUD, 0, 0, 0, 0, screenWidth * 0.033, screenWidth * 0.033);
            TextView tvLv_2 = ViewCache.get(convertView, R.id.tv_lv_2);
            TextView tvLv_3 = ViewCache.get(convertView, R.id.tv_lv_3);
            setTextScale(tvLv_2, screenWidth * 0.03);
            // Passing false means this view's layout params are cast as RelativeLayout ones.
            applyLayoutParams(false, tvLv_2, 0, 0, 0, screenWidth * 0.013, 0, screenWidth * 0.016);
            setTextScale(tvLv_3, screenWidth * 0.03);
            applyLayoutParams(false, tvLv_3, 0, 0, 0, screenWidth * 0.013, 0, screenWidth * 0.016);
            // String concatenation turns the level values into text for setText.
            tvLv_2.setText(""+stage.user_level_val);
            tvLv_3.setText(""+nextLeveItem.next_user_level_val);

            Button bt = ViewCache.get(convertView, R.id.bt_update);
            if ("-2".equals(stage.days) || "0".equals(stage.days)) {//days 为 -2 或 0 时隐藏立即升级
                bt.setVisibility(View.GONE);
            } else {
                bt.setVisibility(View.VISIBLE);
                // The tag is rewritten on each bind, so a recycled button always reports the
                // position it now shows.
                bt.setTag(position);
                bt.setOnClickListener(clickListener);
            }
        }

        return convertView;
    }

    /**
     * A value of zero or below leaves that field as the layout set it, so callers pass 0 for
     * anything they want unchanged. isLL picks LinearLayout or RelativeLayout params, and the
     * view's existing params must be of that class or the cast throws ClassCastException. The int
     * casts truncate the doubles.
     */
    private void applyLayoutParams(boolean isLL, View view, double width, double height, double topMargin, double bottomMargin, double leftMargin, double rightMargin){
        if (isLL) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (width > 0) layoutParams.width = (int) width;
            if (height > 0) layoutParams.height = (int) height;
            if (topMargin > 0) layoutParams.topMargin = (int) topMargin;
            if (bottomMargin > 0) layoutParams.bottomMargin = (int) bottomMargin;
            if (leftMargin > 0) layoutParams.leftMargin = (int) leftMargin;
            if (rightMargin > 0) layoutParams.rightMargin = (int) rightMargin;
            view.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (width > 0) layoutParams.width = (int) width;
            if (height > 0) layoutParams.height = (int) height;
            if (topMargin > 0) layoutParams.topMargin = (int) topMargin;
            if (bottomMargin > 0) layoutParams.bottomMargin = (int) bottomMargin;
            if (leftMargin > 0) layoutParams.leftMargin = (int) leftMargin;
            if (rightMargin > 0) layoutParams.rightMargin = (int) rightMargin;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets the size in raw pixels, so the user's font scale does not change it; on a width of
     * 1080, 0.03 gives 32.4 px.
     */
    private void setTextScale(TextView tvLv_2, double i) {
        tvLv_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) i);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in getView unboxes back to the row position.
            int position = (int) v.getTag();
            StageEntity.NextLeve item = nextLevels.get(position);
            // The "tip" extra joins the current and next level values with a dash, so levels 2 and
            // 3 give "2-3". The result returns to the activity's onActivityResult with request
            // code 1.
            activity.startActivityForResult(new Intent(activity, MemberUpgradeActivity.class)
                            .putExtra("tip", stage.user_level_val + "-" + item.next_user_level_val)
                            .putExtra("next_user_level", item.next_user_level),
                    1);

        }
    };
}
