/*
 * Renders the steps of an after-sales service record as a vertical timeline in a list, and
 * attaches action buttons to each step. Which buttons appear depends on the step's
 * service_process_opertype: they open logistics screens, start a payment, or call the
 * confirm-amount and end-delivery APIs. Click listeners read serviceNo, processType and
 * serviceStatus only when tapped, so setServiceInfo and setData must run before the user acts. The
 * adapter is itself the RequestCallback for payService. Every successful action posts a
 * service_process map on EventBus so that a subscriber can reload the record.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.ImagePagerActivity;
import com.quamevio.dejiaassistant.activity.RechargeActivity2;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ServiceProcessDetailEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.myorder.Write_WuLiu_InfoActivity;
import com.quamevio.dejiaassistant.myorder.WuLiu_QueryActivity;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.ActionSheetDialog;
import com.quamevio.dejiaassistant.view.NineGridlayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RequestCallback so the payment request started from the password dialog reports back
 * here, where the loading and password dialogs are closed.
 */
public class ServiceProcessAdapter extends BaseAdapter implements RequestCallback {

	// 正常处理流程
	private final int TYPE_NORMAL = 0;
	// 第一行处理流程
	private final int TYPE_FIRST = 1;

	private LayoutInflater inflater;

	private Context context;

	private List<ServiceProcessDetailEntity.ProcessItem> processList;

	/**
	 * Holds at most one progress dialog: showLoading reuses it while it is showing, and
	 * dismissLoading sets it to null.
	 */
	private Dialog loadingDialog = null;

	/**
	 * Set by setServiceInfo; sent with every API call and logistics intent, and carried in the
	 * refresh event.
	 */
	String serviceNo;

	String info;

	String processType;

	/**
	 * Supplies accepter, phone and address for the logistics-entry screen opened by opertype 0 and
	 * 3.
	 */
	ServiceProcessDetailEntity.ServiceStatusItem serviceStatus;

	/**
	 * The most recently created password dialog, kept so that onSuccess can dismiss it or clear
	 * its input once the payment result arrives.
	 */
	com.quamevio.dejiaassistant.dialog.PayPwdDialog payPasswordDialog;

