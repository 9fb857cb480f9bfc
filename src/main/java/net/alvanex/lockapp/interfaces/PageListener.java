/*
 * Callback given the new page index on each change, and told when scrolling ends.
 */
package net.alvanex.lockapp.interfaces;

public interface PageListener {

    void onPageChanged(int position);

    void onScrollEnded();
}
