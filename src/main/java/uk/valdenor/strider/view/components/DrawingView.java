/*
 * A touch-drawing view that paints the finger's path into an offscreen bitmap, records the touched
 * points in two parallel lists, and fades itself in and out around each stroke. A down or first
 * move starts a stroke by clearing the canvas and the points, and each later move extends the
 * path. Lifting commits the path to the bitmap, starts the fade-out and tells the hosting activity
 * that drawing has finished. The bitmap exists only after onSizeChanged has seen a non-zero size,
 * and clear does nothing before then.
 */
package uk.valdenor.strider.view.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import uk.valdenor.strider.model.DrawingModel;
import uk.valdenor.strider.view.activities.AddPaswordActivity;
import uk.valdenor.strider.view.activities.LockScreenActivity;
import uk.valdenor.strider.view.activities.PasswordDrawActivity;
import uk.valdenor.utils.Logger;

public class DrawingView extends View
{

	public int backgroundColor = 0;

	public Boolean enabled = true;

	// Paths

	public ArrayList<Float> touchPathX;
	/**
	 * Index i of each list holds one point, so both lists grow together. They are replaced, not
	 * emptied, on reset.
	 */
	public ArrayList<Float> touchPathY;

	// Animation
	public Boolean animatePathFlag = true;

	protected ObjectAnimator fadeOutAnimation;

	// Drawing canvas

	public Bitmap bitmapSource;
	protected Bitmap bitmap;
	protected Canvas canvas;

	protected Path path;
	public Paint paint;
	protected Paint bitmapPaint;
	protected BitmapShader bitmapShader;
	public Boolean useFinesse = false;

	protected Boolean touching = false;
	protected Context context;

	public DrawingView(Context c)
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
		// bitmapSource is read only here, so a newly set bitmap takes effect at the next
		// setupPaint, which clear and therefore every stroke start run. With a shader, the bitmap
		// supplies the stroke's pixels.
		if( bitmapSource != null )
		{
			Logger.log(getClass(), "setupPaint", "Setting bitmap for drawing paint");
			bitmapShader = new BitmapShader(bitmapSource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setColor(Color.WHITE);
			paint.setShader(bitmapShader);
		}
		float range = 20.0f;
		// The last column of each colour row subtracts 20 from that channel on the 0 to 255 scale,
		// darkening the stroke. For example, a channel of 129 becomes 109, and alpha is untouched.
		ColorMatrix cm = new ColorMatrix(new float[] { 1, 0, 0, 0, -range, 0, 1, 0, 0, -range, 0, 0,
				1, 0, -range, 0, 0, 0, 1, 0, });

		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Scales the model's size by screen density, so a size of 10 at density 2 gives 20.5 px.
		paint.setStrokeWidth(
				DrawingModel.drawingSize * this.getResources().getDisplayMetrics().density + 0.5f);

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

			// Integer division sets the width to an eighth of the view's width, e.g. 100 px for
			// 800 px. setupPaint restores the density-based width at the next clear, which
			// touch_start runs.
			paint.setStrokeWidth(w / 8);

			if( bitmap != null )
			{
				// Destroy any previous bitmap
				bitmap.recycle();
				bitmap = null;
			}
			// Create a bitmap and canvas to draw into
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Draw the line
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.drawPath(path, paint);
	}

	private void touch_start(float x, float y)
	{
		this.clear();
		// A one-pixel diagonal segment ending at the touch point leaves a visible dot for a tap
		// with no movement. The moveTo then starts the next lineTo from the point itself.
		path.moveTo(x - 1f, y - 1f);
		path.lineTo(x, y);
		path.moveTo(x, y);
		this.addTouchPoint(x, y);
	}

	private void touch_move(float x, float y)
	{
		if( this.useFinesse )
		{
			// Reads the last recorded point, which touch_start always adds. The midpoint is
			// recorded before the new point: a last point of (10,20) and a new point of (30,40)
			// record (20,30) and then (30,40).
			float previousX = this.touchPathX.get(this.touchPathX.size() - 1);
			float previousY = this.touchPathY.get(this.touchPathY.size() - 1);

			float finesseX = (previousX + x) / 2;
			float finesseY = (previousY + y) / 2;

			this.addTouchPoint(finesseX, finesseY);
		}
		path.lineTo(x, y);
		path.moveTo(x, y);

		this.addTouchPoint(x, y);
	}

