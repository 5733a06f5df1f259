package com.milatec.drink5.consumer.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.zero.android.common.permission.PermissionSuccess;

import com.milatec.frame.config.WeApplication;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.ui.Permissions;
import com.milatec.frame.web.ApiListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Base of the app's screens: registers with AppManager, shows getLayoutResId() with xUtils injection,
 * then calls initialized() and requestData(); progress, toasts, dialogs, fragments, permission
 * requests answered through @PermissionSuccess/@PermissionFail methods, picking images from the
 * gallery, and the default ApiListener handling.
 */
public abstract class BaseAty extends Activity implements ApiListener {
    /** Request code of startSelectSignImageAty; its result goes to getSelectImagePath. */
    public static final int REQUEST_SELECT_IMAGE = 2083;
    private static final String KEY_FRAGMENTS = "base_aty_fragments";

    protected ActionBar mActionBar;
    protected WeApplication application;
    /** Title-bar colour: 0 the app's blue, 1 a deep blue, 4 white (light status bar). Set before super.onCreate. */
    protected int titleColorType = 0;
    /** Fade between screens when starting and finishing. */
    protected boolean hasAnimation = true;

    private ProgressDialog progressDialog;
    private ProgressBar progressContent;
    /** Tags (class names) of the fragments addFragment has put in the container. */
    private final ArrayList<String> fragmentTags = new ArrayList<String>();

    protected abstract int getLayoutResId();

    protected abstract void initialized();

    protected abstract void requestData();

    /** Id of the view acting as the screen's own title bar, 0 for none. */
    protected int getTitlebarResId() {
        return 0;
    }

    /** Id of the container addFragment puts fragments into. */
    protected int getFragmentContainerId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(KEY_FRAGMENTS) != null) {
            fragmentTags.addAll(savedInstanceState.getStringArrayList(KEY_FRAGMENTS));
        }
        AppManager.getInstance().addActivity(this);
        application = (WeApplication) getApplication();
        setContentView(getLayoutResId());
        x.view().inject(this);
        mActionBar = getActionBar();
        applyTitleColor();
        initialized();
        requestData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_FRAGMENTS, fragmentTags);
    }

    @Override
    protected void onDestroy() {
        removeProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (hasAnimation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void applyTitleColor() {
        int color = titleColorType == 4 ? Color.WHITE : titleColorType == 1 ? Color.parseColor("#1e52fc") : Color.parseColor("#2c82df");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
        if (titleColorType == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        View titleBar = getTitlebarResId() == 0 ? null : findViewById(getTitlebarResId());
        if (titleBar != null) {
            titleBar.setBackgroundColor(color);
        }
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (hasAnimation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        if (hasAnimation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Shows the fragment of that class in getFragmentContainerId(), creating it (with the arguments)
     * the first time, and hides the other fragments there.
     */
    public void addFragment(Class<? extends Fragment> cls, Bundle bundle) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment target = manager.findFragmentByTag(cls.getName());
        for (String tag : fragmentTags) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment != target && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        if (!fragmentTags.contains(cls.getName())) {
            fragmentTags.add(cls.getName());
        }
        if (target == null) {
            try {
                target = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create " + cls.getName(), e);
            }
            target.setArguments(bundle);
            transaction.add(getFragmentContainerId(), target, cls.getName());
        } else {
            transaction.show(target);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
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

    /** A spinner over the screen's content. */
    public void showProgressContent() {
        if (progressContent == null) {
            progressContent = new ProgressBar(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressContent, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressContent.setVisibility(View.VISIBLE);
    }

    public void removeProgressContent() {
        if (progressContent != null) {
            progressContent.setVisibility(View.GONE);
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** An alert with the given buttons; a null button text leaves that button out. */
    public void showDialog(String title, String message, String positive, String negative,
                           DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        if (positive != null) {
            builder.setPositiveButton(positive, onPositive);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        builder.show();
    }

    /**
     * Checks the permissions; when all are granted the @PermissionSuccess(requestCode) method runs at once,
     * otherwise the missing ones are asked for and onRequestPermissionsResult picks the method.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        String[] missing = Permissions.missing(this, permissions);
        if (missing.length == 0) {
            Permissions.call(this, BaseAty.class, requestCode, PermissionSuccess.class);
        } else {
            requestPermissions(missing, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.answer(this, BaseAty.class, requestCode, grantResults);
    }

    /**
     * Opens the gallery to pick images; the result comes back to onActivityResult with request code 2083.
     *
     * @param maxCount how many images may be picked (more than 1 allows picking several)
     * @param source   1 picks from the media store's images, any other value from any app offering image/*
     */
    public void startSelectSignImageAty(int maxCount, int source) {
        Intent intent;
        if (source == 1) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * The file paths of the images in a gallery result: a file:// Uri gives its path, a content:// Uri its
     * media store file when readable, else a copy of its stream in the cache folder.
     */
    public ArrayList<String> getSelectImagePath(Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < uris.size(); i++) {
            String path = imagePath(uris.get(i), i);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private String imagePath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // no DATA column here: fall back to reading the stream
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            copy.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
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
        String message = error == null ? null : error.get("message");
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    @Override
    public void onException(Throwable ex) {
        removeProgressDialog();
        removeProgressContent();
        showToast("网络连接失败，请稍后再试");
    }
}
