/*
 * Stand-in for the support-chat SDK, which isn't served: the chat window, which shows the visitor's
 * open conversation in the app's ChatFragment.
 */
package com.zoho.livechat.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.chat.ui.ChatFragment;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.domain.entities.Form;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.livechat.android.modules.common.ui.activities.PreChatFormActivity;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.utils.LiveChatUtil;

/**
 * Hosts ChatFragment under a toolbar. The fragment shows the visitor's open chat ("chid" and
 * "convID" in its arguments), opened in the store when there is none, so reopening the window shows
 * the same conversation. A chat that must go through the pre-chat form opens PreChatFormActivity first.
 */
public class ChatActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siq_activity_chat);
        toolbar = findViewById(R.id.siq_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.siq_chat_title);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            SalesIQChat chat = null;
            // With no open chat and departments to choose from in the conversation (no pre-chat
            // form page), the window starts a new conversation: the fragment asks the visitor's
            // first question, then the department.
            if (ConversationStore.getOpenChat(LiveChatUtil.getAnnonID()) != null || !asksDepartmentInChat()) {
                chat = ConversationStore.openChat(LiveChatUtil.getAnnonID());
                args.putString("chid", chat.getChid());
                args.putString("convID", chat.getConvID());
            }
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            // A chat that must go through the pre-chat form (LiveChatUtil.isPreChatFormRequired) opens
            // the form over the chat; the chat shows the conversation once the form starts it.
            if (chat != null && LiveChatUtil.isPreChatFormRequired(chat)) {
                Intent form = new Intent(this, PreChatFormActivity.class);
                form.putExtra("chid", chat.getChid());
                form.putExtra("convID", chat.getConvID());
                startActivity(form);
            }
        }
    }

    /**
     * True when the support channel has more than one department a chat can go to and asks its
     * questions in the conversation (Form.Type.Page asks them, the department too, on the pre-chat form).
     */
    private static boolean asksDepartmentInChat() {
        Channel channel = ConversationStore.getChannel();
        return channel != null && channel.getFormType() != Form.Type.Page
                && channel.getChatDepartments() != null && channel.getChatDepartments().size() > 1;
    }

    /** The window's toolbar, which is also its support action bar. */
    public Toolbar getToolbar() {
        return toolbar;
    }
}
