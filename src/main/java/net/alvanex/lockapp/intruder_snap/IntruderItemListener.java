/*
 * Package-private callbacks for the share and delete buttons on a log row.
 */
package net.alvanex.lockapp.intruder_snap;

import android.view.View;

interface IntruderItemListener {
    void onDelete(IntruderRecord entry, int position);

    void onShare(View view, IntruderRecord entry);
}
