/*
 * Renders a file attachment bubble: file name, formatted size, extension badge, side-dependent
 * colours and a download, open or progress control. The constructor wires the views and a
 * download-layout click that runs handleAttachmentAction and may rebind. bindMessage picks the
 * comment or thumbnail layout and applies left or right theming. Then, by message status and local
 * file state, it opens the downloaded copy, offers a download through ImageDownloadTracker with a
 * URL from buildDownloadUrl, or shows a failed or uploading state. updateUploadProgress and
 * bindThumbnail later adjust the same progress indicator and action icon. The chat from the last
 * bind is kept in currentChat for the click handler.
 */
package app.chat.cards;

import core.UnitValue;

import app.chat.listeners.CardActionListener;

import app.support.AttachmentFileUtil;
import app.support.ImageDownloadTracker;
import app.support.ThemeColors;

import utils.FileSizeFormatter;
import extensions.ViewBorderUtil;

import app.common.DisplayUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.io.File;

import okhttp3.HttpUrl;

import api.ApiHelper;

public class AttachmentViewHolder extends BaseMessageViewHolder {
    private MobilistenTextView titleView;
    private MobilistenTextView subtitleView;
    private ImageView iconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private View iconBackground;
    private TextView extensionView;
    private RelativeLayout downloadLayout;
    private RelativeLayout localFileLayout;
    private ConstraintLayout messageLayout;
    private ConstraintLayout commentLayout;
    /**
     * Chat from the most recent bindMessage, which the download-layout click in the constructor
     * reads at click time.
     */
    private SalesIQChat currentChat;
    private ImageView actionIcon;
    private CircularProgressIndicator progressIndicator;
    private View attachmentView;
    private CardActionListener listener;
    public AppCompatImageView thumbnailView;

