package Calendar.datepicker.bizs.decors;

import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 绘制控制接口
 */
public interface CalendarItemAdapter {
    /**
     * 下一个状态
     */
    DateItemInfo.SelectState NextState(DateItemInfo.SelectState _state);
    /**
     * 控制绘制情况。
     * @param style 画笔类型
     * @param canvas 画布
     * @param rect 可绘制的矩形范围
     * @param circleRadius 日期气泡的直径
     * @param info 日历相关信息
     */
    public void onDraw(Paint style, Canvas canvas, final Rect rect, float circleRadius, DPInfo info);
}
