package com.milatec.frame.web;

import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * The three outcomes of an ApiTool request.
 */
public interface ApiListener {
    /** The server answered flag "success"; result is the whole response body. */
    void onComplete(RequestParams params, String result);

    /** The server answered flag "error"; the envelope's top-level keys (flag, message, data), nested values as JSON text. */
    void onError(Map<String, String> error);

    /** The request itself failed (no connection, HTTP error, unreadable answer). */
    void onException(Throwable ex);
}
