package viewbinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ViewIds;
import v0.a_2;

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
            View emptyView = a_2.a(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = ViewIds.containerRecyclerView;
            RecyclerView recyclerView = (RecyclerView) a_2.a(rootView, id);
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
