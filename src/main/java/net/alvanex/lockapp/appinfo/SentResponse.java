/*
 * Gson mapping of the numeric sent field returned by the recovery-confirmation call.
 */
package net.alvanex.lockapp.appinfo;

import com.google.gson.annotations.SerializedName;

public class SentResponse {
	
	@SerializedName("sent")
	public int sent;
}
