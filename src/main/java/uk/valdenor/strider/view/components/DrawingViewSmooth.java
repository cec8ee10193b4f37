/*
 * A finger-drawing surface: touches build a Path, and onDraw paints an off-screen bitmap first and
 * the live path on top of it. onSizeChanged creates that bitmap and its Canvas at the view's size.
 * Each move rebuilds the stroke from every point seen so far, using quadratic curves between
 * midpoints of every smoothAff-th sample. Lifting the finger resets the path. Only the ACTION_DOWN
 * point of each stroke goes into the public touchPathX/touchPathY lists. clear erases the bitmap
 * to backgroundColor and resets the paint and those lists.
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

public class DrawingViewSmooth extends View 
{
	protected Path path;
	public Paint paint;
	protected Bitmap bitmap;
	protected Canvas canvas;
	protected Paint bitmapPaint;
	protected Context context;
	
	protected ArrayList<Float> pathXList;
	protected ArrayList<Float> pathYList;
	public ArrayList<Float> touchPathX; 
	public ArrayList<Float> touchPathY; 
	
	public int backgroundColor = Color.TRANSPARENT;
	public Bitmap bitmapSource;
	protected BitmapShader bitmapShader;
	
	/**
	 * Sampling stride for smoothing: with 4, the samples at indices 0, 4, 8 and so on become curve
	 * anchors and control points.
	 */
	protected final int smoothAff = 4;
	
    public DrawingViewSmooth(Context c) 
    {
        super(c);
        
        context = c;
        
        setupPaint();
    	
        touchPathX = new ArrayList<Float>(); 
    	touchPathY = new ArrayList<Float>(); 
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }
    
    public void setupPaint()
    {
    	paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xF87217AA);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(48);
    }
    
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	super.onSizeChanged(w, h, oldw, oldh);

    	if (paint != null && w > 0 && h > 0)
    	{
	    	paint.setStrokeWidth(48);

	    	// A new bitmap is made on every size change, so anything drawn into the old one is
	    	// lost.
	    	bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    	canvas = new Canvas(bitmap);
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        
        // bitmap is only set by onSizeChanged with a positive size, so a draw before that has no
        // bitmap. It is drawn first so the path appears above it.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }
    
    private void touch_start(float x, float y) 
    {
    	// Each stroke starts fresh lists. touch_move appends to them, so it depends on touch_start
    	// having run first.
    	pathXList = new ArrayList<Float>(); 
    	pathYList = new ArrayList<Float>(); 
    	
        path.reset();
        path.moveTo(x, y);
    }
    
    private void touch_move(float x, float y) 
	{
        pathXList.add(x);
        pathYList.add(y);
        
        // Zero acts as the marker for "no previous midpoint yet".
        float previousX = 0f;
        float previousY = 0.0f;

    	// Smooth the stroke with quadratic curves through the midpoints of every smoothAff-th point
    	for (int i = smoothAff; i < pathXList.size(); i++)
    	{
    		// With nine samples p0 to p8: at i=4 the path moves to p0 and draws a line to
    		// mid(p0,p4). At i=8 it moves to that midpoint and draws a curve with control point p4
    		// to mid(p4,p8). Because i=8 is also the last index, it then draws a line to p8. The
    		// path is not reset here, so each move adds these segments again over earlier ones.
    		if (i%smoothAff == 0)
    		{
    			float pathx1 = pathXList.get(i-smoothAff);
    			float pathy1 = pathYList.get(i-smoothAff);
    			float pathx2 = pathXList.get(i);
    			float pathy2 = pathYList.get(i);
    			
    			float anchorx = pathx1 + (pathx2-pathx1)/2f;
    			float anchory = pathy1 + (pathy2-pathy1)/2f;

    			// A midpoint with x or y exactly 0 is treated as if there were no previous one,
    			// and a straight line is drawn instead.
    			if (previousX != 0 && previousY != 0)
    			{
    				path.moveTo(previousX, previousY);
    				path.quadTo(pathx1, pathy1, anchorx, anchory);
    			}
    			else
    			{
    				path.moveTo(pathx1, pathy1);
    				path.lineTo(anchorx,  anchory);
    			}
    			
    			previousX = anchorx;
    			previousY = anchory;
            }
    		
    		// Joins the final raw sample to the path so the stroke reaches the finger, not just
    		// the last midpoint.
    		if (i == pathXList.size() - 1)
    		{
    			path.lineTo(pathXList.get(i), pathYList.get(i));
    		}
    	}
        
        invalidate();
    }
    
    private void touch_up() 
    {
    	// The redraw runs after the reset, so the stroke drawn so far no longer shows once the
    	// finger lifts.
    	invalidate();
        path.reset();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
            	// Stops parents such as scroll containers from taking over the following move
            	// events.
            	getParent().requestDisallowInterceptTouchEvent(true);
                touch_start(x, y);
                // Only the down point of each stroke is recorded in touchPathX/touchPathY.
                addTouchPoint(x, y);
                invalidate();
                break;
                
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                break;
                
            case MotionEvent.ACTION_UP:
                touch_up();
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }
    
    protected void addTouchPoint(Float x, Float y)
    {
    	touchPathX.add(x); 
    	touchPathY.add(y); 
    }
    
    protected void resetTouchPoint()
    {
    	touchPathX = new ArrayList<Float>(); 
    	touchPathY = new ArrayList<Float>(); 
    }
    
    public void clear()
    {
    	Logger.log(this.getClass(), "clear", "Clearing canvas : " +  canvas );
    	// canvas and bitmap exist only after onSizeChanged ran with a positive size, so the null
    	// check also guards bitmap.
    	if (canvas != null)
    	{
    		bitmap.eraseColor(backgroundColor);
    		// Replaces paint with a new default one, so any colour or width set on it from outside
    		// is lost.
    		setupPaint();
    		resetTouchPoint();
    	}
    }
    
    /**
     * Both size getters need onSizeChanged to have created the bitmap.
     */
    public int getBitmapWidth()
    {
    	return bitmap.getWidth();
    }
    
    public int getBitmapHeight()
    {
    	return bitmap.getHeight();
    }
}
