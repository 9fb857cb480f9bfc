/*
 * Carries a single status string taken from the JSON status field.
 */
package net.alvanex.lockapp.model;

import com.google.gson.annotations.SerializedName;

public class StatusHolder {

    @SerializedName("status") public String status;

}
