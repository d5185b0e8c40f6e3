/*
 * Shows the member's prize ranks (historical highest, current and, unless up_prize is "-1", the
 * next target) plus a task section about what is needed to move up. The member's phone from
 * AppSettings is sent through the member API on first load and on each pull-down. onSuccess passes
 * the first returned item to showPrizeInfo, which rebuilds the dynamic views from scratch. Every
 * size, margin, padding and text size is a fraction of screenWidth, applied in pixels through
 * applyLayoutParams and setTextSizeRatio, so the layout scales with the device width. Prize images
 * come from a Universal Image Loader instance with memory and disk caching.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.MyPrizeInfoEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshScrollView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyPrizeInfoActivity extends ToolBarActivity {

    LayoutInflater inflater;
    /**
     * Read once when the activity object is created; every later dimension is derived from it.
     */
    int screenWidth = NetworkUtil.getScreenWidth(MyApplication.getInstance());
    PullToRefreshScrollView scrollView;
    View contentView;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_prize_info);
        setupToolbar();
        inflater = LayoutInflater.from(this);
        scrollView = $(R.id.pullToRefreshScrollView);
        contentView = $(R.id.view_content_view);
        // Kept hidden until showPrizeInfo receives a non-empty items list, so a failed or empty
        // first load leaves the prize content hidden.
        contentView.setVisibility(View.GONE);

        // 历史记录按钮
        TextView tvRecord = $(R.id.tv_record);
        // With screenWidth 1080 this gives 144 px left and right and 32 px top and bottom
        // (0.134*1080=144.72 and 0.03*1080=32.4, truncated by the int casts).
        tvRecord.setPadding((int)(0.134*screenWidth), (int)(0.03*screenWidth), (int)(0.134*screenWidth), (int)(0.03*screenWidth));
        // Size is in pixels: 0.048*1080 gives 51 px.
        setTextSizeRatio(tvRecord,(int)(0.048*screenWidth));
        // Casts the button's layout params to LinearLayout.LayoutParams, so its parent must be a
        // LinearLayout; width and height are passed as 0, so only the top margin changes.
        applyLayoutParams(true, tvRecord, 0, 0, (int)(0.057*screenWidth));
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPrizeInfoActivity.this,MyPrizeRecordActivity.class);
                startActivity(intent);
            }
        });


        // 各个布局的内边距
        View viewRoot = $(R.id.view_root);
        viewRoot.setPadding((int)(0.057*screenWidth),(int)(0.072*screenWidth),(int)(0.057*screenWidth),(int)(0.07*screenWidth));
        View viewTop = $(R.id.view_top);
        viewTop.setPadding((int) (0.11*screenWidth), (int) (0.08*screenWidth), (int) (0.11*screenWidth), (int) (0.11*screenWidth));


        // 初始化图片加载器
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void initData() {
        showProgressDialog("请稍候...");
        String phone = AppSettings.getInstance().getUserInfo().getPhone();
        ApiManager.getInstance().getMemberApi().getMyPrize(this,phone);
    }

    @Override
    protected void bindEvent() {
        // Restricts refreshing to pulling from the top.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String phone = AppSettings.getInstance().getUserInfo().getPhone();
                ApiManager.getInstance().getMemberApi().getMyPrize(MyPrizeInfoActivity.this,phone);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    @Override
    public void onSuccess(int statusCode, String content, Object res) {
        super.onSuccess(statusCode, content, res);
        dismissProgressDialog();
        scrollView.onRefreshComplete();
        // The status code is not inspected here; res is cast straight to MyPrizeInfoEntity.
        MyPrizeInfoEntity entity = (MyPrizeInfoEntity) res;
        if (entity.isSuccess()){
            showPrizeInfo(entity);
        }else {
            ToastUtil.showShort(this,entity.msg);
        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        super.onFailure(statusCode, error_msg);
        dismissProgressDialog();
        scrollView.onRefreshComplete();
        ToastUtil.showShort(this,"网络错误");
    }

    private void setupToolbar(){
        bindBackClick();
        toolBarView.setHeaderText("返回", "我的奖衔", "说明");
        toolBarView.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                Intent intent = new Intent(MyPrizeInfoActivity.this, MyPrizeExplainActivity.class);
                startActivity(intent);
            }
        });
    }

    public void showPrizeInfo(MyPrizeInfoEntity entity) {
        List<MyPrizeInfoEntity.MyPrizeInfo> items = entity.items;
        // A null or empty list returns before touching any view, leaving whatever was shown
        // before, or the hidden content, in place.
        if (items == null || items.size() == 0){
            return;
        }
        final MyPrizeInfoEntity.MyPrizeInfo info = items.get(0);
        contentView.setVisibility(View.VISIBLE);
        LinearLayout view1 = $(R.id.view_top_1);
        LinearLayout view2 = $(R.id.view_top_2);
        // Clearing both rows first stops a refresh from appending a second copy of the prize
        // items.
        view1.removeAllViews();
        view2.removeAllViews();
        // The highest-rank item is built at full-width scale, and the current and next items at
        // 0.682 of it. With 1080 px the smaller base is 736, giving frames of 432x259 and 294x176.
        view1.addView(createPrizeItem(screenWidth, 1, info));
        view2.addView(createPrizeItem((int) (screenWidth * 0.682),2, info));
        if (!"-1".equals(info.up_prize)) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.next);
            // Arrow between the current and next rank: 5% of the width wide and 88% of that tall,
            // so 54x47 px at 1080.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.05), (int) (screenWidth*0.05*0.88));
            layoutParams.leftMargin = (int) (screenWidth * 0.035);
            layoutParams.rightMargin = (int) (screenWidth * 0.035);
            imageView.setLayoutParams(layoutParams);
            view2.addView(imageView);
            view2.addView(createPrizeItem((int) (screenWidth * 0.682),3, info));
        }
        // 任务部分：最高级显示图片，否则显示升级条件
        LinearLayout layout = $(R.id.view_task);
        // Cleared for the same reason as the top rows; one of the three branches below then fills
        // it.
        layout.removeAllViews();
        if ("-1".equals(info.up_prize)) {
            // 最高级
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.image_zuigao);
            // Spans the width minus the root's 5.7% left and right padding and keeps a 0.233
            // aspect ratio, so 1080 gives 956x222.
            int imageViewWidth = (int) (screenWidth - 0.057*screenWidth*2);
            int imageViewHeight = (int) (imageViewWidth*0.233);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
            layoutParams.topMargin = (int) (0.072*screenWidth);
            imageView.setLayoutParams(layoutParams);
            layout.addView(imageView);
        } else {
            // up_prize "1" shows two progress bars against one shared target; any other value
            // except "-1" shows rows of lit and unlit prize pictures.
            if ("1".equals(info.up_prize)) {
                int need_prize = 0;  // 需要人数
                // In each of these three parses, a null or unparseable field falls back to 0.
                try {
                    need_prize = Integer.parseInt(info.need_prize);
                } catch (Exception e) {
                }
                int ach_prize_count = 0;  // 完成第一个人数
                try {
                    ach_prize_count = Integer.parseInt(info.ach_prize_count);
                } catch (Exception e) {
                }
                int ach_prize_count_1 = 0;  // 完成第二个人数
                try {
                    ach_prize_count_1 = Integer.parseInt(info.ach_prize_count_1);
                } catch (Exception e) {
                }
                final View includeView = inflater.inflate(R.layout.my_prize_include_3, layout, false);
                applyLayoutParams(true, includeView, 0, 0, (int) (0.072*screenWidth));
                View viewContent = includeView.findViewById(R.id.view_content);
                viewContent.setPadding((int) (screenWidth*0.06),0,(int) (screenWidth*0.06),0);
                ImageView imageView = includeView.findViewById(R.id.iv_ok); // 完成图片
                TextView tv_tip_txt = includeView.findViewById(R.id.tv_renwu_tip1);
                ProgressBar progressBar_1 = includeView.findViewById(R.id.pb_progressbar);
                TextView tv_left_txt_1 = includeView.findViewById(R.id.tv_1);
                TextView tv_middle_txt_1 = includeView.findViewById(R.id.tv_2);
                TextView tv_right_txt_1 = includeView.findViewById(R.id.tv_3);
                ProgressBar progressBar_2 = includeView.findViewById(R.id.pb_progressbar_2);
                TextView tv_left_txt_2 = includeView.findViewById(R.id.tv_1_2);
                TextView tv_middle_txt_2 = includeView.findViewById(R.id.tv_2_2);
                TextView tv_right_txt_2 = includeView.findViewById(R.id.tv_3_2);

                tv_tip_txt.setText("" + info.condition_name);

                // The done mark needs both counts to reach need_prize; for example, a target of 5
                // with counts 3 and 7 keeps it hidden. If need_prize parses to 0, the condition
                // holds for any non-negative counts.
                if (ach_prize_count >= need_prize && ach_prize_count_1 >= need_prize) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                progressBar_1.setMax(need_prize);
                // Progress is capped at the target, so a count of 7 against 5 draws exactly a full
                // bar.
                progressBar_1.setProgress(Math.min(ach_prize_count, need_prize));
                tv_left_txt_1.setText(""+info.left_name);
                // The middle label shows the show_ fields as given, while the bars use the parsed
                // numbers, so the text and the bar can differ in format.
                tv_middle_txt_1.setText(info.show_ach_prize_count+"/"+info.show_need_prize);
                tv_right_txt_1.setText(""+info.need_prize);
                progressBar_2.setMax(need_prize);
                progressBar_2.setProgress(Math.min(ach_prize_count_1, need_prize));
                tv_left_txt_2.setText(""+info.right_name);
                tv_middle_txt_2.setText(info.show_ach_prize_count_1+"/"+info.show_need_prize);
                tv_right_txt_2.setText(""+info.need_prize);
                layout.addView(includeView);
            } else {
                // Attached to its parent before the child paddings are set; px is 4% of the screen
                // width, 43 px at 1080.
                final View includeView = inflater.inflate(R.layout.my_prize_include_2_n, layout, false);
                layout.addView(includeView);
                int px = (int) (0.04 * screenWidth);
                TextView tv = includeView.findViewById(R.id.tv_tip);
                tv.setPadding(px, 0, px, 0);
                View view_1 = includeView.findViewById(R.id.view_1);
                View view_2 = includeView.findViewById(R.id.view_2);
                view_1.setPadding(px, px, px, 0);
                view_2.setPadding(px, px, px, 0);
                TextView tvLeft = includeView.findViewById(R.id.tv_title_2);
                TextView tvRight = includeView.findViewById(R.id.tv_title_3);
                setTextSizeRatio(tvLeft, 0.035 * screenWidth);
                setTextSizeRatio(tvRight, 0.035 * screenWidth);
                tvLeft.setText(""+info.left_name);
                tvRight.setText(""+info.right_name);
                tv.setText(""+info.condition_name);
                LinearLayout prizeLayout_1 = includeView.findViewById(R.id.prize_list_1);
                LinearLayout prizeLayout_2 = includeView.findViewById(R.id.prize_list_2);
                prizeLayout_1.setPadding(px,0,px,0);
                prizeLayout_2.setPadding(px,0,px,0);
                // Removes any children the inflated layout itself contains before the icons are
                // appended.
                prizeLayout_1.removeAllViews();
                prizeLayout_2.removeAllViews();

                // 左半部分
                int left_light_cnt = 0;   // 亮的数量
                // Each count defaults to 0 when it does not parse, which draws no icons for that
                // group.
                try {left_light_cnt = Integer.parseInt(info.left_light_cnt);}catch(Exception e){}
                int left_unlight_cnt = 0; // 暗的数量
                try {left_unlight_cnt = Integer.parseInt(info.left_unlight_cnt);}catch(Exception e){}
                // 右边部分
                int right_light_cnt = 0;  // 亮的数量
                try {right_light_cnt = Integer.parseInt(info.right_light_cnt);}catch(Exception e){}
                int right_unlight_cnt = 0;  // 暗的数量
                try {right_unlight_cnt = Integer.parseInt(info.right_unlight_cnt);}catch(Exception e){}
                // Lit icons come before unlit ones in each row, so 2 lit and 3 unlit give five
                // equally weighted slots, the first two using light_prize_pic.
                if (left_light_cnt > 0) {
                    for (int i=0;i<left_light_cnt;i++){
                        addPrizePicture(prizeLayout_1,info.light_prize_pic);

                    }
                }
                if (left_unlight_cnt > 0) {
                    for (int i=0;i<left_unlight_cnt;i++){
                        addPrizePicture(prizeLayout_1,info.unlight_prize_pic);
                    }
                }
                if (right_light_cnt > 0) {
                    for (int i=0;i<right_light_cnt;i++){
                        addPrizePicture(prizeLayout_2, info.light_prize_pic);
                    }
                }
                if (right_unlight_cnt > 0) {
                    for (int i=0;i<right_unlight_cnt;i++){
                        addPrizePicture(prizeLayout_2, info.unlight_prize_pic);
                    }
                }
            }
        }


    }

    /**
     * Inflating with the row as parent but not attaching gives the item LinearLayout.LayoutParams,
     * which the cast below depends on. Weight 1 makes all icons in a row share its width equally.
     * Each icon is a square 10% of the screen width with a 6% top margin, and its image is loaded
     * asynchronously with the shared cache options.
     */
    private void addPrizePicture(LinearLayout layout, String imageUrl){
        View view = inflater.inflate(R.layout.include_prize_item, layout, false);
        ImageView iv_prize = view.findViewById(R.id.iv_prize);
        applyLayoutParams(true,iv_prize,(int) (screenWidth*0.1),(int) (screenWidth*0.1),(int) (screenWidth*0.06));
        imageLoader.displayImage(imageUrl, iv_prize, displayOptions);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = 1;
        view.setLayoutParams(params);
        layout.addView(view);
    }

    /**
     *
     * @param screenWidth 基准宽度
     * @param type  1 - 最高奖项； 2 - 当前奖项； 3 - 下一个冲刺奖项
     */
    private View createPrizeItem(int screenWidth, int type, MyPrizeInfoEntity.MyPrizeInfo data){
        // The screenWidth parameter shadows the field, so every size here scales from the caller's
        // base width. Because the item is inflated without a parent, only its children are
        // resized, and applyLayoutParams(false, ...) casts their params to
        // RelativeLayout.LayoutParams. Those views must therefore sit in a RelativeLayout in
        // prize_item_view.
        View view = inflater.inflate(R.layout.prize_item_view, null);
        ImageView iv_kuang = view.findViewById(R.id.iv_kuang);
        // The frame is 40% of the base width wide and 60% of that tall.
        applyLayoutParams(false,iv_kuang,screenWidth * 0.4, (0.4  * screenWidth) * 0.6, 0);
        ImageView iv_prize = view.findViewById(R.id.iv_prize);
        TextView tv_prize = view.findViewById(R.id.tv_prize);
        setTextSizeRatio(tv_prize, 0.035 * screenWidth);
        TextView tv_type = view.findViewById(R.id.tv_type);  // 上方框中的文字
        setTextSizeRatio(tv_type, 0.041 * screenWidth);
        // Passing 0 for width and height keeps the layout's sizes and sets only the top margin.
        applyLayoutParams(false,tv_type,0,0,screenWidth*0.27);
        // A type outside 1 to 3 returns the item with its sizes applied but no frame image, label
        // text or prize picture.
        switch (type) {
            case 1:
                // The highest-rank icon sits lower in its frame than for types 2 and 3 (6.9%
                // versus 5.3% top margin).
                applyLayoutParams(false,iv_prize,(0.117*screenWidth),(0.117*screenWidth)*1.0,0.069*screenWidth);
                applyLayoutParams(false,tv_prize,0,0,0.193*screenWidth);
                iv_kuang.setImageResource(R.drawable.kuang_max);
                tv_type.setBackgroundResource(R.drawable.my_prize_txt_bg_2);
                tv_type.setText("历史最高奖衔");
                // Any exception here is swallowed, leaving the image and label as inflated.
                try {
                    imageLoader.displayImage(data.max_prize_pic, iv_prize, displayOptions);
                    tv_prize.setText(""+data.max_prize_name);
                } catch (Exception e1) {
                }
                break;
            case 2:
                applyLayoutParams(false,iv_prize,(0.117*screenWidth),(0.117*screenWidth)*1.0,0.053*screenWidth);
                applyLayoutParams(false,tv_prize,0,0,0.187*screenWidth);
                iv_kuang.setImageResource(R.drawable.kuang_now);
                tv_type.setBackgroundResource(R.drawable.my_prize_txt_bg_3);
                tv_type.setText("当前奖衔");
                try {
                    imageLoader.displayImage(data.prize_pic, iv_prize, displayOptions);
                    tv_prize.setText(""+data.prize_name);
                } catch (Exception e) {
                }
                break;
            case 3:
                applyLayoutParams(false,iv_prize,(0.117*screenWidth),(0.117*screenWidth)*1.0,0.053*screenWidth);
                applyLayoutParams(false,tv_prize,0,0,0.187*screenWidth);
                iv_kuang.setImageResource(R.drawable.kuang_next);
                tv_type.setBackgroundResource(R.drawable.my_prize_txt_bg_4);
                tv_type.setText("冲刺奖衔");
                try {
                    imageLoader.displayImage(data.up_prize_pic, iv_prize, displayOptions);
                    tv_prize.setText(""+data.up_prize_name);
                } catch (Exception e1) {
                }
                break;
        }
        return view;
    }

    /**
     *
     * @param isLinearLayout true - LinearLayout; false - RelativeLayout
     */
    private void applyLayoutParams(boolean isLinearLayout, View view, double width, double height, double topMargin){
        // Width and height are written only when positive, so 0 keeps the layout's value.
        // topMargin is always written, so 0 clears any margin from the layout. The view must
        // already carry layout params of the chosen type, or the cast throws.
        if (isLinearLayout == true){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (width > 0) {
                params.width = (int) width;
            }
            if (height > 0) {
                params.height = (int) height;
            }
            params.topMargin = (int) topMargin;
            view.setLayoutParams(params);
        }else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (width > 0) {
                params.width = (int) width;
            }
            if (height > 0) {
                params.height = (int) height;
            }
            params.topMargin = (int) topMargin;
            view.setLayoutParams(params);
        }
    }

    private void setTextSizeRatio(TextView textView, double textSize){
        // Pixel units bypass the user's font scale, so text size follows only the screen width.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) textSize);
    }
}
