// Stand-in for the zero AutoLayout AutoUtils: scales sizes given for a 720x1280 design to the device's display.
package com.zero.autolayout.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;
    // Views already scaled, so reused rows are not scaled twice.
    private static final Set<View> SIZED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static final Set<View> AUTOED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** A design width in px (720 wide) as px of this display. MATCH_PARENT and WRAP_CONTENT pass unchanged. */
    public static int getPercentWidthSize(int val) {
        if (val == ViewGroup.LayoutParams.MATCH_PARENT || val == ViewGroup.LayoutParams.WRAP_CONTENT) return val;
        return (int) (val * (float) metrics().widthPixels / DESIGN_WIDTH);
    }

    /** A design height in px (1280 high) as px of this display. MATCH_PARENT and WRAP_CONTENT pass unchanged. */
    public static int getPercentHeightSize(int val) {
        if (val == ViewGroup.LayoutParams.MATCH_PARENT || val == ViewGroup.LayoutParams.WRAP_CONTENT) return val;
        return (int) (val * (float) metrics().heightPixels / DESIGN_HEIGHT);
    }

    /** Scales the view's fixed width and height, its margins, padding and text size. */
    public static void auto(View view) {
        autoSize(view);
        if (!AUTOED.add(view)) return;
        view.setPadding(width(view.getPaddingLeft()), width(view.getPaddingTop()),
                width(view.getPaddingRight()), width(view.getPaddingBottom()));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            mp.setMargins(width(mp.leftMargin), width(mp.topMargin), width(mp.rightMargin), width(mp.bottomMargin));
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * metrics().widthPixels / DESIGN_WIDTH);
        }
        view.requestLayout();
    }

    /** Scales the view's fixed layout width and height; views without layout params stay as they are. */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || !SIZED.add(view)) return;
        if (lp.width > 0) lp.width = width(lp.width);
        if (lp.height > 0) lp.height = width(lp.height);
        view.setLayoutParams(lp);
    }

    private static int width(int px) {
        return px > 0 ? getPercentWidthSize(px) : px;
    }
}
