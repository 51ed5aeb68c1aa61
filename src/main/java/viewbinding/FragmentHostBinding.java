/*
 * Gives typed access to a layout whose ConstraintLayout root holds a fragment container and a
 * toolbar. inflate builds LayoutIds.fragmentHost and passes the result to bind. bind checks the
 * container first and the toolbar second, and throws a NullPointerException naming whichever is
 * missing first. The root itself also fills content.
 */
package viewbinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the fragment host layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class FragmentHostBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    /**
     * Same object as the root, set by a cast in bind rather than found by id.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final MaterialToolbar toolbar;

    private FragmentHostBinding(@NonNull ConstraintLayout rootView,
                                @NonNull FragmentContainerView fragmentContainer,
                                @NonNull ConstraintLayout content,
                                @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.content = content;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Unattached and with no parent, so the inflater builds no LayoutParams for the layout's top
     * element.
     */
    @NonNull
    public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies LayoutParams and addView does the attaching, so bind gets the layout
     * root. attachToParent true with a null parent throws at addView.
     */
    @NonNull
    public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        @SuppressLint("InflateParams")
        View root = inflater.inflate(LayoutIds.fragmentHost, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHostBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Example: a tree that has the container but no toolbar passes the first check, sets id to
        // ViewIds.hostToolbar and breaks there.
        missingId: {
            id = ViewIds.hostFragmentContainer;
            FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, after the
            // container was found but before the toolbar is sought.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = ViewIds.hostToolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when both lookups succeeded.
            return new FragmentHostBinding((ConstraintLayout) rootView, fragmentContainer, content,
                    toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
