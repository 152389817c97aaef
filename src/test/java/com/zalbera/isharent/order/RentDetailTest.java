/*
 * Covers the rent detail page of an order from payment onward. Cases include the renter declaring
 * the return, the owner confirming it and reaching customer service. Others cover the review
 * screen with text and a photo, skipping the review, the rent-relations list in the chat screen,
 * and a push turning into a notification. Orders are seeded at status 2, 5 or 6 with orderAt, and
 * the page is opened with the order id and waited on until the item title is filled. Each step is
 * checked against toasts, started intents, dialog choices and the backend store's orders, items
 * and comments.
 */
package com.zalbera.isharent.order;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.event.OrderStatusChangeEvent;
import com.zalbera.isharent.ui.activity.CommentRentActivity;
import com.zalbera.isharent.ui.activity.ImageCropperActivity;
import com.zalbera.isharent.ui.activity.RentDetailActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Store;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rent detail of a paid order, its end, the review, the rent relations and the order push. */
public class RentDetailTest extends OrderTestBase {

    /**
     * Opens the rent detail for an order id and waits until the item title is non-empty, which
     * marks the order as loaded; unlike the pre-order helper, it accepts any title.
     */
    private RentDetailActivity openRentDetail(long orderId) throws Exception {
        Intent intent = new Intent(app, RentDetailActivity.class).putExtra(RentDetailActivity.PARAM_ORDER_ID, orderId);
        final RentDetailActivity a = Robolectric.buildActivity(RentDetailActivity.class, intent).setup().get();
        waitUntil(() -> text(a, R.id.tv_item_title).length() > 0);
        return a;
    }

    /**
     * Paid order seen by the renter: the labels name the owner, the deposit is formatted from the
     * long 300, and the positive button ends the rent. Confirming stores status 5 and shows the
     * notice that the deposit comes back after the owner confirms.
     */
    @Test
    public void renterSeesTheRentDetailAndDeclaresTheItemReturned() throws Exception {
        long id = orderAt(2);
        login(RENTER, "123456");
        RentDetailActivity a = openRentDetail(id);
        assertEquals("四人双层帐篷", text(a, R.id.tv_item_title));
        assertEquals(a.getString(R.string.label_owner), text(a, R.id.text_owner_or_renter_label));
        assertEquals("小明", text(a, R.id.text_owner_or_renter_nickname));
        assertEquals(String.format(a.getString(R.string.how_much_yuan), 300L), text(a, R.id.text_deposit_value));
        assertEquals(a.getString(R.string.action_end_rent), text(a, R.id.btn_positive));

        click(a, R.id.btn_positive);
        clickPositive();
        waitForToast(a.getString(R.string.notified_owner));
        assertEquals(5, order(id).getStatus());
        assertTrue(visible(a, R.id.rent_detail_notice_container));
        assertEquals(a.getString(R.string.after_owner_confirmed_will_return_your_deposit), text(a, R.id.text_notice_rent_status));
    }

    @Test
    public void ownerConfirmsTheReturnAndTheItemIsFreeAgain() throws Exception {
        // With the return declared (status 5), the owner's positive button confirms it. The order
        // reaches 6, the tent's renter id is cleared, and the same button turns into the review
        // action.
        long id = orderAt(5);
        login(OWNER, "123456");
        RentDetailActivity a = openRentDetail(id);
        assertEquals(a.getString(R.string.action_received_and_end_lend), text(a, R.id.btn_positive));
        click(a, R.id.btn_positive);
        clickPositive();
        waitForToast(a.getString(R.string.ended_this_rent));
        assertEquals(6, order(id).getStatus());
        assertEquals(null, server.store().items.get(TENT).getRenterId());
        // the review is offered next
        assertEquals(a.getString(R.string.action_recommend), text(a, R.id.btn_positive));
    }

