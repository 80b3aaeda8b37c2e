/*
 * Holds the colours, the single-week flag and the selection label that the calendar views draw
 * with. Values start from the field defaults, may be overwritten from layout attributes by init,
 * and may be changed afterwards through the setters. Plain getters return a colour as stored.
 * Their int-argument overloads return the same colour with its alpha replaced through changeAlpha;
 * the day selector uses these with GrayAlpha to fade days outside the shown month. Colours are
 * packed ARGB ints as used by android.graphics.Color.
 */
package Calendar.datepicker.bizs.themes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.sydavia.teamoa.R;

public class DPTheme {
    /**
     * When true, the view shows a single week instead of a full month. init sets it from the
     * single_week attribute.
     */
    public boolean calender_view_single_week=false;
	public int 	calender_view_background = 0xFFFFFFFF;						//表盘背景
	public int 	calender_view_title_background_color = 0xFFF37B7A;			//标题背景色 
	public int 	calender_view_title_color = 0xEEFFFFFF;						//标题字体颜色
	public int 	calender_today_marker_color = 0x88F37B7A;					//今日标记颜色
	public int	calender_marker_stroke=0x80FED6D6;
	public int	calender_marker_fill=0x80FED6D6;
	public int	calender_text_color=0xEE202020;
	public int	calender_weekend_text_color=0xEEF78082;
	public int	calender_marker_text_color=0xEEFFFFFF;
	public int	calender_marker_weekend_text_color=0xEEF78082;
	public int  calender_selected_text_color=0xEEFFFFFF;
	public int	calender_selected_weekend_text_color=0xEEF78082;
	/**
	 * Label drawn under a selected day. init replaces it with the layout attribute, or with an
	 * empty string when that attribute is absent.
	 */
	public String calender_marker_text="全天";

	
	/**
	 * Keeps the red, green and blue channels and replaces only alpha. For example,
	 * changeAlpha(0xEE202020, 0x30) gives 0x30202020. _Alpha goes to Color.argb, which expects a
	 * value from 0 to 255.
	 */
	public static int changeAlpha(int _cl, int _Alpha){
		int b=Color.blue(_cl);
		int r=Color.red(_cl);
		int g=Color.green(_cl);
		return Color.argb(_Alpha,r,g,b);
	}
	
	
	public void setBackgroundColor(int _v){
		this.calender_view_background=_v;
	}
	public void setTitleColor(int _v){
		this.calender_view_title_color=_v;
	}
	public void setTitleBackgroundColor(int _v){
		this.calender_view_title_background_color=_v;
	}
	public void setTodayMarkerColor(int _v){
		this.calender_today_marker_color=_v;
	}
	public void set普通标记文本颜色(int _v){
		this.calender_marker_text_color=_v;
	}
	public void set周末标记文本颜色(int _v){
		this.calender_marker_weekend_text_color=_v;
	}
	public void set选中的日期的文字内容(String _v){
		this.calender_marker_text=_v;
	}
	public void set标记圆圈的线条颜色(int _v){
		this.calender_marker_stroke=_v;
	}
	public void set标记圆圈的背景颜色(int _v){
		this.calender_marker_fill=_v;
	}
	public void set普通日期文字的颜色(int _v){
		this.calender_text_color=_v;
	}
	public void set周末日期文字的颜色(int _v){
		this.calender_weekend_text_color=_v;
	}
	public void set选中普通日期文字的颜色(int _v){
		this.calender_selected_text_color=_v;
	}
	public void set选中周末日期文字的颜色(int _v){
		this.calender_selected_weekend_text_color=_v;
	}
	
	
	public int BackgroundColor(){
		return this.calender_view_background;
	}
	public int TitleColor(){
		return this.calender_view_title_color;
	}
	public int TitleBackgroundColor(){
		return this.calender_view_title_background_color;
	}
	public int TodayMarkerColor(){
		return this.calender_today_marker_color;
	}
	public int 普通标记文本颜色(){
		return this.calender_marker_text_color;
	}
	public int 周末标记文本颜色(){
		return this.calender_marker_weekend_text_color;
	}
	public String 选中的日期的文字内容(){
		return this.calender_marker_text;
	}
	public int 标记圆圈的线条颜色(){
		return this.calender_marker_stroke;
	}
	public int 标记圆圈的背景颜色(){
		return this.calender_marker_fill;
	}
	public int 普通日期文字的颜色(){
		return this.calender_text_color;
	}
	public int 周末日期文字的颜色(){
		return this.calender_weekend_text_color;
	}
	public int 选中普通日期文字的颜色(){
		return this.calender_selected_text_color;
	}
	public int 选中周末日期文字的颜色(){
		return this.calender_selected_weekend_text_color;
	}
	/**
	 * These overloads leave the stored field unchanged and return a separate int that carries the
	 * given alpha.
	 */
	public int 普通标记文本颜色(int _alpha){
		return changeAlpha(this.calender_marker_text_color,_alpha);
	}
	public int 周末标记文本颜色(int _alpha){
		return changeAlpha(this.calender_marker_weekend_text_color,_alpha);
	}
	public int 标记圆圈的线条颜色(int _alpha){
		return changeAlpha(this.calender_marker_stroke,_alpha);
	}
	public int 标记圆圈的背景颜色(int _alpha){
		return changeAlpha(this.calender_marker_fill,_alpha);
	}
	public int 普通日期文字的颜色(int _alpha){
		return changeAlpha(this.calender_text_color,_alpha);
	}
	public int 周末日期文字的颜色(int _alpha){
		return changeAlpha(this.calender_weekend_text_color,_alpha);
	}
	public int 选中普通日期文字的颜色(int _alpha){
		return changeAlpha(this.calender_selected_text_color,_alpha);
	}
	public int 选中周末日期文字的颜色(int _alpha){
		return changeAlpha(this.calender_selected_weekend_text_color,_alpha);
	} 
	/**
	 * Fixed alpha of 0x30, which is 48 out of 255. It is used to fade the text of days that belong
	 * to a neighbouring month.
	 */
	public int GrayAlpha(){
		return 0x30;
	}
	
	
	
	
	
	
	
	
    public boolean isSingleWeekView() {
        return calender_view_single_week;
    }

