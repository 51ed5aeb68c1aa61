/*
 * Binds a chat message that carries an audio attachment to a card with a play/download area, a
 * seek bar, a duration label and a time/status footer, choosing incoming or outgoing and comment
 * or plain colours. bind decides between an upload-in-progress or failed view, a playable local
 * file, a download in progress and a not-yet-downloaded file. The attachment URL is the key that
 * ties the card to AudioPlayer playback and to the per-clip position and listener kept in
 * AudioProgressStore. The message and chat fields hold the last bound values, and the click
 * handlers and progress callbacks read them, so bind must run before updateUploadProgress or any
 * click.
 */
package app.chat.cards;

import core.UnitValue;

import app.chat.listeners.CardActionListener;

import app.support.AttachmentFileUtil;
import app.support.AudioPlayer;
import app.support.AudioProgressStore;
import app.support.ImageDownloadTracker;
import app.support.ThemeColors;

import utils.FileSizeFormatter;
import extensions.ViewBorderUtil;

import app.common.DisplayUtil;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;

import theme.ColorAttrs;

import java.io.File;

import app.listeners.ChatActionListener;

import okhttp3.HttpUrl;

public class AttachmentViewHolder2 extends MessageViewHolder {

    private MobilistenTextView sender;
    private LinearLayout bubbleLayout;
    private ImageView preview;
    private RelativeLayout downloadContainer;
    private RelativeLayout playContainer;
    private CircularProgressIndicator progress;
    private ImageView actionImage;
    private SeekBar audioSeekBar;
    private TextView audioDuration;
    private MobilistenTextView time;
    private ConstraintLayout bottomLayout;
    private RelativeLayout previewContainer;
    private SalesIQChat chat;
    private Message message;
    public AppCompatImageView status;
    /**
     * Built once in the constructor and shared across rebinds; bind reattaches it to
     * downloadContainer because the playable branch clears that click listener.
     */
    private View.OnClickListener downloadClickListener;

    public AttachmentViewHolder2(View itemView, ConstraintLayout bubbleRootContainer, CardActionListener listener, ChatActionListener chatActionListener) {
        super(itemView, listener);
        super.setBubbleRootContainer(bubbleRootContainer);
        super.setChatActionListener(chatActionListener);
        sender = itemView.findViewById(ViewIds.sender);
        bubbleLayout = itemView.findViewById(ViewIds.bubbleLayout);
        preview = itemView.findViewById(ViewIds.preview);
        previewContainer = itemView.findViewById(ViewIds.previewContainer);
        downloadContainer = itemView.findViewById(ViewIds.downloadContainer);
        playContainer = itemView.findViewById(ViewIds.playContainer);
        progress = itemView.findViewById(ViewIds.progress);
        actionImage = itemView.findViewById(ViewIds.actionImage);
        audioSeekBar = itemView.findViewById(ViewIds.audioSeekBar);
        audioDuration = itemView.findViewById(ViewIds.audioDuration);
        audioDuration.setTypeface(DisplayUtil.getPrimaryTypeface());

        bottomLayout = itemView.findViewById(ViewIds.bottomLayout);
        time = itemView.findViewById(ViewIds.time);
        time.setTypeface(DisplayUtil.getSecondaryTypeface());
        status = itemView.findViewById(ViewIds.status);
        // The lambda reads the chat and message fields when clicked, not when built, so it always
        // acts on whatever message was bound last; the callback rebinds with the returned message
        // only when asked to show it.
        downloadClickListener = v -> onAttachmentActionClick(chat, message, actionImage, listener, (show, m) -> {
            if (show) {
                bind(chat, m);
            }
            return UnitValue.INSTANCE;
        });
        downloadContainer.setOnClickListener(downloadClickListener);

    }

    @Override
    public MobilistenTextView getSenderTextView() {
        return sender;
    }

    @Override
    public MobilistenTextView getTimeTextView() {
        return time;
    }

