/*
 * The callbacks a page receives from PageWebViewClient and from its refresh layout.
 */
package webclient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Receives one page's state changes. It is also the page's pull-to-refresh listener: a swipe runs
 * updateRefreshState.
 */
public interface PageStateListener extends SwipeRefreshLayout.OnRefreshListener {

    void onPageReset();

    void updateRefreshState();

    void onPageStarted();

    void showLoadError();

    @Override
    default void onRefresh() {
        updateRefreshState();
    }
}
