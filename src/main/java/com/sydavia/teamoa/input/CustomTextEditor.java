/*
 * Defines the contract for pop-up editors that edit a field on screen, plus EditContext, which
 * ties one field to its editor and delivers the entered value. An editor receives an EditContext
 * through setEditControl and shows itself with showInput. On commit it calls OnTextInput, whose
 * return value tells it whether to hide.
 */
package com.sydavia.teamoa.input;

import android.view.View;
import android.widget.TextView;

public interface CustomTextEditor {
	public interface OnTextInput{
		public boolean onTextInput(EditContext _view, Object _Text);
	}

	static public enum InputType{
		PhoneNo,EMail,Address,WebSite,English,City,Sex,Date,Text,LongText,Float,Trade,RZStage,Interger,
		Job,ArtOfScene,Graduate,Marriage,Command
	};

	static public class EditContext{
		public TextView mEditTarget = null;
		public View mTriggerView =null;	
		public CustomTextEditor mEditor = null;
		public InputType mTextType = InputType.Text;
		public OnTextInput onTextInput = null;	
		public Object mInfo = null;	
				
		/**
		 * Uses the value's string form as both the stored and the shown value.
		 */
		public boolean OnTextInput(Object _dataString)
		{
			return OnTextInput(_dataString, _dataString.toString());
		}
		
		/**
		 * Writes the value's string into mInfo when mInfo is a TextInputInfo; any exception from
		 * the cast is swallowed. A set onTextInput callback can reject the value by returning
		 * false, which leaves the field text unchanged and tells the editor to stay open. On
		 * acceptance the field shows _dispValue and loses focus.
		 */
		public boolean OnTextInput(Object _realValue,String _dispValue)
		{
			try
			{
				TextInputView.TextInputInfo inputInfo = (TextInputView.TextInputInfo)mInfo;
				if(inputInfo!=null)
				{
					inputInfo.mContent = _realValue.toString();
				}
			}catch (Exception e) {
			}
			if(onTextInput!=null && (false == onTextInput.onTextInput(this, _realValue )))
				return false;
			
			if(mEditTarget!=null)
			{
				mEditTarget.setText(_dispValue);
				mEditTarget.clearFocus();				
			}
			return true;
		}
	};
	
	EditContext getEditContext();
	void setEditControl(EditContext _view);
	boolean isVisible();
	void showInput();
	void hideInput();
}
