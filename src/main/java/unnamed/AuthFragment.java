package unnamed;

import android.app.Application;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

/**
 * Fragment showing the auth progress and, on failure, an error display with retry and
 * support/upgrade/troubleshoot actions.
 */
public class AuthFragment extends Fragment implements StoreHost, View.OnClickListener {

    /** View displayed */
    public RelativeLayout rootView;
    /** View containing the interactive error displays */
    public RelativeLayout errorContainer;
    /** View containing the uneventful "authorizing" progress display */
    public TextView statusLabel;
    /** Error view primary text */
    public TextView errorPrimary;
    /** Error view secondary text (shown in smaller font) */
    public TextView errorSecondary;
    /** user-visible ProgressBar */
    public ProgressBar progressBar;
    /** retry button */
    public Button retryButton;
    /** secondary (upgrade/support/troubleshoot) button */
    public Button secondaryButton;
    /** Retain current error across rotations (-2 means no error) */
    public int errorCode = -2;
    /** Retain current error message across rotations */
    public String errorMessage = null;


    /**
     * Activity Paused
     */
    @Override
    public void activityPaused() {
        // Ignore
    }

    /**
     * Activity Resumed
     */
    @Override
    public void activityResumed() {
        // Ignore
    }

    /**
     * Can Go Back?
     * Always false: there is no previous view to go back to
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    /**
     * Set Action Bar title
     */
    @Override
    public void setActionbarTitle() {
        // Do nothing
    }

    /**
     * Set Tab Index
     */
    @Override
    public void setTabIndex(int newIndex) {
        // Ignore
    }

    /**
     * Will Hide (notification)
     */
    @Override
    public void willHide() {
        // Do nothing
    }

    /**
     * Will Show (notification)
     */
    @Override
    public void willShow() {
        // Do nothing
    }

