// Stand-in for the support-chat SDK, which isn't served: what the SDK tells the app of a department.
package com.zoho.livechat.android

import models.DepartmentChannelType

/**
 * A department of the support channel as the app sees it: [queueSize] is the most visitors it lets
 * wait and [currentQueueSize] how many wait now (-1 when not told); [channelType] how it can be
 * reached (null when not told).
 */
data class DepartmentInfo(
    val id: String?,
    val name: String?,
    val isOnline: Boolean,
    val displayName: String?,
    val isEngaged: Boolean,
    val queueSize: Long,
    val currentQueueSize: Long,
    val channelType: DepartmentChannelType?,
)
