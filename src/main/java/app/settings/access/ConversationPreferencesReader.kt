/*
 * Reads conversation data by forwarding each method to one RequestApi call, keeping no state
 * between calls.
 */
package app.settings.access

import api.request.RequestApi
import result.ApiResult

class ConversationPreferencesReader(private val commonPreferencesRepository: RequestApi) {
    fun readAllConversations(): ApiResult = commonPreferencesRepository.clearAll()

    fun readConversationById(id: String): ApiResult = commonPreferencesRepository.findByName(id)

    fun readConversationCount(): ApiResult = commonPreferencesRepository.loadCurrent()
}
