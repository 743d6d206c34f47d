/*
 * Posts a stored command to a WebView's queue when the device is offline. The command and b are
 * both static, so the last command constructed is the one used.
 */
package binder;

import android.content.Context;
import android.webkit.WebView;

import network.NetworkUtil;

/** Ends a page's loading state at once when it starts offline, since no page will load. */
public class WebViewBinder {

    private static Runnable command;

    /** Keeps the command for the next call of b. */
    public WebViewBinder(Runnable command) {
        WebViewBinder.command = command;
    }

    public static void b(WebView webView, Context context) {
        if (!NetworkUtil.isOnline(context)) {
            // Posting rather than running queues the command until the view is attached. When
            // online, nothing is posted.
            webView.post(command);
        }
    }
}
