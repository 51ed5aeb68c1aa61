/*
 * Stores a RequestApi in a private property and declares no methods.
 */
package app.settings.access

import api.request.RequestApi

class UnusedPreferencesHolder(private val commonPreferencesRepository: RequestApi)
