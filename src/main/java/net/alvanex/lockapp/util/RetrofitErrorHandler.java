/*
 * Sends API and Retrofit failures to Crashlytics as non-fatal Throwables built from message
 * strings. handleRetrofitError parses the error body only when a response exists and falls back to
 * the fallback message on any exception. When the body reports a taken email, the user account is
 * updated and saved before the error is recorded.
 */
package net.alvanex.lockapp.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.alvanex.lockapp.model.ApiStatus;
import net.alvanex.lockapp.model.UserAccount;
import retrofit.RetrofitError;

public class RetrofitErrorHandler {
    public static void reportError(String message) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
    }

    public static void reportRetrofitError(String action, RetrofitError retrofitError) {
        // The action text is joined to the error message with no separator.
        FirebaseCrashlytics.getInstance().recordException(new Throwable(action + (retrofitError != null ? retrofitError.getMessage() : "RetrofitError is null")));
    }

    public static void handleRetrofitError(Context context, RetrofitError error, UserAccount userAccount, String bodyMessage, String fallbackMessage) {
        if (error != null && error.getResponse() != null) {
            try {
                // A parsed body that does not report a taken email records nothing at all.
                logErrorBody(context, error, userAccount, bodyMessage);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable(fallbackMessage));
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Throwable(fallbackMessage));
        }
    }

    public static void logErrorBody(Context context, RetrofitError error, UserAccount userAccount, String bodyMessage) throws Exception {
        ApiStatus apiStatus = ((ApiStatus) error.getBodyAs(ApiStatus.class));
        // userAccount must be non-null here; otherwise the exception reaches handleRetrofitError,
        // which records the fallback message instead.
        if (apiStatus != null && apiStatus.isEmailTaken()) {
            userAccount.applyPendingEmail();
            // The pending email is applied before the save, so the stored account holds the
            // changed state.
            UserStore.saveUser(context, userAccount);
            FirebaseCrashlytics.getInstance().recordException(new Throwable(bodyMessage + apiStatus));
        }
    }
}
