/*
 * Shows contract change records. Each row has a type label, optionally suffixed with the other
 * party's number, a coloured status, the parsed date and time, a signed amount, an optional
 * deduction line, and either a balance or a button. The button appears only for one status/type
 * pair. It carries the row position as a tag, and the shared clickListener uses that tag to open
 * TransfereeDetailsActivity with the record's ref_sn as "trans_no".
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.TransfereeDetailsActivity;
import com.quamevio.dejiaassistant.bean.ContractDetail;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.DateUtils2;
import com.quamevio.dejiaassistant.util.StringUtil;

import java.util.Date;
import java.util.List;

public class ContractDetailAdapter extends BaseListAdapter<ContractDetail> {
	
	/**
	 * A single listener serves every row; the row is identified by the position tag set in
	 * bindView.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = (int) v.getTag();
			ContractDetail item = items.get(index);
			context.startActivity(new Intent(context,TransfereeDetailsActivity.class).putExtra("trans_no", item.ref_sn));
		}
	};
	
	

	public ContractDetailAdapter(Context context, List<ContractDetail> items) {
		super(context, items, R.layout.adapter_contract_detail);
	}

	@Override
	public void initHolder(ViewHolder holder) {
		holder.cacheView(R.id.tv_type_account);
		holder.cacheView(R.id.tv_state);
		holder.cacheView(R.id.tv_date);
		holder.cacheView(R.id.tv_time);
		holder.cacheView(R.id.tv_money);
		holder.cacheView(R.id.tv_submit);
		holder.cacheView(R.id.ll_left);
		holder.cacheView(R.id.tv_left);
		holder.cacheView(R.id.tv_koukuan);
	}

	@Override
	public void bindView(ViewHolder holder, int position) {
		ContractDetail item = getItem(position);
		
		String name = item.cont_change_type_val;
		String name2 = "";
		// The other party's number is appended only when present and different from the current
		// user's number, so the label becomes the type name, a dash, then other_no.
		if(!StringUtil.isEmpty(item.other_no) && !AppSettings.getInstance().getUserInfo().getUserNo().equals(item.other_no)){
			name2 = "-"+item.other_no;
		}
		holder.getTextView(R.id.tv_type_account).setText(name+name2);
		TextView tv_state = holder.getTextView(R.id.tv_state);
		tv_state.setText(item.contract_status_val);
		// Statuses "0", "4" and "7" are shown in red, and all others in blue; the colour is set on
		// every bind because rows are recycled.
		if("0".equals(item.contract_status) || "4".equals(item.contract_status) || "7".equals(item.contract_status)){
			tv_state.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			tv_state.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));
		}
		Date date = DateUtils2.parseDateTime(item.time);
		// If time does not parse, the date and time views are cleared.
		if(null != date){
			holder.getTextView(R.id.tv_date).setText(DateUtils2.formatDayLabel(date.getTime()));
			holder.getTextView(R.id.tv_time).setText(DateUtils2.formatHourMinute(date.getTime()));
		}else{
			holder.getTextView(R.id.tv_date).setText("");
			holder.getTextView(R.id.tv_time).setText("");
		}
		String change_amount = item.change_amount;
		// seq_flag is prefixed as-is: a seq_flag of "-" and an amount of "50.00" show "-50.00".
		holder.getTextView(R.id.tv_money).setText(item.seq_flag + change_amount);
		
		TextView tv_koukuan = holder.getTextView(R.id.tv_koukuan);
		//扣款
		//cont_change_type,contract_status,break_amount
		if("2".equals(item.cont_change_type) && !"7".equals(item.contract_status) && !StringUtil.isEmpty(item.break_amount)){
			tv_koukuan.setVisibility(View.VISIBLE);
			tv_koukuan.setText(String.format("扣除违约金：￥%s", item.break_amount));
		}else{
			tv_koukuan.setVisibility(View.INVISIBLE);
		}
		
		// cont_change_type,contract_status,ref_sn
		if ("3".equals(item.contract_status) && "4".equals(item.cont_change_type)) {
			TextView tv_submit = holder.getTextView(R.id.tv_submit);
			tv_submit.setVisibility(View.VISIBLE);
			holder.getView(R.id.ll_left).setVisibility(View.GONE);
			tv_submit.setTag(position);
			tv_submit.setOnClickListener(clickListener);
		}else{
			holder.getTextView(R.id.tv_submit).setVisibility(View.GONE);
			holder.getView(R.id.ll_left).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.tv_left).setText(item.amount);
		}
		
		
	}

}
