/*
 * Holds a server reply whose JSON success and message fields Gson fills; the class exposes them
 * only through getters.
 */
package net.alvanex.lockapp.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
