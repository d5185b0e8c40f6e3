/*
 * Runs a member registration screen that collects a name, a card number, a card type and, for any
 * card type other than "1", a sex and a birthday, plus a package row picked from a list and
 * consent to an agreement. initView binds the views, initData reads the referrer and placement
 * extras from the intent, starts the server requests and restores a draft, and bindEvent wires
 * listeners. Every input change leads to updateSubmitState, which enables or disables the submit
 * button. Submitting opens a confirmation dialog and then calls activateAgentReg. Server replies
 * arrive in onSuccess, keyed by request code. Static saved* fields carry an unfinished draft from
 * one instance of the screen to the next.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.datepicker.lib.dialog.BottomDialog;
import com.datepicker.lib.view.DatePickerView;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.CombineListAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.AgreementEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CardTypeEntity;
import com.quamevio.dejiaassistant.entity.CombineListEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册会员
 */
public class RegMemberActivity3 extends ToolBarActivity implements View.OnClickListener {
	/**
	 * agreeText shows the clickable agreement link built in setupAgreement, and checkImage toggles
	 * the agreed flag.
	 */
	TextView agreeText;
	ImageView checkImage;
	private ListView orderList;
	/**
	 * The adapter is built over this list in bindEvent; on reply 206 the field is replaced and the
	 * adapter receives the new items through setCombos.
	 */
	private ArrayList<CombineListEntity.CombineInfo> combineList = new ArrayList<CombineListEntity.CombineInfo>();
	private CombineListAdapter combineAdapter;
	private Button submitButton;
	private EditText nameEdit;
	private EditText cardNoEdit;
	private TextView ccText;

	TextView cardTypeText, sexText, birthdayText;
	/**
	 * sexCode is "M" or "W" from the sex menu, and cardType is the card_type code of the chosen
	 * entry. formattedBirthday is the compact form from formatDate, for example "1990-3-7" becomes
	 * "19900307".
	 */
	String sexCode, cardType, formattedBirthday;
	View sexLayout, selectTipLayout, birthdayLayout;
	TextView selectTipText;
	private View progressBar;
	BottomDialog datePickerDialog;
	/**
	 * Filled from the settings cache or built-in defaults by loadCardTypes, and replaced by the
	 * server list on reply 162.
	 */
	List<CardTypeEntity.CardTypeInfo> cardTypes;
	private WebView agreementWebView;

	/**
	 * Taken from the launching intent and passed unchanged into the confirmation dialog and the
	 * registration call.
	 */
	String presenterNo, presenterName, setterNo,
			setterName, markArea, chooseSetterNo, location;


	/**
	 * These static fields outlive the activity for as long as the process lives. saveState writes
	 * them, restoreState reads them, and clearSavedState empties them after a successful
	 * registration.
	 */
	public static String savedName, savedCardNo, savedSexCode, savedBirthday;
	public static CardTypeEntity.CardTypeInfo savedCardType;

	/**
	 * Set only by clearSavedState, so that onDestroy does not save again a draft that was just
	 * registered.
	 */
	boolean submitted;
	/**
	 * Starts as true, and the submit button can only be enabled while it stays true.
	 */
	boolean agreed = true;


	@Override
	protected void initView() {
		setContentView(R.layout.activity_reg_member3);
		toolBarView.show3("返回", "注册会员", null);
		bindBackClick();
		agreeText = findView(R.id.tv_agree);
		checkImage = findView(R.id.iv_check);
		orderList = findView(R.id.lv_order_reg_member);
		progressBar = findView(R.id.progressbar);
		nameEdit = findView(R.id.et_name);
		cardNoEdit = findView(R.id.et_card_no);
		submitButton = findView(R.id.bt_submit);
		// The button stays disabled until updateSubmitState finds every required field filled.
		submitButton.setEnabled(false);
		cardTypeText = findView(R.id.tv_card_type);
		sexText = findView(R.id.tv_sex);
		birthdayText = findView(R.id.tv_data);
		sexLayout = findView(R.id.view_sex);
		birthdayLayout = findView(R.id.view_data);
		selectTipLayout = findView(R.id.view_select_tip);
		selectTipText = findView(R.id.tv_select_tip);
		agreementWebView = findView(R.id.webView);
		ccText = findView(R.id.cc);
	}

