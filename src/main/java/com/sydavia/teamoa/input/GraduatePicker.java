/*
 * Single-wheel picker offering six fixed labels, which are added to the inherited mValues after
 * inflation and then applied with SetValues.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;

public class GraduatePicker extends ValuePicker{

	public GraduatePicker(Context context) {
		this(context,null);
	}

	public GraduatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	
		mValues.add("大专以下");
		mValues.add("大专");
		mValues.add("本科");
		mValues.add("研究生");
		mValues.add("博士");
		mValues.add("博士后");
	
		SetValues();
	}
}
