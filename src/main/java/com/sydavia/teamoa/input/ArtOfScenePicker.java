/*
 * Offers a fixed two-choice picker: after inflation it appends two option strings to the inherited
 * mValues and calls SetValues to show them, then applies the default font.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;

import com.sydavia.teamoa.data.ShadingApp;

public class ArtOfScenePicker extends ValuePicker{


	public ArtOfScenePicker(Context context) {
		this(context, null);
	}

	public ArtOfScenePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		mValues.add("文科");
		mValues.add("理科");
		SetValues();
		
		ShadingApp.setDefaultFont(this);
	}
	
}
