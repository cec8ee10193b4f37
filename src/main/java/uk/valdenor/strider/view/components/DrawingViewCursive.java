/*
 * A touch-drawing view that turns finger movement into a ribbon whose width grows with speed and
 * whose edges lie across the direction of travel. A down event resets the path and the per-stroke
 * state. Each move appends a filled four-sided segment between the last and the new smoothed
 * positions. The whole stroke stays visible until the next down or clear, and nothing is painted
 * until the first down sets the drawing state.
 */
package uk.valdenor.strider.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import uk.valdenor.utils.Logger;

public class DrawingViewCursive extends View
{
	// Internal state

	protected final String drawingState = "DRAWING_STATE";
	/**
	 * onDraw compares this with drawingState. It takes that value on the first down and is never
	 * set back.
	 */
	protected String state = "";
	
	// Paths

	public ArrayList<Float> touchPathX;
	public ArrayList<Float> touchPathY;

	// Drawing canvas

	public int backgroundColor = Color.TRANSPARENT;

	public Bitmap bitmapSource;
	protected Bitmap bitmap;
	protected Canvas canvas;

	protected Path path;
	public Paint paint;
	protected Paint bitmapPaint;
	protected BitmapShader bitmapShader;

	protected Context context;

	// Cursive calculations

	double minThickness = 0.1;
	/**
	 * minThickness above is the smallest half-width, and thicknessFactor adds width per pixel of
	 * smoothed movement. The two smoothing factors set how far each step moves the position and
	 * the width toward their targets.
	 */
	double thicknessFactor = 0.8;
	double smoothingFactor = 0.2;
	double thicknessSmoothingFactor = 0.1;

	double startX;
	double startY = 0.0;

	double lastFingerX;
	double lastFingerY = 0.0;

	double smoothedFingerX;
	double smoothedFingerY = 0.0;

	double lastSmoothedFingerX;
	double lastSmoothedFingerY = 0.0;

	double fingerChangeVectorX;
	double fingerChangeVectorY = 0.0;

	double lastFingerChangeVectorX;
	double lastFingerChangeVectorY = 0.0;

	double lastThickness = 0.0;
	double lineRotation = 0.0;
	double lastRotation = 0.0;

	double sin0;
	double cos0;
	double sin1;
	double cos1;
	double l0Sin0;
	double l0Cos0;

	double l1Sin1;
	double l1Cos1 = 0.0;

	double dx;
	double dy = 0;

	double dist = 0;

	double lineThickness = 0.0;
	double targetLineThickness = 0.0;

	double controlX1;
	double controlY1;
	double controlX2;
	double controlY2 = 0.0;

	double controlVecX;
	double controlVecY = 0;
	
	int animateContor = 0;

	public DrawingViewCursive(Context c)
	{
		super(c);
		context = c;

		this.setupPaint();

		touchPathX = new ArrayList<Float>();
		touchPathY = new ArrayList<Float>();

		path = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

	}

