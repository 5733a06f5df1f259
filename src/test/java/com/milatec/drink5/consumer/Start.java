package com.milatec.drink5.consumer;

import android.app.Activity;

import com.milatec.drink5.consumer.ui.GuidAty;
import com.milatec.drink5.consumer.ui.LoginAndRegBaseAty;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.login.LoginAty;

import org.junit.Test;

/**
 * The README's start command: runs the stand-in server, launches the app as the host would and prints each screen
 * reached. With -Dstart.account and -Dstart.password it registers that member (through the API, with the code the
 * server logged), logs in through LoginAty and starts the app again.
 */
public class Start extends AppTestCase {

    @Test
    public void run() {
        StringBuilder path = new StringBuilder("FlashAty");
        Activity screen = launchApp();
        path.append(" → ").append(screen.getClass().getSimpleName());
        if (screen instanceof GuidAty) {
            click(screen, R.id.guid_start);
            screen = follow(screen, LoginAndRegBaseAty.class);
            path.append(" → ").append(screen.getClass().getSimpleName());
        }
        System.out.println("Screen reached: " + path);
        String account = System.getProperty("start.account");
        if (account != null && screen instanceof LoginAndRegBaseAty) {
            String password = System.getProperty("start.password", "123456");
            register(account, password, "");
            click(screen, R.id.main_btn_login);
            Activity login = follow(screen, LoginAty.class);
            type(login, R.id.login_phonenumber, account);
            type(login, R.id.login_pwd, password);
            click(login, R.id.login_btn);
            follow(login, MainAty.class);
            Activity main = launchApp();
            System.out.println("Logged in as " + account + "; started again: FlashAty → " + main.getClass().getSimpleName()
                    + " showing " + main.getFragmentManager().findFragmentById(R.id.main2_fragcontent).getClass().getSimpleName());
        }
    }
}
