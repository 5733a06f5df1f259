/*
 * Checks the two ways the app opens from the launcher. On a first run it shows the guide and,
 * after the guide's start button, the login/register choice, which later launches then show
 * directly. A member whose login was kept lands on MainAty with the home fragment in its content
 * frame.
 */
package com.milatec.drink5.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;

import com.milatec.drink5.consumer.ui.GuidAty;
import com.milatec.drink5.consumer.ui.LoginAndRegBaseAty;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.index.IndexFrag;

import org.junit.Test;

/** The app's start, as the host launches it. */
public class StartTest extends AppTestCase {

    @Test
    public void firstRunShowsTheGuideThenTheLoginChoice() {
        Activity guide = launchApp();
        assertEquals(GuidAty.class, guide.getClass());
        click(guide, R.id.guid_start);
        follow(guide, LoginAndRegBaseAty.class);
        // A second launch after passing the guide must skip it, so the guide's shown state
        // outlives the first launch.
        assertEquals("the guide shows once", LoginAndRegBaseAty.class, launchApp().getClass());
    }

    @Test
    public void keptLoginGoesStraightToTheHomePage() {
        loginNewMember("secret1");
        Activity main = launchApp();
        assertEquals(MainAty.class, main.getClass());
        // The fragment is looked up by its container id, so this checks what MainAty actually
        // placed in main2_fragcontent rather than any fragment found by tag.
        Fragment index = main.getFragmentManager().findFragmentById(R.id.main2_fragcontent);
        assertTrue(index instanceof IndexFrag);
    }
}
