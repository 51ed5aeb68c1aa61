/*
 * Stores the element display cards' action tables under their own key, through CachedActionStore's
 * load and save.
 */
package customactions;

import com.google.gson.reflect.TypeToken;
import com.zoho.livechat.android.ActionEntry;

import java.util.ArrayList;
import java.util.Hashtable;

/** CachedActionStore's tables of the element display cards' client actions, under the names that card uses. */
public final class ActionStorage {
    /**
     * Separate from CachedActionStore's key, so the two card kinds don't overwrite each other.
     */
    private static final String KEY = "display_card_actions";

    private ActionStorage() {
    }

    public static ArrayList load() {
        // The TypeToken makes Gson read each table's values as ActionEntry.
        return CachedActionStore.load(KEY, new TypeToken<ArrayList<Hashtable<String, ActionEntry>>>() { }.getType());
    }

    public static void save(ArrayList history) {
        CachedActionStore.save(KEY, history);
    }
}
