/*
 * Gives typed access to the details layout, a ConstraintLayout root holding a Placeholder and four
 * text views. Both inflate overloads build the layout from LayoutIds.details and pass its root to
 * bind. bind finds each child by id in a fixed order and throws a NullPointerException naming the
 * first one that is absent.
 */
package viewbinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the details layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class DetailsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A ConstraintLayout Placeholder, which takes the place of another view of the same layout
     * once it is given that view's id.
     */
    @NonNull
    public final Placeholder placeholder;

    @NonNull
    public final MobilistenTextView titleText;

    @NonNull
    public final MobilistenTextView subtitleText;

    @NonNull
    public final MobilistenTextView detailText;

    @NonNull
    public final MobilistenTextView footerText;

    private DetailsBinding(@NonNull ConstraintLayout rootView,
                           @NonNull Placeholder placeholder,
                           @NonNull MobilistenTextView titleText,
                           @NonNull MobilistenTextView subtitleText,
                           @NonNull MobilistenTextView detailText,
                           @NonNull MobilistenTextView footerText) {
        this.rootView = rootView;
        this.placeholder = placeholder;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the inflater builds no LayoutParams for the root, so the layout_
     * attributes on the layout's top element are dropped.
     */
    @NonNull
    public static DetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used only to build LayoutParams; addView does the attaching, so the layout root
     * rather than parent reaches bind. attachToParent true with a null parent throws a
     * NullPointerException at addView.
     */
    @NonNull
    public static DetailsBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        @SuppressLint("InflateParams")
        View root = inflater.inflate(LayoutIds.details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The five lookups run in a fixed order and the first missing view ends them. A found view of
     * the wrong class fails at its cast with ClassCastException instead.
     */
    @NonNull
    public static DetailsBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Example: if the placeholder is missing, the first check breaks with id still
        // ViewIds.detailsPlaceholder, and none of the text views are looked up.
        missingId: {
            id = ViewIds.detailsPlaceholder;
            Placeholder placeholder = (Placeholder) ViewBindings.findChildViewById(rootView, id);
            if (placeholder == null) {
                break missingId;
            }

            id = ViewIds.detailsTitleText;
            MobilistenTextView titleText = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.detailsSubtitleText;
            MobilistenTextView subtitleText = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.detailsDetailText;
            MobilistenTextView detailText = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ViewIds.detailsFooterText;
            MobilistenTextView footerText = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The root is cast only here, so a root that is not a ConstraintLayout fails with
            // ClassCastException after all five lookups have passed.
            return new DetailsBinding((ConstraintLayout) rootView, placeholder, titleText,
                    subtitleText, detailText, footerText);
        }
        // getResourceName supplies the id's package:type/entry form for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
