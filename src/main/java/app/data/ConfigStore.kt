/*
 * Works on two maps of the shared ChatDatabase: a refresh may drop the kept form of a status and
 * always stamps its refresh time.
 */
package app.data

import app.database.ChatDatabase
import status.AppStatus

/** Keeps the forms' configuration in [ChatDatabase] current. */
class ConfigStore(private val database: ChatDatabase) {
    /**
     * Marks the configuration of [appStatus] as refreshed. With [force], or when it never was, the
     * form kept for it is dropped first so it is asked for again; [version] names the configuration
     * the caller holds (null: none). The chat service that would send a new one isn't part of this app.
     */
    @Suppress("UNUSED_PARAMETER")
    fun refresh(force: Boolean, version: String?, appStatus: AppStatus) {
        // On a status's first refresh refreshedAt has no entry, so its form is dropped even
        // without force; the stamp must come after this test, or that case would never be seen.
        if (force || database.refreshedAt[appStatus] == null) {
            database.forms.remove(appStatus)
        }
        database.refreshedAt[appStatus] = System.currentTimeMillis()
    }
}