    /**
     * Display an error state
     */
    public void showError(int code, String extraInfoMessage) {
        // Branch order matters: codes 0 and 503 win whatever the session state is, and a
        // bad-request session state then takes precedence over codes 6, 3, 404 and 2.
        UserSession am = UserSession.getInstance();
        Application app = TurfWarsApplication.getInstance();
        String logMessage = "AUTH DISPLAY ERROR: " + code + "'"+extraInfoMessage+"'";
        // Stash the current error
        errorCode = code;
        // Stashed so inflateLayout can replay this error on freshly inflated views; -2 is reserved
        // for "no error", so a real code of -2 would never be replayed.
        errorMessage = extraInfoMessage;
        // Set visibility before changing messages to avoid strobing text
        statusLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Retry is shown by default; only the upgrade (6) and banned (3) branches hide it again.
        retryButton.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.VISIBLE);
        // Modify as needed for the specific error
        if (code == 0) {
            // Connection failed
            errorPrimary.setText(R.string.auth_error_timeout_primary);
            errorSecondary.setText(R.string.auth_error_timeout_secondary);
            // Hiding the button keeps a tag left by an earlier error from being reachable.
            secondaryButton.setVisibility(View.GONE);
        } else if(code==503) {
            // Maintenance
            errorPrimary.setText(R.string.auth_error_maintenance_primary);
            errorSecondary.setText(R.string.auth_error_maintenance_secondary);
            retryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
        } else if(am.sessionState==SessionState.ssBadRequest) {
            // A null message is rendered as "(none)" in the formatted text.
            errorPrimary.setText(app.getString(R.string.auth_error_badrequest_primary, (extraInfoMessage==null)?"(none)":extraInfoMessage));
            errorSecondary.setText(R.string.auth_error_badrequest_secondary);
            secondaryButton.setText(R.string.auth_support_button_text);
            secondaryButton.setVisibility(View.VISIBLE);
            // The tag picks what onClick launches: "sup" the support URL, "cnc" the connection
            // check URL, "str" the market URL.
            secondaryButton.setTag("sup");
        }else if (code == 6) {
            // Client upgrade required
            errorPrimary.setText(R.string.auth_error_upgrade_primary);
            errorSecondary.setText(extraInfoMessage);
            retryButton.setVisibility(View.GONE);
            secondaryButton.setText(R.string.auth_upgrade_button_text);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setTag("str");
        }else if(code==3) {
            // Banned
            errorPrimary.setText(R.string.auth_error_banned_primary);
            errorSecondary.setText(extraInfoMessage);
            retryButton.setVisibility(View.GONE);
            secondaryButton.setText(R.string.auth_support_button_text);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setTag("sup");
        }else if(code==404 || code==2) {
            // Parse failure
            errorPrimary.setText(R.string.auth_error_parse_primary);
            errorSecondary.setText(R.string.auth_error_parse_secondary);
            secondaryButton.setText(R.string.auth_troubleshoot_button_text);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setTag("cnc");
        }else{
            // If there is extra info include it
            if(extraInfoMessage!=null && extraInfoMessage.length()!=0) {
                // A null or empty message falls back to the no-data text.
                errorPrimary.setText(app.getString(R.string.auth_error_misc_primary, extraInfoMessage));
            }else{
                errorPrimary.setText(R.string.auth_error_misc_primary_nodata);
            }
            errorSecondary.setText(R.string.auth_error_misc_secondary);
            // The button opens the support page, so it says so whatever an earlier error set.
            secondaryButton.setText(R.string.auth_support_button_text);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setTag("sup");
        }
    }

    /**
     * Reset error UI state
     */
    public final void resetState() {
        errorCode = -2;
        errorMessage = null;
        // Set visibility before changing messages to avoid strobing text
        statusLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * OnClick event handler (error button presses)
     */
    @Override
    public void onClick(View view) {
        if (view==retryButton) {
            retry();
        }else if(view==secondaryButton) {
            // A freshly inflated button has no tag until showError runs, so the click is ignored.
            String tag = (String)secondaryButton.getTag();
            if(tag==null) {
                return;
            }else try {
                if (tag.equals("sup")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UserSession.getInstance().getSupportUrl())));
                } else if (tag.equals("cnc")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UserSession.getInstance().getConnectionCheckUrl())));
                } else if (tag.equals("str")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UserSession.getInstance().getMarketUrl()));
                    // These flags keep the store activity out of the back-stack history.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                }
            } catch(ActivityNotFoundException e) {
                // Thrown when no installed app handles the URL; the message replaces the secondary
                // text until the next showError.
                ErrorLogger.getInstance().logException(e);
                errorSecondary.setText("That feature isn\u2019t supported \u2013 unable to launch :(");
            }
        }
    }

    /**
     * On Configuration Changed (orientation change)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String logMessage = "Config changed " + newConfig.toString();
        super.onConfigurationChanged(newConfig);
        // Make sure the layout is reinflated for the new orientation/resolution
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The previous rootView is passed as the container, and inflateLayout swaps its contents
        // into the fragment's view.
        inflateLayout(inflater, rootView, R.layout.activity_authview);
    }

    /**
     * On Create View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateLayout(inflater, container, R.layout.activity_authview);
        // Runs after inflateLayout, so any stashed error replayed there is cleared and the
        // progress display is shown.
        resetState();
        return rootView;
    }

    /**
     * Inflate Layout
     * General onCreateView code, pulled out for reuse with onConfigurationChanged
     */
    public final void inflateLayout(LayoutInflater inflater, ViewGroup container, int layoutId) {
        // This is the view returned by onCreateView, or null during the first inflation; in that
        // case the new root is only returned, not attached.
        ViewGroup placeholder = (ViewGroup)getView();
        // We're doing this manually, so we have to statically hook up to the resources
        rootView = (RelativeLayout)inflater.inflate(layoutId, container, false);
        statusLabel = (TextView)rootView.findViewById(R.id.auth_status_label);
        progressBar = (ProgressBar)rootView.findViewById(R.id.auth_progress_bar);
        // Error UI
        errorContainer = (RelativeLayout)rootView.findViewById(R.id.authview_error_container);
        errorPrimary = (TextView)rootView.findViewById(R.id.auth_error_primary);
        errorSecondary = (TextView)rootView.findViewById(R.id.auth_error_secondary);
        // Actions
        retryButton = (Button)rootView.findViewById(R.id.auth_retry_button);
        // Listeners are bound again on each inflation because the button views are new.
        retryButton.setOnClickListener(this);
        secondaryButton = (Button)rootView.findViewById(R.id.auth_secondary_button);
        secondaryButton.setOnClickListener(this);
        if(placeholder!=null) {
            // On re-inflation the old children are replaced by the new root inside the existing
            // view.
            placeholder.removeAllViews();
            placeholder.addView(rootView);
        }
        // Reload the current state, if needed
        if(errorCode!=-2) {
            // Reapplies the stashed error; without this the new views would show the layout
            // defaults.
            showError(errorCode, errorMessage);
        }
    }

    /**
     * Retry auth
     */
    public final void retry() {
        // If we're retrying, hide the error screen and revert to the plain status message
        resetState();
        // The error UI is reset before the check-in starts, so the progress display is showing
        // while it runs.
        UserSession.getInstance().performCheckin(false);
    }

}
