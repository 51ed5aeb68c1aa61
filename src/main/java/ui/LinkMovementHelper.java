/*
 * Hands out the platform's shared LinkMovementMethod. A TextView needs it as its movement method
 * before its clickable spans respond to taps.
 */
package ui;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/** Makes the links of a text view tappable. */
public final class LinkMovementHelper {
    private LinkMovementHelper() {
    }

    /** The one movement method that follows a tapped link. */
    public static MovementMethod getInstance() {
        return LinkMovementMethod.getInstance();
    }
}
