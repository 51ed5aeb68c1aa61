package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

/**
 * Two lists of [MessageProgress] are the same when they have the same length and every element of
 * the old list has a match (same messageId AND same progress) in the updated list.
 */
private val MessageProgressComparator: (List<MessageProgress>, List<MessageProgress>) -> Boolean = { old, updated ->
    if (old.size != updated.size) {
        false
    } else {
        var result = true
        // Duplicates are not counted: old [a, a] and updated [a, b] compare equal, because each
        // old entry finds some match.
        old.forEach { oldProgress ->
            if (updated.isEmpty()) {
                result = false
            } else {
                val anyNotEqual = updated.none { updatedData ->
                    oldProgress.messageId == updatedData.messageId &&
                            oldProgress.progress == updatedData.progress
                }
                if (anyNotEqual) {
                    result = false
                }
            }
        }
        result
    }
}
