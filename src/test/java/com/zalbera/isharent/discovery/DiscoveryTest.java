/*
 * Drives the discovery screens end to end under Robolectric against the test server's in-memory
 * store. Each test seeds or edits `server.store()`, builds one activity with its intent extras,
 * and waits for the asynchronous load to show up in visible text. It then clicks rows, menus or
 * buttons and checks the intent the activity started next. The helpers `shown`, `row`, `next`,
 * `fix`, `pullToRefresh`, `withText` and `addCamera` come from `DiscoveryTestBase`. Intents are
 * consumed in order, so each `next(a)` must follow the click that starts that screen.
 */
package com.zalbera.isharent.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.ui.activity.AllScAndOnlineActivity;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.NearbyOwnerActivity;
import com.zalbera.isharent.ui.activity.OnlineDetailActivity;
import com.zalbera.isharent.ui.activity.PublishItemActivity;
import com.zalbera.isharent.ui.activity.ReplyActivity;
import com.zalbera.isharent.ui.activity.STagActivity;
import com.zalbera.isharent.ui.activity.SpecialCollectionActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing the discovery screens: standard tags, special collections, online activities, nearby owners. */
public class DiscoveryTest extends DiscoveryTestBase {

    @Test
    public void standardTagPagesItsItemsRefreshesAndAddsToIt() throws Exception {
        // Adds cameras 5001 to 5021, titled 相机1 to 相机21. Each is a copy of seed camera 2001, so it
        // keeps all of that item's other fields.
        for (int i = 1; i <= 21; i++) {
            addCamera(5000L + i, "相机" + i);
        }
        // The tag name extra is the only input the screen gets; it loads both the description and
        // the items of that tag.
        STagActivity a = Robolectric.buildActivity(STagActivity.class,
                new Intent().putExtra(STagActivity.PARAM_STAG_NAME, "相机")).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerview_items);
        // 相机21 has the highest added id, and the test expects it on the first page.
        waitUntil(() -> shown(rv).contains("相机21"));
        assertEquals("单反、微单、运动相机", ((TextView) a.findViewById(R.id.text_stag_desc)).getText().toString());
        // The first page size is taken before any scrolling, so the next assertion measures only
        // what the load-more step appended.
        int firstPage = rv.getAdapter().getItemCount();

        // scrolling to the end loads the last two cameras, the seed one among them
        waitUntil(() -> { rv.scrollBy(0, 100000); return shown(rv).contains("佳能单反相机"); });
        // The wait above scrolls again on every check, so a load-more that needs the first page in
        // place still fires, and it stops once the seed camera shows. Twenty-two cameras (21
        // copies plus 2001) minus this first page must leave exactly two.
        assertEquals(firstPage + 2, rv.getAdapter().getItemCount());

        // a camera published meanwhile shows after a pull to refresh
        addCamera(6000L, "新到的微单");
        // The refresh must reload from the first page; otherwise camera 6000, added after the list
        // was built, would not appear.
        pullToRefresh(a.findViewById(R.id.swipe_refresh_layout));
        // `row` and `shown` only see attached, visible children, so the list is brought back to
        // the top, where the newest item is expected.
        rv.scrollToPosition(0);
        waitUntil(() -> shown(rv).contains("新到的微单"));

        row(rv, "新到的微单").performClick();
        // `next` pops the most recent start request and fails if the click started nothing.
        Intent detail = next(a);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 0 is the default, so a missing id extra fails here instead of passing silently.
        assertEquals(6000L, detail.getLongExtra(ItemDetailActivity.ARG_ITEM_ID, 0));

