/*
 * Gson mapping of the numeric verified field returned by the email-code and temporary-code checks.
 */
package net.alvanex.lockapp.appinfo;

import com.google.gson.annotations.SerializedName;

public class VerificationResponse {
	
	@SerializedName("verified")
	public int verified;
}
