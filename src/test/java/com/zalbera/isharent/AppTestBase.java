package com.zalbera.isharent;

import android.Manifest;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.avos.avoscloud.im.v2.AVIMServer;
import com.zalbera.isharent.db.DBHelper;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.util.ThreadPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * Runs each test against a fresh backend replacement on loopback, and clears the app's process-wide singletons
 * afterwards, since Robolectric keeps static state between the tests of one run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        System.setProperty("isharent.api.endpoint", server.start());
        // a background task of the previous test may have rebuilt it with that test's endpoint
        setStatic(Class.forName("com.zalbera.isharent.service.api.ApiServiceManager"), "instance", null);
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() throws Exception {
        // let the screens' background work end here, so that none of it finishes inside the next test
        waitForBackgroundWork();
        server.stop();
        resetStatics();
    }

    private static void resetStatics() throws Exception {
        DBHelper.reset();
        AVIMServer.reset();
        String[][] lazy = {
                {"com.zalbera.isharent.service.api.ApiServiceManager", "instance"},
                {"com.zalbera.isharent.service.UserService", "mInstance", "mContext", "mUserInfo"},
                {"com.zalbera.isharent.service.ReplyService", "mInstance"},
                {"com.zalbera.isharent.util.CacheUtils", "sInstance"},
                {"com.zalbera.isharent.util.UiNoticeUtils", "mToast"},
                {"de.greenrobot.event.EventBus", "defaultInstance"}};
        for (String[] c : lazy) {
            for (int i = 1; i < c.length; i++) {
                setStatic(Class.forName(c[0]), c[i], null);
            }
        }
        String[][] eager = {
                {"com.zalbera.isharent.service.IMService", "chatInstance"},
                {"com.zalbera.isharent.service.LocationService", "ourInstance"},
                {"com.zalbera.isharent.service.FeedService", "ourInstance"},
                {"com.zalbera.isharent.service.ItemService", "instance"},
                {"com.zalbera.isharent.service.ItemRequestService", "ourInstance"},
                {"com.zalbera.isharent.service.PushService", "ourInstance"}};
        for (String[] c : eager) {
            java.lang.reflect.Constructor<?> ctor = Class.forName(c[0]).getDeclaredConstructor();
            ctor.setAccessible(true);
            setStatic(ctor.getDeclaringClass(), c[1], ctor.newInstance());
        }
        setStatic(Class.forName("com.zalbera.isharent.service.IMService"), "setupWithCurrentUser", false);
    }

    private static Object getField(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper until the app's background tasks have ended (5 s at most): both pools idle for
     * 100 ms, since AsyncTask's serial queue hands its next task over only after the previous one ends.
     */
    protected static void waitForBackgroundWork() throws Exception {
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                (ThreadPoolExecutor) getField(ThreadPool.getInstance(), "mExecutor")};
        long end = System.currentTimeMillis() + 5000;
        int idleChecks = 0;
        while (idleChecks < 10 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean idle = true;
            for (ThreadPoolExecutor pool : pools) {
                idle &= pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
            idleChecks = idle ? idleChecks + 1 : 0;
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** The push SDK's broadcast of a custom message (data: its JSON), as the device hands it to the app. */
    protected void sendPush(String data) {
        app.sendBroadcast(new android.content.Intent("com.avos.UPDATE_STATUS").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Channel", "").putExtra("com.avos.avoscloud.Data", data));
    }

    /** Logs a seed user in through the app's own UserService, as LoginActivity does. */
    protected UserInfo login(String mobile, String password) throws Exception {
        return UserService.getInstance(app).login(mobile, password);
    }
}
