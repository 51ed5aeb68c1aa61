// Stand-in for the support-chat SDK's static helpers, which aren't served here: chat look-ups in the
// in-memory ConversationStore, the visitor's identity, the chat settings of this replacement,
// keyboard, clipboard and link helpers, and the masking of card numbers.
package com.zoho.livechat.android.utils;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.VisitorChat;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.salesiqembed.ZohoSalesIQ;

import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;
import java.util.ArrayList;
import com.zoho.livechat.android.modules.common.domain.entities.Form;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import channels.ChannelRepository;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

/**
 * The chat screen's static helpers. The settings below are those of this replacement: the chat
 * is on, visitors may reopen a chat and share files; what needs a service that isn't here (e-mailed
 * transcripts, voice notes, consent texts, waiting timers) is off.
 */
public final class LiveChatUtil {
    private static final String TAG = "SalesIQ";

    private static final String VISITOR_PREFERENCES = "siq_visitor";
    private static final String KEY_ANNON_ID = "annon_id";

    /** The visitor's id; kept in the app's preferences once the chat has the application. */
    private static String annonId;
    private static boolean annonIdKept;
    /** The id of this session of the visitor. */
    private static final String SID = UUID.randomUUID().toString();

    private static String currentChatId;
    private static String currentChatPkid;
    private static String activeChatPkid;
    private static boolean formContextStarted;
    private static boolean proActiveFormContextStarted;
    private static ChatListener chatListener;
    private static BadgeListener badgeListener;

    private LiveChatUtil() {
    }

    // ─── Chats ───────────────────────────────────────────────────────────────────

    /** The chat kept under {@code chid}, or null. */
    public static SalesIQChat getChat(String chid) {
        return ConversationStore.getChat(chid);
    }

    /** The chat of the conversation {@code convID}, or null. */
    public static SalesIQChat getChatFromConvID(String convID) {
        return ConversationStore.getChatByConvID(convID);
    }

    /** The chat whose chid or conversation id is {@code id}, or null. */
    public static SalesIQChat getChatWithAnyId(String id) {
        SalesIQChat chat = getChat(id);
        return chat != null ? chat : getChatFromConvID(id);
    }

    /** The chat as the app's chat listeners see it. */
    public static VisitorChat getVisitorChatObject(SalesIQChat chat) {
        return chat != null ? new VisitorChat(chat) : null;
    }

    /** Remembers the chat that the chat screen shows ("temp_chid" before it has one). */
    public static void setCurrentChatID(String chid) {
        currentChatId = chid;
    }

    /** Remembers the local key of the chat that the chat screen shows. */
    public static void setCurrentChatPKID(String pkid) {
        currentChatPkid = pkid;
        activeChatPkid = pkid;
    }

    /** Forgets the shown chat's key when the chat screen closes. */
    public static void removeCurrentChatPKID() {
        currentChatPkid = null;
    }

    /** Forgets the active chat when it is dropped. */
    public static void removeActiveChatPKID() {
        activeChatPkid = null;
        currentChatId = null;
    }

    // ─── The visitor ─────────────────────────────────────────────────────────────

    /**
     * The visitor's id, the same for every run of the app once the chat has the application; the
     * sender of the messages the visitor sends.
     */
    public static synchronized String getAnnonID() {
        if (!annonIdKept) {
            Application app = MobilistenInitProvider.getApplication();
            if (app != null) {
                SharedPreferences preferences = app.getSharedPreferences(VISITOR_PREFERENCES, Context.MODE_PRIVATE);
                String kept = preferences.getString(KEY_ANNON_ID, null);
                if (kept == null) {
                    kept = annonId != null ? annonId : newAnnonId();
                    preferences.edit().putString(KEY_ANNON_ID, kept).apply();
                }
                annonId = kept;
                annonIdKept = true;
            } else if (annonId == null) {
                annonId = newAnnonId();
            }
        }
        return annonId;
    }

