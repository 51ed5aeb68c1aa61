/*
 * Gives typed access to the main screen layout, a CoordinatorLayout root whose tree holds the
 * views listed below. These include an app bar, a header, a collapsing toolbar, two dividers, a
 * progress bar, a footer, a toggle FAB, a fragment container, a toolbar, a title, tabs and a view
 * pager. Both inflate overloads build LayoutIds.mainScreen and hand its root to bind. bind runs
 * thirteen lookups by id in a fixed order and exposes the root itself as coordinator. The first
 * missing id ends the sequence with a NullPointerException that names it.
 */
package viewbinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.ui.customviews.CustomViewPager;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the main screen layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class MainScreenBinding {
    /**
     * The CoordinatorLayout root returned by getRoot; coordinator refers to the same object.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final ConstraintLayout header;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    /**
     * Same object as the root, set by a cast in bind rather than found by id.
     */
    @NonNull
    public final CoordinatorLayout coordinator;

    /**
     * topDivider, bottomDivider and footer are held as plain View, so bind accepts any view class
     * at their ids.
     */
    @NonNull
    public final View topDivider;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final View footer;

    @NonNull
    public final MobilistenToggleFAB fab;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final CustomViewPager viewPager;

    /**
     * Private; only bind calls it, after every lookup has succeeded, so no argument reaches it
     * null.
     */
    private MainScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
                              @NonNull ConstraintLayout header,
                              @NonNull CollapsingToolbarLayout collapsingToolbar,
                              @NonNull CoordinatorLayout coordinator, @NonNull View topDivider,
                              @NonNull View bottomDivider, @NonNull ProgressBar progressBar,
                              @NonNull View footer, @NonNull MobilistenToggleFAB fab,
                              @NonNull FragmentContainerView fragmentContainer,
                              @NonNull MaterialToolbar toolbar, @NonNull TextView titleText,
                              @NonNull TabLayout tabs, @NonNull CustomViewPager viewPager) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.header = header;
        this.collapsingToolbar = collapsingToolbar;
        this.coordinator = coordinator;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.progressBar = progressBar;
        this.footer = footer;
        this.fab = fab;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.tabs = tabs;
        this.viewPager = viewPager;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Unattached and with no parent, so the inflater builds no LayoutParams for the layout's top
     * element.
     */
    @NonNull
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies LayoutParams and addView does the attaching, so bind receives the
     * layout root. attachToParent true with a null parent throws at addView.
     */
    @NonNull
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        @SuppressLint("InflateParams")
        View root = inflater.inflate(LayoutIds.mainScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each found view is cast to its declared type, so a view at the right id but of the wrong
     * class throws ClassCastException rather than the missing-view error.
     */
    @NonNull
    public static MainScreenBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Example: if the tabs view is missing, the eleven earlier checks pass, id becomes
        // ViewIds.mainTabs, the break skips the view pager lookup, and the message names that id.
        missingId: {
            id = ViewIds.mainAppBar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = ViewIds.mainHeader;
            ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = ViewIds.mainCollapsingToolbar;
            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
            if (collapsingToolbar == null) {
                break missingId;
            }

            // This cast falls mid-sequence, so a root that is not a CoordinatorLayout throws
            // ClassCastException only after the app bar, header and collapsing toolbar were found.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

            id = ViewIds.mainTopDivider;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            id = ViewIds.mainBottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = ViewIds.mainProgressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.mainFooter;
            View footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = ViewIds.mainFab;
            MobilistenToggleFAB fab = (MobilistenToggleFAB) ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = ViewIds.mainFragmentContainer;
            FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = ViewIds.mainToolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = ViewIds.mainTitleText;
            // Cast to TextView, so a view of any TextView subclass at this id is accepted.
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.mainTabs;
            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = ViewIds.mainViewPager;
            CustomViewPager viewPager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeeded.
            return new MainScreenBinding((CoordinatorLayout) rootView, appBar, header,
                    collapsingToolbar, coordinator, topDivider, bottomDivider, progressBar, footer,
                    fab, fragmentContainer, toolbar, titleText, tabs, viewPager);
        }
        // getResourceName gives the package:type/entry name of the first missing id for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
