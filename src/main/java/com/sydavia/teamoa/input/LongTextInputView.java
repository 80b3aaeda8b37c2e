/*
 * Full-screen editor for long text that slides in from the side over other views. setEditControl
 * takes the field's EditContext and fills the header title, text, hint and tips from its
 * TextInputInfo. The header's commit button sends the text back through OnCommit, while cancel
 * only hides the editor. Both paths close the soft keyboard first.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.ShadingApp;

public class LongTextInputView extends LinearLayout  implements CustomTextEditor,View.OnClickListener 
{
	private Context _context = null; 
	CustomTextEditor.EditContext mEditTarget = null;
	
	public LongTextInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context =context;
	}

	public LongTextInputView(Context context){		
		this(context,null);
		_context = context;
	}
	
	/**
	 * Copies the title to the header and the content, hint and tip texts into their views; text
	 * views missing from the layout are skipped.
	 */
	public void SetEditInfo(TextInputView.TextInputInfo _text)
	{		
		((AppHeaderView)findViewById(R.id.Header)).setTitle(_text.mTitle);
		TextView Conent = (TextView)findViewById(R.id.TextContent);
		if(Conent!=null)
		{
			Conent.setText(_text.mContent);
			Conent.setHint(_text.mHintText);				
		}
		
		TextView _TipsView = (TextView)findViewById(R.id.TextTips);
		if(_TipsView!=null)	
		{
			_TipsView.setText(_text.mTipsText);
		}
		
	}

	/**
	 * Closes the soft keyboard by passing the content view's window token to the input method
	 * service.
	 */
	private void HideSoftKb()
	{
		TextView ConentView= (TextView)findViewById(R.id.TextContent);
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ConentView.getWindowToken(), 0);
	}
	
	/**
	 * The panel hides only when the EditContext accepts the text; a rejected value leaves it open.
	 */
	public void OnCommit()
	{
		TextView Conent = (TextView)findViewById(R.id.TextContent);	
		String _dataString = Conent.getText().toString();	
		
		HideSoftKb();		

		if(mEditTarget!=null && true == mEditTarget.OnTextInput(_dataString))
		{
			hideInput();
		}
	}
	@Override
	public EditContext getEditContext(){
		return mEditTarget;
	}
	
	@Override
	public void setEditControl(EditContext _view)
	{
		mEditTarget = _view;
		// A null context clears the target without touching the views; an mInfo that is not a
		// TextInputInfo is ignored through the swallowed cast exception.
		if(_view!=null)
		{
			try
			{
				TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo) mEditTarget.mInfo;
				if(_info!=null)
				{
					SetEditInfo(_info);
				}
			}catch (Exception e) {
			}		
		}
	}
	@Override
	public void onClick(View v) {
		// Receives clicks from the header's buttons, which are registered in onFinishInflate.
		switch (v.getId()) {
		case R.id.BtnCancel:
			// Cancel drops the typed text: it closes the keyboard, takes focus off the field and
			// hides the panel without calling OnTextInput.
			HideSoftKb();
			if(mEditTarget!=null && mEditTarget.mEditTarget!=null)
			{
				mEditTarget.mEditTarget.clearFocus();
			}				
			hideInput();
			break;
		case R.id.BtnCommit:
			OnCommit();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The layout is inflated into this view here, so SetEditInfo and the button handlers work
		// only after inflation.
		LayoutInflater.from(getContext()).inflate(
				R.layout.input_long_text_input_view, this);
		
		((AppHeaderView)findViewById(R.id.Header)).setCommit("保存");
		((AppHeaderView)findViewById(R.id.Header)).setOnButtonClickEvent(this);
		
		ShadingApp.setDefaultFont(this);
	
		// Swallow clicks on the background so they do not reach views below
		findViewById(R.id.TextViewBk).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	
	@Override
	public boolean isVisible() {
		return getVisibility()==VISIBLE;
	}

	@Override
	public void showInput() {
		// Starts two of its own widths to the right and slides into place over 300 ms.
		TranslateAnimation mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,2.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f);
		mShowAction.setDuration(300);
		 
		this.setAnimation(mShowAction);
	
		setVisibility(VISIBLE);
	}

	@Override
	public void hideInput() {
		
		// Reverses showInput; INVISIBLE keeps the view in the layout, so isVisible returns false
		// afterwards.
		TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 2.f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f);
		mHiddenAction.setDuration(300);
		this.setAnimation(mHiddenAction);
	
		setVisibility(INVISIBLE);
	}
}
