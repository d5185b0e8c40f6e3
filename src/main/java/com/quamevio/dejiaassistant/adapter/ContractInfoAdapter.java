/*
 * Renders contract notice records as list rows, and each record's cont_type and contract_status
 * codes decide its labels, its amounts and which optional sections appear. The list is the
 * caller's own ArrayList, which the constructor stores without copying and reads by position, so
 * changes to it show after the adapter is notified. Amounts arrive as strings and are printed with
 * two decimals through NetworkUtil.formatAmount. Each optional section is set to either VISIBLE or
 * GONE on every bind, so a recycled row does not keep another record's layout.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.ContractInfoEntity;
import com.quamevio.dejiaassistant.entity.ContractInfoEntity.ContractInfo;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;

public class ContractInfoAdapter extends BaseAdapter {
	private ArrayList<ContractInfo> contracts = new ArrayList<ContractInfoEntity.ContractInfo>();
	private Context context;
	public ContractInfoAdapter(Context context,ArrayList<ContractInfo> contracts){
		this.context = context;
		this.contracts = contracts;
	}
	@Override
	public int getCount() {
		return contracts.size();
	}

	@Override
	public Object getItem(int position) {
		return contracts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_contract_message_adapter, null);
		}
		ContractInfo info = contracts.get(position);
		TextView tv_title = ViewCache.get(view, R.id.tv_title);
		TextView tv_time = ViewCache.get(view, R.id.tv_time);
		tv_title.setText(info.title);
		tv_time.setText(info.notice_time);

		//交易类型
		TextView tv_chang_type = ViewCache.get(view,R.id.tv_chang_type);
		// The cont_type codes 1 to 4 pick the label: received amount, default amount, transfer
		// amount and assignee amount.
		if("1".equals(info.cont_type)){
			tv_chang_type.setText("到账金额：");
		}else if("2".equals(info.cont_type)){
			tv_chang_type.setText("违约金额：");
		}else if("3".equals(info.cont_type)){
			tv_chang_type.setText("转让金额：");
		}else if("4".equals(info.cont_type)){
			tv_chang_type.setText("受让金额：");
		}

		//交易金额
		TextView tv_amount = ViewCache.get(view,R.id.tv_amount);
		// A missing or non-numeric amount string makes parseDouble throw. The empty catch keeps
		// the 0 default, so such a row shows ￥ followed by zero to two places.
		double trans_amount = 0,income_amount = 0;
		try {
			trans_amount = Double.parseDouble(info.trans_amount);
		} catch (Exception e) {
		}
		try {
			income_amount = Double.parseDouble(info.income_amount);
		} catch (Exception e) {
		}
		
		// Type 1 rows show income_amount and every other type shows trans_amount. For example,
		// cont_type "3" with trans_amount "1200.5" shows ￥ followed by 1200.5 formatted to two
		// decimals.
		if("1".equals(info.cont_type)){
			tv_amount.setText("￥"+NetworkUtil.formatAmount(income_amount, 2));
		}else{
			tv_amount.setText("￥"+NetworkUtil.formatAmount(trans_amount, 2));
		}
		

		//违约金额时，到账金额、扣除金额
		View ll_7 = ViewCache.get(view,R.id.ll_7);
		View ll_8 = ViewCache.get(view,R.id.ll_8);
		TextView tv_daozhang = ViewCache.get(view,R.id.tv_daozhang);
		TextView tv_kouchujine = ViewCache.get(view,R.id.tv_kouchujine);
		// Only default records (type 2) show the two extra lines for the received and deducted
		// amounts, and each is parsed with the same zero fallback.
		if("2".equals(info.cont_type)){
			ll_7.setVisibility(View.VISIBLE);
			ll_8.setVisibility(View.VISIBLE);
			double daozhang = 0,kouchujine = 0;
			try {
				daozhang = Double.parseDouble(info.income_amount);
			} catch (Exception e) {
			}
			tv_daozhang.setText("￥"+NetworkUtil.formatAmount(daozhang, 2));
			
			try {
				kouchujine = Double.parseDouble(info.deduct_amount);
			} catch (Exception e) {
			}
			tv_kouchujine.setText("￥"+NetworkUtil.formatAmount(kouchujine, 2));
		}else{
			ll_7.setVisibility(View.GONE);
			ll_8.setVisibility(View.GONE);
		}
		
		
		
		View ll_1 = ViewCache.get(view, R.id.ll_1);
		TextView tv_yinhang = ViewCache.get(view, R.id.tv_yinhang);
		//登记银行账号
		if(!StringUtil.isEmpty(info.pay_account)){
			ll_1.setVisibility(View.VISIBLE);
			tv_yinhang.setText(info.pay_account);
		}else{
			ll_1.setVisibility(View.GONE);
		}
		
		View ll_2 = ViewCache.get(view,R.id.ll_2);
		TextView tv_id = ViewCache.get(view, R.id.tv_id);
		//转让id
		if("3".equals(info.cont_type) || "4".equals(info.cont_type)){
			ll_2.setVisibility(View.VISIBLE);
			tv_id.setText(info.transin_no);
		}else{
			ll_2.setVisibility(View.GONE);
		}
		
		//交易单号
		TextView tv_danhao = ViewCache.get(view,R.id.tv_danhao);
		tv_danhao.setText(info.deal_no);
		
		//登记状态
		TextView tv_zhuangtai = ViewCache.get(view,R.id.tv_zhuangtai);
		View ll_4 = ViewCache.get(view, R.id.ll_4);
		// Type 1 rows hide the status line. For the other types, status codes 0, 4 and 7 color the
		// status text red and every other code colors it blue.
		if("1".equals(info.cont_type)){
			ll_4.setVisibility(View.GONE);
		}else{
			ll_4.setVisibility(View.VISIBLE);
			tv_zhuangtai.setText(info.contract_status_val);
			if("0".equals(info.contract_status) || "4".equals(info.contract_status) 
					|| "7".equals(info.contract_status)){
				tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));
			}
		}
		
		View ll_3 = ViewCache.get(view,R.id.ll_3);
		TextView tv_reason = ViewCache.get(view,R.id.tv_reason);
		//失败原因
		if("7".equals(info.contract_status) && "3".equals(info.cont_type)){
			ll_3.setVisibility(View.VISIBLE);
			tv_reason.setText(info.fail_reason);
		}else{
			ll_3.setVisibility(View.GONE);
		}
		TextView tv_tran_time_txt = ViewCache.get(view,R.id.tv_tran_time_txt);
		TextView tv_tran_time = ViewCache.get(view,R.id.tv_tran_time);
		tv_tran_time_txt.setText("交易时间：");
		tv_tran_time.setText(info.deal_time);
		
		TextView tv_beizhu = ViewCache.get(view,R.id.tv_beizhu);
		tv_beizhu.setText(info.comments);
		
		
		return view;
	}


}
