/*
 * Walks the account screens end to end against the stub server of MemberTestCase. It covers
 * two-step registration with a verification code, the server's refusals, password login with its
 * local checks, third-party login, password reset and change, and logout. The private helpers
 * chain the usual path: sendCode taps a send button and waits for a fresh server code plus the
 * countdown, verify fills Register1Aty and reaches Register2Aty, and register fills the passwords
 * and invite code and lands on LoginAty. Third-party sign-ins are steered by system properties
 * named stubs.signin plus the platform, which the @After method clears so a test's identity does
 * not carry into the next test.
 */
package com.milatec.drink5.consumer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.RegisterLog;
import com.milatec.drink5.consumer.ui.LoginAndRegBaseAty;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.MemberTestCase;
import com.milatec.drink5.consumer.ui.personal.setting.ForgetPwdAty;
import com.milatec.drink5.consumer.ui.personal.setting.PersonSettingAty;
import com.milatec.drink5.consumer.ui.personal.setting.SettingAty;
import com.milatec.drink5.consumer.ui.register.Register1Aty;
import com.milatec.drink5.consumer.ui.register.Register2Aty;
import com.milatec.frame.config.Config;

import java.util.Map;
import java.util.Objects;

import org.junit.After;
import org.junit.Test;

/** Register, log in, third-party log in, forgotten and changed password, log out. */
public class AccountsTest extends MemberTestCase {

    @After
    public void forgetSignIns() {
        // All three platform keys are cleared after every test, whether or not that test set them.
        for (String p : new String[]{"QQ", "SINA", "WEIXIN"}) System.clearProperty("stubs.signin." + p);
    }

    /** Taps the screen's send-code button and waits for the server's new code and the button's countdown. */
    private static void sendCode(Activity a, int button, String mobile) {
        // The previous code is kept so the wait can tell a newly issued code from one left over
        // from an earlier send to the same mobile.
        String before = server.lastCode(mobile);
        click(a, button);
        // Both conditions must hold. A changed code shows the request reached the server, and
        // button text of digits followed by s, such as "59s", shows the countdown started.
        waitUntil("a new code and the countdown", () -> !Objects.equals(before, server.lastCode(mobile))
                && text(a, button).matches("\\d+s"));
    }

    /** Register1Aty: sends a code to the mobile, waits for the countdown and enters the code the server logged. */
    private static Register2Aty verify(Register1Aty r1, String mobile) {
        type(r1, R.id.register_phonenumber, mobile);
        sendCode(r1, R.id.register_code, mobile);
        // The send button is disabled while it counts down.
        assertFalse(r1.findViewById(R.id.register_code).isEnabled());
        // The code typed is whatever the server last logged for this mobile.
        type(r1, R.id.register_edt_code, server.lastCode(mobile));
        click(r1, R.id.register1_next);
        return follow(r1, Register2Aty.class);
    }

    /**
     * The same password goes into both fields. An empty invite code is accepted, as the
     * third-party test shows.
     */
    private static LoginAty register(Register2Aty r2, String pwd, String invite) {
        type(r2, R.id.register2_pwd, pwd);
        type(r2, R.id.register2_pwd2, pwd);
        type(r2, R.id.register2_code, invite);
        click(r2, R.id.register2_register);
        return follow(r2, LoginAty.class);
    }

    @Test
    public void registerWithAnInviteCodeOpensLoginWithTheAccount() {
        // Creates an existing member whose my_code serves as the invite code, so the new account's
        // inviter can be compared with that member's m_id.
        Map<String, Object> inviter = server.member(registered("secret1"));
        Activity choice = choice();
        click(choice, R.id.main_btn_register);
        Register1Aty r1 = follow(choice, Register1Aty.class);
        String mobile = newMobile();
        Register2Aty r2 = verify(r1, mobile);
        // The send type is "1" for registration; the reset flow expects "2" and the third-party
        // flow expects "3".
        assertEquals("1", last("RegisterLog/sendVerify").get("type"));
        assertEquals("验证码已发送", toast());
        LoginAty login = register(r2, "secret1", inviter.get("my_code").toString());
        assertEquals(mobile, text(login, R.id.login_phonenumber));
        // Both registration screens are finishing once login opens.
        assertTrue(r1.isFinishing() && r2.isFinishing());
        assertEquals(inviter.get("m_id"), server.member(mobile).get("inviter"));
        // The reduce keeps the final matching request, so the last toRegister call is the one
        // checked for POST.
        assertEquals("POST", server.requests().stream().filter(r -> r.path.endsWith("RegisterLog/toRegister")).reduce((a, b) -> b).get().method);
    }

