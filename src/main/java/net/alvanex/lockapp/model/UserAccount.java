/*
 * Holds a user's account data as Gson maps it, plus local login and sync flags and a pending email
 * waiting to replace the current one.
 */
package net.alvanex.lockapp.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAccount implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable after compatible changes to
     * the class.
     */
    static final long serialVersionUID = -5224463029111694111L;

    @SerializedName("id") public String id;
    @SerializedName("name") public String name;
    @SerializedName("email") public String email;

    /**
     * Email waiting to replace the current one, see applyPendingEmail().
     */
    public String pendingEmail;

    @SerializedName("token") public String token;

    @SerializedName("secret_questions") public SecretQuestion secretQuestions;
    @SerializedName("secret_question_id") public String secretQuestionId;
    @SerializedName("secret_question_answer") public String secretQuestionAnswer;

    public boolean loggedIn;

    public boolean synced;

    public boolean hasSecretQuestions() {
        // Needs a question object whose text is set; an object with only an id does not count.
        return secretQuestions != null && secretQuestions.question != null;
    }

    public boolean hasSecretQuestionAnswer() {
        return secretQuestionAnswer != null;
    }

    public void applyPendingEmail() {
        // Copies pendingEmail even when it is null, then clears it, so a second call leaves email
        // null.
        email = pendingEmail;
        pendingEmail = null;
    }

    @Override
    public String toString() {
        // Shows only id and name, leaving email, token and answer out of the text.
        return "id=" + id + "; name=" + name;
    }

    public boolean hasToken() {
        // TextUtils.isEmpty also rejects null, so a zero-length token counts as having none.
        return token != null && !TextUtils.isEmpty(token);
    }
}
