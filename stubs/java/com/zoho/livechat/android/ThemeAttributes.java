/*
 * Stand-in for the support-chat SDK, which isn't served: the ids of the SDK's theme attributes that
 * the app's code resolves against the chat theme, here the stand-in's own attrs (stubs/res).
 */
package com.zoho.livechat.android;

/** Theme attribute ids, by what they colour or size. */
public final class ThemeAttributes {
    private ThemeAttributes() {
    }
    /** The background of a card on the left (an operator's or a bot's). */
    public static final int card_background_left = androidx.appcompat.R.attr.colorButtonNormal;
    /** The background of a card on the right (the visitor's). */
    public static final int card_background_right = androidx.appcompat.R.attr.colorAccent;
    /** The background of a display card and its elements. */
    public static final int cardBackgroundColor = androidx.appcompat.R.attr.colorButtonNormal;
    /** The background of a display card's list of buttons. */
    public static final int actionsBackgroundColor = android.R.attr.colorBackground;
    /** The circle behind an attachment's action icon, left. */
    public static final int action_background_left = android.R.attr.colorBackground;
    /** The circle behind an attachment's action icon, right. */
    public static final int action_background_right = android.R.attr.colorBackground;
    /** An attachment's action icon (download, cancel) and progress, left. */
    public static final int action_icon_color_left = androidx.appcompat.R.attr.colorAccent;
    /** An attachment's action icon (download, cancel) and progress, right. */
    public static final int action_icon_color_right = androidx.appcompat.R.attr.colorAccent;
    /** The border of an attachment that has a comment. */
    public static final int comment_border_color = androidx.appcompat.R.attr.colorControlNormal;
    /** The border of a voice note that has a comment. */
    public static final int bubbleBorder = androidx.appcompat.R.attr.colorControlNormal;
    /** An attachment card's title, left. */
    public static final int title_color_left = android.R.attr.textColorPrimary;
    /** An attachment card's title, right. */
    public static final int title_color_right = android.R.attr.textColorPrimaryInverse;
    /** An attachment's file name, left. */
    public static final int file_name_color_left = android.R.attr.textColorPrimary;
    /** An attachment's file name, right. */
    public static final int file_name_color_right = android.R.attr.textColorPrimaryInverse;
    /** An attachment's file size, left. */
    public static final int file_size_color_left = android.R.attr.textColorSecondary;
    /** An attachment's file size, right. */
    public static final int file_size_color_right = android.R.attr.textColorSecondaryInverse;
    /** An attachment's file extension, left. */
    public static final int extension_color_left = android.R.attr.textColorSecondary;
    /** An attachment's file extension, right. */
    public static final int extension_color_right = android.R.attr.textColorSecondaryInverse;
    /** The circle behind an attachment's file icon, left. */
    public static final int icon_background_left = android.R.attr.colorBackground;
    /** The circle behind an attachment's file icon, right. */
    public static final int icon_background_right = android.R.attr.colorBackground;
    /** A message's text on the right. */
    public static final int message_text_color_right = android.R.attr.textColorPrimaryInverse;
    /** The background of an action card's button. */
    public static final int input_card_button_background = androidx.appcompat.R.attr.colorAccent;
    /** The icon of an action card's button. */
    public static final int input_card_button_icon_color = android.R.attr.textColorPrimaryInverse;
    /** A received voice note's icons and progress. */
    public static final int incomingAccent = androidx.appcompat.R.attr.colorAccent;
    /** A received voice note's seek bar. */
    public static final int incomingSeekBar = androidx.appcompat.R.attr.colorAccent;
    /** A received voice note's seek bar thumb. */
    public static final int incomingThumb = androidx.appcompat.R.attr.colorAccent;
    /** The circle behind a received voice note's play button. */
    public static final int incomingPlayerBackground = android.R.attr.colorBackground;
    /** A received voice note's length. */
    public static final int incomingDurationText = android.R.attr.textColorSecondary;
    /** A received voice note's time. */
    public static final int incomingTimeText = android.R.attr.textColorSecondary;
    /** A received voice note's icons and progress, with a comment. */
    public static final int incomingCommentAccent = androidx.appcompat.R.attr.colorAccent;
    /** A received voice note's seek bar, with a comment. */
    public static final int incomingCommentSeekBar = androidx.appcompat.R.attr.colorAccent;
    /** A received voice note's seek bar thumb, with a comment. */
    public static final int incomingCommentThumb = androidx.appcompat.R.attr.colorAccent;
    /** The circle behind a received voice note's play button, with a comment. */
    public static final int incomingCommentPlayerBackground = androidx.appcompat.R.attr.colorButtonNormal;
    /** A received voice note's length, with a comment. */
    public static final int incomingCommentDurationText = android.R.attr.textColorSecondary;
    /** A sent voice note's icons and progress. */
    public static final int outgoingAccent = androidx.appcompat.R.attr.colorAccent;
    /** A sent voice note's seek bar. */
    public static final int outgoingSeekBar = android.R.attr.textColorPrimaryInverse;
    /** A sent voice note's seek bar thumb. */
    public static final int outgoingThumb = android.R.attr.textColorPrimaryInverse;
    /** The circle behind a sent voice note's play button. */
    public static final int outgoingPlayerBackground = android.R.attr.colorBackground;
    /** A sent voice note's length. */
    public static final int outgoingDurationText = android.R.attr.textColorPrimaryInverse;
    /** A sent voice note's time. */
    public static final int outgoingTimeText = android.R.attr.textColorSecondaryInverse;
    /** A sent voice note's icons and progress, with a comment. */
    public static final int outgoingCommentAccent = androidx.appcompat.R.attr.colorAccent;
    /** A sent voice note's seek bar, with a comment. */
    public static final int outgoingCommentSeekBar = androidx.appcompat.R.attr.colorAccent;
    /** A sent voice note's seek bar thumb, with a comment. */
    public static final int outgoingCommentThumb = androidx.appcompat.R.attr.colorAccent;
    /** The circle behind a sent voice note's play button, with a comment. */
    public static final int outgoingCommentPlayerBackground = androidx.appcompat.R.attr.colorButtonNormal;
    /** A sent voice note's length, with a comment. */
    public static final int outgoingCommentDurationText = android.R.attr.textColorSecondary;
    /** A sent voice note's comment. */
    public static final int outgoingCommentText = android.R.attr.textColorPrimary;
    /** The background of a display card (the pager kind). */
    public static final int siq_card_color = androidx.appcompat.R.attr.colorButtonNormal;
    /** The background of a display card's footer. */
    public static final int siq_card_footer_color = androidx.appcompat.R.attr.colorButtonNormal;
    /** The background of a display card's page. */
    public static final int siq_card_element_background_color = android.R.attr.colorBackground;
    /** The background of a display card's buttons. */
    public static final int siq_card_actions_background_color = android.R.attr.colorBackground;
    public static final int inputBackgroundColor = R.attr.siq_input_background_color;
    public static final int inputIconTint = R.attr.siq_input_icon_tint;
    public static final int countryTextColor = R.attr.siq_country_text_color;
    public static final int CARD_BACKGROUND = R.attr.siq_card_background_color;
    public static final int ICON_TINT = R.attr.siq_card_icon_tint;
    public static final int SURFACE_COLOR = R.attr.siq_card_surface_color;
    public static final int BORDER_COLOR = R.attr.siq_card_border_color;
    public static final int CHIP_ICON_COLOR = R.attr.siq_chip_icon_color;
    public static final int OPTION_TEXT_COLOR = R.attr.siq_option_text_color;
    public static final int siq_rating_label_color = R.attr.siq_rating_label_color;
    public static final int siq_rating_icon_background_color = R.attr.siq_rating_icon_background_color;
    public static final int siq_rating_one_icon = R.attr.siq_rating_one_icon;
    public static final int siq_rating_two_icon = R.attr.siq_rating_two_icon;
    public static final int siq_rating_three_icon = R.attr.siq_rating_three_icon;
}
