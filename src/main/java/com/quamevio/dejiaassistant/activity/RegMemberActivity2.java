/*
 * Registration screen for a new member: it collects name, document type and number, plus sex and
 * birthday for document types other than "1", together with a list of orders picked on another
 * screen. Picking orders triggers a PV lookup whose parsed figures, along with the filled fields
 * and the agreement checkbox, decide whether the submit button is enabled. Submitting shows a
 * confirmation dialog and then sends the registration request; the server's answers come back
 * through onSuccess and onFailure, keyed by numeric ids. Unfinished input is kept in static fields
 * when the screen is destroyed and put back the next time it opens, until a registration succeeds.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.datepicker.lib.dialog.BottomDialog;
import com.datepicker.lib.view.DatePickerView;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.OrderListAdapter2;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CardTypeEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.OrderListEntity;
import com.quamevio.dejiaassistant.entity.PVInfoEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ReboundScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegMemberActivity2 extends ToolBarActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * 保存上次输入的信息，再次进入时恢复
     */
    public static String savedName;
    /**
     * Static, so these values outlive this activity instance for as long as the process runs;
     * saveInputState writes them in onDestroy and restoreInputState reads them in initData.
     */
    public static String savedCardNo;
    public static CardTypeEntity.CardTypeInfo savedCardType;
    public static String savedSex;
    public static String savedBirthday;

    private ListView orderListView;
    private OrderListAdapter2 orderAdapter;
    private TextView addOrderText;
    private View addOrderLayout;
    private Button submitButton;
    private EditText nameEdit;
    private EditText cardNoEdit;
    private View progressBar;

    private View moveView;
    private View showView;
    /**
     * Bottom edge of the toolbar in window coordinates (Y plus height), filled in by
     * recordToolbarPosition after layout.
     */
    private  int toolbarBottom;
    /**
     * Parsed from the lookup's mem_level field; zero means no level was granted, and both
     * refreshSubmitState and submitRegister block submission while it is zero.
     */
    private int levelPv;
    /**
     * Parsed from the lookup's level_pv field; sent with the registration request and checked for
     * zero in submitRegister.
     */
    private int pvLevel;
    /**
     * Parsed from the lookup's raw_price field; this is the number shown in the PV row and in the
     * confirmation dialog.
     */
    private int rawPrice;
    /**
     * Owned by this activity and shared with orderAdapter, so the list is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<OrderListEntity.OrderListItem> orders = new ArrayList<>();
    String presenterNo;
    String presenterName;
    String setterNo;
    String setterName;
    String location;

    LinearLayout pvLayout;
    LinearLayout pvLevelLayout;
    TextView pvText;
    TextView pvLevelText;
    TextView agreementText;
    ImageView agreeIcon;
    /**
     * Starts checked; it is toggled by the icon and forced back to true when the agreement screen
     * returns RESULT_OK for request 113.
     */
    boolean agreed = true;

    String levelName;

    //证件类型
    TextView cardTypeText;
    //性别
    TextView sexText;
    //生日
    TextView birthdayText;

    BottomDialog bottomDialog;

    /**
     * Birthday in compact yyyyMMdd form as produced by formatBirthday, while birthdayText keeps
     * the picker's dashed form.
     */
    String birthdayCode;
    /**
     * "M" or "W", set from the sex menu or from the saved input.
     */
    String sexCode;
    String cardTypeCode;

    List<CardTypeEntity.CardTypeInfo> cardTypes;
    //安置区
    String markArea;

    View sexLayout;
    View birthdayLayout;

    ReboundScrollView scrollView;

    String chooseSetterNo;

    /**
     * Set once a registration succeeds, so the later onDestroy call to saveInputState stores
     * nothing and the next visit starts empty.
     */
    boolean inputSaved;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reg_member2);
        toolBarView.initTitle("返回", "注册会员", null);
        bindBackClick();

        agreementText = findView(R.id.tv_agree);
        agreeIcon = findView(R.id.iv_check);
        orderListView = findView(R.id.lv_order_reg_member);
        addOrderText = findView(R.id.tv_add_order);
        addOrderLayout = findView(R.id.rl_add_order);

        moveView = findView(R.id.view_move);
        showView = findView(R.id.ll_show_view);
        progressBar = findView(R.id.progressbar);
        nameEdit = findView(R.id.et_name);
        cardNoEdit = findView(R.id.et_card_no);

        pvLayout = findView(R.id.ll_pv);

        pvLevelLayout = findView(R.id.ll_pv_level);
        pvText = findView(R.id.tv_pv);
        pvLevelText = findView(R.id.tv_pv_level);

        submitButton = findView(R.id.bt_submit);
        // Disabled until refreshSubmitState finds every requirement met.
        submitButton.setEnabled(false);

        cardTypeText = findView(R.id.tv_card_type);
        sexText = findView(R.id.tv_sex);
        birthdayText = findView(R.id.tv_data);

        sexLayout = findView(R.id.view_sex);
        birthdayLayout = findView(R.id.view_data);


        scrollView = findView(R.id.root);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        presenterNo = intent.getStringExtra("presenterNo");
        presenterName = intent.getStringExtra("presenterName");
        setterNo = intent.getStringExtra("setterNo");
        setterName = intent.getStringExtra("setterName");
        markArea = intent.getStringExtra("mark_area");
        chooseSetterNo = intent.getStringExtra("choose_setter_no");
        location = intent.getStringExtra("location");

        // The reply arrives later through onSuccess id 162, so this method keeps going with the
        // cached or built-in list.
        ApiManager.getInstance().getSessionApi().getCardTypes(this);

        // cardTypes is still null on a first open, so this always fills it from the cache or the
        // four built-in entries, and the loop below can iterate it.
        if (cardTypes == null) {
            loadCardTypes();
        }

        // Type "1" is the default, and sex and birthday are hidden for it; restoreInputState,
        // called last, may then replace this choice with the saved one.
        cardTypeCode = "1";
        sexLayout.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);

        for (CardTypeEntity.CardTypeInfo item : cardTypes) {
            if ("1".equals(item.card_type)) {
                cardTypeText.setText("" + item.card_type_val);
                break;
            }
        }

        restoreInputState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult when returning from another screen, so changes to orders or
        // agreed made there are reflected here in both the button label and the submit state.
        if (orders.size() > 0) {
            addOrderText.setText("继续添加订单");
        } else {
            addOrderText.setText("点击添加订单");
        }
        refreshSubmitState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped internally once clearSavedInput has run, so a successful registration does not
        // leave its data behind for the next visit.
        saveInputState();
    }

    /**
     * Besides enabling submit, this keeps the sex and birthday rows visible only for card types
     * other than "1". Checks run in order and stop at the first gap: name and number, card type,
     * sex and birthday (only for other types), at least one order, a nonzero levelPv, and finally
     * the agreement box decides.
     */
    public void refreshSubmitState() {

        if ("1".equals(cardTypeCode)) {
            sexLayout.setVisibility(View.GONE);
            birthdayLayout.setVisibility(View.GONE);
        } else {
            sexLayout.setVisibility(View.VISIBLE);
            birthdayLayout.setVisibility(View.VISIBLE);
        }

        String name = nameEdit.getText().toString().trim();
        String cardNo = cardNoEdit.getText().toString().trim();

        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(cardNo)) {
            submitButton.setEnabled(false);
        } else if (StringUtil.isEmpty(cardTypeCode)
                ) {
            submitButton.setEnabled(false);
        } else if ((StringUtil.isEmpty(birthdayCode) || StringUtil.isEmpty(sexCode))
                && !"1".equals(cardTypeCode)) {
            submitButton.setEnabled(false);
        } else if (orders == null || orders.size() == 0) {
            submitButton.setEnabled(false);
        } else if (levelPv == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(agreed);
        }
    }

    @Override
    protected void bindEvent() {
        setupAgreement();
        orderAdapter = new OrderListAdapter2(RegMemberActivity2.this, orders);
        orderListView.setAdapter(orderAdapter);


        addOrderLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        cardTypeText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);


        // Both text fields share one watcher, so every keystroke in either re-runs the submit
        // check.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {

                refreshSubmitState();

            }

        };
        cardNoEdit.addTextChangedListener(watcher);
        nameEdit.addTextChangedListener(watcher);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_submit:
                submitRegister();
                break;
            case R.id.tv_sex://性别
                // The menu position maps to the code: 0 gives "M" and 1 gives "W"; any other value
                // leaves the current choice unchanged.
                List<String> sex = Arrays.asList(new String[]{"男", "女",});
                DialogFactory.getInstance().showMenu(this, null, sex, new DialogCallback() {
                    @Override
                    public void onResult(int value) {
                        switch (value) {
                            case 0:
                                sexCode = "M";
                                sexText.setText("男");
                                break;
                            case 1:
                                sexCode = "W";
                                sexText.setText("女");
                                break;

                        }
                        refreshSubmitState();
                    }

                }).setCanceledOnTouchOutside(true);
                break;
            case R.id.tv_card_type://证件类型
                // If cardTypes has not been filled yet, it is filled here before the menu labels
                // are built from it.
                if (cardTypes == null) {
                    loadCardTypes();
                }
                List<String> list = new ArrayList<>();
                for (CardTypeEntity.CardTypeInfo item : cardTypes) {
                    list.add("" + item.card_type_val);
                }
                DialogFactory.getInstance().showMenu(this, null, list, new DialogCallback() {
                    @Override
                    public void onResult(int value) {
                        // An index that is not found in cardTypes is swallowed, which keeps the
                        // previous type and label.
                        try {
                            cardTypeCode = cardTypes.get(value).card_type;
                            cardTypeText.setText(cardTypes.get(value).card_type_val);
                        } catch (Exception e) {
                        }
                        refreshSubmitState();
                    }

                }).setCanceledOnTouchOutside(true);
                break;
            case R.id.tv_data://生日

                bottomDialog = new BottomDialog(this);
                //自定义生日
                DatePickerView customDatePicker = new DatePickerView(this);
                //设置背景色
                customDatePicker.setBackgroundColor(0xFFF6F6F6);
                //设置文字的颜色
                customDatePicker.setTextColor(0xFF313131);
                customDatePicker.setLabelColor(0xFF313131);
                //回显已选择的日期
                try {
                    // Pre-selects the picker from the displayed date, e.g. "1990-3-7" splits into
                    // 1990, 3, 7; text that does not split into three numbers is ignored and the
                    // picker keeps its own default.
                    if (!StringUtil.isEmpty(birthdayText.getText().toString())) {
                        String[] date = birthdayText.getText().toString().split("-");
                        customDatePicker.setDate(
                                Integer.parseInt(date[0]),
                                Integer.parseInt(date[1]),
                                Integer.parseInt(date[2])
                        );
                    }
                } catch (Exception e) {
                }


                bottomDialog.setContentView(customDatePicker);
                bottomDialog.show();

                //设置日期选择监听
                bottomDialog.setOnDateSelectListener(new BottomDialog.OnDateSelectListener() {
                    @Override
                    public void onDateSelect(String date) {
                        // The dashed date is displayed as received, while the compact form is what
                        // gets submitted.
                        birthdayCode = formatBirthday(date);
                        birthdayText.setText(date);
                        refreshSubmitState();
                    }
                });

                break;
            case R.id.rl_add_order:
                Intent intent = new Intent();
                intent.setClass(this, AddMemberForRegActivity.class);
                // The current orders are passed along so the picking screen starts from them; the
                // result comes back under request code 1112.
                intent.putExtra("isCheckOrders", orders);
                startActivityForResult(intent, 1112);
                break;

        }

    }

    //生日格式
    public String formatBirthday(String original) {

        // Joins the year, month and day of a dashed date and zero-pads single-digit month and day,
        // e.g. "1990-3-7" becomes "19900307" and "2001-12-25" becomes "20011225". The input must
        // contain at least three dash-separated parts.
        StringBuilder builder = new StringBuilder();

        String[] list = original.split("-");

        builder.append(list[0]).append(list[1].length() == 1 ? "0" + list[1] : list[1]).append(list[2].length() == 1 ? "0" + list[2] : list[2]);

        return builder.toString();
    }

    private void loadCardTypes() {
        // The cached JSON is the array written by onSuccess id 162, with keys card_type and
        // card_type_val, which Gson maps back to CardTypeInfo.
        String info = AppSettings.getInstance().getCardTypeInfo();
        Logger.logDebug("xxx", "getCardTypeInfo:" + info);
        // With nothing cached, four built-in types are used, so the list is never null or empty
        // after this method.
        if (!StringUtil.isEmpty(info)) {
            cardTypes = new Gson().fromJson(info, new TypeToken<List<CardTypeEntity.CardTypeInfo>>() {
            }.getType());
        } else {
            Logger.logDebug("xxx", "自定义");
            cardTypes = new ArrayList<>();
            cardTypes.add(new CardTypeEntity.CardTypeInfo("1", "身份证"));
            cardTypes.add(new CardTypeEntity.CardTypeInfo("2", "护照"));
            cardTypes.add(new CardTypeEntity.CardTypeInfo("3", "台胞证"));
            cardTypes.add(new CardTypeEntity.CardTypeInfo("4", "返乡证"));
        }
    }

    @Override
    public void onSuccess(int id, String strValue, Object model) {
        super.onSuccess(id, strValue, model);
        switch (id) {
            // Id 39 carries a PVInfoEntity; only its first item is read, and the progress bar
            // shown in onActivityResult is hidden here.
            case 39:
                progressBar.setVisibility(View.GONE);
                try {
                    PVInfoEntity entity = (PVInfoEntity) model;
                    if (entity.isSuccess()) {
                        PVInfoEntity.PVInfo info = entity.items.get(0);
                        // All three figures are reset before parsing, so any field that is missing
                        // or not a number counts as 0 instead of keeping an older value.
                        pvLevel = 0;
                        levelPv = 0;
                        rawPrice = 0;
                        try {
                            pvLevel = Integer.valueOf(info.level_pv);
                        } catch (Exception e) {
                        }
                        try {
                            rawPrice = Integer.valueOf(info.raw_price);
                        } catch (Exception e) {
                        }
                        try {
                            levelPv = Integer.valueOf(info.mem_level);
                        } catch (Exception e) {
                        }

                        pvLayout.setVisibility(View.VISIBLE);//显示两个TextView
                        pvLevelLayout.setVisibility(View.VISIBLE);
                        pvText.setText("" + rawPrice);

                        // A zero level shows the description in red with an empty level name, and
                        // refreshSubmitState then keeps submit disabled.
                        if (levelPv == 0) {
                            pvLevelText.setTextColor(getResources().getColor(R.color.red));
                            pvLevelText.setText("" + info.level_desc);
                            levelName = "";
                        } else {
                            pvLevelText.setTextColor(getResources().getColor(R.color.bg_gray_4));
                            if (3 == levelPv) {
                                pvLevelText.setText(("" + info.level_desc));
                            } else {
                                pvLevelText.setText("" + info.level_desc);
                            }

                            levelName = info.level_name;
                        }

                    } else {
                        // A reply that is not a success clears the figures and hides the PV rows,
                        // exactly as onFailure does for this id.
                        pvLevel = 0;
                        levelPv = 0;
                        rawPrice = 0;
                        pvLayout.setVisibility(View.GONE);//隐藏两个TextView
                        pvLevelLayout.setVisibility(View.GONE);
                        ToastUtil.showLong(this, "pv值获取失败，请重新选择订单");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshSubmitState();
                break;
            // Id 26 is read from the raw response text: items[0].no is the new member number, and
            // it becomes "" when null.
            case 26:
                dismissProgressDialog();
                try {
                    BaseEntity entity = (BaseEntity) model;
                    if (entity.isSuccess()) {
                        String result = strValue;
                        JSONObject object = new JSONObject(result);
                        JSONArray items = object.getJSONArray("items");
                        JSONObject item = items.getJSONObject(0);
                        String memberNo = (!item.isNull("no")) ? item.getString("no") : "";

                        ToastUtil.showLong(this, "注册成功");

                        // Clears the saved input before finish(), so the onDestroy that follows
                        // finds inputSaved set and does not store this member's data again.
                        clearSavedInput();

                        // Other screens subscribed on EventBus can react to this key.
                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_REG_SUCCESS", ""));

                        Intent intent = new Intent();
                        intent.setClass(this, MemberDetailActivity.class);
                        intent.putExtra("no", memberNo);
                        startActivity(intent);

                        finish();
                    } else {
                        ToastUtil.showShort(this, entity.msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Id 162 replaces the in-memory card types only when the list is non-empty, and caches
            // it as JSON for loadCardTypes to use on later openings.
            case 162:
                if (model != null) {
                    CardTypeEntity response = (CardTypeEntity) model;
                    if (response.isSuccess()) {
                        List<CardTypeEntity.CardTypeInfo> results = response.items;
                        if (results != null && !results.isEmpty()) {
                            cardTypes = results;
                            JSONArray jsonArray = new JSONArray();

                            try {
                                for (CardTypeEntity.CardTypeInfo item : results) {
                                    JSONObject object = new JSONObject();
                                    object.put("card_type", item.card_type);
                                    object.put("card_type_val", item.card_type_val);
                                    jsonArray.put(object);
                                }
                            } catch (Exception e) {
                            }
                            Logger.logDebug("xxx", "jsonArray:" + jsonArray.toString());
                            AppSettings.getInstance().setCardTypeInfo(jsonArray.toString());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int id, String error) {
        super.onFailure(id, error);
        // Both loading indicators are hidden for any failed id; only ids 39 and 26 get more
        // handling.
        progressBar.setVisibility(View.GONE);

        dismissProgressDialog();
        if (id == 39) {

            pvLevel = 0;
            levelPv = 0;
            rawPrice = 0;

            pvLayout.setVisibility(View.GONE);//隐藏两个TextView
            pvLevelLayout.setVisibility(View.GONE);

            ToastUtil.showLong(this, "pv值获取失败，请重新选择订单");
            refreshSubmitState();
        } else if (id == 26) {
            ToastUtil.showShort(this, "网络错误");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case RESULT_OK://按照普通的逻辑继续走
                // Request 113 is the agreement screen opened from the clickable text; any other
                // request code with RESULT_OK is treated as an order selection.
                if (requestCode == 113) {
                    agreed = true;
                    agreeIcon.setImageResource(R.drawable.tongyi_pre);
                } else {

                    ArrayList<OrderListEntity.OrderListItem> tempOrders = (ArrayList<OrderListEntity.OrderListItem>) data.getSerializableExtra("isCheckOrders");
                    // The old orders and PV figures are dropped before the new ones arrive, so
                    // submit stays disabled until a new PV reply comes in.
                    orders.clear();
                    pvLevel = 0;
                    levelPv = 0;
                    rawPrice = 0;
                    if (tempOrders != null) {
                        if (tempOrders.size() > 0) {
                            orders.addAll(tempOrders);
                        }
                        orderAdapter.setOrders(orders);


                        // The scroll is posted to run after the current handling completes, so it
                        // works on the updated list.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }

                    refreshSubmitState();
                    //计算会员级别
                    if (orders != null && orders.size() > 0) {
                        // The progress bar stays visible until onSuccess or onFailure for id 39
                        // hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        ApiManager.getInstance().getMemberApi()
                                .getAgentTotalPV(this, AppSettings.getInstance().getUserInfo().getUserNo(), NetworkUtil.toOrderJson(orders));
                    } else {
                        // With no orders there is nothing to look up, so the PV rows are hidden
                        // right away.
                        pvLevel = 0;
                        levelPv = 0;
                        rawPrice = 0;
                        pvLayout.setVisibility(View.GONE);//隐藏两个TextView
                        pvLevelLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            case R.id.et_presenter_no:
                setKeyboardListening(true);
                break;
            case R.id.et_setter_no:
                setKeyboardListening(true);

                break;
        }

        // Returning false leaves the touch to the view's own handling.
        return false;
    }

    public void setKeyboardListening(boolean listening) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        recordToolbarPosition();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;

        // A press outside both text fields hides the keyboard; when hideSoftInput reports true,
        // the press is consumed and does not reach the views underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            boolean isInnerEditText = KeyboardUtils.isTouchInsideEditText(nameEdit, ev)
                    || KeyboardUtils.isTouchInsideEditText(cardNoEdit, ev);

            if (!isInnerEditText) {
                setKeyboardListening(false);

                if (KeyboardUtils.hideSoftInput(this, v)) {
                    result = true;
                    return result;
                }
            }
        }

        result = super.dispatchTouchEvent(ev);
        return result;
    }

    public void recordToolbarPosition() {
        // The listener removes itself on its first call, so it measures once per call; a new one
        // is added each time window focus changes.
        toolBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolBarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //控件的高度
                int toolBarHeight = toolBarView.getHeight();
                Log.i("height", "toolBarHeight：" + toolBarHeight);
                int[] location = new int[2];
                //获取在窗口内的坐标，location[1]即Y
                toolBarView.getLocationInWindow(location);
                int toolBarY = location[1];
                Log.i("height", "toolBarY：" + toolBarY);
                // For example, a toolbar at Y 72 with height 112 gives a bottom of 184.
                toolbarBottom = toolBarY + toolBarHeight;
            }
        });
    }

    public void setupAgreement() {
        String longString = "我已阅读注册协议";
        SpannableString spanString = new SpannableString(longString);//定义需要显示的文字内容

        ClickableSpan clickSpan = new ClickableSpan() {//新建一个可点击的内容，并重写updateDrawState与onClick事件

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF389AE7);//设置可点击文字的颜色
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {//点击可点击的文字时打开注册协议
                startActivityForResult(new Intent(RegMemberActivity2.this, UserAgreementActivity.class).
                        putExtra("agreement_type", "1"), 113);
            }
        };
        // The span starts at character 4, so of the eight characters only the last four, "注册协议",
        // are clickable and open the agreement screen.
        spanString.setSpan(clickSpan, 4, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击的范围
        agreementText.setText(spanString);//显示spanString内容
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());//使文字中的链接可点击

        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeIcon.setImageResource(R.drawable.tongyi);
                } else {
                    agreed = true;
                    agreeIcon.setImageResource(R.drawable.tongyi_pre);
                }
                refreshSubmitState();
            }
        });
    }

    /**
     * Nothing happens when either field is empty; otherwise the confirmation dialog opens only if
     * both PV figures from the last lookup are nonzero.
     */
    private void submitRegister() {

        final String cardNo = cardNoEdit.getText().toString().trim();
        final String name = nameEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(cardNo) && !StringUtil.isEmpty(name)) {
            if (StringUtil.isEmpty(pvLevel + "") || StringUtil.isEmpty(levelPv + "") ||
                    pvLevel == 0 || levelPv == 0) {
                ToastUtil.showLong(this, "订单pv值未满足注册条件");
            } else {
                showConfirmDialog();
            }
        }

    }

    public void showConfirmDialog() {

        final String cardNo = cardNoEdit.getText().toString().trim();
        final String name = nameEdit.getText().toString().trim();

        View v = LayoutInflater.from(this).inflate(R.layout.alertdialog_tip_reg, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).create();
        dialog.show();
        dialog.getWindow().setContentView(v);
        dialog.setCanceledOnTouchOutside(true);

        TextView nameText = v.findViewById(R.id.tv_name);
        TextView cardNoText = v.findViewById(R.id.tv_card_no);
        TextView pnText = v.findViewById(R.id.tv_p_n);
        TextView snText = v.findViewById(R.id.tv_s_n);
        TextView pvText = v.findViewById(R.id.tv_pv);
        TextView levelText = v.findViewById(R.id.tv_level);
        TextView submitText = v.findViewById(R.id.tv_submit);
        TextView cancelText = v.findViewById(R.id.tv_cancle);
        TextView markAreaText = v.findViewById(R.id.tv_anzhiqu);
        TextView recommenderText = v.findViewById(R.id.tv_tuijianren);
        String recommender = AppSettings.getInstance().getRecommender();
        recommenderText.setText(String.format("%s:", recommender));
        TextView anzhirenText = v.findViewById(R.id.tv_anzhiren);
        anzhirenText.setText(String.format("%s", AppSettings.getInstance().getAnzhiUser()));


        nameText.setText(name);
        cardNoText.setText(cardNo);

        // The presenter and the setter each show as number alone, or as number followed by the
        // name in full-width brackets when a name is present.
        if (presenterName != null && presenterName.length() > 0) {
            pnText.setText(presenterNo + "（" + presenterName + "）");
        } else {
            pnText.setText(presenterNo);
        }

        if (setterName != null && setterName.length() > 0) {
            snText.setText(setterNo + "（" + setterName + "）");
        } else {
            snText.setText("" + setterNo);
        }

        pvText.setText("" + rawPrice);
        levelText.setText(levelName);
        markAreaText.setText("" + markArea);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the dialog opens, so edits made while it is showing are
                // not sent; the reply arrives in onSuccess or onFailure id 26.
                dialog.dismiss();
                showProgressDialog(getString(R.string.waitting));
                ApiManager.getInstance().getMemberApi().registerAgent(RegMemberActivity2.this, cardNo, name, presenterNo,
                        setterNo, pvLevel + "", levelPv + "",
                        NetworkUtil.toOrderJson(orders),
                        location + "",
                        cardTypeCode,
                        sexCode,
                        birthdayCode,
                        chooseSetterNo);
            }
        });

        dialog.show();


    }

    public void saveInputState() {

        // Once a registration has succeeded this does nothing, so the cleared values stay cleared.
        if (inputSaved) {
            return;
        }

        savedName = nameEdit.getText().toString().trim();
        savedCardNo = cardNoEdit.getText().toString().trim();
        // The card type is always saved with its label, even when it is the default, so
        // restoreInputState always restores the type and the number together.
        savedCardType = new CardTypeEntity.CardTypeInfo(cardTypeCode, cardTypeText.getText().toString().trim());
        savedSex = sexCode;
        savedBirthday = birthdayText.getText().toString().trim();

    }

    public void restoreInputState() {

        if (!StringUtil.isEmpty(savedName)) {
            nameEdit.setText(savedName);
        }

        // Puts the cursor after any restored name.
        nameEdit.setSelection(nameEdit.getText().toString().length());

        if (savedCardType != null) {
            cardTypeCode = savedCardType.card_type;
            cardTypeText.setText("" + savedCardType.card_type_val);
            cardNoEdit.setText("" + savedCardNo);
        }

        if (!StringUtil.isEmpty(savedSex)) {
            // Any saved code other than "M" is shown as "女".
            sexText.setText("M".equals(savedSex) ? "男" : "女");
            sexCode = savedSex;
        }

        if (!StringUtil.isEmpty(savedBirthday)) {
            birthdayText.setText(savedBirthday);
            // The saved birthday is the dashed text that was displayed, so it is converted again
            // to the compact form used for submission.
            birthdayCode = formatBirthday(savedBirthday);
        }

        // Rechecks the button because the restored values may already meet the field requirements,
        // though orders always start empty.
        refreshSubmitState();
    }

    public void clearSavedInput() {
        inputSaved = true;
        savedName = null;
        savedCardNo = null;
        savedCardType = null;
        savedSex = null;
        savedBirthday = null;
    }

}
