/*
 * Robolectric tests drive the borrow-request screens against an in-process backend whose Store the
 * tests seed and read directly. Seeding helpers write requests, posts and offers while holding the
 * Store's lock, and screens are opened from intents or captured results. Dialog, toast and
 * view-text helpers read back what the screen shows. Each test taps controls, waits with waitUntil
 * for background work to settle, and then checks both the views and the Store. The dialog helpers
 * always act on the dialog shown most recently, so steps must follow the order in which the screen
 * opens dialogs. A shadowed Geocoder and a simulated GPS fix let the location-dependent feed and
 * push screens load.
 */
package com.zalbera.isharent.request;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.FeedAdapter;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.AddAddressActivity;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.LocationInfoActivity;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.PubItemRequestActivity;
import com.zalbera.isharent.ui.activity.PublishItemActivity;
import com.zalbera.isharent.ui.activity.ReceiveRequestPushDetailActivity;
import com.zalbera.isharent.ui.activity.RequestBorrowDetailActivity;
import com.zalbera.isharent.ui.activity.SettingActivity;
import com.zalbera.isharent.ui.fragment.FeedFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.ItemRequestHandlers;
import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Borrow requests: post, view, reply, offer an item, withdraw it, delete, pushed requests. */
public class RequestTest extends AppTestBase {

    /**
     * Every helper below goes through this call, so a step that opens a new dialog redirects all
     * later picks and button presses to it. The cast throws ClassCastException if the newest
     * dialog is not a MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the row view from the list's own adapter and passes position as both position and id,
     * which fires the list's item-click listener as a real tap would. Position 0 is the first row.
     */
    private static void pick(int position) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Only fits dialogs built with an input field: it types into that field, then confirms with
     * the positive button in one step.
     */
    private static void input(String text) {
        dialog().getInputEditText().setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps a control that loads my items, then waits for the chooser that lists them. */
    private static void openChooser(View control, int rows) throws Exception {
        // Recorded before the tap so the wait can tell the newly opened chooser from a dialog left
        // over by earlier steps; without it, an old list dialog with the same row count would end
        // the wait at once.
        Dialog before = ShadowDialog.getLatestDialog();
        control.performClick();
        // The row count proves the items have arrived, not just that the dialog opened; callers
        // pass their item count plus one, because the chooser adds a row at index 0 that leads to
        // the publish screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && dialog().getListView() != null
                && dialog().getListView().getCount() == rows);
    }

    /**
     * The id must belong to a TextView, otherwise the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns "no toast yet" into the text "null", so equals checks fail quietly
        // instead of throwing NullPointerException inside waitUntil.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** A borrow request of userId stored on the server as /item_request/add.do stores it, with its thread and feed. */
    private ItemRequest seedRequest(long userId, String title) {
        Store s = server.store();
        // The whole seed runs under the Store's monitor, so any code that also synchronizes on the
        // Store sees the id, thread, request and feed entry together or not at all.
        synchronized (s) {
            ItemRequest r = new ItemRequest();
            r.setId(s.nextId("itemRequest"));
            r.setUserId(userId);
            r.setTitle(title);
            r.setStatement("周末装书架用两天");
            r.setDuration(3);
            r.setTag("工具");
            r.setLocation("北京市海淀区中关村大街1号");
            // The city comes from the location string through Store.cityOf, and the feed entry
            // below is filed under it, which lets the request show up in that city's feed.
            r.setCity(Store.cityOf(r.getLocation()));
            r.setLongitude(116.3105);
            r.setLatitude(39.9925);
            r.setCreateTime(new Date());
            // Each request owns a discussion thread; its id is what openDetail passes as the
            // thread_id extra and what posts() reads replies from.
            r.setThreadId(s.newThread("itemRequest", r.getId(), title).id);
            s.itemRequests.put(r.getId(), r);
            // This feed entry is what puts a card for the request on the feed tab and on the
            // author's profile.
            s.addFeed(FeedEntity.ContentType.itemRequest, r.getId(), userId, r.getCity(), r.getLocation());
            // The test receives the Store's view of the request, not r itself; it uses only the
            // view's id, thread id and title.
            return s.itemRequestView(r);
        }
    }

