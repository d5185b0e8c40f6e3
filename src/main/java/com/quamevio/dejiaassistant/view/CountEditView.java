package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;

/**
 * Minus/plus counter whose bounds default to 1..10.
 */
public class CountEditView extends LinearLayout implements TextWatcher,
		View.OnClickListener {

	private int count;
	private Object tag;
	private int maxCount;
	private int minCount;
	
	private TextView minusButton;
	private TextView addButton;
	private TextView countView;
	private ChangeListener changeListener;

	public CountEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_count_edit, this, true);
		minusButton =findViewById(R.id.tv_minus);
		addButton =findViewById(R.id.tv_add);
		countView =findViewById(R.id.tv_count);
		minusButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		countView.setOnClickListener(this);
		countView.addTextChangedListener(this);
		
		setBackgroundResource(R.drawable.rounded_single_bg_normal);
		setGravity(Gravity.CENTER_VERTICAL);
		minCount = 1;
		maxCount = 10;
		// setCount does not clamp, so a value outside the bounds is shown as given.
		setCount(minCount);
	}

	/** The listener is told of each in-range change, with the tag given here. */
	public void setChangeListener(ChangeListener changeListener, Object tag) {
		this.changeListener = changeListener;
		this.tag = tag;
	}

	public void setCount(int count) {
		this.count = count;
		updateViews();
	}

	public int getCount() {
		// Parses the displayed text and throws NumberFormatException if it is not an integer.
		return Integer.valueOf(countView.getText().toString());
	}

	private void updateViews() {
		countView.setText(""+count);
		// A button is disabled only when count equals that bound exactly.
		minusButton.setEnabled(count != minCount);
		addButton.setEnabled(count != maxCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_minus:
			int value = Integer.valueOf(countView.getText().toString()) - 1;
			if(value < minCount){
				value = minCount;
			}
			// The buttons change only the displayed text, not count.
			countView.setText(""+value);
			break;
		case R.id.tv_add:
			value = Integer.valueOf(countView.getText().toString()) + 1;
			if(value > maxCount){
				value = maxCount;
			}
			countView.setText(""+value);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// -1 marks unparseable text, which then falls below minCount and resets to it.
		int value = -1;
		String text = countView.getText().toString();
		try{
			value = Integer.valueOf(text);
		}catch(Exception e){
			
		}
		
		if(value != count){
			// Out-of-range values are clamped without notifying the listener. Only in-range
			// changes reach onCountChanged.
			if(value < minCount){
				count = minCount;
			} else if(value > maxCount){
				count = maxCount;
			} else {
				count = value;
				if(changeListener != null){
					changeListener.onCountChanged(this, value, tag);
				}
			}
			// Rewrites the text. When this watcher is attached to countView, it re-enters with
			// value == count and stops.
			updateViews();
		}
	}

	public static interface ChangeListener {
		public void onCountChanged(CountEditView follower, int count, Object tag);
	}
}
