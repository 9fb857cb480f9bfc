/*
 * Account record that Gson fills from server replies: token, id, verification flag, recovery code
 * and secret-question data. The gold, notified and pendingEmail fields are local state.
 * confirmEmailChange copies pendingEmail into email, so calling it with no pending value leaves
 * email null.
 */
package net.alvanex.lockapp.appinfo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

	static final long serialVersionUID = -5224463029111694111L;
	
	@SerializedName("token")
    public String token;
	
	@SerializedName("id")
	public String id;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("email")
	public String email;
	
	@SerializedName("verified")
	public int verified;
	
	/**
	 * The key must keep this exact spelling to match the server's field; changing it stops the
	 * value from mapping.
	 */
	@SerializedName("sequrity_code")
	public String securityCode;
	
	@SerializedName("secret_question_id")
	public String secretQuestionId;
	
	@SerializedName("secret_question_answer")
	public String secretQuestionAnswer;
	
	@SerializedName("secret_questions")
	public SecurityQuestion secretQuestions;

	public boolean gold;
	public boolean notified;
	public String pendingEmail;


    public void confirmEmailChange() {
        email = pendingEmail;
        pendingEmail = null;
    }
	
	public boolean hasSecretAnswer() {
		return secretQuestionAnswer != null;
	}
	
	public boolean hasSecretQuestions() {
		return secretQuestions != null && secretQuestions.question != null;
	}
	
	public boolean hasToken() {
		// A null token and an empty token both count as having no token.
		return token != null && !TextUtils.isEmpty(token);
	}

	@Override
	public String toString() {
		// Prints only id and name, leaving out the token, email and codes.
		return "id=" + id + "; name=" + name;
	}
}
