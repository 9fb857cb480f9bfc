/*
 * Holds app settings as public static fields, each set once during class initialization from a
 * string key and a default given in code. Values are fixed from then on unless other code assigns
 * the non-final fields. Each result is cast to the field's type. A result of another type throws
 * ClassCastException during class initialization, and a null result throws NullPointerException
 * when unboxed into an int or boolean field.
 */
package net.alvanex.lockapp.util;

import com.optimizely.d_2;

import net.alvanex.lockapp.config.ColorConfig;

public class RemoteConfig {
    public static boolean isSupported() {
        // Returns true on every call.
        return true;
    }

    public static String defaultSecurityOption = (String) d_2.b("default security option", "pattern").a();
    public static int defaultLockOption = (Integer) d_2.a("default lock option", 1).a();

    public static boolean animationsEnabled = (Boolean) d_2.a("animations enabled", false).a();
    public static boolean fullAnimationsEnabled = (Boolean) d_2.a("full animations enabled", true).a();

    public static boolean isFullAnimationsEnabled() {
        // Reads the static field, so it reflects any assignment made after class initialization.
        return fullAnimationsEnabled;
    }

    /**
     * The ColorConfig default is computed once, at class initialization, not on each read.
     */
    public static int securityNativeFrequency = (Integer) d_2.a("Security Native Frequency", ColorConfig.getSecurityAdsFrequency()).a();

    public static boolean customizeCardEnabled = (Boolean) d_2.a("Customize card enabled", true).a();
    public static boolean rateCardEnabled = (Boolean) d_2.a("Rate card enabled", true).a();
    public static boolean preventUninstallCardEnabled = (Boolean) d_2.a("Prevent uninstall card enabled", true).a();
    public static boolean lockOptionsCardEnabled = (Boolean) d_2.a("Lock options card enabled", true).a();
    public static boolean securityQuestionCardEnabled = (Boolean) d_2.a("Security question card enabled", true).a();
    /**
     * The five card positions default to 1 through 5 in a fixed order.
     */
    public static int customizeCardPosition = (Integer) d_2.a("Customize card position", 1).a();
    public static int rateCardPosition = (Integer) d_2.a("Rate card position", 2).a();
    public static int preventUninstallCardPosition = (Integer) d_2.a("Prevent uninstall card position", 3).a();
    public static int lockOptionsCardPosition = (Integer) d_2.a("Lock options card position", 4).a();
    public static int securityQuestionCardPosition = (Integer) d_2.a("Security question card position", 5).a();

    public static boolean successAdEnabled = (Boolean) d_2.a("Success Ad Enabled", true).a();
    public static boolean sensitiveAppsAdEnabled = (Boolean) d_2.a("Sensitive Apps Ad Enabled", true).a();
    public static boolean allAppsAdEnabled = (Boolean) d_2.a("All Apps Ad Enabled", true).a();
    /**
     * The ad unit defaults come from ColorConfig and are evaluated when this class initializes.
     */
    public static String successAdUnitId = (String) d_2.b("Success Ad Unit Id", ColorConfig.getSuccessAdUnitId()).a();
    public static String securityAdUnitId = (String) d_2.b("Security Ad Unit Id", ColorConfig.getSecurityAdUnitId()).a();

    public static boolean upgradeSubscriptionsSmallPrice = (Boolean) d_2.a("Upgrade Subscriptions Small Price", true).a();
}
