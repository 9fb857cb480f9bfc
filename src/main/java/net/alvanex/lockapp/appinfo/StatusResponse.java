/*
 * Gson mapping of the status string returned by recovery and email-verification start calls.
 */
package net.alvanex.lockapp.appinfo;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
	
	@SerializedName("status")
	public String status;

}
