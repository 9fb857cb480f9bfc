/*
 * Callback that hands back a single AppItem as the result of an operation.
 */
package net.alvanex.lockapp.interfaces;

import net.alvanex.lockapp.model.AppItem;

public interface ResultListener {

    void onResult(AppItem item);
}
