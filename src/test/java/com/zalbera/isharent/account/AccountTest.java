/*
 * Drives the account screens with Robolectric against the test server's store. Each test checks
 * what the screens show, such as toasts, started activities and enabled state, and what the store
 * holds afterwards, such as users, passwords and check codes. Most flows go from screen to screen:
 * a test takes the intent one screen started and builds the next activity from it, so each step
 * gets the extras the previous screen set. Server answers arrive asynchronously and are awaited
 * with waitUntil, while local validation errors are asserted straight after the tap. Check codes
 * are read back from the store after getCode, so a test types the code the server actually issued.
 */
package com.zalbera.isharent.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.ChangePasswordActivity;
import com.zalbera.isharent.ui.activity.FindPasswordActivity;
import com.zalbera.isharent.ui.activity.LoginActivity;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.PerfectDataActivity;
import com.zalbera.isharent.ui.activity.PrivacyPolicyActivity;
import com.zalbera.isharent.ui.activity.RegisterActivity;
import com.zalbera.isharent.ui.activity.ResetPasswordActivity;
import com.zalbera.isharent.ui.activity.SelectInterestActivity;
import com.zalbera.isharent.ui.activity.ServiceTermsActivity;
import com.zalbera.isharent.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import backend.Store;

import static com.zalbera.isharent.account.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, sign up, check codes, passwords and log out, from the screens. */
public class AccountTest extends AppTestBase {
    /**
     * A mobile that no seeded account uses: sign-up with it reaches the profile screen, and
     * recoverPasswordRules expects the server's not-registered message for it.
     */
    private static final String NEW = "13900000001";

