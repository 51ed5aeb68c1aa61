/*
 * Stand-in for the support-chat SDK, which isn't served: the ids of the SDK's layouts that the
 * app's code inflates, here the stand-in's own layouts (stubs/res).
 */
package com.zoho.livechat.android;

/** Layout ids, by what the layout shows. */
public final class LayoutIds {
    /** A progress bar over a card with a message, laid over a screen while it waits. */
    public static final int loading = R.layout.siq_loading;

    private LayoutIds() {
    }
    /** A conversation row: avatar, title, subtitle, last message with time and status, badge, arrow. */
    public static final int conversationItem = R.layout.siq_conversation_item;
    /** A placeholder over a title, a subtitle, the details and a footer. */
    public static final int details = R.layout.siq_details;
    /** A toolbar over the container of a screen's fragment. */
    public static final int fragmentHost = R.layout.siq_fragment_host;
    /** The image viewer: an image or a pager of images, an overlay and a toolbar. */
    public static final int imageViewer = R.layout.siq_image_viewer;
    /** A list, added to the parent it is inflated into. */
    public static final int list = R.layout.siq_list;
    /** The main screen: app bar with tabs, their pager, a fragment container, a floating button. */
    public static final int mainScreen = R.layout.siq_main_screen;
    /** One image that can be pinched to zoom. */
    public static final int zoomImage = R.layout.siq_zoom_image;
    public static final int DROPDOWN_DIALOG = R.layout.siq_h10_dropdown_dialog;
    public static final int SELECTED_CHIP = R.layout.siq_h10_dropdown_chip;
    public static final int OPTION_ITEM = R.layout.siq_h10_dropdown_option;
    public static final int country_picker_dialog = R.layout.siq_h10_country_picker;
    public static final int country_list_item = R.layout.siq_h10_country_item;
    public static final int nameInput = R.layout.siq_h10_name_input;
    public static final int emailInput = R.layout.siq_h10_email_input;
    public static final int passwordInput = R.layout.siq_h10_password_input;
    public static final int phoneInput = R.layout.siq_h10_phone_input;
    public static final int dropdownInput = R.layout.siq_h10_dropdown_input;
    /** An action card: text, an optional image, a button that opens the message's options (ActionCardViewHolder). */
    public static final int actionCard = R.layout.siq_h9_action_card;
    /** An attachment: file icon, name, size, download / open, comment, thumbnail (AttachmentViewHolder). */
    public static final int attachmentCard = R.layout.siq_h9_attachment_card;
    /** A voice note: play / download, seek bar, length (AttachmentViewHolder2). */
    public static final int voiceNoteCard = R.layout.siq_h9_voice_note_card;
    /** A display card: text over a horizontal list of elements (DisplayCardHolder). */
    public static final int displayCard = R.layout.siq_h9_display_card;
    /** An element of a display card: image, title, subtitle, buttons. */
    public static final int displayCardElementItem = R.layout.siq_h9_display_card_element;
    /** A button of a display card's element. */
    public static final int displayCardActionItem = R.layout.siq_h9_display_card_action;
    /** A carousel display card: paged images, title, subtitle, buttons, footer (DisplayCardHolder2). */
    public static final int displayCardPager = R.layout.siq_h9_display_card_pager;
    /** A page of a carousel display card. */
    public static final int siq_item_display_card_element = R.layout.siq_h9_display_card_page;
    /** A button of a carousel display card. */
    public static final int siq_item_display_card_action = R.layout.siq_h9_display_card_pager_action;
    /** The typing indicator: three pulsing dots and a label (BouncingDotsViewHolder). */
    public static final int typingIndicator = R.layout.siq_h9_typing;
    public static final int feedback = R.layout.siq_h10_feedback;
    public static final int inputCard = R.layout.siq_h10_input_card;
    public static final int resourceMessage = R.layout.siq_h10_resource_message;
    public static final int resourceItem = R.layout.siq_h10_resource_item;
}
