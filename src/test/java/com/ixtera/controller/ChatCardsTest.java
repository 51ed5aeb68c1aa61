/*
 * Builds the chat state directly in ConversationStore and puts in one bot message whose JSON
 * carries a card. It then opens the chat screen from the Intent that ZohoSalesIQ.Chat.show starts,
 * and drives the card's views. ChatInputCardsTest reuses attendedChat and putBotMessage, so any
 * change to their JSON or setup affects both classes. Each test clears the store first, so no
 * message from an earlier test can reach the screen.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtera.controller.multiwiiremote.App;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The chat's message cards: a display card shows its title and buttons and a link button opens its
 * link; a rating picked on the feedback card is kept and shown; a tap on a resource card opens the article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ChatCardsTest {

    /**
     * This is replaced before every test, so each test writes into a chat of its own.
     */
    private SalesIQChat chat;

    @Before
    public void openAChat() {
        // The store is cleared before attendedChat, so the chat it opens starts with no messages.
        ConversationStore.clear();
        chat = attendedChat();
    }

    /** The visitor's open chat, taken by an operator. */
    static SalesIQChat attendedChat() {
        ZohoSalesIQ.init(App.getInstance(), "", "");
        // The chat is opened under the anonymous visitor id, which is the id that getOpenChat
        // looks up elsewhere in these tests.
        SalesIQChat chat = ConversationStore.openChat(LiveChatUtil.getAnnonID());
        chat.setStatus(2);
        // The status change is written back with syncChat before any screen reads the chat.
        ConversationStore.syncChat(chat);
        return chat;
    }

    /** Keeps a bot's message {@code id} in {@code chat}; {@code json} is the rest of its fields, from a comma. */
    static void putBotMessage(SalesIQChat chat, String id, String content, String json) {
        // Client and server time are both set to the same current instant.
        long now = System.currentTimeMillis();
        // content, id and json are pasted into the JSON without escaping, so they must not hold
        // quotes or backslashes of their own. json starts with its comma; for example,
        // ,"messageType":"Feedback" lands right after serverTime.
        ConversationStore.putMessage(Message.Converter.fromString("{\"chatId\":\"" + chat.getChid() + "\",\"conversationId\":\""
                + chat.getConvID() + "\",\"id\":\"" + id + "\",\"content\":\"" + content + "\",\"isBot\":true,\"displayName\":\"Bot\","
                + "\"status\":\"Sent\",\"clientTime\":" + now + ",\"serverTime\":" + now + json + "}"));
    }

    private ChatActivity showChat() {
        // Robolectric records the activity that show starts instead of launching it, so the screen
        // is built from that recorded Intent.
        ZohoSalesIQ.Chat.show();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        idle(500);
        return screen;
    }

    @Test
    public void aDisplayCardShowsItsTitleAndItsLinkButtonOpensTheLink() {
        putBotMessage(chat, "d1", "Have a look", ",\"meta\":{\"displayCard\":{"
                + "\"title\":\"Spare propellers\",\"subTitle\":\"Four in a pack\",\"elements\":[{\"id\":\"e1\"},{\"id\":\"e2\"}],"
                + "\"actions\":[{\"type\":\"url\",\"label\":\"Open the shop\",\"link\":\"https://example.com/props\"}]}}");
        ChatActivity screen = showChat();

        TextView title = screen.findViewById(R.id.siq_h9_display_card_title);
        assertNotNull("the display card is shown", title);
        assertEquals("Spare propellers", title.getText().toString());
        // The pager's action text shows the label of the card's single url action.
        TextView button = screen.findViewById(R.id.siq_h9_pager_action_text);
        assertEquals("Open the shop", button.getText().toString());

        ((View) button.getParent().getParent()).performClick();
        // The shadow of the chat activity records the ACTION_VIEW Intent, with the action's link
        // as its data.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/props"), opened.getData());
    }

    @Test
    public void aRatingPickedOnTheFeedbackCardIsKeptAndShown() {
        putBotMessage(chat, "f1", "", ",\"messageType\":\"Feedback\"");
        ChatActivity screen = showChat();

        TextView rate = screen.findViewById(R.id.siq_rating_label);
        assertNotNull("the feedback card is shown", rate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        idle(100);
        // The first dialog shown lists the ratings; the second one, fetched after the pick, asks
        // for a comment.
        AlertDialog ratings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The list item at position 2 is picked, and the rating asserted below is 3, one more than
        // the position.
        ratings.getListView().performItemClick(null, 2, 2);
        idle(100);
        AlertDialog comment = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The comment field is found by walking the dialog's view tree, not by an id.
        editTextIn(comment.getWindow().getDecorView()).setText("Clear answers");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        Message kept = ConversationStore.getMessage(chat.getChid(), "f1");
        assertEquals(Integer.valueOf(3), kept.getAttachment().getRating());
        assertEquals("Clear answers", kept.getAttachment().getRatingMessage());
        // The text is looked up from the rating label's parent, so it belongs to the same card and
        // not to another message.
        TextView card = ((View) screen.findViewById(R.id.siq_rating_label).getParent()).findViewById(R.id.siq_message_text);
        // The card is expected to show the response text that LiveChatUtil gives for rating 3.
        assertEquals(LiveChatUtil.getRatingResponse(screen, 3), card.getText().toString());
    }

    /**
     * Searches depth-first and returns the first EditText in child order, or null when the tree
     * has none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tappingAResourceCardOpensItsArticle() {
        // The article is registered with the knowledge base first, so the card's resourceId a1 can
        // be resolved to the article's link when tapped.
        ZohoSalesIQ.KnowledgeBase.addResource(new SalesIQResource.Data("a1", "Calibrating the compass",
                "https://example.com/help/compass", null));
        putBotMessage(chat, "r1", "", ",\"meta\":{\"resourceId\":\"a1\",\"resourceType\":\"article\","
                + "\"resourceTitle\":\"Calibrating the compass\",\"creator\":{\"name\":\"Support\"}}");
        ChatActivity screen = showChat();

        TextView title = screen.findViewById(R.id.N);
        assertNotNull("the resource card is shown", title);
        assertEquals("Calibrating the compass", title.getText().toString());

        screen.findViewById(R.id.P).performClick();
        Intent opened = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The Intent's data must be the link registered for a1 above, not anything taken from the
        // card's own meta.
        assertEquals(Uri.parse("https://example.com/help/compass"), opened.getData());
    }
}
