/*
 * Shows a square profile picture clipped to a circle. After layout, the view width becomes the
 * side length, and the picture is decoded at roughly that size, either from a file path set
 * beforehand or from a bundled default drawable. A centred square of the bitmap is chosen as the
 * source rectangle. Drawing paints an opaque circle, then draws the bitmap with SRC_IN so only
 * pixels over the circle remain. The bitmap is recycled when the view is detached.
 */
package view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixtera.controller.R;

public class CircularImageView extends View
{
	private Rect srcRect;
	private Rect destRect;
	private int size;
	private Paint paint;
	private Bitmap profileBitmap;
	private boolean dirty;
	private PorterDuffXfermode xfermode;
	private String profilePath;

	public CircularImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions at or above the request:
	 * for a 1000x800 image and 100x100, halves are 500x400 and the factor doubles 1, 2, 4, 8,
	 * stopping when 62x50 falls below 100.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * First pass reads only the dimensions, second pass decodes with the smaller whole-number
	 * ratio: 1200x900 into 300x300 gives min(4, 3) = 3.
	 */
	private Bitmap decodeSampledFile(String filepath, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filepath, options);;
		
		final int width = options.outWidth;
		final int height = options.outHeight;
		
		// An image smaller than the request gives 0 here, which the decoder treats like 1, meaning
		// no subsampling.
		int inSampleSize = Math.min((width / reqWidth), (height / reqHeight));

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		options.inPurgeable = true;

		return BitmapFactory.decodeFile(filepath, options);
	}

	/**
	 * Same two-pass decode as decodeSampledFile but for a resource, using the power-of-two factor
	 * from calculateInSampleSize.
	 */
	public static Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(resources, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeResource(resources, resId, options);
	}
	
	/**
	 * A null path selects the default drawable instead of a file.
	 */
	private void setBitmapProfile(String profilePath)
	{
		if (profilePath != null)
		{
			profileBitmap = decodeSampledFile(profilePath, size, size);
		}
		else
		{
			profileBitmap = decodeSampledResource(getResources(), R.drawable.profile_picture, size, size);
		}

		if (profileBitmap != null)
		{
			// Determine whether the image already matches the view size

			if (profileBitmap.getWidth() != size || profileBitmap.getHeight() != size)
			{
				// The image does not match the view size, so take a centred
				// square from it

				int minDim = Math.min(profileBitmap.getWidth(), profileBitmap.getHeight());

				// Offsets centre the square: a 400x300 bitmap has minDim 300, so left is 50, top
				// is 0 and the source rectangle is 50,0 to 350,300.
				int left = (int)((profileBitmap.getWidth() - minDim) * 0.5f);
				int top = (int)((profileBitmap.getHeight() - minDim) * 0.5f);

				srcRect.left = left;
				srcRect.top = top;
				srcRect.right = profileBitmap.getWidth() - left;
				srcRect.bottom = profileBitmap.getHeight() - top;
			}
			else
			{
				// The image is the correct size so there is no need to do anything other than use it as is

				srcRect = destRect;
			}
		}
	}

	public void init()
	{
		destRect = new Rect();
		srcRect = new Rect();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(0xFFFF0000);

		// SRC_IN keeps source pixels only where the destination already has alpha, which is what
		// limits the bitmap to the drawn circle.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public String getProfilePath()
	{
		return profilePath;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (profileBitmap != null)
		{
			// Release the bitmap's pixel memory

			profileBitmap.recycle();
			profileBitmap = null;
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (profileBitmap != null && getWidth() != 0 && getHeight() != 0)
		{
			paint.setXfermode(null);
			// Clearing to transparent first leaves nothing outside the circle for SRC_IN to keep.
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

			// Xfermode was reset to null above so this circle is painted normally in the paint's
			// opaque red.
			canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, paint);

			paint.setXfermode(xfermode);
			canvas.drawBitmap(profileBitmap, srcRect, destRect, paint);

			dirty = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Only the width is used; the view is treated as a square of this side.
		size = getMeasuredWidth();

		destRect.top = destRect.left = 0;
		destRect.bottom = destRect.right = size;

		if (!dirty)
		{
			// Decoding waits for layout because size is unknown before it, so a path given to
			// setProfilePath takes effect at the next layout.
			setBitmapProfile(profilePath);
		}
	}

	/**
	 * Only stores the path; nothing is decoded until onLayout runs.
	 */
	public void setProfilePath(String profilePath)
	{
		this.profilePath = profilePath;
	}
}
