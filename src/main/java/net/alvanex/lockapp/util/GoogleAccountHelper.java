/*
 * Returns the name of the first com.google account that AccountManager lists for the given
 * context, or null when there is none; the lookup and the name read are split into two static
 * methods.
 */
package net.alvanex.lockapp.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccountHelper {

    private static Account findGoogleAccount(AccountManager manager) {
        Account[] accounts = manager.getAccountsByType("com.google");
        return (accounts.length > 0) ? accounts[0] : null;
    }

    public static String getGoogleAccountName(Context context) {
        Account account = findGoogleAccount(AccountManager.get(context));
        return (account != null) ? account.name : null;
    }

}
