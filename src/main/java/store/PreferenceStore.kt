package store

/** The chat's one preference / conversation store, under the name [preference.Preferences] imports. */
typealias PreferenceStore = app.preferences.PreferenceStore
