/*
 * Supplies the two pages of a FragmentStatePagerAdapter-based pager: a SensitiveAppsFragment for
 * page 0 and an AllAppsFragment for page 1. Each newly created instance is remembered in an array.
 * The refresh methods use those remembered instances to reload a page from outside, and do nothing
 * when that page has not been created yet.
 */
package net.alvanex.lockapp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.alvanex.lockapp.navigation.AllAppsFragment;
import net.alvanex.lockapp.navigation.SensitiveAppsFragment;

public class NavigationPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by page position, so it must hold at least count entries for getPageTitle.
     */
    private final CharSequence titles[];
    private final int count;
    /**
     * Sized by count, so count must be at least 2 for page 1 to be stored; each slot holds the
     * last fragment getItem built for that position.
     */
    private final Fragment[] fragments;

    public NavigationPagerAdapter(FragmentManager fm, CharSequence titles[], int count) {
        super(fm);
        this.titles = titles;
        this.count = count;
        this.fragments = new Fragment[count];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                SensitiveAppsFragment sensitiveAppsFragment = new SensitiveAppsFragment();
                fragments[0] = sensitiveAppsFragment;
                return sensitiveAppsFragment;
            case 1:
                AllAppsFragment allAppsFragment = new AllAppsFragment();
                fragments[1] = allAppsFragment;
                return allAppsFragment;
            // Only positions 0 and 1 have a page.
            default:
                return null;
        }
    }

    /**
     * Calls loadApps on the remembered page-0 fragment, if one exists.
     */
    public void refreshFirstFragment() {

        SensitiveAppsFragment fragment = (SensitiveAppsFragment) getCachedFragment(0);
        if (fragment != null) {
            fragment.loadApps();
        }
    }

    /**
     * Calls startLoadIfNeeded on the remembered page-1 fragment, if one exists.
     */
    public void refreshSecondFragment() {
        AllAppsFragment fragment = (AllAppsFragment) getCachedFragment(1);
        if (fragment != null) {
            fragment.startLoadIfNeeded();
        }
    }

    private Fragment getCachedFragment(final int position) {
            return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return count;
    }
}
