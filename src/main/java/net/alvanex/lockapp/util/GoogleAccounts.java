/*
 * Looks up the device's accounts of type "com.google" and returns the name of the first one, or
 * null when there is none.
 */
package net.alvanex.lockapp.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccounts {
	
	public static String getGoogleAccountName(Context context) {
		Account account = findGoogleAccount(AccountManager.get(context));
		if (account == null) {
			return null;
		}
		return account.name;
	}

	private static Account findGoogleAccount(AccountManager accountManager) {
		Account[] accounts = accountManager.getAccountsByType("com.google");
		// Accounts after index 0 are ignored.
		return accounts.length > 0 ? accounts[0] : null;
	}

}
