package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ixtera.controller.multiwiiremote.App;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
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

/** The chat's display cards: a bot's card in the chat shows its title and buttons, and a link button opens its link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ChatCardsTest {

    @Before
    public void forgetChats() {
        ConversationStore.clear();
    }

    @Test
    public void aDisplayCardShowsItsTitleAndItsLinkButtonOpensTheLink() {
        ZohoSalesIQ.init(App.getInstance(), "", "");
        SalesIQChat chat = ConversationStore.openChat(LiveChatUtil.getAnnonID());
        chat.setStatus(2);
        ConversationStore.syncChat(chat);
        long now = System.currentTimeMillis();
        ConversationStore.putMessage(Message.Converter.fromString("{\"chatId\":\"" + chat.getChid() + "\",\"conversationId\":\""
                + chat.getConvID() + "\",\"id\":\"" + now + "\",\"content\":\"Have a look\",\"isBot\":true,\"displayName\":\"Bot\","
                + "\"status\":\"Sent\",\"clientTime\":" + now + ",\"serverTime\":" + now + ",\"meta\":{\"displayCard\":{"
                + "\"title\":\"Spare propellers\",\"subTitle\":\"Four in a pack\",\"elements\":[{\"id\":\"e1\"},{\"id\":\"e2\"}],"
                + "\"actions\":[{\"type\":\"url\",\"label\":\"Open the shop\",\"link\":\"https://example.com/props\"}]}}}"));

        ZohoSalesIQ.Chat.show();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        idle(500);

        TextView title = screen.findViewById(R.id.siq_h9_display_card_title);
        assertNotNull("the display card is shown", title);
        assertEquals("Spare propellers", title.getText().toString());
        TextView button = screen.findViewById(R.id.siq_h9_pager_action_text);
        assertEquals("Open the shop", button.getText().toString());

        ((android.view.View) button.getParent().getParent()).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/props"), opened.getData());
    }
}
