/*
 * Hosts PreChatFormFragment in a secure window under a toolbar, handing it the launching intent's
 * extras as arguments. A back stack listener finishes the activity once no fragment remains, while
 * the back key hides the keyboard and finishes directly.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import base.BaseActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import fragments.PreChatFormFragment
import viewbinding.FragmentHostBinding

class PreChatFormActivity : BaseActivity() {

    private var _binding: FragmentHostBinding? = null
    /**
     * Valid only after onCreate inflates the layout; reading it earlier throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFlagSecure()
        _binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        LiveChatUtil.applyFontForToolbarTitle(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
        // Runs on every back stack change, including the one from the commit below, when the
        // fragment is present, so nothing finishes then.
        val finishFinishIfNoChats = FragmentManager.OnBackStackChangedListener { finishIfNoChats(this) }
        supportFragmentManager.addOnBackStackChangedListener(finishFinishIfNoChats)
        supportFragmentManager.commit {
            val fragment: Fragment = PreChatFormFragment()
            fragment.arguments = intent.extras
            replace(binding.fragmentContainer.id, fragment)
            // Putting the transaction on the back stack lets a pop remove the fragment, which the
            // listener then turns into finish.
            addToBackStack(null)
        }
    }

    override fun onBackPressed() {
        LiveChatUtil.hideKeyboard(window?.decorView?.rootView)
        finish()
    }

    companion object {
        // Closes the screen once no fragment is left after a back stack change.
        private fun finishIfNoChats(activity: PreChatFormActivity) {
            if (activity.supportFragmentManager.fragments.isEmpty()) activity.finish()
        }
    }
}
