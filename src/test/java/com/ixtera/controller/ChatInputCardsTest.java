/*
 * Seeds an attended chat whose last message is a bot question carrying an input card. It then
 * opens the chat screen from the Intent that Chat.show starts and waits for the card's view before
 * typing answers. A refused answer must show an error view and leave only the bot's question in
 * the store. An accepted answer must be stored as the second message, with status Sent. The chat
 * setup comes from ChatCardsTest, so both classes share its JSON.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixtera.controller.multiwiiremote.App;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chat's input cards: a bot message asking for a value shows its card, which sends what is typed if it checks out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ChatInputCardsTest {

    @Before
    public void forgetChats() {
        // Clearing first makes the counts below exact: 1 means only the question, 2 means the
        // question and the answer.
        ConversationStore.clear();
    }

    @Test
    public void anEmailCardRefusesAMalformedAddressAndSendsAValidOne() throws Exception {
        SalesIQChat chat = attendedChatAsking("WidgetInputEmail", "What is your e-mail address?", "");
        ChatActivity screen = openChat(R.id.n2);
        EditText field = screen.findViewById(R.id.n2);

        // The test expects "pilot@example", with no dot after the @, to be refused and its error
        // view shown.
        type(screen, field, R.id.A2, "pilot@example");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.p2).getVisibility());
        assertEquals(1, ConversationStore.getMessages(chat.getChid()).size());

        // Typing into the same field replaces the refused text, and this address is expected to be
        // sent unchanged.
        type(screen, field, R.id.A2, "pilot@example.com");
        assertSent(chat, "pilot@example.com");
    }

    @Test
    public void aPhoneCardRefusesLettersAndSendsANumberWithItsDialCode() throws Exception {
        // The card carries countryCode +1, so the sent text is expected to be the code, a space,
        // then the typed text: 415 555 2671 gives +1 415 555 2671.
        SalesIQChat chat = attendedChatAsking("WidgetInputTelephone", "Your phone number?", ",\"countryCode\":\"+1\"");
        ChatActivity screen = openChat(R.id.chatinput);
        EditText field = screen.findViewById(R.id.chatinput);

        type(screen, field, R.id.send_button, "call me maybe");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_view).getVisibility());
        assertEquals(1, ConversationStore.getMessages(chat.getChid()).size());

        type(screen, field, R.id.send_button, "415 555 2671");
        assertSent(chat, "+1 415 555 2671");
    }

    /** The visitor's open chat, taken by an operator, whose bot last asked {@code question} through a card of {@code type}. */
    private static SalesIQChat attendedChatAsking(String type, String question, String moreCard) {
        SalesIQChat chat = ChatCardsTest.attendedChat();
        // moreCard is pasted inside the inputCard object right after its type, so any extra field
        // must begin with a comma, as in the phone test.
        ChatCardsTest.putBotMessage(chat, "q1", question, ",\"meta\":{\"inputCard\":{\"type\":\"" + type + "\"" + moreCard + "}}");
        return chat;
    }

    /** Opens the chat screen as the app does, and waits for it to show the card's field {@code cardField}. */
    private static ChatActivity openChat(int cardField) throws InterruptedException {
        ZohoSalesIQ.Chat.show();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        // The test waits on the main thread until a view with the id cardField exists, instead of
        // reading it at once.
        awaitOnMain(() -> screen.findViewById(cardField) != null);
        return screen;
    }

    /**
     * Replaces the field's whole text, clicks the given submit view, then lets the main looper run
     * the result.
     */
    private static void type(ChatActivity screen, EditText field, int submit, String text) {
        field.setText(text);
        screen.findViewById(submit).performClick();
        idle(500);
    }

    /** Waits for the card's answer {@code text} to be kept in {@code chat}, sent, after the bot's question. */
    private static void assertSent(SalesIQChat chat, String text) throws InterruptedException {
        // Both the count of 2 and status Sent must hold, so an answer stored but not yet sent does
        // not end the wait.
        awaitOnMain(() -> {
            List<Message> kept = ConversationStore.getMessages(chat.getChid());
            return kept.size() == 2 && kept.get(1).getStatus() == Message.Status.Sent;
        });
        assertEquals(text, ConversationStore.getMessages(chat.getChid()).get(1).getContent());
    }
}
