/*
 * Tests the live-chat pre-chat form as the app opens it. The chat window is started, and the form
 * activity it launches is built from that intent and filled through views found by tag. Before
 * each test the conversation store is cleared, the chat library is initialised and a channel is
 * set that asks for the form as a page. After each test the channel is removed again. Results are
 * read back from ConversationStore and the visitor's name.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import channels.ChannelRepository;

import com.ixtera.controller.multiwiiremote.App;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.domain.entities.Form;
import com.zoho.livechat.android.modules.common.ui.activities.PreChatFormActivity;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PreChatFormTest {

    /** A channel that asks for the pre-chat form as a page, with one department online. */
    @Before
    public void requireTheForm() {
        // Clearing first means getOpenChat sees only what this test created.
        ConversationStore.clear();
        ZohoSalesIQ.init(App.getInstance(), "", "");
        ChannelRepository.setCurrentChannel(new Channel(Form.Type.Page, Arrays.asList(
                new Channel.Department("sales", "Sales", false),
                new Channel.Department("repairs", "Repairs", true))));
    }

    @After
    public void dropTheChannel() {
        // Reset so later tests do not inherit a channel that forces the form.
        ChannelRepository.setCurrentChannel(null);
    }

    @Test
    public void theSubmittedFormStartsTheConversation() throws Exception {
        PreChatFormActivity form = openChatAndItsForm();

        fill(form, "Dana", "dana@example.com", 1, "Motor 3 does not spin");
        // The form finishes itself once the submission is accepted; waiting for that replaces a
        // fixed delay.
        awaitOnMain(form::isFinishing);

        // The open chat is found by the anonymous visitor id; spinner position 1 must have chosen
        // the repairs department.
        SalesIQChat chat = ConversationStore.getOpenChat(LiveChatUtil.getAnnonID());
        assertEquals("repairs", chat.getDeptid());
        assertEquals(1, chat.getStatus());
        // The question becomes the chat's first message and must be marked as sent.
        List<Message> kept = ConversationStore.getMessages(chat.getChid());
        assertEquals("Motor 3 does not spin", kept.get(0).getContent());
        assertEquals(Message.Status.Sent, kept.get(0).getStatus());
        assertEquals("Dana", ZohoSalesIQ.Visitor.getName());
    }

    @Test
    public void aFormWithARequiredFieldLeftEmptyIsRefused() throws Exception {
        PreChatFormActivity form = openChatAndItsForm();

        fill(form, "", "dana@example.com", 1, "Hello");
        // The empty name must put an error on the name field.
        assertNotNull(((EditText) field(form, "name")).getError());

        // Spinner position 0 picks no department, so the view tagged for the department error must
        // become visible.
        fill(form, "Dana", "dana@example.com", 0, "Hello");
        assertEquals(View.VISIBLE, form.findViewById(android.R.id.content)
                .findViewWithTag("department_error").getVisibility());

        // Neither refused submission may finish the form or give the open chat a department.
        assertFalse(form.isFinishing());
        assertNull(ConversationStore.getOpenChat(LiveChatUtil.getAnnonID()).getDeptid());
    }

    /** Opens the chat window as the app does; the window opens the form over it. */
    private static PreChatFormActivity openChatAndItsForm() {
        ZohoSalesIQ.Chat.show();
        // The chat window's intent is taken from the application, since the show call is not made
        // from an activity.
        Intent chat = shadowOf(App.getInstance()).getNextStartedActivity();
        ChatActivity window = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        Intent form = shadowOf(window).getNextStartedActivity();
        // The window opens the form itself; the component check confirms it was the form that was
        // started.
        assertEquals(PreChatFormActivity.class.getName(), form.getComponent().getClassName());
        PreChatFormActivity opened = Robolectric.buildActivity(PreChatFormActivity.class, form).setup().get();
        // Lets posted work settle before fill looks up the form's views by tag.
        idle(100);
        return opened;
    }

    private static void fill(Activity form, String name, String email, int department, String question) {
        ((EditText) field(form, "name")).setText(name);
        ((EditText) field(form, "email")).setText(email);
        ((Spinner) field(form, "department")).setSelection(department);
        ((EditText) field(form, "question")).setText(question);
        // Clicks submit, then idles so that validation, and any finish that follows, happen before
        // the caller asserts.
        field(form, "submit").performClick();
        idle(500);
    }

    private static View field(Activity form, String key) {
        // The fields carry string tags, not ids, so they are found by tag under the content root.
        return form.findViewById(android.R.id.content).findViewWithTag(key);
    }
}
