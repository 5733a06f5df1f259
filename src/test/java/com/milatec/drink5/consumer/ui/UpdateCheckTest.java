/*
 * Checks the update prompt. With the server's version set to 2, the login choice screen shows a
 * dialog titled with the new version name and its note, and its positive button opens the download
 * URL in a VIEW intent. Once the server is back at version 1, MainAty checks again but shows no
 * new dialog.
 */
package com.milatec.drink5.consumer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

/** UpdateManager.checkUpdate on LoginAndRegBaseAty and MainAty against the server's Other/version. */
public class UpdateCheckTest extends StationTestCase {

    @Test
    public void newerVersionOffersTheDownloadTheSameVersionSaysNothing() {
        String url = "http://api.water-app.example/page/download";
        server.setVersion(2, "2.0", url, "修复了已知问题。");
        try {
            LoginAndRegBaseAty login = start(LoginAndRegBaseAty.class, null);
            waitUntil("the update dialog", () -> dialog() != null && dialog().isShowing());
            AlertDialog offer = dialog();
            assertEquals("发现新版本 2.0", shadowOf(offer).getTitle().toString());
            assertEquals("修复了已知问题。", shadowOf(offer).getMessage().toString());
            click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
            Intent download = opened(login, null);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(url, download.getDataString());
        } finally {
            // Restored in finally so that later steps and tests see version 1 even if an assertion
            // above fails.
            server.setVersion(1, "1.0", url, "当前已是最新版本。");
        }
        AlertDialog before = dialog();
        int asked = count("Other/version");
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        waitUntil("the check", () -> count("Other/version") > asked);
        // Success here means no dialog appears, so there is no event to wait for. Instead the test
        // lets 1.5 s pass after the request is counted, then checks that the latest dialog is
        // still the earlier one and MainAty is still the current activity.
        long until = System.currentTimeMillis() + 1500;
        waitUntil("its answer", () -> System.currentTimeMillis() > until);
        assertSame(before, dialog());
        assertEquals(main, com.milatec.frame.tool.AppManager.getInstance().currentActivity());
    }
}
