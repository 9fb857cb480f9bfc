/*
 * Static helpers: sumOfChars adds the char codes of a string, and the other two read the
 * protected-notification package list from AppsInfo. They report whether that list is non-empty or
 * holds a given package; a null list gives false.
 */
package net.alvanex.lockapp.notifications;

import android.content.Context;

import java.util.ArrayList;

import net.alvanex.lockapp.util.AppsInfo;

public class NotificationUtils {

    /**
     * Adds each char's numeric value, so "ab" gives 97 + 98 = 195, and an empty string gives 0.
     */
    public static int sumOfChars(String str) {
        int sum = 0;
        for (int i = 0; i < str.length(); i++) {
            try {
                sum = sum + str.charAt(i);
            } catch (Exception e) {
                break;
            }
        }
        return sum;
    }

    public static boolean isNotificationAccessEnabled(Context context) {
        ArrayList<String> protectedNotifications = AppsInfo.getProtectedNotifications(context);
        return protectedNotifications != null && !protectedNotifications.isEmpty();
    }

    public static boolean isListenerEnabledFor(Context context, String packageName) {
        ArrayList<String> protectedNotifications = AppsInfo.getProtectedNotifications(context);
        return protectedNotifications != null && protectedNotifications.contains(packageName);
    }
}
