/*
 * Draws one day cell of a month view and decides how a tap changes that day's selection. onDraw
 * paints the background first, then the day text over it, and for a selected day a label one line
 * lower. Every colour is read from the owning MonthView's theme at draw time. NextState cycles No,
 * AM, PM, Whole and back to No when half days are enabled; otherwise it toggles between No and
 * Whole.
 */
package Calendar.datepicker.views;

import Calendar.datepicker.bizs.decors.CalendarItemAdapter;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sydavia.teamoa.data.ShadingApp;

public class DefaultDaySelector implements CalendarItemAdapter {

    //是否支持上下午选择
    public boolean SurpportHalftDay=false;
	
    //适配对象
    protected MonthView mOwner = null;

    public DefaultDaySelector(final MonthView _Owner) {
        mOwner = _Owner;
    }
	//选中状态切换规则
    @Override
    public DateItemInfo.SelectState NextState(DateItemInfo.SelectState _state){
    	if(SurpportHalftDay){
    		if(_state==DateItemInfo.SelectState.No){
        		_state=DateItemInfo.SelectState.AM;
        	}else if(_state==DateItemInfo.SelectState.AM){
           		_state=DateItemInfo.SelectState.PM;
        	}else if(_state==DateItemInfo.SelectState.PM){
        		_state=DateItemInfo.SelectState.Whole;
        	}else if(_state==DateItemInfo.SelectState.Whole){
        		_state=DateItemInfo.SelectState.No;
        	}
    	}else{
    		// Without half-day support, an AM or PM state is returned unchanged.
    		if(_state==DateItemInfo.SelectState.No){
        		_state=DateItemInfo.SelectState.Whole;
        	}else if(_state==DateItemInfo.SelectState.Whole){
        		_state=DateItemInfo.SelectState.No;
        	}
    	}
    	return _state;
    }
    
	@Override
	public void onDraw(Paint style, Canvas canvas, final Rect rect,
			float circleRadius, DPInfo info) {
        drawBG(style,canvas,rect,circleRadius,info);
        drawGregorian(style,canvas,rect,circleRadius,info);
	}
	
