/*
 * Wraps each fragment's inflated layout in a FrameLayout so that a spinner can be layered over it.
 * The subclass hooks run in lifecycle order: injection and initialized in onCreateView, and
 * requestData on the first onResume only. When a visible fragment resumes or is shown, its title
 * bar's colour is copied to the status bar. Permission answers go through Permissions, which finds
 * the subclass's annotated method by request code. Every ApiListener callback clears both progress
 * indicators before any toast.
 */
package com.milatec.frame.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Build;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.zero.android.common.permission.PermissionSuccess;

import com.milatec.frame.config.WeApplication;
import com.milatec.frame.web.ApiListener;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Base of the app's fragments: the layout of getLayoutResId() with xUtils injection, initialized()
 * once the views exist, requestData() once before the first onResume, progress, permission requests
 * answered through @PermissionSuccess/@PermissionFail methods, and the default ApiListener handling.
 */
public abstract class BaseFragment extends Fragment implements ApiListener {
    /**
     * Set in onCreate from the hosting activity, so it is null before that.
     */
    protected WeApplication application;
    /**
     * The view handed to the system; showProgressContent adds its spinner here, above the content.
     */
    private FrameLayout root;
    private ProgressBar progressContent;
    private ProgressDialog progressDialog;
    /**
     * Lives as long as the fragment rather than its view, so a recreated view does not request
     * data again.
     */
    private boolean dataRequested;

    protected abstract int getLayoutResId();

    protected abstract void initialized();

    protected abstract void requestData();

    /** Id of the view acting as this fragment's title bar, 0 for none; the status bar takes its colour. */
    protected int getTitlebarResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WeApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(getLayoutResId(), container, false);
        x.view().inject(this, content);
        root = new FrameLayout(inflater.getContext());
        // Copies the inflated layout's own params so the wrapper takes the size the content would
        // have had in the container.
        if (content.getLayoutParams() != null) {
            root.setLayoutParams(content.getLayoutParams());
        }
        // The content fills the wrapper, which the spinner is centred in.
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called after injection so that injected views are set when initialized runs.
        initialized();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataRequested) {
            dataRequested = true;
            requestData();
        }
        // A hidden fragment leaves the status bar colour alone.
        if (!isHidden()) {
            tintStatusBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tintStatusBar();
        }
    }

    @Override
    public void onDestroyView() {
        removeProgressDialog();
        // Both belong to the old view and activity; clearing them makes the next view create fresh
        // ones.
        progressDialog = null;
        progressContent = null;
        super.onDestroyView();
    }

    private void tintStatusBar() {
        // With no title bar id, or no view yet, there is nothing to tint.
        View bar = getTitlebarResId() == 0 || getView() == null ? null : getView().findViewById(getTitlebarResId());
        // Only a plain colour background can be read, and setStatusBarColor needs API 21
        // (Lollipop) or later.
        if (bar != null && bar.getBackground() instanceof ColorDrawable && getActivity() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(((ColorDrawable) bar.getBackground()).getColor());
        }
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showProgressDialog() {
        Activity activity = getActivity();
        // Does nothing when the fragment has no activity or its activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is created once per view and reused, so repeated calls still show a single
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void removeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** A spinner over this fragment's content. */
    public void showProgressContent() {
        // Without the wrapper there is no content to cover.
        if (root == null) {
            return;
        }
        // The spinner is added once and from then on only shown or hidden.
        if (progressContent == null) {
            progressContent = new ProgressBar(root.getContext());
            root.addView(progressContent, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressContent.setVisibility(View.VISIBLE);
    }

    public void removeProgressContent() {
        if (progressContent != null) {
            progressContent.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the permissions; when all are granted the @PermissionSuccess(requestCode) method runs at once,
     * otherwise the missing ones are asked for and onRequestPermissionsResult picks the method.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        // Below API 23 nothing counts as missing, so the success method runs at once.
        String[] missing = Permissions.missing(getActivity(), permissions);
        if (missing.length == 0) {
            // BaseFragment.class bounds the method search to the subclasses.
            Permissions.call(this, BaseFragment.class, requestCode, PermissionSuccess.class);
        } else {
            // The framework overload taking String[]; its answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(missing, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as returned for an interrupted request, counts as a failure.
        Permissions.answer(this, BaseFragment.class, requestCode, grantResults);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        removeProgressDialog();
        removeProgressContent();
    }

    @Override
    public void onError(Map<String, String> error) {
        removeProgressDialog();
        removeProgressContent();
        // Only a non-empty "message" entry is toasted; a null map or a missing message ends
        // silently.
        String message = error == null ? null : error.get("message");
        if (message != null && message.length() > 0 && getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onException(Throwable ex) {
        removeProgressDialog();
        removeProgressContent();
        // The same network message is shown for any exception, but only while the fragment is
        // attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
}
