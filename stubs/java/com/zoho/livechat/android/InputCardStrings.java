// Stand-in for the support-chat SDK's table of chat-screen strings, which isn't served here: each
// field is the id of a string resource of the replacement (stubs/res).
package com.zoho.livechat.android;

/**
 * String resource ids of the chat screen's dialogs, toasts, hints and status texts.
 */
public final class InputCardStrings {
    private InputCardStrings() {
    }

    /** Toast: a picked file could not be read. */
    public static final int fileSelectionError = R.string.siq_file_selection_error;
    /** Toast: the microphone permission was refused. */
    public static final int audioPermissionDenied = R.string.siq_audio_permission_denied;
    /** Dialog: the permission must be granted in the settings. */
    public static final int permissionSettingsMessage = R.string.siq_permission_settings_message;
    /** Status line: nobody is online. */
    public static final int offlineStatus = R.string.siq_offline_status;
    /** Status line: someone is online. */
    public static final int onlineStatus = R.string.siq_online_status;
    /** Dialog title: the conversation no longer exists. */
    public static final int invalidConversationTitle = R.string.siq_invalid_conversation_title;
    /** Dialog text: the conversation no longer exists. */
    public static final int invalidConversationMessage = R.string.siq_invalid_conversation_message;
    /** Hint of the message input. */
    public static final int messageInputHint = R.string.siq_message_input_hint;
    /** Dialog: the typed text holds a card number. */
    public static final int card_mask_dialog_message = R.string.siq_card_mask_dialog_message;
    /** Button: send with the card number masked. */
    public static final int card_mask_dialog_positive = R.string.siq_card_mask_dialog_positive;
    /** Button: send the text as typed. */
    public static final int card_mask_dialog_negative = R.string.siq_card_mask_dialog_negative;
    /** Dialog: end the chat? */
    public static final int end_chat_dialog_message = R.string.siq_end_chat_dialog_message;
    /** Button: end the chat. */
    public static final int end_chat_dialog_positive = R.string.siq_end_chat_dialog_positive;
    /** Dialog: the file is over the limit (the limit as %1$s). */
    public static final int file_size_limit_message = R.string.siq_file_size_limit_message;
    /** Dialog: the file is over the large-file limit (the limit as %1$s). */
    public static final int file_size_limit_message_large = R.string.siq_file_size_limit_message_large;
    /** Button of the file-size dialog: acknowledge. */
    public static final int file_size_dialog_positive = R.string.siq_file_size_dialog_positive;
    /** Button of the file-size dialog: cancel. */
    public static final int file_size_dialog_negative = R.string.siq_file_size_dialog_negative;
    /** Error: files can't be shared in this chat. */
    public static final int fileShareUnavailable = R.string.siq_file_share_unavailable;
    /** Toast: the file is too large. */
    public static final int fileSizeExceeded = R.string.siq_file_size_exceeded;
    /** Toast: nobody of the department is online. */
    public static final int noOnlineUserInDepartment = R.string.siq_no_online_user_in_department;
    /** Toast: the chat is already being transferred. */
    public static final int chatTransferInProgress = R.string.siq_chat_transfer_in_progress;
    /** Toast: a request failed for another reason. */
    public static final int requestFailed = R.string.siq_request_failed;
    public static final int invalid_email_error = R.string.siq_invalid_email_error;
    public static final int invalid_phone_error = R.string.siq_invalid_phone_error;
    public static final int MIN_SELECTION_FORMAT = R.string.siq_min_selection_format;
    public static final int MAX_SELECTION_TOAST = R.string.siq_max_selection_toast;
    /** The action card button's label when the card gives none. */
    public static final int input_card_default_label = R.string.siq_h9_input_card_default_label;
    /** An attachment's extension when its name has none. */
    public static final int file_extension_fallback = R.string.siq_h9_file_extension_fallback;
    /** A display card button's result: the action timed out. */
    public static final int actionTimeoutMessage = R.string.siq_h9_action_timeout;
    /** The same, on a carousel card. */
    public static final int siq_action_timeout = R.string.siq_h9_action_timeout;
    /** The typing indicator's label. */
    public static final int typingLabel = R.string.siq_h9_typing;
    public static final int inputCardDefaultLabel = R.string.siq_h10_input_card_default_label;
    /** The name a form message goes under when neither the chat nor the form names its sender. */
    public static final int defaultFormSenderName = R.string.siq_h15_default_form_sender_name;
    /** The form card's title when the form has none. */
    public static final int defaultFormTitle = R.string.siq_h13_form_title;
    /** The text of the inline form card. */
    public static final int inlineFormMessage = R.string.siq_h15_inline_form_message;
}
