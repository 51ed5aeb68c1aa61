/*
 * Gives typed access to the image viewer layout, a CoordinatorLayout root holding an image view, a
 * toolbar, an ImagePager and an overlay view. inflate builds LayoutIds.imageViewer and hands its
 * root to bind. bind looks up the four children in order and stops at the first missing one with a
 * NullPointerException that names its id. No field other than the private root refers to the root
 * view.
 */
package viewbinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.ui.ImagePager;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the image viewer layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class ImageViewerBinding {
    /**
     * The CoordinatorLayout root; bind casts the passed view to it only after all four lookups
     * succeed.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ImagePager pager;

    /**
     * Looked up as a plain View with no cast, so any view class at this id is accepted.
     */
    @NonNull
    public final View overlay;

    private ImageViewerBinding(@NonNull CoordinatorLayout rootView,
                               @NonNull AppCompatImageView image, @NonNull Toolbar toolbar,
                               @NonNull ImagePager pager,
                               @NonNull View overlay) {
        this.rootView = rootView;
        this.image = image;
        this.toolbar = toolbar;
        this.pager = pager;
        this.overlay = overlay;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Unattached and with no parent, so the layout's top element gets no LayoutParams from a
     * parent.
     */
    @NonNull
    public static ImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used only for LayoutParams and attaching is left to addView, so bind receives the
     * layout root. Passing attachToParent true with a null parent throws at addView.
     */
    @NonNull
    public static ImageViewerBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        @SuppressLint("InflateParams")
        View root = inflater.inflate(LayoutIds.imageViewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageViewerBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Example: if the image and toolbar are found but the pager is not, id is
        // ViewIds.viewerPager at the break, and the overlay is never looked up.
        missingId: {
            id = ViewIds.viewerImage;
            AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.viewerToolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = ViewIds.viewerPager;
            ImagePager pager = (ImagePager) ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = ViewIds.viewerOverlay;
            View overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            // A root that is not a CoordinatorLayout fails here with ClassCastException, after all
            // four lookups have passed.
            return new ImageViewerBinding((CoordinatorLayout) rootView, image, toolbar, pager, overlay);
        }
        // The resource name of the first missing id makes up the end of the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
