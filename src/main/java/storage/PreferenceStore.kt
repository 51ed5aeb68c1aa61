/*
 * Reads and writes the chat's values in the preferences that DisplayUtil supplies, keyed by each
 * PreferenceKey's key string. Reads fall back to the default, and each write uses its own editor
 * and reports failure in a Result instead of throwing.
 */
package storage

import app.common.DisplayUtil
import preferences.PreferenceKey

/** The chat's values kept by [PreferenceKey] in its preferences. */
object PreferenceStore {

    /** The value kept under [key] (a set comes as a HashSet that may be changed), or [defaultValue] when there is none. */
    @JvmStatic
    fun getValue(key: PreferenceKey, defaultValue: Any?): Any? {
        // Missing preferences and a missing key both give defaultValue.
        val value = DisplayUtil.getPreferences()?.all?.get(key.key) ?: return defaultValue
        // The copy keeps callers away from the set the preferences hold, which must not be
        // modified.
        return if (value is Set<*>) HashSet(value) else value
    }

    /**
     * Keeps [value] under [key]; null removes it, and a set keeps its non-null items as strings. Fails
     * without preferences, or for a value that preferences can't hold.
     */
    @JvmStatic
    fun putValue(key: PreferenceKey, value: Any?): Result<Unit> = runCatching {
        val editor = checkNotNull(DisplayUtil.getPreferences()) { "No preferences before the app has started" }.edit()
        when (value) {
            null -> editor.remove(key.key)
            is String -> editor.putString(key.key, value)
            is Boolean -> editor.putBoolean(key.key, value)
            is Int -> editor.putInt(key.key, value)
            is Long -> editor.putLong(key.key, value)
            is Float -> editor.putFloat(key.key, value)
            is Set<*> -> editor.putStringSet(key.key, value.filterNotNull().mapTo(HashSet()) { it.toString() })
            else -> throw IllegalArgumentException("Preferences can't hold a ${value.javaClass.name}")
        }
        // apply writes to disk asynchronously, so a success here means the edit was committed in
        // memory, not that it was saved.
        editor.apply()
    }
}
