/*
 * A Runnable that ends a fragment's loading state by finding two views by id in the fragment's
 * current view when it runs. It works for any fragment whose layout holds both ids, and because it
 * touches views it must run on the UI thread.
 */
package actions;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.webpages.R;

/** Ends a page's loading state: hides its loading animation and turns its spinner off. */
public class FragmentCommand implements Runnable {

    private final Fragment fragment;

    /** The number is the caller's own tag for this command. */
    public FragmentCommand(int id, Fragment fragment) {
        // The number is dropped. Only the fragment is kept, and its view is read again on every
        // run.
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View view = fragment.getView();
        // The page may have been replaced before the command ran.
        if (view == null) {
            return;
        }
        // Both lookups expect these ids in the layout, and the cast expects a SwipeRefreshLayout.
        view.findViewById(R.id.loadingAnimation).setVisibility(View.GONE);
        ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
    }
}
