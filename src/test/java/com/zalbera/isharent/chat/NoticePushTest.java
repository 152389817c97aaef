/*
 * These tests cover the notices screen, fed by notices written straight into the backend Store,
 * and pushes handed to PushService.onPushReceived as the device would receive them. push builds
 * the app's own push format, with a payload nested as a JSON string, then runs the main looper so
 * the notification is posted before the test checks it. The notification checks read the shadow
 * NotificationManager, where the notice push sits under id 20000. The last test sends a push
 * without the app's action, which is handled by the SDK.
 */
package com.zalbera.isharent.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.PushService;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.NoticeActivity;
import com.zalbera.isharent.ui.activity.SplashActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notices (NoticeActivity) and pushes, handed to the LeanCloud stand-in as the device would get them.
 */
public class NoticePushTest extends AppTestBase {

    /**
     * Only pushes carrying this action go to the app's own handling; the last test sends one
     * without it.
     */
    private static final String PUSH_ACTION = "com.avos.UPDATE_STATUS";

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push of the app's own action carrying a payload of the given type. */
    private void push(String type) throws Exception {
        JSONObject data = new JSONObject()
                .put("action", PUSH_ACTION)
                .put("title", "爱分享")
                .put("text", "小红评论了你的帐篷")
                .put("payload", new JSONObject().put("type", type).toString());
        PushService.onPushReceived(app, "public", data.toString());
        // Runs the work queued on the main looper, so the push has been handled by the time push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The notices list, newest first, marked read on the server; a tap opens each one's target. */
    @Test
    public void listsNoticesMarksThemReadAndOpensTheirTargets() throws Exception {
        login("13800000001", "123456");
        Store store = server.store();
        // Written in the order discuss, follow, order_owner; the list shows newest first, so the
        // order notice is at position 0, follow at 1 and discuss at 2.
        store.notify(10001, 10002L, "discuss", Store.map("item", Store.itemRef(store.item(2002L))));
        store.notify(10001, 10003L, "follow", null);
        store.notify(10001, 10002L, "order_owner", Store.map("order",
                Store.map("orderId", 5001, "renterId", 10002, "ownerId", 10001, "itemTitle", "四人双层帐篷")));
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_notice_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        for (Store.Notice n : store.noticesOf(10001)) {
            // Loading the list marks every one of the user's notices read on the server.
            assertTrue(n.read);
        }

        View order = row(list, 0);
        assertEquals("小红", ((TextView) order.findViewById(R.id.text_notice_item_user_name)).getText().toString());
        assertEquals(a.getString(R.string.whether_you_have_received_what_you_lend, "四人双层帐篷"),
                ((TextView) order.findViewById(R.id.text_notice_item_contents)).getText().toString());
        order.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("with_user_id"));
        // The chat opens at page 1 for the order notice, with the renter 10002.
        assertEquals(1, chat.getIntExtra("start_page", 0));

        View follow = row(list, 1);
        assertEquals(a.getString(R.string.start_to_follow_you),
                ((TextView) follow.findViewById(R.id.text_notice_item_contents)).getText().toString());
        follow.performClick();
        // A follow notice opens no screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        row(list, 2).performClick();
        Intent item = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(2002L, item.getLongExtra("item_id", 0));
        // The discuss notice opens its item scrolled to the bottom of the discussion.
        assertTrue(item.getBooleanExtra("scroll_to_discussion_bottom", false));
    }

    /** An error answer of the list is shown. */
    @Test
    public void showsTheErrorWhenNoticesCannotLoad() throws Exception {
        login("13800000001", "123456");
        // Clearing the tokens ends the session on the server, so the list request gets an error
        // answer, shown as a toast.
        server.store().tokens.clear();
        Robolectric.buildActivity(NoticeActivity.class).setup();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** A notice push reaches the receiver, becomes a notification, which opens the notices. */
    @Test
    public void noticePushIsNotifiedAndOpensTheNotices() throws Exception {
        login("13800000001", "123456");
        push("notice");
        Notification n = shadowOf(notifications()).getNotification(20000);
        assertEquals("爱分享", shadowOf(n).getContentTitle().toString());
        assertEquals("小红评论了你的帐篷", shadowOf(n).getContentText().toString());
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        Intent intent = stack[stack.length - 1];
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(NoticeActivity.class, intent).setup();
        // Opening the notices removes the notice notification.
        waitUntil(() -> shadowOf(notifications()).getNotification(20000) == null);
    }

    /** Pushes are dropped when logged out, or when their type is unknown. */
    @Test
    public void pushesNeedALoginAndAKnownType() throws Exception {
        // Before log-in, after a log-in with the unknown type lottery, and after logout: all three
        // pushes leave no notification.
        push("notice");
        login("13800000001", "123456");
        push("lottery");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        UserService.getInstance(app).logout();
        push("notice");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** A push without the app's action is shown by the SDK and opens the splash screen. */
    @Test
    public void plainPushOpensTheSplashScreen() throws Exception {
        // No action key, so the SDK shows the alert text itself.
        PushService.onPushReceived(app, "public", new JSONObject().put("alert", "新版本上线了").toString());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("新版本上线了", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
