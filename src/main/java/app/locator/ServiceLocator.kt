/*
 * Gives app code one place to reach the chat database, the preference store and the stores built
 * on the database. Each object is made on first use through a synchronized lazy, so one instance
 * exists per process. The application comes first, the database and preference store are built
 * from it, and every store is built from the database, so the first call of any accessor pulls in
 * that chain. Read accessors return a store's result() directly, while refreshForm and
 * clearCacheAndNotify launch their work on the AppScopes IO scope and report back through an
 * optional callback.
 */
package app.locator

import android.app.Application
import app.scope.AppScopes
import app.settings.access.PreferencesReadFacade
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import app.status.AppStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.database.ChatDatabase
import app.extensions.isAvailable
import app.extensions.orFalse
import app.data.ChannelStore
import app.data.ChatLocalSource
import app.data.ChatRemoteSource
import app.data.ConfigStore
import app.data.FormCache
import app.data.FormStore
import app.preferences.PreferenceStore

// Lazily creates the shared data sources and exposes blocking and fire-and-forget helpers.
internal object ServiceLocator {

    /**
     * Throws if the init provider has no application yet; lazy keeps no failed value, so the next
     * access tries again.
     */
    private val applicationLazy = lazy { MobilistenInitProvider.getApplication()!! }
    private val chatDatabaseLazy = lazy { ChatDatabase.getInstance(requireApplication()) }
    private val preferencesLazy = lazy { PreferenceStore.getInstance(requireApplication()) }
    private val pushTokenLazy = lazy { PreferencesReadFacade(requirePreferences()) }
    private val configStoreLazy = lazy { ConfigStore(requireChatDatabase()) }
    private val chatRemoteLazy = lazy { ChatRemoteSource(requireChatDatabase()) }
    private val formStoreLazy = lazy { FormStore(requireChatDatabase()) }
    private val chatLocalLazy = lazy { ChatLocalSource(requireChatDatabase()) }
    /**
     * The channel-store holder builds a FormCache and the form-cache holder below builds a
     * ChannelStore, and the accessors keep those same pairings.
     */
    private val channelStoreLazy = lazy { FormCache(requireChatDatabase()) }
    private val formCacheLazy = lazy { ChannelStore(requireChatDatabase()) }

    /**
     * Read again on each launch rather than stored, so work started after AppScopes.cancelAll goes
     * to the replacement scope.
     */
    private fun getScope(): CoroutineScope = AppScopes.getIoScope()
    private fun requireApplication()        : Application           { return applicationLazy.value }
    private fun requirePreferences()        : PreferenceStore       { return preferencesLazy.value }
    private fun requirePushToken()          : PreferencesReadFacade { return pushTokenLazy.value }
    private fun requireConfigStore()        : ConfigStore           { return configStoreLazy.value }
    private fun requireChatRemote()         : ChatRemoteSource      { return chatRemoteLazy.value }
    private fun requireChatDatabase()       : ChatDatabase          { return chatDatabaseLazy.value }
    private fun requireChatLocal()          : ChatLocalSource       { return chatLocalLazy.value }
    private fun requireChannelStore()       : FormCache          { return channelStoreLazy.value }
    private fun requireFormCache()          : ChannelStore          { return formCacheLazy.value }
    private fun requireFormStore()          : FormStore             { return formStoreLazy.value }

    @JvmStatic
    val currentForm         : Form.Message get() = requireChatLocal()   .current().result()
    @JvmStatic
    val currentChannel      : Channel           get() = requirePushToken()  .readPreferences().result()

    @JvmStatic
    fun getFormFor( appStatus: AppStatus)           = requireFormStore()        .getFor(appStatus).result()
    @JvmStatic
    fun isEnabledFor(appStatus: AppStatus, feature: String?, itemId1: String?, itemId2: Boolean) =
        requireFormCache()      .check(appStatus, feature, itemId1, itemId2).result().orFalse()

    @JvmStatic
    fun isFormEnabled(appStatus: AppStatus): Boolean =
        requireChannelStore().check(appStatus).result().isAvailable()

    @JvmStatic
    fun refreshForm(       force: Boolean,
                           appStatus: AppStatus, onComplete: (() -> Unit)?) {
        // The callback runs on the IO dispatcher after refresh returns. If refresh throws, the
        // callback is not called, and the supervisor job keeps that failure from cancelling other
        // launched work.
        getScope().launch {
            requireConfigStore().refresh(force, null, appStatus)
            onComplete?.invoke()
        }
    }

    @JvmStatic
    fun clearCache() {
        // Returns before the cache is cleared, since the clearing runs in a launched coroutine.
        clearCacheAndNotify()
    }

    @JvmStatic
    fun clearCacheAndNotify(      onComplete: (() -> Unit)? = null) {
        getScope().launch {
            requireChatRemote().clear()
            onComplete?.invoke()
        }
    }
}
