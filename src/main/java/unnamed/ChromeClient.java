/*
 * Connects a WebView to its fragment: page load progress drives the fragment's progress bar, and
 * console lines go to the error logger.
 */
package unnamed;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress on the fragment's progress bar and logs its console.
 */
public class ChromeClient extends WebChromeClient {
    public final WebViewFragment fragment;

    public ChromeClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The fragment's progress bar may be null, in which case progress is ignored.
        if (fragment.progressBar != null) {
            fragment.progressBar.setProgress(newProgress);
            // Once progress reaches 100, the bar is hidden; nothing here shows it again.
            if (newProgress >= 100) {
                fragment.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        ErrorLogger.getInstance().logMessage("JS: " + message.message());
        // Returning true marks the message as handled, so WebView does not log it itself.
        return true;
    }
}
