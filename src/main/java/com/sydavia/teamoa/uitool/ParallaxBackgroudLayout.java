package com.sydavia.teamoa.uitool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.sydavia.teamoa.R;

/**
 * Layout that crossfades the five page drawables and draws on top of them a bitmap panned in step
 * with ViewPager scrolling. The host must forward onPageScrolled; nothing else moves the
 * background.
 */
public class ParallaxBackgroudLayout extends LinearLayout {

	private static final String TAG = "ParallaxBackgroudLayout";
	/** Fit width scaling, the image will fit the screen width and is scrolled as you swipe */
	public static final int FIT_WIDTH = 0;
	/** Fit height scaling, the image will fit the screen height and is scrolled as you swipe */
	public static final int FIT_HEIGHT = 1;

	public static final float OVERLAP_FULL = 1f;
	public static final float OVERLAP_HALF = 0.5f;
	public static final float OVERLAP_QUARTER = 0.25f;

	private static final float CORRECTION_PERCENTAGE = 0.01f;

	private Rect source, destination;

	private int scaleType;

	private int chunkWidth, projectedWidth;

	private float overlap;

	public Bitmap mBitmapBackground;

	private int mCount = 5;

	private ViewPager.OnPageChangeListener secondOnPageChangeListener;

	private int currentDrawableIndex;
	private float currentDrawableOffset;



	private Paint  mBgPaint;
	private int    mBgAlpha;
	private BitmapDrawable mBgDrawables[];

	private Rect 	drawableRect;

	/**
	 * Instantiates a new parallax background layout.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ParallaxBackgroudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ParallaxBackgroudLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Instantiates a new parallax background layout.
	 * 
	 * @param context
	 */
	public ParallaxBackgroudLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Initializes the view.
	 * 
	 * @param context
	 */
	private void init(Context context) {
		source = new Rect();
		destination	= new Rect();

		mBgPaint = new Paint();
		mBgAlpha = 255;
		scaleType = FIT_HEIGHT;
		overlap = OVERLAP_HALF;	
		// Layouts skip onDraw by default. Without this call, neither the background nor the panned
		// bitmap is ever painted.
		setWillNotDraw(false);

		mBgDrawables = new BitmapDrawable[5];
		mBgDrawables[0] =	(BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_statics_page1);
		mBgDrawables[1] =	(BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_statics_page2);
		mBgDrawables[2] =	(BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_statics_page3);
		mBgDrawables[3] =	(BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_statics_page4);
		mBgDrawables[4] =	(BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_statics_page5);
		
		// Every page drawable is drawn with the first one's intrinsic size as its source
		// rectangle.
		drawableRect = new Rect(0,0,mBgDrawables[0].getIntrinsicWidth(),mBgDrawables[0].getIntrinsicHeight());

		mBitmapBackground		= BitmapFactory.decodeResource(getResources(), R.drawable.bg_statics_page_data);		

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the vertical bounds are set here. left and right come from onPageScrolled, so the
		// destination stays empty until the first scroll callback.
		destination.top = 0;
		destination.bottom = h;

		if(mBitmapBackground!=null)
			calculateParallaxParameters();
	}


	/**
	 * Calculates all the needed parameters for the parallax effect.
	 */
	private void calculateParallaxParameters() {

		Bitmap bitmap = mBitmapBackground;

		if ((bitmap == null || source == null)) {
			return;
		}

		if (bitmap.getWidth() < this.getWidth()
				&& bitmap.getWidth() < bitmap.getHeight()
				&& scaleType == FIT_HEIGHT) {
			Log.w(ParallaxViewPager.class.getName(), "Invalid bitmap bounds for the current device, parallax effect will not work.");
		}

		// Equal heights (ratio 1) still need the source rows and chunk widths worked out below.
		float ratio = (float) this.getHeight() / bitmap.getHeight();

		// Calculate the bitmap's source rectangle in pixels
		switch (scaleType) {
		case FIT_WIDTH: {
			// calculating vertical offset
			source.top = (int)((bitmap.getHeight() - bitmap.getHeight() / ratio) / 2f);
			source.bottom = bitmap.getHeight() - source.top;
			//calculating chunks and projected widths
			chunkWidth = (int) ((Math.ceil((float)bitmap.getWidth() / (mCount)) * (1 - CORRECTION_PERCENTAGE)));
			projectedWidth = chunkWidth;
			break;
		}
		case FIT_HEIGHT:
		default: {
			source.top = 0;
			source.bottom = bitmap.getHeight();
			// For a 1080x1920 view and a 3000x1600 bitmap, ratio is 1.2 and projectedWidth is 900.
			// chunkWidth is then ceil(2100/5*0.5) = 210, times 0.99, which gives 207 bitmap px per
			// page.
			projectedWidth = (int) Math.ceil(this.getWidth() / ratio);
			//calculating chunks and projected widths
			chunkWidth = (int) (Math.ceil((float)(bitmap.getWidth() - projectedWidth) / (mCount) * overlap) * (1 - CORRECTION_PERCENTAGE));
			break;
		}
		}
	}

