/*
 * Three-level cascading picker over the job_desc.xml asset; a selection is stored as the three
 * level texts joined by '|'. onFinishInflate sets up the wheels and data. setEditControl restores
 * an earlier choice from the field's mContentObject, and onClick commits the joined text.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sydavia.teamoa.R;

public class JobPicker extends CascadeValueInput {
	/**
	 * Loads the three job description levels.
	 */
	protected void initProvinceDatas() {
		String []_forceNames = new String[]{"level0","level1","level2"};
		loadData(_forceNames, "job_desc.xml");
	}

	public JobPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JobPicker(Context context) {
		super(context);
	}
	
	/**
	 * Joins the selected levels with '|'.
	 */
	@Override
	public String GetSelectString() {
		String _line = "";
		for(int i=0;i<mUiContext.mWheelViewLevels.length;i++)
		{
			_line += mUiContext.mWheelViewLevels[i].mWheelView.getSelectedText();
			if(i!=mUiContext.mWheelViewLevels.length-1)
			{
				_line += "|";
			}		
		}
		return _line;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LayoutInflater.from(getContext()).inflate(
				R.layout.job_picker, this);
		WheelView []levelPicker = new WheelView[]
		{
				(WheelView) findViewById(R.id.wheel_view_0),
				(WheelView) findViewById(R.id.wheel_view_1),
				(WheelView) findViewById(R.id.wheel_view_2)
		};
		Create(levelPicker);
		
		initProvinceDatas();
		
		
		
		OnInitUiEvent();
	}
	
	@Override
	public void setEditControl(CustomTextEditor.EditContext _view) {
		super.setEditControl(_view);
		if(_view == null)return;
		TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo) _view.mInfo;
		if(_info!=null && _info.mContentObject!=null)
		{
			// split takes a regular expression, so the pipe is escaped; only a value with exactly
			// three parts, such as "A|B|C", is restored.
			String _levels[] = ((String)_info.mContentObject).split("\\|");
			if(_levels.length==3)
			{
				setDefault(0,_levels[0]);
				setDefault(1,_levels[1]);
				setDefault(2,_levels[2]);
			}		
		}
		
	}
	
	/**
	 * Sends the joined selection, such as "A|B|C", to the field and hides the picker only if the
	 * field accepts it.
	 */
	@Override
	public void onClick(View v) {
		
		String _dataString = GetSelectString();


		String []_desc = _dataString.split("|");
		String showTxt = _desc[_desc.length-1];
		if(mEditTarget!=null && true == mEditTarget.OnTextInput(_dataString))
		{
			hideInput();
		}
	}

}
