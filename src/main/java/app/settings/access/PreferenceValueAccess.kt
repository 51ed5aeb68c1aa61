/*
 * Reads or writes one preference by key, each through a direct repository call.
 */
package app.settings.access

import api.request.RequestApi
import preference.PreferenceKey
import result.ApiResult

class PreferenceValueAccess(private val commonPreferencesRepository: RequestApi) {
    fun readValue(preferenceKey: PreferenceKey): ApiResult = commonPreferencesRepository.loadWith(preferenceKey)

    /**
     * Only Boolean values are written here; both arguments pass to loadWithFlag unchanged.
     */
    fun writeValue(preferenceKey: PreferenceKey, value: Boolean): ApiResult = commonPreferencesRepository.loadWithFlag(preferenceKey, value)
}