    public AttachmentViewHolder(View view, ConstraintLayout parent, CardActionListener cardActionListener) {
        super(view, cardActionListener);

        super.setParentLayout(parent);
        // Keeps every attachment card at least getMinCardWidth() wide.
        parent.setMinWidth(getMinCardWidth());
        this.listener = cardActionListener;
        messageLayout = view.findViewById(ViewIds.attachment_message_layout);
        commentLayout = view.findViewById(ViewIds.attachment_comment_layout);
        titleView = view.findViewById(ViewIds.attachment_title);
        subtitleView = view.findViewById(ViewIds.attachment_subtitle);
        iconView = view.findViewById(ViewIds.attachment_icon);
        fileNameView = view.findViewById(ViewIds.attachment_file_name);
        fileNameView.setTypeface(DisplayUtil.getMediumTypeface());
        fileSizeView = view.findViewById(ViewIds.attachment_file_size);
        fileSizeView.setTypeface(DisplayUtil.getRegularTypeface());
        downloadLayout = view.findViewById(ViewIds.attachment_download_layout);
        localFileLayout = view.findViewById(ViewIds.attachment_local_file_layout);
        actionIcon = view.findViewById(ViewIds.attachment_action_icon);
        progressIndicator = view.findViewById(ViewIds.attachment_progress);
        attachmentView = view.findViewById(ViewIds.attachment_view);
        attachmentView.setOnLongClickListener(getLongClickListener());

        extensionView = view.findViewById(ViewIds.attachment_extension);
        extensionView.setTypeface(DisplayUtil.getRegularTypeface());
        iconBackground = view.findViewById(ViewIds.attachment_icon_background);
        thumbnailView = view.findViewById(ViewIds.attachment_thumbnail);
        // Left-aligned cards hide the status icon and use the left card background. Right-aligned
        // ones keep the icon.
        if (isLeftAligned()) {
            setLayoutBackground(messageLayout, ThemeAttributes.card_background_left);
            getStatusIconView().setVisibility(View.GONE);
        } else {
            setLayoutBackground(messageLayout, ThemeAttributes.card_background_right);
        }
        downloadLayout.setOnClickListener(v -> {
            // The chat and message are read when the click happens, not when the holder is built.
            // The callback's second value becomes the current message, and the card is rebound
            // only when the first value is true.
            handleAttachmentAction(currentChat, getCurrentMessage(), actionIcon, cardActionListener, (o1, o2) -> {
                Message message = (Message) o2;
                setCurrentMessage(message);
                if ((boolean) o1) {
                    bindMessage(currentChat, message);
                }
                // The lambda must return a value, so it returns the shared UnitValue instance.
                return UnitValue.INSTANCE;
            });
        });
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {

        super.bindMessage(chat, message);
        currentChat = chat;
        final Message.Attachment attachment = message.getAttachment();
        bindCommonViews(message);
        // With no attachment only the common views are bound, and the attachment views keep
        // whatever a previous bind left in them.
        if (attachment != null) {
            fileNameView.setText(attachment.getFileName());
            fileSizeView.setText(FileSizeFormatter.format(attachment.getSize()));
            extensionView.setText(extractExtension(extensionView.getContext(), attachment.getFileName()));

            // params1 is changed in both branches below and applied once after them.
            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) commentLayout.getLayoutParams();
            // When the message has a comment, the comment layout is hidden and the message text is
            // shown instead. The text is coloured for its side, the thumbnail is hidden and the
            // attachment gets a border.
            if (message.getHasComment()) {
                commentLayout.setVisibility(View.GONE);
                params1.topMargin = getCommentTopMargin();
                if (isLeftAligned()) {
                    getMessageTextView().setTextColor(ThemeColors.getColor(getContext(), android.R.attr.textColorPrimary));
                } else {
                    getMessageTextView().setTextColor(ThemeColors.getColor(getContext(), ThemeAttributes.message_text_color_right));
                    getStatusIconView().setVisibility(View.VISIBLE);
                    bindStatusIcon(message);
                }
                thumbnailView.setVisibility(View.GONE);
                getMessageContentView().setVisibility(View.VISIBLE);
                if (isLeftAligned()) {
                    getStatusIconView().setVisibility(View.GONE);
                } else {
                    getStatusIconView().setVisibility(View.VISIBLE);
                    bindStatusIcon(message);
                }

                float[] radii = null;
                // Corner radii apply only when the message is not a reply. For a reply the border
                // gets null radii.
                if (message.getReplyTo() == null) {
                    radii = getCornerRadii();
                }
                ViewBorderUtil.applyBorder(attachmentView, radii, null, ThemeColors.getColor(messageLayout.getContext(), ThemeAttributes.comment_border_color));
            } else {
                // Without a comment the comment layout is shown with the side's card colour and no
                // top margin. The message text and status icon are hidden, and only right-aligned
                // cards show a thumbnail.
                commentLayout.setVisibility(View.VISIBLE);
                if (isLeftAligned()) {
                    commentLayout.setBackgroundColor(ThemeColors.getColor(commentLayout.getContext(), ThemeAttributes.card_background_left));
                    attachmentView.setBackgroundColor(ThemeColors.getColor(attachmentView.getContext(), ThemeAttributes.card_background_left));
                } else {
                    commentLayout.setBackgroundColor(ThemeColors.getColor(commentLayout.getContext(), ThemeAttributes.card_background_right));
                    attachmentView.setBackgroundColor(ThemeColors.getColor(attachmentView.getContext(), ThemeAttributes.card_background_right));
                }
                params1.topMargin = 0;
                getStatusIconView().setVisibility(View.GONE);
                getMessageContentView().setVisibility(View.GONE);
                if (isLeftAligned()) {
                    thumbnailView.setVisibility(View.GONE);
                } else {
                    thumbnailView.setVisibility(View.VISIBLE);
                    bindThumbnail(message, false, thumbnailView);
                }
            }

            commentLayout.setLayoutParams(params1);
            // Each side has its own set of colours for the title, icon, file name, size,
            // extension, action backgrounds and progress indicator. The same views are always
            // recoloured, so a recycled holder cannot keep the other side's colours.
            if (isLeftAligned()) {
                titleView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.title_color_left));
                actionIcon.setColorFilter(ThemeColors.getColor(actionIcon.getContext(), ThemeAttributes.action_icon_color_left));
                fileNameView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.file_name_color_left));
                fileSizeView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.file_size_color_left));
                iconBackground.setBackground(ThemeColors.createShapeDrawable(1, ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.icon_background_left)));
                extensionView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.extension_color_left));
                localFileLayout.setBackground(ThemeColors.createShapeDrawable(1, ThemeColors.getColor(localFileLayout.getContext(), ThemeAttributes.action_background_left)));
                downloadLayout.setBackground(ThemeColors.createShapeDrawable(1, ThemeColors.getColor(downloadLayout.getContext(), ThemeAttributes.action_background_left)));
                progressIndicator.setIndicatorColor(ThemeColors.getColor(progressIndicator.getContext(), ThemeAttributes.action_icon_color_left));
                iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.ic_attachment_file, ThemeColors.getColor(iconView.getContext(), ThemeAttributes.action_icon_color_left)));
            } else {
                titleView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.title_color_right));
                actionIcon.setColorFilter(ThemeColors.getColor(actionIcon.getContext(), ThemeAttributes.action_icon_color_right));
                fileNameView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.file_name_color_right));
                fileSizeView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.file_size_color_right));
                iconBackground.setBackground(ThemeColors.createShapeDrawable(1, ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.icon_background_right)));
                extensionView.setTextColor(ThemeColors.getColor(fileNameView.getContext(), ThemeAttributes.extension_color_right));
                localFileLayout.setBackground(ThemeColors.createShapeDrawable(1, ThemeColors.getColor(localFileLayout.getContext(), ThemeAttributes.action_background_right)));
                downloadLayout.setBackground(ThemeColors.createShapeDrawable(1, ThemeColors.getColor(downloadLayout.getContext(), ThemeAttributes.action_background_right)));
                progressIndicator.setIndicatorColor(ThemeColors.getColor(getContext(), ThemeAttributes.action_icon_color_right));
                iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.ic_attachment_file, ThemeColors.getColor(getContext(), ThemeAttributes.action_icon_color_right)));
            }

            // Only sent messages can be opened or downloaded. Any other status shows the failed or
            // uploading control.
            if (message.getStatus() == Message.MessageStatus.Sent) {
                // Open the local copy when it is fully downloaded, otherwise offer a download
                File localFile = null;
                if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) {
                    localFile = new File(message.getExtras().getLocalFilePath());
                }
                // The copy counts as complete only if the file exists and the recorded local size
                // reaches the attachment size. For example, 500 of 1000 bytes falls through to the
                // download branch. Extras are non-null here because localFile is set only from
                // them.
                if (localFile != null && localFile.exists() && (message.getExtras().getLocalFileSize() >= attachment.getSize())) {
                    downloadLayout.setVisibility(View.GONE);
                    localFileLayout.setVisibility(View.VISIBLE);
                    final File finalLocalFile = localFile;
                    attachmentView.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onLocalFileClick(finalLocalFile);
                        }
                    });
                } else {
                    // The URL is built on every bind, even if no download starts, and may be null.
                    final HttpUrl.Builder httpBuilder = buildDownloadUrl(chat, attachment);
                    downloadLayout.setVisibility(View.VISIBLE);
                    localFileLayout.setVisibility(View.GONE);
                    // While this message's download is pending, the cancel icon and an
                    // indeterminate spinner show. The click is removed so a second tap cannot
                    // start another download.
                    if (ImageDownloadTracker.getInstance().isPending(message.getId())) {
                        actionIcon.setImageResource(DrawableIds.ic_cancel);
                        progressIndicator.setVisibility(View.VISIBLE);
                        if (!progressIndicator.isIndeterminate()) {
                            progressIndicator.setIndeterminate(true);
                        }
                        attachmentView.setOnClickListener(null);
                    } else {
                        actionIcon.setImageResource(DrawableIds.ic_download);
                        progressIndicator.setVisibility(View.GONE);
                        attachmentView.setOnClickListener(v -> {
                            // The saved file name comes from the attachment name and the numeric
                            // message id. The size is passed along with the URL builder.
                            ImageDownloadTracker.getInstance().startDownload(message.getChatId(), message.getId(), httpBuilder, AttachmentFileUtil.INSTANCE.getFileName(attachment.getFileName(), LiveChatUtil.getLong(message.getId())), attachment.getSize());
                            actionIcon.setImageResource(DrawableIds.ic_cancel);
                            // Rebinding right away makes the pending check above switch the card
                            // to the progress state.
                            bindMessage(chat, message);
                        });
                    }
                }
            } else {
                // Unsent messages keep the download layout visible and ignore taps on the
                // attachment.
                downloadLayout.setVisibility(View.VISIBLE);
                localFileLayout.setVisibility(View.GONE);
                attachmentView.setOnClickListener(null);
                if (Message.MessageStatus.isFailed(message.getStatus())) {
                    showFailedState();
                } else {
                    showUploadingState();
                }
            }

        }
    }

    // Text after the last dot of the file name, or a fallback label when there is none
    private String extractExtension(Context context, String fileName) {
        String extension = null;
        try {
            // A dot at index 0 is rejected, so ".env" gets the fallback while "report.pdf" gives
            // "pdf". "archive." yields an empty string and also falls back. A null name throws, is
            // logged and falls back.
            if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
                extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return TextUtils.isEmpty(extension) ? context.getString(InputCardStrings.file_extension_fallback) : extension;
    }

    /**
     * Fills the download path with the screen name and the chat's visitor id, then adds the remote
     * url, size and file name as query parameters. It returns null when ApiHelper gives no
     * builder. If a later step throws, the error is logged and the partly built builder is
     * returned. A null file name is sent as the text "null".
     */
    private static HttpUrl.Builder buildDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        HttpUrl.Builder httpBuilder = null;
        try {
            String suffix = "visitor/v2/%1$s/conversations/%2$s/download";
            httpBuilder = ApiHelper.buildUrl(suffix, LiveChatUtil.getScreenName(), chat.getVisitorid());
            if (httpBuilder == null) return null;
            httpBuilder.addQueryParameter("url", attachment.getUrl());
            httpBuilder.addQueryParameter("file_size", String.valueOf(attachment.getSize()));
            httpBuilder.addQueryParameter("file_name", String.valueOf(attachment.getFileName()));
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return httpBuilder;
    }

    /**
     * A failed message hides the thumbnail and shows the failed icon with no progress.
     */
    private void showFailedState() {
        thumbnailView.setVisibility(View.GONE);
        actionIcon.setImageResource(DrawableIds.ic_failed);
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Switches to indeterminate only when needed, so an indeterminate indicator is left untouched.
     */
    private void showUploadingState() {
        actionIcon.setImageResource(DrawableIds.ic_cancel);
        progressIndicator.setVisibility(View.VISIBLE);
        localFileLayout.setVisibility(View.GONE);
        if (!progressIndicator.isIndeterminate()) {
            progressIndicator.setIndeterminate(true);
        }
    }

    @Override
    public void updateCommentVisibility(Message message) {
        super.updateCommentVisibility(message);
        // Follows the same rule as bindMessage: the comment layout is hidden exactly when the
        // message has a comment.
        if (message.getHasComment()) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateUploadProgress(String id, int progress) {
        // Progress applies only if the holder still shows message id and is bound to a position.
        // Progress must be 0 or more, and the message must be uploading or have a pending
        // download. Anything else, such as a stale id from a recycled holder, leaves the indicator
        // indeterminate.
        if ((getCurrentMessage().getStatus() == Message.MessageStatus.Uploading || ImageDownloadTracker.getInstance().isPending(id)) && getCurrentMessage().getId().equals(id) && getBindingAdapterPosition() != -1 && progress > -1) {
            // For example, 40 shows a determinate 40 percent, while 100 switches back to
            // indeterminate.
            progressIndicator.setIndeterminate(progress == 100);
            progressIndicator.setProgress(progress);
        } else {
            progressIndicator.setIndeterminate(true);
        }
    }

    @Override
    public void bindThumbnail(Message message, boolean isPreview, ImageView imageView) {
        if (isThumbnailSupported()) {
            // The thumbnail view goes to the base class only when the current message has no
            // comment; otherwise null is passed. The failed or uploading control is then set for
            // those statuses.
            super.bindThumbnail(message, isPreview, getCurrentMessage().getComment() == null ? thumbnailView : null);
            if (Message.MessageStatus.isFailed(message.getStatus())){
               showFailedState();
            } else if (message.getStatus() == Message.MessageStatus.Uploading) {
                showUploadingState();
            }
        }
    }

    @Override
    public MobilistenTextView getSubtitleView() {
        return subtitleView;
    }

    @Override
    public MobilistenTextView getTitleView() {
        return titleView;
    }
}
