/*
 * Builds a batch of preference writes: put calls queue values by key in a map and return the same
 * editor for chaining, and a build call hands the whole map to the repository.
 */
package app.settings.access

import api.request.RequestApi
import preference.PreferenceKey
import result.ApiResult

class PreferenceEditor(private val commonPreferencesRepository: RequestApi) {

    // 待提交给仓库的偏好设置值
    private val values = mutableMapOf<PreferenceKey, Any?>()

    /**
     * Putting the same key twice keeps only the last value, even if its type differs.
     */
    fun putBoolean(preferenceKey: PreferenceKey, value: Boolean) = apply { values[preferenceKey] = value }
    fun putLong(preferenceKey: PreferenceKey, value: Long) = apply { values[preferenceKey] = value }
    fun putString(preferenceKey: PreferenceKey, value: String?) = apply { values[preferenceKey] = value }
    fun putStringSet(preferenceKey: PreferenceKey, value: Set<String>?) = apply { values[preferenceKey] = value }

    fun buildDefault(): ApiResult = buildWithFlag()
    /**
     * The map is not emptied afterwards, so a second build sends every queued value again.
     */
    fun buildWithFlag(flag: Boolean = false): ApiResult = commonPreferencesRepository.loadMap(values, flag)
    fun buildEmpty(): ApiResult = commonPreferencesRepository.loadDefault()

    /**
     * Forgets every value the repository keeps; like [buildEmpty], queued values play no part.
     */
    fun clear(): ApiResult = buildEmpty()
}
