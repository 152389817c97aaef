/*
 * Drives the search screen and the comments screen under Robolectric against the test server's
 * store. Searches go through `search`, which fills the search field and fires the keyboard's
 * search action. Comment tests seed a post by user 10002 with `openComments`, or clear the thread,
 * and then send, reply, copy or delete through the row dialog. The server side is checked by
 * reading the thread's post list, which the store keeps and these tests hold directly. The result
 * intent's reply count is what a calling screen reads when the comments screen returns.
 */
package com.zalbera.isharent.discovery;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.ReplyActivity;
import com.zalbera.isharent.ui.activity.SearchActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Searching items and users, and the comment threads of special collections and online activities. */
public class SearchAndReplyTest extends DiscoveryTestBase {

    /**
     * Fires the IME search action on the field, as the keyboard's search key does, rather than
     * clicking a button.
     */
    static void search(SearchActivity a, String keyword) {
        EditText edit = a.findViewById(R.id.edit_search);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsItemsPagesThemAndFindsUsers() throws Exception {
        // Ten copies plus seed camera 2001, whose title also contains 相机, give at least eleven
        // matches for the keyword.
        for (int i = 1; i <= 10; i++) {
            addCamera(5000L + i, "二手相机" + i);
        }
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(a, "相机");
        RecyclerView items = a.findViewById(R.id.recyclerview_items);
        waitUntil(() -> shown(items).contains("二手相机10"));
        // The result tabs become visible only after a real search; a blank keyword leaves them
        // INVISIBLE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pager_sliding_tab_search).getVisibility());

        // the 11th camera comes when the list is scrolled to its end
        waitUntil(() -> { items.scrollBy(0, 5000); return shown(items).contains("佳能单反相机 EOS 80D"); });
        row(items, "佳能单反相机 EOS 80D").performClick();
        // Here the item id is read under the literal key "item_id".
        assertEquals(2001L, next(a).getLongExtra("item_id", 0));

        // 小 matches 小红 and 小明 but not 老王, which the assertions below check in the users tab.
        search(a, "小");
        // The tab is found by its label, "用户", and clicking it switches to the users list.
        withText(a.findViewById(R.id.pager_sliding_tab_search), "用户").performClick();
        RecyclerView users = a.findViewById(R.id.recyclerview_users);
        waitUntil(() -> shown(users).contains("小红"));
        assertTrue(shown(users).contains("小明"));
        assertFalse(shown(users).contains("老王"));
        row(users, "小红").performClick();
        Intent user = next(a);
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(10002L, user.getLongExtra("user_id", 0));
    }

    @Test
    public void aBlankKeywordSearchesNothingAndClearEmptiesTheField() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(a, "   ");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // No dialog was opened and the tabs stay INVISIBLE, so text of spaces only is treated as
        // no search.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pager_sliding_tab_search).getVisibility());

        View clear = a.findViewById(R.id.btn_clear);
        // The clear button shows while the field holds text, even spaces only.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.edit_search)).getText().toString());
        // Emptying the field hides the clear button again.
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** Opens the comments of a thread, where 小红 already wrote one. */
    private ReplyActivity openComments(Store.Thread thread) {
        // The post is added to the store before the activity is built, so the first load already
        // includes it.
        Store.Post p = new Store.Post();
        p.id = server.store().nextId("post");
        p.threadId = thread.id;
        p.userId = 10002;
        p.body = "周六有人一起吗";
        p.createTime = new Date();
        // `posts` is the list the store keeps for the thread, so a test holding it sees
        // server-side adds and deletes.
        thread.posts.add(p);
        // The thread id and type are all the comments screen needs; the type selects the title.
        Intent it = new Intent().putExtra(ReplyActivity.PARAM_THREAD_ID, thread.id)
                .putExtra(ReplyActivity.PARAM_THREAD_TYPE, thread.type);
        return Robolectric.buildActivity(ReplyActivity.class, it).setup().get();
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_reply_contents)).setText(text);
        // The text is set first, because the send button reads the field when clicked.
        a.findViewById(R.id.img_btn_reply_send).performClick();
    }

    @Test
    public void commentsListSendReplyToAUserCopyAndDeleteMyOwn() throws Exception {
        // The test then sends as user 10001, which the author check below confirms.
        login("13800000001", "123456");
        Store.Thread thread = server.store().threads.get(server.store().specials.get(3001L).threadId);
        List<Store.Post> posts = thread.posts;
        ReplyActivity a = openComments(thread);
        RecyclerView rv = a.findViewById(R.id.rv_sc_reply);
        waitUntil(() -> shown(rv).contains("周六有人一起吗"));
        // A thread of type special is titled 专题评论.
        assertTrue(shown(a.getWindow().getDecorView()).contains("专题评论"));

        send(a, "我去！");
        waitUntil(() -> shown(rv).contains("我去！"));
        // The seeded post plus the one just sent makes two.
        assertEquals(2, posts.size());
        assertEquals(10001L, posts.get(1).userId);
        // The result intent is updated on each send, so a caller gets a count of 2 even before
        // this screen closes.
        assertEquals(2, Shadows.shadowOf(a).getResultIntent().getIntExtra(ReplyActivity.PARAM_REPLY_COUNT, 0));

        // reply to 小红: the text names her and she is told
        row(rv, "周六有人一起吗").performClick();
        // Entry 0 of the row dialog turns the next send into a reply to that row's author.
        pick(0);
        assertEquals("回复小红：", ((EditText) a.findViewById(R.id.edit_reply_contents)).getHint().toString());
        // The keyboard is raised after a short delay, so 200 ms of looper time pass before
        // checking it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowInputMethodManager keyboard = Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(keyboard.isSoftInputVisible());
        send(a, "算我一个");
        waitUntil(() -> posts.size() == 3);
        // A successful send hides the keyboard again.
        waitUntil(() -> !keyboard.isSoftInputVisible());
        // The stored body starts with the hint text, so the reply names 小红 within the text.
        assertEquals("回复小红：算我一个", posts.get(2).body);
        assertEquals(Long.valueOf(10002), posts.get(2).replyToUserId);
        // The reply also stores 10002 as the replied-to user and gives her a notice of type
        // reply_to.
        assertEquals("reply_to", server.store().noticesOf(10002).get(0).type);

        row(rv, "周六有人一起吗").performClick();
        // Entry 1 copies the row's text to the clipboard.
        pick(1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("周六有人一起吗", clipboard.getText().toString());

        // my own comment can be deleted after confirming
        row(rv, "我去！").performClick();
        // Entry 2 deletes; the confirm dialog's positive button must be pressed before anything is
        // sent.
        pick(2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> posts.size() == 2);
        waitUntil(() -> !shown(rv).contains("我去！"));
        // Three posts minus the deleted one leaves 2, and the result count follows.
        assertEquals(2, Shadows.shadowOf(a).getResultIntent().getIntExtra(ReplyActivity.PARAM_REPLY_COUNT, 0));
    }

    @Test
    public void sendingNeedsTextAndALogin() throws Exception {
        Store.Thread thread = server.store().threads.get(server.store().activities.get(4001L).threadId);
        ReplyActivity a = openComments(thread);
        waitUntil(() -> shown(a.findViewById(R.id.rv_sc_reply)).contains("周六有人一起吗"));
        // Online activity threads show the activity-comment label instead.
        assertTrue(shown(a.getWindow().getDecorView()).contains(a.getString(R.string.label_activity_comment)));
        send(a, "有人吗");
        // Logged out, sending opens login instead of posting.
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

        login("13800000001", "123456");
        send(a, "   ");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // Neither the logged-out send nor the blank one reached the store: only the seeded post is
        // left.
        assertEquals(1, thread.posts.size());
    }

    /** The first reply on a thread without any takes the place of the empty row. */
    @Test
    public void firstReplyOnAnEmptyThread() throws Exception {
        login("13800000001", "123456");
        Store.Thread thread = server.store().threads.get(server.store().specials.get(3001L).threadId);
        thread.posts.clear();
        ReplyActivity a = Robolectric.buildActivity(ReplyActivity.class, new Intent()
                .putExtra(ReplyActivity.PARAM_THREAD_ID, thread.id).putExtra(ReplyActivity.PARAM_THREAD_TYPE, thread.type)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_sc_reply);
        // With no posts the adapter still holds one row, the empty-state row, and the wait covers
        // both adapter and attached children.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        ((EditText) a.findViewById(R.id.edit_reply_contents)).setText("沙发");
        a.findViewById(R.id.img_btn_reply_send).performClick();
        // The first reply must show in the list once it is sent, though the list held only the
        // empty-state row before.
        waitUntil(() -> shown(rv).contains("沙发"));
    }
}
