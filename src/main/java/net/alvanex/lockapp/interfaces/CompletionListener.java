/*
 * Serializable callback for complete, cancel and retry outcomes, so it can be written with Java
 * serialization.
 */
package net.alvanex.lockapp.interfaces;

import java.io.Serializable;

public interface CompletionListener extends Serializable {
	public void onComplete();

	public void onCancel();

	public void onRetry();
}
