/*
 * Load and display stages of a web view page, plus a failure state.
 */
package unnamed;

public enum WebViewState {
    wvNotLoaded, wvLoading, wvDataDownloaded, wvPreparingDisplay, wvFinishedDisplay, wvFailed
}
