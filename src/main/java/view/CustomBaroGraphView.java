/*
 * Draws a scrolling line graph of single values on a transparent SurfaceView placed above other
 * windows. addPoint queues a value at time 0; each redraw locks the surface canvas, draws a fixed
 * grid, then plots every point from time 0 to 3200 across the full width and ages it by 100.
 * Points past 3200 are dropped during drawing, so the list holds only what fits on screen.
 * surfaceChanged records the surface size and triggers a redraw; the vertical scale comes from
 * setRange.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.device.DeviceUtils;

import java.util.ArrayList;
import java.util.ListIterator;

public class CustomBaroGraphView extends SurfaceView
{
	private ArrayList points;
	private Paint paint;
	private Path path;
	private SurfaceHolder holder;
	private int viewWidth;
	private int viewHeight;
	private int rangeMin;
	private int rangeMax;

	/**
	 * Time is an age counter in graph units, not a clock reading; it grows by 100 on each redraw.
	 */
	public class DataPoint
	{
		private float time;
		private float value;
		
		DataPoint(float time, float value)
		{
			this.time = time;
			this.value = value;
		}
	}

	public CustomBaroGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	private void drawGraph(Canvas canvas)
	{
		path.reset();
		// Clearing to transparent matters because the surface format is TRANSPARENT and the view
		// sits on top.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		
		paint.setColor(0xAAB4B4B4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0f);

		// Heavy lines are the left, top and bottom borders plus quarter rules; thin lines below
		// split the height into eighths and the width into quarters.
		canvas.drawLine(0.0f, 0.0f, 0.0f, viewHeight, paint);
		canvas.drawLine(0.0f, 0.0f, viewWidth, 0.0f, paint);
		canvas.drawLine(0.0f, viewHeight, viewWidth, viewHeight, paint);

		canvas.drawLine(0.0f, viewHeight * 0.5f, viewWidth, viewHeight * 0.5f, paint);
		canvas.drawLine(0.0f, viewHeight * 0.25f, viewWidth, viewHeight * 0.25f, paint);
		canvas.drawLine(0.0f, viewHeight * 0.75f, viewWidth, viewHeight * 0.75f, paint);

		paint.setColor(0x44FFFFFF);
		paint.setStrokeWidth(1.0f);
		canvas.drawLine(0.0f, viewHeight * 0.125f, viewWidth, viewHeight * 0.125f, paint);
		canvas.drawLine(0.0f, viewHeight * 0.375f, viewWidth, viewHeight * 0.375f, paint);
		canvas.drawLine(0.0f, viewHeight * 0.625f, viewWidth, viewHeight * 0.625f, paint);
		canvas.drawLine(0.0f, viewHeight * 0.875f, viewWidth, viewHeight * 0.875f, paint);

		canvas.drawLine(viewWidth * 0.25f, 0.0f, viewWidth * 0.25f, viewHeight, paint);
		canvas.drawLine(viewWidth * 0.5f, 0.0f, viewWidth * 0.5f, viewHeight, paint);
		canvas.drawLine(viewWidth * 0.75f, 0.0f, viewWidth * 0.75f, viewHeight, paint);
		canvas.drawLine(viewWidth * 0.998f, 0.0f, viewWidth * 0.998f, viewHeight, paint);

		paint.setStrokeWidth(3.0f);
		
		// Points are in insertion order, so the first is the oldest and sits furthest right.
		ListIterator iterator = points.listIterator();

		float x;
		float y;

		if (points.size() > 0)
		{
			// The first point starts the path, so the loop's first lineTo is a zero-length segment
			// to itself.
			DataPoint point = (DataPoint)points.get(0);

			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			// Values from rangeMin to rangeMax map to viewHeight down to 0, so larger values are
			// drawn higher.
			y = DeviceUtils.mapRange(point.value, rangeMin, rangeMax, viewHeight, 0.0f);

			path.moveTo(x, y);
		}

		while (iterator.hasNext())
		{
			DataPoint point = (DataPoint)iterator.next();
			
			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			y = DeviceUtils.mapRange(point.value, rangeMin, rangeMax, viewHeight, 0.0f);
			
			path.lineTo(x, y);
			path.moveTo(x, y);
			
			// Age is advanced after plotting, so a new point appears at x = 0 and is drawn 33
			// times (time 0 to 3200) before removal at 3300.
			point.time += 100.0f;
			
			if (point.time > 3200.0f)
			{
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the list.
				iterator.remove();
			}
		}

		paint.setColor(0xFFFF80AB);
		canvas.drawPath(path, paint);
	}

	private void init()
	{
		rangeMin = 0;
		points = new ArrayList();
		paint = new Paint();
		path = new Path();
		
		// With the surface on top and transparent, only the drawn pixels cover what lies beneath.
		setZOrderOnTop(true);

		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		
		holder.addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
				// Surface size is taken from this callback, not from layout, so drawing before it
				// uses 0 by 0.
				viewWidth = width;
				viewHeight = height;
				
				// Every redraw, including one from a size change, advances all points by one step.
				redraw();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
			}
			
		});
	}
	
	public void addPoint(float value)
	{
		points.add(new DataPoint(0.0f, value));
	}
	
	/**
	 * Locks, draws and posts in one call; a null canvas means no surface is available and nothing
	 * is drawn or aged.
	 */
	public void redraw()
	{
		Canvas canvas = null;

		try
		{
			canvas = getHolder().lockCanvas();

			if (canvas != null)
			{
				synchronized (getHolder())
				{
					drawGraph(canvas);
				}
			}
		}
		catch (IllegalStateException illegalStateException)
		{
			illegalStateException.printStackTrace();
		}
		finally
		{
			if (canvas != null)
			{
				// Posting in finally releases the lock even if drawing throws.
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * rangeMax stays 0 until this is called.
	 */
	public void setRange(int rangeMin, int rangeMax)
	{
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
	}
}
