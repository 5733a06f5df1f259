/*
 * Checks the promo code screen and sharing the code. It covers the code and its list, the share
 * sheet in portrait and in landscape, and the results the app receives back from Weibo and WeChat.
 * sheet opens the dialog and checks the orientation locked while it is open and the grid's column
 * count. The test then checks that the orientation returns to unspecified after a share or a
 * cancel.
 */
package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.WBShareActivity;
import com.milatec.drink5.consumer.ui.personal.promocode.PromoCodeAty;
import com.milatec.drink5.consumer.wxapi.WXEntryActivity;
import com.milatec.share.activity.WeiboHandlerActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PromoCodeTest extends PersonalCase {

    @After
    public void noShareAnswer() {
        // System properties last for the whole test process. Clearing this one after each test
        // keeps the WeChat answer out of later tests.
        System.clearProperty("stubs.share.Wechat");
    }

    /** Opens the share sheet (its platform grid: port 4 a row, land 6) and returns it. */
    private static ViewGroup sheet(PromoCodeAty a, int orientation, int columns) {
        // The latest dialog is the sheet this click just opened.
        click(a, R.id.promocode_share);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(orientation, a.getRequestedOrientation());
        // The sheet is the first child of the dialog's content view, and the sheet's first child
        // is the platform grid.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(columns, ((GridView) sheet.getChildAt(0)).getNumColumns());
        return sheet;
    }

    @Test
    public void theCodeIsSharedThroughThePlatformSheet() {
        Map<String, String> u = loginNewMember("secret1");
        PromoCodeAty a = start(PromoCodeAty.class, null);
        assertEquals(u.get("my_code"), text(a, R.id.promocode_code));
        see(a.findViewById(R.id.srv_list), "邀请码", "免费水票");

        // Set before the WeChat share; the success toast and the lastShared values follow from it.
        System.setProperty("stubs.share.Wechat", "ok");
        row(((ViewGroup) sheet(a, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 4).getChildAt(0)), "微信").performClick();
        waitForToast("分享成功");
        assertEquals("Wechat", ShareSDK.lastSharedPlatform);
        assertEquals("邀请码：" + u.get("my_code"), ShareSDK.lastShared.getText());
        assertTrue(ShareSDK.lastShared.getUrl().endsWith("/code/" + u.get("my_code")));
        assertEquals("http://api.water-app.example/img/logo.png", ShareSDK.lastShared.getImageUrl());
        // Once the share is answered, the screen gives up its locked orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());

        // Switches to landscape qualifiers, so the sheet opens with 6 columns and a landscape
        // lock.
        RuntimeEnvironment.setQualifiers("+land");
        row(sheet(a, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 6), "取消").performClick();
        // Lets pending main-thread work from the cancel run before the orientation is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());

        Bundle weibo = new Bundle();
        weibo.putInt(WeiboHandlerActivity.EXTRA_ERR_CODE, 0);
        // With error code 0, WBShareActivity finishes at once and shows the success toast.
        assertTrue(start(WBShareActivity.class, weibo).isFinishing());
        waitForToast("分享成功");
        // A share result as WeChat sends it to the app's WXEntryActivity.
        Bundle wx = new Bundle();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The bundle carries the cancel response, plus the sender package, token key, checksum and
        // command type. With it, the activity finishes and shows the cancelled toast.
        resp.toBundle(wx);
        wx.putString("wx_token_key", "com.tencent.mm.openapi.token");
        wx.putString("_mmessage_appPackage", "com.tencent.mm");
        wx.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        wx.putInt("_wxapi_command_type", resp.getType());
        assertTrue(start(WXEntryActivity.class, wx).isFinishing());
        waitForToast("已取消");
    }
}
