// Stand-in for the support-chat SDK's home screen, which isn't served here: the visitor's open chats
// (from the in-memory ConversationStore) over a footer, or, with none open, only the button that
// starts a chat.
package com.zoho.livechat.android.modules.common.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch
import viewbinding.MainScreenBinding

/**
 * The chat's home screen. Whenever it shows, it checks whether the visitor has an open chat
 * (ChatOpenPresenceCheck) and lets OpenChatsVisibilityHandler show the open chats and the footer,
 * or the button that starts a chat.
 */
class SalesIQActivity : BaseActivity() {

    lateinit var binding: MainScreenBinding
        private set

    /** The container of the open chats' list. */
    val chatContainer: View get() = binding.fragmentContainer

    /** Whether the open chats are shown, as the visibility handler last recorded it. */
    var isOpenChatsVisible: Boolean = false
        private set

    fun updateOpenChatsVisible(openChatsVisible: Boolean) {
        isOpenChatsVisible = openChatsVisible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFlagSecure()
        binding = MainScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.fab.setOnClickListener { startActivity(Intent(this, ChatActivity::class.java)) }
        if (savedInstanceState == null) {
            supportFragmentManager.commit { replace(binding.fragmentContainer.id, OpenChatsFragment()) }
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            OpenChatsVisibilityHandler(this@SalesIQActivity)(ChatOpenPresenceCheck(this))
        }
    }

    /** The visitor's open chats; a tap opens the chat window. */
    class OpenChatsFragment : Fragment() {
        override fun onCreateView(
            inflater: android.view.LayoutInflater,
            container: android.view.ViewGroup?,
            savedInstanceState: Bundle?,
        ): View = ListView(inflater.context)

        override fun onResume() {
            super.onResume()
            val chats = LiveChatUtil.getAllOpenChatIds().mapNotNull { LiveChatUtil.getChat(it) }
            (view as ListView).apply {
                adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
                    chats.map { it.departmentName ?: it.question ?: it.chid })
                setOnItemClickListener { _, _, _, _ -> startActivity(Intent(context, ChatActivity::class.java)) }
            }
        }
    }
}
