/*
 * Callback asking to preview one intruder record's snapshot.
 */
package net.alvanex.lockapp.intruder_snap;

public interface IntruderPreviewListener {
    void onPreview(IntruderRecord entry);
}
