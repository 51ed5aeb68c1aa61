/*
 * Stand-in for the support-chat SDK, which isn't served: the chat window, which shows the visitor's
 * open conversation in the app's ChatFragment.
 */
package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.chat.ui.ChatFragment;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.utils.LiveChatUtil;

/**
 * Hosts ChatFragment under a toolbar. The fragment shows the visitor's open chat ("chid" and
 * "convID" in its arguments), opened in the store when there is none, so reopening the window shows
 * the same conversation.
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
            SalesIQChat chat = ConversationStore.openChat(LiveChatUtil.getAnnonID());
            Bundle args = new Bundle();
            args.putString("chid", chat.getChid());
            args.putString("convID", chat.getConvID());
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /** The window's toolbar, which is also its support action bar. */
    public Toolbar getToolbar() {
        return toolbar;
    }
}
