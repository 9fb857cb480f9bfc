/*
 * Read-only Gson mapping of the success flag and message returned by feedback and gold-user calls;
 * success stays false when absent.
 */
package net.alvanex.lockapp.appinfo;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
	
	@SerializedName("success")
	private boolean success;
	
	@SerializedName("message")
	private String message;

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
}
