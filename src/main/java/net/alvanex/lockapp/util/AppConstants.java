/*
 * Holds compile-time constants only. Each field is a static final primitive or string with a
 * constant value, so Java copies it into every class that reads it. Changing one means rebuilding
 * those classes.
 */
package net.alvanex.lockapp.util;

/**
 * Fixed app settings, with the defaults of the remote config (see RemoteConfig): the lock type
 * offered first, and which success-screen cards show, in which order.
 */
public class AppConstants {
    public static final String LOCK_TYPE = "pattern";

    public static final boolean showThemesCard = true;
    public static final boolean showPreventUninstallCard = true;
    public static final boolean showLockOptionsCard = true;
    public static final boolean showSecurityQuestionCard = true;

    public static final int themesCardOrder = 1;
    public static final int preventUninstallCardOrder = 3;
    public static final int lockOptionsCardOrder = 4;
    public static final int securityQuestionCardOrder = 5;
}