    @Override
    public void bind(SalesIQChat currentChat, Message msg) {
        // The fields are stored right after the base bind so the constructor's click listener and
        // the progress callbacks below compare against this message, not a recycled one.
        super.bind(currentChat, msg);
        this.message = msg;
        this.chat = currentChat;
        if (msg.getAttachment() != null) {
            if (isReceived()) {
                getStatusView().setVisibility(View.GONE);
            } else {
                getStatusView().setVisibility(View.VISIBLE);
                showStatus(msg);
            }
            // Reset so a recycled holder never shows the previous clip's position before the
            // stored progress is applied.
            audioSeekBar.setProgress(0);
            downloadContainer.setOnClickListener(downloadClickListener);
            HttpUrl.Builder builder = getAttachmentUrl(currentChat, msg.getAttachment());

            // An empty string is used when no URL can be built, so the AudioPlayer and
            // AudioProgressStore lookups still get a non-null key.
            final String finalAudioUrl = builder != null ? builder.toString() : "";
            String timeString = msg.getFormattedClientTime();
            // A commented attachment hides the footer and pads all four bubble sides, then draws a
            // border; a plain one shows the footer time and leaves the bottom padding at zero.
            if (msg.getHasComment()) {
                bottomLayout.setVisibility(View.GONE);
                bubbleLayout.setPadding(getBubblePadding(), getBubblePadding(), getBubblePadding(), getBubblePadding());
                bindComment(msg);
                if (isReceived()) {
                    progress.setIndicatorColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingCommentAccent));
                    actionImage.setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingCommentAccent));
                    audioSeekBar.getProgressDrawable().setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingCommentSeekBar), PorterDuff.Mode.SRC_IN);
                    previewContainer.setBackground(ThemeColors.createBackground(1, ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingCommentPlayerBackground)));
                    getCommentView().setTextColor(ThemeColors.resolveColor(getContext(), android.R.attr.textColorPrimary));
                    audioDuration.setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingCommentDurationText));
                    audioSeekBar.getThumb().setTint(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingCommentThumb));
                } else {
                    progress.setIndicatorColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingCommentAccent));
                    actionImage.setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingCommentAccent));
                    audioSeekBar.getProgressDrawable().setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingCommentSeekBar), PorterDuff.Mode.SRC_IN);
                    previewContainer.setBackground(ThemeColors.createBackground(1, ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingCommentPlayerBackground)));
                    getCommentView().setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingCommentText));
                    audioDuration.setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingCommentDurationText));
                    audioSeekBar.getThumb().setTint(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingCommentThumb));
                }
                if (isReceived()) {
                    getStatusView().setVisibility(View.GONE);
                } else {
                    getStatusView().setVisibility(View.VISIBLE);
                    showStatus(msg);
                }
                ViewBorderUtil.setBorder(bubbleLayout, null, getBubblePadding(), ThemeColors.resolveColor(getContext(), ThemeAttributes.bubbleBorder));
            } else {
                // Clearing the background and the footer and status borders undoes what an earlier
                // commented message may have set on this recycled holder.
                bubbleLayout.setBackground(null);
                bottomLayout.setVisibility(View.VISIBLE);
                ViewBorderUtil.clearBorder(getFooterView());
                ViewBorderUtil.clearBorder(getStatusView());
                bubbleLayout.setPadding(getBubblePadding(), getBubblePadding(), getBubblePadding(), 0);
                time.setText(timeString);
                if (isReceived()) {
                    progress.setIndicatorColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingAccent));
                    actionImage.setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingAccent));
                    audioSeekBar.getProgressDrawable().setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingSeekBar), PorterDuff.Mode.SRC_IN);
                    previewContainer.setBackground(ThemeColors.createBackground(1, ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingPlayerBackground)));
                    time.setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingTimeText));
                    audioDuration.setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingDurationText));
                    audioSeekBar.getThumb().setTint(ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingThumb));
                } else {
                    progress.setIndicatorColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingAccent));
                    actionImage.setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingAccent));
                    audioSeekBar.getProgressDrawable().setColorFilter(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingSeekBar), PorterDuff.Mode.SRC_IN);
                    previewContainer.setBackground(ThemeColors.createBackground(1, ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingPlayerBackground)));
                    time.setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingTimeText));
                    audioDuration.setTextColor(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingDurationText));
                    audioSeekBar.getThumb().setTint(ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingThumb));
                }
                if (isReceived()) {
                    status.setVisibility(View.GONE);
                } else {
                    status.setVisibility(View.VISIBLE);
                    showStatus(msg);
                }
            }
            // Not yet sent: show the upload progress or the failed state
            if (msg.getStatus() != Message.MessageStatus.Sent && !Boolean.TRUE.equals(msg.isRead())) {
                audioDuration.setText(msg.getExtras().getMediaDurationText());
                setSeekBarTouchable(false);
                if (Message.MessageStatus.isFailed(msg.getStatus())) {
                    showFailedState();
                } else {
                    showUploading();
                }
            } else {
                // A null extras object or a null local path gives no file, which sends the card to
                // the download branch.
                File audioFile = msg.getExtras() != null && msg.getExtras().getLocalFilePath() != null ? new File(msg.getExtras().getLocalFilePath()) : null;
                File finalFile = audioFile;
                // Playable only when the local copy is at least as large as the attachment; for
                // example a 1024-byte local file for a 2048-byte attachment is treated as
                // incomplete and offered for download again.
                if (audioFile != null && audioFile.exists() && msg.getAttachment() != null && msg.getExtras().getLocalFileSize() >= msg.getAttachment().getSize()) {
                    downloadContainer.setVisibility(View.GONE);
                    playContainer.setVisibility(View.VISIBLE);
                    setSeekBarTouchable(true);

                    if (AudioPlayer.isPlaying(finalAudioUrl)) {
                        preview.setImageDrawable(buildPauseIcon(isReceived(), msg.getHasComment()));
                    } else {
                        preview.setImageDrawable(buildPlayIcon(isReceived(), msg.getHasComment()));
                    }

                    // The seek bar range is the media duration in milliseconds; a duration that
                    // does not parse as an int throws NumberFormatException here.
                    audioSeekBar.setMax(Integer.parseInt(LiveChatUtil.getString(msg.getExtras().getMediaDuration())));
                    // A stored value of -1 or lower means no saved position, so the full duration
                    // text is shown instead; for example a stored 75000 shows "1:15".
                    int duration = AudioProgressStore.getProgress(finalAudioUrl);

                    audioSeekBar.setProgress(0);
                    if (duration > -1) {
                        audioSeekBar.setProgress(duration);
                        audioDuration.setText(formatDuration(duration + ""));
                    } else {
                        audioDuration.setText(msg.getExtras().getMediaDurationText());
                    }

                    // Registered per URL, so a later bind for the same clip replaces it. The body
                    // casts the item context to ChatActivity, and updates the views only while
                    // that activity is live, the holder still has an adapter position and its
                    // bound message id still matches this msg.
                    AudioProgressStore.setListener(finalAudioUrl, (progress, isPlaying) -> {
                        ChatActivity chatActivity = (ChatActivity) itemView.getContext();
                        if (chatActivity != null && LiveChatUtil.isActivityLive(chatActivity) && getAbsoluteAdapterPosition() != -1 && message != null && msg.getId().equals(message.getId())) {
                            audioSeekBar.setProgress(progress);
                            if (progress != -1) {
                                audioDuration.setText(formatDuration(progress + ""));
                            } else {
                                audioDuration.setText(msg.getExtras().getMediaDurationText());
                            }
                            if (isPlaying) {
                                preview.setImageDrawable(buildPauseIcon(isReceived(), msg.getHasComment()));
                            } else {
                                preview.setImageDrawable(buildPlayIcon(isReceived(), msg.getHasComment()));
                            }
                        }
                    });
                    // Only user drags are stored and, while this clip is playing, moved into
                    // playback; programmatic setProgress calls from the progress listener pass
                    // fromUser false and are ignored.
                    audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser) {
                                AudioProgressStore.setProgress(finalAudioUrl, progress);
                                if (progress > -1) {
                                    audioDuration.setText(formatDuration(progress + ""));
                                } else {
                                    audioDuration.setText(msg.getExtras().getMediaDurationText());
                                }
                                if (AudioPlayer.isPlaying(finalAudioUrl)) {
                                    AudioPlayer.updatePlayback(msg.getId(), finalAudioUrl, Uri.fromFile(finalFile), progress);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    // Cleared so the whole card no longer starts a download once the file is
                    // local; bind reattaches it on the next pass.
                    downloadContainer.setOnClickListener(null);
                    previewContainer.setOnClickListener(v -> {

                        // Stop the progress updates of another clip that is currently playing
                        String finalAudioUrl1 = AudioPlayer.getCurrentUrl();
                        // Before acting on this clip, a different clip's listener is called with
                        // its own stored position and true, and that position is written back to
                        // the store.
                        if (finalAudioUrl1 != null && !finalAudioUrl1.equals(finalAudioUrl)) {
                            AudioProgressStore.ProgressListener listener = AudioProgressStore.getListener(finalAudioUrl1);
                            if (listener != null) {
                                listener.onProgress(AudioProgressStore.getProgress(finalAudioUrl1), true);
                                AudioProgressStore.setProgress(finalAudioUrl1, AudioProgressStore.getProgress(finalAudioUrl1));
                            }
                        }

                        // The icon is chosen from the playing state read before updatePlayback; a
                        // playing clip passes -1 as the position, an idle one passes the seek
                        // bar's current value.
                        if (AudioPlayer.isPlaying(finalAudioUrl)) {
                            preview.setImageDrawable(buildPauseIcon(isReceived(), msg.getHasComment()));
                            AudioPlayer.updatePlayback(msg.getId(), finalAudioUrl, Uri.fromFile(finalFile), -1);
                        } else {
                            preview.setImageDrawable(buildPlayIcon(isReceived(), msg.getHasComment()));
                            AudioPlayer.updatePlayback(msg.getId(), finalAudioUrl, Uri.fromFile(finalFile), audioSeekBar.getProgress());
                        }
                    });
                } else {
                    // Until the file is local, the duration label shows the attachment size
                    // instead and the seek bar ignores touches.
                    audioDuration.setText(FileSizeFormatter.format(msg.getAttachment().getSize()));
                    setSeekBarTouchable(false);
                    // A download already tracked for this message id shows the indeterminate
                    // spinner in the accent colour for the side and comment state, and drops the
                    // preview click so it cannot be started twice.
                    if (ImageDownloadTracker.getInstance().isPending(msg.getId())) {
                        downloadContainer.setVisibility(View.VISIBLE);
                        playContainer.setVisibility(View.GONE);
                        if (isReceived()){
                            actionImage.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.progressAction, ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingAccent)));
                        } else {
                            if (msg.getHasComment()) {
                                actionImage.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.progressAction, ThemeColors.resolveColor(getContext(), ColorAttrs.commentActionColor)));
                            } else {
                                actionImage.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.progressAction, ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingAccent)));
                            }
                        }
                        progress.setVisibility(View.VISIBLE);
                        if (!progress.isIndeterminate()) {
                            progress.setIndeterminate(true);
                        }
                        previewContainer.setOnClickListener(null);
                    } else {
                        downloadContainer.setVisibility(View.GONE);
                        playContainer.setVisibility(View.VISIBLE);
                        preview.setImageDrawable(getDownloadIcon(isReceived(), msg.getHasComment()));

                        // The file name comes from the attachment name together with the message
                        // id as a long; after starting the download the card rebinds, which lands
                        // in the pending-download branch above.
                        previewContainer.setOnClickListener(v -> {
                            ImageDownloadTracker.getInstance().startDownload(msg.getChatId(), msg.getId(), builder, AttachmentFileUtil.INSTANCE.getFileName(msg.getAttachment().getFileName(), LiveChatUtil.getLong(msg.getId())), msg.getAttachment().getSize());
                            downloadContainer.setVisibility(View.VISIBLE);
                            playContainer.setVisibility(View.GONE);
                            actionImage.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.progressAction, Color.WHITE));
                            progress.setVisibility(View.VISIBLE);
                            bind(currentChat, msg);
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows the download container with an indeterminate spinner until updateUploadProgress
     * supplies a real percentage.
     */
    private void showUploading() {
        downloadContainer.setVisibility(View.VISIBLE);
        playContainer.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if (isReceived()) {
            actionImage.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.progressAction, ThemeColors.resolveColor(getContext(), ThemeAttributes.incomingAccent)));
        } else {
            actionImage.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.progressAction, ThemeColors.resolveColor(getContext(), ThemeAttributes.outgoingAccent)));
        }
        if (!progress.isIndeterminate()) {
            progress.setIndeterminate(true);
        }
    }

    /**
     * Applies only while the bound message is Uploading or its download is pending, only for the
     * matching message id, and only while the holder is attached to an adapter position; the first
     * value above -1 switches the spinner to determinate, and -1 is ignored.
     */
    public void updateUploadProgress(String msgId, int attachmentProgress) {
        if (message.getStatus() == Message.MessageStatus.Uploading || ImageDownloadTracker.getInstance().isPending(msgId)) {
            if (message.getId().equals(msgId)) {
                if (getBindingAdapterPosition() == -1) {
                    return;
                }
                if (attachmentProgress > -1) {
                    if (progress.isIndeterminate()) {
                        progress.setIndeterminate(false);
                    }
                    progress.setProgress(attachmentProgress);
                }
            }
        }
    }

    /**
     * The footer status icon is passed to the base class only when the bound message has no
     * comment; afterwards a failed or uploading status swaps the attachment area to the matching
     * state.
     */
    @Override
    public void updateStatus(Message msg, boolean moreThenOne, ImageView replyIcon) {
        if (canUpdateStatus()) {
            super.updateStatus(msg, moreThenOne, getBoundMessage().getComment() == null ? status : null);
            if (Message.MessageStatus.isFailed(msg.getStatus())) {
                showFailedState();
            } else if (msg.getStatus() == Message.MessageStatus.Uploading) {
                showUploading();
            }
        }
    }

    /**
     * Both status views are hidden and the spinner is replaced by the failed icon inside the
     * download container.
     */
    private void showFailedState() {
        status.setVisibility(View.GONE);
        getStatusView().setVisibility(View.GONE);
        downloadContainer.setVisibility(View.VISIBLE);
        playContainer.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        actionImage.setImageResource(DrawableIds.uploadFailed);
    }

    /**
     * The first argument chooses the incoming palette; callers pass isReceived(), and
     * resolveColorId picks the accent.
     */
    private Drawable buildPlayIcon(boolean isDarkTheme, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.play, ThemeColors.resolveColor(getContext(), resolveColorId(isDarkTheme, hasComment)));
    }

    private Drawable buildPauseIcon(boolean isDarkTheme, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.pause, ThemeColors.resolveColor(getContext(), resolveColorId(isDarkTheme, hasComment)));
    }

    /**
     * Four cases: incoming with comment, incoming plain, outgoing with comment, outgoing plain,
     * each mapped to its own accent attribute.
     */
    private static int resolveColorId(boolean isDarkTheme, boolean hasComment) {
        if (isDarkTheme) {
            return hasComment ? ThemeAttributes.incomingCommentAccent : ThemeAttributes.incomingAccent;
        }
        return hasComment ? ThemeAttributes.outgoingCommentAccent : ThemeAttributes.outgoingAccent;
    }

    /**
     * Converts a millisecond string to m:ss using whole seconds; for example "65000" gives 65 s,
     * so "1:05", and "3600000" gives "60:00" because minutes are not split into hours. Null
     * returns null, and a non-numeric string throws NumberFormatException.
     */
    private static String formatDuration(String rawProgress) {
        if (rawProgress != null) {
            long total = Long.valueOf(rawProgress) / 1000;
            long minutes = total / 60;
            long seconds = total % 60;
            String dur = minutes + ":" + ((seconds < 10 ? "0" : "") + seconds);
            return dur;
        }
        return null;
    }

    /**
     * When touchable, a press stops the parent list from scrolling and a release or cancel
     * restores it, and returning false lets the SeekBar still handle the drag; when not touchable,
     * every event is consumed so the bar cannot be moved.
     */
    private void setSeekBarTouchable(boolean isTouch) {
        if (isTouch) {
            audioSeekBar.setOnTouchListener((v, event) -> {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getParentScrollCallback().invoke(false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        getParentScrollCallback().invoke(true);
                    }
                }
                return false;
            });
        } else {
            audioSeekBar.setOnTouchListener((v, event) -> true);
        }
    }
}
