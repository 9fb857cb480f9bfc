/*
 * Loads and stores the app's User object as Base64-serialized text in a file through
 * StorageHelper, and decides from it whether a user record should be created. readUser never
 * returns null: missing, empty or non-User content yields a new User and a Crashlytics report.
 * shouldCreateUser reads the stored user, reports an incomplete name or email, and answers from
 * the intro state, the gold flag and the saved token.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.alvanex.lockapp.appinfo.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserDataHelper {

    public static boolean isIntroPending(Context context) {
        return !AppPreferences.isFirstTime(context);
    }

    /**
     * Sends the name, URL-encoded email and intro flag to Crashlytics as a non-fatal throwable; if
     * encoding fails, the email part is left out of the text.
     */
    private static void reportUserData(Context context, User user) {
        String info = "On Receiver; check user data; user name " + user.name;
        try {
            info += "; user email " + ((user.email == null) ? "null" : URLEncoder.encode(user.email, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        info += "; is intro finished " + isIntroPending(context);
        FirebaseCrashlytics.getInstance().recordException(new Throwable(info));
    }

    public static User readUser(Context context, String source) {
        // The file holds Base64 text; source only labels the Crashlytics report.
        String jsonUser = StorageHelper.readFileText(context, "com.bear.applock.User");

        if (jsonUser == null || jsonUser.equalsIgnoreCase("")) {
            // data was empty, create new user
            FirebaseCrashlytics.getInstance().recordException(new Throwable("readUser returned empty user, no object as string: " + source));
            return new User();
        }

        Object o = StorageHelper.deserializeFromBase64(jsonUser);

        if (o instanceof User) {
            return (User) o;
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("readUser returned empty user: " + source));
            return new User();
        }
    }

    public static void saveUser(Context context, User user) {

        String serial = StorageHelper.serializeToBase64(user);

        // A null or empty serialization writes an empty file, which readUser later treats as no
        // stored user.
        if (serial == null || serial.equalsIgnoreCase("")) {
            StorageHelper.writeFileText(context, "", "com.bear.applock.User");
        } else {
            StorageHelper.writeFileText(context, serial, "com.bear.applock.User");
        }
    }


    public static boolean shouldCreateUser(Context context) {
        User usr = readUser(context, "UserDataHelper.shouldCreateUser");
        boolean gold = usr.gold;
        boolean hasUserName, hasEmail;
        if ((usr.name == null) || TextUtils.isEmpty(usr.name)) {
            hasUserName = false;
        } else {
            hasUserName = true;
        }


        if ((usr.email == null) || TextUtils.isEmpty(usr.email)) {
            hasEmail = false;
        } else {
            hasEmail = true;
        }
        boolean tokenSaved = usr.hasToken();

        // An incomplete name or email is only reported; on its own it does not decide the result.
        if (!hasUserName || !hasEmail) {
            reportUserData(context, usr);
        }

        // While isIntroPending is true, a non-gold user with both name and email gets true. Every
        // other case returns whether no token is saved, so for example a gold user with a token
        // gets false.
        if (isIntroPending(context)) {
            if (!gold && (hasUserName && hasEmail)) {
                return true;
            }
        }

        return !tokenSaved;

    }

}
