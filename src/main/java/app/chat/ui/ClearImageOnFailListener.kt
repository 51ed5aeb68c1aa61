package app.chat.ui

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.ui.customviews.ZoomableImageView

/**
 * Listener that clears the image from the [ZoomableImageView] when the image load fails.
 *
 * @param view The [ZoomableImageView] to clear on failure.
 */
internal class ClearImageOnFailListener(
    private val view: ZoomableImageView
) : RequestListener<Drawable> {

    /**
     * Returning false lets Glide put the loaded drawable on the target as usual.
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = false

    /**
     * Called when the image load fails; clears the image from the view.
     *
     * @param e          The [GlideException] describing the failure.
     * @param model      The model that was loading.
     * @param target     The target that was loading.
     * @param isFirstResource True if this is the first resource attempted.
     * @return true so that Glide does not update the target itself.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // A null drawable removes any image the view showed before the failed load.
        view.setImageDrawable(null)
        return true
    }
}
