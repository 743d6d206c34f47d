/*
 * Turns page-load and refresh events into changes on one RatesWebFragment's views.
 * updateRefreshState hides the page when offline; when online it shows the page with the spinner
 * on and posts a DelayedRefreshTask two seconds out. showLoadError writes the reason held in the
 * static LoadErrorState into the error panel. goBack and loadUrl forward to the fragment's
 * WebView.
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
 * Page-state and navigation callbacks for one RatesWebFragment. The fragment's view fields are
 * read without null checks, so methods may only be called after the fragment's onCreateView has run.
 */
public final class RatesWebCallbacks implements PageStateListener, PageNavigator {

    public final RatesWebFragment fragment;

    /**
     * Since the fragment reference is the only state, the two instances onCreateView builds drive
     * the same views.
     */
    public RatesWebCallbacks(final RatesWebFragment fragment) {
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

            // new Handler() attaches to the calling thread's Looper, so this needs a Looper thread
            // such as the main one; the task runs after 2000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedRefreshTask(10, fragment), 2000);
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
        // The error flag is static and read alike by each callbacks class here; this path only
        // reveals the panel and never hides it.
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
