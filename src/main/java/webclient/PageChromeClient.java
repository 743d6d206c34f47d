/*
 * A chrome client that watches load progress and runs the static command when progress reaches
 * 100. The command is run on the thread that reports progress, so it may touch views.
 */
package webclient;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Runs the page's command once a page has fully loaded. The command is kept by the last
 * PageChromeClient(Runnable) construction, and every client runs it.
 */
public class PageChromeClient extends WebChromeClient {

    private static Runnable onPageLoaded;

    public PageChromeClient(Context context) {
    }

    public PageChromeClient(Runnable onPageLoaded) {
        PageChromeClient.onPageLoaded = onPageLoaded;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only the exact value 100 triggers the command; at 60, for example, nothing runs.
        if (newProgress == 100) {
            onPageLoaded.run();
        }
    }
}