    private static String newAnnonId() {
        return "visitor_" + UUID.randomUUID();
    }

    /** The visitor's session id. */
    public static String getSID() {
        return SID;
    }

    /** The name the app gave the visitor (ZohoSalesIQ.Visitor.setName), or null. */
    public static String getVisitorName() {
        return ZohoSalesIQ.Visitor.getName();
    }

    /** The language of the visitor's device, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // ─── Settings of this replacement ────────────────────────────────────────────

    public static boolean isChatEnabled() {
        return true;
    }

    /**
     * The channel's setup as the SDK keeps it: "departments", a list of tables with "id" and
     * "name". Null here, as no service sends a setup to this replacement.
     */
    public static Hashtable getAndroidChannel() {
        return null;
    }

    /** Conversations may be kept after they end. */
    public static boolean isConversationAllowedFromSalesIQ() {
        return true;
    }

    /** A missed or ended chat may be reopened with a new message. */
    public static boolean isReopenEnabled() {
        return true;
    }

    public static boolean isFileSharingEnabled() {
        return true;
    }

    /** The attach menu offers files. */
    public static boolean showFileShare() {
        return true;
    }

    /** The attach menu offers no screenshot of the app. */
    public static boolean canShowScreenshotOption() {
        return false;
    }

    /** Voice notes are off: the app doesn't ask for the microphone. */
    public static boolean isVoiceMessageEnabled() {
        return false;
    }

    /** Transcripts are not e-mailed: no service sends mail. */
    public static boolean isEmailTranscriptOptionEnabled() {
        return false;
    }

    public static boolean showEmailTranscript() {
        return false;
    }

    /** No "powered by" badge. */
    public static boolean canShowAdvertiseBadge() {
        return false;
    }

    public static boolean canShowOperatorImageInChat() {
        return true;
    }

    public static boolean showVisitorName() {
        return true;
    }

    /** Card numbers in what the visitor types are offered to be masked before sending. */
    public static boolean creditCardMaskEnabled() {
        return true;
    }

    /** No consent is asked before a chat starts. */
    public static boolean requireChatGDPRConsent() {
        return false;
    }

    /** 1 when the visitor must accept the chat consent first; 0 here. */
    public static int getChatConsentConfig() {
        return 0;
    }

    /** The consent text; null, so the screen's own text is used. */
    public static String getChatConsentContent() {
        return null;
    }

    /** The privacy policy's address; none. */
    public static String getChatConsentPolicyUrl() {
        return null;
    }

    /** The consent dialog's accept label; null, so the screen's own label is used. */
    public static String getChatConsentPositiveButtonContent() {
        return null;
    }

    /** The consent dialog's decline label; null, so the screen's own label is used. */
    public static String getChatConsentNegativeButttonContent() {
        return null;
    }

    /** How long, in seconds, a visitor waits for an operator; -1: no waiting timer. */
    public static long getChatWaitingTime() {
        return -1L;
    }

    // ─── Form context ────────────────────────────────────────────────────────────

    /** True while the pre-chat form asks its questions. */
    public static boolean isFormContextStarted() {
        return formContextStarted;
    }

    public static void setFormContextStarted() {
        formContextStarted = true;
    }

    /** True while a proactive chat's form asks its questions. */
    public static boolean isProActiveFormContextStarted() {
        return proActiveFormContextStarted;
    }

    public static void setProActiveFormContextStarted() {
        proActiveFormContextStarted = true;
    }

    /** Ends both form contexts. */
    public static void setFormContextCompleted() {
        formContextStarted = false;
        proActiveFormContextStarted = false;
    }

    /**
     * Brings the form configuration up to date; it is this replacement's own, so it is current and
     * the listener hears success at once.
     */
    public static void syncFormConfiguration(boolean isTriggeredChat, FormConfigurationListener listener) {
        if (listener != null) {
            listener.onSynced(true);
        }
    }

    /** Hears the end of syncFormConfiguration. */
    public interface FormConfigurationListener {
        void onSynced(boolean success);
    }