    @Test
    public void serverRefusesTakenAccountWrongCodeAndMismatchedPasswords() {
        String taken = registered("secret1");
        Register1Aty r1 = start(Register1Aty.class, null);
        type(r1, R.id.register_phonenumber, taken);
        // The send tap for a mobile that is already registered is refused, and the server's
        // message is shown as a toast.
        click(r1, R.id.register_code);
        waitForToast("该手机号已注册");

        String mobile = newMobile();
        type(r1, R.id.register_phonenumber, mobile);
        click(r1, R.id.register_code);
        waitUntil("the code", () -> server.lastCode(mobile) != null);
        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(r1, R.id.register_edt_code, server.lastCode(mobile).equals("000000") ? "111111" : "000000");
        click(r1, R.id.register1_next);
        waitForToast("验证码错误");
        // A wrong code leaves Register1Aty in place; getNextStartedActivity returning null shows
        // that nothing else was started.
        assertNull(shadowOf(r1).getNextStartedActivity());
        type(r1, R.id.register_edt_code, server.lastCode(mobile));
        click(r1, R.id.register1_next);
        Register2Aty r2 = follow(r1, Register2Aty.class);
        type(r2, R.id.register2_pwd, "secret1");
        type(r2, R.id.register2_pwd2, "secret2");
        click(r2, R.id.register2_register);
        waitForToast("两次输入的密码不一致");
        // The password mismatch stops registration, so the server holds no member for this mobile.
        assertNull(server.member(mobile));
    }

    @Test
    public void logInKeepsTheUserAndTheNextStartGoesToMain() {
        String mobile = registered("secret1");
        Activity choice = choice();
        click(choice, R.id.main_btn_login);
        LoginAty login = follow(choice, LoginAty.class);
        // The request count taken here proves the local checks below (empty mobile, empty
        // password, short mobile) never reach the server.
        int before = server.requests().size();
        click(login, R.id.login_btn);
        assertEquals("手机号不能为空！", toast());
        type(login, R.id.login_phonenumber, mobile);
        click(login, R.id.login_btn);
        assertEquals("密码不能为空！", toast());
        // A 7-digit mobile with a password filled in hits the length check instead of the
        // empty-field checks.
        type(login, R.id.login_phonenumber, "1390000");
        type(login, R.id.login_pwd, "secret1");
        click(login, R.id.login_btn);
        assertEquals("手机号不能小于11位", toast());
        assertEquals(before, server.requests().size());
        type(login, R.id.login_phonenumber, mobile);
        type(login, R.id.login_pwd, "wrong-pwd");
        click(login, R.id.login_btn);
        waitForToast("密码错误");

        logIn(login, mobile, "secret1");
        assertTrue(Config.isLogin());
        assertEquals(mobile, app().getUserInfo().get("account"));
        assertTrue(choice.isFinishing());
        waitUntil("login closes", login::isFinishing);
        // With the login kept in Config, launching the app again starts MainAty.
        assertEquals(MainAty.class, launchApp().getClass());
    }

