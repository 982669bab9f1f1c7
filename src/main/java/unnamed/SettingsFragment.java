/*
 * Settings screen that inflates the preference XML and plugs into the tab host. Apart from setting
 * the action bar title, every StoreHost hook is a no-op, and back navigation is always allowed.
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.solrito.turfwars.R;

/**
 * The settings screen over the default preferences (pref_rtnews, pref_ads_disabled,
 * pref_turf_transparency); TurfWarsApplication listens for their changes.
 */
public class SettingsFragment extends PreferenceFragment implements StoreHost {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void activityPaused() {
    }

    @Override
    public void activityResumed() {
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void setActionbarTitle() {
        // getActivity is null while the fragment is detached, and the activity may have no action
        // bar, so both are checked before the title is set.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.settings_title);
        }
    }

    @Override
    public void setTabIndex(int index) {
    }

    @Override
    public void willHide() {
    }

    @Override
    public void willShow() {
    }
}
