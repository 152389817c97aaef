/*
 * Drives the main screen against the test backend: a simulated process restart that must restore
 * the session, tab switching and its effect on the publish button, the unread badge, the one-time
 * update dialog, the analytics session and the user popup menu. Each test starts the screen
 * through startMain from the base class and acts through clicks on real view ids. It then checks
 * view visibility, the next started activity, or state held by the backend store and the app's
 * singletons. The update check is driven by a JVM-wide system property, so that property is
 * cleared after every test.
 */
package com.zalbera.isharent.start;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.avos.avoscloud.AVInstallation;
import com.umeng.update.UmengUpdateAgent;
import com.zalbera.isharent.R;
import com.zalbera.isharent.push.JSApplication;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.SearchActivity;
import com.zalbera.isharent.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen's frame and the user menu. */
public class MainScreenTest extends MainScreenTestBase {

    /**
     * Runs after each test because System properties outlive a test; without it the newer-version
     * property set by the update test would still be set for every later start in the same JVM.
     */
    @After
    public void clearUpdate() {
        System.clearProperty(UmengUpdateAgent.PROPERTY_LATEST_VERSION_CODE);
    }

    @Test
    public void restartRestoresTheSessionTagsThePushInstallationAndConnectsChat() throws Exception {
        String token = login("13800000001", "123456").getAccessToken();
        // Clears the installation's userId so the later assertion proves onCreate wrote it back,
        // rather than login having left it there.
        AVInstallation.getCurrentInstallation().put("userId", null);
        // a new process: the singletons are gone, the SharedPreferences stay
        for (String f : new String[]{"mInstance", "mUserInfo"}) {
            // Nulls the private static fields by reflection; these names must match the fields in
            // UserService, or getDeclaredField throws NoSuchFieldException and the test fails
            // before the restart.
            Field field = UserService.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The token and the chat connection live in memory too, so they are dropped by hand before
        // onCreate runs again.
        ApiServiceManager.getInstance().setAccessToken(null);
        IMService.getInstance().close();

        ((JSApplication) app).onCreate();

        // Equality with the token from the login above shows onCreate reloaded it from the kept
        // preferences.
        assertEquals(token, ApiServiceManager.getInstance().getAccessToken());
        // 10001 is the id of the user logged in above, written back into the push installation on
        // restart.
        assertEquals("10001", AVInstallation.getCurrentInstallation().get("userId"));
        // Chat reconnects asynchronously, so this polls instead of asserting at once.
        waitUntil(() -> IMService.getInstance().isConnect());
        // every API call carries the restored token: the server answers the profile of its user
        server.store().users.get(10001L).info.setNickname("小明明");
        // The nickname changes only on the server; the local copy can reach the new value only if
        // the profile request went out with the restored token.
        startMain();
        waitUntil(() -> "小明明".equals(UserService.getInstance(app).getLocalUserInfo().getNickname()));
    }

    /**
     * Tab indexes are 0 home, 1 feed and 2 relations, matching the page titles asserted in
     * StartApp; only index 2 sets the floating publish menu to GONE, and going back to 0 shows it
     * again.
     */
    @Test
    public void tabsSwitchPagesAndThePublishMenuHidesOnTheRelationsTab() throws Exception {
        MainActivity main = startMain();
        View fab = main.findViewById(R.id.actions_menu);
        selectTab(main, 1);
        assertEquals(1, currentTab(main));
        assertEquals(View.VISIBLE, fab.getVisibility());
        selectTab(main, 2);
        assertEquals(2, currentTab(main));
        assertEquals(View.GONE, fab.getVisibility());
        selectTab(main, 0);
        assertEquals(View.VISIBLE, fab.getVisibility());

        main.findViewById(R.id.btn_main_toolbar_search).performClick();
        // started pops the next started intent, so each check has to follow its own click, in the
        // same order.
        started(main, SearchActivity.class);
        // logged out, publishing asks for a login first
        main.findViewById(R.id.action_pub_item).performClick();
        started(main, LoginActivity.class);
    }

    /**
     * The notice for user 10001 is stored before the screen starts, so the first sync already
     * finds it unread.
     */
    @Test
    public void unreadNoticesPutABadgeOnTheRelationsTab() throws Exception {
        login("13800000001", "123456");
        server.store().notify(10001L, 10002L, "discuss", null);
        MainActivity main = startMain();
        // The badge is inside the third child (index 2, the relations tab) of the tab indicator
        // strip.
        final View mark = ((android.view.ViewGroup) main.findViewById(R.id.main_nav_tab_page_indicator))
                .getChildAt(2).findViewById(R.id.img_unread_mark);
        waitUntil(() -> mark.getVisibility() == View.VISIBLE);

        // read elsewhere: the next resume clears it
        server.store().noticesOf(10001L).get(0).read = true;
        // The sync is called directly rather than through a pause and resume; the badge must
        // follow the server's read flag either way.
        UserService.getInstance(app).syncUserInfoAndNewNotice();
        waitUntil(() -> mark.getVisibility() == View.GONE);
    }

    /**
     * The first start has no newer version set and must show nothing. The second start sets the
     * latest version code and must show the update dialog, and a shown-dialog count of 1 confirms
     * the first start showed none.
     */
    @Test
    public void aNewerReleaseShowsTheUpdateDialogOnce() throws Exception {
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        System.setProperty(UmengUpdateAgent.PROPERTY_LATEST_VERSION_CODE, "54");
        startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    /**
     * Polls the analytics SDK's own preferences file; a session_id appearing there means a session
     * was opened when setup resumed the screen.
     */
    @Test
    public void usageAnalyticsOpenASessionWhenTheMainScreenResumes() throws Exception {
        startMain();
        // the analytics SDK keeps its running session here
        final android.content.SharedPreferences prefs = app.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        waitUntil(() -> prefs.getString("session_id", null) != null);
    }

    @Test
    public void userMenuShowsTheLoginBlockWhenLoggedOutAndTheProfileWhenLoggedIn() throws Exception {
        // Logged out, the login-or-register block shows and the profile item is hidden; tapping
        // the panel opens login and must also dismiss the popup.
        MainActivity main = startMain();
        main.findViewById(R.id.main_nav_user_icon_container).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.rl_container_login_or_reg).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.popwin_menu_user_item).getVisibility());
        content.findViewById(R.id.ll_container_user_pannel).performClick();
        started(main, LoginActivity.class);
        assertFalse(popup.isShowing());

        // Logs in while the screen stays open, so the next tap must build the menu from the new
        // user.
        login("13800000001", "123456");
        main.findViewById(R.id.main_nav_user_icon_container).performClick();
        // The latest popup is read again after each tap instead of reusing the earlier reference.
        popup = shadowOf(app).getLatestPopupWindow();
        content = popup.getContentView();
        List<String> shown = texts(content);
        // texts skips hidden and blank views, so these entries must come from visible text; on
        // failure the message prints every shown text.
        assertTrue(shown.toString(), shown.contains("小明") && shown.contains("信用值：120") && shown.contains("2"));
        content.findViewById(R.id.popwin_menu_user_item).performClick();
        // The profile item opens the detail screen on page 1, the items tab in the order used by
        // MyDetailActivity's tab strip.
        assertEquals(1, started(main, MyDetailActivity.class).getIntExtra("default_page", -1));

        main.findViewById(R.id.main_nav_user_icon_container).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popwin_menu_user_settings).performClick();
        started(main, SettingActivity.class);
    }
}
