/*
 * Shows one server-rendered page in a WebView and keeps the page script informed as the screen is
 * shown, hidden, resized or reloaded. loadPage fetches the page's HTML through ApiClient,
 * onResponse loads it into the WebView (or holds it if no view exists yet), and requestDidFinish
 * marks it displayed. Pause and resume requests that arrive mid-load are stamped in
 * pauseResumeTimes and replayed once loading finishes. The same fragment answers navigation
 * requests from the page and drives two reward-ad sources, reporting each ad status back to the
 * page as an AdStatus ordinal.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.maps.model.LatLngBounds;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the page's navigation and store host, the WebView key listener and the Volley listener
 * for its own page request.
 */
public class WebViewFragment extends Fragment implements StoreHost, FragmentRequestListener, View.OnKeyListener, Response.Listener<String>, Response.ErrorListener, ScreenHost {
    /**
     * Relative paths handed to ApiClient.get; onCreateOptionsMenu matches URL_MAIN exactly but
     * URL_NEWS and URL_MOB only as prefixes.
     */
    public static final String URL_NEWS = "/news/";
    public static final String URL_MAIN = "/";
    public static final String URL_MOB  = "/invite/";
    public static final String URL_TEAM  = "/team/";
    public static final String URL_FEEDBACK  = "/feedback";
    public static final String URL_GODFATHER = "/godfather";

    public static final String CRASHLYTICS_WEB_URL_KEY = "currentWebViewURL";

    /**
     * Appends the news flag to the news path: with news enabled the result is "/news/?rt=1",
     * otherwise "/news/?rt=0". Both still start with URL_NEWS, so the news menu is chosen for
     * either.
     */
    public static String getUrlNews() {
        StringBuilder sb = new StringBuilder();
        sb.append(URL_NEWS);
        sb.append("?rt=");
        sb.append(TurfWarsApplication.getInstance().isNewsEnabled() ? "1" : "0");

        return sb.toString();
    }
    
    /**
     * Only the ordinal reaches the page, through setFlurryAdStatus and setTapjoyAdStatus: tasNone
     * is 0, tasViewing is 6, tasDisabled is 8. Reordering or inserting constants changes the
     * numbers the page script receives.
     */
    public enum AdStatus {
        tasNone,
        tasLoading,
        tasAdsAvailable,
        tasAdsUnavailable,
        tasError,
        tasNotAllowed,
        tasViewing,
        tasRewardCollected,
        tasDisabled
    }
    
    /**
     * resumeWebView pushes a fragment each time it re-shows a finished page, and setStatusJSON
     * pops every entry. A fragment resumed twice before the status arrives sits here twice and is
     * notified twice. Entries stay referenced until setStatusJSON runs.
     */
    public static final Stack<WebViewFragment> pendingResumes = new Stack<>();
    
    /**
     * Stamped by requestDidFinish; null means no finished load yet, which makes the next resume of
     * a finished page reload it.
     */
    public Date                   lastLoadTime       = null;    
    public WebView                webView;    
    public int                    tabIndex;
    public ProgressBar            progressBar;
    public String                 currentUrl;
    public TJPlacement            tapjoyPlacement    = null;
    public VideoAd                rewardAd;
    public LinearLayout           errorBox;    
        
    /**
     * Normal progress is wvNotLoaded, then wvLoading in loadPage, then wvDataDownloaded and
     * wvPreparingDisplay in onResponse, then wvFinishedDisplay in requestDidFinish. cancelLoading
     * and requestDidFail set wvFailed, and resetState goes back to wvNotLoaded.
     */
    public WebViewState loadState    = WebViewState.wvNotLoaded;
    /**
     * Lets pauseWebView run the disappeared script and webView.onPause once per showing;
     * resumeWebView and requestDidFinish set it again.
     */
    public boolean      pageDisplayed = false;
    
    public ErrorLogger            logger = ErrorLogger.getInstance();
       
    /**
     * Keys "p" and "r" hold the millisecond time of a pause or resume that arrived while the page
     * was not finished, with 0 meaning none. requestDidFinish unboxes both values, so the keys
     * must exist; loadPage puts them through resetState before any request starts.
     */
    public final HashMap<String,Long> pauseResumeTimes = new HashMap<>(2);
    
    /**
     * Response body that arrived while webView was null; resumeWebView loads it when the state is
     * wvDataDownloaded.
     */
    public String pendingData = null;
    /**
     * When true, pauseWebView returns at once and resumeWebView never reloads on the timer.
     * newInstance always stores false, so only a different saved value can set it.
     */
    public boolean loadAlone  = false;
    
    /**
     * Tags every page request from loadPage so that cancelLoading can cancel this fragment's
     * requests with cancelAll.
     */
    public final String fragmentTag = "wvfrag_"+hashCode();
    
