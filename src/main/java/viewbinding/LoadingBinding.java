/*
 * Gives typed access to the loading layout, a ConstraintLayout root holding a progress bar, an
 * inner ConstraintLayout, a divider and a message text. inflate builds LayoutIds.loading and
 * passes its root to bind. bind exposes the root as container, then finds the other four views by
 * id and stops with a NullPointerException at the first missing one. Here content is a child found
 * by id, not the root.
 */
package viewbinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the loading layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class LoadingBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as the root and as getRoot's result.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * A child found by ViewIds.loadingContent and distinct from the root, so it can be the view
     * reported as missing.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final View divider;

    @NonNull
    public final MobilistenTextView message;

    private LoadingBinding(@NonNull ConstraintLayout rootView,
                           @NonNull ConstraintLayout container,
                           @NonNull ProgressBar progressBar,
                           @NonNull ConstraintLayout content, @NonNull View divider,
                           @NonNull MobilistenTextView message) {
        this.rootView = rootView;
        this.container = container;
        this.progressBar = progressBar;
        this.content = content;
        this.divider = divider;
        this.message = message;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * There is no single-argument overload, so callers pass parent and attachToParent explicitly;
     * attachToParent true with a null parent throws at addView.
     */
    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        @SuppressLint("InflateParams")
        View root = inflater.inflate(LayoutIds.loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Example: a tree missing only the message view passes three checks and breaks with id
        // equal to ViewIds.loadingMessage.
        missingId: {
            // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException before the missing-view path can be reached.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = ViewIds.loadingProgressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.loadingContent;
            ConstraintLayout content = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = ViewIds.loadingDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ViewIds.loadingMessage;
            MobilistenTextView message = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            // Reached only when all four lookups have succeeded.
            return new LoadingBinding((ConstraintLayout) rootView, container, progressBar, content,
                    divider, message);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
