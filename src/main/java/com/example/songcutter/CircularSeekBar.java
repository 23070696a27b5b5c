/*
 * Draws a ring-shaped range selector on a black background and turns drags of its two thumbs into
 * a start and end time within a song length. The white track covers 300 degrees with a gap at the
 * top, and the red arc between the thumbs marks the chosen range. onMeasure rebuilds the geometry
 * through init, and onDraw stores each thumb's centre. onTouchEvent hit-tests against those stored
 * centres, then moves the angle of the thumb being held. After a move, calculateProgress turns
 * both angles into seconds and the listener receives them.
 */
package com.example.songcutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.rennotec.songcutter.R;

public class CircularSeekBar extends ImageView {
	private float radius, halfHeight, halfWidth;
	private Paint paint, textPaint;
	private RectF rectf;
	private int height, width;
	Handler h;

	public CircularSeekBar(Context context) {
		super(context);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

		// Geometry depends on the measured size, so it is rebuilt from the size just measured
		// once that has a height.
		if (height > 0)
		{
			init();
		}
	}

	/**
	 * Scales by the physical horizontal dpi over 160, so 2 dp on a screen with xdpi 320 becomes 4
	 * px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(dpToPx(2));


		halfWidth = width/2;
		halfHeight = height/2;

		// Pulls the rim in from the edge by the thumb width over 1.7, so thumbs drawn on it stay
		// mostly inside the view; a 400 px wide view with a 40 px thumb gives 200 - 23.5 = 176.5
		// px.
		radius = (float) (halfWidth - thumb.getWidth()/1.7);
		rectf = new RectF(halfWidth - radius, halfHeight - radius, halfWidth + radius, halfHeight + radius);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(dpToPx(40));
		// context stays null until setContext is called, which happens after the constructors, so
		// the font only takes effect on a later init, such as one from onMeasure.
		if (context != null){
			textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "segoeuil.ttf"));
		}

	}

	private Bitmap
	thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.scrubber_normal),
	thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.scrubber_pressed),
	secondThumb = thumbNormal,
	thumb = thumbNormal;

	/**
	 * Angles use the canvas convention, with 0 at three o'clock rising clockwise; 240 and -60 are
	 * the two ends of the track, and values between them are selectable.
	 */
	private double
	startAngle = 240,
	endAngle = -60,
	startProgress = 0,
	endProgress = 0;
	
	private double fullProgress = 0;
	private int thumbHalfWidth = thumb.getWidth()/2;
	private float	x1 = 0,
	y1 = 0,
	x2 = 0,
	y2 = 0;
	/**
	 * 0 means no thumb is held, 1 the start thumb and 2 the end thumb.
	 */
	private int selectedThumb = 0;
	private String textInCircle = "";
	Context context = null;
	
	public void setContext(Context cntx){
		context = cntx;
	}
	
	/**
	 * Sets both the length and endProgress, then recomputes both progress values from the current
	 * angles; with the thumbs at their ends this gives 0 and the full length.
	 */
	public void setFullProgress(double value){
		fullProgress = value;
		endProgress = value;
		calculateProgress();
	}
	
	public void setTextInCircle(String text){
		textInCircle = text;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		paint.setColor(Color.WHITE);
		canvas.drawArc(rectf, -60, 300, false, paint);

		// Centres are kept in fields because onTouchEvent hit-tests against the positions from the
		// last drawn frame.
		x1 = (float) (halfWidth + radius * Math.cos(Math.toRadians(startAngle)));
		y1 = (float) (halfHeight + radius * Math.sin(Math.toRadians(startAngle)));
		canvas.drawBitmap(thumb, x1 - thumbHalfWidth, y1 - thumbHalfWidth, paint);

		x2 = (float) (halfWidth + radius * Math.cos(Math.toRadians(endAngle)));
		y2 = (float) (halfHeight + radius * Math.sin(Math.toRadians(endAngle)));
		canvas.drawBitmap(secondThumb, x2 - thumbHalfWidth, y2 - thumbHalfWidth, paint);

		paint.setColor(Color.parseColor("#e2231a"));
		// The stroke is widened by 2 dp for the red arc and narrowed again afterwards; without
		// that reset the stroke would grow on every frame.
		paint.setStrokeWidth(paint.getStrokeWidth() + dpToPx(2));
		// The sweep is negative while the end angle is below the start, so the arc runs
		// counter-clockwise from the start thumb; at 240 and -60 it sweeps -300 and covers the
		// whole track.
		canvas.drawArc(rectf, (float) startAngle, (float) (endAngle - startAngle), false, paint);
		paint.setStrokeWidth(paint.getStrokeWidth() - dpToPx(2));
		paint.setColor(Color.WHITE);
		
		if (!"".equals(textInCircle))
			canvas.drawText(textInCircle, (float)(halfWidth - textPaint.measureText(textInCircle)/1.7), halfHeight + dpToPx(15), textPaint);
		
	}

