/*
 * Robolectric tests check item lists on three pages: my favourites, my own items and another
 * user's items. Each test seeds favourites or a renter in the store, logs in and builds the screen
 * with a default-page extra. It then delivers a GPS fix through `giveLocation`, waits for the rows
 * and binds them with `row()` to read and tap them. Results from the detail and publish screens
 * are fed back through `receiveResult` to check how the list changes.
 */
package com.zalbera.isharent.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.PublishItemActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Date;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemListsTest extends ItemTestSupport {

    /**
     * Waits until the screen has registered a location listener, then delivers one GPS fix. The
     * tests call it before waiting for rows, which then show a distance in km.
     */
    private void giveLocation() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9219);
        fix.setLongitude(116.4345);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myFavouritesOpenAndRemoveOne() throws Exception {
        // Two favourites for user 10002, the account logged in next, are written straight into the
        // store.
        server.store().favoritesOf(10002L).put(2001L, new Date());
        server.store().favoritesOf(10002L).put(2005L, new Date());
        login("13800000002", "123456");
        Intent intent = new Intent(app, MyDetailActivity.class).putExtra(MyDetailActivity.PARAM_DEFAULT_PAGE, 2);
        MyDetailActivity a = Robolectric.buildActivity(MyDetailActivity.class, intent).setup().get();
        // Default page 2 is the favourites page.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_my_detail)).getCurrentItem());
        RecyclerView rv = a.findViewById(R.id.rv_my_fav);
        giveLocation();
        waitUntil(() -> rv.getAdapter().getItemCount() == 3); // two items and the footer
        waitForBackgroundWork(); // a second load, started by the same fix, settles first
        View first = row(rv, 0);
        String firstTitle = text(first, R.id.tv_item_title);
        // The order of the two favourites is not fixed, so either title is accepted for row 0.
        assertTrue(firstTitle.equals("佳能单反相机 EOS 80D") || firstTitle.equals("家用投影仪 1080P"));
        assertTrue(text(first, R.id.tv_item_short_info).contains("km"));

        first.performClick();
        IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ItemDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The opened item is whichever favourite came first.
        long openedId = detail.intent.getLongExtra(ItemDetailActivity.ARG_ITEM_ID, 0);
        // unfavourited on the detail screen: the row goes when it comes back
        server.store().favoritesOf(10002L).remove(openedId);
        // A result carrying the opened item's id with `is_collected` set to false removes that
        // row: three rows become two, one item and the footer.
        shadowOf(a).receiveResult(detail.intent, Activity.RESULT_OK, new Intent()
                .putExtra(ItemDetailActivity.ARG_ITEM_ID, openedId).putExtra("is_collected", false));
        assertEquals(2, rv.getAdapter().getItemCount());

        row(rv, 0).findViewById(R.id.text_item_cancel_collection).performClick();
        // Cancelling from a row asks for confirmation first.
        assertEquals(app.getString(R.string.question_cancel_this_collection), dialog().getContentView().getText().toString());
        confirm();
        // The remaining favourite is the other of the two ids.
        long other = openedId == 2001L ? 2005L : 2001L;
        // One row left means only the footer, which then shows the no-favourites message.
        waitUntil(() -> !server.store().favoritesOf(10002L).containsKey(other) && rv.getAdapter().getItemCount() == 1);
        View footer = row(rv, 0);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_nothing).getVisibility());
        assertEquals(app.getString(R.string.label_no_collection), text(footer, R.id.layout_nothing));
    }

    @Test
    public void someoneElsesItemsOpenTheItem() throws Exception {
        // User 10002 views the items of user 10001.
        login("13800000002", "123456");
        Intent intent = new Intent(app, UserDetailActivity.class)
                .putExtra("user_id", 10001L).putExtra("user_nickname", "小明").putExtra("default_page", 1);
        UserDetailActivity a = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_user_items);
        // The add button is hidden on someone else's item page.
        assertEquals(View.GONE, a.findViewById(R.id.fab_add).getVisibility());
        giveLocation();
        // Three rows are the two items of user 10001 plus the footer.
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        View item = row(rv, 0);
        assertEquals("四人双层帐篷", text(item, R.id.tv_item_title));
        assertEquals("佳能单反相机 EOS 80D", text(row(rv, 1), R.id.tv_item_title));
        item.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
        // Row 0 is item 2002, as the id in the started intent shows.
        assertEquals(2002L, started.getLongExtra(ItemDetailActivity.ARG_ITEM_ID, 0));
    }

    @Test
    public void myItemsShowTheLentOutOneAndOfferPublishing() throws Exception {
        // Item 2001 is given a renter so that its row shows the lent-out label.
        server.store().item(2001L).setRenterId(10003L);
        // This account owns items 2001 and 2002.
        login("13800000001", "123456");
        Intent intent = new Intent(app, MyDetailActivity.class).putExtra(MyDetailActivity.PARAM_DEFAULT_PAGE, 1);
        MyDetailActivity a = Robolectric.buildActivity(MyDetailActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_user_items);
        giveLocation();
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        // Row 0 is the item that is not lent out, and row 1 is item 2001, which is.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.text_status_rent_out).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.text_status_rent_out).getVisibility());
        View fab = a.findViewById(R.id.fab_add);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        IntentForResult publish = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PublishItemActivity.class.getName(), publish.intent.getComponent().getClassName());
        // the published item comes back and heads the list
        ItemInfo published = Store.copy(server.store().item(2003L));
        published.setItemId(2999L);
        published.setTitle("登山杖");
        shadowOf(a).receiveResult(publish.intent, Activity.RESULT_OK, new Intent().putExtra("item_info", published));
        // Three rows become four, and the new item goes first.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("登山杖", text(row(rv, 0), R.id.tv_item_title));
    }

    /** Leaving my favourites while an unfavourite is on its way: its answer finds the screen gone. */
    @Test
    public void leavingWhileAFavouriteIsRemoved() throws Exception {
        // A single favourite gives two rows, the item and the footer.
        server.store().favoritesOf(10002L).put(2001L, new Date());
        login("13800000002", "123456");
        Intent intent = new Intent(app, MyDetailActivity.class).putExtra(MyDetailActivity.PARAM_DEFAULT_PAGE, 2);
        ActivityController<MyDetailActivity> controller = Robolectric.buildActivity(MyDetailActivity.class, intent).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv_my_fav);
        giveLocation();
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        waitForBackgroundWork();
        row(rv, 0).findViewById(R.id.text_item_cancel_collection).performClick();
        confirm();
        // The screen is torn down right after confirming, before the removal request answers.
        controller.pause().stop().destroy();
        // The store still records the removal.
        waitUntil(() -> !server.store().favoritesOf(10002L).containsKey(2001L));
        // Letting the late answer run against the destroyed screen makes the test fail if handling
        // that answer throws.
        waitForBackgroundWork();
    }
}
