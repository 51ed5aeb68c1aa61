/*
 * Gives message cards a row type under this name; both constructors pass the row view, and
 * optionally the card action listener, straight to BaseMessageViewHolder.
 */
package app.chat.cards;

import android.view.View;

import app.chat.listeners.CardActionListener;

/**
 * A message card's row: the cards written against this name share {@link BaseMessageViewHolder}'s
 * views, binding and looks.
 */
public class MessageViewHolder extends BaseMessageViewHolder {

    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    public MessageViewHolder(View itemView, CardActionListener listener) {
        super(itemView, listener);
    }
}