	@Override
	protected void initData() {
		Intent i = getIntent();
		selectTipText.setText(AppSettings.getInstance().getRegLevelText());
		presenterNo = i.getStringExtra("presenterNo");
		presenterName = i.getStringExtra("presenterName");
		setterNo = i.getStringExtra("setterNo");
		setterName = i.getStringExtra("setterName");
		markArea = i.getStringExtra("mark_area");
		chooseSetterNo = i.getStringExtra("choose_setter_no");
		location = i.getStringExtra("location");

		ApiManager.getInstance().getSessionApi().requestRegData(this);

		if (CommonUtils.isUserTypeOne()) {
			agreementWebView.setVisibility(View.VISIBLE);
			WebSettings webSettings = agreementWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			agreementWebView.setWebViewClient(new WebViewClient());
			agreementWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((WebView) v).requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			ApiManager.getInstance().getMemberApi().getUserAgreement(RegMemberActivity3.this, "5");
		}

		// Makes sure cardTypes is not null before the loop below walks it.
		if (cardTypes == null) {
			loadCardTypes();
		}
		// Defaults to card type "1", which hides the sex and birthday rows.
		cardType = "1";
		sexLayout.setVisibility(View.GONE);
		birthdayLayout.setVisibility(View.GONE);

		// Shows the label of the entry whose code is "1"; if no entry has that code, the text view
		// keeps its layout default.
		for (CardTypeEntity.CardTypeInfo cardType : cardTypes) {
			if ("1".equals(cardType.card_type)) {
				cardTypeText.setText("" + cardType.card_type_val);
				break;
			}
		}

		// Can override cardType and the fields with the saved draft, and then recomputes the
		// submit state.
		restoreState();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the button after returning from another screen, such as the agreement screen
		// that sets agreed in onActivityResult, which Android calls before onResume.
		updateSubmitState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveState();
	}

