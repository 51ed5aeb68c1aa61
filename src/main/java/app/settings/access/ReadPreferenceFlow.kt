/*
 * Reads the preference flow through one call to the repository's release.
 */
package app.settings.access

import api.request.RequestApi
import result.ApiResult

class ReadPreferenceFlow(private val commonPreferencesRepository: RequestApi) {
    fun readPreferenceFlow(): ApiResult = commonPreferencesRepository.release()
}
