/*
 * Reads a status reply and reports whether it is a failure caused by an email already held by
 * another user.
 */
package net.alvanex.lockapp.model;

import com.google.gson.annotations.SerializedName;

public class ApiStatus {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public boolean isEmailTaken() {
        // True only with a failed status and exactly this message text, case ignored; any other
        // wording returns false.
        return isFailed() && message != null && message.equalsIgnoreCase("Email is already taken by another user");
    }

    private boolean isFailed() {
        return status != null && status.equalsIgnoreCase("failed");
    }

    @Override
    public String toString() {
        return "Status=" + status + "; message=" + message;
    }

}
