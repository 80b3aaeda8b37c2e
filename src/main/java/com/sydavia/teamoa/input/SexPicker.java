/*
 * Value picker preloaded with the male and female strings with the first preselected; attaching an
 * editor switches it to that field's current text.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;

import com.sydavia.teamoa.R;

public class SexPicker  extends ValuePicker {
	
	public SexPicker(Context context) {
		this(context, null);
	}
	
	public SexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mValues.add(getResources().getString(R.string.sex_male));
		mValues.add(getResources().getString(R.string.sex_female));
		SetValues();
		setDefault(0);
	}
	
	@Override
	public void setEditControl(CustomTextEditor.EditContext _view ){
		super.setEditControl(_view);
		if(_view != null){	
			TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo)_view.mInfo;
			// Only non-null content is applied; otherwise the selection stays as it was.
			if(_info != null && _info.mContent != null){
				setDefault(_info.mContent);
			}
		}
		
	}
}
