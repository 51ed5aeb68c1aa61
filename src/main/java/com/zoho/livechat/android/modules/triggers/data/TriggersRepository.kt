/*
 * Hands every caller one shared in-memory triggers repository, made on first use.
 */
package com.zoho.livechat.android.modules.triggers.data

import android.content.Context
import repository.TriggersRepository2

/**
 * The chat's triggers: [TriggersRepository2], whose instances all work on the same triggers, kept
 * in memory for as long as the app runs.
 */
object TriggersRepository {
    /**
     * Created on the first getInstance call; Kotlin's lazy is synchronized by default, so
     * concurrent first calls get the same instance.
     */
    private val shared by lazy { TriggersRepository2() }

    /** The triggers repository; [context] isn't needed, as the triggers are kept in memory. */
    @JvmStatic
    fun getInstance(context: Context): TriggersRepository2 = shared
}
