/*
 * Drives the in-app support chat through its real screens under Robolectric and checks what
 * ConversationStore keeps. Each test asks for the chat, either with the flight screen's chat
 * button or with ZohoSalesIQ.Chat.show. openChat then starts the activity that request queued,
 * send types into the input and presses send, and openChatId finds the open chat so the store can
 * be asked for its messages. openChat takes the next queued start, so every request must be
 * matched by exactly one openChat, in order.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.activities.SalesIQActivity;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ChatTest {

    /** The replacement's store outlives a test in this JVM: each test starts with no chats. */
    @Before
    public void forgetChats() {
        ConversationStore.clear();
    }

    @Test
    public void aMessageSentFromTheFlightScreensChatIsKeptAndListed() throws Exception {
        ActivityController<MainActivity> flight = FlightScreenTest.startSignedIn();
        flight.get().findViewById(R.id.chatButton).performClick();
        ChatActivity chat = openChat();

        // The padding on both sides checks that the message is stored trimmed, as the content
        // assertion below expects.
        send(chat, "  Props replaced, still drifting left  ");

        List<Message> kept = ConversationStore.getMessages(openChatId());
        assertEquals(1, kept.size());
        assertEquals("Props replaced, still drifting left", kept.get(0).getContent());
        assertEquals(Message.Status.Sent, kept.get(0).getStatus());
        RecyclerView list = chat.findViewById(com.zoho.livechat.android.R.id.siq_chat_list);
        // Exactly one row means the sent message is shown once, not once per render.
        assertEquals(1, list.getAdapter().getItemCount());
        // On a phone too, files can be attached while the chat waits for an operator.
        assertTrue(chat.findViewById(com.zoho.livechat.android.R.id.siq_attach_layout).hasOnClickListeners());
        // Full alpha means the attach icon is drawn enabled, not greyed out.
        assertEquals(1f, chat.findViewById(com.zoho.livechat.android.R.id.siq_attach_icon).getAlpha(), 0f);
    }

    @Test
    public void aReopenedChatStillListsTheConversation() throws Exception {
        // This test opens the chat through the SalesIQ entry point instead of the flight screen,
        // so it needs no signed-in flight screen.
        ZohoSalesIQ.init(App.getInstance(), "", "");
        ZohoSalesIQ.Chat.show();
        ChatActivity first = openChat();
        send(first, "Where is the firmware file?");
        // Finishing the first window keeps the conversation in the store while no chat window
        // stays on screen.
        first.finish();

        // With a conversation open, the chat's home lists it, and a tap opens it.
        ZohoSalesIQ.Chat.show();
        // This second show queues the chat home instead of a chat window, because a conversation
        // now exists.
        Intent home = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(SalesIQActivity.class.getName(), home.getComponent().getClassName());
        SalesIQActivity homeScreen = Robolectric.buildActivity(SalesIQActivity.class, home).setup().get();
        // The home's first fragment's root view is taken as the conversation list; the cast fails
        // if that view is anything else.
        ListView conversations = (ListView) homeScreen.getSupportFragmentManager().getFragments().get(0).requireView();
        assertEquals(1, conversations.getAdapter().getCount());
        // Clicking position 0 queues a ChatActivity start, which openChat below consumes.
        conversations.performItemClick(null, 0, 0);
        ChatActivity again = openChat();
        RecyclerView list = again.findViewById(com.zoho.livechat.android.R.id.siq_chat_list);
        // The reopened list fills only after setup, so the test polls until its adapter exists and
        // holds the one earlier message.
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        ZohoSalesIQ.init(App.getInstance(), "", "");
        ZohoSalesIQ.Chat.show();
        ChatActivity chat = openChat();

        // Only spaces, which trim to an empty message.
        send(chat, "   ");

        // openChatId dereferences the open chat without a null check, so this also needs opening
        // the window to have created a chat. The empty list then shows that the press stored
        // nothing.
        assertTrue(ConversationStore.getMessages(openChatId()).isEmpty());
    }

    /** Starts the chat window that the app asked for, as Android would. */
    private static ChatActivity openChat() {
        // Takes the oldest start the app queued; if it is not a ChatActivity, the assertion fails
        // instead of building the wrong screen.
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // The window is built from that same intent, so it sees the extras the app put in it, and
        // setup carries it through to resumed.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        idle(500);
        return chat;
    }

    /**
     * Package-visible, so other tests here can type and send the same way. The pause after the
     * click gives the send time to land before the caller checks the store or the list.
     */
    static void send(ChatActivity chat, String text) throws Exception {
        EditText input = chat.findViewById(com.zoho.livechat.android.R.id.siq_message_input);
        input.setText(text);
        chat.findViewById(com.zoho.livechat.android.R.id.siq_send_button).performClick();
        idle(500);
    }

    private static String openChatId() {
        SalesIQChat open = ConversationStore.getOpenChat(LiveChatUtil.getAnnonID());
        return open.getChid();
    }
}
