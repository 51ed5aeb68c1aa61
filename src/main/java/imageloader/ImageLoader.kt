/*
 * Wraps Glide: every call builds its request from the image view, so loads follow the view's
 * lifecycle, and ends with into(imageView). The main loadImage adds an optional placeholder and
 * listeners, and the rounded variants crop to the centre and then round the corners. The short
 * overloads forward to these two.
 */
package imageloader

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Loads the chat's images (files, paths, urls) into image views. */
object ImageLoader {

    /**
     * Loads [model] into [imageView], showing [placeholderColor] until it is there. [requestListener]
     * hears how the load ends, and [onImageLoaded] runs once the image is set.
     */
    @JvmStatic
    fun loadImage(
        imageView: ImageView,
        model: Any?,
        placeholderColor: Int? = null,
        requestListener: RequestListener<Drawable>? = null,
        onImageLoaded: (() -> Unit)? = null,
    ) {
        var request = Glide.with(imageView).load(model)
        if (placeholderColor != null) {
            request = request.placeholder(ColorDrawable(placeholderColor))
        }
        if (requestListener != null) {
            // listener replaces any listener set before it, so it comes first, and the completion
            // hook below is added with addListener so that it sits beside it.
            request = request.listener(requestListener)
        }
        if (onImageLoaded != null) {
            request = request.addListener(object : RequestListener<Drawable> {
                // Returning false leaves failure handling to Glide, and onImageLoaded never runs
                // on a failed load.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean = false

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Posted, so it runs after Glide has set the drawable (returning false lets it).
                    imageView.post(onImageLoaded)
                    return false
                }
            })
        }
        // Starting a load into the view cancels any earlier Glide load into the same view.
        request.into(imageView)
    }

    /** Loads [model] into [imageView] with its corners rounded by [cornerRadius] dp. */
    @JvmStatic
    fun loadRoundedImage(imageView: ImageView, model: Any?, cornerRadius: Float) {
        // Converts dp to pixels, with a minimum of 1 because Glide's RoundedCorners rejects a
        // radius of 0; for example, 0.2 dp at density 2 gives 0, which is raised to 1.
        val radius = android.util.TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, cornerRadius, imageView.resources.displayMetrics,
        ).toInt().coerceAtLeast(1)
        // CenterCrop runs first, so the corners are cut from the cropped bitmap that fills the
        // view.
        Glide.with(imageView).load(model)
            .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius))
            .into(imageView)
    }

    /** The same as [loadRoundedImage], with a whole number of dp. */
    @JvmStatic
    fun loadImage(imageView: ImageView, model: Any?, cornerRadius: Int) = loadRoundedImage(imageView, model, cornerRadius.toFloat())

    /** The same as [loadRoundedImage]. */
    @JvmStatic
    fun load(imageView: ImageView, model: Any?, cornerRadius: Float) = loadRoundedImage(imageView, model, cornerRadius)

    /** Loads [model] into [imageView]. */
    @JvmStatic
    fun loadImage(imageView: ImageView, model: Any?) = loadImage(imageView, model, null, null, null)
}
