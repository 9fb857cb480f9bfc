/*
 * Declares the REST calls that ApiClient and FallbackApiClient turn into Retrofit proxies. Every
 * method returns void and is asynchronous: its Gson-mapped reply or failure goes to the trailing
 * Callback. Paths are resolved against the client's endpoint. Query parameters go in the URL.
 * Methods marked FormUrlEncoded send their Field parameters as a form body. Most calls pass the
 * package name as query parameter b.
 */
package net.alvanex.lockapp.interfaces;

import net.alvanex.lockapp.appinfo.SecurityQuestion;
import net.alvanex.lockapp.appinfo.SentResponse;
import net.alvanex.lockapp.appinfo.ServerResponse;
import net.alvanex.lockapp.appinfo.StatusResponse;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.appinfo.VerificationResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface WebServiceMethods {
	/**
	 * Sends every value as a URL query parameter with no body; the reply is parsed as a User.
	 */
	@POST("/user_rest")
	void createUser(
			@Query("email") String email,
			@Query("name") String name,
			@Query("b") String packageName,
			@Query("c") String secret,
			Callback<User> callback);

	/**
	 * The id fills the {id} path segment and the rest go in the query; the reply holds only a
	 * status string.
	 */
	@PUT("/code/{id}")
	void startRecoveryProcess(
			@Path("id") String id,
			@Query("b") String packageName,
			@Query("email") String email,
			@Query("lang_code") String languageCode,
			Callback<StatusResponse> callback);

	/**
	 * The sequrity_code key spells the name the same way as User's securityCode mapping; the reply
	 * is parsed as the updated User.
	 */
	@PUT("/user_rest/{id}")
	void updateUser(
			@Path("id") String id,
			@Query("b") String packageName,
			@Query("email") String email,
			@Query("name") String name,
			@Query("sequrity_code") String tempCode,
			@Query("secret_question_id") String secretQuestionId,
			@Query("secret_question_answer") String secretQuestionAnswer,
			Callback<User> callback);

	/**
	 * Unlike the recovery call, id travels as a query parameter here rather than in the path.
	 */
	@POST("/prevent-uninstall")
	void startEmailVerificationProcess(
			@Query("id") String id,
			@Query("b") String packageName,
			@Query("email") String email,
			@Query("lang_code") String languageCode,
			Callback<StatusResponse> callback);

	/**
	 * id, email and code go in the form body while b stays in the URL; the reply carries only the
	 * verified number.
	 */
	@FormUrlEncoded
	@POST("/prevent-uninstall-check")
	void verifyEmailWithCode(
			@Field("id") String id,
			@Query("b") String packageName,
			@Field("email") String email,
			@Field("uninstall_code") String code,
			Callback<VerificationResponse> callback);

	/**
	 * Uses the same body and URL split as verifyEmailWithCode, posting the temporary code under
	 * sequrity_code.
	 */
	@FormUrlEncoded
	@POST("/recoverycode")
	void verifyTempCode(
			@Field("id") String id,
			@Query("b") String packageName,
			@Field("email") String email,
			@Field("sequrity_code") String tempCode,
			Callback<VerificationResponse> callback);

	/**
	 * Retrofit requires a form-encoded method to have at least one Field, and email is the only
	 * one here. id sits in the path, while b and lang_code go in the query.
	 */
	@FormUrlEncoded
	@POST("/recovery-success/{id}")
	void sendRecoveryConfirmationEmail(
			@Path("id") String id,
			@Query("b") String packageName,
			@Field("email") String email,
			@Query("lang_code") String languageCode,
			Callback<SentResponse> callback);

	/**
	 * Posts the message with device and app-version details as form fields, with no b parameter.
	 */
	@FormUrlEncoded
	@POST("/bearlock/feedback/")
	void sendFeedback(
			@Field("email") String email,
			@Field("message") String message,
			@Field("device_manufacturer") String manufacturer,
			@Field("device_model") String model,
			@Field("device_resolution") String resolution,
			@Field("device_density") String density,
			@Field("device_language") String language,
			@Field("device_os") String os,
			@Field("device_os_version") String androidVersion,
			@Field("app_version_name") String appVersionName,
			Callback<ServerResponse> callback);

	/**
	 * Takes the same device fields as sendFeedback, with a name in place of a message.
	 */
	@FormUrlEncoded
	@POST("/gold-user/")
	void sendGoldUser(
			@Field("email") String email,
			@Field("name") String name,
			@Field("device_manufacturer") String manufacturer,
			@Field("device_model") String model,
			@Field("device_resolution") String resolution,
			@Field("device_density") String density,
			@Field("device_language") String language,
			@Field("device_os") String os,
			@Field("device_os_version") String androidVersion,
			@Field("app_version_name") String appVersionName,
			Callback<ServerResponse> callback);

	/**
	 * Sends the question text in the query and parses the reply as a SecurityQuestion.
	 */
	@POST("/secret_questions")
	void createSecurityQuestion(@Query("b") String packageName, @Query("question") String question, Callback<SecurityQuestion> callback);
}
