/*
 * Orders departments so online ones sort before offline ones.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import java.util.Comparator

class DepartmentOnlineComparator() : Comparator<Channel.Department> {
    /**
     * The arguments are swapped so that true ranks first, and a null isOnline counts as offline.
     */
    override fun compare(d1: Channel.Department, d2: Channel.Department) =
        compareValues(d2.isOnline == true, d1.isOnline == true)
}
