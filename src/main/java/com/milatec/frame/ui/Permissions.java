package com.milatec.frame.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The permission requests of BaseAty and BaseFragment: which permissions are still missing, and the
 * screen's @PermissionSuccess / @PermissionFail(requestCode) method that answers a request.
 */
public final class Permissions {
    private Permissions() {
    }

    public static String[] missing(Context context, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    /** Calls the @PermissionSuccess method when every result is granted, else the @PermissionFail one. */
    public static void answer(Object target, Class<?> base, int requestCode, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        call(target, base, requestCode, granted ? PermissionSuccess.class : PermissionFail.class);
    }

    /** Runs the target's method carrying the annotation with this request code, looking up to (not into) base. */
    public static void call(Object target, Class<?> base, int requestCode, Class<? extends Annotation> type) {
        for (Class<?> c = target.getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation a = method.getAnnotation(type);
                int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
                        : a instanceof PermissionFail ? ((PermissionFail) a).requestCode() : -1;
                if (a != null && code == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                    return;
                }
            }
        }
    }
}
