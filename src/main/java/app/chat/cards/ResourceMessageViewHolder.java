/*
 * Renders a chat message that points to a knowledge-base article. The message shows a type label,
 * the title, the author's name and avatar, the message time, and a divider. The constructor styles
 * the views and the bubble background once. bind fills them from the message's meta and wires both
 * the bubble and the container to onClick, which opens the resource by id through the SDK's
 * knowledge-base API and shows a toast if that fails. loadAvatar shows a theme-based placeholder
 * first and replaces it only when the remote profile image loads.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.ChatCallback;

import com.bumptech.glide.load.engine.GlideException;

import app.support.ThemeColors;

import app.common.DisplayUtil;

import com.bumptech.glide.request.target.Target;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import imageloader.ImageLoader;

import http.ImageUrlBuilder;

public class ResourceMessageViewHolder extends BaseMessageViewHolder implements View.OnClickListener {

    private TextView typeText;
    private TextView titleText;
    private TextView authorText;
    private TextView timeText;
    private ImageView avatar;
    private LinearLayout container;
    private View divider;

    public ResourceMessageViewHolder(View itemView, ConstraintLayout parent, ChatCallback chatCallback, CardActionListener cardActionListener) {
        super(itemView, cardActionListener);
        setContainer(parent);
        setChatCallback(chatCallback);

        // The parent's minimum width comes from the base class, so the card keeps at least that
        // width.
        parent.setMinWidth(getMinWidth());

        container = itemView.findViewById(R.id.P);
        // Long-press handling comes from the base class and is attached to the container, not to
        // the whole item.
        container.setOnLongClickListener(getLongClickListener());
        divider = itemView.findViewById(R.id.Y8);

        // The container background is built from theme attribute g and the base class's bubble
        // radius.
        Drawable drawable = ThemeColors.createBackgroundDrawable(0, ThemeColors.getColorFromAttr(container.getContext(), R.attr.g), getBubbleRadius(), 0, Color.WHITE);
        container.setBackground(drawable);

        typeText = itemView.findViewById(R.id.O);
        typeText.setTextColor(ThemeColors.getColorFromAttr(typeText.getContext(), androidx.appcompat.R.attr.colorAccent));
        typeText.setTypeface(DisplayUtil.getMediumTypeface());
        titleText = itemView.findViewById(R.id.N);
        titleText.setTextColor(ThemeColors.getColorFromAttr(titleText.getContext(), android.R.attr.textColorPrimary));
        titleText.setTypeface(DisplayUtil.getMediumTypeface());
        avatar = itemView.findViewById(R.id.k);
        authorText = itemView.findViewById(R.id.j);
        authorText.setTextColor(ThemeColors.getColorFromAttr(authorText.getContext(), android.R.attr.textColorSecondary));
        authorText.setTypeface(DisplayUtil.getRegularTypeface());
        timeText = itemView.findViewById(R.id.j7);
        timeText.setTextColor(ThemeColors.getColorFromAttr(timeText.getContext(), R.attr.c1));
        timeText.setTypeface(DisplayUtil.getRegularTypeface());
    }

    private void loadAvatar(String id) {
        Drawable errorDrawable;
        // The avatar's own background is tinted with theme attribute g through an SRC_ATOP filter.
        avatar.getBackground().setColorFilter(ThemeColors.getColorFromAttr(avatar.getContext(), R.attr.g), PorterDuff.Mode.SRC_ATOP);
        if ("DARK".equalsIgnoreCase(ThemeColors.getThemeName(avatar.getContext()))) {
            errorDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(avatar.getContext(), R.drawable.l2);
        } else {
            errorDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(avatar.getContext(), R.drawable.m2);
        }
        // The placeholder is set before any request, so it shows while the image loads and stays
        // if there is no id.
        avatar.setImageDrawable(errorDrawable);
        // A null id skips the network request, so the placeholder remains.
        if (id != null) {
            String profileURL = ImageUrlBuilder.getProfileImageUrl(id, false);
            final Drawable finalErrorDrawable = errorDrawable;
            ImageLoader.loadImage(avatar, profileURL, null, new com.bumptech.glide.request.RequestListener<Drawable>() {
                // Load failure: fall back to the placeholder drawable
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    avatar.setImageDrawable(finalErrorDrawable);
                    // Returning true marks the failure as handled, so Glide does not apply its own
                    // error drawable over the placeholder set here.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide place the loaded drawable into the avatar view as
                    // usual.
                    return handleResource(resource, model, target, dataSource, isFirstResource);
                }

                public boolean handleResource(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored unless the meta and its resource id are present; the resource always
        // opens as an article, whatever type the meta gives.
        if (getMessage().getMeta() != null && getMessage().getMeta().getResourceId() != null) {
            ZohoSalesIQ.KnowledgeBase.open(ZohoSalesIQ.ResourceType.Articles,
                    getMessage().getMeta().getResourceId(), new OpenResourceListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // Any failure shows the same toast text u2; the status code and error
                            // message are not used.
                            MobilistenUtil.showToast(itemView.getContext().getString(R.string.u2));
                        }
                    });
        }
    }


    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        // Reply messages get a divider height of 2 dp and all other messages get a width of 1 dp;
        // the other dimension keeps its value in the layout params.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) divider.getLayoutParams();
        if (message.getReplyTo() != null) {
            params.height = DisplayUtil.dpToPx(2f);
        } else {
            params.width = DisplayUtil.dpToPx(1f);
        }
        divider.setLayoutParams(params);
        // Without meta or a resource type, the author, type, title and time views are not updated.
        if (message.getMeta() != null && message.getMeta().getResourceType() != null) {

            // The last modifier is preferred over the creator; if both are null, the author name
            // and avatar are not touched.
            if (message.getMeta().getLastModifier() != null) {
                Message.User lastModifier = message.getMeta().getLastModifier();
                authorText.setText(lastModifier.getName());
                loadAvatar(LiveChatUtil.getString(lastModifier.getId()));
            } else if (message.getMeta().getCreator() != null) {
                Message.User modifier = message.getMeta().getCreator();
                authorText.setText(modifier.getName());
                loadAvatar(LiveChatUtil.getString(modifier.getId()));
            }


            String type = message.getMeta().getResourceType();
            if (type != null) {
                // Only the type "article", matched ignoring case, sets the type label; other types
                // leave it unchanged.
                if (type.equalsIgnoreCase("article")) {
                    typeText.setText(typeText.getContext().getResources().getString(R.string.q));
                }
            }

            titleText.setText(message.getMeta().getResourceTitle());
            String formattedTime = message.getFormattedClientTime();
            timeText.setText(formattedTime);
        }
        // The bubble and the inner container both route to the same onClick, and both listeners
        // are set again on every bind.
        getBubbleView().setOnClickListener(this::onClick);
        container.setOnClickListener(this::onClick);

    }

}
