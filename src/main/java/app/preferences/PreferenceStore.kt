/*
 * Implements RequestApi over two stores that every instance shares through the companion. The
 * first is the preference values in storage.PreferenceStore, mirrored into a StateFlow snapshot.
 * The second is an in-memory map of conversation attributes, each stamped with the time it was
 * kept. Every write that goes through put, loadDefault or loadMap ends with publish, which
 * rebuilds the snapshot from storage, so the flow handed out by release follows those writes. The
 * getters wrap storage reads in Result, so a value of the wrong type becomes a failure rather than
 * a crash.
 */
package app.preferences

import android.app.Application
import api.request.RequestApi
import channels.ChannelRepository
import entity.ConversationAttributes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import preferences.PreferenceKey
import result.ApiResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The chat's preference and conversation store. Values go by [PreferenceKey] into the chat's
 * preferences (through [storage.PreferenceStore], where the chat screen reads them back); the
 * attributes the app sets for a conversation are kept, by conversation id, for as long as the app runs.
 * Every instance works on the same preferences and attributes.
 */
class PreferenceStore private constructor(private val application: Application) : RequestApi {

    /** The value kept under [key]; [defaultValue] when there is none. Fails when the value isn't a Boolean. */
    fun getBoolean(key: PreferenceKey, defaultValue: Boolean): Result<Boolean> =
        runCatching { storage.PreferenceStore.getValue(key, defaultValue) as Boolean }

    /** The value kept under [key]; [defaultValue] when there is none. Fails when the value isn't a Long. */
    fun getLong(key: PreferenceKey, defaultValue: Long): Result<Long> =
        runCatching { storage.PreferenceStore.getValue(key, defaultValue) as Long }

    /** The value kept under [key]; [defaultValue] when there is none. Fails when the value isn't a String. */
    fun getString(key: PreferenceKey, defaultValue: String?): Result<String?> =
        runCatching { storage.PreferenceStore.getValue(key, defaultValue) as String? }

    /** The set kept under [key] (a copy); [defaultValue] when there is none. Fails when the value isn't a set. */
    fun getStringSet(key: PreferenceKey, defaultValue: Set<String>?): Result<Set<String>?> = runCatching {
        (storage.PreferenceStore.getValue(key, defaultValue) as Set<*>?)?.mapTo(HashSet()) { it as String }
    }

    /** Forgets the value kept under [key]. */
    fun remove(key: PreferenceKey): Result<Unit> = put(key, null)

    /**
     * The flow is republished only when the storage write succeeded. A failed write returns its
     * failure and leaves the flow unchanged.
     */
    private fun put(key: PreferenceKey, value: Any?): Result<Unit> =
        storage.PreferenceStore.putValue(key, value).onSuccess { publish() }

    /**
     * Every key is read with a null default and the nulls are dropped, so a key with no value is
     * absent from the map rather than mapped to null.
     */
    private fun snapshot(): Map<PreferenceKey, Any?> =
        PreferenceKey.entries.mapNotNull { key -> storage.PreferenceStore.getValue(key, null)?.let { key to it } }.toMap()

    private fun publish() {
        // StateFlow compares by equality, so assigning a map equal to the current one emits
        // nothing to collectors.
        values.value = snapshot()
    }

    /** Forgets every value the chat keeps (an editor's clear). */
    override fun loadDefault(): ApiResult = ApiResult.of {
        // The first removal that fails throws out of the block before publish runs. Keys removed
        // before it stay removed.
        PreferenceKey.entries.forEach { key -> storage.PreferenceStore.putValue(key, null).getOrThrow() }
        publish()
    }

    /** The value kept under [key], or null. */
    override fun loadWith(key: PreferenceKey): ApiResult = ApiResult.of { storage.PreferenceStore.getValue(key, null) }

    /** How many conversations have attributes kept. */
    override fun loadCurrent(): ApiResult = ApiResult.success(conversations.size)

    /** Keeps [flag] under [key]. */
    override fun loadWithFlag(key: PreferenceKey, flag: Boolean): ApiResult = ApiResult.of { put(key, flag).getOrThrow() }

