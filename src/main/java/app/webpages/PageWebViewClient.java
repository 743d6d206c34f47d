/*
 * A WebViewClient that forwards page starts and main-frame load errors to one static
 * PageStateListener. An error is written into LoadErrorState before the listener is told, so
 * showLoadError reads the new reason. Errors from sub-resources are ignored.
 */
package app.webpages;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import errorstate.LoadErrorState;
import webclient.PageStateListener;

/**
 * Hands page events to the page's listener. The listener is kept by the last
 * PageWebViewClient(PageStateListener) construction, and every client reports to it.
 */
public class PageWebViewClient extends WebViewClient {

    private static PageStateListener listener;

    /**
     * Leaves the shared listener as it is.
     */
    public PageWebViewClient(Context context) {
    }

    /** The number is the caller's own tag for this client. */
    public PageWebViewClient(int id, Fragment fragment) {
    }

    public PageWebViewClient(PageStateListener listener) {
        PageWebViewClient.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        listener.onPageStarted();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the main frame counts, so a failed image or script does not mark the page as
        // failed.
        if (request.isForMainFrame()) {
            LoadErrorState.hasError = true;
            // String.valueOf turns a null description into the text null rather than failing.
            LoadErrorState.errorReason = String.valueOf(error.getDescription());
            listener.showLoadError();
        }
    }
}
