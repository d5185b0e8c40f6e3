package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.BankEntity.BankItem;

/**
 * Row that shows a BankItem's bank name, masked account number and account type description.
 */
public class BankView extends LinearLayout {

	private BankItem bankItem;
	
	private TextView bankNameView;
	private TextView bankNumberView;
	private TextView bankTypeView;
	
	public BankView(Context context) {
		super(context);
		init(context, null);
	}

	public BankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs are not passed on. The item is set later through setBankItem.
		init(context, null);
	}
	
	public BankView(Context context, BankItem bankItem) {
		super(context);
		init(context, bankItem);
	}
	
	private void init(Context context, BankItem bankItem) {
		LayoutInflater.from(context).inflate(R.layout.layout_bankview, this);
		bankNameView =findViewById(R.id.tv_bank_name);
		bankNumberView =findViewById(R.id.tv_bank_number);
		bankTypeView =findViewById(R.id.tv_bank_type);
		setBankItem(bankItem);
	}
	
	public BankItem getBankItem() {
		return bankItem;
	}


	public void setBankItem(BankItem bankItem) {
		// A null item is ignored, and the stored item and the texts keep their previous values.
		if(bankItem != null){
			this.bankItem = bankItem;
			bankNumberView.setText(maskAccountNumber(bankItem.bank_account_no));
			bankNameView.setText(bankItem.bank_name);
			bankTypeView.setText(BankItem.getTypeDesc(bankItem.bank_account_type));
		}
	}

	/**
	 * Keeps only the last four characters, so "12345678" gives "**** **** **** 5678". Values of
	 * four characters or fewer are appended whole, and null gives "**** **** **** null".
	 */
	public static String maskAccountNumber(String accountNo){
		if(accountNo !=null && accountNo.length() > 4){
			return "**** **** **** "+ accountNo.substring(accountNo.length() - 4);
		}
		return "**** **** **** "+ accountNo;
	}
}
