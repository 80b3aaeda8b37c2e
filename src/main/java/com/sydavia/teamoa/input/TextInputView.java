/*
 * Full-screen text entry panel that slides in from the side to edit one field. A caller passes an
 * EditContext to setEditControl. Its mInfo, a TextInputInfo, fills the header title, content,
 * hint, tips and length limit, and its mTextType picks the keyboard type. Commit hands the typed
 * text to the context's OnTextInput and closes the panel only when that returns true. Cancel
 * closes the panel and clears focus on the context's edited view.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.ShadingApp;

public class TextInputView extends LinearLayout implements CustomTextEditor, View.OnClickListener{
	
	/**
	 * Describes one field. mMaxChar of -1 means no length limit, and mContentObject carries a
	 * non-text value, which TimePicker reads as a Date.
	 */
	public static class TextInputInfo{
		public String mTitle 	= "", 
				mTipsText 		= "", 
				mHintText 		= "",  
				mContent 		= "", 
				mKey 			= "";
		
		public	Object 	mContentObject = null;
		public int mMaxChar = -1;
	}
	
	
	private Context _context = null;
	private int MaxInputChar = -1;
	EditContext mEditTarget = null;
	
	public TextInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public TextInputView(Context context){
		this(context, null);
		_context = context;
	}
	
	public void SetEditInfo(TextInputInfo _text,  InputType _inputType){
		AppHeaderView _header = (AppHeaderView)findViewById(R.id.Header);
		_header.setTitle(_text.mTitle);
		TextView Conent = (TextView)findViewById(R.id.TextContent);
		Conent.setText(_text.mContent);
		Conent.setHint(_text.mHintText);
		// The filter array is replaced on every call, so a limit from an earlier field never
		// carries over. For example, mMaxChar 20 installs LengthFilter(20), which cuts input at 20
		// characters.
		if(_text.mMaxChar == -1)
		{
			Conent.setFilters(new android.text.InputFilter[0]);
		}
		else{
			Conent.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(_text.mMaxChar)});
		}
		MaxInputChar = _text.mMaxChar;
		
		if(_inputType == InputType.PhoneNo){
			Conent.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		}
		else if(_inputType == InputType.EMail){
			Conent.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		}
		else if(_inputType == InputType.Float){
			Conent.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		else if(_inputType == InputType.Interger){
			Conent.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		}
		else{
			// Any other type, null included, falls back to plain text.
			Conent.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		}
		
		TextView _TipsView = (TextView)findViewById(R.id.TextTips);
		_TipsView.setText(_text.mTipsText);
	}
	
	private void HideSoftKb(){
		TextView ConentView = (TextView)findViewById(R.id.TextContent);
		InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ConentView.getWindowToken(),0);
	}
	
	public void OnCommit(){
		
		TextView Conent = (TextView)findViewById(R.id.TextContent);
		String _dataString = Conent.getText().toString();
		// Runs before the result is known, so the keyboard closes even if the target rejects the
		// text.
		HideSoftKb();
		// A false return, or no target at all, keeps the panel open with the typed text so the
		// user can correct it.
		if(mEditTarget != null 
				&& true == mEditTarget.OnTextInput(_dataString))
		{
			hideInput();
		}
	}
	
	
	@Override
	public EditContext getEditContext() {
		return mEditTarget;
	}

	@Override
	public void setEditControl(EditContext _view) {
		mEditTarget = _view;
		if(mEditTarget != null)
		{
			// If mInfo is not a TextInputInfo, the cast throws and the exception is swallowed. The
			// fields then still show the previous field's values, while commits go to the new
			// target.
			try{
				TextInputInfo _info = (TextInputInfo)mEditTarget.mInfo;		
				if(_info != null){
					SetEditInfo(_info, mEditTarget.mTextType);					
				}
			}
			catch(Exception _e){
			}
		}
		
	}

	
	@Override
	public void onClick(View v) {
		// Receives the header's button clicks, which are registered through setOnButtonClickEvent
		// in onFinishInflate.
		switch(v.getId()){
		case R.id.BtnCancel:{
			HideSoftKb();
			// The edited view loses focus so it is not left focused after a cancel.
			if(mEditTarget != null && mEditTarget.mEditTarget != null){
				mEditTarget.mEditTarget.clearFocus();
			}
			hideInput();
		}
		break;
		
		case R.id.BtnCommit:{
			OnCommit();
		}
		break;
		}
	}
	
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.input_text_input_view, this);
        
        AppHeaderView _header = (AppHeaderView)findViewById(R.id.Header);
        _header.setOnButtonClickEvent(this);
        
        ShadingApp.setDefaultFont(this);
        
        findViewById(R.id.TextViewBk).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				;	//// Avoid click through
			}
		});
    }
	
	@Override
	public boolean isVisible() {
		// Unlike the pickers, this checks the view's own visibility, because showInput and
		// hideInput toggle this view directly.
		return (getVisibility() == View.VISIBLE);
	}
	
	
	public void showInput() {
			// Slides in horizontally from two of its own widths to the right, reaching its place
			// over 300 ms.
			TranslateAnimation mShowAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f);
			mShowAction.setDuration(300);
			setAnimation(mShowAction);
			setVisibility(VISIBLE);
	}

	public void hideInput() {
			// Reverse slide out to two widths right; the view is set invisible, so isVisible then
			// reports false.
			TranslateAnimation mHiddenAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			mHiddenAction.setDuration(300);
			setAnimation(mHiddenAction);
			setVisibility(INVISIBLE);;
	}
	
}
