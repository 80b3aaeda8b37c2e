/*
 * Turns a cascading value picker into a text editor: subclasses call OnInitUiEvent once their
 * layout exists, so the OK button sends GetSelectString's result to the edit context and hides
 * only when that context accepts it. showInput shows a mask and slides the menu body up from
 * below; a tap on the mask or hideInput slides it back down.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.sydavia.teamoa.R;

/**
 * \brief 
 * 级联选择输入控件
 *
 **/
public abstract class CascadeValueInput extends CascadeValuePicker implements CustomTextEditor, View.OnClickListener {

	/** 确定按钮 */
	private TextView mChoose;
	
	/** 编辑上下文 */
	protected EditContext mEditTarget = null;
	
	public CascadeValueInput(Context context) {
		super(context);
	}

	public CascadeValueInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public EditContext getEditContext() {
		return mEditTarget; 
	}
	
	/**
	 * \brief 初始化界面事件
	 */
	protected void OnInitUiEvent() {
		// Must run after the subclass layout is inflated, since view_picker_ok is looked up here.
		mChoose = (TextView) findViewById(R.id.view_picker_ok);
		mChoose.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) 
	{
		
		String _dataString = GetSelectString();
		if (null != mEditTarget && mEditTarget.OnTextInput(_dataString)) 
		{
			hideInput();
		}
	}
	
	/**
	 * \brief 设置编辑控件
	 */
	@Override
	public void setEditControl(EditContext _view) 
	{
		mEditTarget = _view;
	}
	
	@Override
	public boolean isVisible() {
		// Visibility is judged by the menu body, because hideInput hides the mask and body but
		// leaves this view itself visible.
		return (findViewById(R.id.MenuBody).getVisibility() == View.VISIBLE);
	}
	
	@Override
	public void showInput()
	{
		setVisibility(View.VISIBLE);
		
		View mMask = findViewById(R.id.Mask);
		mMask.setVisibility(View.VISIBLE);
		// Tapping the dimmed area outside the menu closes it without sending a value.
		mMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();	
			}
		});
		
		View _menuBody = findViewById(R.id.MenuBody);
		
		// The body starts two of its own heights below its place and slides up in 300 ms.
		TranslateAnimation mShowAction = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				 Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);
		_menuBody.setAnimation(mShowAction);
		_menuBody.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideInput() {
		
		
		findViewById(R.id.Mask).setVisibility(View.INVISIBLE);
		
		View _menuBody = findViewById(R.id.MenuBody);
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
		mHiddenAction.setDuration(300);
		
		_menuBody.setAnimation(mHiddenAction);
		_menuBody.setVisibility(View.INVISIBLE);
		
	}

}
