/*
 * Drives the renter's booking screen and the pre-order detail page under Robolectric against the
 * test backend held in server, checking both the screens and the backend store. Each test logs in
 * as the owner or the renter. It usually seeds an order with orderAt so the order starts in a
 * given status, then opens a screen through an Intent carrying the item or order id. It waits
 * until the asynchronous load has filled the views before acting. Actions are clicks on buttons or
 * dialog buttons. Results are read from toasts, view visibility, started intents, the stored
 * order's status and the count of order messages carried over IM.
 */
package com.zalbera.isharent.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalbera.isharent.R;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.ui.activity.RentIntentionActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking an item and the moves of a pending order on the pre-order page. */
public class OrderFlowTest extends OrderTestBase {

    /**
     * Starts the booking screen for an item id and blocks until the title view shows the expected
     * title, which is the sign that the item load has finished.
     */
    private RentIntentionActivity openRentIntention(long itemId, final String title) throws Exception {
        Intent intent = new Intent(app, RentIntentionActivity.class).putExtra(RentIntentionActivity.PARAM_ITEM_ID, itemId);
        final RentIntentionActivity a = Robolectric.buildActivity(RentIntentionActivity.class, intent).setup().get();
        waitUntil(() -> title.equals(text(a, R.id.tv_item_title)));
        return a;
    }

    /**
     * Opens the pre-order page for an order and waits for its controller container to become
     * visible, the point at which the order has loaded and the role- and status-specific buttons
     * exist.
     */
    private PreOrderDetailActivity openPreOrder(long orderId) throws Exception {
        Intent intent = new Intent(app, PreOrderDetailActivity.class).putExtra(PreOrderDetailActivity.PARAM_ORDER_ID, orderId);
        final PreOrderDetailActivity a = Robolectric.buildActivity(PreOrderDetailActivity.class, intent).setup().get();
        waitUntil(() -> visible(a, R.id.layout_pre_order_controller_container));
        return a;
    }

