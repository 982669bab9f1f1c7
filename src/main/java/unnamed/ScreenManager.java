/*
 * Manages five action-bar tabs, each with its own stack of fragments in R.id.content. Index 0 of a
 * stack is the tab's root and the last element is the visible screen. Selecting a tab leads to
 * showTab, which hides the old top, creates the tab's root on first use through attachTab, and
 * shows the new top. pushFragment and popFragment change only the current tab's stack. Every
 * managed fragment must implement StoreHost, which receives willHide, willShow and
 * setActionbarTitle around each change, and stacks survive recreation as fragment tags.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.solrito.turfwars.MFPTabView;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import java.util.ArrayList;

/**
 * The action-bar tabs and, per tab, a stack of screens in R.id.content: 0 home, 1 news, 2 map,
 * 3 invites, 4 team. Only the top screen of the selected tab is shown.
 */
public class ScreenManager implements ActionBar.TabListener {
    public static final int TAB_COUNT = 5;
    /**
     * Indexed by tab number, so the order must match createTabRoot's cases and TAB_COUNT.
     */
    static final int[] TAB_TITLES = {R.string.tab_home, R.string.tab_news, R.string.tab_map, R.string.tab_invites, R.string.tab_team};

    public final MainActivity activity;
    /**
     * One list per tab, created in the constructor, so get(tab) is never null for tabs 0 to 4.
     */
    public final ArrayList<ArrayList<Fragment>> stacks = new ArrayList<>();
    public final MFPTabView[] tabViews = new MFPTabView[TAB_COUNT];
    /**
     * Badge counts are kept apart from the views, so they survive resetTabs and saveState.
     */
    public final int[] badges = new int[TAB_COUNT];
    /**
     * -1 means no tab has been shown yet; getTopFragment then returns null, and popFragment sends
     * the app to the background.
     */
    public int selectedTab = -1;
    int pushCount = 0;

    public ScreenManager(MainActivity activity) {
        this.activity = activity;
        for (int i = 0; i < TAB_COUNT; i++) {
            stacks.add(new ArrayList<Fragment>());
        }
    }

    FragmentManager fragments() {
        return activity.getFragmentManager();
    }

    /**
     * Tab 1 uses WebSocketFragment only when news is enabled. Tab 0 and any number outside 1 to 4
     * get the main page.
     */
    Fragment createTabRoot(int tab) {
        switch (tab) {
            case 1:
                return TurfWarsApplication.getInstance().isNewsEnabled()
                        ? WebSocketFragment.newInstance(WebViewFragment.getUrlNews())
                        : WebViewFragment.newInstance(WebViewFragment.getUrlNews());
            case 2:
                return MapFragment.getInstance();
            case 3:
                return WebSocketFragment.newInstance(WebViewFragment.URL_MOB);
            case 4:
                return WebViewFragment.newInstance(WebViewFragment.URL_TEAM);
            default:
                return WebViewFragment.newInstance(WebViewFragment.URL_MAIN);
        }
    }

    public Fragment getTabFragment(int tab) {
        ArrayList<Fragment> stack = stacks.get(tab);
        return stack.isEmpty() ? null : stack.get(0);
    }

    /**
     * Adds the tab's root screen to ft (committed by the caller), or to a transaction of its own
     * when ft is null; another tab's root is added hidden. An existing root is returned as it is.
     */
    public Fragment attachTab(int tab, FragmentTransaction ft) {
        // An existing root is returned unchanged, so a second call for the same tab adds nothing.
        Fragment root = getTabFragment(tab);
        if (root != null) {
            return root;
        }
        boolean own = ft == null;
        if (own) {
            ft = fragments().beginTransaction();
        }
        // Every root made here must implement StoreHost, because it is cast before being added.
        root = createTabRoot(tab);
        ((StoreHost) root).setTabIndex(tab);
        // The tag "tab" plus the index, for example "tab3", lets restoreState find the root again.
        ft.add(R.id.content, root, "tab" + tab);
        // showTab sets selectedTab before calling this, so the root being shown is not hidden,
        // while roots attached early stay hidden.
        if (tab != selectedTab) {
            ft.hide(root);
        }
        stacks.get(tab).add(root);
        if (own) {
            ft.commit();
        }
        return root;
    }

    public StoreHost getTopFragment() {
        if (selectedTab < 0) {
            return null;
        }
        ArrayList<Fragment> stack = stacks.get(selectedTab);
        // The cast requires every pushed fragment to implement StoreHost.
        return stack.isEmpty() ? null : (StoreHost) stack.get(stack.size() - 1);
    }

