/*
 * Inflates every layout whose id it finds by reflection on R.layout's fields. It fails with that
 * layout's name on the first one that throws.
 */
package com.milatec.drink5.consumer;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every layout the app names inflates with its views' classes. */
public class LayoutsTest extends AppTestCase {

    @Test
    public void everyLayoutInflates() throws Exception {
        // A bare Activity gives the inflater a themed context without starting any screen of the
        // app.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(host);
        for (Field f : R.layout.class.getFields()) {
            try {
                // A parent with attachToRoot false lets the root's layout params resolve while the
                // view stays detached.
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(host), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + f.getName() + " does not inflate", e);
            }
        }
    }
}
