/*
 * Exercises profile, review and address screens against the test backend. Activities are opened
 * directly with Robolectric, data is seeded straight into the backend store, and rendered
 * RecyclerView rows are polled until they show the expected text. Private helpers lay lists out at
 * a fixed size so holders exist without a window, read texts from view trees, click MaterialDialog
 * items, feed GPS fixes and drag the map. Store writes hold the store's monitor while they build
 * and add entries. Map tests install FixedPlacesGeocoder, so which nearby places appear follows
 * from its 2 km rule and the fix coordinates.
 */
package com.zalbera.isharent.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.AddressInfo;
import com.zalbera.isharent.ui.activity.AddAddressActivity;
import com.zalbera.isharent.ui.activity.CreditExplanationActivity;
import com.zalbera.isharent.ui.activity.EditDataActivity;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.MyInterestActivity;
import com.zalbera.isharent.ui.activity.SearchAddressActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;
import com.zalbera.isharent.ui.activity.UserReceivedCommentActivity;
import com.zalbera.isharent.ui.fragment.MyAddressFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles (mine and others'), the info card with its timeline, received reviews, credit, and my addresses
 * with the map screen that adds one.
 */
public class UserTest extends AppTestBase {

    // ---- what a user sees and does

    /** Every text under a view, in layout order. */
    private static List<String> texts(View v) {
        // Unlike the main-screen helper, the walk below has no visibility or blank check, so an
        // expected list must match every TextView in the subtree, hidden and empty ones included.
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The title shown in the screen's top bar. */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
    }

    private static String tabs(Activity a, int strip) {
        // Tab labels carry counts, such as 物品 2, which the tests wait on to know that a list has
        // loaded.
        return texts(a.findViewById(strip)).toString();
    }

    /** The row of a list at a position, laid out as on screen; null while it has no such row. */
    private static View row(Activity a, int list, int position) {
        // Measures and lays out the list at 1080 × 4000 px on every call so the adapter binds rows
        // without a real window; a position not yet loaded, or beyond what fits, gives null, which
        // the polling loops treat as not ready.
        RecyclerView rv = a.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static String rowText(Activity a, int list, int position) {
        View v = row(a, list, position);
        // An empty string when the row is missing, so contains and equals checks simply fail and
        // the polling goes on.
        return v == null ? "" : texts(v).toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text null, which never equals an expected
        // message.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static MaterialDialog dialog() {
        // The cast assumes the latest dialog is a MaterialDialog, as the address operation menu
        // is.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int position) {
        ListView list = dialog().getListView();
        // A freshly built row view from the adapter stands in as the clicked view, and the
        // position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent started(Activity a, Class<?> screen) {
        // Pops the next started intent, so calls must follow their clicks in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Pushes a GPS fix once a location request waits for one. */
    private void fix(double latitude, double longitude) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Waits for a registered listener first; a fix simulated before the screen subscribes
        // would not reach it.
        waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** The view of the tab showing a fragment of this class (tabs share view ids, e.g. fab_add). */
    private static View tab(MyDetailActivity a, Class<? extends Fragment> fragment) {
        // Several tabs use the same ids, so findViewById on the activity could return another
        // tab's view; matching the fragment class picks the right tab, and the first match wins.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + fragment);
    }

    /**
     * Page indexes follow the tab order 资料, 物品, 收藏, 地址: 0 opens the info tab and 3 the addresses.
     */
    private MyDetailActivity myDetail(int page) {
        Intent intent = new Intent(app, MyDetailActivity.class).putExtra(MyDetailActivity.PARAM_DEFAULT_PAGE, page);
        return Robolectric.buildActivity(MyDetailActivity.class, intent).setup().get();
    }

    /** Opens a screen from the intent another screen started. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks that the intent targets the expected screen before building it, so a wrong
        // navigation fails here rather than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private AddressInfo address(long userId, String location, double lng, double lat) {
        // The store's monitor is held while the address is built and added, so it appears
        // complete; the id comes from the store's address counter, and the new address is never
        // the default.
        synchronized (server.store()) {
            AddressInfo a = new AddressInfo();
            a.setAddId(server.store().nextId("address"));
            a.setLocation(location);
            a.setLongitude(lng);
            a.setLatitude(lat);
            a.setIsDefault(false);
            server.store().addressesOf(userId).add(a);
            return a;
        }
    }

    /** A review the author wrote about the target after borrowing or lending the item. */
    private void comment(long author, long target, long itemId, String content, String... photos) {
        synchronized (server.store()) {
            Store.RentComment c = new Store.RentComment();
            // Role is always 2; content and photo URLs are stored as given, and the creation time
            // is now.
            c.id = server.store().nextId("comment");
            c.itemId = itemId;
            c.userId = author;
            c.targetUserId = target;
            c.role = 2;
            c.content = content;
            c.images.addAll(Arrays.asList(photos));
            c.createTime = new Date();
            server.store().rentComments.add(c);
        }
    }

    private UserReceivedCommentActivity reviews(long userId) {
        // user_id is the only extra passed to the review screen here.
        return open(UserReceivedCommentActivity.class, new Intent(app, UserReceivedCommentActivity.class).putExtra("user_id", userId));
    }

    // ---- my profile

    @Test
    public void myProfileShowsItsFourTabs() throws Exception {
        login("13800000001", "123456");
        // One favourite makes the favourites tab read 收藏 1.
        synchronized (server.store()) {
            server.store().favoritesOf(10001).put(2003L, new Date());
        }
        MyDetailActivity a = myDetail(0);
        // The profile screen registers for a location, and this fix answers that request.
        fix(39.9925, 116.3105);
        // The exact label list proves all four counts loaded: two items, one favourite and one
        // seed address.
        waitUntil(() -> tabs(a, R.id.pager_sliding_tab_my_detail).equals("[资料, 物品 2, 收藏 1, 地址 1]"));
        assertEquals("小明", title(a));
        // the info card and my timeline
        waitUntil(() -> rowText(a, R.id.rv_user_info, 2).contains("佳能单反相机 EOS 80D"));
        // Row 0 is the info card; its texts include the credit value 120, the bio and the
        // interests.
        String card = rowText(a, R.id.rv_user_info, 0);
        assertTrue(card, card.contains("120") && card.contains("喜欢拍照和露营") && card.contains("智能数码"));
        // On my own card the direct-message button is hidden.
        assertEquals(View.GONE, row(a, R.id.rv_user_info, 0).findViewById(R.id.btn_send_direct_message).getVisibility());
        assertTrue(rowText(a, R.id.rv_user_items, 0).contains("四人双层帐篷"));
        assertTrue(rowText(a, R.id.rv_my_fav, 0).contains("《三体》全集三册"));
        assertEquals("[【默认】北京市海淀区中关村大街1号]", rowText(a, R.id.rv_my_address_list, 0));

        // the edit icon opens my data; the interests row opens my interests, whose answer shows on the card
        a.getRightMenuViewAtPosition(0).performClick();
        // Both actions start screens for a result, and each check pops the next started-for-result
        // intent.
        assertEquals(EditDataActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        row(a, R.id.rv_user_info, 0).findViewById(R.id.ll_container_user_interest).performClick();
        ShadowActivity.IntentForResult interest = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyInterestActivity.class.getName(), interest.intent.getComponent().getClassName());
        // The current interests are handed over as one comma-joined string.
        assertEquals("智能数码,运动户外", interest.intent.getStringExtra("interest"));
        // Feeding a result back replaces the interests, so the card then shows the answer and no
        // longer the old interest.
        shadowOf(a).receiveResult(interest.intent, Activity.RESULT_OK, new Intent().putExtra("interest", "阅读"));
        waitUntil(() -> rowText(a, R.id.rv_user_info, 0).contains("阅读"));
        assertFalse(rowText(a, R.id.rv_user_info, 0).contains("智能数码"));
    }

    // ---- another user's profile

    @Test
    public void anotherUsersProfile() throws Exception {
        login("13800000001", "123456");
        // 小红's avatar on a review of me
        comment(10002, 10001, 2001, "相机很好用");
        // Row 0 of the review list is a header, so the review written above is row 1, and its
        // avatar leads to the author's profile.
        UserReceivedCommentActivity reviews = reviews(10001);
        waitUntil(() -> row(reviews, R.id.rv_user_received_comments, 1) != null);
        row(reviews, R.id.rv_user_received_comments, 1).findViewById(R.id.riv_user_avatar).performClick();
        UserDetailActivity a = open(UserDetailActivity.class, shadowOf(reviews).getNextStartedActivity());
        assertEquals("小红", title(a));
        // Another user's profile has only the info and items tabs.
        waitUntil(() -> tabs(a, R.id.pager_sliding_tab_user_detail).equals("[资料, 物品 2]"));
        // The item can be the first or the second timeline row, so both are read together.
        waitUntil(() -> (rowText(a, R.id.rv_user_info, 1) + rowText(a, R.id.rv_user_info, 2)).contains("黑色晚礼服 M码"));
        View card = row(a, R.id.rv_user_info, 0);
        assertTrue(texts(card).containsAll(Arrays.asList("100", "书和衣服都可以借", "美妆穿搭", "阅读")));
        // The tap-to-modify hint is hidden on someone else's card.
        assertEquals(View.GONE, card.findViewById(R.id.tv_tap_to_modify).getVisibility());

        card.findViewById(R.id.btn_send_direct_message).performClick();
        Intent chat = started(a, UserCommunicationActivity.class);
        // The chat screen gets the user id as a String extra, not a long.
        assertEquals("10002", chat.getStringExtra(UserCommunicationActivity.PARAM_WITH_USER_ID));
        card.findViewById(R.id.riv_user_avatar).performClick();
        // The avatar opens the gallery with the user's avatar URL as the first original image.
        assertTrue(started(a, GalleryActivity.class).getStringArrayExtra("origin_image")[0].endsWith("seed-avatar-10002.jpg"));
        card.findViewById(R.id.rl_container_recommend).performClick();
        assertEquals(10002L, started(a, UserReceivedCommentActivity.class).getLongExtra("user_id", 0));
        card.findViewById(R.id.rl_container_credit).performClick();
        // Opened from the started intent so its title and explanation text can be checked.
        CreditExplanationActivity credit = open(CreditExplanationActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(credit.getString(R.string.title_credit_explanation), title(credit));
        assertTrue(((TextView) credit.findViewById(R.id.text_credit_explanation)).getText().toString().contains("信用"));
    }

    @Test
    public void profileRulesWhenLoggedOutOrWithoutAvatar() throws Exception {
        synchronized (server.store()) {
            // Clearing the avatar of user 10003 sets up the no-avatar toast; nobody logs in during
            // this test.
            server.store().user(10003).info.setAvatar(null);
        }
        UserDetailActivity a = open(UserDetailActivity.class, new Intent(app, UserDetailActivity.class)
                .putExtra("user_id", 10003L).putExtra("user_nickname", "老王"));
        waitUntil(() -> row(a, R.id.rv_user_info, 0) != null);
        View card = row(a, R.id.rv_user_info, 0);
        // a visitor is sent to log in before writing
        card.findViewById(R.id.btn_send_direct_message).performClick();
        started(a, LoginActivity.class);
        // Without an avatar the tap shows a toast and starts no screen.
        card.findViewById(R.id.riv_user_avatar).performClick();
        assertEquals(a.getString(R.string.error_this_user_has_not_set_avatar), toast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // an unknown user: the server's answer is shown
        UserDetailActivity none = open(UserDetailActivity.class, new Intent(app, UserDetailActivity.class)
                .putExtra("user_id", 99999L).putExtra("user_nickname", "?"));
        // The toast carries the backend's error text for the unknown id, and no info row is ever
        // bound.
        waitUntil(() -> "用户不存在".equals(toast()));
        assertEquals(null, row(none, R.id.rv_user_info, 0));
    }

    // ---- received reviews

    @Test
    public void reviewsAUserReceived() throws Exception {
        // The photo URL is stored in the comment and must come back unchanged in the gallery
        // intent.
        String photo = server.baseUrl() + "/image/seed-item-2003.jpg";
        comment(10001, 10002, 2003, "书很新，按时归还", photo);
        UserReceivedCommentActivity a = reviews(10002);
        waitUntil(() -> rowText(a, R.id.rv_user_received_comments, 1).contains("书很新，按时归还"));
        // Row 0 is a header with the number of reviews received, and row 1 is the review itself.
        assertEquals("[共收到 1 条推荐]", rowText(a, R.id.rv_user_received_comments, 0));
        View comment = row(a, R.id.rv_user_received_comments, 1);
        assertTrue(texts(comment).containsAll(Arrays.asList("小明", "《三体》全集三册")));
        // A single photo is shown in img_comment_single; the item title opens the item's detail by
        // its id.
        comment.findViewById(R.id.img_comment_single).performClick();
        assertEquals(photo, started(a, GalleryActivity.class).getStringArrayExtra("origin_image")[0]);
        comment.findViewById(R.id.tv_item_title).performClick();
        assertEquals(2003L, started(a, ItemDetailActivity.class).getLongExtra("item_id", 0));

        // For an unknown user the list stays empty, header included.
        UserReceivedCommentActivity none = reviews(99999);
        waitUntil(() -> "用户不存在".equals(toast()));
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rv_user_received_comments)).getAdapter().getItemCount());
    }

    // ---- my addresses

    @Test
    public void setDefaultAndDeleteAnAddress() throws Exception {
        login("13800000001", "123456");
        // A second, non-default address is added after the seed one; the rows follow store order,
        // so it appears as row 1.
        AddressInfo second = address(10001, "北京市朝阳区三里屯路19号", 116.4550, 39.9343);
        MyDetailActivity a = myDetail(3);
        waitUntil(() -> rowText(a, R.id.rv_my_address_list, 1).equals("[北京市朝阳区三里屯路19号]"));
        assertTrue(tabs(a, R.id.pager_sliding_tab_my_detail).contains("地址 2"));

        // Tapping a row opens a menu with one entry per item of the address_operation array; entry
        // 0 makes the address the default and entry 1 deletes it.
        row(a, R.id.rv_my_address_list, 1).performClick();
        assertEquals(a.getResources().getStringArray(R.array.address_operation).length, dialog().getListView().getCount());
        pick(0);
        // The default moves without reordering: row 1 gains the 【默认】 mark, row 0 loses it, and the
        // stored flag follows.
        waitUntil(() -> rowText(a, R.id.rv_my_address_list, 1).equals("[【默认】北京市朝阳区三里屯路19号]"));
        assertEquals("[北京市海淀区中关村大街1号]", rowText(a, R.id.rv_my_address_list, 0));
        assertTrue(second.isDefault());

        row(a, R.id.rv_my_address_list, 0).performClick();
        pick(1);
        // After row 0 is deleted, the tab count drops to 1 and the remaining address moves up to
        // row 0.
        waitUntil(() -> tabs(a, R.id.pager_sliding_tab_my_detail).contains("地址 1"));
        assertEquals(a.getString(R.string.address_deleted), toast());
        assertEquals(Arrays.asList(second), server.store().addressesOf(10001));
        assertEquals("[【默认】北京市朝阳区三里屯路19号]", rowText(a, R.id.rv_my_address_list, 0));
    }

    /** Leaving my addresses while a delete is on its way: its answer finds the screen gone. */
    @Test
    public void leavingWhileAnAddressIsDeleted() throws Exception {
        login("13800000001", "123456");
        address(10001, "北京市朝阳区三里屯路19号", 116.4550, 39.9343);
        ActivityController<MyDetailActivity> controller = Robolectric.buildActivity(MyDetailActivity.class,
                new Intent(app, MyDetailActivity.class).putExtra(MyDetailActivity.PARAM_DEFAULT_PAGE, 3)).setup();
        MyDetailActivity a = controller.get();
        waitUntil(() -> rowText(a, R.id.rv_my_address_list, 1).equals("[北京市朝阳区三里屯路19号]"));
        row(a, R.id.rv_my_address_list, 0).performClick();
        pick(1);
        // Destroys the screen while the delete is under way; the store change shows the request
        // still completed, and waiting for background work lets its late answer run against the
        // destroyed screen.
        controller.pause().stop().destroy();
        waitUntil(() -> server.store().addressesOf(10001).size() == 1);
        waitForBackgroundWork();
    }

    @Test
    public void atMostTwentyAddresses() throws Exception {
        login("13800000001", "123456");
        // Nineteen added to the one seed address make 20, the limit.
        for (int i = 1; i < 20; i++) {
            address(10001, "北京市朝阳区某路" + i + "号", 116.45, 39.93);
        }
        MyDetailActivity a = myDetail(3);
        waitUntil(() -> tabs(a, R.id.pager_sliding_tab_my_detail).contains("地址 20"));
        // At the limit the add button only shows a toast and starts no screen for a result.
        tab(a, MyAddressFragment.class).findViewById(R.id.fab_add).performClick();
        assertEquals(a.getString(R.string.error_can_add_twenty_addresses_at_most), toast());
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }

    // ---- a new address on the map

    /** Drags the map so that the place comes to the centre, as a finger does. */
    private static void drag(AddAddressActivity a, double latitude, double longitude) {
        // Projects the place to screen pixels and drags it to the map centre with down, move and
        // up events at 0, 50 and 100 ms.
        MapView map = a.findViewById(R.id.map_add_address);
        android.graphics.Point from = map.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        float toX = map.getWidth() / 2f, toY = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static String place(android.location.Address a) {
        // Same shape as the texts of a suggestion row: the feature name, then the first address
        // line.
        return "[" + a.getFeatureName() + ", " + a.getAddressLine(0) + "]";
    }

    @Test
    @Config(shadows = FixedPlacesGeocoder.class)
    public void addAnAddressByMovingTheMap() throws Exception {
        login("13800000001", "123456");
        MyDetailActivity my = myDetail(3);
        // The count 地址 1 shows the seed address has loaded before the add button is used.
        waitUntil(() -> tabs(my, R.id.pager_sliding_tab_my_detail).contains("地址 1"));
        tab(my, MyAddressFragment.class).findViewById(R.id.fab_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(my).getNextStartedActivityForResult();
        AddAddressActivity a = open(AddAddressActivity.class, add.intent);

        // where I am: the located address, then the places within 1 km, nearest first
        fix(39.9301, 116.4472);
        // Worked from the geocoder's 2000 m cutoff: this fix is about 20 m from the stadium, about
        // 810 m from Sanlitun and about 3 km from the park, so the list is the located address,
        // the stadium, then Sanlitun, three rows in all.
        waitUntil(() -> rowText(a, R.id.rv_add_address, 2).equals(place(FixedPlacesGeocoder.SANLITUN)));
        assertEquals("[当前位置, 北京市朝阳区工人体育场北路]", rowText(a, R.id.rv_add_address, 0));
        assertEquals(place(FixedPlacesGeocoder.WORKERS_STADIUM), rowText(a, R.id.rv_add_address, 1));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_add_address)).getAdapter().getItemCount());

        // the centre moves to 三里屯: its address and its neighbours
        drag(a, 39.9343, 116.4550);
        // With Sanlitun at the centre, the stadium is about 810 m away and the park about 2.2 km,
        // out of range; Sanlitun becomes row 1, the stadium row 2, and row 0 shows the first
        // result's address line.
        waitUntil(() -> rowText(a, R.id.rv_add_address, 0).equals("[当前位置, 北京市朝阳区三里屯路19号]"));
        waitUntil(() -> rowText(a, R.id.rv_add_address, 1).equals(place(FixedPlacesGeocoder.SANLITUN)));

        // a neighbour picked from the list is saved where it stands, not at the map's centre
        waitUntil(() -> rowText(a, R.id.rv_add_address, 2).equals(place(FixedPlacesGeocoder.WORKERS_STADIUM)));
        // Selects the neighbour, then saves with the second menu item, which finishes the screen.
        row(a, R.id.rv_add_address, 2).performClick();
        a.getRightMenuViewAtPosition(1).performClick();
        waitUntil(a::isFinishing);
        List<AddressInfo> mine = server.store().addressesOf(10001);
        // The new address is appended after the seed one, so it is at index 1 and must carry the
        // place's exact coordinates.
        AddressInfo added = mine.get(1);
        assertEquals("工人体育场", added.getLocation());
        assertEquals(39.9300, added.getLatitude(), 1e-6);
        assertEquals(116.4470, added.getLongitude(), 1e-6);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("工人体育场", result.getStringExtra(AddAddressActivity.PARAM_ADD_ADDRESS_ADDRESS));
        assertEquals(39.9300, result.getDoubleExtra(AddAddressActivity.PARAM_ADD_ADDRESS_LATITUDE, 0), 1e-6);

        // back on my list
        shadowOf(my).receiveResult(add.intent, Activity.RESULT_OK, result);
        // The returned extras become row 1 of my list, and the tab count rises to 2.
        waitUntil(() -> rowText(my, R.id.rv_my_address_list, 1).equals("[工人体育场]"));
        assertTrue(tabs(my, R.id.pager_sliding_tab_my_detail).contains("地址 2"));
    }

    @Test
    @Config(shadows = FixedPlacesGeocoder.class)
    public void myLocationPickedAfterANeighbourIsSavedAtTheCentre() throws Exception {
        login("13800000002", "123456");
        // The second seed user starts the add screen directly, without going through the profile.
        AddAddressActivity a = open(AddAddressActivity.class, new Intent(app, AddAddressActivity.class));
        fix(39.9301, 116.4472);
        waitUntil(() -> rowText(a, R.id.rv_add_address, 2).equals(place(FixedPlacesGeocoder.SANLITUN)));
        drag(a, 39.9343, 116.4550);
        waitUntil(() -> rowText(a, R.id.rv_add_address, 0).equals("[当前位置, 北京市朝阳区三里屯路19号]"));
        waitUntil(() -> rowText(a, R.id.rv_add_address, 2).equals(place(FixedPlacesGeocoder.WORKERS_STADIUM)));
        // a neighbour, then back to where the map was
        row(a, R.id.rv_add_address, 2).performClick();
        // Selecting row 0 after a neighbour undoes the neighbour choice, so the centre's address
        // line is what gets saved.
        row(a, R.id.rv_add_address, 0).performClick();
        a.getRightMenuViewAtPosition(1).performClick();
        waitUntil(a::isFinishing);
        AddressInfo added = server.store().addressesOf(10002).get(1);
        assertEquals("北京市朝阳区三里屯路19号", added.getLocation());
        // The centre comes from a pixel drag, so coordinates are compared within 0.001 degrees,
        // roughly 100 m, instead of 1e-6.
        assertEquals(39.9343, added.getLatitude(), 1e-3);
        assertEquals(116.4550, added.getLongitude(), 1e-3);
    }

    @Test
    @Config(shadows = FixedPlacesGeocoder.class)
    public void addAnAddressFoundByKeyword() throws Exception {
        login("13800000002", "123456");
        AddAddressActivity a = open(AddAddressActivity.class, new Intent(app, AddAddressActivity.class));
        // The first menu item opens the keyword search for a result.
        a.getRightMenuViewAtPosition(0).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        SearchAddressActivity s = open(SearchAddressActivity.class, search.intent);
        // Searching with an empty keyword shows a toast and keeps the search screen open.
        s.getRightMenuViewAtPosition(0).performClick();
        assertEquals(s.getString(R.string.please_input_search_keyword), toast());
        assertFalse(s.isFinishing());

        ((TextView) s.findViewById(R.id.edit_search_address_keyword)).setText("中关村");
        ListView suggestions = s.findViewById(R.id.list_search_address_suggestion);
        // Only the Zhongguancun place holds 中关村 in its name or address, so exactly one suggestion
        // appears once the asynchronous lookup returns.
        waitUntil(() -> suggestions.getCount() == 1);
        assertEquals(place(FixedPlacesGeocoder.ZHONGGUANCUN),
                texts(suggestions.getAdapter().getView(0, null, suggestions)).toString());
        // Choosing it finishes the search screen, whose result code and intent are passed back to
        // the add screen unchanged.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertTrue(s.isFinishing());

        // the map centres on the place found; I pick it from the list
        shadowOf(a).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // Centred there, row 0 shows the located address line, and the place itself is row 1,
        // since no other known place lies within 2 km.
        waitUntil(() -> rowText(a, R.id.rv_add_address, 1).equals(place(FixedPlacesGeocoder.ZHONGGUANCUN)));
        assertEquals("[当前位置, 北京市海淀区中关村大街68号]", rowText(a, R.id.rv_add_address, 0));
        row(a, R.id.rv_add_address, 1).performClick();
        // Only the selected row shows the status icon.
        assertEquals(View.VISIBLE, row(a, R.id.rv_add_address, 1).findViewById(R.id.img_add_address_suggestion_item_status_icon).getVisibility());
        assertEquals(View.GONE, row(a, R.id.rv_add_address, 0).findViewById(R.id.img_add_address_suggestion_item_status_icon).getVisibility());
        a.getRightMenuViewAtPosition(1).performClick();
        waitUntil(a::isFinishing);
        AddressInfo added = server.store().addressesOf(10002).get(1);
        // A picked place is saved under its feature name, whereas the centre row is saved under
        // its address line.
        assertEquals("中关村图书大厦", added.getLocation());
        assertEquals(39.9836, added.getLatitude(), 1e-6);
    }

    @Test
    @Config(shadows = FixedPlacesGeocoder.class)
    public void aPlaceWithoutAnAddressIsNotSaved() throws Exception {
        login("13800000002", "123456");
        AddAddressActivity a = open(AddAddressActivity.class, new Intent(app, AddAddressActivity.class));
        // 40.5, 117.5 is tens of kilometres from every known place, so the geocoder returns
        // nothing and the list stays empty.
        fix(40.5, 117.5);
        waitUntil(() -> a.getString(R.string.no_result).equals(toast()));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_add_address)).getAdapter().getItemCount());
        // Saving with no address shows a toast, does not finish the screen, and adds nothing, so
        // the store still holds only the seed address.
        a.getRightMenuViewAtPosition(1).performClick();
        waitUntil(() -> "地址信息不完整".equals(toast()));
        assertFalse(a.isFinishing());
        assertEquals(1, server.store().addressesOf(10002).size());
    }

    /** A profile that fails to load stops the loading animation. */
    @Test
    public void aFailedProfileStopsLoading() throws Exception {
        UserDetailActivity a = open(UserDetailActivity.class, new Intent(app, UserDetailActivity.class)
                .putExtra("user_id", 99999L).putExtra("user_nickname", "?"));
        // The failure toast alone does not end the load, so background work is awaited before the
        // loading view is checked.
        waitUntil(() -> "用户不存在".equals(toast()));
        waitForBackgroundWork();
        // The loading image sits in the page two levels above the swipe-refresh layout, so it is
        // looked up from there and must be GONE after the failure.
        View page = (View) a.findViewById(R.id.srl_user_info).getParent().getParent();
        assertEquals(View.GONE, page.findViewById(R.id.iv_content_loading).getVisibility());
    }
}
