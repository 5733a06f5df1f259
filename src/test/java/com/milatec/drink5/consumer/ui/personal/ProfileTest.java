/*
 * Checks the personal page and the screens it opens, first as a logged-out visitor and then as new
 * members. It covers the entry list, profile edits, cache clearing, the about text and feedback.
 * Screens are reached by clicks and follow. Results are read both from the views and from the test
 * server's member record and tables, so an edit passes only once the server holds it.
 */
package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.MemberTestCase;
import com.milatec.drink5.consumer.ui.login.LoginAty;
import com.milatec.drink5.consumer.ui.personal.address.MyAddressAty;
import com.milatec.drink5.consumer.ui.personal.invite.InviteAty;
import com.milatec.drink5.consumer.ui.personal.jingcode.JingCodeAty;
import com.milatec.drink5.consumer.ui.personal.news.NewsAty;
import com.milatec.drink5.consumer.ui.personal.promocode.PromoCodeAty;
import com.milatec.drink5.consumer.ui.personal.setting.AgeSetAty;
import com.milatec.drink5.consumer.ui.personal.setting.NameSetAty;
import com.milatec.drink5.consumer.ui.personal.setting.PersonSettingAty;
import com.milatec.drink5.consumer.ui.personal.setting.SettingAty;
import com.milatec.drink5.consumer.ui.personal.setting.UsAty;
import com.milatec.drink5.consumer.ui.personal.wallet.WalletAty;
import com.milatec.drink5.consumer.ui.personal.watertickts.WaterTicketsAty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The personal page, the profile, settings and feedback. */
public class ProfileTest extends MemberTestCase {

    @Test
    public void personalPageShowsTheMemberAndOpensEachEntry() {
        MainAty out = start(MainAty.class, null);
        click(out, R.id.main2_person);
        // Logged out, the name field shows the login prompt, and the login button opens LoginAty.
        assertEquals("点击登录", text(out, R.id.person_name));
        click(out, R.id.person_login_nomal);
        opened(out, LoginAty.class);

        Map<String, String> user = loginNewMember("secret1");
        MainAty main = personPage();
        // For a newly registered member, the page must show the red mark.
        waitUntil("the unread mark", () -> main.findViewById(R.id.red_img).getVisibility() == View.VISIBLE);
        assertEquals(user.get("nickname"), text(main, R.id.person_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.person_login_pressed).getVisibility());
        // entries and screens are parallel arrays: clicking entries[k] must open screens[k]. They
        // must change together and stay the same length.
        int[] entries = {R.id.person_login_pressed, R.id.person_news, R.id.person_watter_tickets, R.id.person_walletl,
                R.id.person_gold, R.id.person_owe_barel, R.id.person_location, R.id.person_promo_cade,
                R.id.person_invite, R.id.person_feedback, R.id.person_setting};
        Class<?>[] screens = {PersonSettingAty.class, NewsAty.class, WaterTicketsAty.class, WalletAty.class,
                JingCodeAty.class, BucketAty.class, MyAddressAty.class, PromoCodeAty.class,
                InviteAty.class, FeedBackAty.class, SettingAty.class};
        for (int k = 0; k < entries.length; k++) {
            click(main, entries[k]);
            opened(main, screens[k]);
        }
    }

