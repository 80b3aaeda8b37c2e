/*
 * Lets form fields be edited through a fixed set of custom picker views instead of the soft
 * keyboard. OnInit must run first: it finds each picker in a given view by resource id and stores
 * the context that is later used to hide the keyboard. The registration methods pick an editor for
 * an InputType through GetInput, wrap the target, trigger and callback in an EditContext, and
 * store it in a map keyed by the trigger view. onClick and onFocusChange look the trigger up
 * there, show or hide the picker, and tell the optional InputVisibleListener. Static helpers turn
 * picker strings into JSON strings or typed values.
 */
package com.sydavia.teamoa.uitool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.input.AMapPickView;
import com.sydavia.teamoa.input.ArtOfScenePicker;
import com.sydavia.teamoa.input.CityPicker;
import com.sydavia.teamoa.input.CustomTextEditor;
import com.sydavia.teamoa.input.CustomTextEditor.EditContext;
import com.sydavia.teamoa.input.CustomTextEditor.InputType;
import com.sydavia.teamoa.input.CustomTextEditor.OnTextInput;
import com.sydavia.teamoa.input.GraduatePicker;
import com.sydavia.teamoa.input.JobPicker;
import com.sydavia.teamoa.input.LongTextInputView;
import com.sydavia.teamoa.input.MarriagePicker;
import com.sydavia.teamoa.input.RZStagePicker;
import com.sydavia.teamoa.input.SexPicker;
import com.sydavia.teamoa.input.TextInputView;
import com.sydavia.teamoa.input.TextInputView.TextInputInfo;
import com.sydavia.teamoa.input.TimePicker;
import com.sydavia.teamoa.input.TradePicker;

import java.util.ArrayList;
import java.util.HashMap;

public class VarInputHost implements OnFocusChangeListener,OnClickListener{

	/**
	 * Reason passed to InputVisibleListener; closeInput always reports DONTCARE, the click and
	 * focus handlers report CLICK, FOCUS or LOSTFOCUS.
	 */
	public enum InputTriggerReason
	{
		TRIGGER_REASON_DONTCARE,
		TRIGGER_REASON_LOSTFOCUS,
		TRIGGER_REASON_FOCUS,
		TRIGGER_REASON_CLICK,
	}

	public TimePicker InputTimePicker = null;
	public CityPicker InputCityPicker = null;
	public TextInputView InputTextEdit = null;
	public JobPicker InputJob = null;
	public GraduatePicker InputGraduate = null;
	public ArtOfScenePicker InputArtOfScene = null;
	public MarriagePicker InputMarriage = null;
	public AMapPickView GpsLocationPicker = null;
	public TradePicker InputTradePicker = null;
	public RZStagePicker InputRZStagePicker = null;
	public LongTextInputView InputLongText = null;
	public SexPicker SexPicker = null;
	
	/**
	 * Read only by HideSoftKb, which does anything only when this is an Activity.
	 */
	public Context mRootContent = null;
	
	InputVisibleListener OnInputVisibleChange = null;
	public void setOnInputVisibleChange(InputVisibleListener l)
	{
		OnInputVisibleChange = l;
	}
	
	/**
	 * Each cast throws ClassCastException if the view with that id has another class. A picker
	 * whose id is absent stays null, and registering its InputType then returns null.
	 */
	public void OnInit(Context _rootContent,View _view)
	{
		mRootContent = _rootContent;
		InputTimePicker =(TimePicker)_view.findViewById(R.id.InputTimePicker);
		SexPicker =(SexPicker)_view.findViewById(R.id.InputSexPicker);
		InputCityPicker =(CityPicker)_view.findViewById(R.id.InputCityPicker);
		InputTextEdit =(TextInputView)_view.findViewById(R.id.InputTextEdit);
		InputLongText =(LongTextInputView)_view.findViewById(R.id.InputLongTextEdit);
		InputJob =(JobPicker)_view.findViewById(R.id.InputJob);
		InputGraduate =(GraduatePicker)_view.findViewById(R.id.InputGraduate);
		InputArtOfScene =(ArtOfScenePicker)_view.findViewById(R.id.InputArtOfScene);
		InputMarriage =(MarriagePicker)_view.findViewById(R.id.InputMarriage);
		GpsLocationPicker = (AMapPickView)_view.findViewById(R.id.GpsLocationPicker);
		InputTradePicker = (TradePicker)_view.findViewById(R.id.TradePicker);
		InputRZStagePicker = (RZStagePicker)_view.findViewById(R.id.RZStagePicker);
	}
	
