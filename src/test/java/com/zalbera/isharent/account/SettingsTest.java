/*
 * Builds the settings screen and the screens it opens with Robolectric, and checks what they show
 * for logged-out and logged-in users and what reaches the test server's store. Profile, interest
 * and avatar edits go from screen to screen: each test builds the next activity from the intent
 * the previous one started, then feeds the result back. Changes that depend on the server are
 * awaited with waitUntil, and local ones are asserted directly. The update check is steered by a
 * system property named by UmengUpdateAgent, and photo steps use PNG files the test writes itself.
 */
package com.zalbera.isharent.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.umeng.update.UmengUpdateAgent;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.AboutActivity;
import com.zalbera.isharent.ui.activity.ConfirmImageActivity;
import com.zalbera.isharent.ui.activity.CopyRightDeclarationActivity;
import com.zalbera.isharent.ui.activity.EditDataActivity;
import com.zalbera.isharent.ui.activity.FeedbackActivity;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MyDetailActivity;
import com.zalbera.isharent.ui.activity.MyInterestActivity;
import com.zalbera.isharent.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import static com.zalbera.isharent.account.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings and their sub-screens, editing the profile and the interests, and the photo steps. */
public class SettingsTest extends AppTestBase {

    /**
     * Each call builds a new screen, so one built after a state change reads the new state during
     * setup.
     */
    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void settingsFollowLoginAndServerState() throws Exception {
        // While logged out, only the not-logged-in account block shows, feedback is hidden, and
        // the login button starts LoginActivity.
        SettingActivity out = settings();
        assertEquals(View.VISIBLE, out.findViewById(R.id.ll_container_account_contents_not_login).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.ll_container_account_contents_login).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.ll_container_feedback_to_zalbera).getVisibility());
        out.findViewById(R.id.btn_login_or_reg).performClick();
        started(out, LoginActivity.class);

        login("13800000001", "123456");
        // The flag is changed only on the server, after login, so the local copy differs from it
        // until the screen syncs.
        server.store().user(10001L).info.setAllowNearbyRequestPush(0);
        SettingActivity in = settings();
        assertEquals(View.VISIBLE, in.findViewById(R.id.ll_container_account_contents_login).getVisibility());
        assertEquals(View.VISIBLE, in.findViewById(R.id.ll_container_message).getVisibility());
        // the screen syncs the profile from the server in the background; opened again, it shows the synced value
        waitUntil(() -> Integer.valueOf(0).equals(UserService.getInstance(app).getLocalUserInfo().getAllowNearbyRequestPush()));
        SettingActivity again = settings();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_accept_nearby_request)).isChecked());
        // The same-interest switch was left unchanged, so it is still ticked.
        assertTrue(((CheckBox) again.findViewById(R.id.cb_accept_same_interest_request)).isChecked());
    }

    @Test
    public void switchRequestPushes() throws Exception {
        login("13800000001", "123456");
        SettingActivity a = settings();
        // the screen's own profile sync ends first; each answer then carries the switches set before it
        waitForBackgroundWork();
        a.findViewById(R.id.cb_accept_nearby_request).performClick();
        waitUntil(() -> UserService.getInstance(app).getLocalUserInfo().getAllowNearbyRequestPush() == 0);
        assertEquals(0, (int) server.store().user(10001L).info.getAllowNearbyRequestPush());
        // Tapping the label rather than the checkbox also toggles the switch, and the box unticks
        // at once, before the server answers.
        a.findViewById(R.id.tv_accept_same_interest_request).performClick();
        assertFalse(((CheckBox) a.findViewById(R.id.cb_accept_same_interest_request)).isChecked());
        waitUntil(() -> UserService.getInstance(app).getLocalUserInfo().getAllowSameInterestRequestPush() == 0);
        assertEquals(0, (int) server.store().user(10001L).info.getAllowSameInterestRequestPush());
    }

    @Test
    public void clearCache() throws Exception {
        File cached = new File(app.getCacheDir(), "picasso-cache/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3072 bytes are shown as 3072 / 1024 = "3.00KB" with two decimals, while the empty
            // cache after clearing is shown as "0KB" without them.
            out.write(new byte[3072]);
        }
        SettingActivity a = settings();
        assertEquals("3.00KB", text(a, R.id.text_cache_size));
        a.findViewById(R.id.clear_cache_container).performClick();
        assertFalse(cached.exists());
        assertEquals("0KB", text(a, R.id.text_cache_size));
        assertEquals(a.getString(R.string.cleaned), toast());
    }

    @Test
    public void checkForUpdatesByHand() throws Exception {
        SettingActivity a = settings();
        a.findViewById(R.id.btn_force_update).performClick();
        // Idling the main looper runs the posted update answer before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.no_update), toast());

        // A version code this high makes the update check report an update; the property is
        // cleared in finally so that later checks again find none.
        System.setProperty(UmengUpdateAgent.PROPERTY_LATEST_VERSION_CODE, "99999");
        try {
            a.findViewById(R.id.btn_force_update).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            System.clearProperty(UmengUpdateAgent.PROPERTY_LATEST_VERSION_CODE);
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).getMessage().toString().contains("99999"));
    }

    @Test
    public void sendFeedback() throws Exception {
        login("13800000002", "123456");
        SettingActivity s = settings();
        s.findViewById(R.id.btn_feedback).performClick();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, started(s, FeedbackActivity.class)).setup().get();
        // Submitting with empty content is refused locally, before any request.
        a.getRightMenuViewAtPosition(0).performClick();
        assertEquals("请写点什么吧", toast());

        type(a, R.id.edit_feedback_content, "希望能按距离排序");
        type(a, R.id.edit_feedback_contact, "qq 12345");
        a.getRightMenuViewAtPosition(0).performClick();
        waitUntil(() -> a.getString(R.string.text_feedback_sent).equals(toast()));
        Map<String, Object> sent = server.store().feedbacks.get(0);
        assertEquals("希望能按距离排序", sent.get("content"));
        assertEquals("qq 12345", sent.get("contact"));
        // Advancing the looper clock by three seconds lets the screen's delayed finish run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    @Test
    public void officialAccountQrPicture() {
        SettingActivity a = settings();
        a.findViewById(R.id.action_show_zalbera_wechat_account).performClick();
        Intent gallery = started(a, GalleryActivity.class);
        // The gallery is opened with a one-element array holding the account picture's URL.
        assertArrayEquals(new String[]{"http://image.example/web_image/20150707/js_wechat.jpg"},
                gallery.getStringArrayExtra("origin_image"));
    }

    @Test
    public void aboutAndCopyrightDeclaration() {
        SettingActivity s = settings();
        s.findViewById(R.id.about_zalbera_container).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(s, AboutActivity.class)).setup().get();
        assertTrue(text(about, R.id.text_about_version).startsWith("版本 "));
        about.findViewById(R.id.about_copyright_declaration_container).performClick();
        CopyRightDeclarationActivity c = Robolectric.buildActivity(CopyRightDeclarationActivity.class,
                started(about, CopyRightDeclarationActivity.class)).setup().get();
        assertTrue(text(c, R.id.text_copyright_declaration).startsWith("版权声明"));
    }

    @Test
    public void editProfileWithAlbumAvatar() throws Exception {
        login("13800000001", "123456");
        MyDetailActivity detail = Robolectric.buildActivity(MyDetailActivity.class).setup().get();
        // The first right-menu item opens EditDataActivity for a result, and that result is later
        // fed back to the detail screen.
        detail.getRightMenuViewAtPosition(0).performClick();
        ShadowActivity.IntentForResult edit = startedForResult(detail);
        EditDataActivity a = Robolectric.buildActivity(EditDataActivity.class, edit.intent).setup().get();
        assertEquals("小明", text(a, R.id.edit_edit_data_nickname));
        // A nickname of only whitespace disables the complete button.
        type(a, R.id.edit_edit_data_nickname, " ");
        assertFalse(a.findViewById(R.id.btn_edit_data_complete).isEnabled());
        type(a, R.id.edit_edit_data_nickname, "明明");
        type(a, R.id.edit_edit_data_signature, "周末有空");
        ((Spinner) a.findViewById(R.id.spinner_edit_data_sex)).setSelection(1);

        a.findViewById(R.id.img_edit_data_avatar).performClick();
        // The second avatar source opens ACTION_PICK; the first reply carries an Intent with no
        // data and is rejected with a toast before the real pick.
        pick(1);
        shadowOf(a).receiveResult(startedForResult(a).intent, Activity.RESULT_OK, new Intent());
        assertEquals(a.getString(R.string.error_no_image_or_image_type_is_not_correct), toast());
        a.findViewById(R.id.img_edit_data_avatar).performClick();
        pick(1);
        ShadowActivity.IntentForResult album = startedForResult(a);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        writePng(picked);
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(a);

        tap(a, R.id.btn_edit_data_complete);
        waitUntil(a::isFinishing);
        UserInfo u = server.store().user(10001L).info;
        assertEquals("明明", u.getNickname());
        assertEquals("周末有空", u.getSignature());
        assertEquals(2, (int) u.getSex());
        // The avatar now points at an uploaded image instead of the seeded one.
        assertTrue(u.getAvatar().contains("/image/") && !u.getAvatar().contains("seed-"));
        shadowOf(detail).receiveResult(edit.intent, shadowOf(a).getResultCode(), null);
        // Feeding the edit result back makes the detail screen show the new nickname as its title.
        assertEquals("明明", text(detail, R.id.text_title));
    }

    @Test
    public void editInterests() throws Exception {
        login("13800000001", "123456");
        MyDetailActivity detail = Robolectric.buildActivity(MyDetailActivity.class).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv_user_info);
        View[] row = new View[1];
        // The list gets no layout pass by itself here, so it is measured and laid out at 1080 by
        // 1920 on each poll until the interest row has been bound and given its click listener.
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            row[0] = list.findViewById(R.id.ll_container_user_interest);
            return row[0] != null && row[0].hasOnClickListeners();
        });
        row[0].performClick();
        ShadowActivity.IntentForResult req = startedForResult(detail);
        MyInterestActivity a = Robolectric.buildActivity(MyInterestActivity.class, req.intent).setup().get();
        // The seeded interests include smart electronics but not reading.
        assertTrue(a.findViewById(R.id.tv_tag_smart_electronic).isSelected());
        assertFalse(a.findViewById(R.id.tv_tag_reading).isSelected());
        a.findViewById(R.id.tv_tag_smart_electronic).performClick();
        a.findViewById(R.id.tv_tag_reading).performClick();
        a.getRightMenuViewAtPosition(0).performClick();
        waitUntil(a::isFinishing);
        // Deselecting electronics and selecting reading leaves the remaining seeded interest
        // followed by reading, and the same string is returned as PARAM_INTEREST.
        assertEquals("运动户外,阅读", server.store().user(10001L).info.getInterest());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("运动户外,阅读", result.getStringExtra(MyInterestActivity.PARAM_INTEREST));
        shadowOf(detail).receiveResult(req.intent, shadowOf(a).getResultCode(), result);
    }

    @Test
    public void confirmPickedImage() throws Exception {
        File picked = new File(app.getCacheDir(), "chat-pick.png");
        writePng(picked);
        ConfirmImageActivity a = Robolectric.buildActivity(ConfirmImageActivity.class, new Intent(app, ConfirmImageActivity.class)
                .putExtra(ConfirmImageActivity.PARAM_LOCAL_PATH, picked.getPath())).setup().get();
        a.findViewById(R.id.action_send).performClick();
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        File sent = new File(shadowOf(a).getResultIntent().getStringExtra(ConfirmImageActivity.PARAM_LOCAL_PATH));
        // Sending returns the path of a different, non-empty file, so the screen writes its own
        // copy of the picked image.
        assertTrue(sent.length() > 0 && !sent.equals(picked));
    }
}
