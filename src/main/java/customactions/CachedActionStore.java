/*
 * Keeps pager display cards' action tables as JSON in the chat's preferences. getActions and
 * saveActions use this class's own key; load and save are shared with ActionStorage, which uses
 * another key. Every save replaces the whole stored list, so callers read, change and write it
 * back. Without preferences, load gives null and save does nothing.
 */
package customactions;

import com.google.gson.reflect.TypeToken;
import com.zoho.livechat.android.CachedAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;

import app.common.DisplayUtil;
import api.ApiHelper;

/**
 * The pager display cards' client actions that were sent and their results, kept in the chat's
 * preferences: a list of one-entry tables, message id to action. A running timer is not kept.
 */
public final class CachedActionStore {
    private static final String KEY = "display_card_cached_actions";

    private CachedActionStore() {
    }

    /** The stored tables; null when none are stored (or before the app has started). */
    public static ArrayList<Hashtable<String, CachedAction>> getActions() {
        // The TypeToken keeps the generic types that erasure would lose, so Gson builds
        // CachedAction values.
        return load(KEY, new TypeToken<ArrayList<Hashtable<String, CachedAction>>>() { }.getType());
    }

    /** Replaces the stored tables with [actions]. */
    public static void saveActions(ArrayList<Hashtable<String, CachedAction>> actions) {
        save(KEY, actions);
    }

    /** The tables stored under [key], read as [type]; null when none are stored. */
    static <T> T load(String key, Type type) {
        android.content.SharedPreferences preferences = DisplayUtil.getPreferences();
        // No preferences and no stored key both give null.
        String json = preferences != null ? preferences.getString(key, null) : null;
        if (json == null) {
            return null;
        }
        return ApiHelper.getGson().fromJson(json, type);
    }

    /** Replaces the tables stored under [key] with [tables]. */
    static void save(String key, Object tables) {
        android.content.SharedPreferences preferences = DisplayUtil.getPreferences();
        if (preferences != null) {
            // apply writes asynchronously; with no preferences, nothing is saved.
            preferences.edit().putString(key, ApiHelper.getGson().toJson(tables)).apply();
        }
    }
}