        // adding needs a login first
        a.findViewById(R.id.fab_add).performClick();
        // Nobody is logged in yet, so the add button detours to login instead of publishing.
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        // After logging in, the same button opens the publish screen with this page's tag preset.
        login("13800000001", "123456");
        a.findViewById(R.id.fab_add).performClick();
        Intent publish = next(a);
        assertEquals(PublishItemActivity.class.getName(), publish.getComponent().getClassName());
        // The publish screen gets the tag name under the literal key "add_default_tag".
        assertEquals("相机", publish.getStringExtra("add_default_tag"));
        // the item published there comes back and goes on top
        ItemInfo added = addCamera(6001L, "刚发布的相机");
        // Hands the activity the publish screen's result directly, with the new item under
        // "item_info", as if that screen had finished with RESULT_OK.
        Shadows.shadowOf(a).receiveResult(publish, Activity.RESULT_OK, new Intent().putExtra("item_info", added));
        rv.scrollToPosition(0);
        // The returned item must reach the adapter's top, because the list was scrolled to
        // position 0 before waiting.
        waitUntil(() -> shown(rv).contains("刚发布的相机"));
    }

    @Test
    public void specialCollectionShowsItsPageAndOpensItemsAndComments() throws Exception {
        // opened from a banner 300 px down: once the cover has grown from there, the page shows
        SpecialCollectionActivity a = Robolectric.buildActivity(SpecialCollectionActivity.class,
                new Intent().putExtra(SpecialCollectionActivity.PARAM_SC_ID, 3001L)
                        .putExtra(SpecialCollectionActivity.PARAM_Y, 300)
                        .putExtra(SpecialCollectionActivity.PARAM_HEIGHT, 150)).setup().get();
        // Advancing the main looper one second lets the cover animation, which starts from y 300
        // and height 150, run to its end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When the animation ends the content view replaces the animating view: one VISIBLE, the
        // other GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_content).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.view_anim).getVisibility());
        WebView web = a.findViewById(R.id.wv_sc_detail);
        // The page URL carries the collection id from the intent, here sc_id=3001.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("special.do?sc_id=3001"));

        // a link of the page to an item opens the item
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "arrietty://item?id=2002"));
        // The client returned true for the item link, so it handled the link itself by starting
        // the item screen with id 2002.
        Intent item = next(a);
        assertEquals(ItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(2002L, item.getLongExtra(ItemDetailActivity.ARG_ITEM_ID, 0));
        // The id is read by name, so an extra `from` parameter before it still yields 2002.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "arrietty://item?from=sc&id=2002"));
        assertEquals(2002L, next(a).getLongExtra(ItemDetailActivity.ARG_ITEM_ID, 0));
        // any other link goes to the browser
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.rental-app.example/about");
        // For a non-item link only the started intent is checked: a VIEW intent that hands the URL
        // to the browser.
        assertEquals(Intent.ACTION_VIEW, next(a).getAction());

        // the comment menu appears with the thread's count once the detail has loaded
        waitUntil(() -> a.getRightMenuViewAtPosition(0) != null);
        // Position 0 of the right menu exists only after the detail request returned, which the
        // wait above ensures.
        a.getRightMenuViewAtPosition(0).performClick();
        Intent replies = next(a);
        assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());
        // The thread id must match the one the store keeps for collection 3001, so the comments
        // screen opens that collection's thread.
        assertEquals(server.store().specials.get(3001L).threadId, replies.getLongExtra(ReplyActivity.PARAM_THREAD_ID, 0));
        // The type string "special" is what makes the comments screen show a collection thread
        // rather than an activity thread.
        assertEquals("special", replies.getStringExtra(ReplyActivity.PARAM_THREAD_TYPE));
        // back from the comments with a new count: the menu shows it
        Shadows.shadowOf(a).receiveResult(replies, Activity.RESULT_OK, new Intent().putExtra(ReplyActivity.PARAM_REPLY_COUNT, 3));
        // A RESULT_OK carrying a reply count of 3 replaces the shown count without reloading the
        // detail.
        assertTrue(shown(a.getRightMenuViewAtPosition(0)).contains("3"));
    }

    @Test
    public void onlineActivityListsItsItemsAndOpensThem() throws Exception {
        // Same banner-origin extras as the collection test, so the same one-second idle finishes
        // the opening animation.
        OnlineDetailActivity a = Robolectric.buildActivity(OnlineDetailActivity.class,
                new Intent().putExtra(OnlineDetailActivity.PARAM_ONLINE_ACTIVITY_ID, 4001L)
                        .putExtra(OnlineDetailActivity.PARAM_Y, 300)
                        .putExtra(OnlineDetailActivity.PARAM_HEIGHT, 150)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rv = a.findViewById(R.id.rv_online_activity_detail);
        // The wait is on the item row, because it comes from the asynchronous detail load.
        waitUntil(() -> shown(rv).contains("黑色晚礼服 M码"));
        assertTrue(shown(rv).contains("毕业季闲置共享"));
        // The activity's title shows in the same list as its item rows, and the adapter holds
        // three rows in all.
        assertEquals(3, rv.getAdapter().getItemCount());

        row(rv, "黑色晚礼服 M码").performClick();
        // The tapped dress row opens item 2004.
        assertEquals(2004L, next(a).getLongExtra(ItemDetailActivity.ARG_ITEM_ID, 0));

        a.getRightMenuViewAtPosition(0).performClick();
        Intent replies = next(a);
        assertEquals(server.store().activities.get(4001L).threadId, replies.getLongExtra(ReplyActivity.PARAM_THREAD_ID, 0));
        // Online activities use the thread type "onlineActivity", not "special".
        assertEquals("onlineActivity", replies.getStringExtra(ReplyActivity.PARAM_THREAD_TYPE));

        a.findViewById(R.id.fab_add).performClick();
        // Logged out, the add button leads to login here as on the tag page.
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void unknownOnlineActivityShowsTheServersError() throws Exception {
        // 4999 is not in the store, and no Y or HEIGHT extras are given.
        Robolectric.buildActivity(OnlineDetailActivity.class,
                new Intent().putExtra(OnlineDetailActivity.PARAM_ONLINE_ACTIVITY_ID, 4999L)).setup();
        // `String.valueOf` turns a null "no toast yet" into "null", so the check stays false until
        // the server's error text is toasted.
        waitUntil(() -> "活动不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void nearbyOwnersShowAfterAFixAndTheErrorViewRetries() throws Exception {
        NearbyOwnerActivity a = Robolectric.buildActivity(NearbyOwnerActivity.class).setup().get();
        View error = a.findViewById(R.id.layout_error_get_location);
        // GPS is off, so the location fails: the error view shows two seconds later
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is switched off only after the activity registered its location listener;
        // otherwise the request would start after the switch.
        waitUntil(() -> !Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Two seconds of looper time is what the location attempt is given before the error view
        // is shown.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, error.getVisibility());

        // GPS back on, tapping it asks again; a fix then lists the owners near it
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is re-enabled before the tap, so the retried request can receive the fix that `fix`
        // pushes.
        error.performClick();
        // The error view hides as soon as it is tapped, before any fix arrives.
        assertEquals(View.GONE, error.getVisibility());
        fix(39.99, 116.31);
        RecyclerView rv = a.findViewById(R.id.rv_nearby_owner_list);
        // The owners near 39.99, 116.31 are listed only after the fix, so the wait is on text, not
        // on the tap.
        waitUntil(() -> shown(rv).contains("老王"));
        assertTrue(shown(rv).contains("小明"));

        row(rv, "老王").performClick();
        Intent user = next(a);
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        // Tapping 老王 passes user id 10003 under the literal key "user_id".
        assertEquals(10003L, user.getLongExtra("user_id", 0));
    }

    @Test
    public void allSpecialsAndActivitiesPageAndOpenTheirScreens() throws Exception {
        // 21 newer specials: the first page holds 20, the seed one comes once the list is scrolled to its end
        Store.Special seed = server.store().specials.get(3001L);
        // Adds specials 3002 to 3022, titled 专题1 to 专题21, built from the seed's info with a new id
        // and title.
        for (int i = 1; i <= 21; i++) {
            Store.Special sp = new Store.Special();
            sp.info = Store.copy(seed.info);
            sp.info.setScId(3001L + i);
            sp.info.setTitle("专题" + i);
            // Every added special shares the seed's thread id.
            sp.threadId = seed.threadId;
            server.store().specials.put(3001L + i, sp);
        }
        AllScAndOnlineActivity a = Robolectric.buildActivity(AllScAndOnlineActivity.class).setup().get();
        RecyclerView sc = a.findViewById(R.id.rv_sc_list);
        // 专题21, the highest added id, is expected on the first load.
        waitUntil(() -> shown(sc).contains("专题21"));
        assertEquals(21, sc.getAdapter().getItemCount());
        // With 21 rows the last index is 20; scrolling there and idling three seconds lets the
        // smooth scroll finish and reach the end of the list.
        sc.smoothScrollToPosition(20);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The count rises from 21 to 22 once the next page is appended.
        waitUntil(() -> sc.getAdapter().getItemCount() == 22);
        // Index 21 is the new last row of 22; scrolling there attaches it as a child so `row` can
        // find it.
        sc.scrollToPosition(21);
        waitUntil(() -> shown(sc).contains("周末去露营"));
        row(sc, "周末去露营").performClick();
        Intent special = next(a);
        assertEquals(SpecialCollectionActivity.class.getName(), special.getComponent().getClassName());
        // The seed row opens the collection screen with its own id, 3001, not one of the copies.
        assertEquals(3001L, special.getLongExtra(SpecialCollectionActivity.PARAM_SC_ID, 0));

        // `withText` finds the tab by its exact label inside the tab strip, and clicking it
        // switches the pager.
        withText(a.findViewById(R.id.psts_all_sc_and_online), a.getString(R.string.tab_online_activities)).performClick();
        // Idling runs the page switch so the online list is attached and shown before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView online = a.findViewById(R.id.rv_online_activity_list);
        waitUntil(() -> shown(online).contains("毕业季闲置共享"));
        row(online, "毕业季闲置共享").performClick();
        Intent activity = next(a);
        assertEquals(OnlineDetailActivity.class.getName(), activity.getComponent().getClassName());
        // The row opens the activity screen with id 4001, the seeded activity.
        assertEquals(4001L, activity.getLongExtra(OnlineDetailActivity.PARAM_ONLINE_ACTIVITY_ID, 0));
    }
}
