package mapper

import com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes
import entity.ConversationAttributes

/** Turns the app's conversation attributes into the chat SDK's. */
object ConversationAttributesMapper {
    /** The SDK's form of [attributes]; unset departments become an empty list. */
    @JvmStatic
    fun toSalesIQAttributes(attributes: ConversationAttributes): SalesIQConversationAttributes =
        SalesIQConversationAttributes(attributes.departments.orEmpty())
}
