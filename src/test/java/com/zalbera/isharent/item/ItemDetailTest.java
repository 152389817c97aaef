/*
 * Robolectric tests drive the item detail screen against the test server and check both what it
 * shows and what its actions change in `server.store()`. A test first seeds any store data it
 * needs, such as discussions, rent comments, a renter id or an empty gallery, and may log in. It
 * then opens the item through `openItem`, which returns only after the item has loaded. Taps go
 * through `performClick`, the latest dialog or popup, and the activity's shadow, which also yields
 * started intents and result intents. Effects that arrive later are awaited with `waitUntil` on
 * either a view or the store.
 */
package com.zalbera.isharent.item;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.LocationInfoActivity;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.JSClickableSpan;
import com.zalbera.isharent.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemDetailTest extends ItemTestSupport {

    /**
     * Looks up a view under root and reads its text. It throws `NullPointerException` if the id is
     * absent and `ClassCastException` if the view is not a `TextView`.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Appends a discussion to the store's list for the item, creating that list on first use. Ids
     * come from the store's "discussion" sequence and `toUserId` is left unset, like a top-level
     * comment. The tests call it before opening the item so that the first load already includes
     * it.
     */
    private Store.Discussion seedDiscussion(long itemId, long fromUserId, String content) {
        Store.Discussion d = new Store.Discussion();
        d.id = server.store().nextId("discussion");
        d.itemId = itemId;
        d.fromUserId = fromUserId;
        d.content = content;
        d.createTime = new Date();
        server.store().discussions.computeIfAbsent(itemId, k -> new java.util.ArrayList<>()).add(d);
        return d;
    }

    /**
     * Returns the store's live list for the item, or null if nothing was ever stored for it. This
     * is why the blank-discussion test accepts null as well as an empty list.
     */
    private List<Store.Discussion> discussionsOf(long itemId) {
        return server.store().discussions.get(itemId);
    }

    @Test
    public void detailShowsGalleryTabsDepositTipAndExplanation() throws Exception {
        // The same account is user 10002 in the store lookups of the other tests.
        login("13800000002", "123456");
        ItemDetailActivity a = openItem(2001L);
        assertEquals("佳能单反相机 EOS 80D", text(a.getWindow().getDecorView(), R.id.tv_item_title));
        // The string is formatted with the long 2000, so the seeded deposit must be shown as a
        // whole number of yuan.
        assertEquals(app.getString(R.string.how_much_yuan, 2000L), text(a.getWindow().getDecorView(), R.id.text_item_deposit_value));
        // The indicator is the one-based page over the gallery size: two pictures with the first
        // one shown gives 1/2.
        assertEquals("1/2", text(a.getWindow().getDecorView(), R.id.text_item_gallery_indicator));
        ViewPager tabs = a.findViewById(R.id.vp_item_detail);
        // The pager holds three tabs, and the title at index 1 belongs to the second tab.
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("借用规则", tabs.getAdapter().getPageTitle(1));

        // first visit: the deposit tip covers the screen until "I know"
        View iKnow = a.findViewById(R.id.btn_action_i_know);
        // Dismissing the tip stores a key in local shared preferences; the test checks only that
        // the key exists, not its value.
        iKnow.performClick();
        assertTrue(SPUtils.contains(a, "sp_file_name_local_user_info", "sp_key_deposit_tips_readed"));

        // Tapping the deposit value opens an explanation dialog, which `dialog()` reads back as
        // the latest `MaterialDialog`.
        a.findViewById(R.id.text_item_deposit_value).performClick();
        assertEquals(app.getString(R.string.question_why_deposit_exists), dialog().getTitleView().getText().toString());

        ViewPager gallery = a.findViewById(R.id.vp_item_gallery);
        // Moving to page 1 updates the indicator to 2/2.
        gallery.setCurrentItem(1);
        assertEquals("2/2", text(a.getWindow().getDecorView(), R.id.text_item_gallery_indicator));
        // `getChildAt(1)` reaches page 1 only while both pages are attached as children, which
        // holds for a two-page gallery. The tap opens the gallery screen with every image and
        // `show_at` set to the tapped index.
        gallery.getChildAt(1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getStringArrayExtra("origin_image").length);
        assertEquals(1, started.getIntExtra("show_at", -1));
    }

    @Test
    public void unknownItemIsReportedAndClosed() throws Exception {
        // Id 9999 has no entry in the store.
        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra(ItemDetailActivity.ARG_ITEM_ID, 9999L);
        // The activity is built directly rather than through `openItem`, which would wait for
        // `getItem()` to become non-null and so never return here.
        ItemDetailActivity a = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        waitUntil(() -> "物品不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // the screen closes a second after showing the error
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(a.isFinishing());
    }

    @Test
    public void introduceShowsOwnerDescriptionAndDiscussions() throws Exception {
        // The discussion is written by user 10003, whose id the avatar tap is expected to pass on.
        seedDiscussion(2001L, 10003L, "镜头是哪一支？");
        ItemDetailActivity a = openItem(2001L);
        RecyclerView rv = a.findViewById(R.id.rv_item_introduce);
        // Three rows are the header, the one seeded discussion, and a last row that holds the
        // add-discussion button used by the other tests.
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        View header = row(rv, 0);
        assertEquals("小明", text(header, R.id.text_item_introduce_basic_user_nickname));
        assertEquals(server.store().item(2001L).getDescription(), text(header, R.id.text_item_introduce_basic_description));
        // The label is the comment_count format filled with 1, the number of stored discussions.
        assertEquals(String.format(app.getString(R.string.comment_count), 1), text(header, R.id.text_item_introduce_discussion_label));
        View disc = row(rv, 1);
        assertEquals("老王", text(disc, R.id.text_item_introduce_discussion_user_nickname));
        assertEquals("镜头是哪一支？", text(disc, R.id.text_item_introduce_discussion_contents));
        // Tapping a discussion author's avatar opens that user's profile, keyed by the author id.
        disc.findViewById(R.id.img_item_introduce_discussion_user_avatar).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(10003L, profile.getLongExtra("user_id", 0));
    }

    @Test
    public void postDiscussionThenReplyToSomeone() throws Exception {
        seedDiscussion(2001L, 10003L, "镜头是哪一支？");
        login("13800000002", "123456");
        ItemDetailActivity a = openItem(2001L);
        RecyclerView rv = a.findViewById(R.id.rv_item_introduce);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        TextView edit = a.findViewById(R.id.edit_item_detail_discussion_contents);

        // Row 2 is the last row. Its add button reveals the edit container at the bottom of the
        // screen.
        row(rv, 2).findViewById(R.id.btn_item_introduce_add_discussion).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.item_detail_discussion_edit_container).getVisibility());
        edit.setText("周末能借吗");
        a.findViewById(R.id.btn_item_detail_discussion_send).performClick();
        // The wait covers both the store and the list. The list grows to four rows: the header,
        // two discussions and the last row.
        waitUntil(() -> discussionsOf(2001L).size() == 2 && rv.getAdapter().getItemCount() == 4);
        assertEquals("周末能借吗", discussionsOf(2001L).get(1).content);
        // A discussion posted from the add button is top-level, so it has no target user.
        assertNull(discussionsOf(2001L).get(1).toUserId);
        assertEquals(View.GONE, a.findViewById(R.id.item_detail_discussion_edit_container).getVisibility());

        // Tapping someone else's discussion opens a list dialog whose first option, picked next,
        // sets up a reply.
        row(rv, 1).performClick();
        pick(0);
        // The input hint switches to the reply_who text for the tapped author.
        assertEquals(app.getString(R.string.reply_who, "老王"), edit.getHint().toString());
        edit.setText("是18-135");
        a.findViewById(R.id.btn_item_detail_discussion_send).performClick();
        waitUntil(() -> discussionsOf(2001L).size() == 3);
        Store.Discussion reply = discussionsOf(2001L).get(2);
        assertEquals(Long.valueOf(10003L), reply.toUserId);
        // The stored reply is the reply_who prefix joined directly to the typed text, and
        // `toUserId` is the tapped discussion's author, 10003.
        assertEquals(app.getString(R.string.reply_who, "老王") + "是18-135", reply.content);
    }

    @Test
    public void blankDiscussionIsNotSentAndLoggedOutUserIsSentToLogin() throws Exception {
        // No one is logged in yet.
        ItemDetailActivity a = openItem(2001L);
        RecyclerView rv = a.findViewById(R.id.rv_item_introduce);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, 2).findViewById(R.id.btn_item_introduce_add_discussion).performClick();
        // While logged out, the add button sends the user to the login screen instead of opening
        // the editor.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The login happens while the same detail screen stays open; the next tap on the add
        // button then opens the editor.
        login("13800000002", "123456");
        row(rv, 2).findViewById(R.id.btn_item_introduce_add_discussion).performClick();
        ((TextView) a.findViewById(R.id.edit_item_detail_discussion_contents)).setText("   ");
        a.findViewById(R.id.btn_item_detail_discussion_send).performClick();
        // Three spaces are rejected like empty input, so the text is judged after surrounding
        // whitespace is ignored.
        assertEquals(app.getString(R.string.error_please_input_comment_contents), ShadowToast.getTextOfLatestToast());
        assertTrue(discussionsOf(2001L) == null || discussionsOf(2001L).isEmpty());
    }

    @Test
    public void copyThenDeleteMyDiscussion() throws Exception {
        // The seeded discussion belongs to user 10002, the account logged in next, so its row menu
        // offers copy at index 1 and delete at index 2.
        seedDiscussion(2001L, 10002L, "押金可以少点吗");
        login("13800000002", "123456");
        ItemDetailActivity a = openItem(2001L);
        RecyclerView rv = a.findViewById(R.id.rv_item_introduce);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);

        row(rv, 1).performClick();
        pick(1);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the discussion text on the system clipboard.
        assertEquals("押金可以少点吗", cm.getText().toString());

        row(rv, 1).performClick();
        pick(2);
        // Confirms the delete question.
        confirm();
        // The row count stays at 3 after the delete, so the count alone cannot show the removal.
        // Checking that position 1 no longer has view type 1 is what proves the discussion row is
        // gone.
        waitUntil(() -> discussionsOf(2001L).isEmpty() && rv.getAdapter().getItemCount() == 3
                && rv.getAdapter().getItemViewType(1) != 1);
    }

    @Test
    public void rentRulesAndLocationMap() throws Exception {
        // No one is logged in; the rules tab and the map are shown to anyone.
        ItemDetailActivity a = openItem(2001L);
        View root = a.getWindow().getDecorView();
        // The rules tab fills its fields later than the header, hence the wait before reading
        // them.
        waitUntil(() -> text(root, R.id.text_deposit_value).length() > 0);
        assertEquals(app.getString(R.string.how_much_yuan, 2000L), text(root, R.id.text_deposit_value));
        // The rent way shown is entry 1 of the rent_type string array.
        assertEquals(app.getResources().getStringArray(R.array.rent_type)[1], text(root, R.id.text_rent_way_value));
        assertTrue(text(root, R.id.text_address).contains("北京市海淀区中关村大街1号"));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix can only be delivered after the screen has registered a location listener, hence
        // the wait.
        waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9219);
        fix.setLongitude(116.4345);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Once a fix arrives, a distance in km is added to the address text.
        waitUntil(() -> text(root, R.id.text_address).contains("km"));

        // Tapping the rent way row opens a dialog that explains it.
        a.findViewById(R.id.rent_way_container).performClick();
        assertEquals(app.getString(R.string.rent_way), dialog().getTitleView().getText().toString());

        // The cover over the map opens the full location screen, built next from the started
        // intent to show that the address travels with it.
        a.findViewById(R.id.location_cover).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationInfoActivity.class.getName(), started.getComponent().getClassName());
        LocationInfoActivity map = Robolectric.buildActivity(LocationInfoActivity.class, started).setup().get();
        assertEquals("北京市海淀区中关村大街1号", text(map.getWindow().getDecorView(), R.id.text_location_info_address));
    }

    @Test
    public void rentStoriesListAndOpenPhotos() throws Exception {
        // The comment is by user 10003 about user 10001, with role 2, rate 5 and a single image
        // served by the test server.
        Store.RentComment c = new Store.RentComment();
        c.id = server.store().nextId("comment");
        c.itemId = 2001L;
        c.userId = 10003L;
        c.targetUserId = 10001L;
        c.role = 2;
        c.rate = 5;
        c.content = "成色很好，机主很耐心";
        c.images.add(server.baseUrl() + "/image/seed-story-1.jpg");
        c.createTime = new Date();
        server.store().rentComments.add(c);

        ItemDetailActivity a = openItem(2001L);
        RecyclerView rv = a.findViewById(R.id.rv_rent_story);
        waitUntil(() -> rv.getAdapter().getItemCount() >= 1 && rv.getAdapter().getItemViewType(0) != 2);
        // the tab keeps its own name, now with the count
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.psts_item_detail_pager_indicator)).getChildAt(0);
        // The title changes to the tab name, a space and the story count, here 1.
        waitUntil(() -> "借用故事 1".equals(((TextView) tabs.getChildAt(2)).getText().toString()));
        View story = row(rv, 0);
        assertEquals("老王", text(story, R.id.text_user_nickname));
        assertEquals("成色很好，机主很耐心", text(story, R.id.text_comment_content));
        GridView photos = story.findViewById(R.id.gridview_comment);
        // The grid cell is built fresh for position 0. Clicking it opens the gallery with every
        // image of the comment, in order.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(c.images.toArray(), started.getStringArrayExtra("origin_image"));
    }

    @Test
    public void addToFavouritesThenRemove() throws Exception {
        login("13800000002", "123456");
        // 2003 plus 2 is item 2005, the id the store checks use.
        ItemDetailActivity a = openItem(2003L + 2);
        // Right menu entry 0 toggles the favourite.
        a.getRightMenuViewAtPosition(0).performClick();
        // Waiting until the entry is clickable again, and not only for the store change, makes
        // sure the second tap is not lost.
        waitUntil(() -> server.store().favoritesOf(10002L).containsKey(2005L) && a.getRightMenuViewAtPosition(0).isClickable());
        // The result intent reports the new state to the screen that opened the detail. The
        // default is the opposite of the expected value, so a missing extra fails the check.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("is_collected", false));
        a.getRightMenuViewAtPosition(0).performClick();
        waitUntil(() -> !server.store().favoritesOf(10002L).containsKey(2005L) && a.getRightMenuViewAtPosition(0).isClickable());
        assertEquals(app.getString(R.string.uncollected), ShadowToast.getTextOfLatestToast());
        // The default is true here, so this passes only if `is_collected` is really set to false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("is_collected", true));
    }

    @Test
    public void watchALentOutItemThenUnwatch() throws Exception {
        // Giving item 2001 a renter marks it as lent out before the screen loads.
        server.store().item(2001L).setRenterId(10003L);
        login("13800000002", "123456");
        ItemDetailActivity a = openItem(2001L);
        View watch = a.findViewById(R.id.btn_watch);
        assertEquals(View.VISIBLE, watch.getVisibility());
        assertEquals(app.getString(R.string.label_is_rented_out), text(a.getWindow().getDecorView(), R.id.text_rent_status));
        watch.performClick();
        // Watching asks for confirmation first.
        assertEquals(app.getString(R.string.receive_notice_when_item_available), dialog().getTitleView().getText().toString());
        confirm();
        TextView status = a.findViewById(R.id.text_watch_status);
        // After confirming, the watch button gives way to a status line.
        waitUntil(() -> status.getVisibility() == View.VISIBLE);
        assertTrue(server.store().watchersOf(2001L).contains(10002L));
        assertEquals(View.GONE, watch.getVisibility());

        // The status text carries a clickable span for cancelling. Calling the span's `onClick`
        // stands in for tapping that part of the text, which `performClick` on the whole
        // `TextView` would not reach.
        JSClickableSpan[] cancel = ((Spannable) status.getText()).getSpans(0, status.length(), JSClickableSpan.class);
        cancel[0].onClick(status);
        waitUntil(() -> watch.getVisibility() == View.VISIBLE);
        assertFalse(server.store().watchersOf(2001L).contains(10002L));
    }

    @Test
    public void shareToWeChatMomentsWeiboCopyLinkAndMore() throws Exception {
        login("13800000002", "123456");
        ItemDetailActivity a = openItem(2001L);
        // This is the share link expected for item 2001.
        String url = "http://www.rental.example/share/item/detail.do?item_id=2001";
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The loop covers the five share entries. Entry 3 copies the link; every other entry sends
        // a chooser wrapping `ACTION_SEND`.
        for (int i = 0; i < 5; i++) {
            a.getRightMenuViewAtPosition(1).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            GridView menu = popup.getContentView().findViewById(R.id.gridview_share);
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // Every pick closes the popup, so the next pass reopens it from the right menu.
            assertFalse(popup.isShowing());
            if (i == 3) {
                assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
                assertEquals(app.getString(R.string.text_link_copied), ShadowToast.getTextOfLatestToast());
                // Copying starts no activity, so reading the next started activity here would find
                // nothing.
                continue;
            }
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The shared text must contain both the link and the item title.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("佳能单反相机 EOS 80D"));
        }
    }

    @Test
    public void shareAnItemWithoutPictures() throws Exception {
        login("13800000002", "123456");
        // The gallery is emptied in the store before the item opens.
        server.store().items.get(2001L).setGallery(new ArrayList<String>());
        ItemDetailActivity a = openItem(2001L);
        a.getRightMenuViewAtPosition(1).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The share popup still opens for an item without pictures.
        assertTrue(popup.isShowing());
    }
}
