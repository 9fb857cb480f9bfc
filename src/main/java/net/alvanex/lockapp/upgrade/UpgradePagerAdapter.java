/*
 * Supplies the pages of a swipeable upgrade screen: the pager calls getItem for each position,
 * which builds a fresh fragment and records it so getFragmentAt can return the latest instance.
 */
package net.alvanex.lockapp.upgrade;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class UpgradePagerAdapter extends FragmentStatePagerAdapter {
  private final int pageCount;
  private final CharSequence[] titles;
  /**
   * Given only to the page at position 0.
   */
  private UpgradeListener listener;
  private final Fragment[] fragments;

  public UpgradePagerAdapter(UpgradeListener listener, FragmentManager fragmentManager, CharSequence[] titles, int pageCount) {
    super(fragmentManager);
    this.listener = listener;

    this.titles = titles;
    this.pageCount = pageCount;
    fragments = new Fragment[pageCount];
  }

  /**
   * Builds a new fragment on every call and overwrites its slot; positions other than 0 and 1 get
   * null.
   */
  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        UpgradeFragment upgradeFragment = new UpgradeFragment();
        upgradeFragment.setListener(listener);
        fragments[0] = upgradeFragment;
        return upgradeFragment;
      case 1:
        BasicUpgradeFragment basicFragment = new BasicUpgradeFragment();
        fragments[1] = basicFragment;
        return basicFragment;
      default:
        return null;
    }
  }

  /**
   * Returns null until getItem has created that position.
   */
  Fragment getFragmentAt(int position) {
    return fragments[position];
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Titles are read by position, so the array needs an entry for each page counted.
    return titles[position];
  }

  @Override
  public int getCount() {
    return pageCount;
  }
}