	private void touch_up()
	{
		// commit the path to our offscreen
		if( this.canvas != null )
			this.canvas.drawPath(path, paint);
		// kill this so we don't double draw
		path.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( this.enabled )
		{
			float x = event.getX();
			float y = event.getY();

			switch( event.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					Logger.log(getClass(), "onTouchEvent", "TOUCH START : " + this.touching);
					this.touching = true;

					if( this.getParent() != null )
						this.getParent().requestDisallowInterceptTouchEvent(true);

					this.touch_start(x, y);
					invalidate();

					// ObjectAnimator and setAlpha need Honeycomb or later. Any running fade is
					// cancelled first, then the view jumps to transparent and fades back to opaque
					// over 200 ms.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
					{
						if( this.fadeOutAnimation != null )
						{
							this.fadeOutAnimation.cancel();
						}
						this.setAlpha(0.0f);
						this.fadeOutAnimation = ObjectAnimator.ofFloat(this, "alpha", 1f);
						this.fadeOutAnimation.setDuration(200);
						this.fadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{

							@Override
							public void onAnimationUpdate(ValueAnimator animation)
							{
								invalidate();
							}
						});

						this.fadeOutAnimation.start();
					}
					break;
				case MotionEvent.ACTION_MOVE:

					// A move that arrives while no stroke is active is treated as a stroke start,
					// repeating the down handling apart from the log and the version check.
					if( !this.touching )
					{
						this.touching = true;

						if( this.getParent() != null )
							this.getParent().requestDisallowInterceptTouchEvent(true);

						if( this.fadeOutAnimation != null )
						{
							this.fadeOutAnimation.cancel();
						}
						this.setAlpha(0.0f);
						this.fadeOutAnimation = ObjectAnimator.ofFloat(this, "alpha", 1f);
						this.fadeOutAnimation.setDuration(200);
						this.fadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
						{

							@Override
							public void onAnimationUpdate(ValueAnimator animation)
							{
								invalidate();
							}
						});
						this.fadeOutAnimation.start();
						this.touch_start(x, y);
						invalidate();
					}
					else
					{
						this.touch_move(x, y);
						invalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
					Logger.log(getClass(), "onTouchEvent", "TOUCH UP :" + this.touching);
					// touch_up commits the path to the bitmap before the fade-out starts and
					// before the hosting activity is notified.
					this.touching = false;
					this.touch_up();
					invalidate();

					this.animatePath();

					this.requestCalculations();
					break;
			}
			// Returns true while enabled, so the view keeps getting the rest of the gesture. When
			// disabled it returns false and the events pass on.
			return true;
		}
		return false;
	}

	/** Animate the canvas path */
	public void animatePath()
	{
		Logger.log(getClass(), "animatePath", "Animating paint: " + this.animatePathFlag);
		// When the flag is off, the view stays opaque after lifting; the next stroke start still
		// drops alpha to 0 and fades in.
		if( this.animatePathFlag )
		{
			this.fadeOutAnimation = ObjectAnimator.ofFloat(this, "alpha", 0.0f);
			this.fadeOutAnimation.setDuration(200);
			this.fadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{

				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					invalidate();
				}
			});

			this.fadeOutAnimation.start();
		}
	}

	/** Request calculations if needed */
	protected void requestCalculations()
	{
		Logger.log(getClass(), "requestCalculations", this.getContext().getClass().getName());
		// Matches the exact runtime class, so a subclass of these activities, or any other host,
		// gets no callback.
		if( this.getContext().getClass() == PasswordDrawActivity.class )
		{
			PasswordDrawActivity context = (PasswordDrawActivity)this.getContext();
			context.finishDrawing();
		}
		else if( this.getContext().getClass() == LockScreenActivity.class )
		{
			LockScreenActivity context = (LockScreenActivity)this.getContext();
			context.finishDrawing();
		}
		else if( this.getContext().getClass() == AddPaswordActivity.class )
		{
			AddPaswordActivity context = (AddPaswordActivity)this.getContext();
			context.finishDrawing();
		}
	}

	// Path calculations

	/** Add a touch point to the local path */
	protected void addTouchPoint(Float x, Float y)
	{
		this.touchPathX.add(x);
		this.touchPathY.add(y);
	}

	/** Clear all touch points from local path */
	protected void resetTouchPoint()
	{
		// New lists are created instead of calling clear(), so lists another object took from this
		// view keep their points.
		this.touchPathX = new ArrayList<Float>();
		this.touchPathY = new ArrayList<Float>();
	}

	/** Clear drawing canvas and touch points */
	public void clear()
	{
		Logger.log(getClass(), "clear", "Clearing canvas : " + this.canvas);
		if( this.canvas != null )
		{
			bitmap.eraseColor(this.backgroundColor);
			this.setupPaint();
			this.resetTouchPoint();
		}
	}
}
