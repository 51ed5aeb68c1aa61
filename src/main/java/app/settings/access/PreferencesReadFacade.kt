/*
 * Reads preferences through one call to the repository's refresh.
 */
package app.settings.access

import api.request.RequestApi
import result.ApiResult

class PreferencesReadFacade(
    private val commonPreferencesRepository: RequestApi
) {
    fun readPreferences(): ApiResult = commonPreferencesRepository.refresh()
}
