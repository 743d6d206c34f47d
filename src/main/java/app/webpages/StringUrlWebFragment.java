/*
 * Builds a screen whose start address is read from the url_addmoney string resource; getString
 * throws Resources.NotFoundException if that resource is missing. onCreateView fills the public
 * view fields, configures the WebView, attaches the page clients, creates the callback objects and
 * registers pull-to-refresh before loading, so the clients see the first page's events. canGoBack
 * and goBack let a host route the back key into the page history. openInBrowser forwards an
 * address to another app.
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
import actions.FragmentAction;
import runnables.FragmentRunnable;
import binder.WebViewBinder;

/**
 * Hosts a WebView page whose start address comes from a string resource, plus pull-to-refresh and
 * an error panel. The public view fields are null until onCreateView runs.
 */
public class StringUrlWebFragment extends Fragment implements BackNavigable {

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
     * Uri.parse accepts any string without checking it, so a malformed address still becomes an
     * ACTION_VIEW intent passed to startActivity.
     */
    public static void openInBrowser(StringUrlWebFragment fragment, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException if no app can view the address; the fragment must also
        // be attached to an activity.
        fragment.startActivity(intent);
    }

    @Override
    public boolean canGoBack() {
        // webView is set only in onCreateView, so this returns false rather than throwing when called
        // earlier.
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
        View view = inflater.inflate(R.layout.fragment_string_url, container, false);

        // Every field filled here is read unchecked by the callback objects, so the lookups must
        // be complete before those objects can run.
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
		// A WebView keeps one WebViewClient at a time, so the setWebViewClient call further down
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
		// true also removes disk-cached files, so the first load comes from the network regardless
		// of the LOAD_DEFAULT cache mode.
		webView.clearCache(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// As the last client set before loadUrl, this is the one that handles the initial load's
		// events.
		webView.setWebViewClient(new PageWebViewClient(3,this));

		// If the loaded page is https, any http subresources it requests are blocked.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// Static, so it applies to every WebView in the process.
		WebView.setWebContentsDebuggingEnabled(false);

		// Set before the first request so its response can store cookies; third-party acceptance
		// is per WebView, hence the webView argument.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Created only for their constructors' effects; the instances are not kept
        new PageWebViewClient(new StringUrlWebCallbacks(this));
        new PageChromeClient(new FragmentRunnable(11, this));
        new WebViewBinder(new FragmentAction(10, this));
        WebViewBinder.b(webView, requireContext());

        // The refresh listener is another callbacks instance, separate from the one above,
        // wrapping the same fragment.
        swipeRefreshLayout.setOnRefreshListener(new StringUrlWebCallbacks(this));

        // Load the initial URL
		webView.loadUrl(getResources().getString(R.string.url_addmoney));

		// Loading carries on asynchronously after the view is returned.
		return view;
	}
}
