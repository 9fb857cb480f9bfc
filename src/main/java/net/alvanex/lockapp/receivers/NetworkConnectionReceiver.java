/*
 * On each connectivity broadcast, while the intro is still pending and a network is available,
 * this receiver syncs the locally stored user with the web service through Retrofit callbacks. It
 * either creates the account or pushes an update, and separately registers a custom security
 * question and then links it to the user. Each success callback re-reads or reuses the stored
 * user, changes a few fields and saves it. The notified and selected flags are saved only on
 * success, so a failed request is retried on a later broadcast.
 */
package net.alvanex.lockapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.alvanex.lockapp.api.ApiClient;
import net.alvanex.lockapp.appinfo.SecurityQuestion;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.interfaces.WebServiceMethods;
import net.alvanex.lockapp.util.ApiErrorHandler;
import net.alvanex.lockapp.util.NetworkUtils;
import net.alvanex.lockapp.util.Sha1Hasher;
import net.alvanex.lockapp.util.UserDataHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Both checks run on every broadcast, so once the intro is no longer pending this receiver
        // does nothing.
        if (NetworkUtils.isNetworkAvailable(context) && UserDataHelper.isIntroPending(context)) {
            User user = UserDataHelper.readUser(context, "NetworkConnectionReceiver.onReceiver");

            // Creation takes priority. An update is sent from here only when no creation is
            // needed; after a creation, the update is chained from its success callback instead.
            if (UserDataHelper.shouldCreateUser(context)) {
                createUser(context, user);
            } else if (needsUserUpdate(user)) {
                updateUser(context, user);
            }

            // This check uses the user read above and does not depend on the create or update
            // branch, so the question request can run alongside them.
            if (needsSecurityQuestion(user)) {
                createSecurityQuestion(context, user);
            }
        }
    }

    private boolean needsUserUpdate(User user) {
        // notified is set true only after a successful update or link call, so false means none of
        // those calls has succeeded yet.
        return !user.notified;
    }

    private boolean needsSecurityQuestion(User user) {
        // A missing question object means there is nothing to register. selected becomes true once
        // createSecurityQuestion has stored the id returned by the server.
        return user.secretQuestions != null && !user.secretQuestions.selected;
    }

    private void createUser(final Context context, final User user) {
        WebServiceMethods service = ApiClient.getService();
        String email = user.email;
        service.createUser(email, user.name, user.token, Sha1Hasher.sha1(email), new Callback<User>() {
            @Override
            public void success(User createdUser, Response response) {
                // The stored copy is re-read instead of using the captured user, so changes saved
                // while the request was in flight are kept. Only id, gold and a non-null token are
                // overwritten.
                User storedUser = UserDataHelper.readUser(context, "NetworkConnectionReceiver.createUser.success");
                storedUser.id = createdUser.id;
                storedUser.gold = true;
                if (createdUser.token != null) {
                    storedUser.token = createdUser.token;
                }
                UserDataHelper.saveUser(context, storedUser);
                net.alvanex.lockapp.analytics.AnalyticsEvents.identifyUser(storedUser);

                // The re-read record is checked so that a user already marked notified is not
                // updated again.
                if (needsUserUpdate(storedUser)) {
                    updateUser(context, storedUser);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String defaultMessage = "On Receiver; try to create user; failure; error is " + error.toString();
                logFailure(context, error, user, defaultMessage);
            }
        });
    }

    private void updateUser(final Context context, final User user) {
        ApiClient.getService().updateUser(user.id, user.token, user.email, user.name, null, null, null, new Callback<User>() {
            @Override
            public void success(User updatedUser, Response response) {
                User storedUser = UserDataHelper.readUser(context, "NetworkConnectionReceiver.updateUser.success");
                storedUser.notified = true;
                UserDataHelper.saveUser(context, storedUser);
            }

            @Override
            public void failure(RetrofitError error) {
                String defaultMessage = "On Receiver; try to update user; failure; error is " + error.toString();
                logFailure(context, error, user, defaultMessage);
            }
        });
    }

    private void createSecurityQuestion(final Context context, final User user) {
        String customQuestionText = user.secretQuestions.question;
        ApiClient.getService().createSecurityQuestion(
                user.token, customQuestionText, new Callback<SecurityQuestion>() {
                    @Override
                    public void success(SecurityQuestion securityQuestion, Response response) {
                        User updatedUser = UserDataHelper.readUser(context, "NetworkConnectionReceiver.createSecurityQuestion.success");
                        // The question fields are written only when the stored copy still has a
                        // question object, but the link call below runs either way.
                        if (updatedUser.secretQuestions != null) {
                            updatedUser.secretQuestions.id = securityQuestion.id;
                            updatedUser.secretQuestionId = securityQuestion.id;
                            updatedUser.secretQuestions.selected = true;
                            UserDataHelper.saveUser(context, updatedUser);
                        }
                        // Sends the new question id and the stored answer to the user record, and
                        // notified is set only when that call succeeds.
                        linkSecurityQuestion(context, updatedUser);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String defaultMessage = "On Receiver; try to create question; failure; error is " + error.toString();
                        logFailure(context, error, user, defaultMessage);
                    }
                });
    }

    private void linkSecurityQuestion(final Context context, final User user) {
        ApiClient.getService().updateUser(user.id, user.token, user.email, user.name, null,
                user.secretQuestionId, user.secretQuestionAnswer, new Callback<User>() {
                    @Override
                    public void success(User updatedUser, Response response) {
                        if (user.secretQuestions != null) {
                            // Saves the user object passed in, now marked custom and notified,
                            // without re-reading storage first.
                            user.secretQuestions.custom = true;
                        }
                        user.notified = true;
                        UserDataHelper.saveUser(context, user);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String defaultMessage = "On Receiver; try to link question; failure; error is " + error.toString();
                        logFailure(context, error, user, defaultMessage);
                    }
                });
    }


    private void logFailure(Context context, RetrofitError error, User user, String defaultMessage) {
        // Each caller builds defaultMessage from its step name and the error text, and the handler
        // receives it together with the user and a fixed prefix.
        ApiErrorHandler.handleApiErrorWithFallback(context, error, user, "On Receiver; try to update user; failure; error is ", defaultMessage);
    }

}
