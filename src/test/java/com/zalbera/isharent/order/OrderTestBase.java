package com.zalbera.isharent.order;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.im.v2.AVIMServer;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Orders between 小明 (10001, owner of the tent 2002, deposit 300) and 小红 (10002, 100 credits), moved
 * to a status through the backend's own order paths before the screen under test opens.
 */
abstract class OrderTestBase extends AppTestBase {
    static final String OWNER = "13800000001";
    static final String RENTER = "13800000002";
    static final long TENT = 2002L;

    /** Books the tent as 小红 and moves the order on to the given status (0, 1, 2, 5 or 6). */
    long orderAt(int status) throws Exception {
        return orderAt(status, 10002);
    }

    long orderAt(int status, long renterId) throws Exception {
        OrderApiService api = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
        String token = ApiServiceManager.getInstance().getAccessToken();
        actAs(renterId);
        long id = api.bookOrder(TENT, "周末露营想借两天").getOrderInfo().getOrderId();
        if (status >= 1) {
            actAs(10001);
            api.acceptOrder(id);
        }
        if (status >= 2) {
            server.store().users.get(renterId).info.setAvailableCreditScore(300);
            actAs(renterId);
            api.payForOrder(id, "alipay", 300);
        }
        if (status >= 5) {
            api.declareReturned(id);
        }
        if (status >= 6) {
            actAs(10001);
            api.confirmReturned(id);
        }
        ApiServiceManager.getInstance().setAccessToken(token);
        return id;
    }

    private void actAs(long userId) {
        ApiServiceManager.getInstance().setAccessToken(server.store().newToken(userId));
    }

    OrderInfo order(long id) {
        synchronized (server.store()) {
            return server.store().orders.get(id);
        }
    }

    /** Order messages (type 100) the IM stand-in carried between the two users. */
    static int orderMessages() {
        int n = 0;
        for (String content : AVIMServer.messagesBetween("10001", "10002")) {
            if (content.contains("\"_lctype\":100")) {
                n++;
            }
        }
        return n;
    }

    static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void clickPositive() {
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    static void pickItem(int index) {
        ListView list = latestDialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the toast, then lets the screen's delayed steps (closing after 1 s) run. */
    static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        later();
    }

    /** Runs the main looper, with its clock moved on, until the screen finishes. */
    static void waitForFinish(final Activity a) throws Exception {
        waitUntil(() -> {
            later();
            return a.isFinishing();
        });
    }

    /** Runs what the screens post with a delay of up to a second. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
