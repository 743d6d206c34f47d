/*
 * Turns page-load and refresh events into changes on one BalanceWebFragment's views.
 * updateRefreshState checks connectivity, then either hides the page or shows it with the spinner
 * running and schedules a DelayedRefreshTask two seconds later. showLoadError copies the reason
 * from the static LoadErrorState into the error panel. goBack and loadUrl pass straight through to
 * the fragment's WebView.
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
 * Page-state and navigation callbacks for one BalanceWebFragment. Every method dereferences the
 * fragment's view fields without checks, so it must only be called after the fragment's onCreateView has run.
 */
public final class BalanceWebCallbacks implements PageStateListener, PageNavigator {

    public final BalanceWebFragment fragment;

    /**
     * The fragment is the only state held, so the two instances that onCreateView creates act on
     * the same views.
     */
    public BalanceWebCallbacks(final BalanceWebFragment fragment) {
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

            // A no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one; the task runs 2000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedRefreshTask(8, fragment), 2000);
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
        // LoadErrorState is static and read in the same way by each callbacks class here; this
        // method only shows the panel, and nothing in it hides the panel again.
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