    /**
     * Switches the action bar to tabs, one MFPTabView per tab, and selects the first.
     */
    public void resetTabs() {
        ActionBar bar = activity.getActionBar();
        if (bar == null) {
            return;
        }
        bar.removeAllTabs();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < TAB_COUNT; i++) {
            MFPTabView view = new MFPTabView(activity);
            view.setTitle(TAB_TITLES[i]);
            // Badges come from the stored counts, so values set before this call appear on the new
            // views.
            view.setBadgeValue(badges[i]);
            tabViews[i] = view;
            bar.addTab(bar.newTab().setCustomView(view).setTabListener(this), i == 0);
        }
    }

    public void selectTab(int tab) {
        ActionBar bar = activity.getActionBar();
        // In tab mode the action bar selects the tab and its listener calls showTab; otherwise
        // showTab runs directly.
        if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            bar.setSelectedNavigationItem(tab);
        } else {
            showTab(tab);
        }
    }

    void showTab(int tab) {
        // Choosing the tab already shown does nothing, but an empty stack falls through so its
        // root gets attached.
        if (tab == selectedTab && getTopFragment() != null) {
            return;
        }
        FragmentTransaction ft = fragments().beginTransaction();
        // Read before selectedTab changes, so this is the previous tab's top.
        StoreHost old = getTopFragment();
        if (old != null) {
            old.willHide();
            ft.hide((Fragment) old);
        }
        selectedTab = tab;
        attachTab(tab, ft);
        Fragment top = (Fragment) getTopFragment();
        ft.show(top);
        ft.commit();
        // Runs the commit now so the fragment is attached before willShow and setActionbarTitle.
        fragments().executePendingTransactions();
        ((StoreHost) top).willShow();
        ((StoreHost) top).setActionbarTitle();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
        // The action bar's transaction is ignored, and showTab commits its own.
        showTab(tab.getPosition());
    }

    /**
     * Unselecting needs no work because showTab hides the previous top itself.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction unused) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction unused) {
    }

    /**
     * Shows the fragment on top of the current tab under the given tag (one is made when null).
     */
    public void pushFragment(Fragment fragment, String tag) {
        // With no tab selected, the push lands on tab 0; if that stack is empty, the pushed
        // fragment becomes its root.
        int tab = Math.max(selectedTab, 0);
        selectedTab = tab;
        FragmentTransaction ft = fragments().beginTransaction();
        // Read before the new fragment joins the stack, so this is the screen being covered.
        StoreHost old = getTopFragment();
        if (old != null) {
            old.willHide();
            ft.hide((Fragment) old);
        }
        ((StoreHost) fragment).setTabIndex(tab);
        // Example: with pushCount at 2 and a null tag, the fragment is added as "push3".
        ft.add(R.id.content, fragment, tag != null ? tag : "push" + (++pushCount));
        ft.commit();
        fragments().executePendingTransactions();
        stacks.get(tab).add(fragment);
        ((StoreHost) fragment).willShow();
        ((StoreHost) fragment).setActionbarTitle();
    }

    /**
     * Removes the top screen and shows the one below; at a tab's root the app goes to the
     * background.
     */
    public void popFragment() {
        // A tab root is never popped: with no tab or fewer than two screens, back sends the task
        // to the background.
        if (selectedTab < 0 || stacks.get(selectedTab).size() < 2) {
            activity.moveTaskToBack(true);
            return;
        }
        ArrayList<Fragment> stack = stacks.get(selectedTab);
        Fragment top = stack.remove(stack.size() - 1);
        ((StoreHost) top).willHide();
        // Never null here, because the stack held at least two entries and one remains.
        StoreHost below = getTopFragment();
        fragments().beginTransaction().remove(top).show((Fragment) below).commit();
        fragments().executePendingTransactions();
        below.willShow();
        below.setActionbarTitle();
    }

    public void setTabBadgeValue(int tab, int count) {
        badges[tab] = count;
        // Tab views exist only after resetTabs; before that the count is only stored.
        if (tabViews[tab] != null) {
            tabViews[tab].setBadgeValue(count);
        }
    }

    public void pause() {
        // Only the visible screen is told about activity pause and resume.
        StoreHost top = getTopFragment();
        if (top != null) {
            top.activityPaused();
        }
    }

    public void resume() {
        StoreHost top = getTopFragment();
        if (top != null) {
            top.activityResumed();
        }
    }

    public void saveState(Bundle out) {
        out.putInt("sm_tab", selectedTab);
        out.putIntArray("sm_badges", badges);
        // Each tab's stack is saved bottom to top as tags, for example under "sm_stack2" for tab
        // 2.
        for (int i = 0; i < TAB_COUNT; i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment f : stacks.get(i)) {
                tags.add(f.getTag());
            }
            out.putStringArrayList("sm_stack" + i, tags);
        }
    }

    public void restoreState(Bundle in) {
        selectedTab = in.getInt("sm_tab", -1);
        int[] saved = in.getIntArray("sm_badges");
        if (saved != null) {
            // Copies exactly TAB_COUNT entries, so a shorter saved array throws.
            System.arraycopy(saved, 0, badges, 0, TAB_COUNT);
        }
        for (int i = 0; i < TAB_COUNT; i++) {
            ArrayList<String> tags = in.getStringArrayList("sm_stack" + i);
            if (tags == null) {
                continue;
            }
            for (String tag : tags) {
                Fragment f = fragments().findFragmentByTag(tag);
                // Tags with no matching fragment are skipped, so a restored stack can be shorter
                // than the saved one.
                if (f != null) {
                    stacks.get(i).add(f);
                }
            }
        }
    }
}
