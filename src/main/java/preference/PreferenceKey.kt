package preference

/** The chat's one PreferenceKey, under the name the preference editors import. */
typealias PreferenceKey = preferences.PreferenceKey
