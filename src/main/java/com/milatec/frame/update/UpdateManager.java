package com.milatec.frame.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.frame.tool.AppManager;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * Asks the version URL for the newest release, data {version_code (int), version_name, url, content},
 * and, when its version_code is above the installed versionCode, offers the download in a dialog
 * on the activity in front. Nothing is said when the app is up to date or the check fails.
 */
public class UpdateManager {

    /**
     * @param url   the version URL (GET)
     * @param quiet kept for the callers, which all pass true (the automatic check)
     */
    public static void checkUpdate(String url, boolean quiet) {
        new ApiTool().getApi(new RequestParams(url), new ApiListener() {
            @Override
            public void onComplete(RequestParams params, String result) {
                Activity activity = AppManager.getInstance().currentActivity();
                if (activity == null) {
                    return;
                }
                Map<String, String> data = JSONUtils.parseDataToMap(result);
                int latest;
                try {
                    latest = Integer.parseInt(String.valueOf(data.get("version_code")).trim());
                } catch (RuntimeException e) {
                    return;
                }
                if (latest > installedVersionCode(activity)) {
                    offerDownload(activity, data);
                }
            }

            @Override
            public void onError(Map<String, String> error) {
            }

            @Override
            public void onException(Throwable ex) {
            }
        });
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void offerDownload(final Activity activity, Map<String, String> data) {
        final String url = data.get("url");
        String name = data.get("version_name");
        new AlertDialog.Builder(activity)
                .setTitle(name == null ? "发现新版本" : "发现新版本 " + name)
                .setMessage(data.get("content"))
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