    private RequestBorrowDetailActivity openDetail(ItemRequest r, int page) throws Exception {
        // show_page picks the starting tab: the tests use 0 for replies and 1 for offered items.
        Intent intent = new Intent(app, RequestBorrowDetailActivity.class)
                .putExtra("item_request_id", r.getId()).putExtra("thread_id", r.getThreadId()).putExtra("show_page", page);
        RequestBorrowDetailActivity a = Robolectric.buildActivity(RequestBorrowDetailActivity.class, intent).setup().get();
        // The header title is filled only after the request loads, so the method returns only once
        // loading has finished.
        waitUntil(() -> text(a, R.id.text_request_borrow_detail_header_item_name).contains(r.getTitle()));
        return a;
    }

    /** The device's geocoder, which names Beijing for any point. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Applies only in tests annotated with Config(shadows = BeijingGeocoder.class); reporting
         * the geocoder as present makes the app take its geocoding path instead of skipping it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Whatever point is asked about, the answer is a single Address with both province and
            // city set to Beijing. The query coordinates are echoed back so the result matches the
            // point that was looked up.
            Address beijing = new Address(Locale.CHINA);
            beijing.setAdminArea("北京市");
            beijing.setLocality("北京市");
            beijing.setLatitude(latitude);
            beijing.setLongitude(longitude);
            return Collections.singletonList(beijing);
        }
    }

    /** Pushes a GPS fix in Beijing once a location request waits for one. */
    private void fix() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix simulated before any listener registers is delivered to nobody, so the method
        // first waits until a screen has asked for updates.
        waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9219);
        l.setLongitude(116.4345);
        // The time is stamped as now, so a screen that checks how old a fix is will accept it;
        // answerAPushedRequest relies on this when it reuses the fix.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, so a field that
        // is inherited or renamed throws NoSuchFieldException.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static FeedAdapter feedAdapter(MainActivity main) throws Exception {
        // Returns the adapter of the first attached FeedFragment; if the feed tab's fragment is
        // not attached, the AssertionError below ends the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) {
                return (FeedAdapter) field(f, "mFeedFragmentAdapter");
            }
        }
        throw new AssertionError("no feed tab");
    }

    /** The borrow request ids of the feed cards the feed tab shows. */
    private static List<Long> requestCards(MainActivity main) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (FeedEntity e : feedAdapter(main).getFeedEntities()) {
            // Each feed entry carries a content map; only entries whose itemRequest value is an
            // ItemRequest count, so cards of other kinds are skipped. The order follows the
            // adapter, so index 0 is the top card.
            Object r = e.getContent().get("itemRequest");
            if (r instanceof ItemRequest) {
                ids.add(((ItemRequest) r).getId());
            }
        }
        return ids;
    }

    /** The main screen on its feed tab, with the first page of Beijing's feed loaded. */
    private MainActivity feedTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_dashboard)).setCurrentItem(1);
        // Page 1 of the dashboard pager is the feed tab; it asks for a location before loading,
        // and fix() supplies one.
        fix();
        // Waits for a non-empty first page; a city with no feed entries would keep this wait from
        // ever being satisfied.
        waitUntil(() -> feedAdapter(main).getFeedEntities() != null && !feedAdapter(main).getFeedEntities().isEmpty());
        return main;
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void postBorrowRequest() throws Exception {
        login("13800000002", "123456");
        MainActivity main = feedTab();
        // The publish button starts PubItemRequestActivity for a result; the captured intent is
        // needed later to hand that result back to main.
        main.findViewById(R.id.action_pub_need).performClick();
        ShadowActivity.IntentForResult pub = shadowOf(main).getNextStartedActivityForResult();
        PubItemRequestActivity a = Robolectric.buildActivity(PubItemRequestActivity.class, pub.intent).setup().get();

        // the screen checks title, rent time, address and message, in that order, before it sends
        a.getRightMenuViewAtPosition(0).performClick();
        // Sending with nothing filled in fails first on the empty title.
        assertEquals(a.getString(R.string.error_pub_request_title_empty), toast());
        a.findViewById(R.id.tv_item_title).performClick();
        input("电钻");
        a.getRightMenuViewAtPosition(0).performClick();
        assertEquals(a.getString(R.string.error_pub_request_max_time_empty), toast());
        a.findViewById(R.id.tv_tag).performClick();
        // Row 1 of the tag list becomes the stored tag, interest_tag[1], as checked below.
        pick(1);
        a.findViewById(R.id.tv_rent_time).performClick();
        // Row 1 of the rent-time list is the choice that is stored as a duration of 3.
        pick(1);
        a.getRightMenuViewAtPosition(0).performClick();
        assertEquals(a.getString(R.string.error_pub_request_address_empty), toast());
        // my saved address
        waitUntil(() -> field(a, "mAddressInfoList") != null);
        // Tapping the address before mAddressInfoList loads would show a picker without the saved
        // address, which is why the wait comes first.
        a.findViewById(R.id.tv_address).performClick();
        // One saved address plus the add-new row.
        assertEquals(2, dialog().getListView().getCount());
        pick(0);
        assertEquals("北京市朝阳区工体北路8号", text(a, R.id.tv_address));
        a.getRightMenuViewAtPosition(0).performClick();
        assertEquals(a.getString(R.string.error_pub_request_message_to_owner_empty), toast());
        a.findViewById(R.id.tv_message_for_owner).performClick();
        ((TextView) dialog().getCustomView().findViewById(R.id.et_input_description)).setText("装书架用，周末就还");
        // Confirms the message dialog; the message is typed into its custom view, so input()
        // cannot be used here.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        a.getRightMenuViewAtPosition(0).performClick();
        // The screen finishes only after a successful send.
        waitUntil(a::isFinishing);
        // Taking the first stored request is valid only because this test seeded none, so the only
        // one is the request just sent.
        ItemRequest stored = server.store().itemRequests.values().iterator().next();
        assertEquals("电钻", stored.getTitle());
        assertEquals("装书架用，周末就还", stored.getStatement());
        assertEquals("北京市朝阳区工体北路8号", stored.getLocation());
        assertEquals(a.getResources().getStringArray(R.array.interest_tag)[1], stored.getTag());
        assertEquals(3, stored.getDuration());
        // The newest feed entry sits at the end of the list and must point at the new request.
        Store.Feed feed = server.store().feeds.get(server.store().feeds.size() - 1);
        assertEquals(stored.getId(), feed.refId);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // the new card tops the feed tab
        shadowOf(main).receiveResult(pub.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // Handing the publish screen's result back to main is what makes the feed tab put the new
        // card at index 0.
        assertEquals(Long.valueOf(stored.getId()), requestCards(main).get(0));
    }

    /** Picks the picker's "add new address" row and returns a new address from AddAddressActivity. */
    private static void addANewAddress(PubItemRequestActivity a, int addRow) {
        // addRow is the picker's last row: 0 when no saved addresses loaded, 1 with one saved
        // address.
        pick(addRow);
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // Returns the extras AddAddressActivity would send back; the screen takes the address text
        // and coordinates from them.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, new Intent()
                .putExtra("add_address_address", "北京市东城区东直门内大街3号")
                .putExtra("add_address_longitude", 116.42).putExtra("add_address_latitude", 39.94));
        assertEquals("北京市东城区东直门内大街3号", text(a, R.id.tv_address));
    }

    @Test
    public void aNewAddressCanBeAddedWhenMyAddressesFailToLoad() throws Exception {
        login("13800000002", "123456");
        // Replaces the address handler with one that fails with status 500.
        server.register("/user/get_addresses.do", req -> { throw new backend.ApiError(500, "服务器繁忙"); });
        PubItemRequestActivity a = Robolectric.buildActivity(PubItemRequestActivity.class).setup().get();
        // The load failure surfaces as a toast that carries the server's message.
        waitUntil(() -> "服务器繁忙".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        a.findViewById(R.id.tv_address).performClick();
        // With nothing loaded, only the add-new row is left, so addANewAddress uses row 0.
        assertEquals(1, dialog().getListView().getCount());
        addANewAddress(a, 0);
    }

    @Test
    public void postWithANewAddress() throws Exception {
        login("13800000002", "123456");
        PubItemRequestActivity a = Robolectric.buildActivity(PubItemRequestActivity.class).setup().get();
        waitUntil(() -> field(a, "mAddressInfoList") != null);
        a.findViewById(R.id.tv_address).performClick();
        assertEquals(2, dialog().getListView().getCount());
        addANewAddress(a, 1);
        a.findViewById(R.id.tv_address).performClick();
        // The added address joins the list, so the picker now holds two addresses plus the add-new
        // row.
        assertEquals(3, dialog().getListView().getCount());
    }

    @Test
    public void viewBorrowRequest() throws Exception {
        // Nobody is logged in here, so the viewer is never the author.
        ItemRequest r = seedRequest(10001, "电钻");
        RequestBorrowDetailActivity a = openDetail(r, 0);
        assertEquals("小明", text(a, R.id.text_request_borrow_detail_header_user_nickname));
        assertEquals("周末装书架用两天", text(a, R.id.text_request_borrow_detail_header_item_description));
        assertEquals("北京市海淀区中关村大街1号", text(a, R.id.text_request_borrow_detail_header_location));
        assertTrue(text(a, R.id.text_request_borrow_detail_header_time_period).contains("3天"));
        // only the author gets the "more" menu (delete): others have share alone
        assertNotNull(a.getRightMenuViewAtPosition(0));
        // A second right-menu view would be the author's menu.
        assertNull(a.getRightMenuViewAtPosition(1));
        // Page 0 shows the reply bar at the bottom.
        assertEquals(View.VISIBLE, a.findViewById(R.id.reply_container).getVisibility());

        // The location row opens a map screen for the request.
        a.findViewById(R.id.request_borrow_detail_header_location_container).performClick();
        Intent loc = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationInfoActivity.class.getName(), loc.getComponent().getClassName());

        ViewPager vp = a.findViewById(R.id.vp_request_borrow_detail);
        vp.setCurrentItem(1);
        assertEquals(View.GONE, a.findViewById(R.id.reply_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_borrow_detail_i_have_container).getVisibility());
        // The tab labels hold the reply and offer counts; they fill in asynchronously, so the
        // check waits for them.
        waitUntil(() -> tabTexts(a).toString().equals("[评论 0, 可借 0]"));

        // writing needs a login: both bottom bars open the login screen
        a.findViewById(R.id.btn_i_have).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ((TextView) a.findViewById(R.id.edit_reply_contents)).setText("有");
        // Even with text typed, sending a reply also goes to the login screen first.
        a.findViewById(R.id.img_btn_reply_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> tabTexts(Activity a) {
        // Collects depth-first in child order, so index 0 is the replies tab label and index 1 the
        // offers label.
        ViewGroup strip = a.findViewById(R.id.psts_request_borrow_detail_pager_indicator);
        List<String> out = new ArrayList<>();
        collect(strip, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Views that are neither TextViews nor groups add nothing.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A row of a list as the screen binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int position) {
        // Mirrors what RecyclerView does when it lays out a row: it makes a holder for the row's
        // view type, then binds it. The view is detached from the list, but its click listeners
        // are the ones set during binding. A fresh holder per call means nothing carries over from
        // an earlier bind.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private Store.Post seedPost(long threadId, long userId, String body) {
        // threadId must name a thread the Store already holds, such as one created by seedRequest;
        // the post is appended, so it becomes the thread's newest post.
        Store s = server.store();
        synchronized (s) {
            Store.Post p = new Store.Post();
            p.id = s.nextId("post");
            p.threadId = threadId;
            p.userId = userId;
            p.body = body;
            p.createTime = new Date();
            s.threads.get(threadId).posts.add(p);
            return p;
        }
    }

    private void seedOffer(ItemRequest r, long itemId) {
        Store s = server.store();
        // Runs the same handler code the server uses for offers, with the item's owner as the
        // offering user, so the offer is stored as if that owner had sent it.
        synchronized (s) {
            ItemRequestHandlers.offer(s, s.itemRequests.get(r.getId()), s.items.get(itemId), s.items.get(itemId).getUserId());
        }
    }

    private List<Store.Post> posts(ItemRequest r) {
        // This is the thread's own posts list, not a copy, so later reads see posts added or
        // removed by the screen.
        return server.store().threads.get(r.getThreadId()).posts;
    }

    @Test
    public void replyOnBorrowRequest() throws Exception {
        ItemRequest r = seedRequest(10001, "电钻");
        // Seeded before the screen opens, so it loads as the thread's only reply.
        seedPost(r.getThreadId(), 10003, "我有一把，明天给你");
        login("13800000002", "123456");
        RequestBorrowDetailActivity a = openDetail(r, 0);
        RecyclerView rv = a.findViewById(R.id.rv_reply);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("老王", rowText(rv, 0, R.id.text_reply_user_nickname));
        assertEquals("我有一把，明天给你", rowText(rv, 0, R.id.text_reply_contents));
        // The replies tab label counts posts on the thread.
        assertEquals("评论 1", tabTexts(a).get(0));

        // a blank reply is not sent
        EditText edit = a.findViewById(R.id.edit_reply_contents);
        // Whitespace-only text counts as blank.
        edit.setText("  ");
        a.findViewById(R.id.img_btn_reply_send).performClick();
        assertEquals(a.getString(R.string.error_please_input_comment_contents), toast());

        edit.setText("谢谢，我去取");
        a.findViewById(R.id.img_btn_reply_send).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // The Store appends, so the new reply follows the seeded one at index 1.
        assertEquals("谢谢，我去取", posts(r).get(1).body);
        assertEquals("小红", rowText(rv, 1, R.id.text_reply_user_nickname));
        // A successful send clears the input field.
        assertEquals("", edit.getText().toString());

        // reply to 老王: his menu offers reply and copy only
        row(rv, 0).performClick();
        // The seeded reply is not the logged-in user's, so its menu has two rows: reply at 0 and
        // copy at 1.
        assertEquals(2, dialog().getListView().getCount());
        pick(0);
        // Choosing reply puts the target's nickname into the hint, and that prefix is sent as part
        // of the body.
        assertEquals("回复老王：", edit.getHint().toString());
        edit.setText("几点方便？");
        a.findViewById(R.id.img_btn_reply_send).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        Store.Post toWang = posts(r).get(2);
        // The stored post keeps the id of the user being answered alongside the prefixed body.
        assertEquals(Long.valueOf(10003), toWang.replyToUserId);
        assertEquals("回复老王：几点方便？", toWang.body);
        assertEquals("评论 3", tabTexts(a).get(0));

        // Row 1 of that menu copies the reply's body to the system clipboard.
        row(rv, 0).performClick();
        pick(1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我有一把，明天给你", clipboard.getText().toString());

        // my own reply: delete, after confirming
        row(rv, 1).performClick();
        // The logged-in user's own reply gets a third row, delete, at index 2.
        assertEquals(3, dialog().getListView().getCount());
        pick(2);
        // Deleting asks for confirmation first; the positive button goes ahead.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(2, posts(r).size());
        // After row 1 is removed, the prefixed reply moves up from index 2 to 1.
        assertEquals("回复老王：几点方便？", rowText(rv, 1, R.id.text_reply_contents));
        assertEquals("评论 2", tabTexts(a).get(0));
    }

    @Test
    public void offerMyItemFromTheRequestScreen() throws Exception {
        ItemRequest r = seedRequest(10001, "书");
        login("13800000002", "123456");
        RequestBorrowDetailActivity a = openDetail(r, 1);
        RecyclerView rv = a.findViewById(R.id.rv_available);
        // With no offers the list already reports one row, and after one offer it is still one, so
        // the wait after the offer also checks the tab label.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // The items of user 10002, treated here as the logged-in user's own items.
        List<ItemInfo> mine = server.store().itemsOf(10002);

        openChooser(a.findViewById(R.id.btn_i_have), mine.size() + 1);
        // Row 0 is add-new, so row 1 is the first of my items; the confirm dialog then names it.
        pick(1);
        assertEquals(mine.get(0).getTitle(), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && tabTexts(a).get(1).equals("可借 1"));
        // The Store records the chosen item as the request's first offer.
        assertEquals(mine.get(0).getItemId().longValue(), server.store().offers.get(r.getId()).get(0).itemId);
        assertEquals(mine.get(0).getTitle(), rowText(rv, 0, R.id.text_available_item_title));
        assertEquals(a.getString(R.string.text_thanks_for_sharing), toast());

        // "add a new item" opens the publish screen for this request; what it publishes joins the list
        openChooser(a.findViewById(R.id.btn_i_have), mine.size() + 1);
        // Row 0 of the chooser opens the publish screen for this request.
        pick(0);
        ShadowActivity.IntentForResult publish = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PublishItemActivity.class.getName(), publish.intent.getComponent().getClassName());
        // The request id travels to the publish screen, so what it publishes can be offered for
        // this request.
        assertEquals(r.getId(), publish.intent.getLongExtra("item_request_id", 0));
        // as that screen ends: the server holds the item, offered for the request, and the item comes back
        ItemInfo published = mine.get(1);
        seedOffer(r, published.getItemId());
        published.setOwner(UserService.getInstance(app).getLocalUserInfo());
        shadowOf(a).receiveResult(publish.intent, Activity.RESULT_OK, new Intent().putExtra("item_info", published));
        // The returned item goes to the top row, and the offer count rises to 2.
        assertEquals(published.getTitle(), rowText(rv, 0, R.id.text_available_item_title));
        assertEquals("可借 2", tabTexts(a).get(1));
    }

    @Test
    public void browseOfferedItemsAndWithdrawMine() throws Exception {
        ItemRequest r = seedRequest(10001, "书");
        ItemInfo wangs = server.store().itemsOf(10003).get(0);
        ItemInfo mine = server.store().itemsOf(10002).get(0);
        // Another user's item is offered first and mine second.
        seedOffer(r, wangs.getItemId());
        seedOffer(r, mine.getItemId());
        login("13800000002", "123456");
        RequestBorrowDetailActivity a = openDetail(r, 1);
        RecyclerView rv = a.findViewById(R.id.rv_available);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("可借 2", tabTexts(a).get(1));
        // My offer is on row 0 even though it was seeded second.
        assertEquals(mine.getTitle(), rowText(rv, 0, R.id.text_available_item_title));
        assertEquals("老王", rowText(rv, 1, R.id.text_available_item_user_nickname));

        // an offered item opens its detail screen
        row(rv, 1).findViewById(R.id.available_item_basic_container).performClick();
        // Tapping an offer's basic info opens that item's detail screen with its id.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(wangs.getItemId(), Long.valueOf(detail.getLongExtra("item_id", 0)));

        // only my own offer has the withdraw menu
        Dialog before = ShadowDialog.getLatestDialog();
        // Tapping another user's offer must leave the latest dialog unchanged.
        row(rv, 1).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        row(rv, 0).performClick();
        // Row 0 of my offer's menu withdraws it.
        pick(0);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("可借 1", tabTexts(a).get(1));
        assertEquals(1, server.store().offers.get(r.getId()).size());
        // Only the other user's offer remains on the server.
        assertEquals(wangs.getItemId().longValue(), server.store().offers.get(r.getId()).get(0).itemId);
    }

    /** A row that showed my offer and is then bound to another's offer no longer offers to withdraw. */
    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledOfferRowForgetsTheWithdrawMenu() throws Exception {
        ItemRequest r = seedRequest(10001, "书");
        seedOffer(r, server.store().itemsOf(10003).get(0).getItemId());
        seedOffer(r, server.store().itemsOf(10002).get(0).getItemId());
        login("13800000002", "123456");
        RequestBorrowDetailActivity a = openDetail(r, 1);
        RecyclerView rv = a.findViewById(R.id.rv_available);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(0));
        // One holder is bound to my offer and then rebound to the other user's offer, as scrolling
        // would do.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        Dialog before = ShadowDialog.getLatestDialog();
        // The click must not open a dialog, so binding position 1 has to undo what binding
        // position 0 set up.
        holder.itemView.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void offerMyItemFromTheFeedCard() throws Exception {
        ItemRequest r = seedRequest(10001, "梯子");
        login("13800000002", "123456");
        MainActivity main = feedTab();
        FeedAdapter adapter = feedAdapter(main);
        // Finds the card by request id instead of assuming its place in the feed.
        int pos = adapter.getItemRequestFeedPosition(r.getId());
        // Builds and binds the card's holder the way the list would.
        RecyclerView.ViewHolder card = adapter.createViewHolder(main.findViewById(R.id.rv_feeds), adapter.getItemViewType(pos));
        adapter.bindViewHolder(card, pos);
        List<ItemInfo> mine = server.store().itemsOf(10002);
        openChooser(card.itemView.findViewById(R.id.btn_i_have), mine.size() + 1);
        pick(1);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The offer is written to the server before the screen reacts.
        waitUntil(() -> server.store().offers.containsKey(r.getId()));
        assertEquals(mine.get(0).getItemId().longValue(), server.store().offers.get(r.getId()).get(0).itemId);
        // After the offer, main opens the request's detail screen on its offers page.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestBorrowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("show_page", 0));
        assertEquals(main.getString(R.string.text_thanks_for_sharing), toast());
    }

    /** Logged in after the feed opened: a new item published for a request opens the request. */
    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void publishForARequestAfterLoggingInOnTheFeed() throws Exception {
        ItemRequest r = seedRequest(10001, "梯子");
        MainActivity main = feedTab();
        // The login happens after the feed has already loaded.
        login("13800000002", "123456");
        FeedAdapter adapter = feedAdapter(main);
        int pos = adapter.getItemRequestFeedPosition(r.getId());
        RecyclerView.ViewHolder card = adapter.createViewHolder(main.findViewById(R.id.rv_feeds), adapter.getItemViewType(pos));
        adapter.bindViewHolder(card, pos);
        openChooser(card.itemView.findViewById(R.id.btn_i_have), server.store().itemsOf(10002).size() + 1);
        // Row 0 opens the publish screen.
        pick(0);
        ShadowActivity.IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PublishItemActivity.class.getName(), publish.intent.getComponent().getClassName());
        // An OK result with an empty intent is enough for main to open the request's detail
        // screen.
        shadowOf(main).receiveResult(publish.intent, Activity.RESULT_OK, new Intent());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestBorrowDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void deleteMyBorrowRequest() throws Exception {
        ItemRequest r = seedRequest(10001, "梯子");
        // Logs in as the request's author, so the detail screen offers delete.
        login("13800000001", "123456");
        MainActivity main = feedTab();
        assertTrue(requestCards(main).contains(r.getId()));
        // The profile screen lists the user's own cards; its first fragment's adapter is read by
        // reflection.
        MyDetailActivity profile = Robolectric.buildActivity(MyDetailActivity.class).setup().get();
        Fragment info = profile.getSupportFragmentManager().getFragments().get(0);
        FeedAdapter profileCards = (FeedAdapter) field(info, "mUserInfoAdapter");
        // Waits until the profile has loaded the request's card, so the later check that it is
        // gone means something.
        waitUntil(() -> profileCards.getFeedEntities() != null && profileCards.getItemRequestFeedPosition(r.getId()) >= 0);

        RequestBorrowDetailActivity a = openDetail(r, 0);
        // The author's "more" menu appears only once the request has loaded.
        waitUntil(() -> a.getRightMenuViewAtPosition(1) != null);
        a.getRightMenuViewAtPosition(1).performClick();
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        // The popup's list is reached through its field, since the helpers only handle dialogs.
        ListView menu = (ListView) field(more, "mPopupMenuListView");
        // Item 0 of the popup menu is delete.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals(a.getString(R.string.question_delete_item_request), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // A successful delete closes the screen.
        waitUntil(a::isFinishing);
        assertFalse(server.store().itemRequests.containsKey(r.getId()));
        assertEquals(a.getString(R.string.delete_succeed), toast());
        // the cards go with the list's removal, 400 ms after the event
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitUntil(() -> !requestCards(main).contains(r.getId()));
        // The profile's card is removed as well.
        assertTrue(profileCards.getItemRequestFeedPosition(r.getId()) < 0);
    }

    @Test
    public void answerAPushedRequest() throws Exception {
        ItemRequest r = seedRequest(10001, "梯子");
        login("13800000002", "123456");
        // A source of nearby sets the label's source text; before any fix the distance reads
        // unknown.
        Intent push = new Intent(app, ReceiveRequestPushDetailActivity.class)
                .putExtra("item_request_id", r.getId()).putExtra("item_request_from", "nearby");
        ReceiveRequestPushDetailActivity a = Robolectric.buildActivity(ReceiveRequestPushDetailActivity.class, push).setup().get();
        waitUntil(() -> text(a, R.id.tv_request_title).equals("梯子"));
        assertEquals("小明想借", text(a, R.id.tv_who_request_borrow));
        assertEquals("周末装书架用两天", text(a, R.id.tv_request_description));
        assertEquals("来自附近 · 距离未知", text(a, R.id.tv_request_from_and_distance));
        // A fix lets the screen compute the distance, which replaces the unknown marker.
        fix();
        waitUntil(() -> !text(a, R.id.tv_request_from_and_distance).contains("未知"));

        // The "do not receive" link opens the settings screen.
        a.findViewById(R.id.tv_do_not_receive_request_push).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // "I have": one of my items, then the request's offered items
        List<ItemInfo> mine = server.store().itemsOf(10002);
        openChooser(a.findViewById(R.id.btn_i_have), mine.size() + 1);
        // With the add-new row at 0, index mine.size() is the last of my items.
        pick(mine.size());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // After the offer, the screen opens the request's detail screen on its offers page.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestBorrowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("show_page", 0));
        assertEquals(mine.get(mine.size() - 1).getItemId().longValue(), server.store().offers.get(r.getId()).get(0).itemId);

        // the author cannot offer for his own request: the server's answer is shown
        UserService.getInstance(app).logout();
        // Logs in as the request's author for the second half of the test.
        login("13800000001", "123456");
        // the fix, under 5 minutes old, is reposted before this screen starts, and still shows
        org.robolectric.android.controller.ActivityController<ReceiveRequestPushDetailActivity> c =
                Robolectric.buildActivity(ReceiveRequestPushDetailActivity.class, push).create();
        // Runs between create and start so the background work started in create, including
        // reposting the last fix, finishes before the screen starts.
        waitForBackgroundWork();
        ReceiveRequestPushDetailActivity own = c.start().resume().visible().get();
        waitUntil(() -> text(own, R.id.tv_request_title).equals("梯子"));
        // The distance shows without calling fix() again.
        waitUntil(() -> !text(own, R.id.tv_request_from_and_distance).contains("未知"));
        // The chooser now lists the author's items.
        openChooser(own.findViewById(R.id.btn_i_have), server.store().itemsOf(10001).size() + 1);
        pick(1);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The server refuses an offer on one's own request, and its message is shown as the toast.
        waitUntil(() -> toast().equals("不能响应自己的求借"));

        // "Can't help" closes the screen at once.
        own.findViewById(R.id.btn_can_not_help).performClick();
        assertTrue(own.isFinishing());
    }

    @Test
    public void aRequestIdHandedThroughTheSplashOpensTheRequest() throws Exception {
        ItemRequest r = seedRequest(10001, "梯子");
        // The request id goes to the splash screen as an extra.
        Activity splash = Robolectric.buildActivity(com.zalbera.isharent.ui.activity.SplashActivity.class,
                new Intent().putExtra(MainActivity.PARAM_ITEM_REQUEST_ID, r.getId())).setup().get();
        // main is built from the intent the splash started, so this checks that the extra survives
        // that hop.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // main goes straight to the request's detail screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestBorrowDetailActivity.class.getName(), open.getComponent().getClassName());
        RequestBorrowDetailActivity a = Robolectric.buildActivity(RequestBorrowDetailActivity.class, open).setup().get();
        waitUntil(() -> text(a, R.id.text_request_borrow_detail_header_item_name).contains("梯子"));
    }

    @Test
    public void borrowRequestPushOpensTheRequest() throws Exception {
        ItemRequest r = seedRequest(10001, "梯子");
        login("13800000002", "123456");
        // The payload is nested as a JSON string inside the data object, not as an object.
        JSONObject payload = new JSONObject().put("type", "itemRequest").put("itemRequestId", r.getId()).put("from", "tag");
        JSONObject data = new JSONObject().put("title", "有人想借梯子").put("text", "小明想借梯子，你有吗？").put("payload", payload.toString());
        sendPush(data.toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted.
        waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("有人想借梯子", shadowOf(n).getContentTitle().toString());

        // The notification's content intent targets the push detail screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReceiveRequestPushDetailActivity.class.getName(), open.getComponent().getClassName());
        ReceiveRequestPushDetailActivity a = Robolectric.buildActivity(ReceiveRequestPushDetailActivity.class, open).setup().get();
        waitUntil(() -> text(a, R.id.tv_request_title).equals("梯子"));
        // A source of tag makes the label name the request's tag category.
        assertEquals("来自「工具」分类 · 距离未知", text(a, R.id.tv_request_from_and_distance));
    }

    /** The first reply on a thread without any takes the place of the empty row. */
    @Test
    public void firstReplyOnAnEmptyThread() throws Exception {
        ItemRequest r = seedRequest(10001, "电钻");
        login("13800000002", "123456");
        RequestBorrowDetailActivity a = openDetail(r, 0);
        RecyclerView rv = a.findViewById(R.id.rv_reply);
        // The tab reads zero before sending.
        waitUntil(() -> tabTexts(a).get(0).equals("评论 0"));
        ((EditText) a.findViewById(R.id.edit_reply_contents)).setText("谢谢");
        a.findViewById(R.id.img_btn_reply_send).performClick();
        waitUntil(() -> tabTexts(a).get(0).equals("评论 1"));
        // The first reply takes row 0, so no empty row is left above it.
        assertEquals("谢谢", rowText(rv, 0, R.id.text_reply_contents));
    }
}
