package customactions;

import com.google.gson.reflect.TypeToken;
import com.zoho.livechat.android.ActionEntry;

import java.util.ArrayList;
import java.util.Hashtable;

import app.common.DisplayUtil;
import api.ApiHelper;

/**
 * The display cards' client actions that were sent and their results, kept in the chat's
 * preferences: a list of one-entry tables, message id to entry. A running timer is not kept.
 */
public final class ActionStorage {
    private static final String KEY = "display_card_actions";

    private ActionStorage() {
    }

    /** The stored tables; null when none are stored (or before the app has started). */
    public static ArrayList load() {
        android.content.SharedPreferences preferences = DisplayUtil.getPreferences();
        String json = preferences != null ? preferences.getString(KEY, null) : null;
        if (json == null) {
            return null;
        }
        return ApiHelper.getGson().fromJson(json, new TypeToken<ArrayList<Hashtable<String, ActionEntry>>>() { }.getType());
    }

    /** Replaces the stored tables with [history]. */
    public static void save(ArrayList history) {
        android.content.SharedPreferences preferences = DisplayUtil.getPreferences();
        if (preferences != null) {
            preferences.edit().putString(KEY, ApiHelper.getGson().toJson(history)).apply();
        }
    }
}
