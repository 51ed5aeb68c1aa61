package app.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when a screen asks the pilot to rate the app, and remembers the answer: the prompt comes
 * after a few openings of the screens that ask, never again once the pilot chose to rate, and
 * after "maybe later" only once a few days have passed.
 */
public class RateHelper {
    private static final String PREFS = "RATE_PREFS";
    private static final String KEY_RATED = "rated";
    private static final String KEY_OPENINGS = "openings";
    private static final String KEY_NEXT_PROMPT = "nextPromptAt";
    /** Openings of the asking screens before the first prompt. */
    private static final int OPENINGS_BEFORE_PROMPT = 5;
    /** How long "maybe later" puts the prompt off. */
    private static final long REMIND_LATER_MS = 3L * 24 * 60 * 60 * 1000;

    private SharedPreferences prefs;

    /** Reads the stored answer and counts this opening of an asking screen. */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_OPENINGS, prefs.getInt(KEY_OPENINGS, 0) + 1).apply();
    }

    /** True when the pilot hasn't rated, has opened enough screens and isn't being put off. */
    public boolean shouldShowRateDialog() {
        return !prefs.getBoolean(KEY_RATED, false)
                && prefs.getInt(KEY_OPENINGS, 0) >= OPENINGS_BEFORE_PROMPT
                && System.currentTimeMillis() >= prefs.getLong(KEY_NEXT_PROMPT, 0);
    }

    /** The pilot went to the store page: the prompt doesn't come again. */
    public void onRateNowClicked() {
        prefs.edit().putBoolean(KEY_RATED, true).apply();
    }

    /** The pilot put the prompt off: it comes again after REMIND_LATER_MS. */
    public void onMaybeLaterClicked() {
        prefs.edit().putLong(KEY_NEXT_PROMPT, System.currentTimeMillis() + REMIND_LATER_MS).apply();
    }
}
