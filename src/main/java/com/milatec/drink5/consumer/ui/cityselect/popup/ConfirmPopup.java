/*
 * A bottom-sheet confirm dialog whose subclasses supply the center view and override onSubmit to
 * act on 确定. The dialog is built lazily on the first show() and kept afterwards, so makeCenterView
 * runs once per popup and later shows reuse the same view with its state. dismiss() does nothing
 * before the first show.
 */
package com.milatec.drink5.consumer.ui.cityselect.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog at the bottom of the screen: a bar with 取消 and 确定 above the subclass's center view.
 * 确定 calls onSubmit() and closes the dialog; 取消 only closes it.
 */
public abstract class ConfirmPopup<V extends View> {
    protected Activity activity;
    private Dialog dialog;

    public ConfirmPopup(Activity activity) {
        this.activity = activity;
    }

    /** The content between the bar and the bottom edge; built when first shown. */
    @NonNull
    protected abstract V makeCenterView();

    protected void onSubmit() {
    }

    public void show() {
        // The only place makeDialog, and so makeCenterView, is called.
        if (dialog == null) {
            dialog = makeDialog();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Dialog makeDialog() {
        float density = activity.getResources().getDisplayMetrics().density;
        // 12dp of padding in pixels: on a screen of density 2.0, pad = 24 px.
        int pad = (int) (12 * density);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", pad);
        TextView submit = button("确定", pad);
        View space = new View(activity);
        bar.addView(cancel);
        // The zero-width spacer with weight 1 takes all spare width, pushing 取消 to the left edge
        // and 确定 to the right.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSubmit runs while the dialog is still showing, so the subclass can read the
                // center view's current state before it closes.
                onSubmit();
                dismiss();
            }
        });

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Dialog d = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, or Android throws.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside closes the dialog the way 取消 does, without calling onSubmit.
        d.setCanceledOnTouchOutside(true);
        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Applied after setContentView so the window spans the full screen width at the bottom
            // instead of the default dialog width.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private TextView button(String label, int pad) {
        TextView tv = new TextView(activity);
        tv.setText(label);
        tv.setTextColor(0xFF0288CE);
        tv.setTextSize(16);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
