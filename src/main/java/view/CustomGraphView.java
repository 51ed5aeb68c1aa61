/*
 * Draws three scrolling line series on a transparent SurfaceView placed above other windows. Each
 * addFirstValue, addSecondValue or addThirdValue queues a value at time 0 in its own list; each
 * redraw locks the surface canvas, draws a fixed grid, then plots all three lists with the same
 * time axis from 0 to 3200 and a shared vertical scale of minus to plus scale. Every drawn point
 * ages by 100 per redraw and is removed once past 3200, so all series scroll right together.
 * surfaceChanged supplies the surface size and triggers a redraw.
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

public class CustomGraphView extends SurfaceView
{
	/**
	 * Time is an age counter that drawGraph increases by 100 per frame; value is the plotted
	 * reading.
	 */
	private class DataPoint
	{
		private float time;
		private float value;
		
		DataPoint(float time, float value)
		{
			this.time = time;
			this.value = value;
		}
	}
	
	private ArrayList thirdSeries;
	private ArrayList firstSeries;
	private ArrayList secondSeries;
	private Paint paint;
	private Path firstPath;
	private Path secondPath;
	private Path thirdPath;
	private SurfaceHolder holder;
	private int viewWidth;
	private int viewHeight;
	private int scale;

	public CustomGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	private void drawGraph(Canvas canvas)
	{
		// Paths are rebuilt from scratch each frame because points move every redraw.
		firstPath.reset();
		secondPath.reset();
		thirdPath.reset();

		// Clearing to transparent matters because the surface format is TRANSPARENT and sits on
		// top.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		
		paint.setColor(0xAAB4B4B4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0f);

		// Heavy lines are borders and quarter rules; thin lines after this mark eighths vertically
		// and quarters horizontally.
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

		// Build the path for the first series

		paint.setStrokeWidth(3.0f);
		
		ListIterator iterator = firstSeries.listIterator();

		float x;
		float y;

		// The oldest point starts the path, so the loop's first lineTo is a zero-length segment.
		if (firstSeries.size() > 0)
		{
			DataPoint point = (DataPoint)firstSeries.get(0);

			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			// Values from -scale to scale map to viewHeight down to 0; with scale 10 on a 200 px
			// surface, 0 lands at 100 and 5 at 50.
			y = DeviceUtils.mapRange(point.value, -scale, scale, viewHeight, 0.0f);

			firstPath.moveTo(x, y);
		}

		while (iterator.hasNext())
		{
			DataPoint point = (DataPoint)iterator.next();
			
			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			y = DeviceUtils.mapRange(point.value, -scale, scale, viewHeight, 0.0f);

			firstPath.lineTo(x, y);
			firstPath.moveTo(x, y);
			
			// Aging after plotting means a new value is first drawn at x = 0 and is dropped after
			// its frame at 3200, 33 frames in all.
			point.time += 100.0f;
			
			if (point.time > 3200.0f)
			{
				// Iterator removal keeps the walk valid while trimming points that have scrolled
				// off the right edge.
				iterator.remove();
			}
		}

		// Build the path for the second series

		iterator = secondSeries.listIterator();

		if (secondSeries.size() > 0)
		{
			DataPoint point = (DataPoint)secondSeries.get(0);

			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			y = DeviceUtils.mapRange(point.value, -scale, scale, viewHeight, 0.0f);

			secondPath.moveTo(x, y);
		}

		while (iterator.hasNext())
		{
			DataPoint point = (DataPoint)iterator.next();

			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			y = DeviceUtils.mapRange(point.value, -scale, scale, viewHeight, 0.0f);

			secondPath.lineTo(x, y);
			secondPath.moveTo(x, y);
			
			point.time += 100.0f;
			
			if (point.time > 3200.0f)
			{
				iterator.remove();
			}
		}
		
		// Build the path for the third series

		iterator = thirdSeries.listIterator();

		if (thirdSeries.size() > 0)
		{
			DataPoint point = (DataPoint)thirdSeries.get(0);

			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			y = DeviceUtils.mapRange(point.value, -scale, scale, viewHeight, 0.0f);

			thirdPath.moveTo(x, y);
		}

		while (iterator.hasNext())
		{
			DataPoint point = (DataPoint)iterator.next();
			
			x = DeviceUtils.mapRange(point.time, 0.0f, 3200.0f, 0.0f, viewWidth);
			y = DeviceUtils.mapRange(point.value, -scale, scale, viewHeight, 0.0f);

			thirdPath.lineTo(x, y);
			thirdPath.moveTo(x, y);
			
			point.time += 100.0f;
			
			if (point.time > 3200.0f)
			{
				iterator.remove();
			}
		}

		// Each series is stroked in its own colour after all paths are built, so the third is
		// drawn over the second and the second over the first.
		paint.setColor(0xFFFF80AB);
		canvas.drawPath(firstPath, paint);
		paint.setColor(0xFF18FFFF);
		canvas.drawPath(secondPath, paint);
		paint.setColor(0xFFC6FF00);
		canvas.drawPath(thirdPath, paint);
	}

	private void init()
	{
		firstSeries = new ArrayList();
		secondSeries = new ArrayList();
		thirdSeries = new ArrayList();
		paint = new Paint();
		firstPath = new Path();
		secondPath = new Path();
		thirdPath = new Path();

		// Putting the transparent surface on top lets only the drawn graph cover what is below.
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
				// Size comes from this callback; before it, width and height are 0.
				viewWidth = width;
				viewHeight = height;
				
				// This redraw also ages every point by one step, like any other redraw.
				redraw();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
			}
			
		});
	}
	
	/**
	 * New values enter at time 0, the left edge of the graph.
	 */
	public void addFirstValue(float value)
	{
		firstSeries.add(new DataPoint(0.0f, value));
	}
	
	public void addSecondValue(float value)
	{
		secondSeries.add(new DataPoint(0.0f, value));
	}
	
	public void addThirdValue(float value)
	{
		thirdSeries.add(new DataPoint(0.0f, value));
	}
	
	/**
	 * A null canvas means no surface is ready; then nothing is drawn and no point ages.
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
				// Releasing in finally keeps the surface unlocked even when drawing throws.
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Scale is 0 until set, and it applies to all three series alike.
	 */
	public void setScale(int scale)
	{
		this.scale = scale;
	}
}