    /**
     * Uses the same "curl" and "alon" keys that onSaveInstanceState writes, so onCreate can read
     * the URL from either bundle.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();        
        Bundle args = new Bundle();
        args.putString("curl", url);
        args.putBoolean("alon", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each queued page has already been told screenAppeared(false) by resumeWebView; this second
     * call passes the status JSON.
     */
    public static void setStatusJSON(JSONObject json) {
        // resume anybody waiting on our status
        while(WebViewFragment.pendingResumes.size() > 0) {
            WebViewFragment frag = WebViewFragment.pendingResumes.pop();
            
            String dlog = "STATUS RE-RESUMING "+frag.currentUrl;
            
            frag.notifyScreenAppeared(json);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved state wins over the creation arguments, so a recreated fragment keeps a URL
        // changed later by setCurrentUrl.
        if(savedInstanceState != null) {
            currentUrl = savedInstanceState.getString("curl");
            loadAlone  = savedInstanceState.getBoolean("alon");
            
        } else {
            Bundle args = getArguments();
            if(args != null) {
                currentUrl = args.getString("curl");
                loadAlone  = args.getBoolean("alon");
            } else {
                // Processing goes on with a null currentUrl; loadPage then sends no request,
                // because it needs a non-null URL.
                logger.logException(new NullPointerException("WebViewFragment arguments were NULL!!"));
            }
        }
        
        // The view does not exist yet, so the progress bar is skipped, and a response arriving
        // before onCreateView is kept in pendingData.
        loadPage();
    }
    
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the view is rebuilt on the same instance, the old WebView is destroyed and its held
        // data is dropped before the new layout is inflated.
        if(webView != null) {                
            webView.destroy();
            pendingData = null;
        }
        
        View view = inflater.inflate(R.layout.activity_webview, container, false);        
        webView     = (WebView)  view.findViewById(R.id.activity_main_webview);        
        progressBar = (ProgressBar) view.findViewById(R.id.webview_progressBar);
        errorBox    = (LinearLayout) view.findViewById(R.id.webview_error_box);

        if(TurfWarsApplication.isDebuggable()) {
            // on debug clear the cache, otherwise things will likely be a bit stale
            webView.clearCache(true);
        }
        
        webView.setBackgroundColor(Color.TRANSPARENT);
        
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        
        // Remote debugging of page contents is turned on only in debuggable builds, and only on
        // KitKat or later where the call exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TurfWarsApplication.isDebuggable()) {            
            WebView.setWebContentsDebuggingEnabled(true);
        }
        
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);

        // The user agent comes from the session's device info, so page loads in the WebView send
        // the same agent string.
        UserSession authMgr = UserSession.getInstance();        
        settings.setUserAgentString(authMgr.deviceInfo.userAgent);

        settings.setSupportZoom(false);        
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }
        
        settings.setUseWideViewPort(false);

        // The page client and chrome client get this fragment as their host, and the bridge is
        // exposed under "android", the name pauseWebView calls as
        // android.onWebViewScreenDisappeared.
        PageClient page = new PageClient(this);
        webView.setWebViewClient(page);
        
        ChromeClient chrome = new ChromeClient(this);
        webView.setWebChromeClient(chrome);
        webView.setOnKeyListener(this);
        
        JsBridge jsBridge = new JsBridge(this);
        webView.addJavascriptInterface(jsBridge, "android");
               
        setHasOptionsMenu(true);        
        // Shows the bar only if the request started in onCreate is still waiting for its response.
        progressBar.setVisibility(loadState == WebViewState.wvLoading ? View.VISIBLE : View.GONE);
        
        return view;
    }

    @Override
    public void onDestroy() {        
        super.onDestroy();        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Returning to wvNotLoaded means the resumeWebView that follows a rebuilt view sends a
        // fresh request.
        resetState();
    }

    @Override
    public void onDetach() {
        // Clients and the JS interface are removed before destroy, and webView is set to null so
        // that later requestDidFinish, onResponse and evaluateScripts calls take their null
        // branches.
        if(webView != null) {
            webView.removeAllViews();
            webView.setWebChromeClient(null);
            webView.removeJavascriptInterface("android");            
            webView.destroy();
            webView = null;
        }
        
        super.onDetach();
    }
       
    /**
     * Acts only in wvLoading, the window between the ApiClient request and its response. It leaves
     * the state at wvFailed, so a later resumeWebView reloads, and it clears both stamps.
     */
    public final void cancelLoading() {
        // look for an in-progress request, cancel any in-flight web api requests
        if(loadState == WebViewState.wvLoading) {
            ApiClient.getInstance().cancelAll(fragmentTag);
            if(webView != null) {
                // we already have a webview, so just cancel its load
                webView.stopLoading();
            }
            
            loadState = WebViewState.wvFailed;
            resetTimes();
        }
    }
    
    /**
     * Maps the failure code to a message in the error box: 0 gives the timeout text, -2 the
     * interrupted text, 500 and 408 their own texts, 404 the generic HTTP text formatted with 404,
     * and any other negative code the misc text formatted with the message.
     */
    public final void showConnectionError(int result, String message) {
        Application app = TurfWarsApplication.getInstance();
        String errMessage = null;

        // For 401 and 403 only a check-in is started and the error box stays hidden; 503 does the
        // same but returns early.
        if(result == 403 || result == 401) {
            // unauthorized, retry check-in
            UserSession authMgr = UserSession.getInstance();
            authMgr.performCheckin(false);
            
        } else {
            if(result == 0) {
                errMessage = app.getResources().getString(R.string.webview_connerr_timeout);
                
            } else if(result == -2) {
                errMessage = app.getResources().getString(R.string.webview_connerr_interrupted);
                
            } else if(result == 503) {
                // our server is down, re-checkin
                UserSession authMgr = UserSession.getInstance();
                authMgr.performCheckin(false);
                return;
            
            } else if(result == 500) { 
                errMessage = app.getResources().getString(R.string.webview_connerr_http500);
                
            } else if(result == 408) {
                errMessage = app.getResources().getString(R.string.webview_connerr_http408);
                
            } else if(result > 0) {
                errMessage = String.format(Locale.US, app.getResources().getString(R.string.webview_connerr_httpother), result);
                
            } else {
                errMessage = String.format(Locale.US, app.getResources().getString(R.string.webview_connerr_misc), message);
            }
        
            TextView errText = (TextView) errorBox.findViewById(R.id.webview_error_text);
            Button retryButton = (Button) errorBox.findViewById(R.id.webview_error_retry_button);
            errText.setText(errMessage);
                    
            retryButton.setVisibility(View.VISIBLE);                    
            // Retry hides the box and runs loadPage again, which cancels, resets and reissues the
            // request.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getErrorBox(WebViewFragment.this).setVisibility(View.GONE);
                    loadPage();
                }
            });

            errorBox.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Static accessor so the anonymous retry listener can reach the error box.
     */
    public static LinearLayout getErrorBox(WebViewFragment frag) {
        return frag.errorBox;
    }
    
    public String getCurrentUri() {
        return currentUrl;
    }
    
    public int getTabIndex() {
        return tabIndex;
    }
        
    /**
     * Cancels any running request and clears all state first, then sends a new request only when
     * the session is OK, the account status is not uaNo and a URL is set. Otherwise it stays at
     * wvNotLoaded with no request, and the next resumeWebView tries again.
     */
    public void loadPage() {
        String dlog = "LOAD URL!! "+currentUrl;
        
        cancelLoading();        
        resetState();
        
        UserSession authMgr = UserSession.getInstance();
                
        if(authMgr.sessionState == SessionState.ssOK &&
           authMgr.accountStatus != AccountStatus.uaNo &&
           currentUrl != null) {
            loadState = WebViewState.wvLoading;

            setActionbarTitle();
            
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            
            // Any URL containing "godfather", such as URL_GODFATHER, sets up both ad sources; the
            // Google reward ad only when ads are not disabled, with its first status taken from
            // setAwaiting(false).
            if(currentUrl.contains("godfather")) {
                 initTapjoyAd();

                 if(!TurfWarsApplication.getInstance().isAdsDisabled()) {
                     // google reward ad
                     String adUnitId = TurfWarsApplication.isDebuggable() ? "ca-app-pub-3940256099942544/5224354917" : "ca-app-pub-0000000000000000/0000000000";
                     // After the base handling, each of the three events is forwarded to
                     // setFlurryAdStatus through the static helper.
                     rewardAd = new VideoAd(getActivity(), adUnitId, this, new VideoAdListener() {                         
                         @Override
                         public void onNotAllowed() {
                             super.onNotAllowed();
                             applyFlurryStatus(WebViewFragment.this, AdStatus.tasNotAllowed);
                         }
 
                         @Override
                         public void onError(if_ err) {
                             String dlog = "GoogleVideoAd failed to open: "+err.c();
                             super.onError(err);
                             applyFlurryStatus(WebViewFragment.this, AdStatus.tasError);
                         }
 
                         @Override
                         public void onViewing() {
                             super.onViewing();
                             applyFlurryStatus(WebViewFragment.this, AdStatus.tasViewing);
                         }
                     });
                     setFlurryAdStatus(rewardAd.setAwaiting(false));
                 }
            }
            
            // The screen is recorded for analytics before the request goes out, so a failed load
            // is still tracked.
            trackScreen(currentUrl);
                        
            // This fragment is both the success and the error listener, so the result comes back
            // through onResponse or onErrorResponse.
            ApiClient.getInstance().get(currentUrl, null, fragmentTag, this, this);
        }
    }
    
    /**
     * Static helpers let the anonymous ad listeners set this fragment's status.
     */
    public static void applyFlurryStatus(WebViewFragment frag, AdStatus status) {
        frag.setFlurryAdStatus(status);
    }
        
    public static void applyTapjoyStatus(WebViewFragment frag, AdStatus status) {
        frag.setTapjoyAdStatus(status);
    }
    
    /**
     * Does nothing when ads are disabled. If Tapjoy is connected, it either reports tasNotAllowed
     * or builds a placement and requests content. If not connected, it reports tasError and shows
     * a dialog.
     */
    public final void initTapjoyAd() {
        TurfWarsApplication app = TurfWarsApplication.getInstance();
        if(!app.isAdsDisabled()) {            
            if(app.isTapjoyConnected()) {
                UserSession authMgr = UserSession.getInstance();
                // An ad-status date in the future blocks offers; a null or past date allows a new
                // placement.
                if(authMgr.getAdStatusDate() != null && authMgr.getAdStatusDate().after(new Date())) {
                    setTapjoyAdStatus(AdStatus.tasNotAllowed);
                
                } else {        
                    // A successful request first reports tasAdsUnavailable, and onContentReady
                    // later raises it to tasAdsAvailable. A dismissed offer reports tasNotAllowed.
                    tapjoyPlacement = new TJPlacement(TurfWarsApplication.getInstance().getApplicationContext(), "DonOfferWall", new TJPlacementListener() {
                        @Override
                        public void onRequestSuccess(TJPlacement tjp) {
                            applyTapjoyStatus(WebViewFragment.this, AdStatus.tasAdsUnavailable);
                        }
                    
                        @Override
                        public void onRequestFailure(TJPlacement tjp, TJError tjError) {
                            applyTapjoyStatus(WebViewFragment.this, AdStatus.tasError);
                        }
                    
                        @Override
                        public void onContentReady(TJPlacement tjp) {
                            applyTapjoyStatus(WebViewFragment.this, AdStatus.tasAdsAvailable);
                        }
                    
                        @Override
                        public void onContentShow(TJPlacement tjp) {
                            applyTapjoyStatus(WebViewFragment.this, AdStatus.tasViewing);
                        }
                    
                        @Override
                        public void onContentDismiss(TJPlacement tjp) {
                            applyTapjoyStatus(WebViewFragment.this, AdStatus.tasNotAllowed);
                        }
                    
                        @Override
                        public void onPurchaseRequest(TJPlacement tjp, TJActionRequest tjActionReq, String s) {
        
                        }

                        @Override
                        public void onRewardRequest(TJPlacement tjp, TJActionRequest tjActionReq, String s, int i) {
        
                        }

                        @Override
                        public void onClick(TJPlacement tjp) {

                        }
                    });

                    // Content is requested only when the SDK reports a connection; otherwise the
                    // placement exists without content, and requestedFragmentTapjoyAd calls
                    // initTapjoyAd again.
                    if(Tapjoy.isConnected()) {
                        setTapjoyAdStatus(AdStatus.tasLoading);                        
                        tapjoyPlacement.requestContent();
                    }
                }
                
            } else {
                // tapjoy isn't available
                setTapjoyAdStatus(AdStatus.tasError);
                
                // Pressing OK sends tasError to the page again before closing the dialog.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
                dialog.setTitle("Tapjoy is Unavailable");
                dialog.setMessage("Unable to initialize Tapjoy – please try fully closing Turf Wars and reopening, and trying again.");
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {                    
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        applyTapjoyStatus(WebViewFragment.this, AdStatus.tasError);
                        dialog.dismiss();
                    }                    
                });
                dialog.show();
            }            
        } // fi ads disabled
    }
    
    /**
     * Builds the screen name from the URL path. For example "/team/42/members" becomes
     * "/team/members" and then "vc_team_members", "/" becomes "/index" and then "vc_index", and
     * "/news/?rt=1" becomes "vc_news_".
     */
    public final void trackScreen(String uri) {
        Uri u = Uri.parse(uri);        
        String path = u.getPath();
        
        if(path != null) {
            // strip out numeric path segments
            path = path.replaceAll("/\\d+", "");
            
            if(path.length() == 1) {
                path = "/index";
            }
            
            path = String.format("vc%s", path.replace('/', '_'));
            
            // Emulator runs build the name but do not report it.
            if(!TurfWarsApplication.isEmulator()) {
                TurfWarsApplication.getInstance().getAnalytics().setCurrentScreen(getActivity(), path, getClass().getName());                    
            }     
            
            String dlog = "************VIEW PATHs: "+u.getPath()+"->"+path;
        }        
    }
    
    /**
     * Zero in both stamps means no pause or resume is waiting to be replayed.
     */
    public final void resetTimes() {
        pauseResumeTimes.put("p", (long)0);
        pauseResumeTimes.put("r", (long)0);
    }                
    
    /**
     * Does nothing without a URL and a view. Otherwise it acts on the load state: it re-shows or
     * reloads a finished page, reloads a failed or unloaded one, or loads data held while the view
     * was missing.
     */
    public void resumeWebView() {
        if(currentUrl != null && webView != null) {
            String dbg = "resumeWebView() OK for URL: "+currentUrl+", state "+loadState.toString();
            
            webView.onResume();
            // A finished page is reloaded unless loadAlone is set, and only when there is no
            // lastLoadTime or at least 120000 ms have passed. A page last loaded 90 s ago is
            // re-shown, while one loaded 130 s ago is fetched again.
            if(loadState == WebViewState.wvFinishedDisplay) {
                // check if we're past the refresh timer
                if(!loadAlone && 
                   (lastLoadTime == null || (new Date().getTime() - lastLoadTime.getTime() >= 120000L))) {                    
                    // RELOAD ON RESUME
                    loadPage();
                    // Stamped after loadPage, whose resetState clears the stamps, so
                    // requestDidFinish replays the resume.
                    pauseResumeTimes.put("r", System.currentTimeMillis());
                    
                } else {
                    // The re-show path tells the page it appeared, with no status yet, queues it
                    // for setStatusJSON and sends a resize after 250 ms.
                    pageDisplayed = true;
                    
                    setActionbarTitle();                    
                    notifyScreenAppeared(null);
                    
                    // queue this page to be notified again when the status arrives
                    pendingResumes.push(this);
                    
                    notifyScreenResized();
                }
                
            } else if(loadState == WebViewState.wvFailed || loadState == WebViewState.wvNotLoaded) {
                // The resume stamp is written after loadPage has zeroed the stamps, so
                // requestDidFinish calls resumeWebView again when this load ends.
                loadPage();                
                pauseResumeTimes.put("r", System.currentTimeMillis());
            
            } else if(loadState == WebViewState.wvDataDownloaded) {
                // Reached when the response arrived with no view. The held body is loaded with the
                // same base URL that onResponse uses, and the stamp makes requestDidFinish replay
                // the resume.
                logger.logException(new IllegalStateException("Pending data present for url '"+currentUrl+"'"));
                
                pauseResumeTimes.put("r", System.currentTimeMillis());
                
                String baseUrl = OAuthStringRequest.resolveUrl(currentUrl);                
                webView.loadDataWithBaseURL(baseUrl, pendingData, "text/html", "UTF-8", baseUrl);
                
                // null out the pending data
                pendingData = null;
            }
                        
        } else {
            // Records why the resume was skipped: the URL, whether the view exists, and whether
            // the fragment is visible.
            logger.logMessage(new StringBuilder().append("resumeWebView() bailing for URL: ").append(currentUrl).append(", webview is ").append(webView == null ? "NULL" : "ok").append(", visible? ").append(isVisible()).toString());
        }
    }    
    
    /**
     * Returns to a fresh, unloaded state with no held data and no pending stamps.
     */
    public final void resetState() {
        loadState = WebViewState.wvNotLoaded;
        pageDisplayed = false;
        pendingData   = null;
        
        resetTimes();
        wsNotReady();
    }
    
    @Override
    public void requestDidFail(int result, String message, String urlfailed) {
        // Marks the load failed, so a later resumeWebView reloads, and shows the error box for the
        // code.
        loadState = WebViewState.wvFailed;
        progressBar.setVisibility(View.GONE);
        showConnectionError(result, message);
    }

    @Override
    public void requestDidStart(WebView view, String url) {
        // Only signals not-ready; the load state is left as it is.
        wsNotReady();        
    }

    @Override
    public void requestDidFinish(WebView view, String url) {        
        progressBar.setVisibility(View.GONE);
        
        if(webView == null) {
            // the fragment or activity died while the webview was loading, bail now
            resetState();
            return;
        }
        
        // Starts the 120000 ms window that resumeWebView checks before reloading.
        lastLoadTime = new Date();        
        loadState = WebViewState.wvFinishedDisplay;
        pageDisplayed = true;
        setActionbarTitle();

        // escape the curly braces so the URL parses as a URI
        try {
            String fixedUrl = webView.getUrl();
            // For example "/a?x={1}" becomes "/a?x=%7B1%7D" before the URI is built; a parse
            // failure is only logged.
            fixedUrl = fixedUrl.replace("{", "%7B");
            fixedUrl = fixedUrl.replace("}", "%7D");
            URI uri = new URI(fixedUrl);
            ApiClient.getInstance().pageLoaded(uri);
        } catch(URISyntaxException err) {
            logger.logException(err);
        }
        
        // If the fragment was hidden mid-load (p 5000, r 0), pauseWebView now finds the page
        // finished and runs the disappeared path. If it was shown mid-load, resumeWebView takes
        // the re-show path because lastLoadTime was just stamped. Equal stamps, such as both 0,
        // replay nothing.
        long pauseTime = pauseResumeTimes.get("p"), resumeTime = pauseResumeTimes.get("r");                
        if(pauseTime > resumeTime) {
            // hopped off the fragment while loading, handle now
            pauseWebView();
        
        } else if(resumeTime > pauseTime) {
            // return to the fragment while loading, handle now
            resumeWebView();
        }

        resetTimes();
        
        wsReady();
    }

    @Override
    public void willShow() {
        resumeWebView();
    }

    @Override
    public void willHide() {
        pauseWebView();
    }

    /**
     * Runs cancelLoading first, so a page still in wvLoading becomes wvFailed and is reloaded on
     * the next resume.
     */
    public final void pauseWebView() {
        if(loadAlone)
            return;
        
        cancelLoading();
        // A finished, displayed page is told it disappeared and its WebView is paused; a finished
        // page not yet displayed is left alone and gets no stamp.
        if(webView != null && currentUrl != null && loadState == WebViewState.wvFinishedDisplay) {
            if(!pageDisplayed) {
                // the page hasn't been displayed yet
                return;
            }
            
            pageDisplayed = false;
            
            evaluateScripts(new String[] { "android.onWebViewScreenDisappeared(MAIN_APP.screenDisappeared())" });
            webView.onPause();
            
        } else {
            // Any other state records the pause so that requestDidFinish can replay it once the
            // load completes.
            pauseResumeTimes.put("p",System.currentTimeMillis());
        }
    }

    /**
     * Reads the required "type" and "data" fields and the optional "subtype" (default ""), carries
     * out the action, then reports any callback name back to the page. Unknown types do nothing
     * but still echo their callback.
     */
    public void processClientAction(JSONObject action) {
        try {
            String type = action.getString("type");
            String subtype = action.optString("subtype", "");            
            JSONObject data = action.getJSONObject("data");
            
            String dlog = this.getClass().toString()+" Process ACTION: "+action.toString();
            
            switch(type) {
                case "sound":
                    if(subtype.equals("play")) {
                        final String sound = data.getString("sound");
                        dlog = "GOT SOUND "+sound;
                        
                        // Only the "vib" sound has an effect: a 250 ms vibration posted to the
                        // main thread, and only if the device has a vibrator.
                        if(sound.equals("vib")) {                            
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Vibrator vib = (Vibrator) TurfWarsApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                                    if(vib != null && vib.hasVibrator()) {
                                        vib.vibrate(250);
                                    }
                                }
                            });                            
                        }
                    }
                    break;                    

                case "clog":
                    // Only builds the log text; nothing else happens.
                    dlog = "JSLOG: “"+data.getString("msg")+"”";
                    break;
                
                case "loc":
                    if(subtype.equals("fetch")) {
                        // force a location fetch cycle
                        TurfWarsApplication app = TurfWarsApplication.getInstance();
                        // Updates are stopped before a new request so that a fresh location fetch
                        // cycle starts.
                        app.getLocationManager().stopUpdates(); app.getLocationManager().requestLocation();                    
                    }
                    break;
            }
            
            // Any callback other than the literal "NONE" is echoed on the main thread, with
            // backslashes and quotes escaped: a'b becomes MAIN_APP.clientActionTriggered('a\'b').
            final String callback = action.optString("callback", "NONE");
            if(!callback.equals("NONE")) {                
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {                      
                        String[] scripts = new String[]{String.format("MAIN_APP.clientActionTriggered('%s')", callback.replace("\\", "\\\\").replace("'", "\\'"))};                        
                        evaluateScripts(scripts);
                    }
                });
            }
                    
        } catch(JSONException err) {
            // A missing "type" or "data" field lands here, so no callback is echoed.
            logger.logException(err);
            err.printStackTrace();
        }
    }    
    
    @Override
    public void onResponse(String response) {
        String dlog = "GOT WEB RESPONSE of length "+(response != null ? response.length() : "NULL")+" FOR URL "+currentUrl;
        
        // The response is marked downloaded first, so that if the view is missing, resumeWebView
        // finds wvDataDownloaded and loads pendingData.
        loadState = WebViewState.wvDataDownloaded;
        
        if(webView == null) {
            pendingData = response;
            return;
        }
        
        // The body is loaded with the resolved URL as both base and history URL; requestDidFinish
        // moves the state to wvFinishedDisplay.
        loadState = WebViewState.wvPreparingDisplay;
        
        String baseUrl = OAuthStringRequest.resolveUrl(currentUrl);
        webView.loadDataWithBaseURL(baseUrl, response, "text/html", "UTF-8", baseUrl);
    }    

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without an HTTP response the code comes from ApiClient.getErrorCode; with one, the HTTP
        // status code is used.
        if(error.networkResponse == null) {
            int code = ApiClient.getErrorCode(error);
            String dlog = "GOT FAILURE: "+error.getMessage();
            requestDidFail(code, error.getMessage(), currentUrl);
            
        } else {
            String dlog = "GOT FAILURE: "+error.networkResponse.statusCode+":"+error.getMessage();
            requestDidFail(error.networkResponse.statusCode, error.getMessage(), currentUrl);
        }
    }
    
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only a back-key press is consumed, and only while attached to an activity; everything
        // else returns false so the WebView handles it.
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Activity a = getActivity();
                    if(a != null) {
                        a.onBackPressed();
                        return true;
                    }
            }
        }
        
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {        
        // Hidden fragments leave the menu alone; visible ones clear it and inflate the menu
        // matching their URL, or none.
        if(!isVisible()) {
            return;
        }
        
        menu.clear();
        
        if(currentUrl != null) {            
            if(currentUrl.equals(URL_MAIN)) {
                inflater.inflate(R.menu.webview_home_screen, menu);                
                
            } else if(currentUrl.startsWith(URL_NEWS)) {
                inflater.inflate(R.menu.webview_news_screen, menu);                
                
            } else if(currentUrl.startsWith(URL_MOB)) {
                inflater.inflate(R.menu.webview_invite_screen, menu);
            } // fi 
            
        } // fi
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        // Invite, feedback and settings push a new screen; settings and news refresh also refresh
        // the socket and reload the WebView. Unknown items go to the superclass.
        Fragment tmpFragment;
        String tag = null;
        boolean doRefresh = false;
        MainActivity mainActivity = (MainActivity) getActivity();

        // Handle item selection
        switch (item.getItemId()) {            
            case R.id.webview_actionbar_menu_invite_friends:
                tmpFragment = new ContactsFragment();
                tag = "contacts";
                break;
                
            case R.id.webview_actionbar_menu_feedback:
                tmpFragment = WebViewFragment.newInstance(URL_FEEDBACK);                        
                tag = "feedback";
                break;                                                                              
            
            case R.id.action_settings:
                tmpFragment = new SettingsFragment();
                doRefresh = true;
                tag = "settings";
                break;
                
            case R.id.webview_actionbar_menu_news_refresh:
                doRefresh = true;
                tmpFragment = null;
                break;                
                
            default:
                return super.onOptionsItemSelected(item);            
        }
        
        if(tmpFragment != null) {
            mainActivity.getScreenManager().pushFragment(tmpFragment, tag);
        }
        
        if(doRefresh) {
            SocketManager.getInstance().refresh(true, true);
            webView.reload();
        }
        
        return true;
    }

    /**
     * Always reports that back navigation is allowed.
     */
    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Tells the page script the app went inactive; the matching resume call below tells it the app
     * is active again.
     */
    @Override
    public void activityPaused() {
        String[] scripts = new String[]{"MAIN_APP.appBecameInactive()"};
        evaluateScripts(scripts);
    }

    @Override
    public void activityResumed() {
        String[] scripts = new String[]{"MAIN_APP.appBecameActive()"};
        evaluateScripts(scripts);
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause, and resumed only after
        // super.onResume.
        pauseWebView();
        
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that newInstance uses for its arguments.
        outState.putString("curl", currentUrl);
        outState.putBoolean("alon",loadAlone);
        
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(int level) {
        String dlog = "TRIM MEMORY LEVEL "+level;
        
        // freeMemory is called only on releases before KitKat.
        if(webView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.freeMemory();
        }
        
        super.onTrimMemory(level);
    }
    
    @Override
    public void setActionbarTitle() {
        // getActivity is used only while attached and shown (a hidden tab's page finishing must
        // not retitle the bar). The title is set only when it differs from the current one.
        if(!isAdded() || isHidden()) {
            return;
        }
        
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar == null) {
            return;
        }
        
        String titleString;
        // A finished page uses its own document title, a failed load shows "Error", and every
        // other state shows "Loading...".
        switch(loadState) {

            case wvFinishedDisplay:
                titleString = webView.getTitle();
                break;

            case wvFailed:
                titleString = "Error";
                break;

            default:
                titleString = "Loading...";
                break;
        }

        // contentEquals compares the text of the current CharSequence title, whatever its type.
        if((actionBar.getTitle() == null || !titleString.contentEquals(actionBar.getTitle()))) {
            actionBar.setTitle(titleString);
        }
    }

    @Override
    public void adSuccessfullyLoaded() {
        setFlurryAdStatus(AdStatus.tasAdsAvailable);
        if(rewardAd != null && rewardAd.ad != null && rewardAd.awaiting) {
            setFlurryAdStatus(AdStatus.tasViewing);
            rewardAd.ad.show(getActivity(), new RewardCallback() {
                @Override
                public void onReward(RewardItem rewardItem) {
                    onFlurryReward(WebViewFragment.this, rewardItem);
                }
            });
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        // Code 3 reports tasAdsUnavailable and every other code reports tasError; the dialog
        // appears only when the user was waiting for this ad.
        int titleId;
        int bodyId;

        String dlog = "GoogleVideoAd Failed with error #"+errorCode;
        AdStatus stat = AdStatus.tasError;
        switch(errorCode) {
            // invalid request
            case 1:
                titleId = R.string.webview_ad_error_invalid_request_title;
                bodyId  = R.string.webview_ad_error_invalid_request_body;
                break;

            // network error
            case 2:
                titleId = R.string.webview_ad_error_network_title;
                bodyId  = R.string.webview_ad_error_network_body;
                break;

            // no fill
            case 3:
                titleId = R.string.webview_ad_error_fetch_title;
                bodyId  = R.string.webview_ad_error_fetch_body;
                stat = AdStatus.tasAdsUnavailable;
                break;

            default:
                titleId = R.string.webview_ad_error_other_title;
                bodyId  = R.string.webview_ad_error_other_body;
                break;
        }
        setFlurryAdStatus(stat);

        // Clearing awaiting limits the dialog to one per request. Retry calls
        // requestedFragmentFlurryAd, which reads neither argument and either shows a loaded ad or
        // sets awaiting again.
        if(rewardAd != null && rewardAd.awaiting) {
            rewardAd.awaiting = false;

            Activity activity = getActivity();
            if(activity != null) {
                final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK).create();
                dialog.setTitle(titleId);
                dialog.setMessage(activity.getString(bodyId));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() { 
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        requestedFragmentFlurryAd("GODFATHER_LIST_NEW", new JSONObject());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public String toString() {
        return this.getClass().toString()+": "+currentUrl;
    }
    
    /**
     * Readiness hooks called by resetState, requestDidStart and requestDidFinish; both bodies are
     * empty.
     */
    public void wsReady() {
        // noop
    }
    
    public void wsNotReady() {
        // noop
    }
    
    /**
     * The Handler uses the calling thread's looper and fires once, after 250 ms.
     */
    public final void notifyScreenResized() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                evaluateScripts(new String[] { "MAIN_APP.screenResized()" });
            }
        }, 250);        
    }
    
    /**
     * A null action gives MAIN_APP.screenAppeared(false); otherwise the JSON text is placed
     * directly as the argument.
     */
    public final void notifyScreenAppeared(JSONObject action) {
        String dlog = "WEBVIEW APPEARED "+currentUrl;
        
        if(webView == null) {
            return;
        }
        
        evaluateScripts(new String[] { String.format(Locale.US,"MAIN_APP.screenAppeared(%s)", (action == null ? "false" : action.toString())) });
    }
    
    /**
     * Joins and terminates the scripts, so {"a()","b()"} becomes "a();b();". It uses
     * evaluateJavascript from KitKat on and a javascript: URL before that.
     */
    public void evaluateScripts(String[] scripts) {
        if(webView == null) {
            return;
        }
        
        final String script = TextUtils.join(";", scripts)+";";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    String dlog = "EVAL JS on "+currentUrl+": "+script+", result: "+s;
                }
            });

        } else {
            webView.loadUrl("javascript:"+script);                
        }
    }
    
    /**
     * Stores the URL as a logger key so that later error reports include the page shown.
     */
    public final void setCurrentUrl(String url) {
        currentUrl = url;
        ErrorLogger.getInstance().setKey(CRASHLYTICS_WEB_URL_KEY, currentUrl);
    }
    
    /**
     * Opens the URL in a new fragment pushed on top of this one.
     */
    @Override
    public void requestedFragmentChild(String url) {
        MainActivity act = (MainActivity) getActivity();        
        WebViewFragment frag = WebViewFragment.newInstance(url);
        act.getScreenManager().pushFragment(frag, null);
    }
    
    /**
     * Loads the new URL in place; setCurrentUrl also updates the logger key.
     */
    @Override
    public void requestedFragmentSame(String url) {
        setCurrentUrl(url);
        loadPage();
    }
    
    /**
     * Pops the current screen; the URL argument is not read.
     */
    @Override
    public void requestedFragmentParent(String url) {
        MainActivity act = (MainActivity) getActivity();
        act.getScreenManager().popFragment();
    }
    
    @Override
    public void requestedFragmentContacts() {
        MainActivity act = (MainActivity) getActivity();        
        ContactsFragment frag = new ContactsFragment();
        act.getScreenManager().pushFragment(frag, "contacts");
    }
    
    /**
     * The map is moved before tab 2 is attached and selected.
     */
    @Override
    public void requestedFragmentMap(final LatLngBounds bounds, final long turfId) {
        MainActivity act = (MainActivity) getActivity();
        
        // do the move first
        if(bounds != null) {
            MapFragment.getInstance().moveToBounds(bounds, turfId);
        }
        
        act.getScreenManager().attachTab(2, null);
        act.getScreenManager().selectTab(2);
    }
    
    /**
     * Pushes a new store screen; the offset argument is not read.
     */
    @Override
    public void requestedFragmentStore(String offset) {
        MainActivity act = (MainActivity) getActivity();        
        StoreFragment frag = new StoreFragment();
        act.getScreenManager().pushFragment(frag,"store");        
    }
    
    public static void onFlurryReward(WebViewFragment frag, RewardItem reward) {
        frag.grantReward(reward);
    }
    
    /**
     * Reports the reward to the page, then posts its type and amount with tag "googlereward" and
     * no listeners, so the response is not handled here.
     */
    public final void grantReward(RewardItem reward) {
        String dlog = "GoogleVideoAd Rewarded with type '"+reward.getType()+"', amount: "+reward.getAmount();
        setFlurryAdStatus(AdStatus.tasRewardCollected);
        
        final HashMap<String,String> data = new HashMap<>();
        data.put("type", reward.getType());
        data.put("amount", String.valueOf(reward.getAmount()));
        
        ApiClient.getInstance().post("/api/flurry/reward", data, "googlereward", null, null);
    }
    
    /**
     * The ordinal is formatted as the first argument: tasViewing gives "setAdStatus(6,
     * rewardLaunchButtonFlurry)", with the second argument written unquoted as a script name.
     * Posting to the main looper runs evaluateScripts on the UI thread whichever thread reported
     * the status.
     */
    public final void setFlurryAdStatus(AdStatus status) {
        final String script = String.format(Locale.US, "setAdStatus(%d, %s)", status.ordinal(), "rewardLaunchButtonFlurry");
        if(webView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    evaluateScripts(new String[]{script});
                }
            });
        }        
    }
    
    /**
     * Same as setFlurryAdStatus but targets rewardLaunchButtonTapjoy.
     */
    public final void setTapjoyAdStatus(AdStatus status) {
        final String script = String.format(Locale.US, "setAdStatus(%d, %s)", status.ordinal(), "rewardLaunchButtonTapjoy");
        String dLog = "Set Tapjoy status to "+status;
            
        if(webView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    evaluateScripts(new String[]{script});
                }
            });
        }
    }
      
    /**
     * With no placement it starts one. With content ready it shows the offer wall. Otherwise it
     * requests content again and tells the user that no offers are available.
     */
    @Override
    public void requestedFragmentTapjoyAd() {
        if(tapjoyPlacement == null) {
            initTapjoyAd();
            
        } else {
            if(tapjoyPlacement.isContentAvailable()) {
                tapjoyPlacement.showContent();
            } else {
                initTapjoyAd();
                
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).create();
                dialog.setTitle("No Ads Available");
                dialog.setMessage("There are currently no Tapjoy offers available in your area –\u00a0please try again later!");
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {                    
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                    }                    
                });
                dialog.show();
            }
        }
    }
    
    @Override
    public void requestedFragmentExternalBrowser(String url)  {
        // Opens the URL in whichever activity handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }        

    /**
     * Does nothing without a reward ad. It shows a loaded ad now; otherwise it sets awaiting so
     * that adSuccessfullyLoaded shows the ad once loaded. Both arguments are ignored.
     */
    @Override
    public void requestedFragmentFlurryAd(String unitId, JSONObject args) {
        if(rewardAd != null) {
            if(rewardAd.ad != null) {
                setFlurryAdStatus(AdStatus.tasViewing);
                rewardAd.ad.show(getActivity(), new RewardCallback() {
                    @Override
                    public void onReward(RewardItem rewardItem) {
                        onFlurryReward(WebViewFragment.this, rewardItem);
                    }
                });
            } else {
                rewardAd.setAwaiting(true);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String dlog = "FRAGMENT CONFIG CHANGE "+newConfig.toString();
                
        // Only a visible, finished page is told about the resize.
        if(isVisible() && webView != null && loadState == WebViewState.wvFinishedDisplay) {
            notifyScreenResized();
        }
    }
}
