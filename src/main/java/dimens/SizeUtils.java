/*
 * Static-only conversion from dp to pixels that delegates to app.common.DisplayUtil; no instances
 * can be made.
 */
package dimens;

import app.common.DisplayUtil;

/** Sizes of the screen. */
public final class SizeUtils {
    private SizeUtils() {
    }

    /** [dp] in pixels of this screen, rounded. */
    public static int dpToPx(int dp) {
        return DisplayUtil.dpToPx(dp);
    }
}
