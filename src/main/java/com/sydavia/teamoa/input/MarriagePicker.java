/*
 * Single-wheel picker with two fixed labels. When bound to a field, it preselects the row matching
 * the field's current text.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;

public class MarriagePicker extends ValuePicker{
	public MarriagePicker(Context context) {
		
		this(context,null);
	}

	public MarriagePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mValues.add("未婚");
		mValues.add("已婚");
		SetValues();
	}
	@Override
	public void setEditControl(CustomTextEditor.EditContext _view)
	{
		super.setEditControl(_view);
		// A null context or a field with no text keeps the current row; otherwise setDefault gets
		// the stored text as it is.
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
