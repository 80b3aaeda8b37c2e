/*
 * Three-level cascading picker for province, city and district, read from the province_data.xml
 * asset with one wheel per level. onFinishInflate builds the wheels and loads the data.
 * setEditControl preselects wheels from the edited field's text, and GetSelectString produces that
 * text. Both use a space-separated format that leaves out a city equal to its province.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sydavia.teamoa.R;

import java.util.ArrayList;

public class CityPicker extends CascadeValueInput {
	/**
	 * Loads the province / city / district levels.
	 */
	protected void initProvinceDatas() {
		String []_forceNames = new String[]{"province","city","district"};
		loadData(_forceNames, "province_data.xml");
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CityPicker(Context context) {
		super(context);
	}
	
	/**
	 * Parses the stored text back into selections, top level first, because each setDefault
	 * replaces the rows of the wheel below it.
	 */
	@Override
	public void setEditControl(CustomTextEditor.EditContext _view)
	{
		super.setEditControl(_view);
		TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo) _view.mInfo;
		if(_info!=null && _info.mContent!=null)
		{
			String _City[] = _info.mContent.split(" ");
			if(_City.length==3)
			{
				setDefault(0,_City[0]);
				setDefault(1,_City[1]);
				setDefault(2,_City[2]);
			}
			else if(_City.length==2)
			{
				// Two parts are the short form produced by GetSelectString, so the province also
				// fills the city wheel: "X Y" selects province X, city X and district Y.
				setDefault(0,_City[0]);
				setDefault(1,_City[0]);
				setDefault(2,_City[1]);
			}
		 
		}
	}

	/**
	 * Drops the city part when it repeats the province name.
	 */
	@Override
	public String GetSelectString() {
		String _ret = "";
		ArrayList<String> _strings = GetSelectStrings();
		
		// Province X, city X and district Z give "X Z"; otherwise all three texts are joined by
		// spaces.
		if(_strings.get(0).equals(_strings.get(1)))
		{
			_ret = _strings.get(0)+" "+_strings.get(2);
		}else
			_ret = _strings.get(0)+" "+_strings.get(1)+" "+_strings.get(2);
		return _ret;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Order matters: the wheels must exist before Create, and Create must run before the data
		// is loaded.
		LayoutInflater.from(getContext()).inflate(
				R.layout.city_picker, this);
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
	
	

}