    @Test
    public void profileSavesSexHeadNicknameAndAge() throws Exception {
        Map<String, String> user = loginNewMember("secret1");
        String mobile = user.get("account");
        MainAty main = personPage();
        click(main, R.id.person_login_pressed);
        PersonSettingAty person = follow(main, PersonSettingAty.class);
        // Waits for rb2 to be checked, which shows the profile has loaded. Only then does clicking
        // rb1 need to store sex "1" on the server.
        waitUntil("Member/info", () -> ((RadioButton) person.findViewById(R.id.personsetting_rb2)).isChecked());
        assertEquals(user.get("nickname"), text(person, R.id.personsetting_name));
        person.findViewById(R.id.personsetting_rb1).performClick();
        waitUntil("Member/saveSex", () -> "1".equals(server.member(mobile).get("sex")));

        click(person, R.id.tv_image);
        // The head picker starts a gallery pick for a result, and the test answers that pick
        // itself.
        Intent pick = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] picture = "a picture from the gallery".getBytes();
        // Registers the picture bytes under the content uri, so reading the picked photo returns
        // them.
        shadowOf(person.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picture));
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The upload is done once the server's head contains /uploads/. The app must then keep
        // that same address in its user info.
        waitUntil("Member/saveHead", () -> String.valueOf(server.member(mobile).get("head")).contains("/uploads/"));
        String head = String.valueOf(server.member(mobile).get("head"));
        waitUntil("the new head kept", () -> head.equals(app().getUserInfo().get("head")));
        // Reading the stored head address must give back exactly the picked bytes.
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }

        // Name and age each use their own screen and are saved when it closes; both use the
        // nameset_write field.
        click(person, R.id.setting_name);
        NameSetAty name = follow(person, NameSetAty.class);
        type(name, R.id.nameset_write, "水友");
        click(name, R.id.nameset_btn);
        waitUntil("NameSetAty closes", name::isFinishing);
        click(person, R.id.personsetting_age);
        AgeSetAty age = follow(person, AgeSetAty.class);
        type(age, R.id.nameset_write, "30");
        click(age, R.id.nameset_btn);
        waitUntil("AgeSetAty closes", age::isFinishing);
        // After both screens close, the profile shows the new name and age, and the server holds
        // both.
        comeBack(person);
        assertEquals("水友", text(person, R.id.personsetting_name));
        assertEquals("30", text(person, R.id.personsetting_age_display));
        assertEquals("水友", server.member(mobile).get("nickname"));
        assertEquals("30", server.member(mobile).get("age"));
    }

    @Test
    public void settingsClearTheCacheAndShowAboutUs() throws Exception {
        loginNewMember("secret1");
        String pkg = app().getPackageName();
        // Uses the cache directory on external storage when it is mounted, otherwise the one under
        // the data directory.
        File cache = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() + "/Android/data/" + pkg + "/cache/"
                : Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkg + "/cache/");
        assertTrue(cache.mkdirs() || cache.isDirectory());
        try (FileOutputStream out = new FileOutputStream(new File(cache, "images.bin"))) {
            // Writes 3 × 1024 × 1024 zero bytes. Dividing by 1024 twice gives exactly 3.0, so
            // settings shows "3.0M".
            out.write(new byte[3 * 1024 * 1024]);
        }
        MainAty main = personPage();
        click(main, R.id.person_setting);
        SettingAty setting = follow(main, SettingAty.class);
        assertEquals("3.0M", text(setting, R.id.setting_cash));
        click(setting, R.id.setting_crash);
        // The clear is confirmed with the dialog's negative button, after which the size reads
        // "0.0M".
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitForToast("清理完毕！");
        assertEquals("0.0M", text(setting, R.id.setting_cash));

        click(setting, R.id.setting_us);
        UsAty us = follow(setting, UsAty.class);
        // The about text is loaded from Other/about, so the test waits until it starts with the
        // expected opening.
        waitUntil("Other/about", () -> text(us, R.id.us_content).startsWith("Drink5 送水"));
    }

    @Test
    public void feedbackIsStoredAndTheScreenCloses() {
        Map<String, String> user = loginNewMember("secret1");
        MainAty main = personPage();
        click(main, R.id.person_feedback);
        FeedBackAty feedback = follow(main, FeedBackAty.class);
        // The phone field starts filled with the member's account.
        assertEquals(user.get("account"), text(feedback, R.id.feedback_phone));
        type(feedback, R.id.feedback_detail, "送水很快，谢谢");
        // A phone one digit longer than the account is refused with a toast, and the screen stays
        // open.
        type(feedback, R.id.feedback_phone, user.get("account") + "0");
        click(feedback, R.id.feedback_btn);
        waitForToast("手机号不能小于11位！");
        type(feedback, R.id.feedback_phone, user.get("account"));
        click(feedback, R.id.feedback_btn);
        waitUntil("FeedBackAty closes", feedback::isFinishing);
        List<Map<String, Object>> rows = server.table("feedback");
        // The newest feedback is the last row in the table.
        Map<String, Object> last = rows.get(rows.size() - 1);
        assertEquals(user.get("account"), last.get("phone"));
        assertEquals("送水很快，谢谢", last.get("content"));
    }
}
