/*
 * Wraps an already-inflated empty state layout. bind finds an icon and a text view by id under a
 * ConstraintLayout root, and also exposes that root as content. With no inflate method here, the
 * caller must pass a view tree that already holds both ids, or bind throws a NullPointerException
 * naming the first one missing.
 */
package viewbinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the empty state layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class EmptyStateBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icon;

    /**
     * Same object as the root, taken by a cast in bind, so it has no id to be missing.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final MobilistenTextView text;

    private EmptyStateBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
                              @NonNull ConstraintLayout content, @NonNull MobilistenTextView text) {
        this.rootView = rootView;
        this.icon = icon;
        this.content = content;
        this.text = text;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyStateBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Only two lookups can fail. If the icon is missing, id stays ViewIds.emptyStateIcon and
        // the text view is never looked up.
        missingId: {
            id = ViewIds.emptyStateIcon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            ConstraintLayout content = (ConstraintLayout) rootView;

            id = ViewIds.emptyStateText;
            MobilistenTextView text = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout already failed at the earlier cast to content,
            // before the text lookup.
            return new EmptyStateBinding((ConstraintLayout) rootView, icon, content, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
