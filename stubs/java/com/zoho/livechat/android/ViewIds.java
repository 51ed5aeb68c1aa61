/*
 * Stand-in for the support-chat SDK, which isn't served: the ids of the views of the SDK's layouts
 * that the app's code finds, here those of the stand-in's own layouts (stubs/res).
 */
package com.zoho.livechat.android;

/** View ids, named after their layout and the view. */
public final class ViewIds {
    /** Of {@link LayoutIds#loading}: the spinning progress bar. */
    public static final int loadingProgressBar = R.id.siq_loading_progress_bar;
    /** Of {@link LayoutIds#loading}: the card behind the bar and the message. */
    public static final int loadingContent = R.id.siq_loading_content;
    /** Of {@link LayoutIds#loading}: the line between the bar and the message. */
    public static final int loadingDivider = R.id.siq_loading_divider;
    /** Of {@link LayoutIds#loading}: the text under the line. */
    public static final int loadingMessage = R.id.siq_loading_message;

    private ViewIds() {
    }
    /** Of {@link LayoutIds#conversationItem}: the avatar. */
    public static final int itemAvatar = R.id.siq_conversation_item_avatar;
    /** Of {@link LayoutIds#conversationItem}: the title. */
    public static final int itemTitle = R.id.siq_conversation_item_title;
    /** Of {@link LayoutIds#conversationItem}: the line under the title. */
    public static final int itemSubtitle = R.id.siq_conversation_item_subtitle;
    /** Of {@link LayoutIds#conversationItem}: the line under the row. */
    public static final int itemDivider = R.id.siq_conversation_item_divider;
    /** Of {@link LayoutIds#conversationItem}: the group that shows and hides the badge's icon and label. */
    public static final int itemBadgeGroup = R.id.siq_conversation_item_badge_group;
    /** Of {@link LayoutIds#conversationItem}: the badge's icon. */
    public static final int itemIcon = R.id.siq_conversation_item_icon;
    /** Of {@link LayoutIds#conversationItem}: the time of the last message. */
    public static final int itemTimestamp = R.id.siq_conversation_item_timestamp;
    /** Of {@link LayoutIds#conversationItem}: the last message. */
    public static final int itemMessage = R.id.siq_conversation_item_message;
    /** Of {@link LayoutIds#conversationItem}: the last message's status icon. */
    public static final int itemStatus = R.id.siq_conversation_item_status;
    /** Of {@link LayoutIds#conversationItem}: the badge's label. */
    public static final int itemLabel = R.id.siq_conversation_item_label;
    /** Of {@link LayoutIds#conversationItem}: the arrow at the end of the row. */
    public static final int itemArrow = R.id.siq_conversation_item_arrow;
    /** Of {@link LayoutIds#details}: the placeholder at the top. */
    public static final int detailsPlaceholder = R.id.siq_details_placeholder;
    /** Of {@link LayoutIds#details}: the title. */
    public static final int detailsTitleText = R.id.siq_details_title_text;
    /** Of {@link LayoutIds#details}: the subtitle. */
    public static final int detailsSubtitleText = R.id.siq_details_subtitle_text;
    /** Of {@link LayoutIds#details}: the details. */
    public static final int detailsDetailText = R.id.siq_details_detail_text;
    /** Of {@link LayoutIds#details}: the footer. */
    public static final int detailsFooterText = R.id.siq_details_footer_text;
    /** Of {@link LayoutIds#fragmentHost}: the fragment container. */
    public static final int hostFragmentContainer = R.id.siq_host_fragment_container;
    /** Of {@link LayoutIds#fragmentHost}: the toolbar. */
    public static final int hostToolbar = R.id.siq_host_toolbar;
    /** Of {@link LayoutIds#imageViewer}: the image. */
    public static final int viewerImage = R.id.siq_viewer_image;
    /** Of {@link LayoutIds#imageViewer}: the toolbar. */
    public static final int viewerToolbar = R.id.siq_viewer_toolbar;
    /** Of {@link LayoutIds#imageViewer}: the pager of images. */
    public static final int viewerPager = R.id.siq_viewer_pager;
    /** Of {@link LayoutIds#imageViewer}: the overlay over the image. */
    public static final int viewerOverlay = R.id.siq_viewer_overlay;
    /** Of {@link LayoutIds#list}: the list. */
    public static final int listRecyclerView = R.id.siq_list_recycler_view;
    /** Of {@link LayoutIds#mainScreen}: the app bar. */
    public static final int mainAppBar = R.id.siq_main_app_bar;
    /** Of {@link LayoutIds#mainScreen}: the header in the collapsing toolbar. */
    public static final int mainHeader = R.id.siq_main_header;
    /** Of {@link LayoutIds#mainScreen}: the collapsing toolbar. */
    public static final int mainCollapsingToolbar = R.id.siq_main_collapsing_toolbar;
    /** Of {@link LayoutIds#mainScreen}: the line above the tabs. */
    public static final int mainTopDivider = R.id.siq_main_top_divider;
    /** Of {@link LayoutIds#mainScreen}: the line under the tabs. */
    public static final int mainBottomDivider = R.id.siq_main_bottom_divider;
    /** Of {@link LayoutIds#mainScreen}: the progress bar. */
    public static final int mainProgressBar = R.id.siq_main_progress_bar;
    /** Of {@link LayoutIds#mainScreen}: the footer. */
    public static final int mainFooter = R.id.siq_main_footer;
    /** Of {@link LayoutIds#mainScreen}: the floating button. */
    public static final int mainFab = R.id.siq_main_fab;
    /** Of {@link LayoutIds#mainScreen}: the fragment container. */
    public static final int mainFragmentContainer = R.id.siq_main_fragment_container;
    /** Of {@link LayoutIds#mainScreen}: the toolbar. */
    public static final int mainToolbar = R.id.siq_main_toolbar;
    /** Of {@link LayoutIds#mainScreen}: the toolbar's title. */
    public static final int mainTitleText = R.id.siq_main_title_text;
    /** Of {@link LayoutIds#mainScreen}: the tabs. */
    public static final int mainTabs = R.id.siq_main_tabs;
    /** Of {@link LayoutIds#mainScreen}: the tabs' pager. */
    public static final int mainViewPager = R.id.siq_main_view_pager;
    /** Of {@link LayoutIds#zoomImage}: the zoomable image. */
    public static final int zoomImage = R.id.siq_zoom_image;
    /** The line of the list layouts (layout list_container: a bottom sheet's drag handle) over their list. */
    public static final int divider = R.id.siq_divider;
    /** Of layout list_container: the list under the drag handle. */
    public static final int containerRecyclerView = R.id.siq_container_recycler_view;
    /** The list under the line (RecyclerContentBinding). */
    public static final int contentRecyclerView = R.id.siq_content_recycler_view;
    /** The empty state's icon (EmptyStateBinding). */
    public static final int emptyStateIcon = R.id.siq_empty_state_icon;
    /** The empty state's text under the icon (EmptyStateBinding). */
    public static final int emptyStateText = R.id.siq_empty_state_text;
    /** The tag key (not a view) of a card row's side: true on the left, an operator's or a bot's message. */
    public static final int messageRowLeft = R.id.siq_message_row_left;
    /** Of a card row: the card's own layout (a ConstraintLayout), moved to the row's side. */
    public static final int messageLayout = R.id.siq_message_layout;
    /** Of a card row: the message's text or an attachment's comment. */
    public static final int messageText = R.id.siq_message_text;
    /** Of a card row: the part around the message's text. */
    public static final int messageContent = R.id.siq_message_content;
    /** Of a card row: the time. */
    public static final int messageTime = R.id.siq_message_time;
    /** Of a card row: the sender's name. */
    public static final int messageSender = R.id.siq_message_sender;
    /** Of a card row: the status icon (sending, sent, read, failed). */
    public static final int messageStatus = R.id.siq_message_status;
    /** Of a card row: the footer under the card. */
    public static final int messageFooter = R.id.siq_message_footer;
    /** Of a card row: the header over the card. */
    public static final int messageHeader = R.id.siq_message_header;
    /** Of a card row: the card's icon. */
    public static final int messageIcon = R.id.siq_message_icon;
    /** Of a card row: the frame of the card's icon. */
    public static final int messageIconContainer = R.id.siq_message_icon_container;
    /** Of a card row: the horizontal list of cards (a display card's elements). */
    public static final int messageCardsList = R.id.siq_message_cards_list;
    public static final int CARD_IMAGE = R.id.siq_dropdown_card_image;
    public static final int PLACEHOLDER_TEXT = R.id.siq_dropdown_placeholder;
    public static final int INPUT_CONTAINER = R.id.siq_dropdown_input_container;
    public static final int OPEN_BUTTON = R.id.siq_dropdown_open_button;
    public static final int ARROW_ICON = R.id.siq_dropdown_arrow;
    public static final int TIME_TEXT = R.id.siq_dropdown_time;
    public static final int SELECT_PLACEHOLDER = R.id.siq_dropdown_select_placeholder;
    public static final int SELECTED_CONTAINER = R.id.siq_dropdown_selected;
    public static final int SELECT_LABEL = R.id.siq_dropdown_submit;
    public static final int CLEAR_BUTTON = R.id.siq_dropdown_clear;
    public static final int SEARCH_EDIT = R.id.siq_dropdown_search;
    public static final int SEARCH_CONTAINER = R.id.siq_dropdown_search_container;
    public static final int NO_RESULTS_TEXT = R.id.siq_dropdown_no_results;
    public static final int OPTIONS_LIST = R.id.siq_dropdown_options;
    public static final int CHIP_CONTAINER = R.id.siq_dropdown_chip;
    public static final int CHIP_LABEL = R.id.siq_dropdown_chip_label;
    public static final int CHIP_REMOVE = R.id.siq_dropdown_chip_remove;
    public static final int OPTION_CONTAINER = R.id.siq_dropdown_option;
    public static final int OPTION_CHECKBOX = R.id.siq_dropdown_option_check;
    public static final int OPTION_LABEL = R.id.siq_dropdown_option_label;
    /** Of layout siq_h9_action_card: the image. */
    public static final int card_image = R.id.siq_h9_card_image;
    /** Of layout siq_h9_action_card: the button (tinted background). */
    public static final int card_action_button = R.id.siq_h9_card_action_button;
    /** Of layout siq_h9_action_card: the button's icon. */
    public static final int card_action_icon = R.id.siq_h9_card_action_icon;
    /** Of layout siq_h9_action_card: the button's label. */
    public static final int card_action_label = R.id.siq_h9_card_action_label;
    /** Of layout siq_h9_action_card: the status line. */
    public static final int card_status = R.id.siq_h9_card_status;
    /** Of {@link LayoutIds#attachmentCard}: the card (a ConstraintLayout). */
    public static final int attachment_message_layout = R.id.siq_h9_attachment_message_layout;
    /** Of {@link LayoutIds#attachmentCard}: the file box under the comment (a ConstraintLayout). */
    public static final int attachment_comment_layout = R.id.siq_h9_attachment_comment_layout;
    /** Of {@link LayoutIds#attachmentCard}: the title (sender). */
    public static final int attachment_title = R.id.siq_h9_attachment_title;
    /** Of {@link LayoutIds#attachmentCard}: the time. */
    public static final int attachment_subtitle = R.id.siq_h9_attachment_subtitle;
    /** Of {@link LayoutIds#attachmentCard}: the file row (tap: download / open). */
    public static final int attachment_view = R.id.siq_h9_attachment_view;
    /** Of {@link LayoutIds#attachmentCard}: the file icon. */
    public static final int attachment_icon = R.id.siq_h9_attachment_icon;
    /** Of {@link LayoutIds#attachmentCard}: the circle behind the file icon. */
    public static final int attachment_icon_background = R.id.siq_h9_attachment_icon_background;
    /** Of {@link LayoutIds#attachmentCard}: the file extension. */
    public static final int attachment_extension = R.id.siq_h9_attachment_extension;
    /** Of {@link LayoutIds#attachmentCard}: the file name. */
    public static final int attachment_file_name = R.id.siq_h9_attachment_file_name;
    /** Of {@link LayoutIds#attachmentCard}: the file size. */
    public static final int attachment_file_size = R.id.siq_h9_attachment_file_size;
    /** Of {@link LayoutIds#attachmentCard}: the download / stop action. */
    public static final int attachment_download_layout = R.id.siq_h9_attachment_download_layout;
    /** Of {@link LayoutIds#attachmentCard}: the open-file mark. */
    public static final int attachment_local_file_layout = R.id.siq_h9_attachment_local_file_layout;
    /** Of {@link LayoutIds#attachmentCard}: the action's icon. */
    public static final int attachment_action_icon = R.id.siq_h9_attachment_action_icon;
    /** Of {@link LayoutIds#attachmentCard}: the transfer's progress. */
    public static final int attachment_progress = R.id.siq_h9_attachment_progress;
    /** Of {@link LayoutIds#attachmentCard}: an image's thumbnail. */
    public static final int attachment_thumbnail = R.id.siq_h9_attachment_thumbnail;
    /** Of {@link LayoutIds#voiceNoteCard}: the sender. */
    public static final int sender = R.id.siq_h9_voice_sender;
    /** Of {@link LayoutIds#voiceNoteCard}: the bubble. */
    public static final int bubbleLayout = R.id.siq_h9_voice_bubble;
    /** Of {@link LayoutIds#voiceNoteCard}: the play / pause / download icon. */
    public static final int preview = R.id.siq_h9_voice_preview;
    /** Of {@link LayoutIds#voiceNoteCard}: the button. */
    public static final int previewContainer = R.id.siq_h9_voice_preview_container;
    /** Of {@link LayoutIds#voiceNoteCard}: the play part of the button. */
    public static final int playContainer = R.id.siq_h9_voice_play_container;
    /** Of {@link LayoutIds#voiceNoteCard}: the transfer part of the button. */
    public static final int downloadContainer = R.id.siq_h9_voice_download_container;
    /** Of {@link LayoutIds#voiceNoteCard}: the transfer's icon. */
    public static final int actionImage = R.id.siq_h9_voice_action_image;
    /** Of {@link LayoutIds#voiceNoteCard}: the transfer's progress. */
    public static final int progress = R.id.siq_h9_voice_progress;
    /** Of {@link LayoutIds#voiceNoteCard}: the seek bar. */
    public static final int audioSeekBar = R.id.siq_h9_voice_seek_bar;
    /** Of {@link LayoutIds#voiceNoteCard}: the length or position. */
    public static final int audioDuration = R.id.siq_h9_voice_duration;
    /** Of {@link LayoutIds#voiceNoteCard}: the line of time and status. */
    public static final int bottomLayout = R.id.siq_h9_voice_bottom_layout;
    /** Of {@link LayoutIds#voiceNoteCard}: the time. */
    public static final int time = R.id.siq_h9_voice_time;
    /** Of {@link LayoutIds#voiceNoteCard}: the status icon. */
    public static final int status = R.id.siq_h9_voice_status;
    /** Of {@link LayoutIds#displayCard}: the box of the message's text. */
    public static final int cardLayout = R.id.siq_h9_display_card_layout;
    /** Of {@link LayoutIds#displayCard}: the box of the time. */
    public static final int cardSecondaryLayout = R.id.siq_h9_display_card_secondary_layout;
    /** Of {@link LayoutIds#displayCardElementItem}: the element. */
    public static final int elementLayout = R.id.siq_h9_element_layout;
    /** Of {@link LayoutIds#displayCardElementItem}: the spacer before the first element. */
    public static final int elementSpacer = R.id.siq_h9_element_spacer;
    /** Of {@link LayoutIds#displayCardElementItem}: the image. */
    public static final int cardImage = R.id.siq_h9_element_image;
    /** Of {@link LayoutIds#displayCardElementItem}: the title. */
    public static final int elementTitle = R.id.siq_h9_element_title;
    /** Of {@link LayoutIds#displayCardElementItem}: the subtitle. */
    public static final int elementSubtitle = R.id.siq_h9_element_subtitle;
    /** Of {@link LayoutIds#displayCardElementItem}: the buttons. */
    public static final int elementActions = R.id.siq_h9_element_actions;
    /** Of {@link LayoutIds#displayCardActionItem}: the row. */
    public static final int actionLayout = R.id.siq_h9_action_layout;
    /** Of {@link LayoutIds#displayCardActionItem}: the label. */
    public static final int actionLabel = R.id.siq_h9_action_label;
    /** Of {@link LayoutIds#displayCardActionItem}: the line. */
    public static final int actionDivider = R.id.siq_h9_action_divider;
    /** Of {@link LayoutIds#displayCardActionItem}: the spinner. */
    public static final int actionProgress = R.id.siq_h9_action_progress;
    /** Of {@link LayoutIds#displayCardPager}: the card. */
    public static final int siq_carousel_cardlayout = R.id.siq_h9_carousel_card_layout;
    /** Of {@link LayoutIds#displayCardPager}: the pages and their dots. */
    public static final int siq_display_card_elements_layout = R.id.siq_h9_display_card_elements_layout;
    /** Of {@link LayoutIds#displayCardPager}: the pages. */
    public static final int siq_display_card_elements = R.id.siq_h9_display_card_elements;
    /** Of {@link LayoutIds#displayCardPager}: the dots. */
    public static final int siq_display_card_scrollIndicator = R.id.siq_h9_display_card_scroll_indicator;
    /** Of {@link LayoutIds#displayCardPager}: the title. */
    public static final int siq_display_card_title = R.id.siq_h9_display_card_title;
    /** Of {@link LayoutIds#displayCardPager}: the subtitle. */
    public static final int siq_display_card_subtitle = R.id.siq_h9_display_card_subtitle;
    /** Of {@link LayoutIds#displayCardPager}: the buttons. */
    public static final int siq_display_card_actions = R.id.siq_h9_display_card_actions;
    /** Of {@link LayoutIds#displayCardPager}: the footer. */
    public static final int sim_display_card_footer = R.id.siq_h9_display_card_footer;
    /** Of {@link LayoutIds#displayCardPager}: the footer's time. */
    public static final int siq_display_card_time = R.id.siq_h9_display_card_time;
    /** Of {@link LayoutIds#siq_item_display_card_element}: the page. */
    public static final int siq_element_container = R.id.siq_h9_element_container;
    /** Of {@link LayoutIds#siq_item_display_card_element}: the card. */
    public static final int siq_display_card_cardview = R.id.siq_h9_display_card_cardview;
    /** Of {@link LayoutIds#siq_item_display_card_element}: the image. */
    public static final int siq_display_card_image = R.id.siq_h9_display_card_image;
    /** Of {@link LayoutIds#siq_item_display_card_action}: the row. */
    public static final int siq_action_container = R.id.siq_h9_pager_action_container;
    /** Of {@link LayoutIds#siq_item_display_card_action}: the label. */
    public static final int siq_action_text = R.id.siq_h9_pager_action_text;
    /** Of {@link LayoutIds#siq_item_display_card_action}: the line. */
    public static final int siq_action_divider_line = R.id.siq_h9_pager_action_divider;
    /** Of {@link LayoutIds#siq_item_display_card_action}: the spinner. */
    public static final int siq_action_loader = R.id.siq_h9_pager_action_loader;
    /** Of {@link LayoutIds#typingIndicator}: the first dot. */
    public static final int typingDotOne = R.id.siq_h9_typing_dot_one;
    /** Of {@link LayoutIds#typingIndicator}: the second dot. */
    public static final int typingDotTwo = R.id.siq_h9_typing_dot_two;
    /** Of {@link LayoutIds#typingIndicator}: the third dot. */
    public static final int typingDotThree = R.id.siq_h9_typing_dot_three;
    /** Of {@link LayoutIds#typingIndicator}: the label. */
    public static final int typingLabel = R.id.siq_h9_typing_label;
    public static final int siq_rating_label = R.id.siq_rating_label;
    public static final int inputCardButton = R.id.siq_h10_input_card_button;
    public static final int inputCardLabel = R.id.siq_h10_input_card_label;
    public static final int inputCardIcon = R.id.siq_h10_input_card_icon;
}