    /**
     * Reaches registration the way a user does, through the login screen's no-account link, so the
     * link is checked too; the returned screen already has the mobile typed in.
     */
    private RegisterActivity register(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_do_not_have_account).performClick();
        // Building from the intent the login screen started keeps any extras that screen put on
        // it.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, started(login, RegisterActivity.class)).setup().get();
        type(a, R.id.edit_register_mobile, mobile);
        return a;
    }

    /** Asks for an SMS code and waits for the resend countdown, which starts once the server sent one. */
    private static void getCode(Activity a) throws Exception {
        TextView link = a.findViewById(R.id.text_register_get_check_code);
        link.performClick();
        // Returning only after the countdown starts means a caller's next lastCheckCode read finds
        // the code the server just made.
        waitUntil(() -> !link.isEnabled());
    }

    /**
     * Puts a validated check code for the mobile straight into the store, skipping the SMS
     * screens; the reset-password screen needs this record, as
     * resetWithoutValidatedMobileIsRefused shows.
     */
    private void validated(String mobile) {
        // The change is made while holding the store's monitor, so it cannot interleave with other
        // code that synchronizes on the same store.
        synchronized (server.store()) {
            server.store().newCheckCode(mobile, false).validated = true;
        }
    }

    @Test
    public void logIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_mobile, "13800000001");
        type(a, R.id.edit_text_password, "123456");
        tap(a, R.id.btn_login);
        waitUntil(a::isFinishing);
        assertEquals(Long.valueOf(10001), UserService.getInstance(app).getLocalUserInfo().getUserId());
        // No follow-up screen starts because this seeded user already has interests; compare
        // pickInterestsAfterFirstLogIn, where cleared interests lead to SelectInterestActivity.
        assertNull("the user has interests", shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void logInRules() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_mobile, "1380000000");
        type(a, R.id.edit_text_password, "123456");
        tap(a, R.id.btn_login);
        assertEquals(a.getString(R.string.error_mobile_format), toast());
        type(a, R.id.et_mobile, "13800000001");
        type(a, R.id.edit_text_password, "12345");
        tap(a, R.id.btn_login);
        assertEquals(a.getString(R.string.error_password_too_short), toast());
        type(a, R.id.edit_text_password, "654321");
        tap(a, R.id.btn_login);
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        assertFalse(a.isFinishing());
        assertFalse(UserService.getInstance(app).isLogin());
    }

    @Test
    public void signUpFillsTheCodeFromTheSms() throws Exception {
        // The provider is registered under the "sms" authority before the screen is built, so the
        // insert below goes through it and reaches the registration screen via the content
        // resolver.
        Robolectric.buildContentProvider(FakeSmsProvider.class).create("sms");
        RegisterActivity a = register(NEW);
        getCode(a);
        String code = server.store().lastCheckCode(NEW);
        ContentValues sms = new ContentValues();
        sms.put("address", "10690000");
        // The code sits inside longer text, yet the test expects the field to hold exactly the
        // code, so the screen has to pick the code out of the message body.
        sms.put("body", "【享借】2015年新版上线，你的验证码是" + code + "，10分钟内有效。");
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        waitUntil(() -> code.equals(text(a, R.id.edit_register_check_code)));

        tap(a, R.id.btn_register);
        // Registration opens the next screen for a result, which is why the for-result queue is
        // polled here.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = startedForResult(a).intent;
        assertEquals(PerfectDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW, next.getStringExtra(PerfectDataActivity.PARAM_MOBILE));
        // A successful registration check leaves the store's code record for the mobile marked
        // validated.
        assertTrue(server.store().checkCodes.get(NEW).validated);
    }

    @Test
    public void signUpRules() throws Exception {
        // A mobile starting with 2 fails the format check before any request is made, so no
        // countdown starts; this is why a plain click is used instead of getCode.
        RegisterActivity a = register("23900000001");
        a.findViewById(R.id.text_register_get_check_code).performClick();
        assertEquals(a.getString(R.string.error_mobile_format), toast());

        type(a, R.id.edit_register_mobile, NEW);
        type(a, R.id.edit_register_check_code, "1234");
        // Unticking the agreement disables the register button, and the next click ticks it again.
        a.findViewById(R.id.check_box_register_agreement).performClick();
        assertFalse("the terms must be agreed to", a.findViewById(R.id.btn_register).isEnabled());
        a.findViewById(R.id.check_box_register_agreement).performClick();
        // The code "1234" was never issued for NEW, and the overdue error is asserted without
        // waiting, so it is shown before any server reply.
        tap(a, R.id.btn_register);
        assertEquals(a.getString(R.string.error_check_code_is_overdue), toast());

        // A registered mobile still gets a code, but the server refuses the registration, so the
        // screen starts nothing.
        type(a, R.id.edit_register_mobile, "13800000001");
        getCode(a);
        type(a, R.id.edit_register_check_code, server.store().lastCheckCode("13800000001"));
        tap(a, R.id.btn_register);
        waitUntil(() -> "该手机号已注册，请直接登录".equals(toast()));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void checkCodeByVoiceCall() throws Exception {
        RegisterActivity a = register(NEW);
        getCode(a);
        TextView voice = a.findViewById(R.id.text_audio_check);
        // The voice-call link is visible only once an SMS code has been sent.
        assertEquals(View.VISIBLE, voice.getVisibility());
        // Taps the first link span in that text; the server then records the code as sent by phone
        // call, and the link text turns into a countdown.
        tapLink(a, R.id.text_audio_check, 0);
        waitUntil(() -> text(a, R.id.text_audio_check).endsWith("秒后可重新获取语音验证码"));
        Store.CheckCode c = server.store().checkCodes.get(NEW);
        assertTrue(c.byPhoneCall);

        // The code record made by the voice request is the one the registration check accepts.
        type(a, R.id.edit_register_check_code, c.code);
        tap(a, R.id.btn_register);
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertTrue(server.store().checkCodes.get(NEW).validated);
    }

    @Test
    public void completeProfileThenPickInterests() throws Exception {
        RegisterActivity reg = register(NEW);
        getCode(reg);
        type(reg, R.id.edit_register_check_code, server.store().lastCheckCode(NEW));
        tap(reg, R.id.btn_register);
        waitUntil(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
        Intent perfect = startedForResult(reg).intent;
        // The profile screen is built from RegisterActivity's intent, so it gets the PARAM_MOBILE
        // extra checked in signUpFillsTheCodeFromTheSms.
        PerfectDataActivity a = Robolectric.buildActivity(PerfectDataActivity.class, perfect).setup().get();
        type(a, R.id.edit_perfect_data_nickname, "阿亮");
        type(a, R.id.edit_perfect_data_password, "secret1");
        tap(a, R.id.btn_perfect_data_login);
        // Without an avatar the form is rejected at once, before any upload.
        assertEquals(a.getString(R.string.error_please_set_avatar), toast());

        a.findViewById(R.id.img_perfect_data_avatar).performClick();
        // Choosing the first avatar source leads to an ACTION_IMAGE_CAPTURE request, as the next
        // assertion checks.
        pick(0);
        ShadowActivity.IntentForResult cam = startedForResult(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The image is written to the path named in EXTRA_OUTPUT, and RESULT_OK comes back with no
        // data, as camera apps return when an output URI was given.
        writePng(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        crop(a);
        // The placeholder is hidden only once the cropped avatar has been set.
        assertEquals(View.GONE, a.findViewById(R.id.img_perfect_data_avatar_placeholder).getVisibility());

        tap(a, R.id.btn_perfect_data_login);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Store.User u = server.store().userByMobile(NEW);
        assertEquals("阿亮", u.info.getNickname());
        assertEquals("secret1", u.password);
        // The avatar URL points at an uploaded image, and the store's image list is no longer
        // empty.
        assertTrue(u.info.getAvatar().contains("/image/") && !server.store().images.isEmpty());
        assertEquals(u.info.getUserId(), UserService.getInstance(app).getLocalUserInfo().getUserId());

        // Feeding the profile screen's RESULT_OK back to RegisterActivity makes it finish and
        // start SelectInterestActivity.
        shadowOf(reg).receiveResult(perfect, Activity.RESULT_OK, null);
        assertTrue(reg.isFinishing());
        started(reg, SelectInterestActivity.class);
    }

    @Test
    public void serviceTermsAndPrivacyPolicy() throws Exception {
        RegisterActivity a = register(NEW);
        // Link span 0 of the agreement text opens the service terms, and span 1 opens the privacy
        // policy.
        tapLink(a, R.id.text_register_agreement, 0);
        ServiceTermsActivity terms = Robolectric.buildActivity(ServiceTermsActivity.class, started(a, ServiceTermsActivity.class)).setup().get();
        assertTrue(text(terms, R.id.text_service_terms).startsWith("享借服务条款"));
        tapLink(a, R.id.text_register_agreement, 1);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started(a, PrivacyPolicyActivity.class)).setup().get();
        assertTrue(text(policy, R.id.text_privacy_policy).startsWith("享借隐私政策"));
    }

    @Test
    public void pickInterestsAfterFirstLogIn() throws Exception {
        // With seeded user 10003's interests cleared on the server, logging in leads to
        // SelectInterestActivity.
        server.store().user(10003L).info.setInterest(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, "13800000003");
        type(login, R.id.edit_text_password, "123456");
        tap(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        SelectInterestActivity a = Robolectric.buildActivity(SelectInterestActivity.class, started(login, SelectInterestActivity.class)).setup().get();
        // Traveling is tapped twice and ends up unselected: reading on, traveling on, food on,
        // traveling off, so the saved value is reading and food in tap order.
        a.findViewById(R.id.tv_tag_reading).performClick();
        a.findViewById(R.id.tv_tag_traveling).performClick();
        a.findViewById(R.id.tv_tag_delicious_food).performClick();
        a.findViewById(R.id.tv_tag_traveling).performClick();
        a.findViewById(R.id.check_box_accept_receiving_request_borrow_info).performClick(); // ticked at first
        a.findViewById(R.id.btn_complete).performClick();
        waitUntil(a::isFinishing);
        assertEquals("阅读,美食", server.store().user(10003L).info.getInterest());
        // Unticking the checkbox, which starts ticked, is saved as 0.
        assertEquals(0, (int) server.store().user(10003L).info.getAllowSameInterestRequestPush());

        // the second log-in does not ask again
        UserService.getInstance(app).logout();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The server's interest field is cleared again, yet the second login starts nothing, so
        // whether to ask is not decided from that field alone.
        server.store().user(10003L).info.setInterest(null);
        type(login, R.id.et_mobile, "13800000003");
        type(login, R.id.edit_text_password, "123456");
        tap(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void recoverPasswordBySms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_find_password).performClick();
        // FindPasswordActivity reuses the registration screen's field and code-link ids, so
        // getCode works on it unchanged.
        FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class, started(login, FindPasswordActivity.class)).setup().get();
        type(a, R.id.edit_register_mobile, "13800000002");
        getCode(a);
        type(a, R.id.edit_register_check_code, server.store().lastCheckCode("13800000002"));
        tap(a, R.id.text_btn_next_step);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The next step carries the verified mobile in the "mobile" extra, and the server has
        // marked that code validated.
        assertEquals("13800000002", started(a, ResetPasswordActivity.class).getStringExtra("mobile"));
        assertTrue(server.store().checkCodes.get("13800000002").validated);
    }

    @Test
    public void recoverPasswordRules() throws Exception {
        // Built directly, without the login screen; "1234" was never issued, so the overdue error
        // appears without waiting.
        FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(a, R.id.edit_register_mobile, NEW);
        type(a, R.id.edit_register_check_code, "1234");
        tap(a, R.id.text_btn_next_step);
        assertEquals(a.getString(R.string.error_check_code_is_overdue), toast());
        getCode(a);
        type(a, R.id.edit_register_check_code, server.store().lastCheckCode(NEW));
        tap(a, R.id.text_btn_next_step);
        // A correct code for an unregistered mobile passes the code check, and then the server
        // refuses the reset.
        waitUntil(() -> "该手机号尚未注册".equals(toast()));
    }

    @Test
    public void setNewPasswordAndBeLoggedIn() throws Exception {
        // Without this record the reset is refused; see resetWithoutValidatedMobileIsRefused.
        validated("13800000002");
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(app, ResetPasswordActivity.class).putExtra("mobile", "13800000002")).setup().get();
        type(a, R.id.edit_text_password, "newpass1");
        type(a, R.id.edit_text_confirm_password, "newpass2");
        tap(a, R.id.btn_finish);
        // The mismatch is caught locally, so the toast is asserted at once.
        assertEquals(a.getString(R.string.error_password_not_match), toast());

        type(a, R.id.edit_text_confirm_password, "newpass1");
        tap(a, R.id.btn_finish);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = started(a, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the back stack, so MainActivity becomes the
        // root, and user 10002 ends up logged in with the new password.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("newpass1", server.store().user(10002L).password);
        assertEquals(Long.valueOf(10002), UserService.getInstance(app).getLocalUserInfo().getUserId());
    }

    @Test
    public void resetWithoutValidatedMobileIsRefused() throws Exception {
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(app, ResetPasswordActivity.class).putExtra("mobile", "13800000002")).setup().get();
        type(a, R.id.edit_text_password, "newpass1");
        type(a, R.id.edit_text_confirm_password, "newpass1");
        tap(a, R.id.btn_finish);
        waitUntil(() -> "请先验证手机号".equals(toast()));
        // Seeded user 10002's password stays at its original 123456.
        assertEquals("123456", server.store().user(10002L).password);
    }

    @Test
    public void changePassword() throws Exception {
        login("13800000001", "123456");
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(a, R.id.edit_password_now, "123456");
        type(a, R.id.edit_password_new, "abcdef");
        type(a, R.id.edit_password_confirm, "abcdeg");
        // The first right-menu item submits; a mismatched confirmation is shown as an error on the
        // confirm field, not as a toast.
        a.getRightMenuViewAtPosition(0).performClick();
        assertEquals(a.getString(R.string.error_password_not_match), ((EditText) a.findViewById(R.id.edit_password_confirm)).getError().toString());

        // The confirmation already matches from here on, so only the wrong current password is
        // left for the server to reject.
        type(a, R.id.edit_password_now, "654321");
        type(a, R.id.edit_password_confirm, "abcdef");
        a.getRightMenuViewAtPosition(0).performClick();
        waitUntil(() -> "原密码错误".equals(toast()));

        type(a, R.id.edit_password_now, "123456");
        // With all three fields correct, the screen finishes, shows the success toast, and the
        // store holds the new password.
        a.getRightMenuViewAtPosition(0).performClick();
        waitUntil(a::isFinishing);
        assertEquals(a.getString(R.string.text_change_pwd_success), toast());
        assertEquals("abcdef", server.store().user(10001L).password);
    }

    @Test
    public void logOut() throws Exception {
        login("13800000001", "123456");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.btn_logout).performClick();
        // Logging out only goes ahead after the dialog's positive button is pressed.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = started(a, MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertFalse(UserService.getInstance(app).isLogin());
        // After logout, both the login flag and the locally stored user info are cleared.
        assertNull(UserService.getInstance(app).getLocalUserInfo());
    }
}
