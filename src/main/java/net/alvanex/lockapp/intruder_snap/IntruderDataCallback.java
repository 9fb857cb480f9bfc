/*
 * Single callback that hands over a byte array of data.
 */
package net.alvanex.lockapp.intruder_snap;

public interface IntruderDataCallback {
    void onData(byte[] data);
}
