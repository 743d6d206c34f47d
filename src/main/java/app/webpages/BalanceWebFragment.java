/*
 * Builds the balance screen in onCreateView in a fixed order: look up the views into the public
 * fields, configure the WebView, attach the page clients, create the callback objects, register
 * pull-to-refresh, then start the first load. Loading begins only after the clients are attached,
 * so the initial page events reach them. canGoBack and goBack let a host send the back key into
 * the page history. openInBrowser hands an address to whichever app can view it.
 */
package app.webpages;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import navigation.BackNavigable;
import webclient.PageChromeClient;
import actions.FragmentCommand;
import runnables.FragmentRunnable;
import binder.WebViewBinder;

/**
 * Hosts the balance page in a WebView with pull-to-refresh and an error panel. The public view
 * fields stay null until onCreateView runs, and the callback objects read them directly.
 */
public class BalanceWebFragment extends Fragment implements BackNavigable {

    public WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LottieAnimationView loadingAnimation;
    public LinearLayout errorLayout;
    public TextView errorTitle, errorMessage;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Uri.parse does no validation, so any string becomes an ACTION_VIEW intent that is passed to
     * startActivity as is.
     */
    public static void openInBrowser(BalanceWebFragment fragment, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app can view the address, and needs
        // the fragment to be attached to an activity.
        fragment.startActivity(intent);
    }

    @Override
    public boolean canGoBack() {
        // Before onCreateView runs, webView is null; returning false then keeps back handling from throwing.
        return webView != null && webView.canGoBack();
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout for Fragment
        View view = inflater.inflate(R.layout.fragment_balance, container, false);

        // Each lookup fills a field that the callback objects read without null checks, so all of
        // them must happen before those objects can run.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        loadingAnimation = view.findViewById(R.id.loadingAnimation);
        // Initialize error layout views
        errorLayout = view.findViewById(R.id.errorLayout);
        errorTitle = view.findViewById(R.id.errorTitle);
        errorMessage = view.findViewById(R.id.errorMessage);

        WebView webView = view.findViewById(R.id.webView);
        this.webView = webView;

		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.127 Mobile Safari/537.36");
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

		// Set up WebChromeClient and WebViewClient
		PageChromeClient PageChromeClient = new PageChromeClient(requireContext());
		webView.setWebChromeClient(PageChromeClient);
		PageWebViewClient PageWebViewClient = new PageWebViewClient(requireContext());
		// A WebView keeps a single WebViewClient, so the setWebViewClient call further down
		// replaces this one.
		webView.setWebViewClient(PageWebViewClient);

		// Additional WebView configurations
		webView.getSettings().setDomStorageEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setAllowContentAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setSaveFormData(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setEnableSmoothTransition(true);

		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Passing true also drops disk-cached files, so the first load goes to the network even
		// though LOAD_DEFAULT would otherwise reuse fresh cache entries.
		webView.clearCache(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// This is the last client set before loadUrl, so it is the one that receives the initial
		// load's events.
		webView.setWebViewClient(new PageWebViewClient(2,this));

		// Blocks any http subresource that the https page loaded below asks for.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// This is a static switch, so it applies to every WebView in the process and not only to
		// this one.
		WebView.setWebContentsDebuggingEnabled(false);

		// Set before loadUrl so the first response can store its cookies; third-party acceptance
		// is a per-WebView setting, which is why webView is passed.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Created only for their constructors' effects; the instances are not kept
        new PageWebViewClient(new BalanceWebCallbacks(this));
        new PageChromeClient(new FragmentCommand(9, this));
        new WebViewBinder(new FragmentRunnable(10, this));
        WebViewBinder.b(webView, requireContext());

        // A callbacks instance separate from the one built above serves as the refresh listener;
        // both wrap this same fragment.
        swipeRefreshLayout.setOnRefreshListener(new BalanceWebCallbacks(this));

        // Load the initial URL
		webView.loadUrl("https://www.storefront.example/mybalance.php");

		// The WebView keeps loading asynchronously after the view is returned.
		return view;
	}
}
