/*
 * A single-method callback that lets the owner pick the underline colour for each page position.
 */
package net.alvanex.lockapp.tabs;

/**
 * Gives SlidingTabLayout the colour of the line under the selected tab.
 */
public interface TabColorizer {
    int getIndicatorColor(int position);
}
