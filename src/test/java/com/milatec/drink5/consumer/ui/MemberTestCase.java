package com.milatec.drink5.consumer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.milatec.drink5.consumer.AppTestCase;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.login.LoginAty;
import com.milatec.frame.config.Config;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowAlertDialog;

/** The ways in a member takes: the first screens, the login screen, the personal page. */
public abstract class MemberTestCase extends AppTestCase {

    /** A member registered through the API, not logged in on this device; returns the mobile. */
    protected static String registered(String pwd) {
        String mobile = loginNewMember(pwd).get("account");
        Config.setLoginState(false);
        return mobile;
    }

    /** The first run from the launcher: the guide, then the login/register choice. */
    protected static LoginAndRegBaseAty choice() {
        Activity guide = launchApp();
        click(guide, R.id.guid_start);
        return follow(guide, LoginAndRegBaseAty.class);
    }

    protected static LoginAty loginScreen() {
        Activity choice = choice();
        click(choice, R.id.main_btn_login);
        return follow(choice, LoginAty.class);
    }

    /** Logs in through LoginAty and returns the MainAty it opens. */
    protected static MainAty logIn(LoginAty login, String mobile, String pwd) {
        type(login, R.id.login_phonenumber, mobile);
        type(login, R.id.login_pwd, pwd);
        click(login, R.id.login_btn);
        return follow(login, MainAty.class);
    }

    /** The app started by a logged-in member, on the personal tab. */
    protected static MainAty personPage() {
        MainAty main = (MainAty) launchApp();
        click(main, R.id.main2_person);
        return main;
    }

    /** Clicks a button (AlertDialog.BUTTON_*) of the dialog shown last. */
    protected static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
