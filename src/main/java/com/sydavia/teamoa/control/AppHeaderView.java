/*
 * A header bar built as a compound view. At construction it reads title, commit and cancel text
 * from XML attributes into string fields. After inflation it inflates header_base_action into
 * itself, caches the title, commit, cancel-label and cancel-button children, and pushes the stored
 * text into them. Setters update the stored text and, once the children exist, the views as well,
 * so text set before inflation still appears later. In edit mode the layout is not inflated, so
 * the cached views stay null and the getters return null.
 */
package com.sydavia.teamoa.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;

public class AppHeaderView extends RelativeLayout
{
	/**
	 * The stored texts are what onFinishInflate shows; an empty cancel text leaves the cancel icon
	 * visible.
	 */
	private String TextTitle = "标题";
	private String TextCommit = "提交";
	private String TextCancel = "";

	/**
	 * These stay null until onFinishInflate inflates the header layout, and stay null in edit
	 * mode.
	 */
	private TextView TitleView = null;
	private TextView CommitView = null;
	private TextView LabelCancel = null;
	private View BackButton = null;
	

	public AppHeaderView(Context context) 
	{
		super(context);
		init(null, 0);
	}

	public AppHeaderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public AppHeaderView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	private void init(AttributeSet attrs, int defStyle)
	{
		// Attributes are resolved against the AppHeaderView styleable, using defStyle as the
		// default style attribute and no default style resource.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AppHeaderView, defStyle, 0);
		
		// An absent attribute keeps the default text.
		if(a.getString(R.styleable.AppHeaderView_hdr0_title) != null)
			TextTitle = a.getString(R.styleable.AppHeaderView_hdr0_title);
		if(a.getString(R.styleable.AppHeaderView_hdr1_commit) != null)
			TextCommit = a.getString(R.styleable.AppHeaderView_hdr1_commit);
		if(a.getString(R.styleable.AppHeaderView_hdr2_cancel) != null)
			TextCancel = a.getString(R.styleable.AppHeaderView_hdr2_cancel);
		
		// Font setup is skipped in the layout editor preview.
		if(!isInEditMode())
		{
			ShadingApp.setDefaultFont(this);
		}
	}
	
	/**
	 * Buttons are looked up at call time, and any button not found is skipped, so calling before
	 * inflation attaches nothing; one listener serves both buttons and must tell them apart by
	 * view id.
	 */
	public void setOnButtonClickEvent(OnClickListener l)
	{
		View BtnCommint_ = findViewById(R.id.BtnCommit);
		View BtnCancel_ = findViewById(R.id.BtnCancel);
		
		if(BtnCommint_ != null)
		{
			BtnCommint_.setOnClickListener(l);
		}
		
		if(BtnCancel_ != null)
		{
			BtnCancel_.setOnClickListener(l);
		}
	}
	
	/**
	 * Returns null before onFinishInflate or in edit mode.
	 */
	public TextView GetCommitButton()
	{
		return CommitView;
	}
	
	public TextView GetTitleButton()
	{
		return TitleView;
	}
	
	public View GetCancelButton()
	{
		return BackButton;
	}
	
	public void setTitle(final String _title)
	{
		TextTitle = _title;
		
		if(TitleView != null)
		{
			TitleView.setText(_title);
		}
	}
	
	public void setCommit(final String _title)
	{
		TextCommit = _title;
		
		if(CommitView != null)
		{
			CommitView.setText(_title);
		}		
	}
	
	public void setCancel(final String _title)
	{
		TextCancel = _title;
		
		if(LabelCancel != null)
		{
			LabelCancel.setText(_title);
		}
		
		// Before onFinishInflate (or in edit mode) there is no icon yet; onFinishInflate applies the
		// stored text then.
		if(findViewById(R.id.ImgCancel) == null)
		{
			return;
		}
		
		// Non-empty text hides the icon as INVISIBLE, which keeps its space for the label; empty
		// text shows it again. The text must be non-null because its length is read here.
		if(TextCancel.length() > 0)
		{
			findViewById(R.id.ImgCancel).setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.ImgCancel).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
    protected void onFinishInflate() 
	{
        super.onFinishInflate();
        
        if(!isInEditMode())
        {
			getRootView().getContext();
			
			// Inflating with this view as root adds the header children under it, so the
			// findViewById calls below find them.
			LayoutInflater.from(getContext()).inflate(R.layout.header_base_action,this);
			CommitView = ((TextView)findViewById(R.id.BtnCommit));
			TitleView = ((TextView)findViewById(R.id.Title));
	        BackButton = findViewById(R.id.BtnCancel);
	        LabelCancel = (TextView)findViewById(R.id.LabelCancel);

	        if(CommitView != null)
			{
				CommitView.setText(TextCommit);
			}
			
			if(TitleView != null)
			{
				TitleView.setText(TextTitle);
			}
			
			if(LabelCancel != null)
			{
				LabelCancel.setText(TextCancel);
			}
			
			// With empty cancel text the icon is left as the layout defines it.
			if(TextCancel.length() > 0)
			{
				findViewById(R.id.ImgCancel).setVisibility(View.INVISIBLE);
			}
        }
    }
}
