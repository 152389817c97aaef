/*
 * UI tests of the feed tab in MainActivity, driven through MainScreenTestBase helpers (startMain,
 * selectTab, simulateFix, settle, row, started) against the test server's seeded store. Each test
 * opens the tab, supplies or withholds a location fix, then reads the FeedAdapter behind the
 * RecyclerView to check counts, row types and the intents that clicks start. Loads run on
 * AsyncTask's serial executor, so drainLoads queues a marker behind them before asserting.
 * seedRequest logs in as another user and logs out again, so a test needing a session logs in
 * after calling it.
 */
package com.zalbera.isharent.start;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.AnimationAdapter;
import com.zalbera.isharent.adapter.FeedAdapter;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemRequestApiService;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.NearbyOwnerActivity;
import com.zalbera.isharent.ui.activity.RequestBorrowDetailActivity;
import com.zalbera.isharent.ui.activity.SpecialCollectionActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.widget.floatingactionbutton.FloatingActionsMenu;
import com.zalbera.isharent.util.SPUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed tab "看动态". */
public class FeedTabTest extends MainScreenTestBase {

    /**
     * Set by openFeed, or directly by tests that open the tab themselves; feeds() reads rv, so rv
     * must be set first.
     */
    private MainActivity main;
    private RecyclerView rv;

    private FeedAdapter feeds() {
        // The RecyclerView's adapter is an AnimationAdapter wrapping the FeedAdapter; these casts
        // fail if that wrapping changes.
        return (FeedAdapter) ((AnimationAdapter) rv.getAdapter()).getWrappedAdapter();
    }

    /** Opens the feed tab and gives the device a fix in Beijing. */
    private void openFeed() throws Exception {
        main = startMain();
        selectTab(main, 1);
        rv = (RecyclerView) main.findViewById(R.id.rv_feeds);
        simulateFix(39.9925, 116.3105);
        // Waits for entities and at least one feed, then drains the duplicate load that can
        // follow.
        waitUntil(() -> feeds().getFeedEntities() != null && feeds().getFeedCount() > 0);
        drainLoads();
    }

