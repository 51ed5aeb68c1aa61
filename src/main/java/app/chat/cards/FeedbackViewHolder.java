/*
 * Shows the feedback outcome of a chat as a message row. The response text is chosen by whether
 * the visitor gave a rating or only a comment. Ratings 1 to 3 get an icon on a rounded, outlined
 * background. A tappable label opens the feedback dialog. The time shown is the feedback time when
 * the attachment has one, and the message's client time otherwise.
 */
package app.chat.cards;

import androidx.core.content.res.ResourcesCompat;

import app.support.ThemeColors;

import androidx.core.view.ViewCompat;

import android.text.format.DateFormat;
import app.ui.util.ViewBorderUtil;

import app.common.DisplayUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import adapters.InputStateStore;

import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Arrays;

public class FeedbackViewHolder extends MessageViewHolder {
    private TextView ratingLabelView;

    public FeedbackViewHolder(View row, ConstraintLayout oplayout) {
        super(row);
        this.setOppositeLayout(oplayout);
        this.ratingLabelView = row.findViewById(ViewIds.siq_rating_label);
        ratingLabelView.setTypeface(DisplayUtil.getTypeface());
        // Only the bottom corners are rounded: the first four radii, two corners given as x,y
        // pairs, are zero, and the last four use the holder's corner radius.
        float radious = getCornerRadius();
        float[] radii = {0, 0, 0, 0, radious, radious, radious, radious};
        ViewBorderUtil.applyRoundedBackground(ratingLabelView, ThemeColors.getColor(getContext(), ThemeAttributes.siq_rating_label_color), radii, null, true);

    }

    /**
     * Builds a 20dp-rounded shape on every corner, filled with the icon background colour and
     * outlined with a 0.67dp stroke in the card colour.
     */
    private GradientDrawable createRatingBackground(Context context) {
        GradientDrawable border = new GradientDrawable();

        float cornerRadius = DisplayUtil.dpToPx(20.0f);
        float[] radii = new float[8];
        Arrays.fill(radii, cornerRadius);
        border.setCornerRadii(radii);
        border.setColor(ThemeColors.getColor(context, ThemeAttributes.siq_rating_icon_background_color));
        border.setStroke(DisplayUtil.dpToPx(0.67f), ThemeColors.getColor(context, ThemeAttributes.siq_card_color));
        return border;
    }

    void showRatingIcon(Drawable icon) {
        getIconView().setImageDrawable(icon);
        getIconView().setVisibility(View.VISIBLE);
        ViewCompat.setBackground(getIconContainer(), createRatingBackground(getContext()));
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        // An open feedback card without a rating is not shown here
        if (message.getAttachment() == null || message.getAttachment().isFeedbackCardExpired() == Boolean.TRUE || message.getAttachment().getRating() != null) {
            super.bind(chat, message);
            getHeaderView().setVisibility(View.GONE);
            // A rating of 0 means no rating was given; any other value takes the rating branch
            // below.
            int rating = 0;
            String ratingComment = null;
            if(message.getAttachment()!=null)
            {
                if(message.getAttachment().getRating() != null)
                {
                    rating = message.getAttachment().getRating();
                }
                ratingComment = message.getAttachment().getRatingMessage();
            }
            int ratingIcon = 0;
            Drawable drawable = null;

            ratingLabelView.setOnClickListener(view -> {
                 LiveChatUtil.showFeedbackDialog(getContext(), chat);
            });

            // Only ratings 1, 2 and 3 map to theme icons. Any other value leaves ratingIcon at 0,
            // so no icon is set.
            switch (rating) {
                case 1:
                    ratingIcon = ThemeColors.getResourceId(getContext(),ThemeAttributes.siq_rating_one_icon);
                    break;
                case 2:
                    ratingIcon = ThemeColors.getResourceId(getContext(),ThemeAttributes.siq_rating_two_icon);
                    break;
                case 3:
                    ratingIcon = ThemeColors.getResourceId(getContext(),ThemeAttributes.siq_rating_three_icon);
                    break;
            }
            String msg;
            if(rating != 0) {
                msg = LiveChatUtil.getRatingResponse(getContext(), rating);
                if (ratingIcon > 0) {
                    drawable = ResourcesCompat.getDrawable(itemView.getResources(), ratingIcon, itemView.getContext().getTheme());

                    if (drawable != null) {
                        showRatingIcon(drawable);
                    }
                }
                ratingLabelView.setVisibility(View.GONE);
            }
            else {
                getIconView().setVisibility(View.GONE);
                // Without a rating, the label is shown only when there is no comment either; a
                // comment switches the text to the feedback response and hides the label.
                if(ratingComment == null || ratingComment.isEmpty()) {
                    msg = LiveChatUtil.getThankingResponse(chat, getContext());
                    ratingLabelView.setVisibility(View.VISIBLE);
                }
                else
                {
                    msg = LiveChatUtil.getFeedbackResponse(chat, getContext());
                    ratingLabelView.setVisibility(View.GONE);
                }
            }
            InputStateStore.applyText(getMessageTextView(), msg, message, isLeftAligned());
            if (message.getAttachment() != null && message.getAttachment().getFeedbackTime() != null) {
                // DateFormat.getTimeFormat follows the device's 12 or 24 hour setting.
                getTimeTextView().setText(DateFormat.getTimeFormat(getContext()).format(message.getAttachment().getFeedbackTime()));
            } else {
                getTimeTextView().setText(message.getFormattedClientTime());
            }
        }
    }
}
