package net.alvanex.lockapp.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.alvanex.lockapp.appinfo.ApiErrorResponse;
import net.alvanex.lockapp.appinfo.User;

import retrofit.RetrofitError;

/**
 * Utility class for handling common API error scenarios.
 */
public class ApiErrorHandler {

    /**
     * Handles API errors with specific handling for "EMAIL_TAKEN" errors.
     * If the error is EMAIL_TAKEN, it confirms the email change and saves the user.
     *
     * @param context Application context for saving user data
     * @param error RetrofitError from API call
     * @param user User object to confirm email change and save
     * @param successMessage Message to log if EMAIL_TAKEN error is detected
     * @throws Exception if reading the error body fails
     */
    public static void handleApiError(Context context, RetrofitError error, User user, String successMessage) throws Exception {
        // getBodyAs can throw when the body can't be converted, which is why this method declares
        // Exception. A body that converts to null is ignored.
        ApiErrorResponse errorResponse = (ApiErrorResponse) error.getBodyAs(ApiErrorResponse.class);

        if (errorResponse != null && errorResponse.isEmailTaken()) {
            // Email has been taken - confirm change and save user
            user.confirmEmailChange();
            UserDataHelper.saveUser(context, user);
            FirebaseCrashlytics.getInstance().recordException(new Throwable(successMessage + errorResponse));
        }
    }

    /**
     * Handles API errors with a fallback when the error body cannot be read.
     * If error is EMAIL_TAKEN, confirms change and saves.
     * If there is no response or reading it fails, logs the fallback message.
     *
     * @param context Application context for saving user data
     * @param error RetrofitError from API call
     * @param user User object to confirm email change and save
     * @param successMessage Message to log if EMAIL_TAKEN error is detected
     * @param parsingFailureMessage Message to log if the error cannot be read
     */
    public static void handleApiErrorWithFallback(Context context, RetrofitError error, User user, String successMessage, String parsingFailureMessage) {
        // Without an HTTP response there is no body to read. This case and a read failure both
        // record the same parsingFailureMessage.
        if (error != null && error.getResponse() != null) {
            try {
                handleApiError(context, error, user, successMessage);
            } catch (Exception e) {
                // Unable to read the error body
                FirebaseCrashlytics.getInstance().recordException(new Throwable(parsingFailureMessage));
            }
        } else {
            // No response to read the error from
            FirebaseCrashlytics.getInstance().recordException(new Throwable(parsingFailureMessage));
        }
    }

    /**
     * Simple error logger for cases where only error logging is needed.
     *
     * @param errorMessage Message to log
     */
    public static void logError(String errorMessage) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMessage));
    }

    /**
     * Logs a RetrofitError with a custom message prefix.
     *
     * @param messagePrefix Custom message to prepend to the error message
     * @param error RetrofitError
     */
    public static void logRetrofitError(String messagePrefix, RetrofitError error) {
        // A null error still produces a record, with fixed text after the prefix.
        String message = messagePrefix + (error != null ? error.getMessage() : "RetrofitError is null");
        FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
    }
}
