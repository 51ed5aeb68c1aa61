package viewbinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the list container layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class ListContainerBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View emptyView;

    @NonNull
    public final RecyclerView recyclerView;

    private ListContainerBinding(@NonNull LinearLayout rootView, @NonNull View emptyView,
                                 @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The view at ViewIds.divider: in a bottom sheet it is the drag handle above the list.
     */
    @NonNull
    public View getDragger() {
        return emptyView;
    }

    /**
     * There is no inflate; this binds a view tree inflated elsewhere.
     */
    @NonNull
    public static ListContainerBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            // emptyView is the view with ViewIds.divider, the same id RecyclerContentBinding binds
            // as its divider, so that id is shared by both bindings.
            id = ViewIds.divider;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = ViewIds.containerRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast runs after both lookups, so a missing view is reported before a root that
            // is not a LinearLayout.
            return new ListContainerBinding((LinearLayout) rootView, emptyView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
