/*
 * Wraps an already-inflated layout whose ConstraintLayout root holds a divider and a RecyclerView.
 * bind finds the divider first and the RecyclerView second, and throws a NullPointerException
 * naming the first one missing. With no inflate method here, the caller supplies the view tree.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the recycler content layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class RecyclerContentBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up as a plain View with no cast, so any view class at this id is accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final RecyclerView recyclerView;

    private RecyclerContentBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
                                   @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.divider = divider;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerContentBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Example: if the divider is present but the RecyclerView is not, id is
        // ViewIds.contentRecyclerView at the break, and the message names it.
        missingId: {
            id = ViewIds.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ViewIds.contentRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast only after both lookups pass, so a root of another type fails here
            // with ClassCastException.
            return new RecyclerContentBinding((ConstraintLayout) rootView, divider, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
