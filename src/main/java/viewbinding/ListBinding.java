/*
 * Binds the list layout into an existing parent instead of giving it a root of its own. inflate
 * adds the layout's views to parent and then binds parent, so getRoot returns that parent. bind
 * needs only the RecyclerView id and throws a NullPointerException naming it when it is absent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the list layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class ListBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private ListBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is checked explicitly, and a null one throws a NullPointerException with the message
     * parent before any inflation happens.
     */
    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent whenever parent is non-null, so no separate
        // addView is needed.
        inflater.inflate(LayoutIds.list, parent);
        // parent, not the inflated view, becomes the root, since the inflated views now sit under
        // it.
        return bind(parent);
    }

    /**
     * The root is kept as a plain View with no cast, so only the RecyclerView cast can throw
     * ClassCastException here.
     */
    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id = ViewIds.listRecyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ListBinding(rootView, recyclerView);
    }
}
