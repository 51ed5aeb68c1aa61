/*
 * Gives typed access to a layout with a LinearLayout root and a single ZoomableImageView. inflate
 * builds LayoutIds.zoomImage and passes its root to bind. Since bind has just the one lookup, it
 * checks that lookup directly instead of using a labeled block.
 */
package viewbinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the zoom image layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class ZoomImageBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ZoomableImageView image;

    private ZoomImageBinding(@NonNull LinearLayout rootView, @NonNull ZoomableImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Unattached and with no parent, so the LinearLayout root gets no LayoutParams from a parent.
     */
    @NonNull
    public static ZoomImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies LayoutParams and addView does the attaching, so bind receives the
     * layout root; attachToParent true with a null parent throws at addView.
     */
    @NonNull
    public static ZoomImageBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        @SuppressLint("InflateParams")
        View root = inflater.inflate(LayoutIds.zoomImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ZoomImageBinding bind(@NonNull View rootView) {
        int id = ViewIds.zoomImage;
        ZoomableImageView image = (ZoomableImageView) ViewBindings.findChildViewById(rootView, id);
        // A null result means no view under the root carries ViewIds.zoomImage, and the exception
        // names that id.
        if (image == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A root that is not a LinearLayout throws ClassCastException here, after the image lookup
        // succeeded.
        return new ZoomImageBinding((LinearLayout) rootView, image);
    }
}
