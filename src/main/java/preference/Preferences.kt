/*
 * Gives static, Java-callable access to one app-wide PreferenceStore, built lazily on first use.
 * Boolean and long reads fall back to the caller's default; writes each get a fresh
 * PreferenceEditor, which is returned. Only getBooleanValue reads through the shared
 * PreferenceValueAccess.
 */
package preference

import android.app.Application
import com.zoho.livechat.android.provider.MobilistenInitProvider
import store.PreferenceStore
import keys.PreferenceKey
import app.settings.access.PreferenceEditor
import app.settings.access.PreferenceValueAccess
import extensions.orFalse

object Preferences {

	/**
	 * The !! throws on first access if MobilistenInitProvider has no application yet, so nothing
	 * here may run before that is set.
	 */
	private val storeLazy: Lazy<PreferenceStore> = lazy {
		val application: Application = MobilistenInitProvider.application()!!
		PreferenceStore.create(application)
	}

	/**
	 * Reads store, so forcing editor also forces storeLazy.
	 */
	private val editorLazy: Lazy<PreferenceValueAccess> = lazy {
		PreferenceValueAccess(store)
	}

	private val store: PreferenceStore
		get() = storeLazy.value

	@JvmStatic
	val editor: PreferenceValueAccess
		get() = editorLazy.value

	@JvmStatic
	fun clearAll() = newEditor().clear()

	@JvmStatic
	fun getBooleanOrFalse(preferenceKey: PreferenceKey): Boolean =
		getBooleanWithDefault(preferenceKey, false)

	@JvmStatic
	fun getBooleanWithDefault(preferenceKey: PreferenceKey, defaultVal: Boolean = false): Boolean {
		// Falls back to defaultVal both when the store result is a failure and when it holds null.
		return store.getBoolean(preferenceKey, defaultVal).getOrNull() ?: defaultVal
	}

	@JvmStatic
	fun getBooleanValue(preferenceKey: PreferenceKey): Boolean {
		return editor.readValue(preferenceKey).getOrNull<Boolean>().orFalse()
	}

	@JvmStatic
	fun getLongWithDefault(preferenceKey: PreferenceKey, defaultVal: Long): Long {
		return store.getLong(preferenceKey, defaultVal).getOrNull() ?: defaultVal
	}

	@JvmStatic
	fun getString(preferenceKey: PreferenceKey): String? {
		return getStringWithDefault(preferenceKey, null)
	}

	@JvmStatic
	fun getStringWithDefault(preferenceKey: PreferenceKey, defaultVal: String? = null): String? {
		// Unlike the boolean and long getters, a failed read yields null here, not defaultVal.
		return store.getString(preferenceKey, defaultVal).getOrNull()
	}

	@JvmStatic
	fun getStringSet(preferenceKey: PreferenceKey, defaultVal: Set<String>?): Set<String>? {
		return store.getStringSet(preferenceKey, defaultVal).getOrNull()
	}

	@JvmStatic
	fun setBoolean(preferenceKey: PreferenceKey, value: Boolean): PreferenceEditor {
		return newEditor().putBoolean(preferenceKey, value)
	}

	@JvmStatic
	fun setLong(preferenceKey: PreferenceKey, value: Long): PreferenceEditor {
		return newEditor().putLong(preferenceKey, value)
	}

	@JvmStatic
	fun setString(preferenceKey: PreferenceKey, value: String?): PreferenceEditor {
		return newEditor().putString(preferenceKey, value)
	}

	@JvmStatic
	fun setStringSet(preferenceKey: PreferenceKey, value: Set<String>?): PreferenceEditor {
		return newEditor().putStringSet(preferenceKey, value)
	}

	@JvmStatic
	fun removePreference(preferenceKey: PreferenceKey) = store.remove(preferenceKey)

	/**
	 * Each call builds a new editor over the shared store, so set calls made one after another
	 * each act on a separate editor.
	 */
	@JvmStatic
	fun newEditor(): PreferenceEditor = PreferenceEditor(store)

}