    /**
     * Each read passes the current field as its default, so attributes left unset keep the values
     * above.
     */
    public void init(Context context, AttributeSet attrs) {
        // Values are resolved against the MothViewTheme styleable, so only attributes declared
        // there are read from attrs.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MothViewTheme);

        a.getInt(R.styleable.MothViewTheme_mvt00_reserved, -1);
        calender_view_single_week = a.getBoolean(R.styleable.MothViewTheme_mvt01_single_week, calender_view_single_week);
        calender_selected_text_color=a.getColor(R.styleable.MothViewTheme_mvt06_selected_text, calender_selected_text_color);
        calender_selected_weekend_text_color=a.getColor(R.styleable.MothViewTheme_mvt07_selected_weekend_text, calender_selected_weekend_text_color);
        calender_view_background = a.getColor(R.styleable.MothViewTheme_mvt02_background, calender_view_background);
        calender_view_title_background_color = a.getColor(R.styleable.MothViewTheme_mvt03_title_background, calender_view_title_background_color);
        calender_view_title_color = a.getColor(R.styleable.MothViewTheme_mvt04_title_color, calender_view_title_color);
        calender_today_marker_color = a.getColor(R.styleable.MothViewTheme_mvt05_today_marker, calender_today_marker_color);

        calender_marker_fill=a.getColor(R.styleable.MothViewTheme_mvt09_marker_fill, calender_marker_fill);
        calender_text_color=a.getColor(R.styleable.MothViewTheme_mvt10_text, calender_text_color);
        calender_weekend_text_color=a.getColor(R.styleable.MothViewTheme_mvt11_weekend_text, calender_weekend_text_color);
        calender_marker_text_color=a.getColor(R.styleable.MothViewTheme_mvt12_marker_text, calender_marker_text_color);
        calender_marker_weekend_text_color=a.getColor(R.styleable.MothViewTheme_mvt13_marker_weekend_text, calender_marker_weekend_text_color);
        
        // This has no default argument: an unset attribute gives an empty text, so the selector's
        // own per-state labels apply.
        calender_marker_text=a.getString(R.styleable.MothViewTheme_mvt14_marker_label);
        // getString returns null when the attribute is absent, and getSelectText calls length() on
        // this text, so null is replaced with an empty string.
        if(calender_marker_text == null)
            calender_marker_text = "";
    }
    
    
}
