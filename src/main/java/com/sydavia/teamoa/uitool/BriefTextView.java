/*
 * Draws a fixed statistics card on a canvas: a large value with a unit label and stage line, a
 * second heading, and three columns of sub-item names over sub-item values. Callers fill the texts
 * through setText keyed by the int property constants. onMeasure derives every text size from the
 * measured height, and onDraw places each line at a fixed fraction of the view height. When an
 * edit panel is attached, onDraw leaves out the value block, shows "??" for the sub-item values,
 * positions the panel at the second heading and draws nothing unless the view is at least two
 * thirds of the screen height.
 */
package com.sydavia.teamoa.uitool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.statistic.StatisticInfoEditView;

public class BriefTextView extends View {

    private static final String TAG = "BriefTextView";
    /**
     * Property keys shared by setText and setTextSize; any other int is ignored by both.
     */
    public static final int TITLE = 1;
    public static final int VALUE = 2;
    public static final int VALUE_LABEL = 3;
    public static final int VALUE_STAGE = 4;
    public static final int TITLE2 = 5;
    public static final int SUB_ITEM_NAME1 = 6;
    public static final int SUB_ITEM_NAME2 = 7;
    public static final int SUB_ITEM_NAME3 = 8;
    public static final int SUB_ITEM_VALUE1 = 9;
    public static final int SUB_ITEM_VALUE2 = 10;
    public static final int SUB_ITEM_VALUE3 = 11;

    /**
     * Texts start empty, so lines not yet set draw as nothing rather than failing on null.
     */
    private String title = "";
    private String value = "";
    private String valueLabel = "";
    private String valueStage = "";
    private String title2 = "";

    private String subItemName1 = "";
    private String subItemName2 = "";
    private String subItemName3 = "";

    private String subItemValue1 = "";
    private String subItemValue2 = "";
    private String subItemValue3 = "";

    /**
     * Sizes in pixels, recomputed from the height on each onMeasure.
     */
    private float titleTextSize;
    private float valueTextSize;
    private float valueLabelTextSize;
    private float valueStageTextSize;
    private float title2TextSize;

    private float subItemNameTextSize;
    private float subItemValueTextSize;


    private Typeface typeface;

    protected Paint mPaint;

    private int mPrimaryColor, mSecondColor;

    /**
     * Null selects the normal display; a panel set through setEditInfoPanel switches onDraw to the
     * edit layout.
     */
    StatisticInfoEditView mInfoEditPanel = null;
    int mPanelPosition = 0;

    public BriefTextView(Context context) {
        super(context);
        initBriefTextView(context);
    }