	/**
	 * Shows the sex and birthday rows only for types other than "1". The button is enabled only if
	 * name, card number and cardType are non-empty, and, for types other than "1", sex and
	 * birthday are also set; in that case the button follows agreed. For example, type "2" with a
	 * sex chosen but no birthday stays disabled. The package selection is not checked here.
	 */
	public void updateSubmitState() {
		if ("1".equals(cardType)) {
			sexLayout.setVisibility(View.GONE);
			birthdayLayout.setVisibility(View.GONE);
		} else {
			sexLayout.setVisibility(View.VISIBLE);
			birthdayLayout.setVisibility(View.VISIBLE);
		}

		// Trimming makes whitespace-only input count as empty.
		String cardNo = cardNoEdit.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();

		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(cardNo)) {
			submitButton.setEnabled(false);
		} else if (StringUtil.isEmpty(cardType)) {
			submitButton.setEnabled(false);
		} else if (StringUtil.isEmpty(formattedBirthday) || StringUtil.isEmpty(sexCode)) {
			if ("1".equals(cardType)) {
				submitButton.setEnabled(agreed);
			} else {
				submitButton.setEnabled(false);
			}
		} else {
			submitButton.setEnabled(agreed);
		}
	}

	@Override
	protected void bindEvent() {
		setupAgreement();
		combineAdapter = new CombineListAdapter(this, combineList);
		orderList.setAdapter(combineAdapter);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping the row that is already selected clears the selection, using -1.
				if (position == combineAdapter.getSelectedPosition()) {
					combineAdapter.setSelectedPosition(-1);
				} else {
					combineAdapter.setSelectedPosition(position);
				}
				updateSubmitState();
				// Posting defers the relayout of the cc text and the list until after the
				// adapter's selection change has been handled.
				orderList.post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.cc).requestLayout();
						findViewById(R.id.cc).invalidate();
						orderList.requestLayout();
						orderList.invalidate();
					}
				});

			}
		});

		submitButton.setOnClickListener(this);
		cardTypeText.setOnClickListener(this);
		sexText.setOnClickListener(this);
		birthdayText.setOnClickListener(this);

		// One watcher is shared by both edit fields, so typing in either one re-runs the check.
		SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
			@Override
			public void onTextChange(CharSequence s, int start, int before, int count) {
				updateSubmitState();
			}
		};

		cardNoEdit.addTextChangedListener(textWatcher);
		nameEdit.addTextChangedListener(textWatcher);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_submit:
				submitIfValid();
				break;

			case R.id.tv_sex:
				// Menu index 0 maps to "M" and index 1 maps to "W"; any other result leaves
				// sexCode unchanged.
				List<String> sex = Arrays.asList("男", "女");

				DialogFactory.getInstance().showMenu(RegMemberActivity3.this, null, sex,
						new DialogCallback() {

							@Override
							public void onResult(int which) {
								switch (which) {
									case 0:
										sexCode = "M";
										sexText.setText("男");
										break;
									case 1:
										sexCode = "W";
										sexText.setText("女");
										break;
								}
								updateSubmitState();
							}

						}).setCanceledOnTouchOutside(true);

				break;

			case R.id.tv_card_type:
				// Reloads the types if they are missing so the menu below never walks a null list.
				if (cardTypes == null) {
					loadCardTypes();
				}
				List<String> strings = new ArrayList<String>();
				for (CardTypeEntity.CardTypeInfo cardTypeInfo : cardTypes) {
					strings.add("" + cardTypeInfo.card_type_val);
				}
				DialogFactory.getInstance().showMenu(RegMemberActivity3.this, null, strings, new DialogCallback() {
					@Override
					public void onResult(int which) {
						// Any exception here, such as an index outside the list, is swallowed and
						// the previous selection stays.
						try {
							cardType = cardTypes.get(which).card_type;
							cardTypeText.setText(cardTypes.get(which).card_type_val);
						} catch (Exception e) {

						}
						updateSubmitState();
					}
				}).setCanceledOnTouchOutside(true);
				break;

			case R.id.tv_data:

				datePickerDialog = new BottomDialog(RegMemberActivity3.this);
				DatePickerView datePickerView = new DatePickerView(RegMemberActivity3.this);
				datePickerView.setBackgroundColor(0xFFF6F6F6);
				datePickerView.setTextColor(0xFF313131);
				datePickerView.setLabelColor(0xFF313131);

				// Pre-fills the picker from the shown "y-m-d" text; text that does not parse is
				// ignored and the picker keeps its own default.
				try {
					if (!StringUtil.isEmpty(birthdayText.getText().toString())) {
						String[] s = birthdayText.getText().toString().split("-");
						datePickerView.setDate(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
					}
				} catch (Exception e) {

				}

				datePickerDialog.setContentView(datePickerView);
				datePickerDialog.show();
				datePickerDialog.setOnDateSelectListener(new BottomDialog.OnDateSelectListener() {
					@Override
					public void onDateSelect(String date) {
						// Keeps the raw date for display and the compact form for the registration
						// request.
						formattedBirthday = formatDate(date);
						birthdayText.setText(date);
						updateSubmitState();
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Splits on "-", pads month and day to two digits and joins the parts with no separator, so
	 * "2001-5-12" becomes "20010512". Input with fewer than three parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String formatDate(String srcString) {
		StringBuilder sb = new StringBuilder();
		String s[] = srcString.split("-");
		sb.append(s[0]).append(s[1].length() == 1 ? "0" + s[1] : s[1]).append(s[2].length() == 1 ? "0" + s[2] : s[2]);
		return sb.toString();
	}

	/**
	 * Parses the cached JSON list with Gson. If the cache is empty, it falls back to four built-in
	 * types with codes "1" to "4".
	 */
	private void loadCardTypes() {
		String info = AppSettings.getInstance().getCardTypeInfo();
		Logger.logDebug("xxx", "getCardTypeInfo:" + info);
		if (!StringUtil.isEmpty(info)) {
			cardTypes = new Gson().fromJson(info, new TypeToken<List<CardTypeEntity.CardTypeInfo>>() {
			}.getType());
		} else {
			Logger.logDebug("xxx", "自定义");
			cardTypes = new ArrayList<CardTypeEntity.CardTypeInfo>();
			cardTypes.add(new CardTypeEntity.CardTypeInfo("1", "身份证"));
			cardTypes.add(new CardTypeEntity.CardTypeInfo("2", "护照"));
			cardTypes.add(new CardTypeEntity.CardTypeInfo("3", "台胞证"));
			cardTypes.add(new CardTypeEntity.CardTypeInfo("4", "返乡证"));
		}
	}

	@Override
	public void onSuccess(int requestCode, String response, Object object) {
		super.onSuccess(requestCode, response, object);
		switch (requestCode) {
			// A non-empty server list replaces cardTypes and is cached as a JSON array of
			// card_type and card_type_val objects, the same shape loadCardTypes parses. An empty
			// or failed reply leaves the current list.
			case 162:
				if (object != null) {
					CardTypeEntity cardTypeEntity = (CardTypeEntity) object;
					if (cardTypeEntity.isSuccess()) {
						List<CardTypeEntity.CardTypeInfo> infos = cardTypeEntity.items;
						if (infos != null && !infos.isEmpty()) {
							cardTypes = infos;
							JSONArray jsonArray = new JSONArray();
							try {
								for (CardTypeEntity.CardTypeInfo cardType : infos) {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("card_type", cardType.card_type);
									jsonObject.put("card_type_val", cardType.card_type_val);
									jsonArray.put(jsonObject);
								}
							} catch (Exception e) {

							}
							Logger.logDebug("xxx", "jsonArray:" + jsonArray.toString());
							AppSettings.getInstance().setCardTypeInfo(jsonArray.toString());
						}
					}
				}
				break;

			case 206:
				if (object != null) {
					CombineListEntity o = (CombineListEntity) object;
					if (o != null && o.isSuccess() && o.items != null && !o.items.isEmpty()) {
						selectTipText.setText(AppSettings.getInstance().getRegLevelText());
						ccText.setText(AppSettings.getInstance().getRegActiveText());
						// The cast assumes the parsed items list is an ArrayList.
						combineList = (ArrayList<CombineListEntity.CombineInfo>) o.items;
						combineAdapter.setCombos(o.items);
					}
				}
				break;
			// Reads "no" from the first element of the response's items array, turning a JSON null
			// into "". On success it clears the draft, posts the success event, opens the member
			// detail screen with that number and finishes.
			case 207:
				dismissProgressDialog();
				try {
					BaseEntity baseEntity = (BaseEntity) object;
					if (baseEntity.isSuccess()) {
						JSONObject resultJson = new JSONObject(response);
						JSONObject items = resultJson.getJSONArray("items").getJSONObject(0);
						String no = items.isNull("no") ? "" : items.getString("no");
						ToastUtil.showLong(this, "注册成功");
						clearSavedState();
						EventBus.getDefault().post(new EventEntity("EVENT_KEY_REG_SUCCESS", ""));
						Intent intent = new Intent();
						intent.setClass(this, MemberDetailActivity.class);
						intent.putExtra("no", no);
						intent.putExtra("MEM_TYPE", "2");
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showShort(this, baseEntity.msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Loads the agreement URL of the first returned item into the embedded web view.
			case 243:
				AgreementEntity agreementEntity = (AgreementEntity) object;
				if (agreementEntity.isSuccess()) {
					List<AgreementEntity.AgreementItem> items = agreementEntity.items;
					if (items != null && items.size() > 0) {
						AgreementEntity.AgreementItem item = items.get(0);
						String agreement_url = item.agreement_url;
						agreementWebView.loadUrl(agreement_url);
					}
				} else {
					ToastUtil.showShort(this, agreementEntity.msg);
				}
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, String message) {
		super.onFailure(requestCode, message);
		// Every failure hides the progress views, but only code 26 shows the network error toast.
		progressBar.setVisibility(View.GONE);
		dismissProgressDialog();
		if (requestCode == 26) {
			ToastUtil.showShort(this, "网络错误");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 113 comes from the agreement link; a RESULT_OK reply from that screen
		// counts as consent.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (requestCode == 113) {
					agreed = true;
					checkImage.setImageResource(R.drawable.tongyi_pre);
				}
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside both edit fields it tries to hide the keyboard. When
		// hideSoftInput returns true, the event is consumed, so that tap only dismisses the
		// keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			boolean isInEditText = KeyboardUtils.isTouchInsideEditText(nameEdit, ev)
					|| KeyboardUtils.isTouchInsideEditText(cardNoEdit, ev);
			if (isInEditText || !KeyboardUtils.hideSoftInput(this, v)) {
				return super.dispatchTouchEvent(ev);
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setupAgreement() {

		// The clickable span covers the characters from index 4 to the end of the text.
		String str = "我已阅读注册协议";
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(
				new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xFF389AE7);
						ds.setUnderlineText(true);
					}

					@Override
					public void onClick(View widget) {
						startActivityForResult(new Intent(RegMemberActivity3.this, UserAgreementActivity.class).putExtra("agreement_type", "1"), 113);
					}
				}, 4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		agreeText.setText(spannableString);
		// LinkMovementMethod is needed for the ClickableSpan to receive clicks.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		checkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed) {
					agreed = false;
					checkImage.setImageResource(R.drawable.tongyi);
				} else {
					agreed = true;
					checkImage.setImageResource(R.drawable.tongyi_pre);
				}
				updateSubmitState();
			}
		});
	}

	/**
	 * Only name and card number are checked here; the other rules are enforced through the
	 * button's enabled state.
	 */
	private void submitIfValid() {

		String cardNo = cardNoEdit.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		if (StringUtil.isEmpty(cardNo) || StringUtil.isEmpty(name)) {
			return;
		}

		showConfirmDialog();

	}

	public void showConfirmDialog() {
		final String cardNo = cardNoEdit.getText().toString().trim();
		final String name = nameEdit.getText().toString().trim();

		View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_tip_reg2, null);
		final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		TextView tvName = view.findViewById(R.id.tv_name);
		TextView tvCardNo = view.findViewById(R.id.tv_card_no);
		TextView tvPN = view.findViewById(R.id.tv_p_n);
		TextView tvSN = view.findViewById(R.id.tv_s_n);
		TextView tvLevelName = view.findViewById(R.id.tv_level_name);
		TextView tvSubmit = view.findViewById(R.id.tv_submit);
		TextView tvCancle = view.findViewById(R.id.tv_cancle);
		TextView tvManageArea = view.findViewById(R.id.tv_anzhiqu);

		tvName.setText(name);
		tvCardNo.setText(cardNo);
		TextView tvTjr = view.findViewById(R.id.tv_tuijianren);
		// The labels for the referrer and placement rows come from settings, with a colon added.
		tvTjr.setText(String.format("%s:", AppSettings.getInstance().getRecommender()));
		TextView tvAnzhiren = view.findViewById(R.id.tv_anzhiren);
		tvAnzhiren.setText(String.format("%s:", AppSettings.getInstance().getAnzhiUser()));


		tvLevelName.setText(combineAdapter.getSelectedLevelName());
		// Shows "number（name）" when a name is present, and otherwise the number alone.
		if (presenterName != null && presenterName.length() > 0) {
			tvPN.setText(presenterNo + "（" + presenterName + "）");
		} else {
			tvPN.setText(presenterNo);
		}

		if (setterName != null && setterName.length() > 0) {
			tvSN.setText(setterNo + "（" + setterName + "）");
		} else {
			tvSN.setText("" + setterNo);
		}

		tvManageArea.setText("" + markArea);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showProgressDialog(getString(R.string.waitting));
				// For card type "1" the sex and birthday are sent as null, since those rows are
				// hidden and not required. The reply is handled by the code 207 branch of
				// onSuccess.
				ApiManager.getInstance().getMemberApi().activateAgentReg(RegMemberActivity3.this, cardNo,
						name, presenterNo,
						setterNo, combineAdapter.getSelectedComboNo(),
						"" + location, cardType,
						"1".equals(cardType) ? null : sexCode,
						"1".equals(cardType) ? null : formattedBirthday,
						chooseSetterNo);
			}
		});

		dialog.show();
	}

	/**
	 * Called from onDestroy and skipped once submitted is set. The card type is saved as its code
	 * together with the label currently shown.
	 */
	public void saveState() {
		if (!submitted) {
			savedName = nameEdit.getText().toString().trim();
			savedCardNo = cardNoEdit.getText().toString().trim();
			savedCardType = new CardTypeEntity.CardTypeInfo(cardType, cardTypeText.getText().toString().trim());
			savedSexCode = sexCode;
			savedBirthday = birthdayText.getText().toString().trim();
		}
	}

	/**
	 * The card number is restored only when a saved card type exists; saveState always writes both
	 * together. A saved sex of "M" shows 男 and any other value shows 女, and the birthday is
	 * reformatted into formattedBirthday.
	 */
	public void restoreState() {
		if (!StringUtil.isEmpty(savedName)) {
			nameEdit.setText(savedName);
		}
		nameEdit.setSelection(nameEdit.getText().toString().length());
		if (savedCardType != null) {
			cardType = savedCardType.card_type;
			cardTypeText.setText("" + savedCardType.card_type_val);
			cardNoEdit.setText("" + savedCardNo);
		}
		if (!StringUtil.isEmpty(savedSexCode)) {
			sexText.setText("M".equals(savedSexCode) ? "男" : "女");
			sexCode = savedSexCode;
		}

		if (!StringUtil.isEmpty(savedBirthday)) {
			birthdayText.setText(savedBirthday);
			formattedBirthday = formatDate(savedBirthday);
		}
		updateSubmitState();
	}

	/**
	 * Sets submitted first, so that the onDestroy that follows finish() does not write the draft
	 * back.
	 */
	public void clearSavedState() {
		submitted = true;
		savedName = null;
		savedCardNo = null;
		savedCardType = null;
		savedSexCode = null;
		savedBirthday = null;
	}

}
