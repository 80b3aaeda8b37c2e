/*
 * Shows a slide-up panel with one wheel of caller-supplied strings and an OK text. OK reports the
 * chosen index to a listener and the chosen text to an edit target. Values can be set only after
 * onFinishInflate has found the wheel. The panel closes on OK only when the target accepts the
 * text, and a tap on the mask always closes it.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;

import java.util.ArrayList;

public class ValuePicker extends LinearLayout implements WheelView.OnSelectListener ,View.OnClickListener,CustomTextEditor
{

	private WheelView mValueWheel;

	
	private TextView mChoose;
	
	private OnSexChooseListener listener;
	
	public EditContext mEditTarget = null;

	/**
	 * Held by reference; SetValues() loads whatever list this field names into the wheel.
	 */
	public ArrayList<String> mValues = new ArrayList<String>();

	public void SetValues(ArrayList<String> _values) {
		mValues = _values;

		
		SetValues();

	}

	public void SetValues() {

		mValueWheel.setData(mValues);
		// Starts in the middle: index 2 of five values, or index 1 of two.
		mValueWheel.setDefault(mValues.size() / 2);

		

	}

	public void setDefault(int idx) {
		mValueWheel.setDefault(idx);
	}

	/**
	 * Selects by text and leaves the lookup to the wheel.
	 */
	public void setDefault(String _content) {
		mValueWheel.setDefault(_content);
	}


	public ValuePicker(Context context) {
		this(context, null);
	}

	public ValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The wheel and the OK text exist only after this inflation, so SetValues and setDefault
		// must not run earlier.
		LayoutInflater.from(getContext()).inflate(R.layout.sex_picker, this);

		mValueWheel = (WheelView) findViewById(R.id.sex);
		mChoose = (TextView) findViewById(R.id.view_picker_ok);

		mChoose.setOnClickListener(this);

	}

	@Override
	public void endSelect(int id, String text) {
	}
	@Override
	public void selecting(int id, String text) {
	}
	
	@Override
	public void onClick(View v) {
		
		int iSelected = mValueWheel.getSelected();
		if (listener != null) {
			// The listener gets the index and the edit target gets the text; the listener is
			// called even when no target is set.
			listener.onSexChoose(iSelected);
		}
		String _dataString = mValueWheel.getSelectedText();
		// With no target, or when the target rejects the text, the panel stays open and only the
		// mask can then close it.
		if (mEditTarget != null && true==mEditTarget.OnTextInput(_dataString)) {
			hideInput();
		}

	}
	
	@Override
	public EditContext getEditContext()
	{
		return mEditTarget;
		
	}

	@Override
	public void setEditControl(EditContext _view)
	{
		mEditTarget =_view;
	}
	
	public interface OnSexChooseListener {
		void onSexChoose(int index);
	}

	public OnSexChooseListener getListener() {
		return listener;
	}

	public void setListener(OnSexChooseListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isVisible()
	{
		View _menuBody = findViewById(R.id.MenuBody);
		return (_menuBody.getVisibility() == View.VISIBLE);
	}
	@Override
	public void showInput() {
		// 对于最上层的id，需要按照正常的方法建立。 
		setVisibility(VISIBLE);
		findViewById(R.id.Mask).setVisibility(View.VISIBLE);
		findViewById(R.id.Mask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValuePicker.this.hideInput();
			}
		});
		

		
		View _menuBody = findViewById(R.id.MenuBody);
		// Slides the panel up from twice its own height below its final place to rest, over 300
		// ms.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300L);
		_menuBody.setAnimation(mShowAction);
		_menuBody.setVisibility(View.VISIBLE);
	}
	@Override
	public void hideInput() {
		// The picker itself stays visible; only the mask and the panel are hidden.
		findViewById(R.id.Mask).setVisibility(INVISIBLE);
		View _menuBody = findViewById(R.id.MenuBody);
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF,0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 2.0f);
		mHiddenAction.setDuration(300L);
		_menuBody.setAnimation(mHiddenAction);
		_menuBody.setVisibility(View.INVISIBLE);
	}

	

}
