/*
 * Shows a slide-up grid of twelve fixed trades from which the user picks one or two, and writes
 * them as one joined string into an edit target. Child views are inflated in onFinishInflate and
 * exist only after it runs. The inner adapter owns the set of selected positions: item clicks
 * toggle entries in that set and redraw the grid, and the OK text joins the chosen trades and
 * passes them to the target. Tapping the mask shown with the panel closes it.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.TeamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 所属行业选择器：从固定列表中选择一项或两项。
 */
public class TradePicker extends LinearLayout implements View.OnClickListener ,CustomTextEditor
{
	/**
	 * These texts serve both as labels and as stored values: saved values are matched against them
	 * by substring, and OK joins the chosen texts.
	 */
	public static final String[] Global_TeamTradeString ={
			"移动互联网",
			"社交网络",
			"O2O",
			"教育",
			"金融",
			"生活服务",
			"数据服务",
			"文化娱乐",
			"分类信息",
			"信息安全",
			"电子商务",
			"旅游"
	};
	
	
	private PopTradeAdapter mTradeAdapter = null;
	
	
	private TextView mChoose;
	

	public EditContext mEditTarget =null;
	
	
	public TradePicker(Context context) {
		this(context, null);
	}
	private GridView mPopContent = null;

	public TradePicker(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// Inflates into the picker itself, so the layout's ids resolve through the picker's own
		// findViewById.
		LayoutInflater.from(getContext()).inflate(R.layout.input_trade_picker, this);

		mChoose = (TextView) findViewById(R.id.view_picker_ok);
		mChoose.setOnClickListener(this);
		
		// 初始化创建数据与适配器
		mPopContent = (GridView)findViewById(R.id.team_setting_pop_trade_content);

		mTradeAdapter = new PopTradeAdapter(getContext());
		mTradeAdapter.setData(Arrays.asList(Global_TeamTradeString));
		
		// In the layout editor the adapter and click handling are skipped, so the grid stays empty
		// there.
		if(!isInEditMode())
		{
			// Preselects the team's saved trades before the adapter is attached, so the first draw
			// already shows them.
			if(TeamInfo.Instance !=null && TeamInfo.Instance.BussinessType !=null)
			{mTradeAdapter.setSelected(TeamInfo.Instance.BussinessType);}
			
			mPopContent.setAdapter(mTradeAdapter);
			mPopContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PopTradeAdapter adapter = (PopTradeAdapter) parent.getAdapter();
					Set<Integer> selectSet = adapter.getSelected();
					// Clicking a chosen item deselects it. A third pick is refused with a toast,
					// so clicks alone never grow the set past two.
					if (selectSet.contains(position)) {
						selectSet.remove(position);
					} else {
						if(selectSet.size()>=2){
							onTredePopWindowItemError();
						}else{
							selectSet.add(position);
						}
					}
					// The set is changed in place, so the grid must be told to redraw.
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void onTredePopWindowItemError() {
		Toast.makeText(getContext().getApplicationContext(), "最多选择两项", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public EditContext getEditContext()
	{
		return mEditTarget;
		
	}
	
	@Override
	public void onClick(View _view) {
		// GetFinalSelect reads the first set element, so an empty selection is refused here.
		if(mTradeAdapter.getSelected().size()==0){
			Toast.makeText(getContext().getApplicationContext(), "至少选择一项", Toast.LENGTH_SHORT).show();
			return;
		}


		String _dataString = mTradeAdapter.GetFinalSelect();
		// The picker closes whether or not the target accepts the text.
		if (mEditTarget != null&& true==mEditTarget.OnTextInput(_dataString)) {
			hideInput();
		}
		hideInput();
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
		// Shows the mask and makes a tap on it close the picker.
		findViewById(R.id.Mask).setVisibility(View.VISIBLE);
		findViewById(R.id.Mask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TradePicker.this.hideInput();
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
		// Only the mask and panel are hidden; the picker itself stays VISIBLE.
		findViewById(R.id.Mask).setVisibility(INVISIBLE);
		View _menuBody = findViewById(R.id.MenuBody);
		// Reverses the show animation: from rest down by twice the panel's height, after which the
		// panel is made invisible.
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF,0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 2.0f);
		mHiddenAction.setDuration(300L);
		_menuBody.setAnimation(mHiddenAction);
		_menuBody.setVisibility(View.INVISIBLE);
	}

	
	@Override
	public void setEditControl(EditContext _view)
	{
		mEditTarget =_view;
	}
	private class PopTradeAdapter extends BaseAdapter {
		private List<String> data = new ArrayList<String>();
		/**
		 * Holds positions into data, not trade texts, and is shared with the item click handler
		 * through getSelected.
		 */
		private Set<Integer> selected = new HashSet<Integer>();
		private Context context;

		public PopTradeAdapter(Context context) {
			this.context = context;
		}

		public Set<Integer> getSelected() {
			return selected;
		}
		public String GetFinalSelect()
		{
			// Set iteration order decides which trade comes first. A single entry is returned
			// alone; otherwise only the first two are joined with the separator '、'.
			Object[] _array= selected.toArray();
			if(_array.length ==1)
			{
				return data.get((Integer)_array[0]);
			}
			else
			{
				return data.get((Integer)_array[0])+"、"+data.get((Integer)_array[1]);
			}
		}
	
		public void setSelected(String _selected) {
			for(int i=0;i<data.size();i++){
				String _trade = data.get(i);
				// Every trade whose text occurs anywhere in the saved value is selected; for
				// example, a value made of entries 3 and 4 joined by the separator selects
				// positions 3 and 4. Earlier selections are not cleared.
				if(_selected.indexOf(_trade)>=0){
					selected.add(i);
				}
				
			}
		}
		
		public List<String> getData() {
			return data;
		}

		public void setData(List<String> data) {
			// A null list keeps the current data.
			if (data != null) {
				this.data = data;
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Reuses recycled item views. Both branches below set the text and background colours,
			// so a recycled view never keeps another item's look.
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_trade_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.team_setting_pop_trade_content_item);
			tv.setText(data.get(position));

			if (selected.contains(position)) {
				// A selected item uses the page background colour for its text, drawn on the
				// header button colour.
				int textColor = context.getResources().getColor(R.color.team_backgroud_color);
				int backgroudColor = context.getResources().getColor(R.color.team_header_btn_normal);
				tv.setTextColor(textColor);
				tv.setBackgroundColor(backgroudColor);
			} else {
				int textColor = context.getResources().getColor(R.color.team_text_color_lighten);
				int backgroudColor = context.getResources().getColor(R.color.team_backgroud_color);
				tv.setTextColor(textColor);
				tv.setBackgroundColor(backgroudColor);
			}
			return convertView;
		}
	}
}
