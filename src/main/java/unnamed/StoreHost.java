/*
 * Hooks a tab screen implements so the host can tell it about tab and activity changes.
 */
package unnamed;

/**
 * A screen shown by ScreenManager in a tab: told when it is shown, hidden, paused and resumed.
 */
public interface StoreHost {
    void activityPaused();

    void activityResumed();

    boolean canGoBack();

    void setActionbarTitle();

    void setTabIndex(int index);

    void willHide();

    void willShow();
}
