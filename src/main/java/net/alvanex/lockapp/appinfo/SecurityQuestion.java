/*
 * Gson-mapped security question holding its id and text. selected and custom have no
 * SerializedName, so Gson uses their field names for them.
 */
package net.alvanex.lockapp.appinfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecurityQuestion implements Serializable {
	
	private static final long serialVersionUID = 12345678911L; 
	
	@SerializedName("id")
	public String id;
	
	@SerializedName("question")
	public String question;
	
	public boolean selected;
	public boolean custom;
}
