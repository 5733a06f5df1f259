package com.milatec.share.listener;

import com.milatec.share.login.PlatformUser;

/**
 * Outcome of a third-party sign-in; media is the ShareMedia's name.
 */
public interface OnAuthListener {
    void onStart(String media);

    void onSuccess(String media, int status, PlatformUser platformUser);

    void onError(String media, int status, Throwable throwable);

    void onCancel(String media, int status);
}
