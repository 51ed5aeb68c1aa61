/*
 * Tracks whether an expandable view is expanded, together with a component id hint, and saves or
 * restores both in a Bundle under fixed keys. When a restore brings back the expanded state, a
 * CoordinatorLayout parent is told, so its dependent views can update.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableViewHelper {
    
    private final View view;
    private boolean expanded = false;
    private int expandedComponentIdHint = 0;

    public ExpandableViewHelper(Expandable expandable) {
        // The Expandable passed in must also be a View, or this cast throws a ClassCastException.
        this.view = (View) expandable;
    }

    // Lets the parent CoordinatorLayout know the view's state changed
    private void notifyParent() {
        ViewParent parent = this.view.getParent();
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
            coordinatorLayout.dispatchDependentViewsChanged(this.view);
        }
    }

    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Missing keys fall back to false and 0; the parent is notified only when the restored state
     * is expanded.
     */
    public void restoreState(Bundle bundle) {
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            notifyParent();
        }
    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }

    public void setExpandedComponentIdHint(int i) {
        this.expandedComponentIdHint = i;
    }
}