	public void SetContent(Context _rootContent)
	{
		mRootContent = _rootContent;
	}
	
	/**
	 * The same object is passed as view and editor, so the null check on _view also guards the
	 * isVisible call. It returns true only when the view is VISIBLE and the editor reports itself
	 * visible.
	 */
	private boolean closeInput(View _view,CustomTextEditor _input)
	{
		boolean _isVisible = _view!= null && _view.getVisibility()==View.VISIBLE&& _input.isVisible();
		if(_view!= null	&& _isVisible)
		{
			_input.hideInput();
			EditContext _context = _input.getEditContext();
			if(OnInputVisibleChange!=null)
			{
				if(_context!=null)
					OnInputVisibleChange.onInputVisibleChange(_context.mTriggerView, _context.mEditTarget, false,InputTriggerReason.TRIGGER_REASON_DONTCARE);
				else
					OnInputVisibleChange.onInputVisibleChange(null, null,false,InputTriggerReason.TRIGGER_REASON_DONTCARE);	
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * The || chain stops at the first visible picker it hides, so at most one picker is closed per
	 * call. It returns false when none was open.
	 */
	public boolean closeInput()
	{
		return closeInput(SexPicker , SexPicker) || 
				closeInput(InputCityPicker , InputCityPicker) || 
				closeInput(InputTextEdit , InputTextEdit) || 
				closeInput(InputLongText , InputLongText) || 
				closeInput(InputJob , InputJob) || 
				closeInput(InputGraduate , InputGraduate) || 
				closeInput(InputArtOfScene,InputArtOfScene) || 
				closeInput(InputMarriage , InputMarriage) || 
				closeInput(GpsLocationPicker , GpsLocationPicker) || 
				closeInput(InputTradePicker , InputTradePicker) || 
				closeInput(InputRZStagePicker , InputRZStagePicker) || 
				closeInput(InputTimePicker , InputTimePicker);
		
	}
	
	/**
	 * Any string other than the fixed literal, including an empty one, gives 1. A null argument
	 * throws NullPointerException.
	 */
	public static int GetSexValue(String _sex)
	{
		return _sex.equals("男")?0:1;
	}
	
	public static int GetArtOfScieneValue(String _value)
	{
		return _value.equals("文科")?0:1;
	}
	
	public static int GetMarriageValue(String _value)
	{
		return _value.equals("未婚")?0:1;
	}
	
	/**
	 * Only Date, Sex, ArtOfScene and Marriage are changed; every other type returns the input
	 * unchanged. For example, a Date value "X" becomes "X 00:00:00", and a Sex value becomes "0"
	 * or "1".
	 */
	public static String GetJsonValue(String _value,InputType _type)
	{
		String _ret = _value;
		if(_type == InputType.Date)
		{
			_ret = _value+" 00:00:00";
		}
		else if(_type == InputType.Sex)
		{
			_ret = String.valueOf(GetSexValue(_value));
		}
		else if(_type == InputType.ArtOfScene)
		{
			_ret = String.valueOf(GetArtOfScieneValue(_value));
		}
		else if(_type == InputType.Marriage)
		{
			_ret = String.valueOf(GetMarriageValue(_value));
		}
		
		return _ret;
	}
	
	/**
	 * Float and Interger throw NumberFormatException on empty or non-numeric text; for example,
	 * "3.5" as Float gives a boxed 3.5f. Date is delegated to DateHelper.strToDate, and unlisted
	 * types return the String itself.
	 */
	public static Object GetRealValue(String _value,InputType _type)
	{
		Object _ret = _value;
		if(_type == InputType.Date)
		{
			_ret = DateHelper.strToDate(_value);
		}
		else if(_type == InputType.Sex)
		{
			_ret = GetSexValue(_value);
		}
		else if(_type == InputType.Float)
		{
			_ret = Float.parseFloat(_value);
		}
		else if(_type == InputType.Interger)
		{
			_ret = Integer.parseInt(_value);
		}
		else if(_type == InputType.ArtOfScene)
		{
			_ret = GetArtOfScieneValue(_value);
		}
		else if(_type == InputType.Marriage)
		{
			_ret = GetMarriageValue(_value);
		}
		
		return _ret;
	}
	
	/**
	 * Any type not listed, PhoneNo among them, falls through to InputTextEdit. The result is null
	 * only when the matching field was never found in OnInit.
	 */
	public CustomTextEditor GetInput(InputType _type)
	{
		return _type == InputType.City?InputCityPicker:
			(_type == InputType.Sex?SexPicker:
				(_type == InputType.Date?InputTimePicker:
					(_type == InputType.Graduate?InputGraduate:
						(_type == InputType.Job?InputJob:
							(_type == InputType.ArtOfScene?InputArtOfScene:
								(_type == InputType.Marriage?InputMarriage:
									(_type == InputType.Address?GpsLocationPicker:
										(_type == InputType.Trade?InputTradePicker:(_type == InputType.RZStage?InputRZStagePicker:(_type == InputType.LongText?InputLongText:InputTextEdit))))))))));
	}
	
	/**
	 * Returns null and registers nothing when GetInput yields null. In that case the phone input
	 * type set for PhoneNo is the only change made.
	 */
	public EditContext RegisteClickInput(TextView _targetView,View _clickTrigger,InputType _inputType,OnTextInput _callcack)
	{
		if(_inputType== InputType.PhoneNo)
		{
			_targetView.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		}
		CustomTextEditor _input = GetInput(_inputType);
		EditContext _item = null;
		if(_input!=null)
		{
		    _item = new EditContext();
			_item.mEditor = _input;
			_item.mEditTarget = _targetView;
			_item.mTriggerView = _clickTrigger;
			_item.onTextInput = _callcack;
			// setOnClickListener replaces any click listener the trigger already had.
			_clickTrigger.setOnClickListener(this);
			// TYPE_NULL replaces the earlier input type, including the phone type, so the target
			// is not typed into directly and the picker supplies the text.
			_targetView.setInputType(android.text.InputType.TYPE_NULL);
			// put overwrites an earlier registration of the same trigger, so each trigger maps to
			// one EditContext. Keys use View identity.
			mCustomClickTrigger.put(_clickTrigger, _item);
		}
		return _item;
	}
	
	/**
	 * Unlike the four-argument overload, this one also stores mInfo and sets mTextType to the
	 * requested type.
	 */
	public EditContext RegisteClickInput(TextView _targetView,View _clickTrigger,InputType _inputType,TextInputInfo _Info,OnTextInput _callcack)
	{
		if(_inputType== InputType.PhoneNo)
		{
			_targetView.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		}
		CustomTextEditor _input = GetInput(_inputType);
		EditContext _item = null;
		if(_input!=null)
		{
		    _item = new EditContext();
			_item.mEditor = _input;
			_item.mEditTarget = _targetView;
			_item.mTriggerView = _clickTrigger;
			_item.mInfo=_Info;
			_item.onTextInput = _callcack;
			_item.mTextType = _inputType;
			_clickTrigger.setOnClickListener(this);
			_targetView.setInputType(android.text.InputType.TYPE_NULL);
			mCustomClickTrigger.put(_clickTrigger, _item);
		}
		return _item;
	}
	
	/**
	 * Same as RegisteClickInput but driven by focus: setOnFocusChangeListener replaces any focus
	 * listener on the trigger, and the context goes into the focus map.
	 */
	public EditContext EnableFocusTriggerInput(TextView _targetView,View _clickTrigger,InputType _inputType,OnTextInput _callcack)
	{
		if(_inputType== InputType.PhoneNo)
		{
			_targetView.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		}
		CustomTextEditor _input = GetInput(_inputType);
		EditContext _item = null;
		if(_input != null)
		{
			_item = new EditContext();
			_item.mEditor = _input;
			_item.mEditTarget = _targetView;
			_item.mTriggerView = _clickTrigger;
			_item.onTextInput = _callcack;
			_clickTrigger.setOnFocusChangeListener(this);
			_targetView.setInputType(android.text.InputType.TYPE_NULL);
			mCustomFocusTrigger.put(_clickTrigger, _item);
		}
		return _item;
	}
	
	/**
	 * Stores mInfo like the click variant with TextInputInfo, but leaves mTextType unset.
	 */
	public EditContext EnableFocusTriggerInput(TextView _targetView,View _clickTrigger,InputType _inputType,TextInputInfo _Info,OnTextInput _callcack)
	{
		if(_inputType== InputType.PhoneNo)
		{
			_targetView.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		}
		CustomTextEditor _input = GetInput(_inputType);
		EditContext _item = null;
		if(_input != null)
		{
			_item = new EditContext();
			_item.mEditor = _input;
			_item.mEditTarget = _targetView;
			_item.mTriggerView = _clickTrigger;
			_item.mInfo=_Info;
			_item.onTextInput = _callcack;
			_clickTrigger.setOnFocusChangeListener(this);
			_targetView.setInputType(android.text.InputType.TYPE_NULL);
			mCustomFocusTrigger.put(_clickTrigger, _item);
		}
		return _item;
	}
	
	/**
	 * Builds an EditContext for a caller-chosen editor without adding it to either map or
	 * attaching listeners. The caller must wire the trigger and show the editor itself.
	 */
	public static EditContext createInputContent(CustomTextEditor _input,TextView _targetView,View _clickTrigger,InputType _inputType,OnTextInput _callcack)
	{
		if(_inputType== InputType.PhoneNo)
		{
			_targetView.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
		}
		EditContext _item = new EditContext();
		_item.mEditor = _input;
		_item.mEditTarget = _targetView;
		_item.mTriggerView = _clickTrigger;
		_item.onTextInput = _callcack;
		_targetView.setInputType(android.text.InputType.TYPE_NULL);
		return _item;
	}
	
	/**
	 * Showing binds the editor to the target's context; hiding unbinds it with null, so the editor
	 * is never left pointing at an old field.
	 */
	private void displayInputControl(EditContext _target,CustomTextEditor _input,boolean isDisplay)
	{
		if(isDisplay) 
		{
			_input.showInput();
			_input.setEditControl(_target);
			// The keyboard is hidden after the picker is shown, so the two do not cover the screen
			// together.
			HideSoftKb();
		}
		else 
		{
			_input.hideInput();
			_input.setEditControl(null);
		}
	}
	
	private void HideSoftKb() {
    	if(mRootContent instanceof Activity) {
    		Activity _activity = (Activity)mRootContent;
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to use, so nothing is hidden.
            if (_activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(_activity
                        .getCurrentFocus().getWindowToken(), 0);
            }
    	}
          

        }
	
	/**
	 * Called after a picker is shown or hidden. The views are null when closeInput finds an editor
	 * with no EditContext.
	 */
	public interface InputVisibleListener
	{
		public void onInputVisibleChange(View triggerView,View editTarget,boolean isVisible,InputTriggerReason reason);
	}
	
	
	/**
	 * mCustomClickTrigger is filled by RegisteClickInput and mCustomFocusTrigger by
	 * EnableFocusTriggerInput, each keyed by trigger view.
	 */
	HashMap<View, EditContext> mCustomClickTrigger=new HashMap<View,EditContext>();
	HashMap<View, EditContext> mCustomFocusTrigger=new HashMap<View,EditContext>();
	ArrayList<TextView> mTimeInputControls=new ArrayList<TextView>();
	
	@Override
	public void onClick(View v) {
		// Views not registered for clicks, such as focus-only triggers, get no entry and are
		// ignored.
		EditContext _item = mCustomClickTrigger.get(v);
		if(_item!=null)
		{
			// A click only opens the picker; closing is left to closeInput or the picker itself.
			displayInputControl(_item,_item.mEditor,true);
			
			EditContext _context = _item;
			if(OnInputVisibleChange!=null)
			{
				if(_context!=null)
					OnInputVisibleChange.onInputVisibleChange(_context.mTriggerView, _context.mEditTarget, true,InputTriggerReason.TRIGGER_REASON_CLICK);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus shows and binds the picker. Losing focus hides and unbinds it, and the
		// listener hears the matching reason.
		EditContext _item = mCustomFocusTrigger.get(v);
		if(_item!=null)
		{
			if(hasFocus)
			{
				displayInputControl(_item,_item.mEditor,true);
				if(OnInputVisibleChange!=null)
					OnInputVisibleChange.onInputVisibleChange(_item.mTriggerView, _item.mEditTarget, true,InputTriggerReason.TRIGGER_REASON_FOCUS);
			}
			else
			{
				displayInputControl(_item,_item.mEditor,false);
				if(OnInputVisibleChange!=null)
					OnInputVisibleChange.onInputVisibleChange(_item.mTriggerView, _item.mEditTarget, false,InputTriggerReason.TRIGGER_REASON_LOSTFOCUS);
			}
		}
	}
}
