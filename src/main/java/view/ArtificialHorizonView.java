/*
 * Draws an attitude indicator by rotating and shifting one horizon bitmap inside the view.
 * setAttitude stores pitch and the negated roll and asks for a redraw from any thread through
 * postInvalidate. onDraw rebuilds a matrix from these values and the view size recorded in
 * onLayout. The bitmap is decoded at construction, recycled on detach and decoded again on attach
 * if it was recycled.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import app.device.DeviceUtils;

import com.ixtera.controller.R;

public class ArtificialHorizonView extends View
{
	private Matrix matrix;
	private Bitmap horizonBitmap;
	private float roll;
	private float pitch;
	/**
	 * Vertical shift in bitmap pixels, recomputed from pitch on every draw.
	 */
	private float pitchOffset;
	private int viewWidth;
	private int viewHeight;

	public ArtificialHorizonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	private void init()
	{
		matrix = new Matrix();
		horizonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.horizon);
	}

	public void setAttitude(float pitch, float roll)
	{
		// Roll is stored negated, so the image turns the opposite way to the reported roll.
		this.roll = -roll;
		this.pitch = pitch;

		postInvalidate();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		if (horizonBitmap == null || horizonBitmap.isRecycled())
		{
			horizonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.horizon);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (horizonBitmap != null)
		{
			horizonBitmap.recycle();
		}
		
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Reset first because the post-operations below would otherwise pile onto the previous
		// frame's transform.
		matrix.reset();

		// Pitch from -90 to 90 is mapped onto plus or minus a quarter of the bitmap height, so a
		// 800 px tall bitmap moves at most 200 px.
		pitchOffset = DeviceUtils.mapRange(pitch, -90, 90, -(horizonBitmap.getHeight() / 4), (horizonBitmap.getHeight() / 4));

		// The pivot (w/2, h/2 - pitchOffset) is the bitmap point that the translation below puts
		// exactly at the view centre, so roll always turns about the middle of the view whatever
		// the pitch.
		matrix.postRotate(roll, horizonBitmap.getWidth() / 2, (horizonBitmap.getHeight() / 2) - pitchOffset);
		matrix.postTranslate((viewWidth * 0.5f) - (horizonBitmap.getWidth() * 0.5f), (viewHeight * 0.5f) - (horizonBitmap.getHeight() * 0.5f) + pitchOffset);

		canvas.drawBitmap(horizonBitmap, matrix, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}
}
