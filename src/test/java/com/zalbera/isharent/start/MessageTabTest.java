/*
 * Checks the relations tab of the main screen. Logged out, it shows a login prompt. Logged in, it
 * lists a notices row followed by one row per chat conversation. The data is built partly straight
 * in the backend store and partly through real API calls made as another user. The tab is then
 * opened as the first user and polled until the asynchronously loaded rows appear, and row clicks
 * are checked by the extras of the activities they start.
 */
package com.zalbera.isharent.start;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.NoticeActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.ui.activity.UserDetailActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The relations tab "关系". */
public class MessageTabTest extends MainScreenTestBase {

    @Test
    public void loggedOutTheTabAsksToLogIn() throws Exception {
        // Index 2 of the tab strip is the relations tab, whose not-logged-in container replaces
        // the list.
        MainActivity main = startMain();
        selectTab(main, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_container_not_login).getVisibility());
        main.findViewById(R.id.btn_login_or_reg).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void conversationsShowWithNoticesAndRentCounts() throws Exception {
        // 小红 borrows 小明's camera and the owner has accepted and been paid (an ongoing rent)
        login("13800000002", "123456");
        // The booking goes through the real order API as user 10002, so the backend also produces
        // the order chat message that creates the conversation.
        ApiServiceManager.getInstance().getApiService(OrderApiService.class).bookOrder(2001L, "想借周末用");
        UserService.getInstance(app).logout();
        // Setting every stored order to status 2 turns the booking into an ongoing rent, which the
        // conversation row counts.
        for (OrderInfo o : server.store().orders.values()) {
            o.setStatus(2);
        }
        server.store().notify(10001L, 10002L, "discuss", null);
        // The count is taken from the store rather than hard-coded, so seed notices plus the one
        // added above all appear in the expected text.
        final long unread = server.store().noticesOf(10001L).stream().filter(n -> !n.read).count();

        // booking sent 小明 an order message: their conversation exists
        login("13800000001", "123456");
        // The conversation list depends on chat, so the test waits for the connection before
        // opening the tab.
        waitUntil(() -> IMService.getInstance().isConnect());
        final MainActivity main = startMain();
        selectTab(main, 2);
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_message);
        // Each poll settles and looks the row up again because rows exist only after the adapter
        // updates and a layout pass; it waits for two rows (notices, then the conversation) and a
        // rent count of 1 in the conversation row.
        waitUntil(() -> {
            settle(main);
            View r = row(main, rv, 1);
            return rv.getAdapter().getItemCount() == 2 && r != null && texts(r).contains("1");
        });
        List<String> shown = texts(row(main, rv, 1));
        assertTrue(shown.toString(), shown.contains("小红") && shown.contains("[订单] 有人想借你的「佳能单反相机 EOS 80D」"));
        waitUntil(() -> {
            settle(main);
            return texts(row(main, rv, 0)).contains(unread + " 条新通知");
        });

        // Row 1 is the conversation; its three click areas start different screens, while row 0
        // opens the notice list.
        View r = row(main, rv, 1);
        r.findViewById(R.id.layout_conv_info_container).performClick();
        // The conversation area opens chat on page 0; the rent area opens the same screen on page
        // 1.
        assertEquals(0, started(main, UserCommunicationActivity.class).getIntExtra("start_page", -1));
        r.findViewById(R.id.layout_rent_relation_container).performClick();
        assertEquals(1, started(main, UserCommunicationActivity.class).getIntExtra("start_page", -1));
        r.findViewById(R.id.riv_user_avatar).performClick();
        assertEquals(10002L, started(main, UserDetailActivity.class).getLongExtra("user_id", -1));
        row(main, rv, 0).findViewById(R.id.message_notice_container).performClick();
        started(main, NoticeActivity.class);
    }
}
