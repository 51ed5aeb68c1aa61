/*
 * Checks that a trigger fired by an analytics event puts its response message into the support
 * chat. TriggerActionRunner records the clicked action, and TriggerChecker then matches the same
 * trigger name to a message. Both run to completion with runBlocking and share one
 * TriggersRepository2. Only after that is the chat opened and its single row read.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsEventType;
import com.ixtera.controller.multiwiiremote.App;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.salesiqembed.ZohoSalesIQ;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import repository.TriggersRepository2;
import trigger.TriggerActionRunner;
import trigger.TriggerChecker;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ChatTriggersTest {

    @Before
    public void forgetChats() {
        // An empty store at the start means the single row counted below can only be the trigger's
        // message.
        ConversationStore.clear();
    }

    @Test
    public void aFiredTriggersResponseIsShownWhenTheChatOpens() throws Exception {
        ZohoSalesIQ.init(App.getInstance(), "", "");
        TriggersRepository2 triggers = new TriggersRepository2();
        // runBlocking calls the suspending method from Java by passing its continuation as done,
        // so the action is recorded before the check below runs.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> new TriggerActionRunner(triggers)
                .triggerAction(AnalyticsEventType.Clicked, "calibration_help", null, "calibration", null, "settings",
                        true, false, false, false, false, done));
        // The name "calibration_help" matches the action recorded above; the text is the response
        // the chat must show.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> new TriggerChecker(triggers)
                .checkTrigger("calibration_help", "Stuck on calibration? Ask us here.", false, false, done));

        ZohoSalesIQ.Chat.show();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        idle(500);

        RecyclerView list = chat.findViewById(com.zoho.livechat.android.R.id.siq_chat_list);
        // The message arrives after setup, so the test polls until the list holds exactly one row.
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list has no child views until it is measured and laid out. Laying it out on a 1080
        // by 1920 area makes getChildAt(0) return the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView said = list.getChildAt(0).findViewById(com.zoho.livechat.android.R.id.siq_message_text);
        assertEquals("Stuck on calibration? Ask us here.", said.getText().toString());
    }
}
