/*
 * Gathers theme attribute ids for card colours, and every constant points at the same colorAccent
 * attribute, so a theme's accent colours them all. They are attribute ids, not colours, and must
 * be resolved against a theme.
 */
package theme;

/**
 * The theme attributes whose colours the chat's cards take for their actions and picks, resolved
 * against the screen's theme (app.support.ThemeColors).
 */
public final class ColorAttrs {
    /** The theme's accent: a card's send button and its label. */
    public static final int accentColor = androidx.appcompat.R.attr.colorAccent;
    /** The colour of an input card's submit button: the accent. */
    public static final int submitButtonColor = androidx.appcompat.R.attr.colorAccent;
    /** The text of a dropdown card's submit action once something is picked. */
    public static final int SELECTED_TEXT = androidx.appcompat.R.attr.colorAccent;

    private ColorAttrs() {
    }
    /** The icon of an attachment comment's action: the accent. */
    public static final int commentActionColor = androidx.appcompat.R.attr.colorAccent;
}
