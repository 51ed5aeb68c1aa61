package com.zoho.livechat.android.modules.core.domain.entities

import java.util.Comparator

/**
 * Fallback comparator: if the provided comparator cannot distinguish two departments,
 * compare by department name lexicographically.
 */
class DepartmentNameFallbackComparator(
    private val comparator: Comparator<Channel.Department>
) : Comparator<Channel.Department> {
    override fun compare(d1: Channel.Department, d2: Channel.Department): Int {
        // The wrapped comparator's non-zero result always wins. Names only break ties, and
        // compareValues sorts a null name before any other.
        val result = comparator.compare(d1, d2)
        return if (result != 0) {
            result
        } else {
            compareValues(d1.name, d2.name)
        }
    }
}
