/*
 * Shows one member's details, chosen by the "no" and "MEM_TYPE" intent extras. From this screen
 * the user can copy the account and password, or go on to an activation screen. initView binds
 * every view, then initData reads MEM_TYPE through applyMemberType, which relabels or hides parts
 * of the layout, and requests the detail (and, for type "1", the PV data) from the member API.
 * Replies arrive asynchronously in onSuccess, keyed by a numeric type; both detail shapes end up
 * in the shared detailInfo and subitems, which fillDetail copies into the views and the list.
 * onClick and onActivityResult then act on that same state.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.MemberDetailAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.MemberDetailEntity;
import com.quamevio.dejiaassistant.entity.MemberDetailEntity2;
import com.quamevio.dejiaassistant.entity.ViewPVEntity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MemberDetailActivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * Order rows shown in the list. They are appended from detailInfo.subitems in onSuccess, and
     * both the adapter and the row click handler read them by position, so all of them must use
     * this one list.
     */
    private ArrayList<MemberDetailEntity.Subitems> subitems = new ArrayList<MemberDetailEntity.Subitems>();
    private MyListView listView;
    private TextView noText;
    private TextView pwdText;
    private TextView nameText;
    private TextView copyText;
    private TextView sexText;
    private TextView ageText;
    private TextView cardNoText;
    private TextView levelText;
    private TextView pvText;
    private TextView amountText;
    private TextView presenterNoText;
    private TextView setterNoText;
    private TextView setterAreaText;
    private TextView accepterText;
    private TextView telText;
    private TextView consignAddrText;
    private LinearLayout emptyView;
    private View progressBar;
    private TextView passwordText;
    private TextView recommenderText;
    private TextView installerText;
    private LinearLayout pvLayout;
    private LinearLayout agentLayout;
    private ImageView agentIcon;
    private TextView agentText;
    private TextView uneffectPvText;
    private TextView effectPvText;
    
    /**
     * Raw MEM_TYPE extra. "1" and "2" select the two bottom-button modes; any other value, null
     * included, hides the bottom area and requests the detail with true.
     */
    String memType;

    /**
     * Detail of the member on screen, set from either reply shape in onSuccess. It stays null
     * until a successful reply, which the copy branch of onClick checks for.
     */
    private MemberDetailEntity.MemberDetaiInfo detailInfo;
    private MemberDetailAdapter subitemAdapter;
    /**
     * Member number from the "no" extra, passed on again to ChooseOrderActivity.
     */
    String memberNo;
    
    View bottomView;
    TextView tipText;
    Button submitButton;
    TextView presenterName;
    TextView setterName;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
    protected void initView() {
        setContentView(R.layout.activity_member_detail);
        listView = $(R.id.lv_order_member_detail);
        noText = $(R.id.tv_no);
        pwdText = $(R.id.tv_pwd);

        nameText = $(R.id.tv_name);
        sexText = $(R.id.tv_sex);
        ageText = $(R.id.tv_age);
        cardNoText = $(R.id.tv_card_no);
        copyText = $(R.id.tv_copy);
        levelText = $(R.id.tv_lv);
        amountText = $(R.id.tv_amount);
        pvText = $(R.id.tv_pv);
        presenterNoText = $(R.id.tv_presenter_no);
        presenterName = $(R.id.tv_presenter_name);
        setterName = $(R.id.tv_setter_name);
        setterNoText = $(R.id.tv_setter_no);
        setterAreaText = $(R.id.tv_setter_area);
        accepterText = $(R.id.tv_accepter);
        telText = $(R.id.tv_tel);
        consignAddrText = $(R.id.tv_consign_addr);
        

        emptyView = $(R.id.empty_view);
        progressBar = $(R.id.progressbar);
        
        bottomView = $(R.id.view_bottom);
        tipText = $(R.id.tv_tip);
        submitButton = $(R.id.bt_submit);
        passwordText = $(R.id.tv_password);
        
        recommenderText = $(R.id.tv_tuijianren);
        // Recommender and installer labels come from stored app settings, not from the member
        // reply, so they are set once here and fillDetail never changes them.
        recommenderText.setText(String.format("%s", AppSettings.getInstance().getRecommender()));
        installerText = $(R.id.tv_anzhiren);
        installerText.setText(String.format("%s", AppSettings.getInstance().getAnzhiUser()));
        
        pvLayout = $(R.id.ll_pv);
        agentLayout = $(R.id.ll_daili);
        agentIcon = $(R.id.iv_daili);
        agentText = $(R.id.tv_daili);
        uneffectPvText = $(R.id.tv_uneffect_pv);
        effectPvText = $(R.id.tv_effect_pv);

        
    }

    @Override
    protected void initData() {
    	// Must run after initView, since it writes to submitButton, passwordText and layouts found
    	// there; it also sets memType, which the branch below reads.
    	applyMemberType();
        Intent intent = getIntent();
        if (intent != null) {
            memberNo = intent.getStringExtra("no");

            // With no member number nothing is requested, the empty view is not hidden and the
            // progress bar keeps its layout state.
            if (memberNo != null && memberNo.length() > 0) {
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Types "1" and "2" request the detail with false and others with true; only type
                // "1" also asks for the PV and agent data, whose rows type "2" hides in
                // applyMemberType.
                if("1".equals(memType) || "2".equals(memType)){
                	ApiManager.getInstance().getMemberApi().getMemberDetail(this, memberNo, false);
                	
                	if("1".equals(memType)){
                		ApiManager.getInstance().getMemberApi().getViewPV(this);
                	}
                } else {
                	ApiManager.getInstance().getMemberApi().getMemberDetail(this, memberNo, true);
                }
            }
        }
    }

    /**
     * 根据会员类型来加载不同的样式
     */
    private void applyMemberType(){
    	memType = getIntent().getStringExtra("MEM_TYPE");
    	// Type "1" keeps the PV and agent rows, type "2" hides them, and any other value hides the
    	// agent row and the whole bottom area.
    	if("1".equals(memType)){
    		submitButton.setText("激活会员");
    		passwordText.setText("密码");
    	} else if("2".equals(memType)){
    		pvLayout.setVisibility(View.GONE);
    		agentLayout.setVisibility(View.GONE);
    		submitButton.setText("添加订单激活");
    		passwordText.setText("初始密码");
    	} else {
    		passwordText.setText("初始密码");
    		agentLayout.setVisibility(View.GONE);
    		bottomView.setVisibility(View.GONE);
    	}
    }
    @Override
    protected void bindEvent() {
        copyText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

	@Override
    public void onSuccess(int type, String msg, Object info) {
        super.onSuccess(type, msg, info);
        // Hidden for every reply type, so for type "1" the first of the two replies to arrive ends
        // the spinner while the other may still be pending.
        progressBar.setVisibility(View.GONE);
        switch (type) {
            // Detail reply: only the first item is used. A reply with isSuccess false toasts its
            // msg, while a null reply or an empty item list leaves the screen unchanged.
            case 29:
                MemberDetailEntity memberDetailEntity = (MemberDetailEntity) info;
                if (memberDetailEntity != null) {
                	if (memberDetailEntity.isSuccess()) {
                		if (memberDetailEntity.items != null && !memberDetailEntity.items.isEmpty()) {
                			detailInfo = memberDetailEntity.items.get(0);
                			if (detailInfo != null && detailInfo.subitems != null) {
                				// Appended, not replaced, into the list that fillDetail hands to
                				// the adapter.
                				subitems.addAll(detailInfo.subitems);
                			}
                			fillDetail();
                		}
                	} else {
                		ToastUtil.showShort(this, memberDetailEntity.msg);
                	}
                }
                break;
            // PV reply: the icon loads from the level picture URL. Non-empty active_notes is shown
            // in the highlight color #FF3169; otherwise the level name is shown in dark grey
            // #333333.
            case 247:
            	ViewPVEntity pvEntity = (ViewPVEntity) info;
            	if(pvEntity != null && pvEntity.isSuccess() && pvEntity.items != null && !pvEntity.items.isEmpty()){
            		ViewPVEntity.ViewPVInfo pvInfo = pvEntity.items.get(0);
            		if(pvInfo != null){
            			ImageLoader.getInstance().displayImage(pvInfo.user_level_small_pic, agentIcon, MyApplication.getInstance().getLoadImageOptions());
            			if(!TextUtils.isEmpty(pvInfo.active_notes)){
            				agentText.setText(pvInfo.active_notes);
            				agentText.setTextColor(Color.parseColor("#FF3169"));
            			} else {
            				agentText.setText(pvInfo.user_level_val);
            				agentText.setTextColor(Color.parseColor("#333333"));
            			}
            			uneffectPvText.setText(pvInfo.uneffect_pv);
            			effectPvText.setText(pvInfo.effect_pv);
            		}
            	}
            	// Posted to the list's queue so it runs after the updates above take effect. It
            	// then asks the agent row and the list to measure and draw again for their new
            	// content. It is posted even when the reply was empty or failed.
            	listView.post(new Runnable() { 
            		@Override
            		public void run() { 
            			agentLayout.requestLayout(); 
            			agentLayout.invalidate(); 
            			listView.requestLayout(); 
            			listView.invalidate(); 
            		} 
            	}); 
            	
            	break;
            case 209:
            	// Alternative detail shape: the first item's fields are copied one by one into a
            	// new MemberDetailEntity.MemberDetaiInfo, so fillDetail can treat both replies
            	// alike. subitems is not among the copied fields.
            	MemberDetailEntity2 entity2 = (MemberDetailEntity2) info;
            	if (entity2 != null) {
            		if (entity2.isSuccess()) {
            			if (entity2.items != null && !entity2.items.isEmpty()) {
            				MemberDetailEntity2.MemberDetaiInfo detaiInfo2 = entity2.items.get(0);
            				// If the first item is null, detailInfo keeps whatever it held before,
            				// and fillDetail still runs on that.
            				if(detaiInfo2 != null){
                    			detailInfo = new MemberDetailEntity.MemberDetaiInfo();
                                detailInfo.no = detaiInfo2.no;
                                detailInfo.card_no = detaiInfo2.card_no;
                                detailInfo.card_type = detaiInfo2.card_type;
                                detailInfo.card_type_val = detaiInfo2.card_type_val;
                                detailInfo.pv = detaiInfo2.pv;
                                detailInfo.raw_price = detaiInfo2.raw_price;
                                detailInfo.nick_name = detaiInfo2.nick_name;
                                detailInfo.sex = detaiInfo2.sex;
                                detailInfo.name = detaiInfo2.name;
                                detailInfo.user_level = detaiInfo2.user_level;
                                detailInfo.user_level_val = detaiInfo2.user_level_val;
                                detailInfo.presenter_no = detaiInfo2.presenter_no;
                                detailInfo.pwd = detaiInfo2.pwd;
                                detailInfo.age = detaiInfo2.age;
                                detailInfo.setter_no = detaiInfo2.setter_no;
                                detailInfo.setter_name = detaiInfo2.setter_name;
                                detailInfo.presenter_name = detaiInfo2.presenter_name;
                                detailInfo.is_active = detaiInfo2.is_active;
                    			
            				}
            				if (detailInfo != null && detailInfo.subitems != null) {
            					subitems.addAll(detailInfo.subitems);
            				}
            				fillDetail();
            			}
            		} else {
            			ToastUtil.showShort(this, entity2.msg);
            		}
            	}
                break;
        }
    }

    /**
     * Copies detailInfo into the text views. When subitems is non-empty it builds a new adapter
     * over it and enables row clicks; otherwise the list is hidden. Does nothing while detailInfo
     * is null.
     */
    private void fillDetail() {
        if (detailInfo != null) {
            noText.setText(detailInfo.no);
            pwdText.setText(detailInfo.pwd);
            nameText.setText(detailInfo.name);
            // Overwrites the stored value with the display label: "W" becomes 女 and any other
            // value, null included, becomes 男.
            detailInfo.sex = "W".equals(detailInfo.sex) ? "女" : "男";
            sexText.setText(detailInfo.sex);
            ageText.setText(detailInfo.age);
            cardNoText.setText(detailInfo.card_no);
            levelText.setText(detailInfo.user_level_val);
            // An empty pv or raw_price leaves the view's existing text instead of blanking it.
            if(!StringUtil.isEmpty(detailInfo.pv)) {
                pvText.setText(detailInfo.pv);			
            }
            if(!StringUtil.isEmpty(detailInfo.raw_price)) {
                amountText.setText(detailInfo.raw_price);			
            }
            presenterNoText.setText(detailInfo.presenter_no);
            setterNoText.setText(detailInfo.setter_no);
            presenterName.setText(detailInfo.presenter_name);
            setterName.setText(detailInfo.setter_name);
            

            if (subitems != null && subitems.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                subitemAdapter = new MemberDetailAdapter(this, subitems);
                listView.setAdapter(subitemAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes straight into subitems, the same list the adapter
                        // shows; a row with an empty order_no opens nothing.
                        String orderNo = subitems.get(position).order_no;
                        if (!StringUtil.isEmpty(orderNo)) {
                            Intent intent = new Intent(MemberDetailActivity.this, OrderDetailsActivity.class);
                            intent.putExtra("order_no", orderNo);
                            intent.putExtra("order_type", subitems.get(position).order_type);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(int type, String msg) {
        super.onFailure(type, msg);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                // Copy needs a loaded detail with both a number and a password, otherwise the tap
                // is silently ignored. Example: no "A1" and pwd "p" put 账号：A1   密码：p on the
                // clipboard.
                if (detailInfo == null || StringUtil.isEmpty(detailInfo.no) || StringUtil.isEmpty(detailInfo.pwd)) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    			cmb.setText("账号：" + detailInfo.no + "   密码：" + detailInfo.pwd);
    			ToastUtil.showShort(this, "复制成功");
                break;
            case R.id.bt_submit:
                // Type "2" picks an order, passing request code 1 and this member's number. Every
                // other type opens MemberUpgradeActivity with FOR_ACTIVE "1" and expects no
                // result.
                if ("2".equals(memType)) {
                    startActivityForResult(new Intent(this, ChooseOrderActivity.class).putExtra("no", memberNo), 1);
                } else {
                    startActivity(new Intent(this, MemberUpgradeActivity.class).putExtra("FOR_ACTIVE", "1"));
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 0x01 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1). A child that returns 1
    	// closes this screen whatever the request code was.
    	if(resultCode == 0x01){
    		this.finish();
    	}
    }
}
