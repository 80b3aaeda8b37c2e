/*
 * Single-wheel picker with eight fixed labels, which are added in onFinishInflate and applied with
 * SetValues. When bound to a field through setEditControl, it passes the field's stored text to
 * setDefault to preselect that row.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;

public class RZStagePicker extends ValuePicker{

	public RZStagePicker(Context context) {
		this(context,null);
	}

	public RZStagePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mValues.add("未融资");
		mValues.add("天使轮");
		mValues.add("A轮");
		mValues.add("B轮");
		mValues.add("C轮");
		mValues.add("D轮及以上");
		mValues.add("上市公司");
		mValues.add("不需要融资");
		SetValues();
	}
	@Override
	public void setEditControl(CustomTextEditor.EditContext _view)
	{
		super.setEditControl(_view);
		// Nothing is preselected for a null context or for a field with no stored text.
		if(_view!=null)
		{
			TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo) _view.mInfo;
			if(_info!=null && _info.mContent!=null)
			{
				setDefault(_info.mContent);
			}			
		}
	}
}
