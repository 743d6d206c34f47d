/*
 * Robolectric tests that start MainActivity, switch pages through its options menu and drive the
 * callbacks the page's WebView and refresh layout receive. They then check the views, the shadow
 * WebView and LoadErrorState. Helpers always look up the current page again in the fragment
 * manager, because each menu choice replaces the fragment and its views. Being offline is
 * simulated by clearing the shadow ConnectivityManager's active network, and delayed work is
 * released by advancing the paused main looper's clock. The shared LoadErrorState is cleared after
 * every test so one test's error cannot leak into the next.
 */
package app.webpages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import errorstate.LoadErrorState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        // setup takes the activity through create, start and resume, so onCreate's home page is
        // present before every test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void resetLoadError() {
        // These are the values a fresh process starts with: false and null.
        LoadErrorState.hasError = false;
        LoadErrorState.errorReason = null;
    }

    private Fragment open(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // The menu's fragment transaction is committed asynchronously; idling the main looper runs
        // it, so page() returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return page();
    }

    private Fragment page() {
        // The same container id that MainActivity replaces into.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T view(int id) {
        // requireView throws when the page has no view, which fails the test instead of returning
        // null.
        return page().requireView().findViewById(id);
    }

    private ShadowWebView webView() {
        return shadowOf((WebView) view(R.id.webView));
    }

    private void goOffline() {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtil.isOnline returns false for the rest of the test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private void swipe() throws Exception {
        // SwipeRefreshLayout offers no getter for its listener, so reflection reads the private
        // field. The test breaks if the library renames it. Calling onRefresh directly skips the
        // gesture and its animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Object swipeListener = listener.get(view(R.id.swipeRefreshLayout));
        ((SwipeRefreshLayout.OnRefreshListener) swipeListener).onRefresh();
    }

    private void reportError(boolean mainFrame, String description) {
        // A dynamic proxy implements WebResourceRequest. isForMainFrame returns the given flag and
        // every other method returns null, so calling another boolean method would fail on
        // unboxing.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? mainFrame : null);
        // The description is the given text, and the code is fixed to host lookup, which
        // PageWebViewClient never reads.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
        WebView webView = view(R.id.webView);
        // Calls the page's installed client directly, as the WebView would on a failed load; no
        // network request is made.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
    }

    @Test
    public void launchShowsTheConfiguredHomePage() {
        // The page from onCreate is already present after setup, so no menu click or idle is
        // needed.
        assertTrue(page() instanceof HomeWebFragment);
        WebView webView = view(R.id.webView);
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(CookieManager.getInstance().acceptCookie());
        // getLastLoadedUrl records what loadUrl was given, since the shadow fetches nothing.
        assertEquals("https://storefront.example/", webView().getLastLoadedUrl());
    }

    @Test
    public void menuOpensTheBalancePage() {
        // Each menu test checks both the fragment class the switch chose and the address its
        // WebView was told to load.
        assertTrue(open(R.id.page_balance) instanceof BalanceWebFragment);
        assertEquals("https://www.storefront.example/mybalance.php", webView().getLastLoadedUrl());
    }

    @Test
    public void menuOpensTheInvitePage() {
        assertTrue(open(R.id.page_invite) instanceof InviteWebFragment);
        assertEquals("https://www.storefront.example/invite.php", webView().getLastLoadedUrl());
    }

    @Test
    public void menuOpensTheRatesPage() {
        assertTrue(open(R.id.page_rates) instanceof RatesWebFragment);
        assertEquals("https://www.storefront.example/rates.php", webView().getLastLoadedUrl());
    }

    @Test
    public void menuOpensTheAddMoneyPage() {
        assertTrue(open(R.id.page_add_money) instanceof StringUrlWebFragment);
        // This page's address comes from a string resource, so the expected value is read from the
        // same resource.
        assertEquals(activity.getString(R.string.url_addmoney), webView().getLastLoadedUrl());
    }

    @Test
    public void refreshOnlineReloadsTheWebViewTwoSecondsLater() throws Exception {
        open(R.id.page_rates);
        swipe();
        SwipeRefreshLayout swipeLayout = view(R.id.swipeRefreshLayout);
        assertEquals(View.VISIBLE, swipeLayout.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.webView).getVisibility());
        assertTrue(swipeLayout.isRefreshing());
        // The reload is posted 2000 ms ahead, so nothing has run yet.
        assertEquals(0, webView().getReloadInvocations());
        // Advancing the clock by exactly the posted 2000 ms runs DelayedRefreshTask once, giving
        // one reload and the spinner off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, webView().getReloadInvocations());
        assertFalse(swipeLayout.isRefreshing());
    }

    @Test
    public void refreshSetsTheFourSchemeColours() throws Exception {
        // Swipes on the home page while online; the colors would be set offline too.
        swipe();
        // The layout exposes no getter for its scheme colors, so its private progress drawable is
        // read by reflection.
        Field progress = SwipeRefreshLayout.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        int[] colours = ((CircularProgressDrawable) progress.get(view(R.id.swipeRefreshLayout)))
                .getColorSchemeColors();
        // The expected order must match the order passed to setColorSchemeColors.
        assertArrayEquals(new int[] {activity.getColor(android.R.color.holo_blue_dark),
                activity.getColor(android.R.color.holo_orange_dark),
                activity.getColor(android.R.color.holo_green_dark),
                activity.getColor(android.R.color.holo_red_dark)}, colours);
    }

    @Test
    public void refreshOfflineHidesThePageAndSchedulesNothing() throws Exception {
        goOffline();
        // With no network, updateRefreshState hides both views and posts no task.
        swipe();
        assertEquals(View.GONE, view(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.webView).getVisibility());
        // Idling past the full 2000 ms shows that no reload was ever queued, not merely that it
        // has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, webView().getReloadInvocations());
    }

    @Test
    public void loadingAnimationHidesOnlyWhenThePageHasLoaded() {
        open(R.id.page_balance);
        View loading = view(R.id.loadingAnimation);
        SwipeRefreshLayout swipeLayout = view(R.id.swipeRefreshLayout);
        // The spinner is turned on by hand so the test can see the page-loaded command turn it
        // off.
        swipeLayout.setRefreshing(true);
        WebView webView = view(R.id.webView);
        // 60 is below the exact 100 that PageChromeClient waits for, so the animation must still
        // show.
        webView().getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // At 100 the stored command runs, and the checks below expect it to hide the animation and
        // stop the spinner.
        webView().getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(swipeLayout.isRefreshing());
    }

    @Test
    public void pageStartedOfflineHidesTheLoadingAnimationAtOnce() {
        // Goes offline before the page opens, so its setup sees no network.
        goOffline();
        open(R.id.page_add_money);
        // No progress event is sent; the animation must already be hidden once open has idled the
        // looper.
        assertEquals(View.GONE, view(R.id.loadingAnimation).getVisibility());
    }

    @Test
    public void mainFrameLoadErrorShowsTheErrorPanel() {
        open(R.id.page_invite);
        // Goes through the page's PageWebViewClient, which records the error in LoadErrorState
        // before asking the listener to fill the panel.
        reportError(true, "net::ERR_NAME_NOT_RESOLVED");
        assertTrue(LoadErrorState.hasError);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", LoadErrorState.errorReason);
        assertEquals(View.VISIBLE, view(R.id.errorLayout).getVisibility());
        // The title is fixed text, and the message is the fixed prefix, a newline, then the
        // recorded reason.
        assertEquals("Website Load Failed",
                ((TextView) view(R.id.errorTitle)).getText().toString());
        assertEquals("Error Reason:\nnet::ERR_NAME_NOT_RESOLVED",
                ((TextView) view(R.id.errorMessage)).getText().toString());
    }

    @Test
    public void subframeErrorsAndNoErrorLeaveThePanelHidden() {
        // A non-main-frame error must leave LoadErrorState untouched.
        reportError(false, "sub-frame");
        assertFalse(LoadErrorState.hasError);
        // A new callbacks object on the same fragment calls showLoadError directly. With hasError
        // false, the panel must stay hidden as the layout left it.
        new PageStateCallbacks((HomeWebFragment) page()).showLoadError();
        assertEquals(View.GONE, view(R.id.errorLayout).getVisibility());
    }

    private void pressBack() {
        // Both down and up are sent, because Activity handles Back on the key-up after tracking
        // the down event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackInTheWebViewWhenItCan() {
        // Gives the shadow WebView history so the page can report that it can go back.
        webView().setCanGoBack(true);
        pressBack();
        assertEquals(1, webView().getGoBackInvocations());
        // The WebView took the key, so the activity must not finish.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutWebHistoryFinishesTheActivity() {
        pressBack();
        // A new shadow WebView has no history, so Back reaches the default handling, which
        // finishes the activity.
        assertEquals(0, webView().getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openInBrowserStartsAViewIntent() {
        // openInBrowser is a static method that takes the page. The shadow activity records the
        // started intent instead of launching it.
        HomeWebFragment.openInBrowser((HomeWebFragment) page(), "https://storefront.example/terms");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://storefront.example/terms", intent.getDataString());
    }

    @Test
    public void pageNavigatorLoadsAndGoesBackInThePageWebView() {
        // Built directly on the opened page to check that its loadUrl and goBack act on that
        // page's WebView.
        BalanceWebCallbacks callbacks =
                new BalanceWebCallbacks((BalanceWebFragment) open(R.id.page_balance));
        callbacks.loadUrl("https://www.storefront.example/history.php");
        assertEquals("https://www.storefront.example/history.php", webView().getLastLoadedUrl());
        webView().setCanGoBack(true);
        callbacks.goBack();
        assertEquals(1, webView().getGoBackInvocations());
    }
}
