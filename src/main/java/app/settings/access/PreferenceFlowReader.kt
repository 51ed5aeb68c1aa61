/*
 * Exposes a single read that forwards to the repository's reset call.
 */
package app.settings.access

import api.request.RequestApi
import result.ApiResult

class PreferenceFlowReader(private val commonPreferencesRepository: RequestApi) {
    fun readPreferenceFlowAll(): ApiResult = commonPreferencesRepository.reset()
}
