/*
 * Stores the user account as a serialized string in a file through StorageUtils, and decides
 * whether a user record should be created. loadUser never returns null: a missing, empty or
 * wrong-typed file yields a new UserAccount and a Crashlytics record tagged with the caller's
 * source string. shouldCreateUser builds on loadUser and on the intro-finished flag from
 * SettingsStore.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.alvanex.lockapp.model.UserAccount;

public class UserStore {
    public static void saveUser(Context context, UserAccount userAccount) {
        String data = StorageUtils.serialize(userAccount);
        // An empty or failed serialization writes an empty string, which clears the stored user.
        if(data != null && ! data.equalsIgnoreCase("")) {
            StorageUtils.writeFile(context, data, "com.bear.applock.User");
        }else{
            StorageUtils.writeFile(context, "", "com.bear.applock.User");
        }
    }

    public static UserAccount loadUser(Context context, String source) {
        String data = StorageUtils.readFile(context, "com.bear.applock.User");
        if (data != null && !data.equalsIgnoreCase("")) {
            Object object = StorageUtils.deserialize(data);
            if(object instanceof UserAccount) {
                return (UserAccount) object;
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("readUser returned empty user: " + source));
                return new UserAccount();
            }
        }else{
            FirebaseCrashlytics.getInstance().recordException(new Throwable("readUser returned empty user, no object as string: "+source));
            return new UserAccount();
        }
    }

    public static boolean shouldCreateUser(Context context) {
        boolean shouldCreateUser = false;
        UserAccount userAccount = loadUser(context, "UserDataHelper.shouldCreateUser");
        boolean loggedIn = userAccount.loggedIn;
        boolean hasName = userAccount.name != null && !TextUtils.isEmpty(userAccount.name);
        boolean hasMail = userAccount.email != null && !TextUtils.isEmpty(userAccount.email);
        boolean hasToken = userAccount.hasToken();
        // A missing name or email is only logged to Crashlytics, with the email URL-encoded; the
        // logging alone does not change the result.
        if (!hasName || !hasMail) {
            String mailLogStr = "On Receiver; check user data; user name " + userAccount.name;
            try {
                mailLogStr += "; user email " + (userAccount.email == null ? "null" : URLEncoder.encode(userAccount.email, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mailLogStr += "; is intro finished " + isIntroFinished(context);
            FirebaseCrashlytics.getInstance().recordException(new Throwable(mailLogStr));
        }
        // True when the intro is finished, the user is not logged in and both name and email
        // exist, or whenever there is no token; for example, a logged-in user without a token
        // still gets true.
        if ((isIntroFinished(context) && !loggedIn && hasName && hasMail)
                || !hasToken) {
            shouldCreateUser = true;
        }
        return shouldCreateUser;
    }

    public static boolean isIntroFinished(Context context) {
        return !SettingsStore.isFirstTime(context);
    }
}
