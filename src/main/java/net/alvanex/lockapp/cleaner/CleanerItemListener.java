/*
 * Callbacks from cleaner list rows: a primary action, and a click on a row view with its adapter
 * position.
 */
package net.alvanex.lockapp.cleaner;

import android.view.View;

public interface CleanerItemListener {
    void onPrimaryAction();

    void onItemClick(View v, int position);
}