    public BriefTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBriefTextView(context);
    }

    public BriefTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBriefTextView(context);
    }

    protected void initBriefTextView(Context context){
        // The asset font and green colours serve only the layout editor; at runtime the block
        // below replaces them with the app font and the resource colours.
        typeface = Typeface.createFromAsset(context.getAssets(), "robotothin.ttf");

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPrimaryColor = Color.GREEN;
        mSecondColor = Color.GREEN;

        if (!isInEditMode()) {
            typeface = ShadingApp.Instance.mFontFace;
            ShadingApp.setDefaultFont(mPaint);
            mPrimaryColor = context.getResources().getColor(R.color.统计界面文本_亮色);
            mSecondColor = context.getResources().getColor(R.color.统计界面文本_暗色);
        }
    }


    @Override
    protected int getSuggestedMinimumHeight() {
        // View.onMeasure falls back to these 400x200 dp sizes, converted to pixels, when the
        // parent leaves a dimension unspecified.
        int defaultHeight = (int) DataHelper.convertDpToPixel(getContext(), 200);
        return defaultHeight;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        int defaultWidth = (int) DataHelper.convertDpToPixel(getContext(), 400);
        return defaultWidth;
    }

    /**
     * A non-null panel turns off the value block in onDraw and makes the sub-item values show
     * "??".
     */
    public void setEditInfoPanel(StatisticInfoEditView _panel, int pos) {
        mPanelPosition = pos;
        mInfoEditPanel = _panel;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentHeight = getMeasuredHeight();
        getMeasuredWidth();

        double ratioValueStage  = 0.045;
        double ratioTitle2      = 0.031;
        double ratioSubItemName = 0.025;
        double ratioSubItemValue= 0.04;
        double ratioValueLabel  = 0.031;


        // Each size is a fixed share of the measured height, truncated to whole pixels; for a
        // height of 1000 px the value gets (int)(1000*0.114*1.3) = 148 and the sub-item names get
        // 25. Sizes passed to setTextSize last only until the next measure pass.
        titleTextSize         = (int)(parentHeight * 0.036 * 0.75);
        valueLabelTextSize    = (int)(parentHeight * ratioValueLabel);
        valueTextSize         = (int)(parentHeight * 0.114 * 1.3);
        valueStageTextSize    = (int)(parentHeight * ratioValueStage);
        title2TextSize        = (int)(parentHeight * ratioTitle2);
        subItemNameTextSize   = (int)(parentHeight * ratioSubItemName);
        subItemValueTextSize  = (int)(parentHeight * ratioSubItemValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The value block and the real sub-item values appear only when no edit panel is attached.
        boolean isDrawValue = mInfoEditPanel == null;
        int w = getWidth();
        int h = getHeight();

        // The full layout is only drawn in edit mode when the view is tall enough
        if (isDrawValue || h >= ShadingApp.mScreenHeight * 2 / 3) {
            // Middle lines sit at fixed fractions of the height; for h = 1000 the value is centred
            // at 210 px and the sub-item values at 750 px.
            float valueMiddleLine        = h * 0.210f;
            float valueStageMiddleLine   = h * 0.350f;
            float title2MiddleLine       = h * 0.600f;
            float subItemTitleMiddleLine = h * 0.69f;
            float subItemValueMiddleLine = h * 0.750f;

            Rect  box   = new Rect();

            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(mPrimaryColor);

            if (isDrawValue) {
                mPaint.setTextSize(valueTextSize);
                // The value alone uses the thin typeface, and the paint's previous typeface is
                // restored right after so later lines keep the default font.
                Typeface backup = mPaint.getTypeface();
                mPaint.setTypeface(typeface);
                FontMetrics fm       = mPaint.getFontMetrics();
                float       textBase = getMiddleOffset(fm);
                canvas.drawText(value, w / 2, valueMiddleLine - textBase, mPaint);
                // 绘制数值单位
                mPaint.setTypeface(backup);
                // Bounds of the value text at the value size must be taken before the size
                // changes, because they place the unit label.
                mPaint.getTextBounds(value, 0, value.length(), box);
                mPaint.setTextSize(valueLabelTextSize);
                fm = mPaint.getFontMetrics();
                float textHeight = fm.descent - fm.ascent;
                textBase = getMiddleOffset(fm);
                // Raises the line by half the value's glyph height, then lowers it by half the
                // label's line height, so the label's top sits level with the top of the value.
                // The (box.bottom - box.top) / 2 step is integer division.
                valueMiddleLine -= (box.bottom - box.top) / 2;
                valueMiddleLine += textHeight / 2.0f;
                // With centre alignment, (box.right + w - box.left) / 2 is the right edge of the
                // centred value when box.left is 0. Adding the label width leaves a gap of half
                // that width: for w = 600, a box of 0..200 and a label 40 wide, x = 440, so the
                // label spans 420..460 beside the value edge at 400.
                canvas.drawText(valueLabel, (box.right + w - box.left) / 2 + mPaint.measureText(valueLabel), valueMiddleLine - textBase, mPaint);

                mPaint.setTextSize(valueStageTextSize);
                // Fake bold is set only for the stage line and cleared at once, so later lines are
                // drawn without it.
                mPaint.setFakeBoldText(true);
                fm       = mPaint.getFontMetrics();
                textBase = getMiddleOffset(fm);
                canvas.drawText(valueStage, w / 2, valueStageMiddleLine - textBase, mPaint);
                mPaint.setFakeBoldText(false);
            }

            mPaint.setTextSize(title2TextSize);
            FontMetrics fm       = mPaint.getFontMetrics();
            float       textBase = getMiddleOffset(fm);
            canvas.drawText(title2, w / 2, title2MiddleLine - textBase, mPaint);

            // The panel is moved to the second heading's middle line, and its title is given the
            // same size as that heading.
            if (null != mInfoEditPanel) {
                mInfoEditPanel.setLocation(title2MiddleLine);
                ShadingApp.Instance.setTextSize(title2TextSize,mInfoEditPanel.mTitle);
            }

            mPaint.setTextSize(subItemValueTextSize);
            fm       = mPaint.getFontMetrics();
            textBase = getMiddleOffset(fm);
            String _vTemp = subItemValue1;
            if (!isDrawValue)
                _vTemp = "??";
            // The three columns are centred at w/6, w/2 and 5w/6 using integer division; for w =
            // 600 these are 100, 300 and 500.
            canvas.drawText(_vTemp, w / 6, subItemValueMiddleLine - textBase, mPaint);

            mPaint.setTextSize(subItemValueTextSize);
            fm       = mPaint.getFontMetrics();
            textBase = getMiddleOffset(fm);
            _vTemp = subItemValue2;
            if (!isDrawValue)
                _vTemp = "??";
            canvas.drawText(_vTemp, w / 2, subItemValueMiddleLine - textBase, mPaint);

            mPaint.setTextSize(subItemValueTextSize);
            fm       = mPaint.getFontMetrics();
            textBase = getMiddleOffset(fm);
            _vTemp = subItemValue3;
            if (!isDrawValue)
                _vTemp = "??";
            canvas.drawText(_vTemp,  5 * w / 6, subItemValueMiddleLine - textBase, mPaint);

            // Names under the values use the secondary colour; everything drawn before this uses
            // the primary one.
            mPaint.setColor(mSecondColor);

            mPaint.setTextSize(subItemNameTextSize);
            fm       = mPaint.getFontMetrics();
            textBase = getMiddleOffset(fm);
            canvas.drawText(subItemName1, w / 6, subItemTitleMiddleLine - textBase, mPaint);

            mPaint.setTextSize(subItemNameTextSize);
            fm       = mPaint.getFontMetrics();
            textBase = getMiddleOffset(fm);
            canvas.drawText(subItemName2, w / 2, subItemTitleMiddleLine - textBase, mPaint);

            mPaint.setTextSize(subItemNameTextSize);
            fm       = mPaint.getFontMetrics();
            textBase = getMiddleOffset(fm);
            canvas.drawText(subItemName3,  5 * w / 6, subItemTitleMiddleLine - textBase, mPaint);
        }
    }

    private int getMiddleOffset(FontMetrics fm) {
        // Returns the distance from the baseline to the text's vertical middle (negative, since
        // ascent is negative). For ascent -30 and descent 10 it gives -30 + 20 = -10, so drawing
        // at middleLine - (-10) puts the baseline 10 px below the middle line and centres the text
        // on it.
        return (int)(fm.ascent + (fm.descent - fm.ascent) / 2.0f);
    }

    /**
     * Texts are only stored; nothing here calls invalidate, so a change shows on the next draw.
     */
    public void setText(int property, String value) {
        switch (property) {
            case TITLE:
                title = value;
                break;
            case VALUE:
                this.value = value;
                break;
            case VALUE_LABEL:
                this.valueLabel = value;
                break;
            case VALUE_STAGE:
                this.valueStage = value;
                break;
            case TITLE2:
                this.title2 = value;
                break;
            case SUB_ITEM_NAME1:
                subItemName1 = value;
                break;
            case SUB_ITEM_NAME2:
                subItemName2 = value;
                break;
            case SUB_ITEM_NAME3:
                subItemName3 = value;
                break;
            case SUB_ITEM_VALUE1:
                subItemValue1 = value;
                break;
            case SUB_ITEM_VALUE2:
                subItemValue2 = value;
                break;
            case SUB_ITEM_VALUE3:
                subItemValue3 = value;
                break;
            default:
                break;
        }
    }

    public void setTextSize(int property, float value) {
        switch (property) {
            case TITLE:
                titleTextSize = value;
                break;
            case VALUE:
                valueTextSize = value;
                break;
            case VALUE_LABEL:
                valueLabelTextSize = value;
                break;
            case VALUE_STAGE:
                valueStageTextSize = value;
                break;
            case TITLE2:
                title2TextSize = value;
                break;
            // The three name keys share one size, and the three value keys below share another, so
            // setting any one of them changes its whole row.
            case SUB_ITEM_NAME1:
                subItemNameTextSize = value;
                break;
            case SUB_ITEM_NAME2:
                subItemNameTextSize = value;
                break;
            case SUB_ITEM_NAME3:
                subItemNameTextSize = value;
                break;
            case SUB_ITEM_VALUE1:
                subItemValueTextSize = value;
                break;
            case SUB_ITEM_VALUE2:
                subItemValueTextSize = value;
                break;
            case SUB_ITEM_VALUE3:
                subItemValueTextSize = value;
                break;
            default:
                break;
        }
    }

    /**
     * Primary colour is used for the value, stage, second heading and sub-item values; the
     * secondary colour is used for the sub-item names.
     */
    public void setTextColor(int primaryColor, int secondColor) {
        mPrimaryColor = primaryColor;
        mSecondColor = secondColor;
    }

}