    /**
     * Booking as the renter: the confirm action sends the request, the screen finishes and opens
     * the chat with the owner (user 10001), and the store then holds one order in status 0 for
     * user 10002 with one order message sent.
     */
    @Test
    public void renterAsksToBorrowAndTheOwnerGetsTheOrderMessage() throws Exception {
        login(RENTER, "123456");
        final RentIntentionActivity a = openRentIntention(TENT, "四人双层帐篷");
        assertEquals("小明", text(a, R.id.text_owner_or_renter_nickname));

        ((EditText) a.findViewById(R.id.edit_rent_intention)).setText("周末露营想借两天");
        // The first right-menu view is the confirm action; waitForFinish keeps advancing the
        // looper clock because the screen closes only after a delayed step.
        a.getRightMenuViewAtPosition(0).performClick();
        waitForFinish(a);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra(UserCommunicationActivity.PARAM_WITH_USER_ID));
        // Only one order exists at this point, so the first key of the store's order map is the
        // new booking.
        long id = server.store().orders.keySet().iterator().next();
        assertEquals(0, order(id).getStatus());
        assertEquals(Long.valueOf(10002), order(id).getUserId());
        assertEquals(1, orderMessages());
    }

    /**
     * Three refusals on one screen. Whitespace-only text is rejected with a toast and nothing is
     * stored. A repeat booking of an item already requested is refused by the server, whose
     * message is shown while the screen stays open. Pressing back with text typed asks before
     * leaving.
     */
    @Test
    public void rentIntentionRefusesABlankMessageAndShowsTheServersRefusal() throws Exception {
        login(RENTER, "123456");
        RentIntentionActivity a = openRentIntention(TENT, "四人双层帐篷");
        ((EditText) a.findViewById(R.id.edit_rent_intention)).setText("   ");
        a.getRightMenuViewAtPosition(0).performClick();
        // The toast is read right after the click with no wait, so the blank check must happen
        // synchronously, before any request.
        assertEquals(a.getString(R.string.error_no_words_with_rent), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().orders.isEmpty());

        // a second request for an item already asked for
        orderAt(0);
        ((EditText) a.findViewById(R.id.edit_rent_intention)).setText("再借一次");
        // orderAt(0) above booked the tent for the same renter, so this is the duplicate the
        // server turns down; the order count staying at 1 shows nothing was added.
        a.getRightMenuViewAtPosition(0).performClick();
        waitForToast("你已经申请借用这件物品了");
        assertFalse(a.isFinishing());
        assertEquals(1, server.store().orders.size());

        // leaving with a typed message asks first
        a.onBackPressed();
        // The abandon question appears because the field still holds text; the positive button
        // then confirms leaving.
        assertEquals(a.getString(R.string.question_abandon_rent), latestDialog().getContentView().getText().toString());
        clickPositive();
        assertTrue(a.isFinishing());
    }

    /** Confirming while the item could not be loaded books nothing and leaves no dialog up. */
    @Test
    public void rentIntentionForAnItemThatFailedToLoad() throws Exception {
        login(RENTER, "123456");
        // An item id whose load ends in a toast rather than a title, so the wait below watches for
        // any toast instead of the title.
        RentIntentionActivity a = Robolectric.buildActivity(RentIntentionActivity.class, new Intent(app, RentIntentionActivity.class)
                .putExtra(RentIntentionActivity.PARAM_ITEM_ID, 987654L)).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        ((EditText) a.findViewById(R.id.edit_rent_intention)).setText("想借");
        a.getRightMenuViewAtPosition(0).performClick();
        // Background work is drained so that any request or dialog the click started has run
        // before the checks.
        waitForBackgroundWork();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog may never have been created, so null passes alongside a dismissed one.
        assertTrue(dialog == null || !dialog.isShowing());
        assertTrue(server.store().orders.isEmpty());
    }

    /**
     * Owner side of a pending order: only the owner's status-0 controls show. Agreeing moves the
     * order to status 1, closes the page after the toast, and adds a second order message after
     * the booking's.
     */
    @Test
    public void ownerSeesThePendingOrderAndAcceptsIt() throws Exception {
        long id = orderAt(0);
        login(OWNER, "123456");
        PreOrderDetailActivity a = openPreOrder(id);
        assertEquals("四人双层帐篷", text(a, R.id.tv_item_title));
        assertTrue(visible(a, R.id.owner_controllers_in_renter_created_status));
        assertFalse(visible(a, R.id.renter_controllers_in_renter_created_status));

        click(a, R.id.btn_owner_agree);
        waitForToast(a.getString(R.string.text_agreed));
        assertTrue(a.isFinishing());
        assertEquals(1, order(id).getStatus());
        assertEquals(2, orderMessages());
    }

    @Test
    public void renterPageFollowsTheOwnersAnswerThroughTheOrderMessage() throws Exception {
        long id = orderAt(0);
        login(RENTER, "123456");
        // The owner's accept below goes straight through the API, not a screen, so the renter's
        // open page can only change through the IM order message it receives. Waiting for the IM
        // connection first lets that message reach this client.
        waitUntil(() -> IMService.getInstance().isConnect());
        final PreOrderDetailActivity a = openPreOrder(id);
        assertEquals(a.getString(R.string.want_to_borrow), text(a, R.id.text_order_status_desc));
        assertTrue(visible(a, R.id.renter_controllers_in_renter_created_status));

        // the owner accepts elsewhere: the IM order message makes the open page reload
        String mine = ApiServiceManager.getInstance().getAccessToken();
        // The renter's token was saved above. The owner's token is set only for the accept call
        // and then restored, so later requests act as the renter again.
        ApiServiceManager.getInstance().setAccessToken(server.store().newToken(10001));
        ApiServiceManager.getInstance().getApiService(OrderApiService.class).acceptOrder(id);
        ApiServiceManager.getInstance().setAccessToken(mine);
        waitUntil(() -> visible(a, R.id.renter_controllers_in_owner_accept_status));
        assertFalse(visible(a, R.id.renter_controllers_in_renter_created_status));
    }

    /**
     * An accepted order puts two order cards in the chat. Only a row whose status text reads the
     * accept wording is taken, and clicking its card must start the pre-order page for that order
     * id.
     */
    @Test
    public void theOrderCardInTheChatOpensThePreOrderPage() throws Exception {
        long id = orderAt(1);
        login(RENTER, "123456");
        // Waits until the IM service knows the conversation with the owner before the chat screen
        // is opened.
        waitUntil(() -> IMService.getInstance().getConvByWithUserId("10001") != null);
        Intent intent = new Intent(app, UserCommunicationActivity.class)
                .putExtra(UserCommunicationActivity.PARAM_WITH_USER_ID, "10001");
        UserCommunicationActivity a = Robolectric.buildActivity(UserCommunicationActivity.class, intent).setup().get();
        final RecyclerView chat = a.findViewById(R.id.rv_chat_msg_list);
        final String accepted = a.getString(R.string.text_allow_to_lend_you);
        // A one-element array lets the lambda hand the found row back, since lambdas can only
        // capture effectively final locals.
        final View[] found = new View[1];
        // the chat holds the booking's card and, after it, the acceptance's card
        waitUntil(() -> {
            // Measuring and laying out on each poll makes the RecyclerView bind rows for messages
            // that arrived since the last pass; its children are only the rows bound by a layout.
            chat.measure(0, 0);
            chat.layout(0, 0, 1080, 1920);
            for (int i = 0; i < chat.getChildCount(); i++) {
                View row = chat.getChildAt(i);
                TextView desc = row.findViewById(R.id.text_order_status_desc);
                // Later matches overwrite earlier ones, so the last matching row in child order is
                // kept.
                if (desc != null && accepted.equals(desc.getText().toString())) {
                    found[0] = row.findViewById(R.id.layout_chat_order_card_container);
                }
            }
            return found[0] != null;
        });
        View card = found[0];
        card.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra(PreOrderDetailActivity.PARAM_ORDER_ID, 0));
    }

    /**
     * Two orders on one tent: the first, for user 10003, is accepted, and the second, by the
     * renter, is pending. Agreeing to the second is refused with a dialog, and the second order
     * stays in status 0.
     */
    @Test
    public void acceptingWhileTheItemIsPromisedToAnotherShowsADialog() throws Exception {
        orderAt(1, 10003);
        long second = orderAt(0);
        login(OWNER, "123456");
        PreOrderDetailActivity a = openPreOrder(second);
        click(a, R.id.btn_owner_agree);
        // The wait checks that a dialog is showing and has a content view before reading its text,
        // because while the request runs the latest dialog may be another one or none.
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().getContentView() != null
                && "这件物品已经借给别人了，不能再同意这个订单".equals(latestDialog().getContentView().getText().toString()));
        assertEquals(0, order(second).getStatus());
    }

    /**
     * Rejecting needs a confirmation first. Afterwards the store shows status 100, the owner's
     * pending controls hide, and a second order message follows the booking's.
     */
    @Test
    public void ownerRejectsAPendingOrder() throws Exception {
        long id = orderAt(0);
        login(OWNER, "123456");
        final PreOrderDetailActivity a = openPreOrder(id);
        click(a, R.id.btn_owner_reject);
        clickPositive();
        waitForToast(a.getString(R.string.text_rejected));
        assertEquals(100, order(id).getStatus());
        // The hidden state is polled because the page updates its controls only after the reject
        // request has returned.
        waitUntil(() -> !visible(a, R.id.owner_controllers_in_renter_created_status));
        assertEquals(2, orderMessages());
    }

    @Test
    public void renterResendsTheOrderMessage() throws Exception {
        // Resending the order message raises the count from the booking's 1 to 2 and closes the
        // page after its toast.
        long id = orderAt(0);
        login(RENTER, "123456");
        PreOrderDetailActivity a = openPreOrder(id);
        assertTrue(visible(a, R.id.renter_controllers_in_renter_created_status));
        click(a, R.id.btn_renter_resend_order);
        waitForToast(a.getString(R.string.resend_order_success));
        assertTrue(a.isFinishing());
        assertEquals(2, orderMessages());
    }

    @Test
    public void renterCancelsBeforeTheOwnerAnswers() throws Exception {
        // Cancelling before the owner answers asks for confirmation and leaves the order in status
        // 102.
        long id = orderAt(0);
        login(RENTER, "123456");
        PreOrderDetailActivity a = openPreOrder(id);
        click(a, R.id.btn_renter_cancel);
        clickPositive();
        waitForToast(a.getString(R.string.text_canceled));
        assertEquals(102, order(id).getStatus());
    }

    @Test
    public void ownerDeclinesAfterAccepting() throws Exception {
        // Starting from an accepted order, declining asks for confirmation and stores status 103.
        // The message count is 3: one each for the booking, the accept and the decline.
        long id = orderAt(1);
        login(OWNER, "123456");
        PreOrderDetailActivity a = openPreOrder(id);
        assertTrue(visible(a, R.id.owner_controllers_in_owner_accept_status));
        click(a, R.id.btn_action_owner_decline);
        clickPositive();
        waitForToast(a.getString(R.string.text_rejected));
        assertEquals(103, order(id).getStatus());
        assertEquals(3, orderMessages());
    }

    @Test
    public void renterCancelsAfterTheOwnerAccepted() throws Exception {
        // Cancelling an accepted order uses a different button from the pending cancel and stores
        // status 105.
        long id = orderAt(1);
        login(RENTER, "123456");
        PreOrderDetailActivity a = openPreOrder(id);
        click(a, R.id.btn_action_renter_cancel_after_owner_accept);
        clickPositive();
        waitForToast(a.getString(R.string.text_canceled));
        assertEquals(105, order(id).getStatus());
    }

    @Test
    public void renterPaysTheDepositThroughAlipay() throws Exception {
        long id = orderAt(1);
        login(RENTER, "123456");
        final PreOrderDetailActivity a = openPreOrder(id);
        assertTrue(visible(a, R.id.renter_controllers_in_owner_accept_status));
        // 100 credits of 小红, chosen from the start, lower the 300 deposit to 200
        assertEquals(a.getString(R.string.btn_label_pay, 200.0), text(a, R.id.btn_renter_pay));
        assertTrue(((CheckBox) a.findViewById(R.id.check_box_use_credit_score)).isChecked());

        // Alipay answers unpaid: the page says so and the order waits
        click(a, R.id.btn_renter_pay);
        // With no prepared Alipay result, the first attempt ends in the failure toast, and the
        // order stays at status 1 with the page open.
        waitForToast(a.getString(R.string.pay_failed));
        assertEquals(1, order(id).getStatus());
        assertFalse(a.isFinishing());

        // The prepared result string is what makes this second attempt succeed where the first
        // failed.
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        click(a, R.id.btn_renter_pay);
        waitForToast(a.getString(R.string.pay_succeed));
        // On success the paid controls show and the page finishes with RESULT_OK. The store then
        // has status 2, 100 credits used and the tent's renter id set to the renter.
        assertTrue(visible(a, R.id.controllers_in_renter_paid_status));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, order(id).getStatus());
        assertEquals(100, order(id).getUseCreditScore().intValue());
        assertEquals(Long.valueOf(10002), server.store().items.get(TENT).getRenterId());
    }
}
