/*
 * Callback that receives a photo's raw bytes once they are loaded.
 */
package net.alvanex.lockapp.intruder_snap;

public interface PhotoCallback {
	void onPhotoLoaded(byte[] data);
}
