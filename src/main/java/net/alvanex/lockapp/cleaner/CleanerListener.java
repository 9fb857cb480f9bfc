/*
 * Callback contract for list rows: a tap on one row arrives with its adapter position, while the
 * separate clean action arrives without one.
 */
package net.alvanex.lockapp.cleaner;

import android.view.View;

public interface CleanerListener {
    void onItemClick(View v, int position);

    void onCleanClick();
}
