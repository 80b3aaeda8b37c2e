/*
 * Builds a cascading multi-wheel picker: a tree of LevelItem nodes, read from an XML asset, feeds
 * a chain of WheelViewLevel objects, and each level drives one WheelView. Subclasses call Create
 * with their wheels first and then loadData. loadData parses the XML with XmlParserHandler into a
 * root item held by the first level, then fills the wheels. When a row is chosen on level i,
 * WheelViewSelectListener hands that node's children to level i+1 at row 0, and this repeats down
 * the chain. Results are read back from the wheels' selected texts, one per level.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class CascadeValuePicker extends LinearLayout { 
	
	/**
	 * Bridges wheel events to the cascade; each wheel gets its own listener holding that wheel's
	 * level index.
	 */
	public static class WheelViewSelectListener implements WheelView.OnSelectListener
	{
		int mWheelIdx = 0;
		UIContext mContext = null;
		public WheelViewSelectListener(UIContext _context,int idx)
		{
			mContext = _context;mWheelIdx = idx;
		}

		@Override
		public void endSelect(int id, String text) {
			System.out.println("id-->" + id + "text----->" + text);
			// Only a finished selection with non-empty text moves the cascade; selecting() does
			// nothing, so rows passed over mid-scroll do not refill lower wheels.
			if (text != null && !text.equals("")) {
				mContext.mWheelViewLevels[mWheelIdx].SelectChildren(id);
			}		
		}

		@Override
		public void selecting(int id, String text) {
		}
		
	}
	
	protected Context context;

	
	
	/**
	 * One node of the value tree: mTitle is the row text shown on the parent's wheel, and
	 * mSubItems are the rows of the next wheel.
	 */
	public static class LevelItem
	{
		public ArrayList<LevelItem> mSubItems = new ArrayList<LevelItem>();
		public ArrayList<String> mDatas = new ArrayList<String>();		
		public String mTitle;
		
		public ArrayList<String> GetStringList()
		{
			// mDatas caches the child titles and is rebuilt whenever its size differs from
			// mSubItems, for example after the parser has appended more children since the last
			// call.
			if(mDatas!=null && mDatas.size()==mSubItems.size())
				return mDatas;
			mDatas = GetStringList(mSubItems);
			return mDatas;			
		}
		static public ArrayList<String> GetStringList(ArrayList<LevelItem> _SubItems)
		{
			ArrayList<String> _ret = new ArrayList<String>();
			for(int i = 0;i<_SubItems.size();i++)
			{
				_ret.add(_SubItems.get(i).mTitle);
			}
			return _ret;
		}
		
		public LevelItem FindSubItemByTitle(String _str)
		{
			for(int i=0;i<mSubItems.size();i++)
			{
				if(mSubItems.get(i).mTitle.equals(_str))
				{
					return mSubItems.get(i);
				}
			}
			return null;
		}
		
		/**
		 * Returns the existing child with this title if there is one, so a repeated title merges
		 * into one node instead of adding a duplicate row.
		 */
		public LevelItem createSubItem(String _str)
		{
			LevelItem _ret = FindSubItemByTitle(_str);
			if(_ret!=null)
				return _ret;
			
			_ret = new LevelItem();
			_ret.mSubItems = new ArrayList<CascadeValuePicker.LevelItem>();
			_ret.mTitle = _str;
			mSubItems.add(_ret);
			
			return _ret;			
		}
		
	}
	
	/**
	 * One wheel in the chain: mContent is the node whose children the wheel lists, and
	 * mCurrentSelect is the chosen child's index.
	 */
	public static class WheelViewLevel
	{
		public WheelView mWheelView = null;		
		public WheelViewLevel mNextLevel = null;
		public LevelItem mContent = null;
		private int mCurrentSelect = 0;
		
		private void OnSelectChange()
		{
			// The cascade stops at the last level, which has no mNextLevel, and at a leaf node
			// with no children. Otherwise the next wheel gets the selected child at row 0, which
			// recurses through SetContent down the chain.
			if(null!=mNextLevel && mContent.mSubItems.size()>0)
			{
				LevelItem _subItem = mContent.mSubItems.get(mCurrentSelect);				
				mNextLevel.SetContent(_subItem,0);				
			}
		}
		
		public void SelectChildren(int idx)
		{
			// Re-selecting the current row skips the refill, so lower wheels keep their positions.
			if(idx==mCurrentSelect)
				return;
			mCurrentSelect = idx;
			OnSelectChange();
		}
		
		/**
		 * Refills this wheel from mContent and then cascades, so mContent must already be set.
		 */
		public void SetContent(int idx)
		{
			mCurrentSelect = idx;
			mWheelView.setData(mContent.GetStringList());
			mWheelView.setDefault(mCurrentSelect);
			OnSelectChange();
		}
		
		public void SetContent(LevelItem _content,int idx)
		{
			mContent = _content;
			SetContent(idx);
		}
	}
	
	public static class UIContext
	{
		protected WheelViewLevel []mWheelViewLevels = null;
		public void Select(int idx)
		{
			mWheelViewLevels[0].SelectChildren(idx);
		}
		
		public void SetContent(int idx)
		{
			mWheelViewLevels[0].SetContent(idx);
		}
		
		/**
		 * Builds the level chain without wheels or listeners, linking each level to the next.
		 */
		public void Create(int nView)
		{
			mWheelViewLevels = new WheelViewLevel[nView];
			for(int i = 0 ;i< nView;i++)
			{
				mWheelViewLevels[i] = new WheelViewLevel();
			}
			for(int i = 0 ;i< nView-1;i++)
			{
				mWheelViewLevels[i].mNextLevel = mWheelViewLevels[i+1];
			}
		}
		
		/**
		 * Wraps each wheel in a level, attaches a listener carrying its index and links level i to
		 * i+1; with three wheels, level 0 links to 1, 1 links to 2, and level 2 has no next level.
		 */
		public void Create(WheelView []_views)		
		{
			int nView = _views.length;
			mWheelViewLevels = new WheelViewLevel[nView];
			for(int i = 0 ;i< nView;i++)
			{
				mWheelViewLevels[i] = new WheelViewLevel();
				mWheelViewLevels[i].mWheelView = _views[i];
				mWheelViewLevels[i].mWheelView.setOnSelectListener(new WheelViewSelectListener(this,i));
			}
			for(int i = 0 ;i< nView-1;i++)
			{
				mWheelViewLevels[i].mNextLevel = mWheelViewLevels[i+1];
			}
		}		
	}
	
	protected UIContext mUiContext = new UIContext();
	
	/**
	 * Reads each wheel's current text, one entry per level, top level first.
	 */
	public ArrayList<String> GetSelectStrings()
	{
		ArrayList<String> _ret = new ArrayList<String>();
		for(int i=0;i<mUiContext.mWheelViewLevels.length;i++)
		{
			_ret.add(mUiContext.mWheelViewLevels[i].mWheelView.getSelectedText());
		}
		return _ret;
	}
	
	/**
	 * Joins the wheels' texts with single spaces; three wheels showing A, B and C give "A B C".
	 */
	public String GetSelectString()
	{
		ArrayList<String> _ret = new ArrayList<String>();
		
		String _line = "";
		for(int i=0;i<mUiContext.mWheelViewLevels.length;i++)
		{
			_line += mUiContext.mWheelViewLevels[i].mWheelView.getSelectedText();
			if(i!=mUiContext.mWheelViewLevels.length-1)
			{
				_line += " ";
			}		
		}
		return _line;
	}	
	
	/**
	 * Moves the wheel to the row and then cascades from it; setting level 0 before level 1
	 * matters, because level 0 replaces level 1's rows.
	 */
	public void setDefault(int iCascad,int _idx)
	{
		mUiContext.mWheelViewLevels[iCascad].mWheelView.setDefault(_idx);
		mUiContext.mWheelViewLevels[iCascad].SelectChildren(_idx);
	}

	/**
	 * Works like the index form, but the wheel looks up the value and returns the row index, which
	 * is then cascaded.
	 */
	public void setDefault(int iCascad,String _value)
	{
		int _idx = mUiContext.mWheelViewLevels[iCascad].mWheelView.setDefault(_value);
		mUiContext.mWheelViewLevels[iCascad].SelectChildren(_idx);
	}
	
	
	/**
	 * SAX handler that rebuilds the tree: LevelTags[i] is the element name for wheel level i, and
	 * _childrenItem[i] holds the element of that level that is currently open.
	 */
	public class XmlParserHandler extends DefaultHandler {
		public String[] LevelTags = null;

        public LevelItem[] _childrenItem = null;
        
        
		@Override
		public void startDocument() throws SAXException {
			// A fresh root node is placed on the first level, and top-level elements become its
			// children.
			_childrenItem = new LevelItem[LevelTags.length];
			mUiContext.mWheelViewLevels[0].mContent = new LevelItem();     
		
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			for(int i= 0 ;i<LevelTags.length;i++)
			{				
				if(qName.equals(LevelTags[i]))
				{
					_childrenItem[i] = new LevelItem();
					// The title is the element's first attribute, whatever its name.
					_childrenItem[i].mTitle = attributes.getValue(0);
					break;
				}
			}
		};

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			for(int i= 0 ;i<LevelTags.length;i++)
			{				
				if(qName.equals(LevelTags[i]))
				{
					// On closing, an item is attached to its parent: the root for level 0,
					// otherwise the item still open at level i-1. For
					// <province><city><district/></city></province>, the district joins the city,
					// the city joins the province, and the province joins the root.
					LevelItem _upLevlItem = mUiContext.mWheelViewLevels[0].mContent; 
					if(i>0)
					{
						_upLevlItem = _childrenItem[i-1];
					}					
			
					_upLevlItem.mSubItems.add(_childrenItem[i]);		
					break;
				}
			}			
		};

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {


		}
	}
	
	/**
	 * Must run after Create, since the handler writes into the first level. Parses the named asset
	 * and then fills every wheel from row 0; any error is printed and leaves the wheels unfilled.
	 */
	public void loadData(String[] _levelTags,String _xml) {

		AssetManager asset = context.getAssets();
		try {
			InputStream input = asset.open(_xml);
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler personhandler = new XmlParserHandler();	
			personhandler.LevelTags = _levelTags;
			parser.parse(input, personhandler);
			input.close();
			
			mUiContext.SetContent(0);
		
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	

	public CascadeValuePicker(Context context) {
		super(context);
		this.context = context;
	}

	public CascadeValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}
	
	/**
	 * Subclasses call this with their wheels, top level first, before loadData.
	 */
	protected void Create(WheelView []_views)
	{
		mUiContext.Create(_views);
	}
}
