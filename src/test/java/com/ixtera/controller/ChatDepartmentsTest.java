/*
 * Robolectric tests of the embedded live chat: the department sheet raised by the first question,
 * that sheet going away when the activity is rebuilt, a file sent and downloaded back, and a sent
 * picture opening the image viewer. Each test reaches the chat through startChat, which shows the
 * chat through ZohoSalesIQ and then builds ChatActivity from the intent the application recorded.
 * offerTwoDepartments sets the current channel before that start in the two department tests.
 * ConversationStore is static, so forgetChats empties it before every test and the message counts
 * each test waits for start from zero.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiHelper;
import app.chat.ui.ChatFragment;
import app.support.AttachmentFileUtil;
import app.support.ImageDownloadTracker;
import app.ui.departments.DepartmentPickerSheet;
import channels.ChannelRepository;

import com.ixtera.controller.multiwiiremote.App;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.domain.entities.Form;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.activities.MobilistenImageViewerActivity;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ChatDepartmentsTest {

    @Before
    public void forgetChats() {
        // Without this, messages from an earlier test would still be stored, and checks such as
        // size() == 2 or the exact kept list would see them.
        ConversationStore.clear();
    }

    @Test
    public void theFirstQuestionAsksForADepartmentOfTheChannelWithItsOnlineStatus() throws Exception {
        offerTwoDepartments();
        ChatActivity chat = openChat();

        // The department test expects this first message, sent while the channel has departments,
        // to raise the sheet rather than go straight out.
        ChatTest.send(chat, "The motors don't arm");

        Fragment screen = chat.getSupportFragmentManager().findFragmentById(R.id.container);
        // The sheet is a child of the fragment in R.id.container and is found by the tag
        // "departments"; the cast fails if another fragment holds that tag.
        DepartmentPickerSheet sheet = (DepartmentPickerSheet) screen.getChildFragmentManager().findFragmentByTag("departments");
        RecyclerView list = sheet.getDialog().findViewById(R.id.siq_container_recycler_view);
        // The rows bind after the sheet is shown, so this waits until both are laid out, one per
        // department in the order offerTwoDepartments gives them.
        awaitOnMain(() -> list.getChildCount() == 2);
        // row joins name and status with ": ", so "Flight support" with its true flag shows as
        // "Flight support: Online" and "Repairs" with false as "Repairs: Offline".
        assertEquals("Flight support: Online", row(list.getChildAt(0)));
        assertEquals("Repairs: Offline", row(list.getChildAt(1)));

        // Picking one sends the question into a chat of the visitor's, and what follows goes on it.
        list.getChildAt(0).performClick();
        // Gives the pick 500 ms of main-loop time so the chat exists before the second message is
        // sent into it.
        idle(500);
        ChatTest.send(chat, "It blinks blue, never green");
        // The open chat is looked up by the anonymous visitor id, so both messages must land in
        // that one chat, in order and each with status Sent.
        SalesIQChat open = ConversationStore.getOpenChat(LiveChatUtil.getAnnonID());
        List<String> kept = new ArrayList<>();
        for (Message message : ConversationStore.getMessages(open.getChid())) {
            kept.add(message.getContent() + " (" + message.getStatus() + ")");
        }
        assertEquals(List.of("The motors don't arm (Sent)", "It blinks blue, never green (Sent)"), kept);
    }

    @Test
    public void theDepartmentSheetClosesWhenTheChatIsRecreated() throws Exception {
        offerTwoDepartments();
        ActivityController<ChatActivity> chat = startChat();
        ChatTest.send(chat.get(), "The motors don't arm");

        // As on a rotation: the rebuilt sheet has no list to offer, so it goes.
        chat.recreate();
        idle(500);
        Fragment screen = chat.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Null means the sheet restored with the activity dismissed itself instead of staying on
        // screen.
        assertNull(screen.getChildFragmentManager().findFragmentByTag("departments"));
    }

    @Test
    public void anAttachmentSentIsListedAndDownloadsBack() throws Exception {
        ChatActivity chat = openChat();
        // This first message creates the open chat that the upload below is sent into.
        ChatTest.send(chat, "Here is the flight log");
        SalesIQChat open = ConversationStore.getOpenChat(LiveChatUtil.getAnnonID());
        // Two short text lines, kept as bytes so the downloaded copy can be compared byte for byte
        // at the end.
        byte[] bytes = "t=0 roll=0.1 pitch=-0.2\nt=1 roll=0.3 pitch=0.0\n".getBytes(StandardCharsets.UTF_8);
        File log = new File(App.getInstance().getCacheDir(), "flight-log.txt");
        Files.write(log.toPath(), bytes);

        ChatFragment screen = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        // Uploads the log with its MIME type, length and name; the remaining null and false
        // arguments are passed just as they stand.
        screen.uploadFile(null, log, "text/plain", log.length(), log.getName(), null, false);
        // The text message is at index 0, so once the count reaches 2 the file message is at index
        // 1.
        awaitOnMain(() -> ConversationStore.getMessages(open.getChid()).size() == 2);
        Message sent = ConversationStore.getMessages(open.getChid()).get(1);
        RecyclerView list = chat.findViewById(R.id.siq_chat_list);
        // The store can hold the message before the list shows it, so this also waits for the
        // adapter to hold both rows.
        awaitOnMain(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Message.Type.File, sent.getMessageType());

        // The visitor's copy is gone; a tap on the card downloads the file back as below.
        log.delete();
        Message.Attachment attachment = sent.getAttachment();
        // The path template's %1$s and %2$s are filled with "app" and the visitor id; the
        // attachment's own url is passed as the query parameter url.
        HttpUrl.Builder url = ApiHelper.buildUrl("visitor/v2/%1$s/conversations/%2$s/download", "app", open.getVisitorid());
        url.addQueryParameter("url", attachment.getUrl());
        // The same key, built from the attachment's file name and the message id read as a long,
        // starts the download here and finds the file on disk afterwards.
        String key = AttachmentFileUtil.getFileName(attachment.getFileName(), LiveChatUtil.getLong(sent.getId()));
        ImageDownloadTracker.getInstance().startDownload(sent.getChatId(), sent.getId(), url, key, attachment.getSize());
        // Done when the tracker no longer lists the message id as pending, whichever way the
        // download ended.
        awaitOnMain(() -> !ImageDownloadTracker.getInstance().isPending(sent.getId()));

        File back = AttachmentFileUtil.getFileFromDisk(key);
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        Message after = ConversationStore.getMessage(sent.getChatId(), sent.getId());
        // Besides writing the file, the download records its absolute path in the stored message's
        // extras.
        assertEquals(back.getAbsolutePath(), after.getExtras().getLocalFilePath());
    }

    @Test
    public void aSentPictureOpensInTheImageViewerWhenTapped() throws Exception {
        ChatActivity chat = openChat();
        ChatTest.send(chat, "The drone's camera shows this");
        File picture = new File(App.getInstance().getCacheDir(), "frame.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 bitmap written as JPEG at quality 90 gives a small but real image file for
            // the thumbnail to show.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ChatFragment screen = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        screen.uploadFile(null, picture, "image/jpeg", picture.length(), picture.getName(), null, false);
        RecyclerView list = chat.findViewById(R.id.siq_chat_list);
        awaitOnMain(() -> list.getAdapter().getItemCount() == 2);
        // Lets the rows bind so findViewHolderForAdapterPosition(0) returns a holder rather than
        // null.
        idle(10);
        // Laid out from the bottom: the newest message is the first row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.siq_h9_attachment_thumbnail).performClick();
        // Under Robolectric the tap only records the intent it starts, so the check reads that
        // intent's target class from the activity's shadow.
        assertEquals(MobilistenImageViewerActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads one department row as "name: status", the form the assertions compare against.
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.siq_department_name)).getText() + ": "
                + ((TextView) row.findViewById(R.id.siq_department_status)).getText();
    }

    /** The channel's departments: "Flight support", online, and "Repairs", offline. */
    private static void offerTwoDepartments() {
        // Ids d1 and d2, with the boolean giving each department's online status as the sheet
        // shows it.
        ChannelRepository.setCurrentChannel(new Channel(Form.Type.Conversation, Arrays.asList(
                new Channel.Department("d1", "Flight support", true),
                new Channel.Department("d2", "Repairs", false))));
    }

    private static ChatActivity openChat() {
        return startChat().get();
    }

    private static ActivityController<ChatActivity> startChat() {
        // show starts ChatActivity through the application, and that intent is taken from the
        // application's shadow rather than launched.
        ZohoSalesIQ.init(App.getInstance(), "", "");
        ZohoSalesIQ.Chat.show();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        // setup runs create, start and resume, and the 500 ms idle lets the chat's startup work on
        // the main loop finish before a test acts.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started).setup();
        idle(500);
        return chat;
    }
}
