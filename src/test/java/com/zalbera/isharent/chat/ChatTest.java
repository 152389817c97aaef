/*
 * These tests drive the chat screen (UserCommunicationActivity hosting ChatFragment) and IMService
 * from the app's side, while a second AVIMClient opened under another seed user id plays the
 * person at the other end by creating single conversations and sending messages. The IM calls
 * answer through callbacks, so each helper turns a callback into a flag or reference and blocks on
 * it with waitUntil. The app-side helpers read what IMService stored locally, open the chat screen
 * and find message rows in its RecyclerView. Most tests log in through loginAsXiaoMing before the
 * other side sends. Network loss is switched on and off with AVIMServer.setNetworkAvailable, and
 * notifications are read from the shadow NotificationManager.
 */
package com.zalbera.isharent.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMServer;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.push.JSApplication;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.ConfirmImageActivity;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.fragment.ChatFragment;
import com.zalbera.isharent.util.AudioHelper;
import com.zalbera.isharent.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat between the app's user (10001 小明) and another seed user, who talks through the IM stand-in
 * directly.
 */
public class ChatTest extends AppTestBase {

    // ---------------------------------------------------------------- the other side

    private static AVIMClient imUser(String id) throws Exception {
        // Opens an IM client under the given user id and blocks until its open callback has fired;
        // the flag only turns true when the callback reports no error, so a failed open is never
        // taken as success.
        final AVIMClient client = AVIMClient.getInstance(id);
        final AtomicBoolean open = new AtomicBoolean();
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
                open.set(e == null);
            }
        });
        waitUntil(open::get);
        return client;
    }

    /**
     * Creates a conversation from the client's user to withUserId, marked with the single-chat
     * type under IMService.ConvType.TYPE_KEY so the app treats it as a one-to-one chat, and waits
     * until the callback hands over a non-null conversation.
     */
    private static AVIMConversation conversation(AVIMClient client, String withUserId) throws Exception {
        final AtomicReference<AVIMConversation> conv = new AtomicReference<>();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put(IMService.ConvType.TYPE_KEY, IMService.ConvType.SINGLE);
        client.createConversation(Arrays.asList(withUserId), attrs, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation c, AVIMException e) {
                conv.set(c);
            }
        });
        waitUntil(() -> conv.get() != null);
        return conv.get();
    }

    /**
     * Sends through the other side's conversation and returns only after the send callback reports
     * success, so any later check sees a message the server has already accepted.
     */
    private static void send(AVIMConversation conv, AVIMMessage message) throws Exception {
        final AtomicBoolean sent = new AtomicBoolean();
        conv.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                sent.set(e == null);
            }
        });
        waitUntil(sent::get);
    }

    private static AVIMTextMessage text(String s) {
        AVIMTextMessage m = new AVIMTextMessage();
        m.setText(s);
        return m;
    }

    // ---------------------------------------------------------------- the app's side

    private static List<AVIMTypedMessage> stored(String convId) {
        // Reads up to 100 messages of the conversation from IMService's local database; the time
        // bound is one second in the future so that messages stored a moment ago are still
        // included. The tests read index 0 as the first message sent and index 1 as the next.
        return IMService.getInstance().getMessageOfConvFromDB(convId, System.currentTimeMillis() + 1000, 100);
    }

    /**
     * The conversation id may be null; the tests pass null to have the screen look up or create
     * the conversation with that user by itself.
     */
    private static Intent chatWith(Context from, String userId, String convId) {
        return new Intent(from, UserCommunicationActivity.class)
                .putExtra(UserCommunicationActivity.PARAM_WITH_USER_ID, userId)
                .putExtra(UserCommunicationActivity.PARAM_CONV_ID, convId);
    }

    /** Opens the chat screen and waits until it shows count messages. */
    private static UserCommunicationActivity open(Intent intent, int count) throws Exception {
        UserCommunicationActivity a = Robolectric.buildActivity(UserCommunicationActivity.class, intent).setup().get();
        // One more than count because adapter position 0 is the load-more row: open(intent, 1)
        // waits for two items.
        waitUntil(() -> list().getAdapter().getItemCount() == count + 1);
        return a;
    }

    private static RecyclerView list() {
        // Goes through ChatFragment.getInstance(), so it reaches the fragment of the chat screen
        // opened most recently.
        return ChatFragment.getInstance().getView().findViewById(R.id.rv_chat_msg_list);
    }

    /** The row of the message at adapter position (0 is the load-more row), scrolled into view. */
    private static View row(int position) throws Exception {
        // RecyclerView only binds holders for laid-out positions, so the row is scrolled into view
        // first; before that findViewHolderForAdapterPosition returns null.
        list().scrollToPosition(position);
        waitUntil(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static void typeAndSend(String s) {
        View chat = ChatFragment.getInstance().getView();
        ((EditText) chat.findViewById(R.id.text_chat_input)).setText(s);
        // Clicks the send button directly instead of checking that it is enabled, so the
        // blank-text case can reach the send handler.
        chat.findViewById(R.id.btn_send).performClick();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void loginAsXiaoMing() throws Exception {
        // Seed user 10001's phone and password; the IM connection opens after the log-in answer,
        // so the helper also waits for it before the other side may send.
        login("13800000001", "123456");
        waitUntil(() -> IMService.getInstance().isConnect());
    }

    private File file(String name, int width, int height) throws Exception {
        File f = new File(app.getCacheDir(), name);
        // A positive width writes a real PNG of that size, which needs a positive height as well;
        // otherwise the file holds 2048 zero bytes, used where the content is never decoded.
        if (width > 0) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        } else {
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[2048]);
            out.close();
        }
        return f;
    }

    /** 小红 says "在吗", her chat is opened, then the network goes and the screen shows it. */
    private AVIMConversation openChatThenGoOffline() throws Exception {
        // The status bar becoming visible is what tells the test that the screen has noticed the
        // lost connection; the returned conversation is the other side's handle, whose id the
        // callers use to read what the app stored.
        loginAsXiaoMing();
        AVIMConversation conv = conversation(imUser("10002"), "10001");
        send(conv, text("在吗"));
        open(chatWith(app, "10002", null), 1);
        AVIMServer.setNetworkAvailable(false);
        waitUntil(() -> ChatFragment.getInstance().getView().findViewById(R.id.text_chat_status).getVisibility() == View.VISIBLE);
        return conv;
    }

    // ---------------------------------------------------------------- tests

    /** The IM client opens on log-in and at start with a stored user, and closes on log-out. */
    @Test
    public void imConnectionFollowsTheSession() throws Exception {
        // Nothing connects the IM client before a log-in.
        assertFalse(IMService.getInstance().isConnect());
        loginAsXiaoMing();

        // the process restarts with the user stored: JSApplication connects again
        IMService.getInstance().close();
        assertFalse(IMService.getInstance().isConnect());
        ((JSApplication) app).onCreate();
        // onCreate alone reconnects, because the logged-in user is still stored.
        waitUntil(() -> IMService.getInstance().isConnect());

        UserService.getInstance(app).logout();
        // Checked right after logout without waiting, so logout must close the client before it
        // returns.
        assertFalse(IMService.getInstance().isConnect());
        AVIMConversation conv = conversation(imUser("10002"), "10001");
        send(conv, text("还在吗"));
        // While logged out the message does not reach the app, so no notification is posted.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // the message waited on the server and arrives with the next log-in
        loginAsXiaoMing();
        // The unread count of 1 proves the message sent while logged out was delivered on
        // reconnecting.
        waitUntil(() -> IMService.getInstance().getUnreadChatMessageTotal() == 1);
    }

    /** With the chat closed an incoming message is stored, counted and notified; open, it is shown. */
    @Test
    public void incomingMessageIsStoredCountedNotifiedAndShown() throws Exception {
        loginAsXiaoMing();
        AVIMConversation conv = conversation(imUser("10002"), "10001");
        send(conv, text("在吗"));
        // With the chat closed the message is only counted and stored, not shown.
        waitUntil(() -> IMService.getInstance().getUnreadChatMessageTotal() == 1);
        assertEquals("在吗", ((AVIMTextMessage) stored(conv.getConversationId()).get(0)).getText());
        waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        // The notification title is the sender's name, 小红 being seed user 10002.
        assertEquals("小红", shadowOf(n).getContentTitle().toString());
        assertEquals("在吗", shadowOf(n).getContentText().toString());

        open(chatWith(app, "10002", conv.getConversationId()), 1);
        // Opening that chat removes its notification.
        waitUntil(() -> shadowOf(notifications()).getAllNotifications().isEmpty());
        send(conv, text("梯子还在吗"));
        // Three items: the load-more row, the first message and the new one.
        waitUntil(() -> list().getAdapter().getItemCount() == 3);
        assertEquals("梯子还在吗", ((TextView) row(2).findViewById(R.id.text_chatting_content)).getText().toString());
        // With the chat open the new message is read at once, so the unread total drops to zero
        // and no new notification appears.
        waitUntil(() -> IMService.getInstance().getUnreadChatMessageTotal() == 0);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** The chat notification opens the conversation: title, history, unread cleared. */
    @Test
    public void opensTheConversationFromTheChatNotification() throws Exception {
        loginAsXiaoMing();
        AVIMConversation conv = conversation(imUser("10002"), "10001");
        send(conv, text("在吗"));
        waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        // a borrow-request push that comes meanwhile shows beside it, not in its place
        sendPush("{title:'有人想借梯子',text:'小红想借梯子',payload:\"{type:'itemRequest',itemRequestId:1,from:'tag'}\"}");
        waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 2);
        // The notification's PendingIntent holds a stack of intents; the last one is the screen
        // shown on top.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        Intent intent = stack[stack.length - 1];
        assertEquals(UserCommunicationActivity.class.getName(), intent.getComponent().getClassName());

        // Opens the screen with exactly the intent from the notification, so the title and history
        // must come from its extras alone.
        UserCommunicationActivity a = open(intent, 1);
        waitUntil(() -> "小红".equals(a.getTitle().toString()));
        assertEquals("在吗", ((TextView) row(1).findViewById(R.id.text_chatting_content)).getText().toString());
        assertEquals(0, IMService.getInstance().getUnreadChatMessageTotal());
        // Only the chat notification is cleared; the borrow-request one remains and is now the
        // only one.
        assertEquals("有人想借梯子", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle().toString());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    /** With two senders waiting, each notification opens its own sender's chat. */
    @Test
    public void eachChatNotificationOpensItsSendersChat() throws Exception {
        loginAsXiaoMing();
        send(conversation(imUser("10002"), "10001"), text("在吗"));
        waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        send(conversation(imUser("10003"), "10001"), text("帐篷还在吗"));
        waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 2);
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
            // Each notification's title names its sender, which decides the user id its intent
            // must carry.
            String sender = "小红".equals(shadowOf(n).getContentTitle().toString()) ? "10002" : "10003";
            assertEquals(sender, stack[stack.length - 1].getStringExtra(UserCommunicationActivity.PARAM_WITH_USER_ID));
        }
    }

    /** A first text creates the conversation, reaches the other user, and the receipt marks it. */
    @Test
    public void sendsATextThatTheOtherUserReceives() throws Exception {
        loginAsXiaoMing();
        // 老王's client is opened so that he is online when the app's message is sent.
        imUser("10003");
        UserCommunicationActivity a = Robolectric.buildActivity(UserCommunicationActivity.class,
                chatWith(app, "10003", null)).setup().get();
        waitUntil(() -> "老王".equals(a.getTitle().toString()));
        // the title comes from the screen's own request; the chat's load thread learns of 老王 on its own
        Field withUser = ChatFragment.class.getDeclaredField("mWithUserInfo");
        // mWithUserInfo is private, so reflection is the only way to wait until the load thread
        // has learned about 老王 before anything is sent.
        withUser.setAccessible(true);
        waitUntil(() -> withUser.get(ChatFragment.getInstance()) != null);
        View chat = ChatFragment.getInstance().getView();

        // no conversation yet: pictures wait for it; the send button needs text, and blank text is dropped
        chat.findViewById(R.id.btn_to_choose_image).performClick();
        assertEquals("聊天服务暂无连接，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The send button stays disabled while the input is empty.
        assertFalse(chat.findViewById(R.id.btn_send).isEnabled());
        typeAndSend("   ");
        // A text of spaces creates no conversation.
        assertNull(IMService.getInstance().getConvByWithUserId("10003"));

        typeAndSend("周末借一下帐篷");
        waitUntil(() -> IMService.getInstance().getConvByWithUserId("10003") != null);
        String convId = IMService.getInstance().getConvByWithUserId("10003").getConvId();
        // The message counts as delivered only once its stored status has become the receipt
        // status, which needs the other client to have received it.
        waitUntil(() -> stored(convId).size() == 1 && stored(convId).get(0).getMessageStatus()
                == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt);
        assertEquals("10001", stored(convId).get(0).getFrom());
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.text_chat_input)).getText().toString());
        waitUntil(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("周末借一下帐篷", ((TextView) row(1).findViewById(R.id.text_chatting_content)).getText().toString());
    }

    /** A text sent offline is kept as failed; its status icon resends it once connected. */
    @Test
    public void resendsAFailedMessage() throws Exception {
        AVIMConversation conv = openChatThenGoOffline();
        View chat = ChatFragment.getInstance().getView();
        // Sent while offline, so it can only be stored as failed.
        typeAndSend("在的");
        String convId = conv.getConversationId();
        // Two stored messages: 小红's 在吗 and the failed reply.
        waitUntil(() -> stored(convId).size() == 2);
        assertEquals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed, stored(convId).get(1).getMessageStatus());
        waitUntil(() -> row(2).findViewById(R.id.image_chatting_state).getVisibility() == View.VISIBLE);
        row(2).findViewById(R.id.image_chatting_state).performClick();
        // Tapping the failed icon while offline only shows this toast and resends nothing.
        assertEquals("还没能连接到聊天服务器，请稍后再试", ShadowToast.getTextOfLatestToast());

        AVIMServer.setNetworkAvailable(true);
        waitUntil(() -> chat.findViewById(R.id.text_chat_status).getVisibility() == View.GONE);
        row(2).findViewById(R.id.image_chatting_state).performClick();
        // The count staying at 2 shows the resend updates the failed message instead of adding a
        // new one; the status must have left both failed and sending.
        waitUntil(() -> stored(convId).size() == 2 && stored(convId).get(1).getMessageStatus()
                != AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed
                && stored(convId).get(1).getMessageStatus() != AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        waitUntil(() -> row(2).findViewById(R.id.image_chatting_state).getVisibility() == View.GONE);
    }

    /** A failed photo whose file is gone stays failed when its status icon is tapped. */
    @Test
    public void resendingAPhotoWhoseFileIsGoneKeepsItFailed() throws Exception {
        AVIMConversation conv = openChatThenGoOffline();
        View chat = ChatFragment.getInstance().getView();
        File photo = file("gone.png", 80, 60);
        // Called directly, skipping the picker, to put a photo message into the failed state while
        // offline.
        ChatFragment.getInstance().sendImageMessage(photo.getAbsolutePath());
        String convId = conv.getConversationId();
        waitUntil(() -> stored(convId).size() == 2 && stored(convId).get(1).getMessageStatus()
                == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
        // The photo's file is deleted after the failure, so a resend has nothing to upload.
        assertTrue(photo.delete());

        AVIMServer.setNetworkAvailable(true);
        waitUntil(() -> chat.findViewById(R.id.text_chat_status).getVisibility() == View.GONE);
        waitUntil(() -> row(2).findViewById(R.id.image_chatting_state).getVisibility() == View.VISIBLE);
        row(2).findViewById(R.id.image_chatting_state).performClick();
        // The failed resend gives nothing visible to wait for, so the test waits for background
        // work to finish before checking the status.
        waitForBackgroundWork();
        assertEquals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed, stored(convId).get(1).getMessageStatus());
        waitUntil(() -> row(2).findViewById(R.id.image_chatting_state).getVisibility() == View.VISIBLE);
    }

    /** Album, preview and send: the compressed picture is sent and kept under the message id. */
    @Test
    public void sendsAPhotoFromTheAlbum() throws Exception {
        loginAsXiaoMing();
        AVIMConversation conv = conversation(imUser("10002"), "10001");
        send(conv, text("拍张照看看"));
        UserCommunicationActivity a = open(chatWith(app, "10002", null), 1);

        ChatFragment.getInstance().getView().findViewById(R.id.btn_to_choose_image).performClick();
        MaterialDialog ways = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = ways.getListView();
        // The second entry of the dialog, position 1, is the one that opens the album through
        // ACTION_PICK.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = file("album.png", 800, 600);
        // Returns the picked file as the album would; the screen then starts the preview with that
        // file's path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(photo.getAbsolutePath(), confirm.getStringExtra(ConfirmImageActivity.PARAM_LOCAL_PATH));
        ConfirmImageActivity preview = Robolectric.buildActivity(ConfirmImageActivity.class, confirm).setup().get();
        preview.findViewById(R.id.action_send).performClick();
        waitUntil(preview::isFinishing);
        // The preview's result is handed back by hand, since nothing in Robolectric carries it to
        // the chat screen.
        shadowOf(a).receiveResult(confirm, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        String convId = conv.getConversationId();
        waitUntil(() -> stored(convId).size() == 2 && stored(convId).get(1).getMessageStatus()
                == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt);
        AVIMImageMessage sent = (AVIMImageMessage) stored(convId).get(1);
        // The sent picture is kept locally under a path derived from the message id.
        assertTrue(new File(FileUtils.getChatFilePath(sent.getMessageId())).isFile());
        waitUntil(() -> list().getAdapter().getItemCount() == 3);
        // The user's own picture is shown as a right-side image row, at position 2 after the
        // load-more row and 小红's text.
        assertEquals(ChatMessageAdapter.MsgType.IMAGE_RIGHT, list().getAdapter().getItemViewType(2));
    }

    /** The newest page comes first, older pages load when scrolled to the top, until none are left. */
    @Test
    public void readsTheHistoryPageByPage() throws Exception {
        // sixty messages sent from another device of 小明: none is stored on this one
        AVIMConversation conv = conversation(imUser("10001"), "10002");
        // Sent from 10001's own client, so they count as 小明's messages in this conversation.
        for (int i = 1; i <= 60; i++) {
            send(conv, text("第" + i + "条"));
        }
        loginAsXiaoMing();
        // The first page holds 50 messages, the newest ones: with 60 sent these are 第11条 to 第60条.
        open(chatWith(app, "10002", null), 50);
        final ChatMessageAdapter adapter = (ChatMessageAdapter) list().getAdapter();
        assertTrue(adapter.isHasMore());
        assertEquals("第11条", ((AVIMTextMessage) adapter.getMessageAtTop()).getText());

        list().scrollToPosition(50);
        waitUntil(() -> list().findViewHolderForAdapterPosition(50) != null);
        // Scrolling far upward from the bottom reaches the top row, which starts loading the next
        // older page.
        list().scrollBy(0, -100000);
        // The remaining 10 messages (第1条 to 第10条) arrive: 60 messages plus the load-more row.
        waitUntil(() -> adapter.getItemCount() == 61);
        assertEquals("第1条", ((AVIMTextMessage) adapter.getMessageAtTop()).getText());

        list().scrollToPosition(60);
        waitUntil(() -> list().findViewHolderForAdapterPosition(60) != null);
        list().scrollBy(0, -100000);
        // A second pull finds no older messages, so hasMore turns false and the count stays at 61.
        waitUntil(() -> !adapter.isHasMore());
        assertEquals(61, adapter.getItemCount());
        // With nothing left to load, the load-more row hides its loading view.
        assertEquals(View.GONE, row(0).findViewById(R.id.layout_chat_loading_more).getVisibility());
    }

    /** A picture opens the gallery, a text is copied, the order card opens the order, the avatar the profile. */
    @Test
    public void actsOnReceivedMessages() throws Exception {
        loginAsXiaoMing();
        AVIMConversation conv = conversation(imUser("10002"), "10001");
        // The image is created by the other side's SDK from a real 400 by 300 PNG.
        send(conv, new AVIMImageMessage(file("tent.png", 400, 300)));
        send(conv, text("帐篷的照片"));
        // 小红 asks to borrow 小明's tent: the server tells him with an order message
        HttpURLConnection book = (HttpURLConnection) new URL(server.baseUrl() + "/order/book.do").openConnection();
        book.setDoOutput(true);
        // The request is made as 10002 with a fresh token, for item 2002 owned by 小明.
        book.getOutputStream().write(("access_token=" + server.store().newToken(10002)
                + "&item_id=2002&msg=" + URLEncoder.encode("周末想借", "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, book.getResponseCode());
        // The booking just made is the only order in the store, so the first key is its id.
        long orderId = server.store().orders.keySet().iterator().next();
        // Three messages: the image, the text and the order message from the server.
        UserCommunicationActivity a = open(chatWith(app, "10002", null), 3);

        row(1).findViewById(R.id.image_chatting_container).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        String url = ((AVIMImageMessage) stored(conv.getConversationId()).get(0)).getFileUrl();
        // The gallery receives the image's remote URL as the first original image.
        assertEquals(url, gallery.getStringArrayExtra("origin_image")[0]);

        row(2).findViewById(R.id.chatting_container).performClick();
        ListView ops = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 of the text's action dialog is copy.
        ops.performItemClick(ops.getAdapter().getView(0, null, ops), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("帐篷的照片", clipboard.getText().toString());
        assertEquals(a.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        assertEquals("四人双层帐篷", ((TextView) row(3).findViewById(R.id.text_order_item)).getText().toString());
        row(3).findViewById(R.id.layout_chat_order_card_container).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PreOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order card opens the pre-order screen for the order booked above.
        assertEquals(orderId, detail.getLongExtra("order_id", 0));

        row(2).findViewById(R.id.image_chatting_avatar).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
    }

    /** A received location shows its address, a received voice message plays and pauses on a tap. */
    @Test
    public void showsAReceivedLocationAndVoiceMessage() throws Exception {
        loginAsXiaoMing();
        AVIMConversation conv = conversation(imUser("10002"), "10001");
        AVIMLocationMessage location = new AVIMLocationMessage();
        // Latitude first, then longitude.
        location.setLocation(new AVGeoPoint(39.98, 116.31));
        location.setText("北京市海淀区中关村大街1号");
        send(conv, location);
        // The 2048-byte file is used as a voice message; its content is never decoded.
        send(conv, new AVIMAudioMessage(file("voice.amr", 0, 0)));
        open(chatWith(app, "10002", null), 2);

        assertEquals("北京市海淀区中关村大街1号",
                ((TextView) row(1).findViewById(R.id.text_chatting_address)).getText().toString());
        String url = ((AVIMAudioMessage) stored(conv.getConversationId()).get(1)).getFileUrl();
        // ShadowMediaPlayer only plays a data source it knows; the media info gives a 3000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voice = row(2).findViewById(R.id.text_chatting_voice_play_anim);
        voice.performClick();
        // The first tap starts the message's audio through AudioHelper.
        assertTrue(AudioHelper.getInstance().isPlaying());
        assertEquals(url, AudioHelper.getInstance().getAudioPath());
        voice.performClick();
        // A second tap on the same message stops playback.
        assertFalse(AudioHelper.getInstance().isPlaying());
    }
}
