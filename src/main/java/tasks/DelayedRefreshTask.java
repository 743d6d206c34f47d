/*
 * A Runnable that PageStateCallbacks.updateRefreshState posts 2000 ms after a pull-to-refresh.
 * When it fires, it finds the WebView and refresh layout by id, reloads the page and stops the
 * spinner.
 */
package tasks;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.webpages.R;

/** Reloads a page's WebView after a pull-to-refresh and turns its spinner off. */
public class DelayedRefreshTask implements Runnable {

    private final Fragment fragment;

    /** The number is the caller's own tag for this task. */
    public DelayedRefreshTask(int id, Fragment fragment) {
        // The number is dropped and only the fragment is stored. Views are looked up at run time,
        // so a view rebuilt in the meantime is still reached.
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View view = fragment.getView();
        // The page may have been replaced while the task waited.
        if (view == null) {
            return;
        }
        ((WebView) view.findViewById(R.id.webView)).reload();
        ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
    }
}