	private SeekBarChangeListener scl;

	public void setSeekBarChangeListener(SeekBarChangeListener scl) {
		this.scl = scl;
	}

	interface SeekBarChangeListener {
		public void SeekBarValueChanged(double startProgress, double endProgress);
	}

	private double getTouchDegrees(float xPos, float yPos) {

		float x = xPos - halfWidth;
		float y = yPos - halfHeight;

		// atan2 measures from three o'clock with y pointing down; adding 90 moves zero to the top,
		// so a touch straight above the centre gives 0 and one to its right gives 90.
		double angle = Math.toDegrees(Math.atan2(y, x)) + 90;

		if(angle < 0){
			angle += 360;
		}
		if (angle > 360){
			angle -= 360;
		}
		return angle;
	}

	private boolean enabled = true;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled){
			int mx = (int) event.getX();
			int my = (int) event.getY();
	
			switch (event.getAction()) {
	
			case MotionEvent.ACTION_DOWN:
				// Each test is a square one thumb wide around the last drawn centre; when both
				// squares hold the touch, the end thumb wins because it is tested second.
				if(mx >= x1 - thumbHalfWidth && mx <= x1 + thumbHalfWidth && my >= y1 - thumbHalfWidth && my <= y1 + thumbHalfWidth){
					selectedThumb = 1;
					thumb = thumbPressed;
				}
				if(mx >= x2 - thumbHalfWidth && mx <= x2 + thumbHalfWidth && my >= y2 - thumbHalfWidth && my <= y2 + thumbHalfWidth){
					selectedThumb = 2;
					secondThumb = thumbPressed;
				}
				break;
	
			case MotionEvent.ACTION_MOVE:
	
				if (selectedThumb == 1){
					startAngle = getTouchDegrees(mx, my);
					
					// Touch angles run clockwise from 0 at the top, so 30 to 330 is the track;
					// dragging the start thumb below 30 hands the drag to the end thumb and parks
					// the start at its limit.
					if (startAngle > 330) startAngle = 330;
					if (startAngle < 30) { 
						selectedThumb = 2;
						startAngle = 330;
					}
					// Subtracting 90 turns a touch angle back into a canvas angle, so 330 becomes
					// 240 and 30 becomes -60.
					startAngle -= 90;
					// Once the start passes the end, the end thumb takes over; because the next
					// block is a separate if, it runs in this same event with the same touch.
					if(startAngle < endAngle){
						selectedThumb = 2;
					}
				}
	
				if (selectedThumb == 2){
					endAngle = getTouchDegrees(mx, my);

					if (endAngle > 330){
						selectedThumb = 1;
						endAngle = 30;
					}
					if (endAngle < 30) endAngle = 30;
					
					endAngle -= 90;
	
					if(startAngle < endAngle){
						selectedThumb = 1;
					}
				}
	
				// Progress is only computed when a listener is set; without one, startProgress and
				// endProgress keep their earlier values.
				invalidate();
				if (scl != null){
					calculateProgress();
					scl.SeekBarValueChanged(startProgress, endProgress);
				}
				break;
	
			case MotionEvent.ACTION_UP:
				// Releasing lets go of the thumb, so a later drag off the thumbs moves neither.
				selectedThumb = 0;
				thumb = thumbNormal;
				secondThumb = thumbNormal;
				invalidate();
			}
		}
		return true;
	}

	// The arc spans 300 degrees: angle 240 maps to the song start, -60 to its end
	private void calculateProgress(){
		// Example: with fullProgress 200 s, a start angle of 90 gives 200 - 200*150/300 = 100 s.
		startProgress = fullProgress - fullProgress*(startAngle + 60)/300;
		endProgress = fullProgress - fullProgress*(endAngle + 60)/300;
	}
	
	@Override
	public void setEnabled(boolean enabled){
		// Only records the flag read by onTouchEvent; while it is false, touches are consumed but
		// change nothing.
		this.enabled = enabled;
	}
	
	public void refresh(){
		// Only the angles are reset; the progress values change on the next setFullProgress or
		// drag.
		startAngle = 240;
		endAngle = -60;
		invalidate();
	}
	
	public double getFullProgress(){
		return fullProgress;
	}
}
