/*
 * Forwards the WebView's page-start, page-finish and error callbacks to the owning
 * WebViewFragment, and decides where every clicked link goes. A link whose host and port match the
 * API base URL goes to the fragment as a path plus query. Any other link goes to the external
 * browser.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports the WebView's page loads to its fragment. A link to this server's pages opens a child
 * screen (pages are fetched signed, never by the WebView itself); any other link opens the
 * browser.
 */
public class PageClient extends WebViewClient {
    public final WebViewFragment fragment;

    public PageClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.requestDidStart(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.requestDidFinish(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.requestDidFail(errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri base = Uri.parse(ApiClient.getInstance().getBaseUrl());
        Uri target = Uri.parse(url);
        if (base.getHost() != null && base.getHost().equals(target.getHost()) && base.getPort() == target.getPort()) {
            // Example: a matching link with path /a and query b=1 reaches the fragment as
            // "/a?b=1". Without a query it is just "/a". Encoded forms are kept.
            String path = target.getEncodedPath() + (target.getEncodedQuery() != null ? "?" + target.getEncodedQuery() : "");
            fragment.requestedFragmentChild(path);
        } else {
            fragment.requestedFragmentExternalBrowser(url);
        }
        // Returning true stops the WebView from loading any clicked url itself.
        return true;
    }
}