	/**
	 * Sets the scale type. Must be one of FIT_WIDTH or FIT_HEIGHT.
	 * 
	 * @param newType
	 */
	public void setScaleType(int newType) {
		if (newType == FIT_WIDTH || newType == FIT_HEIGHT) {
			scaleType = newType;
		} else {
			throw new IllegalArgumentException("Illegal argument: scaleType must be FIT_WIDTH or FIT_HEIGHT");
		}
	}

	/**
	 * Sets the chunk overlap percentage with 0 &lt; percentage &lt; 1.
	 * @param percentage
	 */
	public void setOverlapPercentage(float percentage) {
		if (percentage > 0 && percentage < 1) {
			overlap = percentage;
		} else {
			throw new IllegalArgumentException("Illegal argument: percentage must be between 0 and 1");
		}
	}

	public void invalidateParallaxParameters() {
		calculateParallaxParameters();
	}


	protected void onPaint(Canvas canvas,int currentImageId,float currentOffset){
		Bitmap bitmap = mBitmapBackground;

		if(bitmap==null) return;
		
		mBgAlpha = 180;

		int startImgIndex = currentImageId;
		int endImgIndex = startImgIndex+1;                   // !循环模式		
		if(startImgIndex==mCount-1)
			endImgIndex = 0;
		
		// The outgoing page fades from alpha 180 as the incoming one fades in; at offset 0.25 they
		// get 135 and 45. The panned bitmap is then drawn on top at full alpha.
		mBgPaint.setAlpha((int)(mBgAlpha*(1-currentDrawableOffset)));
		canvas.drawBitmap(mBgDrawables[startImgIndex % mBgDrawables.length].getBitmap(), drawableRect, destination, mBgPaint);
		
		mBgPaint.setAlpha((int)(mBgAlpha*currentOffset));
        canvas.drawBitmap(mBgDrawables[endImgIndex % mBgDrawables.length].getBitmap(), drawableRect, destination, mBgPaint);
		
		mBgPaint.setAlpha(255);
		canvas.drawBitmap(bitmap, source, destination, mBgPaint);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		onPaint(canvas,currentDrawableIndex,currentDrawableOffset);
	}

	/**
	 * Frees the background drawable.
	 */
	public void freeBackground() {
		// Afterwards onPaint returns early, so the page drawables stop being painted as well.
		if (mBitmapBackground != null) {
			if (!mBitmapBackground.isRecycled()) {
				mBitmapBackground.recycle();
			}

			mBitmapBackground = null;
		}
	}

	public void drawBackgroudToCanvas(Canvas canvas){
		onPaint(canvas,currentDrawableIndex,currentDrawableOffset);
	}

	/**
	 * Adds an extra listener to OnPageChangeListener.
	 * 
	 * @param listener
	 */
	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Only one extra listener is kept; a later call replaces the earlier one.
		secondOnPageChangeListener = listener;
	}


	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		return mCount;
	}
	
	/**
	 * Sets the count.
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		// Nothing is recomputed here; call invalidateParallaxParameters afterwards. onPaint
		// indexes the five page drawables by page position, the sixth page taking the first again.
		mCount = count;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		Bitmap bitmap = mBitmapBackground;


		currentDrawableIndex = position;
		currentDrawableOffset =  positionOffset;

		if (bitmap != null) {

			int takenSpace = chunkWidth;

			// The window starts at (position+offset)*chunkWidth and is padded by 1% of a chunk on
			// each side. With chunk 207, projected width 900, position 1 and offset 0.5, the
			// source spans 308..1213.
			source.left = (int) Math.floor((position + positionOffset - CORRECTION_PERCENTAGE) * takenSpace);
			source.right = (int) Math.ceil((position + positionOffset + CORRECTION_PERCENTAGE) * takenSpace + projectedWidth);

			destination.left = 0;
			destination.right = this.getWidth();

			invalidate();			
		}

		if (secondOnPageChangeListener != null) { // make sure the user also gets the event
			secondOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}
	
}