	protected void drawBG(Paint style, Canvas canvas, final Rect rect,float circleRadius,DPInfo info){
		// Today takes precedence. A selected today cell shows only the today circle, not its
		// selection shape, although its text still uses the selected colours.
		if (info.Info.IsToday ) {
        	drawBGToday(style,canvas,rect,circleRadius);
        }else if(info.Info.selectState == DateItemInfo.SelectState.AM){
        	drawHalfCircleTop(style, canvas, rect,mOwner.getTheme().标记圆圈的背景颜色());
        }else if(info.Info.selectState == DateItemInfo.SelectState.PM){
        	drawHalfCircleBottom(style, canvas, rect,mOwner.getTheme().标记圆圈的背景颜色());
        }else if(info.Info.selectState == DateItemInfo.SelectState.Whole){
        	drawCircle(style, canvas, rect,circleRadius, mOwner.getTheme().标记圆圈的背景颜色(),
    				mOwner.getTheme().标记圆圈的线条颜色());
        }	
	}
	/**
	 * The arc uses the whole oval inscribed in rect, not circleRadius. Android angles run
	 * clockwise from the 3 o'clock position, so sweeping 180 degrees from 180 with useCenter fills
	 * the upper half as a pie.
	 */
	protected void drawHalfCircleTop(Paint style, Canvas canvas, final Rect rect,int _color){
		style.setColor(_color);
		canvas.drawArc(new RectF(rect), 180, 180, true, style);
	}
	/**
	 * Sweeping from 0 through 90 fills the lower half of the same oval.
	 */
	protected void drawHalfCircleBottom(Paint style, Canvas canvas, final Rect rect,int _color){
		style.setColor(_color);
		canvas.drawArc(new RectF(rect), 0, 180, true, style);
	}
	protected void drawCircle(Paint style, Canvas canvas, final Rect rect,
			float circleRadius, int _color,int _stroke) {
		style.setColor(_color);
		// The adapter contract treats circleRadius as a diameter, so half of it is the radius used
		// here.
		canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius / 2,
				style);
	}
	
	protected void drawBGToday(Paint style, Canvas canvas, final Rect rect,
			float circleRadius) {
		this.drawCircle( style,canvas,rect,circleRadius,mOwner.getTheme().TodayMarkerColor(),mOwner.getTheme().TodayMarkerColor());
	}

	protected void drawGregorian(Paint style, Canvas canvas, final Rect rect,
			float circleRadius, DPInfo _info) {
		// Text size follows the bubble size. For example, circleRadius 60 gives a text size of 29.
		int sizeTextGregorian = (int) (circleRadius / 2 - 1);
		String str = _info.Info.DayName;
		boolean isWeekend = _info.Info.IsWeekend;
		DPInfo.MonthPosition _CurrentMonth = _info.IsThisMonth;
		DateItemInfo.SelectState state=_info.Info.selectState;
		style.setTextSize(sizeTextGregorian);
		
		ShadingApp.setDefaultFont(style);
		
		int _TextColor;
		// Only non-weekend days of another month are faded with GrayAlpha. Weekend days keep their
		// full colour in any month.
		if(state!=DateItemInfo.SelectState.No){
			if (DPInfo.MonthPosition.CurrentMonth != _CurrentMonth&&!isWeekend) {
				if(!isWeekend){
					_TextColor=mOwner.getTheme().选中普通日期文字的颜色(mOwner.getTheme().GrayAlpha());
				}else{
					_TextColor=mOwner.getTheme().选中周末日期文字的颜色(mOwner.getTheme().GrayAlpha());
				}
			}else{
				if(isWeekend){
					_TextColor=mOwner.getTheme().选中周末日期文字的颜色();
				}else{
					_TextColor=mOwner.getTheme().选中普通日期文字的颜色();
				}
			}
		}else{
			if (DPInfo.MonthPosition.CurrentMonth != _CurrentMonth&&!isWeekend) {
				if(!isWeekend){
					_TextColor=mOwner.getTheme().普通日期文字的颜色(mOwner.getTheme().GrayAlpha());
				}else{
					_TextColor=mOwner.getTheme().周末日期文字的颜色(mOwner.getTheme().GrayAlpha());
				}
			}else{
				if(isWeekend){
					_TextColor=mOwner.getTheme().周末日期文字的颜色();
				}else{
					_TextColor=mOwner.getTheme().普通日期文字的颜色();
				}
			}
		}
		style.setColor(_TextColor);
		
		// drawText places text by its baseline, so adding a quarter of the text size moves the
		// glyphs down toward the cell centre.
		canvas.drawText(str, rect.centerX(), rect.centerY()
				+ sizeTextGregorian/4,
				style);
		if(_info.Info.selectState!=DateItemInfo.SelectState.No){
			int _MarkerTextColor = mOwner.getTheme().普通标记文本颜色();
			// Applies the same fading rule as the day text above, to the marker colour.
			if (DPInfo.MonthPosition.CurrentMonth != _CurrentMonth&&!isWeekend) {
				if(!isWeekend){
					_MarkerTextColor=mOwner.getTheme().普通标记文本颜色(mOwner.getTheme().GrayAlpha());
				}else{
					_MarkerTextColor=mOwner.getTheme().周末标记文本颜色(mOwner.getTheme().GrayAlpha());
				}
			}else{
				if(!isWeekend){
					_MarkerTextColor=mOwner.getTheme().普通标记文本颜色();
				}else{
					_MarkerTextColor=mOwner.getTheme().周末标记文本颜色();
				}
			}
			String _Text=this.getSelectText(_info.Info.selectState);
			if (_Text!= null && _Text.length()>0) {
				style.setTextSize(mOwner.sizeTextFestival);
				style.setColor(_MarkerTextColor);
				// The baseline sits one line below the day text. descent minus ascent at the
				// festival text size gives that font's line height.
				canvas.drawText(_Text , rect.centerX(),rect.centerY() + sizeTextGregorian/4 + style.getFontMetrics().descent - style.getFontMetrics().ascent, style);
			}
		}
	}
	
	
	
	/**
	 * A non-empty theme label is used for every state. Per-state labels are chosen only when half
	 * days are enabled and the theme label is empty. With half days disabled, an empty theme label
	 * yields empty text, so nothing is drawn under the day.
	 */
	public String getSelectText(DateItemInfo.SelectState currentState){
		String _Text = mOwner.getTheme().选中的日期的文字内容();
		if(SurpportHalftDay&&_Text.length()==0){
			switch(currentState){
				case No:
					_Text="";
					break;
				case AM:
					_Text="上午";
					break;
				case PM:
					_Text="下午";
					break;
				case Whole:
					_Text="全天";
					break;
				// drawGregorian accepts a null return here and skips the label when the text is
				// null or empty.
				default:
					_Text=null;
					break;
			}
		}
		return _Text;
	}
}
