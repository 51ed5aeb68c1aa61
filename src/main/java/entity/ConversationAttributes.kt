/*
 * Holds the app's department choice for a conversation and narrows a list of departments to it.
 */
package entity

import com.zoho.livechat.android.modules.core.domain.entities.Channel

/**
 * What the app set for one conversation. [departments] lists the departments (by id or by name) the
 * conversation may go to; null or empty leaves it open to all.
 */
data class ConversationAttributes(val departments: List<String>? = null) {
    /**
     * The departments of [available] that [departments] names by id or by name, in [available]'s order.
     * With no departments set, [available] as it is.
     */
    fun filterDepartments(available: List<Channel.Department>): List<Channel.Department> {
        // A local copy lets the compiler treat it as non-null after the check.
        val named = departments
        if (named.isNullOrEmpty()) {
            return available
        }
        // Example: departments ["Sales"] with available A (id 1, Sales) and B (id 2, Support)
        // gives [A].
        return available.filter { it.id in named || it.name in named }
    }
}
