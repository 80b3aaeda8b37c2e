/*
 * Builds a bottom slide-up action menu. Callers queue items with addMenuItem, may set a title and
 * listener, then call buildMenu once the layout is inflated; it creates one full-width button per
 * item, each under a one-pixel gray divider. show() reveals the view, its dimming mask and the
 * menu body sliding up. Picking an item hides the menu and reports its index and text to the
 * OnMenuSelectListener, while Cancel reports -1 with an empty string. buildMenu's click handlers
 * read the item list and the listener when the click happens, not when they are created.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;

import java.util.ArrayList;

public class SelectMenuView extends LinearLayout{
	
	public static class MenuItemInfo{
		public String	mText	= 	"";
		public int		mColor = Color.BLACK;
		public int		mSize = -1;
	}
	
	public static interface OnMenuSelectListener{
		public void OnMenuSelect(int _selectedID, String _text);
	}
	
	
	private Context _context = null;
	/**
	 * Queued items in display order. An item's position here is the index reported to the
	 * listener, so reordering or removing entries after buildMenu changes which text a click
	 * reports.
	 */
	public ArrayList<MenuItemInfo> mButtons = new ArrayList<MenuItemInfo>();
	private OnMenuSelectListener OnMenuSelect = null;
	
	public SelectMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public SelectMenuView(Context context){
		this(context, null);
		_context = context;
	}
	
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views come from this layout, so button_cancel, Mask and the containers exist only
        // after this inflate. SetTitle, buildMenu, show and hide all look them up and need it to
        // have run.
        LayoutInflater.from(getContext()).inflate(R.layout.select_menu_view, this);
        
        Button _btn  = (Button)findViewById(R.id.button_cancel);
        // Shared by the mask and the Cancel button: the listener gets -1 and an empty string, then
        // the menu hides.
        OnClickListener _cancelClick = new OnClickListener() {
			@Override
			public void onClick(View _view) {
				if(OnMenuSelect != null){
					OnMenuSelect.OnMenuSelect(-1, "");
				}
				hide();
			}
        };
        
        findViewById(R.id.Mask).setOnClickListener(_cancelClick);
        
        _btn.setOnClickListener(_cancelClick);
        
        // isInEditMode is true in a layout editor preview, and there the app font setup is
        // skipped.
        if(!isInEditMode()){
        	ShadingApp.setDefaultFont(this);
        }
    }
	
	public void addMenuItem(String _text, int _color, int _size){
		MenuItemInfo _item = new MenuItemInfo();
		_item.mColor = _color;
		_item.mText = _text;
		_item.mSize = _size;
		mButtons.add(_item);
	}
	
	public void addMenuItem(String _text){
		
		MenuItemInfo _item = new MenuItemInfo();
		// Items added this way get the app's blue text color and the -1 size marker.
		_item.mColor = getResources().getColor(R.color.text_color_blue);
		_item.mText = _text;
		_item.mSize = -1;
		mButtons.add(_item);
	}
	
	public void SetTitle(String _title){
		TextView _tileView = (TextView)findViewById(R.id.MenuTitle);
		_tileView.setText(_title);
	}
	
	public void setOnMenuSelect(OnMenuSelectListener _l){
		OnMenuSelect = _l;
	}
	
	
	/**
	 * Buttons are made only for items queued when this runs, so add all items first.
	 */
	public void buildMenu(){
		LinearLayout _layout = (LinearLayout)findViewById(R.id.button_container);
		
		for(int i=0; i<mButtons.size(); i++){
			Button _splitter = new Button(_context);
			LinearLayout.LayoutParams splitterLayoutParams= new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  1);        
			_splitter.setLayoutParams(splitterLayoutParams);
			_splitter.setBackgroundResource(R.color.bk_gray);
			_layout.addView(_splitter);
			
			MenuItemInfo _item = mButtons.get(i);
			Button _button0 = new Button(_context);
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);        
			_button0.setLayoutParams(layoutParams);
			_button0.setText(_item.mText);
			_button0.setTextColor(_item.mColor);
			
			// Only the last button gets the bottom background. With three items, indices 0 and 1
			// use menu_button_normal and index 2 uses menu_button_bottom; a single item counts as
			// index 0.
			if(i == 0){
				_button0.setBackgroundResource(R.drawable.menu_button_normal);
			}
			else if(i == mButtons.size()-1){
				_button0.setBackgroundResource(R.drawable.menu_button_bottom);
			}
			else{
				_button0.setBackgroundResource(R.drawable.menu_button_normal);
			}
			
			// The view id is the item index, which the click handler turns back into text; for
			// example, the third button has id 2 and reports mButtons.get(2).mText.
			_button0.setId(i);
			_button0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View _view) {
					// The menu starts hiding whether or not a listener is set.
					hide();
					if(OnMenuSelect != null){
						int _id = _view.getId();
						OnMenuSelect.OnMenuSelect(_id, mButtons.get(_id).mText);
					}
				}
			});
			
			_layout.addView(_button0);
		}
		
		// Applied again so the newly created buttons get the default font as well.
		ShadingApp.setDefaultFont(this);
		
	}

	
	/**
	 * Judged by the menu body, not by this view: hide leaves this view visible and makes only the
	 * mask and the body invisible.
	 */
	public boolean isVisible() {
		return (findViewById(R.id.MenuBody).getVisibility() == View.VISIBLE);
	}
	
	public void show() {
		this.setVisibility(VISIBLE);;
		findViewById(R.id.Mask).setVisibility(VISIBLE);
		// Replaces the cancel listener set in onFinishInflate. Once shown, a tap on the mask hides
		// the menu without calling OnMenuSelect, while Cancel still reports -1.
		findViewById(R.id.Mask).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		View _menuBody = findViewById(R.id.MenuBody);
		// The body starts two of its own heights below its place and slides up to it over 300 ms.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mShowAction.setDuration(300);
		_menuBody.setAnimation(mShowAction);
		_menuBody.setVisibility(VISIBLE);
	}

	public void hide() {
		findViewById(R.id.Mask).setVisibility(INVISIBLE);
		View _menuBody = findViewById(R.id.MenuBody);
		// Mirror of show: the body slides from its place down by two of its heights and is left
		// invisible.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF,0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 2.0f);
		mHiddenAction.setDuration(300);
		_menuBody.setAnimation(mHiddenAction);
		_menuBody.setVisibility(INVISIBLE);;
	}
}
