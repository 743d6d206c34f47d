/*
 * Turns page-load and refresh events into changes on one InviteWebFragment's views. When the
 * device is online, updateRefreshState shows the page, starts the spinner and posts a
 * DelayedRefreshTask to run two seconds later; when offline, it hides the page instead.
 * showLoadError fills the error panel from the static LoadErrorState. goBack and loadUrl pass
 * straight through to the fragment's WebView.
 */
package app.webpages;

import android.os.Handler;
import android.view.View;

import webclient.PageStateListener;
import navigator.PageNavigator;
import tasks.DelayedRefreshTask;
import network.NetworkUtil;
import errorstate.LoadErrorState;

/**
 * Page-state and navigation callbacks for one InviteWebFragment. The fragment's view fields are
 * used unchecked, so calls are only valid after the fragment's onCreateView has run.
 */
public final class InviteWebCallbacks implements PageStateListener, PageNavigator {

    public final InviteWebFragment fragment;

    /**
     * No state besides the fragment is kept, so the two instances built in onCreateView behave
     * identically.
     */
    public InviteWebCallbacks(final InviteWebFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onPageReset() {

    }

    @Override
    public void updateRefreshState() {
        if (!NetworkUtil.isOnline(fragment.requireContext())) {
            fragment.swipeRefreshLayout.setVisibility(View.GONE);
            fragment.webView.setVisibility(View.GONE);
        } else {
            fragment.swipeRefreshLayout.setVisibility(View.VISIBLE);
            fragment.webView.setVisibility(View.VISIBLE);
            fragment.swipeRefreshLayout.setRefreshing(true);

            // A Handler built without arguments uses the current thread's Looper, so the caller
            // must be on a Looper thread; the task fires after 2000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedRefreshTask(11, fragment), 2000);
        }

        fragment.swipeRefreshLayout.setColorSchemeColors(
                fragment.getResources().getColor(android.R.color.holo_blue_dark),
                fragment.getResources().getColor(android.R.color.holo_orange_dark),
                fragment.getResources().getColor(android.R.color.holo_green_dark),
                fragment.getResources().getColor(android.R.color.holo_red_dark)
        );
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void showLoadError() {
        // The flag lives in static LoadErrorState and is read by each callbacks class here; this
        // method can show the panel but never hides it.
        if (LoadErrorState.hasError) {
            fragment.errorLayout.setVisibility(View.VISIBLE);
            fragment.errorTitle.setText("Website Load Failed");
            fragment.errorMessage.setText("Error Reason:\n" + LoadErrorState.errorReason);
        }
    }


    @Override
    public void goBack() {
        fragment.webView.goBack();
    }


    @Override
    public void loadUrl(String url) {
        fragment.webView.loadUrl(url);
    }

}
