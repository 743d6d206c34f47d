/*
 * PageStateCallbacks implements this by calling the fragment's WebView directly.
 */
package navigator;

/** Moves a page's WebView to another address or back in its history. */
public interface PageNavigator {

    void goBack();

    void loadUrl(String url);
}