    /**
     * Waits for every queued load to end: the fix reaches the feed twice (the home tab asked too), so a
     * second load of the same page may still run after the first one showed.
     */
    private void drainLoads() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order, so this marker runs only after
        // every load queued before it; settle then lets the UI apply their results.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        settle(main);
    }

    private int firstRowOf(int type) {
        // Scans every adapter position, header and other non-feed rows included, and returns the
        // first with the wanted view type.
        for (int i = 0; i < feeds().getItemCount(); i++) {
            if (feeds().getItemViewType(i) == type) {
                return i;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /** 小红 asks to borrow a tripod in Beijing. */
    private void seedRequest() throws Exception {
        login("13800000002", "123456");
        ApiServiceManager.getInstance().getApiService(ItemRequestApiService.class).submitItemRequest(
                "三脚架", "周末拍星空", 116.4345, 39.9219, "北京市朝阳区工体北路8号", 3, "相机");
        UserService.getInstance(app).logout();
    }

    @Test
    public void feedOfMyCityFiltersByType() throws Exception {
        seedRequest();
        openFeed();
        Spinner city = (Spinner) main.findViewById(R.id.spinner_feeds_select_city);
        // the current city entry carries the located city; the six seed items and the request
        assertTrue(city.getAdapter().getItem(0).toString(), city.getAdapter().getItem(0).toString().contains("北京"));
        assertEquals(7, feeds().getFeedCount());
        // Position 0 is the header, so adapter positions and feed counts differ.
        assertEquals(FeedAdapter.FeedType.FEED_HEADER, feeds().getItemViewType(0));

        ((Spinner) main.findViewById(R.id.spinner_feeds_select_type)).setSelection(2);
        // Type entry 2 is expected to keep only item requests, leaving the single seeded request.
        settle(main);
        waitUntil(() -> feeds().getFeedEntities() != null && feeds().getFeedCount() == 1);
        assertEquals(FeedEntity.ContentType.itemRequest, feeds().getFeedEntities().get(0).getContentType());
    }

    @Test
    public void aCityChosenWhileLocatingShowsThatCity() throws Exception {
        // A Shanghai feed from user 10002 is added so a chosen city can show exactly one entry.
        server.store().addFeed(FeedEntity.ContentType.item, 2003, 10002, "上海市", "上海市黄浦区南京东路1号");
        main = startMain();
        selectTab(main, 1);
        rv = (RecyclerView) main.findViewById(R.id.rv_feeds);
        ((Spinner) main.findViewById(R.id.spinner_feeds_select_city)).setSelection(3);
        // City entry 3 is picked before any fix arrives; a count of one shows the feed reloaded
        // for that city.
        settle(main);
        waitUntil(() -> feeds().getFeedEntities() != null && feeds().getFeedCount() == 1);
        // the fix that comes later keeps the chosen city
        simulateFix(39.9925, 116.3105);
        // Waits for the loads set off by the late fix, so the asserts see what they did to the
        // list.
        drainLoads();
        assertEquals(1, feeds().getFeedCount());
        assertEquals(3, ((Spinner) main.findViewById(R.id.spinner_feeds_select_city)).getSelectedItemPosition());
    }

    @Test
    public void scrollingToTheEndLoadsMoreAndPullingRefreshes() throws Exception {
        // Thirty extra Beijing feeds plus the six seed items make 36, while the first page shows
        // 30.
        for (int i = 0; i < 30; i++) {
            server.store().addFeed(FeedEntity.ContentType.item, 2003, 10002, "北京市", "北京市朝阳区工体北路8号");
        }
        openFeed();
        assertEquals(30, feeds().getFeedCount());
        // Scrolls 2000 pixels at a time, for at most 40 rounds, until the count changes, so the
        // end-of-list load fires without an endless loop.
        for (int i = 0; i < 40 && feeds().getFeedCount() == 30; i++) {
            rv.scrollBy(0, 2000);
            settle(main);
        }
        waitUntil(() -> feeds().getFeedCount() == 36);

        server.store().addFeed(FeedEntity.ContentType.item, 2005, 10003, "北京市", "北京市西城区广安门外大街5号");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from the private field mListener by reflection and called
        // directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh reloads from the first page, so the count drops back to 30.
        waitUntil(() -> feeds().getFeedEntities() != null && feeds().getFeedCount() == 30);
        // Item 2005, added last, must come first after the refresh.
        assertEquals(Long.valueOf(2005), ((com.zalbera.isharent.entity.ItemInfo) feeds().getFeedEntities().get(0).getContent().get("item")).getItemId());
    }

    @Test
    public void feedCardsOpenTheirTargets() throws Exception {
        seedRequest();
        // Logging in after seedRequest, because seedRequest ends with a logout.
        login("13800000001", "123456");
        openFeed();

        View request = row(main, rv, firstRowOf(FeedAdapter.FeedType.FEED_REQUEST));
        request.performClick();
        assertEquals(0, started(main, RequestBorrowDetailActivity.class).getIntExtra("show_page", -1));
        request.findViewById(R.id.img_feed_request_borrow_item_user_avatar).performClick();
        // 10002 is the user who submitted the request in seedRequest.
        assertEquals(10002L, started(main, UserDetailActivity.class).getLongExtra("user_id", -1));

        View item = row(main, rv, firstRowOf(FeedAdapter.FeedType.FEED_PUB_ITEM));
        item.performClick();
        Intent detail = started(main, ItemDetailActivity.class);
        item.findViewById(R.id.btn_comment).performClick();
        Intent comments = started(main, ItemDetailActivity.class);
        // Different defaults, -1 and -2, keep two missing extras from passing as equal.
        assertEquals(detail.getLongExtra("item_id", -1), comments.getLongExtra("item_id", -2));
        assertTrue(comments.getBooleanExtra("hide_top", false));

        // Row 0 is the header, which opens NearbyOwnerActivity.
        row(main, rv, 0).performClick();
        started(main, NearbyOwnerActivity.class);

        // the banner starts on the special collection
        ViewPager banner = (ViewPager) row(main, rv, firstRowOf(FeedAdapter.FeedType.FEED_BANNER)).findViewById(R.id.vp_feed_banner);
        // The page on screen is the child whose left edge equals the pager's scroll offset; only
        // its image is clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).findViewById(R.id.img_banner_vp_item).performClick();
            }
        }
        assertEquals(3001L, started(main, SpecialCollectionActivity.class).getLongExtra("sc_id", -1));

        // the tips card goes away for good once read
        int tips = feeds().getFeedTipsPosition();
        row(main, rv, tips).findViewById(R.id.btn_feed_tips_readed).performClick();
        // -1 means the tips row is gone from the adapter.
        assertEquals(-1, feeds().getFeedTipsPosition());
        // Polled, since the flag is written to SharedPreferences through SPUtils and may land
        // later.
        waitUntil(() -> Boolean.TRUE.equals(SPUtils.get(app, "sp_file_name_local_user_info", "sp_key_feed_tips_readed", false)));

        // few feeds here: the footer offers to publish, which opens the publish menu
        row(main, rv, feeds().getItemCount() - 1).findViewById(R.id.action_pub_item_or_request).performClick();
        // The footer's publish button is expected to expand the floating actions menu.
        assertTrue(((FloatingActionsMenu) main.findViewById(R.id.actions_menu)).isExpanded());
    }
}
