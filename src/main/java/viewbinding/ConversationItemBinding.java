/*
 * Gives typed, non-null access to the views of the conversation item layout. inflate builds the
 * layout from LayoutIds.conversationItem and hands its root to bind. bind looks up each child by
 * id in a fixed order. It then either builds the binding from all of them or throws a
 * NullPointerException naming the first id it could not find. The root must be a ConstraintLayout;
 * getRoot returns it, and the content field holds it too. Every field is final, so a binding stays
 * tied to the one view tree it was built from.
 */
package viewbinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding of the conversation item layout, with typed access to its views.
 */
@SuppressWarnings("ConstantConditions")
public final class ConversationItemBinding {
    /**
     * Top view of the layout, read through getRoot; bind stores this same object in content as
     * well.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final MobilistenTextView title;

    @NonNull
    public final MobilistenTextView subtitle;

    @NonNull
    public final View divider;

    /**
     * A ConstraintLayout Group, so changing its visibility applies to every view the layout lists
     * as its members.
     */
    @NonNull
    public final Group badgeGroup;

    /**
     * Same object as the root, taken by a cast in bind rather than found by id, so it can never
     * trigger the missing-view path.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final MobilistenTextView timestamp;

    @NonNull
    public final MobilistenTextView message;

    @NonNull
    public final ImageView status;

    @NonNull
    public final MobilistenTextView label;

    @NonNull
    public final ImageView arrow;

    /**
     * Private, so instances come only from bind, which has already checked that no argument is
     * null.
     */
    private ConversationItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
                                    @NonNull MobilistenTextView title,
                                    @NonNull MobilistenTextView subtitle,
                                    @NonNull View divider, @NonNull Group badgeGroup,
                                    @NonNull ConstraintLayout content, @NonNull ImageView icon,
                                    @NonNull MobilistenTextView timestamp,
                                    @NonNull MobilistenTextView message, @NonNull ImageView status,
                                    @NonNull MobilistenTextView label,
                                    @NonNull ImageView arrow) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.title = title;
        this.subtitle = subtitle;
        this.divider = divider;
        this.badgeGroup = badgeGroup;
        this.content = content;
        this.icon = icon;
        this.timestamp = timestamp;
        this.message = message;
        this.status = status;
        this.label = label;
        this.arrow = arrow;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes parent with attach set to false, so the parent still supplies LayoutParams while
     * inflate returns the layout's own root; attaching is then done by addView. If attachToParent
     * is true, parent must be non-null or addView throws a NullPointerException.
     */
    @NonNull
    public static ConversationItemBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Suppresses the lint warning for inflating with a possibly null parent, which this
        // @Nullable parameter allows.
        @SuppressLint("InflateParams")
        View root = inflater.inflate(LayoutIds.conversationItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind always receives the layout root, never parent, whether or not it was attached.
        return bind(root);
    }

    /**
     * Accepts any view whose tree holds the expected ids. Each found view is cast to its expected
     * type, so a view with the right id but the wrong class throws ClassCastException rather than
     * the missing-view error.
     */
    @NonNull
    public static ConversationItemBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        // Example: if avatar and title are found but subtitle is not, the break at the subtitle
        // check leaves id as ViewIds.itemSubtitle, the views after it are never looked up, and the
        // message ends with that id's resource name.
        missingId: {
            id = ViewIds.itemAvatar;
            ImageView avatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ViewIds.itemTitle;
            MobilistenTextView title = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ViewIds.itemSubtitle;
            MobilistenTextView subtitle = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ViewIds.itemDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ViewIds.itemBadgeGroup;
            Group badgeGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (badgeGroup == null) {
                break missingId;
            }

            // The root doubles as content; there is no lookup here, so this step cannot break out,
            // but a root that is not a ConstraintLayout throws ClassCastException.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = ViewIds.itemIcon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.itemTimestamp;
            MobilistenTextView timestamp = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (timestamp == null) {
                break missingId;
            }

            id = ViewIds.itemMessage;
            MobilistenTextView message = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = ViewIds.itemStatus;
            ImageView status = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = ViewIds.itemLabel;
            MobilistenTextView label = (MobilistenTextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = ViewIds.itemArrow;
            ImageView arrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (arrow == null) {
                break missingId;
            }

            // Reached only when every lookup above succeeded.
            return new ConversationItemBinding((ConstraintLayout) rootView, avatar, title, subtitle,
                    divider, badgeGroup, content, icon, timestamp, message, status, label, arrow);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
