/*
 * Binds a chat message that carries an input card: its formatted text, an optional card image and
 * an action button that opens an action sheet. bindMessage decides image visibility, button
 * visibility and whether the status text shows. A button click posts a MetaSheetLauncher, which
 * reads this holder's actionButton, callback and current message, so those must stay set after
 * binding.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.ChatCallback;

import app.support.ThemeColors;

import app.common.DisplayUtil;

import imageloader.ImageLoader;

import adapters.InputStateStore;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

public class ActionCardViewHolder extends BaseMessageViewHolder implements View.OnClickListener {
    private ImageView cardImage;
    private TextView actionLabel;
    /**
     * Package-visible because MetaSheetLauncher forwards the sheet's action through it, as it also
     * reads actionButton.
     */
    ChatCallback callback;
    private CardActionListener actionListener;
    private ImageView buttonIcon;
    private TextView statusView;
    LinearLayout actionButton;

    public ActionCardViewHolder(View itemView, ConstraintLayout parent, ChatCallback chatListener, CardActionListener actionListener) {
        super(itemView);
        super.setParentLayout(parent);

        super.setChatCallback(chatListener);
        callback = chatListener;
        this.actionListener = actionListener;
        cardImage = itemView.findViewById(ViewIds.card_image);
        actionButton = itemView.findViewById(ViewIds.card_action_button);
        statusView = itemView.findViewById(ViewIds.card_status);
        // SRC_ATOP tints the button background with the theme colour while keeping the drawable's
        // own shape.
        actionButton.getBackground().setColorFilter(ThemeColors.getColor(actionButton.getContext(), ThemeAttributes.input_card_button_background), PorterDuff.Mode.SRC_ATOP);
        actionLabel = itemView.findViewById(ViewIds.card_action_label);
        actionLabel.setTypeface(DisplayUtil.getMediumTypeface());
        buttonIcon = itemView.findViewById(ViewIds.card_action_icon);
        buttonIcon.setColorFilter(ThemeColors.getColor(itemView.getContext(), ThemeAttributes.input_card_button_icon_color));
    }

    @Override
    public void onClick(View v) {
        // The holder registers itself only on actionButton, so this check filters out any other
        // view.
        if (v.getId() == actionButton.getId()) {
            Handler handler = new Handler();
            // The no-argument Handler posts on the clicking thread's looper, and the sheet opens
            // 200 ms later.
            handler.postDelayed(new MetaSheetLauncher(this), 200);
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        // The status text ends up shown only when there is no card image and the action button
        // stays hidden.
        boolean showStatus = false;
        InputStateStore.setFormattedText(getMessageTextView(), message.getContent(), message, isLeftAligned(), !message.isLastMessage());
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10.0F);
        } else {
            cardImage.setVisibility(View.GONE);
            showStatus = true;
        }
        // Re-set on each bind so that a recycled holder reports the message it currently shows,
        // not an earlier one.
        cardImage.setOnClickListener(v -> {
            actionListener.onCardImageClick(message);
        });

        // The button shows only on the chat's last message and only while the chat status is 2, 5
        // or 6, and a null chat hides it.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == (2) || chat.getStatus() == (6) || chat.getStatus() == (5))) {
            String actionLabelText = message.getMeta().getInputCard().getLabel();
            // A card without its own label falls back to the default input-card label.
            if (actionLabelText == null) {
                actionLabel.setText(InputCardStrings.input_card_default_label);
            } else {
                actionLabel.setText(actionLabelText);
            }
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(this);
            showStatus = false;
        } else {
            actionButton.setVisibility(View.GONE);
        }
        bindStatusText(getCurrentMessage(), showStatus, statusView);

    }


}
