/*
 * Gson-mapped error body; isEmailTaken is true only when status is "failed" and message is one
 * exact sentence, both compared ignoring case, and any null field yields false.
 */
package net.alvanex.lockapp.appinfo;

import com.google.gson.annotations.SerializedName;

public class ApiErrorResponse {

	@SerializedName("status")
	private String status;

	@SerializedName("message")
	private String message;


	private boolean isFailed() {
		return status != null && status.equalsIgnoreCase("failed");
	}

	public boolean isEmailTaken() {
		return isFailed() && message != null && message.equalsIgnoreCase("Email is already taken by another user");
	}

	@Override
	public String toString() {
		return "Status=" + status + "; message=" + message;
	}
}
