/*
 * Wraps conversation attribute writes, deletes and expiry cleanup, each method forwarding its
 * arguments unchanged to a single RequestApi call and returning that ApiResult.
 */
package app.settings.access

import api.request.RequestApi
import conversation.ConversationAttributes
import result.ApiResult

class ConversationPreferenceWriter(private val commonPreferencesRepository: RequestApi) {
    fun writeConversationAttributes(id: String, conversationAttributes: ConversationAttributes): ApiResult = commonPreferencesRepository.loadByName(id, conversationAttributes)

    fun deleteConversationAttributes(conversationId: String?): ApiResult = commonPreferencesRepository.findById(conversationId)

    /**
     * The nullable day count reaches findByKey without any check, so null is passed on as is.
     */
    fun cleanExpiredConversationPreferences(timeoutDays: Long?): ApiResult = commonPreferencesRepository.findByKey(timeoutDays)
}
