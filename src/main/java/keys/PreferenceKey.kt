package keys

/** The chat's one PreferenceKey, under the name [preference.Preferences] imports. */
typealias PreferenceKey = preferences.PreferenceKey
