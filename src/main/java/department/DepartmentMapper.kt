/*
 * Converts department entities into DepartmentInfo objects, turning absent flags into false,
 * absent queue sizes into -1, and an optional ChannelType into DepartmentChannelType.
 */
package department

import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.DepartmentInfo
import extensions.orFalse
import models.DepartmentChannelType
import entities.ChannelType

/**
 * The when is exhaustive with no else branch, so a new ChannelType constant fails to compile here
 * until it is mapped.
 */
private fun mapChannelType(channelType: ChannelType): DepartmentChannelType {
    return when (channelType) {
        ChannelType.CHAT -> DepartmentChannelType.CHAT
        ChannelType.CALL -> DepartmentChannelType.CALL
        ChannelType.CHAT_AND_CALL -> DepartmentChannelType.CHAT_AND_CALL
    }
}

fun Channel.Department.toDepartmentInfo(
    channelType: ChannelType?
): DepartmentInfo {
    return DepartmentInfo(
        id = id,
        name = name,
        isOnline = isOnline.orFalse(),
        displayName = displayName,
        isEngaged = isEngaged.orFalse(),
        queueSize = queueSize ?: -1L,
        currentQueueSize = currentQueueSize ?: -1L,
        channelType = channelType?.let { mapChannelType(it) }
    )
}

/**
 * One channelType is applied to every department; the default null leaves channelType null on all
 * results.
 */
fun List<Channel.Department>.toDepartmentInfos(
    channelType: ChannelType? = null
): List<DepartmentInfo> {
    return map { it.toDepartmentInfo(channelType) }
}