	public void setupPaint()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF1F8193);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(12);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if( paint == null )
		{
			// Nothing else to do
			return;
		}

		// Setup a Path and Paint suitable for the View size
		if( w > 0 && h > 0 )
		{
			// Create a bitmap and canvas to draw into
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(this.state.equals(this.drawingState))
		{
			// Draw the line
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			canvas.drawPath(path, paint);
		}
	}

	private void touch_start(float x, float y)
	{
		path.reset();

		// Each stroke records its points in new lists, so lists saved from an earlier stroke keep
		// theirs
		touchPathX = new ArrayList<Float>();
		touchPathY = new ArrayList<Float>();
		touchPathX.add(x);
		touchPathY.add(y);

		// Smoothed finger position ( calculated )
		lastSmoothedFingerX = smoothedFingerX = lastFingerX = startX = x;

		// All four positions start at the touch point, so the first segment begins there. With
		// lastThickness at 0 that segment starts from a single point, and the starting
		// quarter-turn rotation makes its control points lean toward +x, since sin is 1 and cos is
		// 0.
		lastSmoothedFingerY = smoothedFingerY = lastFingerY = startY = y;

		// Current line thickness
		lastThickness = 0.0;
		// Current line rotation
		lastRotation = Math.PI / 2;

		// Change vector of previous line
		lastFingerChangeVectorY = 0.0;
		lastFingerChangeVectorX = 0.0;
	}

	private void drawPath(float x, float y)
	{
		touchPathX.add(x);
		touchPathY.add(y);

		fingerChangeVectorX = x - lastFingerX;
		fingerChangeVectorY = y - lastFingerY;

		// Exponential smoothing damps jitter: with a factor of 0.2, a smoothed x of 100 and a
		// finger at 150 give a new smoothed x of 110.
		smoothedFingerX += smoothingFactor * (x - smoothedFingerX);
		smoothedFingerY += smoothingFactor * (y - smoothedFingerY);

		dx = smoothedFingerX - lastSmoothedFingerX;
		dy = smoothedFingerY - lastSmoothedFingerY;

		dist = Math.sqrt(dx * dx + dy * dy);

		if(dist != 0)
		{
			// Adding a quarter turn to the heading gives the direction across the line, along
			// which both edges are offset. A zero step falls back to 0, which offsets along x.
			lineRotation = Math.PI / 2 + Math.atan2(dy, dx);
		}
		else
		{
			lineRotation = 0;
		}
		// Faster movement widens the line, but the width only eases toward the target. A step of
		// 10 gives a target of 8.1, and from 0 the width becomes 0.81.
		targetLineThickness = this.minThickness + this.thicknessFactor * dist;
		lineThickness = lastThickness + this.thicknessSmoothingFactor
				* (targetLineThickness - lastThickness);

		sin0 = Math.sin(lastRotation);
		cos0 = Math.cos(lastRotation);
		sin1 = Math.sin(lineRotation);
		cos1 = Math.cos(lineRotation);
		l0Sin0 = lastThickness * sin0;
		l0Cos0 = lastThickness * cos0;
		l1Sin1 = lineThickness * sin1;
		l1Cos1 = lineThickness * cos1;

		// lastRotation is the previous heading plus a quarter turn, so this vector points along
		// the previous heading and is a third of the step long. It bends the curves to follow that
		// heading.
		controlVecX = 0.33 * dist * sin0;
		controlVecY = -0.33 * dist * cos0;

		controlX1 = lastSmoothedFingerX + l0Cos0 + controlVecX;
		controlY1 = lastSmoothedFingerY + l0Sin0 + controlVecY;
		controlX2 = lastSmoothedFingerX - l0Cos0 + controlVecX;
		controlY2 = lastSmoothedFingerY - l0Sin0 + controlVecY;

		// Traces one closed shape: start at one edge of the old point, curve to the matching edge
		// of the new point, cross to its other edge, curve back, then close. The path is not reset
		// during a stroke, so segments accumulate and all are filled on each frame.
		path.moveTo((float)(lastSmoothedFingerX + l0Cos0), (float)(lastSmoothedFingerY + l0Sin0));
		path.quadTo((float)controlX1, (float)controlY1, (float)(smoothedFingerX + l1Cos1),
				(float)(smoothedFingerY + l1Sin1));
		path.lineTo((float)(smoothedFingerX - l1Cos1), (float)(smoothedFingerY - l1Sin1));
		path.quadTo((float)controlX2, (float)controlY2, (float)(lastSmoothedFingerX - l0Cos0),
				(float)(lastSmoothedFingerY - l0Sin0));
		path.lineTo((float)(lastSmoothedFingerX + l0Cos0), (float)(lastSmoothedFingerY + l0Sin0));

		// The new values become the starting edge of the next segment, so consecutive segments
		// share an edge and the ribbon has no gaps.
		lastSmoothedFingerX = smoothedFingerX;
		lastSmoothedFingerY = smoothedFingerY;
		lastRotation = lineRotation;
		lastThickness = lineThickness;
		lastFingerChangeVectorX = fingerChangeVectorX;
		lastFingerChangeVectorY = fingerChangeVectorY;

		lastFingerX = x;
		lastFingerY = y;

		this.invalidate();
	}

	private void touch_up()
	{
		path.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				this.getParent().requestDisallowInterceptTouchEvent(true);
				
				this.state = this.drawingState;
				
				this.touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:

				this.drawPath(x, y);
				break;
			case MotionEvent.ACTION_UP:
				// Lifting only redraws; the path is kept, so the stroke stays on screen.
				this.invalidate();
				break;
		}
		return true;
	}

	/** Clear drawing canvas and current path */
	public void clear()
	{
		Logger.log(getClass(), "clear", "Clearing canvas : " + this.canvas);
		if( this.canvas != null )
		{
			this.path.reset();

			// Wipes the bitmap drawn beneath the path in onDraw; the path reset above removes the
			// stroke itself.
			bitmap.eraseColor(this.backgroundColor);
			this.setupPaint();
			this.invalidate();
		}
	}
}
