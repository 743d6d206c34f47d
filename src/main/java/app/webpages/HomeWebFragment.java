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
 * Hosts one WebView page with pull-to-refresh and an error panel. The public view fields stay null
 * until onCreateView runs; after that the callback objects built in onCreateView read and change them directly.
 */
public class HomeWebFragment extends Fragment implements BackNavigable {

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
     * Uri.parse does not validate its input, so a malformed string still yields an ACTION_VIEW
     * intent and is handed to startActivity unchanged.
     */
    public static void openInBrowser(HomeWebFragment fragment, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        fragment.startActivity(intent);
    }

    @Override
    public boolean canGoBack() {
        // webView is null until onCreateView has run, so back navigation is refused before then instead of
        // throwing.
        return webView != null && webView.canGoBack();
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Inflates with attachToRoot false: the container only supplies layout params, and the caller
     * attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout for Fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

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
        webView.setWebViewClient(PageWebViewClient);

        // Additional WebView configurations
        webView.getSettings().setDomStorageEnabled(true);
        // getSettings() returns the same WebSettings object each time, so calls through settings
        // and through webView.getSettings() change the same state, and the last call wins.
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
        // With true, disk files are deleted too. The cache is per application, so this also
        // empties it for the other pages' WebViews, and the first load below fetches everything
        // over the network.
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // A WebView keeps only one WebViewClient, so this replaces the client set above; from here
        // on, page events go to this instance.
        webView.setWebViewClient(new PageWebViewClient(1,this));

        // An https page in this view cannot pull in http subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // This is a static, process-wide switch, so it applies to every WebView in the app, not
        // just this one.
        WebView.setWebContentsDebuggingEnabled(false);

        // CookieManager is a process-wide singleton, so accepting cookies applies to all WebViews.
        // Third-party acceptance on the next line is set per WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Created only for their constructors' effects; the instances are not kept
        new PageWebViewClient(new PageStateCallbacks(this));
        new PageChromeClient(new FragmentAction(9, this));
        new WebViewBinder(new FragmentCommand(8, this));
        WebViewBinder.b(webView, requireContext());

        // This listener is a separate instance from the one created above, but both hold this
        // fragment, so they act on the same views.
        swipeRefreshLayout.setOnRefreshListener(new PageStateCallbacks(this));

        // Load the initial URL
        webView.loadUrl("https://storefront.example/");

        // loadUrl only starts the load, so the view is returned before the page has finished.
        return view;
    }
}