	public ServiceProcessAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * serviceStatus is assigned after notifyDataSetChanged, but it is read only inside click
	 * listeners, so listeners built by the redraw still see it.
	 */
	public void setData(List<ServiceProcessDetailEntity.ProcessItem> list, ServiceProcessDetailEntity.ServiceStatusItem serviceStatus) {
		this.processList = list;
		notifyDataSetChanged();
		this.serviceStatus = serviceStatus;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 gets its own layout; with two view types, a recycled view is always of the row's
		// own kind.
		return position == 0 ? TYPE_FIRST : TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// A null list shows an empty timeline rather than throwing.
		return processList != null ? processList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows read processList directly, so no item or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If inflation throws, the possibly null convertView is returned unbound.
		try {
			int type = getItemViewType(position);
			if (null == convertView) {
				switch (type) {
					case TYPE_NORMAL:
						convertView = inflater.inflate(R.layout.adapter_service_process_normal, null);
						break;
					case TYPE_FIRST:
						convertView = inflater.inflate(R.layout.adapter_service_process_first, null);
						break;
				}
			}
		} catch (Exception e) {
			return convertView;
		}
		try {
			ImageView iv_horizontal_divider = ViewCache.get(convertView, R.id.iv_horizontal_divider);
			TextView tv_top_line = ViewCache.get(convertView, R.id.top_line);
			TextView tv_bottom_line = ViewCache.get(convertView, R.id.bottom_line);
			TextView tv_title = ViewCache.get(convertView, R.id.tv_title);
			TextView tv_content = ViewCache.get(convertView, R.id.tv_content);
			TextView tv_time = ViewCache.get(convertView, R.id.tv_time);

			TextView tv_operate = ViewCache.get(convertView, R.id.tv_operate);
			LinearLayout ll_operate = ViewCache.get(convertView, R.id.ll_operate);
			TextView tv_operate2 = ViewCache.get(convertView, R.id.tv_operate2);

			NineGridlayout ngl = ViewCache.get(convertView, R.id.ngLayout);
			int count = processList.size();
			final ServiceProcessDetailEntity.ProcessItem item = processList.get(position);
			// Connector lines are chosen from the row's place in the list. With count 3, row 0
			// shows only the bottom line, row 1 shows both lines, and row 2 shows only the top
			// line and no divider. A single row hides everything.
			if (position == 0) {
				if (count == 1) {
					tv_top_line.setVisibility(View.INVISIBLE);
					tv_bottom_line.setVisibility(View.INVISIBLE);
					iv_horizontal_divider.setVisibility(View.INVISIBLE);
				} else {
					iv_horizontal_divider.setVisibility(View.VISIBLE);
					tv_bottom_line.setVisibility(View.VISIBLE);
					tv_top_line.setVisibility(View.INVISIBLE);
				}
				// Colours are set only for row 0. Row 0 has its own view type, so these colours
				// never reach recycled normal rows. "Y" gives a red title with grey text; any
				// other value turns all three texts green.
				if (TextUtils.equals(item.show_color, "Y")) {
					tv_title.setTextColor(context.getResources().getColor(R.color.common_red2));
					tv_content.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
					tv_time.setTextColor(context.getResources().getColor(R.color.textcolor_gray_light));
				} else {
					tv_title.setTextColor(context.getResources().getColor(R.color.textcolor_green));
					tv_content.setTextColor(context.getResources().getColor(R.color.textcolor_green));
					tv_time.setTextColor(context.getResources().getColor(R.color.textcolor_green));
				}
			} else if (position == count - 1) {
				tv_bottom_line.setVisibility(View.INVISIBLE);
				tv_top_line.setVisibility(View.VISIBLE);
				iv_horizontal_divider.setVisibility(View.INVISIBLE);
			} else {
				iv_horizontal_divider.setVisibility(View.VISIBLE);
				tv_bottom_line.setVisibility(View.VISIBLE);
				tv_top_line.setVisibility(View.VISIBLE);
			}
			// quality_pic holds comma-separated image addresses: "a,b" becomes [a, b], and "a"
			// becomes [a]. split drops trailing empty pieces, so "a," also gives [a].
			String str = item.quality_pic;
			if(!TextUtils.isEmpty(str)){
				ngl.setVisibility(View.VISIBLE);
				final ArrayList<String> imageList = new ArrayList<>();
				if(str.contains(",")){
					imageList.addAll(Arrays.asList(str.split(",")));
				}else{
					imageList.add(str);
				}
				ngl.setImagesData(imageList);
				// A tap opens the full-screen pager with the whole list, starting at the tapped
				// index.
				ngl.setClickListener(new NineGridlayout.ImageClickListener() {
					@Override
					public void onImageClick(int pos) {
						Intent it = new Intent(context, ImagePagerActivity.class);
						it.putStringArrayListExtra("imgs", imageList);
						it.putExtra("position", pos);
						context.startActivity(it);
					}
				});
			}else{
				ngl.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(item.content)) {
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(item.content);
			}
			tv_title.setText(item.service_process_title_val);
			tv_time.setText(item.process_time);
			// The second button is hidden by default and shown again only by opertypes 2, 4 and 5,
			// which resets recycled rows.
			tv_operate2.setVisibility(View.GONE);
			// Opertypes 0 and 3 open the logistics-entry screen with the step's existing carrier
			// name and number plus the receiver details from serviceStatus.
			if ("0".equals(item.service_process_opertype)
					|| "3".equals(item.service_process_opertype)) {// 上传物流信息
				ll_operate.setVisibility(View.VISIBLE);
				tv_operate.setText(item.service_process_opertype_val);
				tv_operate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, Write_WuLiu_InfoActivity.class);
						it.putExtra("service_no", serviceNo);
						it.putExtra("process_type",processType);
						it.putExtra("ser_det_id", item.ser_det_id);
						it.putExtra("SERVICE_PROCESS_OPERTYPE", item.service_process_opertype);
						it.putExtra("LOGISTIC_NAME", item.logistic_name);
						it.putExtra("LOGISTIC_NO", item.logistic_no);
						it.putExtra("accepter", serviceStatus.accepter);
						it.putExtra("mobilephone", serviceStatus.mobilephone);
						it.putExtra("address",serviceStatus.address);
						context.startActivity(it);
					}
				});
			} else if ("1".equals(item.service_process_opertype)) {// 显示物流
				ll_operate.setVisibility(View.VISIBLE);
				tv_operate.setText(item.service_process_opertype_val);
				tv_operate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,WuLiu_QueryActivity.class);
						intent.putExtra("logistic_no", item.logistic_no);
						intent.putExtra("logistic_code", item.logistic_code);
						context.startActivity(intent);
					}
				});
			} else if ("2".equals(item.service_process_opertype)) {// 支付
				ll_operate.setVisibility(View.VISIBLE);
				tv_operate2.setVisibility(View.VISIBLE);
				tv_operate.setText("同意支付");
				tv_operate2.setText("不同意");
				tv_operate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When isUserTypeTwo is true, the payment menu is skipped. Only a confirm
						// dialog is offered, and its positive button opens the fast-pay page at
						// pay_url.
						if(CommonUtils.isUserTypeTwo()){
							DialogFactory.getInstance().showMessage(context, "",context.getString(R.string.visitor_pay_tip), new DialogCallback() {

								@Override
								public void onResult(int which) {
									if(DialogInterface.BUTTON_POSITIVE==which){
										Intent json = new Intent(context,FastPayActivity.class);
										json.putExtra("title", context.getString(R.string.pay_kj));
										json.putExtra("url", item.pay_url);
										context.startActivity(json);
									}
								}
							});
							return;
						}
						// Casts context to FragmentActivity, so the adapter must be built with
						// such an activity or the cast throws on tap.
						ActionSheetDialog.showMenu(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(R.array.pay_type).setCancelableOnTouchOutside(true)
								.setListener(new ActionSheetDialog.ActionSheetListener() {
									@Override
									public void onItemClick(ActionSheetDialog menu, final int position) {
										// position indexes the R.array.pay_type entries. 0 opens
										// the fast-pay page, 1 and 2 ask for the payment password,
										// 3 opens recharge with the amount and service number, and
										// anything else does nothing.
										switch (position) {
											case 0:
												Intent json = new Intent(context,FastPayActivity.class);
												json.putExtra("title", context.getString(R.string.pay_kj));
												json.putExtra("url", item.pay_url);
												context.startActivity(json);
												break;
											case 1:
											case 2:
												payPasswordDialog = new com.quamevio.dejiaassistant.dialog.PayPwdDialog(context, new com.quamevio.dejiaassistant.dialog.PayPwdDialog.PayPwdListener() {

													@Override
													public void onComplete(String password,	boolean isInputComplete) {
														// Acts only once the password is fully entered. The
														// non-cancelable loading dialog stays up until this
														// adapter's onSuccess or onFailure closes it.
														if (isInputComplete) {
															showLoading(context.getResources().getString(R.string.waitting), false);
															// Menu entry 2 sends pay mode "1" and entry 1 sends
															// "2"; the two are crossed.
															if (position==2) {
																ApiManager.getInstance().getMemberRecordApi().payService(ServiceProcessAdapter.this, serviceNo, item.refer_amount, password,processType, "1");
															}else{
																if(position==1) {
																	ApiManager.getInstance().getMemberRecordApi().payService(ServiceProcessAdapter.this, serviceNo, item.refer_amount, password,processType, "2");
																}
															}
														}
													}

													@Override
													public void onCancel() {
													}
												}, true);
												payPasswordDialog.show();
												break;
											case 3:
												context.startActivity(new Intent(context, RechargeActivity2.class).putExtra("money", String.valueOf(item.refer_amount)).putExtra("code", serviceNo));
												break;
											default:
												break;
										}

									}

									@Override
									public void onDismiss(ActionSheetDialog menu, boolean isCancle) {
									}
								}).show();
					}
				});
				// Refusing sends "0" to confirmAmount. On success the record is refreshed;
				// otherwise the server's msg is toasted.
				tv_operate2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApiManager.getInstance().getMemberApi().confirmAmount(new RequestCallback() {
							@Override
							public void onSuccess(int requestCode,
												  String url, Object obj) {
								BaseEntity result = (BaseEntity) obj;
								if (result.isSuccess()) {
									refreshService();
								} else {
									ToastUtil.showShort(context,
											result.msg);
								}
							}

							@Override
							public void onFailure(int requestCode,
												  String error) {
								ToastUtil.showShort(context, "网络错误");
							}
						}, item.ser_det_id, serviceNo, "0");
					}
				});
			} else if ("4".equals(item.service_process_opertype)) {
				ll_operate.setVisibility(View.VISIBLE);
				tv_operate2.setVisibility(View.VISIBLE);
				tv_operate.setText("同意");
				tv_operate2.setText("不同意");
				tv_operate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApiManager.getInstance().getMemberApi().confirmAmount(new RequestCallback() {
							@Override
							public void onSuccess(int requestCode,
												  String url, Object obj) {
								BaseEntity result = (BaseEntity) obj;
								if (result.isSuccess()) {
									refreshService();
								} else {
									ToastUtil.showShort(context,
											result.msg);
								}
							}

							@Override
							public void onFailure(int requestCode,
												  String error) {
								ToastUtil.showShort(context, "网络错误");
							}
						}, item.ser_det_id, serviceNo, "1");
					}
				});
				tv_operate2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApiManager.getInstance().getMemberApi().confirmAmount(new RequestCallback() {
							@Override
							public void onSuccess(int requestCode,
												  String url, Object obj) {
								BaseEntity result = (BaseEntity) obj;
								if (result.isSuccess()) {
									refreshService();
								} else {
									ToastUtil.showShort(context,
											result.msg);
								}
							}

							@Override
							public void onFailure(int requestCode,
												  String error) {
								ToastUtil.showShort(context, "网络错误");
							}
						}, item.ser_det_id, serviceNo, "0");
					}
				});
			} else if ("5".equals(item.service_process_opertype)) {// 退货补发 / 结束发货
				// The re-ship button opens the logistics-entry screen without receiver details,
				// and the end-delivery button calls endDeliver.
				ll_operate.setVisibility(View.VISIBLE);
				tv_operate2.setVisibility(View.VISIBLE);
				tv_operate.setText("退货补发");
				tv_operate2.setText("结束发货");
				tv_operate2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApiManager
								.getInstance()
								.getMemberApi()
								.endDeliver(new RequestCallback() {
											@Override
											public void onSuccess(
													int requestCode, String url,
													Object obj) {
												BaseEntity result = (BaseEntity) obj;
												if (result.isSuccess()) {
													refreshService();
												} else {
													ToastUtil.showShort(context,
															result.msg);
												}
											}

											@Override
											public void onFailure(
													int requestCode, String error) {
												ToastUtil.showShort(context,
														"网络错误");
											}
										},
										item.ser_det_id,
										serviceNo);
					}
				});
				tv_operate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, Write_WuLiu_InfoActivity.class);
						it.putExtra("service_no", serviceNo);
						it.putExtra("process_type",processType);
						it.putExtra("ser_det_id", item.ser_det_id);
						it.putExtra("SERVICE_PROCESS_OPERTYPE", item.service_process_opertype);
						it.putExtra("LOGISTIC_NAME", item.logistic_name);
						it.putExtra("LOGISTIC_NO", item.logistic_no);
						context.startActivity(it);
					}
				});
			}else{
				// For any other opertype, the whole operation row is hidden.
				ll_operate.setVisibility(View.GONE);
			}
		}catch(Exception e){}
		// Binding errors are swallowed in the block above, so a partly bound row may be returned.
		return convertView;
	}

	/**
	 * Must be called before any button is tapped, since every listener reads these values at click
	 * time.
	 */
	public void setServiceInfo(String service_no, String info, String process_type) {
		this.serviceNo = service_no;
		this.info = info;
		this.processType = process_type;
	}

	public void showLoading(String msg, boolean cancelable) {
		// A new dialog is created only when none is showing. cancelable is applied only to that
		// new dialog, not to one already on screen.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = DialogFactory.getInstance().showProgress(context, msg);
			loadingDialog.setCancelable(cancelable);
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Cleared so that the next showLoading builds a fresh dialog.
			loadingDialog = null;
		}
	}

	@Override
	public void onFailure(int requestCode, String url) {
		// Only request code 66 is handled here; other codes are ignored.
		if (66 == requestCode) {
			dismissLoading();
			ToastUtil.showShort(context, "支付失败");
		}
	}

	@Override
	public void onSuccess(int requestCode, String url, Object obj) {
		Logger.logMessage("售后支付:" + url);
		if (66 == requestCode) {
			dismissLoading();
			BaseEntity entity = (BaseEntity) obj;
			// On success the record is reloaded and the password dialog is closed.
			if (entity.isSuccess()) {
				refreshService();
				if (payPasswordDialog != null) {
					payPasswordDialog.dismiss();
				}
			} else {
				// A failed payment clears the typed password so that the user can retry in the
				// same dialog.
				if (payPasswordDialog != null) {
					payPasswordDialog.clearInput();
				}
				// Server code 200127 closes the dialog and offers a route to VerifyMobileActivity
				// with key_type "7". Any other failure toasts the server's msg.
				if("200127".equals(entity.ret)){
					if(payPasswordDialog!=null){
						payPasswordDialog.dismiss();
					}
					DialogFactory.getInstance().showConfirm(context,"", "支付密码已被锁定，请3小时后再试，您可以改用快钱支付或者找回支付密码。", "取消","找回支付密码", new DialogCallback() {

						@Override
						public void onResult(int which) {
							if(which==	DialogInterface.BUTTON_POSITIVE){
								Intent it = new Intent(context,VerifyMobileActivity.class);
								it.putExtra("key_type", "7");
								context.startActivity(it);
							}
						}
					});
				}else{
					ToastUtil.showShort(context, entity.msg);
				}
			}
		}
	}

	/**
	 * Posts a map instead of a typed event. Subscribers are expected to recognise it by fun_id
	 * "service_process" and reload the given service_no.
	 */
	private void refreshService(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fun_id", "service_process");
		map.put("service_no", serviceNo);
		EventBus.getDefault().post(map);
	}
}
