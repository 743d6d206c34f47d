/*
 * Builds the rates screen in onCreateView in a fixed order: fill the public view fields, configure
 * the WebView, attach the page clients, create the callback objects, register pull-to-refresh, and
 * load the page last. Because the load comes last, the attached clients receive its first events.
 * canGoBack and goBack let a host route the back key into the page history. openInBrowser sends an
 * address to any app that can view it.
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
import actions.FragmentCommand;
import binder.WebViewBinder;

/**
 * Hosts the rates page in a WebView with pull-to-refresh and an error panel. The public view
 * fields are assigned in onCreateView and stay null before it runs; the callback objects use them directly.
 */
public class RatesWebFragment extends Fragment implements BackNavigable {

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
     * Uri.parse performs no validation, so whatever string is given becomes an ACTION_VIEW intent
     * handed to startActivity.
     */
    public static void openInBrowser(RatesWebFragment fragment, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException when nothing installed can view the address, and needs
        // the fragment attached to an activity.
        fragment.startActivity(intent);
    }

    @Override
    public boolean canGoBack() {
        // Guarded because webView is only assigned in onCreateView; before that, back navigation is reported
        // as unavailable.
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
        View view = inflater.inflate(R.layout.fragment_rates, container, false);

        // The callback objects read these fields with no null checks, so all lookups must be done
        // before those objects can be triggered.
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
        // A WebView holds just one WebViewClient, so this one is later replaced by the
        // setWebViewClient call further down.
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
        // true also clears disk-cached files, so the first request is served from the network
        // rather than from any entries LOAD_DEFAULT could have reused.
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Being the last client set before loadUrl, this one receives the initial load's
        // callbacks.
        webView.setWebViewClient(new PageWebViewClient(4,this));

        // The https page loaded below cannot fetch http subresources under this mode.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // A static setting that covers every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);

        // Configured ahead of loadUrl so the first response's cookies are kept; third-party
        // acceptance is a per-WebView setting, which is why webView is passed.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Created only for their constructors' effects; the instances are not kept
        new PageWebViewClient(new RatesWebCallbacks(this));
        new PageChromeClient(new FragmentAction(11, this));
        new WebViewBinder(new FragmentCommand(10, this));
        WebViewBinder.b(webView, requireContext());

        // A second callbacks instance, separate from the one passed above, is used as the refresh
        // listener; both refer to this fragment.
        swipeRefreshLayout.setOnRefreshListener(new RatesWebCallbacks(this));

        // Load the initial URL
        webView.loadUrl("https://www.storefront.example/rates.php");

        // The WebView goes on loading asynchronously after the view has been returned.
        return view;
    }
}
