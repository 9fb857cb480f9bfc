/*
 * Holds a secret question's id and text as Gson maps them, plus answered and active flags.
 */
package net.alvanex.lockapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecretQuestion implements Serializable {

    @SerializedName("id") public String id;
    @SerializedName("question") public String question;
    public boolean answered;
    public boolean active;

}