    /**
     * Keeps every value of [map] (a null removes its key). With [flag], the values not in [map] are
     * forgotten first, so [map] becomes all that is kept.
     */
    override fun loadMap(map: MutableMap<Any?, Any?>?, flag: Boolean): ApiResult = ApiResult.of {
        // With flag, a null map clears every key, because containsKey then gives null, which is
        // not true. For example, map {A: 1} with flag clears every other key, then sets A to 1.
        if (flag) {
            PreferenceKey.entries.filter { map?.containsKey(it) != true }
                .forEach { key -> storage.PreferenceStore.putValue(key, null).getOrThrow() }
        }
        // A key that isn't a PreferenceKey throws at the cast and stops the loop there. Entries
        // written before it stay written.
        map?.forEach { (key, value) -> storage.PreferenceStore.putValue(key as PreferenceKey, value).getOrThrow() }
        // The flow is published once after all the writes, not once per key.
        publish()
    }

    /** Every value kept, by key. */
    override fun reset(): ApiResult = ApiResult.of { snapshot() }

    /** The support channel the chats go to (departments, form), as [ChannelRepository] has it; null when none is set up. */
    override fun refresh(): ApiResult = ApiResult.of { ChannelRepository.getCurrentChannel() }

    /** Keeps [conversationConfig] for the conversation [name], replacing what it had. */
    override fun loadByName(name: String, conversationConfig: ConversationAttributes): ApiResult {
        // Replacing an entry stamps it with the current time, so findByKey measures age from the
        // last replacement.
        conversations[name] = KeptAttributes(conversationConfig, System.currentTimeMillis())
        return ApiResult.success(conversationConfig)
    }

    /** The attributes kept for the conversation [name], or null. */
    override fun findByName(name: String?): ApiResult = ApiResult.success(name?.let { conversations[it]?.attributes })

    /** Forgets the attributes of the conversation [id]; gives whether there were any. */
    override fun findById(id: String?): ApiResult =
        ApiResult.success(id != null && conversations.remove(id) != null)

    /**
     * Forgets the attributes kept more than [key] days ago; gives how many went. A null [key] sets no
     * limit, so nothing goes.
     */
    override fun findByKey(key: Long?): ApiResult {
        if (key == null) {
            return ApiResult.success(0)
        }
        // For example, key 7 gives a cutoff of now minus 604,800,000 ms. A negative key puts the
        // cutoff in the future, so every entry goes.
        val oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(key)
        // filterValues builds a separate map, so its keys can be removed from conversations
        // without disturbing the iteration.
        val expired = conversations.filterValues { it.keptAt < oldest }.keys
        expired.forEach { conversations.remove(it) }
        return ApiResult.success(expired.size)
    }

    /** The attributes of every conversation that has some, by conversation id. */
    override fun clearAll(): ApiResult = ApiResult.success(conversations.mapValues { it.value.attributes })

    /** The kept values, by key, as a flow that follows every write made through a store. */
    override fun release(): ApiResult {
        // Publishing first means a collector's first value matches storage now, including values
        // written without going through a store.
        publish()
        return ApiResult.success(values.asStateFlow())
    }

    /**
     * keptAt is the wall-clock time in ms when the attributes were kept. findByKey compares
     * against it.
     */
    private class KeptAttributes(val attributes: ConversationAttributes, val keptAt: Long)

    companion object {
        /**
         * These live in the companion, so every instance, including those made by create, reads
         * and writes the same data.
         */
        private val conversations = ConcurrentHashMap<String, KeptAttributes>()
        /**
         * The flow starts empty until the first publish.
         */
        private val values = MutableStateFlow<Map<PreferenceKey, Any?>>(emptyMap())

        @Volatile
        private var instance: PreferenceStore? = null

        /** A store over the chat's preferences of [application]. */
        @JvmStatic
        fun create(application: Application): PreferenceStore = PreferenceStore(application)

        /** The store the app shares, made on first use. */
        @JvmStatic
        fun getInstance(application: Application): PreferenceStore =
            instance ?: synchronized(this) { instance ?: create(application).also { instance = it } }
    }
}
