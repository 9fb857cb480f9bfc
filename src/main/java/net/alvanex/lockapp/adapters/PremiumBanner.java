/*
 * The private constructor makes ITEM the only instance, a marker that sits among a list's other
 * elements.
 */
package net.alvanex.lockapp.adapters;

/**
 * Marks the row of an app list that invites the user to Plus. The lists add ITEM only while ads
 * can show; AppListAdapter draws it as the banner row.
 */
public final class PremiumBanner {

    public static final PremiumBanner ITEM = new PremiumBanner();

    private PremiumBanner() {
    }
}
