package com.zoho.livechat.android.modules.core.domain.entities

import java.util.Comparator

/**
 * Tiebreak comparator: compares with the provided comparator first, then by department name
 */
class DepartmentNameTiebreakComparator(
    private val comparator: Comparator<Channel.Department>
) : Comparator<Channel.Department> {
    override fun compare(d1: Channel.Department, d2: Channel.Department): Int {
        // Wrapping DepartmentOnlineComparator puts online departments first, each group in name
        // order. A non-zero wrapped result is returned unchanged.
        val result = comparator.compare(d1, d2)
        return if (result != 0) {
            result
        } else {
            // On a tie, sort by name
            compareValues(d1.name, d2.name)
        }
    }
}
