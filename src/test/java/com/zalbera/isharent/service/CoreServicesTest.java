/*
 * Checks the app's core singletons under Robolectric and the test server: session persistence in
 * UserService, message storage in IMService, reuse of a recent fix in LocationService, and the
 * status-to-handler map of OrderHandlerFactory. Work that finishes on other threads or in
 * callbacks is awaited with waitUntil before asserting. The session test resets private static
 * fields by reflection to act out a process restart, so it depends on the names mInstance and
 * mUserInfo.
 */
package com.zalbera.isharent.service;

import android.location.Location;
import android.location.LocationManager;
import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.entity.ConvInfo;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.order.OrderHandlerFactory;
import com.zalbera.isharent.service.order.OwnerAcceptedOrderHandler;
import com.zalbera.isharent.service.order.RenterCreatedOrderHandler;
import com.zalbera.isharent.service.order.RenterPaidOrderHandler;

import org.junit.Test;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoreServicesTest extends AppTestBase {

    @Test
    public void sessionSurvivesRestartAndLogoutClearsIt() throws Exception {
        String token = login("13800000001", "123456").getAccessToken();
        // Login hands its token to the shared ApiServiceManager, which later requests read.
        assertEquals(token, ApiServiceManager.getInstance().getAccessToken());

        // a new process: the singletons are gone, SharedPreferences stay
        for (String f : new String[]{"mInstance", "mUserInfo"}) {
            Field field = UserService.class.getDeclaredField(f);
            field.setAccessible(true);
            // Nulling the static fields drops the cached singleton and user, so getInstance must
            // rebuild them from stored preferences.
            field.set(null, null);
        }
        // Clearing the token too proves the rebuilt UserService restores it, instead of it merely
        // surviving in memory.
        ApiServiceManager.getInstance().setAccessToken(null);
        UserService users = UserService.getInstance(app);
        // 10001 is the user id behind 13800000001.
        assertEquals(Long.valueOf(10001), users.getLocalUserInfo().getUserId());
        assertEquals(token, ApiServiceManager.getInstance().getAccessToken());

        users.logout();
        assertFalse(users.isLogin());
        // Logout has to clear the token in ApiServiceManager as well as the local login flag.
        assertNull(ApiServiceManager.getInstance().getAccessToken());
    }

    @Test
    public void imServiceKeepsConversationsAndMessagesInSqlite() throws Exception {
        login("13800000001", "123456");
        final IMService im = IMService.getInstance();
        // Conversations are created only after the client reports a connection.
        waitUntil(() -> im.isConnect());
        final AtomicReference<AVIMConversation> conv = new AtomicReference<>();
        // Creation runs on its own thread and hands the result back through the AtomicReference
        // while the test thread polls for it.
        new Thread(() -> {
            try {
                conv.set(im.createConversation("10001", "10002"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        waitUntil(() -> conv.get() != null);
        final String convId = conv.get().getConversationId();
        im.sendText(conv.get(), convId, "借一下梯子", null);
        // The time bound one second ahead includes a message stamped now; a size of exactly 1
        // means the sent text has reached the database.
        waitUntil(() -> im.getMessageOfConvFromDB(convId, System.currentTimeMillis() + 1000, 20).size() == 1);

        List<AVIMTypedMessage> stored = im.getMessageOfConvFromDB(convId, System.currentTimeMillis() + 1000, 20);
        assertEquals(AVIMTypedMessage.AVIMMessageStatus.AVIMMessageStatusSent, stored.get(0).getMessageStatus());
        // The conversation is also found by the other user's id, 10002.
        ConvInfo info = im.getConvByWithUserId("10002");
        assertEquals(convId, info.getConvId());
    }

    @Test
    public void locationServiceRepostsAFreshFixInsteadOfAskingAgain() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationService.getInstance().asyncRequestLocationUpdate(app);
        // A listener must be registered with the shadow LocationManager before a simulated fix can
        // be delivered.
        waitUntil(() -> !Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).simulateLocation(fix);
        // LocationEvent is posted sticky, so it can be read from the bus after delivery.
        waitUntil(() -> EventBus.getDefault().getStickyEvent(LocationEvent.class) != null);
        assertEquals(39.9, EventBus.getDefault().getStickyEvent(LocationEvent.class).getLatitude(), 1e-6);

        // a second request within five minutes: no new listener, the same fix is posted again
        waitUntil(() -> Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Clearing sticky events ensures the event seen next comes from the second request.
        EventBus.getDefault().removeAllStickyEvents();
        LocationService.getInstance().asyncRequestLocationUpdate(app);
        waitUntil(() -> EventBus.getDefault().getStickyEvent(LocationEvent.class) != null);
        // No listener was added for the second request, so the event must be the cached fix
        // reposted.
        assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals(116.4, EventBus.getDefault().getStickyEvent(LocationEvent.class).getLongitude(), 1e-6);
    }

    @Test
    public void orderHandlerFactoryPicksTheHandlerOfEachStatus() {
        OrderHandlerFactory factory = OrderHandlerFactory.getInstance();
        assertTrue(factory.getOrderHandler(0) instanceof RenterCreatedOrderHandler);
        assertTrue(factory.getOrderHandler(1) instanceof OwnerAcceptedOrderHandler);
        assertTrue(factory.getOrderHandler(2) instanceof RenterPaidOrderHandler);
        // A status with no handler gives null instead of an exception.
        assertNull(factory.getOrderHandler(101));
    }
}