    @Test
    public void thirdPartyLogInRegistersAnUnknownAccountThenLogsItIn() {
        LoginAty login = loginScreen();
        // Each entry holds the platform key, the login_type the app should send, and the button id
        // as a string, which is turned back into an int when clicked.
        String[][] buttons = {{"QQ", "1", "" + R.id.qq_img}, {"WEIXIN", "2", "" + R.id.wechat_img}};
        for (String[] b : buttons) {
            // A fresh openid makes the identity unknown to the server, so otherLogin sends the
            // user on to Register1Aty.
            System.setProperty("stubs.signin." + b[0], "openid-" + newMobile() + ",Somebody");
            click(login, Integer.parseInt(b[2]));
            follow(login, Register1Aty.class);
            assertEquals(b[1], last("RegisterLog/otherLogin").get("login_type"));
        }
        String openid = "sina-" + newMobile();
        // The Sina openid is kept so the test can check that it is stored on the new member as
        // openid_3.
        System.setProperty("stubs.signin.SINA", openid + ",Weibo User");
        click(login, R.id.sina_img);
        Register1Aty r1 = follow(login, Register1Aty.class);
        String mobile = newMobile();
        Register2Aty r2 = verify(r1, mobile);
        assertEquals("3", last("RegisterLog/sendVerify").get("type"));
        LoginAty back = register(r2, "secret1", "");
        follow(back, MainAty.class);
        // The otherLogin count is taken here so the plain login below can be shown to add no
        // otherLogin call.
        int logins = (int) server.requests().stream().filter(r -> r.path.endsWith("RegisterLog/otherLogin")).count();
        comeBack(back);
        // The plain mobile and password login still leaves login_type "3" in the user info.
        call(a -> new RegisterLog().toLogin(a, mobile, "secret1"));
        assertEquals(logins, server.requests().stream().filter(r -> r.path.endsWith("RegisterLog/otherLogin")).count());
        assertEquals(openid, server.member(mobile).get("openid_3"));
        assertEquals("3", app().getUserInfo().get("login_type"));

        // Only the login flag is cleared. Tapping Sina again then logs the stored openid straight
        // into MainAty as the same account.
        Config.setLoginState(false);
        LoginAty again = start(LoginAty.class, null);
        click(again, R.id.sina_img);
        follow(again, MainAty.class);
        assertEquals(mobile, app().getUserInfo().get("account"));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        String mobile = registered("secret1");
        LoginAty login = loginScreen();
        click(login, R.id.forget_next);
        ForgetPwdAty1 f1 = follow(login, ForgetPwdAty1.class);
        type(f1, R.id.forget_number, mobile);
        sendCode(f1, R.id.tv_code, mobile);
        // Type "2" is the reset send.
        assertEquals("2", last("RegisterLog/sendVerify").get("type"));
        type(f1, R.id.forget_code, server.lastCode(mobile));
        click(f1, R.id.forget_next);
        ForgetPwdAty2 f2 = follow(f1, ForgetPwdAty2.class);
        type(f2, R.id.forget_pwd, "newpass1");
        type(f2, R.id.forget_repwd, "newpass1");
        click(f2, R.id.forget_next);
        LoginAty next = follow(f2, LoginAty.class);
        // Both reset screens are finishing once login opens.
        assertTrue(f1.isFinishing() && f2.isFinishing());
        type(next, R.id.login_phonenumber, mobile);
        type(next, R.id.login_pwd, "secret1");
        click(next, R.id.login_btn);
        // The old password is refused after the reset, and the new one then logs in.
        waitForToast("密码错误");
        logIn(next, mobile, "newpass1");
    }

    @Test
    public void changedPasswordNeedsTheOldOne() {
        String mobile = loginNewMember("secret1").get("account");
        MainAty main = personPage();
        click(main, R.id.person_setting);
        SettingAty setting = follow(main, SettingAty.class);
        click(setting, R.id.setting_personal);
        PersonSettingAty person = follow(setting, PersonSettingAty.class);
        click(person, R.id.personsetting_pwd);
        ForgetPwdAty change = follow(person, ForgetPwdAty.class);
        type(change, R.id.forget_oldpwd, "wrong-old");
        type(change, R.id.forget_pwd, "newpass1");
        type(change, R.id.forget_repwd, "newpass1");
        click(change, R.id.forget_next);
        waitForToast("原密码错误");
        // A wrong old password keeps the screen open, so the retry only has to fix that field.
        assertFalse(change.isFinishing());
        type(change, R.id.forget_oldpwd, "secret1");
        click(change, R.id.forget_next);
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        Answer login = new Answer();
        // Checks the change straight through RegisterLog with the new password, reading the
        // account from the answer's parsed result.
        new RegisterLog().toLogin(login, mobile, "newpass1");
        assertEquals(mobile, cn.zero.android.common.util.JSONUtils.parseDataToMap(login.await().result).get("account"));
    }

    @Test
    public void logOutClosesEverythingAndTheNextStartAsksToLogIn() {
        String mobile = registered("secret1");
        MainAty main = logIn(loginScreen(), mobile, "secret1");
        click(main, R.id.main2_person);
        click(main, R.id.person_setting);
        SettingAty setting = follow(main, SettingAty.class);
        click(setting, R.id.setting_btn);
        // The negative button of the logout dialog is the one that confirms.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Config.isLogin());
        assertTrue(main.isFinishing() && setting.isFinishing());
        // After logout the setting screen leads on to the login-and-register choice.
        follow(setting, LoginAndRegBaseAty.class);
        assertNotEquals(MainAty.class, launchApp().getClass());
    }
}
