/*
 * Holds the verified field of a JSON reply as an int.
 */
package net.alvanex.lockapp.model;

import com.google.gson.annotations.SerializedName;

public class VerifiedResult {

    @SerializedName("verified") public int verified;

}