    @Test
    public void customerServiceIsReachedByChatOrPhone() throws Exception {
        // The customer-service dialog's item 0 opens a chat with the service user, and item 1
        // starts ACTION_DIAL with a tel: URI. The negative button offers the same list, whose
        // phone entry dials a different number, and the order stays at status 5.
        long id = orderAt(5);
        login(OWNER, "123456");
        RentDetailActivity a = openRentDetail(id);

        click(a, R.id.btn_contact_cs);
        pickItem(0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("14585", chat.getStringExtra(UserCommunicationActivity.PARAM_WITH_USER_ID));

        click(a, R.id.btn_contact_cs);
        pickItem(1);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        // the owner's "there is a problem" answer to a declared return leads to the same choice
        click(a, R.id.btn_negative);
        pickItem(1);
        assertEquals("tel:4001234567", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(5, order(id).getStatus());
    }

    @Test
    public void ownerReviewsTheRentalWithTextAndAPhoto() throws Exception {
        // At status 6 the detail page's positive button starts the review screen, which is then
        // built from that same intent. Its confirm is refused first with no text and then with too
        // much text, before a valid text and one photo are sent.
        long id = orderAt(6);
        login(OWNER, "123456");
        RentDetailActivity detail = openRentDetail(id);
        click(detail, R.id.btn_positive);
        Intent review = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentRentActivity.class.getName(), review.getComponent().getClassName());

        final CommentRentActivity a = Robolectric.buildActivity(CommentRentActivity.class, review).setup().get();
        a.getRightMenuViewAtPosition(0).performClick();
        assertEquals(a.getString(R.string.error_please_input_recommend_contents), ShadowToast.getTextOfLatestToast());

        StringBuilder tooLong = new StringBuilder();
        // 501 characters is one over the limit of 500 that the counter shows as 501/500.
        for (int i = 0; i < 501; i++) {
            tooLong.append('好');
        }
        ((EditText) a.findViewById(R.id.edit_comment_rent)).setText(tooLong);
        a.getRightMenuViewAtPosition(0).performClick();
        assertEquals(a.getString(R.string.error_words_count_over_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.format_counter, 501, 500), text(a, R.id.text_comment_counter));

        ((EditText) a.findViewById(R.id.edit_comment_rent)).setText("帐篷很干净，借还都很顺利");
        // the add cell, then "from the album", then the cropper writes the picture
        GridView grid = a.findViewById(R.id.gridview_comment_rent);
        // Position 0 is the grid's add cell before any photo is present; clicking it opens the
        // source choice, where item 1 is the album.
        grid.getAdapter().getView(0, null, grid).performClick();
        pickItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album result carries a content URI, and the screen answers it by starting the
        // cropper with a target file path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageCropperActivity.class.getName(), crop.getComponent().getClassName());
        // Robolectric does not run started activities, so the test writes a 64x48 PNG to the path
        // the screen asked for and then returns RESULT_OK as the cropper would.
        File picture = new File(crop.getStringExtra("image_file_path"));
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The grid count of 2 shows the picture was added to the review.
        assertEquals(2, grid.getAdapter().getCount());

        // After sending, the result intent carries the order under the key order_id with owner
        // comment status 1, and the store holds one comment with the text and one image.
        a.getRightMenuViewAtPosition(0).performClick();
        waitForFinish(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        OrderInfo back = (OrderInfo) shadowOf(a).getResultIntent().getSerializableExtra("order_id");
        assertEquals(1, back.getOwnerCommentStatus());
        List<Store.RentComment> comments = server.store().rentComments;
        assertEquals(1, comments.size());
        assertEquals("帐篷很干净，借还都很顺利", comments.get(0).content);
        assertEquals(1, comments.get(0).images.size());

        // back on the detail page the review is shown as given
        shadowOf(detail).receiveResult(review, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // Feeding the review screen's result back into the detail page is what switches its notice
        // to the recommended wording.
        assertEquals(detail.getString(R.string.you_have_recommended_this_rent), text(detail, R.id.text_notice_recommend_status));
    }

    @Test
    public void renterSkipsTheReview() throws Exception {
        // At status 6 the renter's negative button marks the rental as nothing special. After
        // confirming, the store's renter comment status becomes -1, the notice says so, and no
        // comment is stored.
        long id = orderAt(6);
        login(RENTER, "123456");
        final RentDetailActivity a = openRentDetail(id);
        assertEquals(a.getString(R.string.action_nothing_special), text(a, R.id.btn_negative));
        click(a, R.id.btn_negative);
        clickPositive();
        // Both checks poll because the update request and the page refresh complete
        // asynchronously.
        waitUntil(() -> order(id).getRenterCommentStatus() == -1);
        waitUntil(() -> a.getString(R.string.you_think_this_rent_no_special).equals(text(a, R.id.text_notice_recommend_status)));
        assertTrue(server.store().rentComments.isEmpty());
    }

    @Test
    public void rentRelationsWithOneUserListTheOrderAndOpenItsDetail() throws Exception {
        // Opens the chat screen straight on page 1, the rent relations. Row 0 is a header counting
        // one order in progress, and row 1 is the tent's order marked as a borrow. Clicking that
        // row starts the rent detail with the order id.
        long id = orderAt(2);
        login(RENTER, "123456");
        Intent intent = new Intent(app, UserCommunicationActivity.class)
                .putExtra(UserCommunicationActivity.PARAM_WITH_USER_ID, "10001")
                .putExtra(UserCommunicationActivity.PARAM_START_PAGE, 1);
        final UserCommunicationActivity a = Robolectric.buildActivity(UserCommunicationActivity.class, intent).setup().get();
        assertEquals(1, a.getShowPage());
        final RecyclerView list = a.findViewById(R.id.rv_rent_relation);
        // The list is laid out on each poll so view holders exist; the wait needs both the header
        // row and the first order row bound.
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter().getItemCount() >= 2 && list.findViewHolderForAdapterPosition(1) != null;
        });
        assertEquals(a.getString(R.string.label_processing_count, 1),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("四人双层帐篷", ((TextView) row.itemView.findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals(a.getString(R.string.label_borrow), ((TextView) row.itemView.findViewById(R.id.text_rent_mode)).getText().toString());

        row.itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(RentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getLongExtra("order_id", 0));
    }

    @Test
    public void anOrderPushPostsANotificationThatOpensTheRentRelations() throws Exception {
        // A push of type order, from the renter and naming this order id, reaches the owner's
        // logged-in client.
        long id = orderAt(2);
        login(OWNER, "123456");
        // The payload is a JSON string nested inside the push JSON, which is why its quotes are
        // escaped twice.
        sendPush("{\"title\":\"享借\",\"text\":\"小红付了押金\","
                + "\"payload\":\"{\\\"type\\\":\\\"order\\\",\\\"fromUserId\\\":10002,\\\"orderId\\\":" + id + "}\"}");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // order notices are numbered from 10000 (the IM order messages before it made chat notices)
        waitUntil(() -> shadowOf(nm).getNotification(10000) != null);

        Notification n = shadowOf(nm).getNotification(10000);
        assertEquals("小红付了押金", shadowOf(n).getContentText().toString());
        // The content intent opens the chat with the renter on page 1. A sticky
        // OrderStatusChangeEvent for this order is also left on the default EventBus.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UserCommunicationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10002", open.getStringExtra(UserCommunicationActivity.PARAM_WITH_USER_ID));
        assertEquals(1, open.getIntExtra(UserCommunicationActivity.PARAM_START_PAGE, 0));
        assertEquals(Long.valueOf(id), EventBus.getDefault().getStickyEvent(OrderStatusChangeEvent.class).getOrderId());
        // Building the screen from the saved intent confirms it opens on the rent-relations page.
        UserCommunicationActivity opened = Robolectric.buildActivity(UserCommunicationActivity.class, open).setup().get();
        assertEquals(1, opened.getShowPage());
    }

    /** The item title of an order that failed to load opens nothing. */
    @Test
    public void itemTitleOfAnOrderThatFailedToLoad() throws Exception {
        login(RENTER, "123456");
        // An order id whose load ends in a toast; afterwards, clicking the item title must start
        // no activity.
        RentDetailActivity a = Robolectric.buildActivity(RentDetailActivity.class, new Intent(app, RentDetailActivity.class)
                .putExtra(RentDetailActivity.PARAM_ORDER_ID, 987654L)).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        a.findViewById(R.id.item_title_container).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