    // ─── Listeners of the app ────────────────────────────────────────────────────

    /** Hears chat events such as "CHATVIEW_CLOSE". */
    public interface ChatListener {
        void onChatEvent(String event, VisitorChat chat);
    }

    /** Hears the number of unread messages. */
    public interface BadgeListener {
        void onBadgeChange(int count);
    }

    /** Tells the chat listener of {@code event} for {@code chat}. */
    public static void triggerChatListener(String event, SalesIQChat chat) {
        ChatListener listener = chatListener;
        if (listener != null) {
            listener.onChatEvent(event, getVisitorChatObject(chat));
        }
    }

    /** Tells the badge listener the number of unread messages. */
    public static void updateBadgeListener(int count) {
        BadgeListener listener = badgeListener;
        if (listener != null) {
            listener.onBadgeChange(count);
        }
    }

    // ─── Feedback ────────────────────────────────────────────────────────────────

    /**
     * Asks the visitor for a comment on the chat they rated {@code rating} (the rating itself is on
     * the feedback card); a comment sent is kept with the rating on the chat's feedback message, or
     * as a new feedback message when the chat has none.
     */
    public static void showFeedbackDialog(Context context, final SalesIQChat chat, int rating) {
        if (context == null || chat == null || chat.getChid() == null) {
            return;
        }
        final EditText comment = new EditText(context);
        comment.setHint(R.string.siq_feedback_hint);
        new AlertDialog.Builder(context)
                .setTitle(R.string.siq_feedback_title)
                .setView(comment)
                .setPositiveButton(R.string.siq_feedback_send, (dialog, which) -> {
                    String text = comment.getText().toString().trim();
                    if (text.isEmpty() || ConversationStore.keepFeedback(chat.getChid(), rating, text)) {
                        return;
                    }
                    long now = System.currentTimeMillis();
                    ConversationStore.putMessage(Message.createMessage(chat.getConvID(), chat.getVisitorid(),
                            chat.getChid(), Message.Type.Feedback, Message.Status.Sent, now, null, text, now, now,
                            getAnnonID(), getVisitorName()));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks the visitor to rate the chat (bad, okay or good: 1 to 3), keeps the rating on the chat's
     * feedback message, then asks for a comment on it as
     * {@link #showFeedbackDialog(Context, SalesIQChat, int)} does.
     */
    public static void showFeedbackDialog(Context context, final SalesIQChat chat) {
        if (context == null || chat == null) {
            return;
        }
        String[] ratings = context.getResources().getStringArray(R.array.siq_h10_ratings);
        new AlertDialog.Builder(context)
                .setTitle(R.string.siq_h10_rate_title)
                .setItems(ratings, (dialog, which) -> {
                    ConversationStore.keepFeedback(chat.getChid(), which + 1, null);
                    showFeedbackDialog(context, chat, which + 1);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** What the feedback card says for a chat rated {@code rating} (1 to 3). */
    public static String getRatingResponse(Context context, int rating) {
        String[] ratings = context.getResources().getStringArray(R.array.siq_h10_ratings);
        String label = rating >= 1 && rating <= ratings.length ? ratings[rating - 1] : String.valueOf(rating);
        return context.getString(R.string.siq_h10_rating_response, label);
    }

    /** What the feedback card says to thank the visitor for a chat not rated yet. */
    public static String getThankingResponse(SalesIQChat chat, Context context) {
        return context.getString(R.string.siq_h10_thanking_response);
    }

    /** What the feedback card says once the visitor has left a comment but no rating. */
    public static String getFeedbackResponse(SalesIQChat chat, Context context) {
        return context.getString(R.string.siq_h10_feedback_response);
    }

    // ─── Values ──────────────────────────────────────────────────────────────────

    /** {@code value} as an int: numbers are narrowed, text is parsed; 0 for anything else. */
    public static int getInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(value.toString().trim());
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** {@code value} as a long: numbers are widened, text is parsed; 0 for anything else. */
    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(value.toString().trim());
                } catch (NumberFormatException ignored) {
                    return 0L;
                }
            }
        }
        return 0L;
    }

    /** {@code value} as text; null stays null. */
    public static String getString(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * The seconds left of a period of {@code duration} seconds that began at {@code startTime}
     * (milliseconds since the epoch); negative once it is over.
     */
    public static int getTimeRemaining(long startTime, int duration) {
        long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
        return (int) (duration - elapsedSeconds);
    }

    // ─── Text ────────────────────────────────────────────────────────────────────

    /**
     * {@code text} with HTML character references replaced by their characters: the named ones
     * (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp;) and numeric ones (&amp;#39;, &amp;#x27;).
     * Tags are left as they are.
     */
    public static String unescapeHtml(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semicolon = c == '&' ? text.indexOf(';', i + 1) : -1;
            if (semicolon > i + 1 && semicolon - i <= 10) {
                String entity = text.substring(i + 1, semicolon);
                String replacement = decodeEntity(entity);
                if (replacement != null) {
                    out.append(replacement);
                    i = semicolon + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String decodeEntity(String entity) {
        switch (entity) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return "\u00a0";
            default:
                break;
        }
        if (entity.startsWith("#")) {
            try {
                int codePoint = entity.startsWith("#x") || entity.startsWith("#X")
                        ? Integer.parseInt(entity.substring(2), 16)
                        : Integer.parseInt(entity.substring(1));
                return new String(Character.toChars(codePoint));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * True when {@code text} holds a card number: a run of 13 to 19 digits, possibly split by
     * single spaces or hyphens, that passes the Luhn check.
     */
    public static boolean hasCreditCardNumberOccurence(String text) {
        return text != null && findCardNumber(text, 0, new int[2]);
    }

    /**
     * {@code text} with every card number (see hasCreditCardNumberOccurence) masked: all its digits
     * but the last four become 'X'; the separators stay.
     */
    public static String getMaskedMessage(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text);
        int[] run = new int[2];
        int from = 0;
        while (findCardNumber(text, from, run)) {
            int digits = 0;
            for (int i = run[0]; i < run[1]; i++) {
                if (Character.isDigit(text.charAt(i))) {
                    digits++;
                }
            }
            int toMask = digits - 4;
            for (int i = run[0]; i < run[1] && toMask > 0; i++) {
                if (Character.isDigit(text.charAt(i))) {
                    out.setCharAt(i, 'X');
                    toMask--;
                }
            }
            from = run[1];
        }
        return out.toString();
    }

    /**
     * Finds the first card number at or after {@code from}; its bounds go to {@code run} (start,
     * end exclusive). A digit run that isn't one is skipped whole.
     */
    private static boolean findCardNumber(String text, int from, int[] run) {
        int i = from;
        int length = text.length();
        while (i < length) {
            if (!isAsciiDigit(text.charAt(i)) || (i > 0 && isAsciiDigit(text.charAt(i - 1)))) {
                i++;
                continue;
            }
            // A run: digits, each separated from the next by at most one space or hyphen.
            int start = i;
            int end = i;
            StringBuilder digits = new StringBuilder();
            int j = i;
            while (j < length) {
                char c = text.charAt(j);
                if (isAsciiDigit(c)) {
                    digits.append(c);
                    end = j + 1;
                    j++;
                } else if ((c == ' ' || c == '-') && j + 1 < length && isAsciiDigit(text.charAt(j + 1))) {
                    j++;
                } else {
                    break;
                }
            }
            if (digits.length() >= 13 && digits.length() <= 19 && passesLuhn(digits)) {
                run[0] = start;
                run[1] = end;
                return true;
            }
            i = end;
        }
        return false;
    }

    private static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean passesLuhn(CharSequence digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    // ─── Views and the system ────────────────────────────────────────────────────

    /** Hides the soft keyboard that {@code view}'s window shows. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses {@code view} and shows the soft keyboard for it. */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Gives {@code view} the theme's touch feedback (selectableItemBackground). */
    public static void applySelectableItemBackground(View view) {
        if (view == null) {
            return;
        }
        TypedArray attributes = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            view.setBackground(attributes.getDrawable(0));
        } finally {
            attributes.recycle();
        }
    }

    /** The drawable {@code drawableId} tinted with {@code color}; a copy, so other users keep theirs. */
    public static Drawable changeDrawableColor(Context context, int drawableId, int color) {
        Drawable drawable = context != null ? ContextCompat.getDrawable(context, drawableId) : null;
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setTint(color);
        return drawable;
    }

    /** Puts {@code text} on the clipboard. */
    public static void copyText(String text) {
        Application app = MobilistenInitProvider.getApplication();
        if (app == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
        }
    }

    /** Opens {@code url} in the app that views it (the browser for web addresses). */
    public static void openUrl(String url) {
        Application app = MobilistenInitProvider.getApplication();
        if (app == null || url == null || url.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log(e);
        }
    }

    /** Writes {@code message} to the debug log. */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Writes {@code error} and its stack to the error log. */
    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    /**
     * The name of the screen (portal) the chat's requests are addressed to: the replacement serves
     * the app itself, so its package name.
     */
    public static String getScreenName() {
        Application app = MobilistenInitProvider.getApplication();
        return app != null ? app.getPackageName() : null;
    }

    /** Opens [uri] (a card's link) from [context]; a link nothing can open is logged. */
    public static void handleUri(Context context, String uri) {
        if (context == null || uri == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log(e);
        }
    }

    /** True while [activity] is neither finishing nor destroyed. */
    public static boolean isActivityLive(android.app.Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // ─── Open chats and the pre-chat form (H13) ──────────────────────────────────

    /** The chids of the visitor's open chats (status not 3 missed / 4 ended). */
    public static ArrayList<String> getAllOpenChatIds() {
        ArrayList<String> ids = new ArrayList<>();
        String visitor = getAnnonID();
        for (SalesIQChat chat : ConversationStore.getChats()) {
            boolean mine = chat.getVisitorid() == null || chat.getVisitorid().equals(visitor);
            if (mine && chat.getStatus() != 3 && chat.getStatus() != 4) {
                ids.add(chat.getChid());
            }
        }
        return ids;
    }

    /** The chids of the visitor's open chats of {@code type}. */
    public static ArrayList<String> getAllOpenChatIds(SalesIQChat.ChatType type) {
        ArrayList<String> ids = new ArrayList<>();
        for (String chid : getAllOpenChatIds()) {
            SalesIQChat chat = getChat(chid);
            if (chat != null && (chat.getType() == null || chat.getType() == type)) {
                ids.add(chid);
            }
        }
        return ids;
    }

    /**
     * True when the visitor may not open another chat: one chat at a time, so true while a chat
     * other than the one the chat screen shows is open.
     */
    public static boolean checkMultipleChatRestriction() {
        for (String chid : getAllOpenChatIds()) {
            SalesIQChat chat = getChat(chid);
            if (chat != null && !chid.equals(currentChatId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when {@code chat} must go through the pre-chat form before it starts: the channel asks
     * for its form as a page (Form.Type.Page) and the chat has not started (no department, not
     * missed or ended). Off while no channel is set (ChannelRepository.setCurrentChannel).
     */
    public static boolean isPreChatFormRequired(SalesIQChat chat) {
        Channel channel = ChannelRepository.getCurrentChannel();
        return channel != null && channel.getFormType() == Form.Type.Page
                && chat != null && chat.getDeptid() == null && chat.getStatus() != 3 && chat.getStatus() != 4;
    }

    /** Sets the chat's typeface on the title of {@code toolbar}. */
    public static void applyFontForToolbarTitle(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(app.common.DisplayUtil.getTypeface());
            }
        }
    }
}
