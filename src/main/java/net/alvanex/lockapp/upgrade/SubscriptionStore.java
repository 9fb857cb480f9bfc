/*
 * Keeps all upgrade state in static members and one preferences file, so any screen can query it
 * without an instance. The SKU pickers combine the stored subscription SKU, the trial flag and the
 * price tier to choose what to buy. The upgrade screen writes the price fields once store details
 * arrive. The boolean flags recorded after purchases feed isSubscribed, canRestorePurchases and
 * canUpgrade. The owned-SKU list lives only in memory, while every other value persists through
 * SharedPreferences.
 */
package net.alvanex.lockapp.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.SettingsStore;

/**
 * Holds the store SKU ids and price labels. It also reads and writes the entitlement flags, which
 * all live in one private preferences file, and the SKUs that the store reports as owned.
 */
public class SubscriptionStore {
  /**
   * Monthly and yearly ids each come in a lower and a higher tier, each with a trial variant. The
   * four private predicates below classify exactly these eight strings.
   */
  public static final String SKU_MONTHLY_1EURO = "bl_plus_monthly_1euro";
  public static final String SKU_YEARLY_6EURO = "bl_plus_yearly_6euros";
  public static final String SKU_MONTHLY_2EURO = "bl_plus_monthly_2euros";
  public static final String SKU_YEARLY_12EURO = "bl_plus_yearly_12euros";
  public static final String SKU_MONTHLY_1EURO_TRIAL = "bl_plus_monthly_1euro_7d_trial";
  public static final String SKU_YEARLY_6EURO_TRIAL = "bl_plus_yearly_6euros_7d_trial";
  public static final String SKU_MONTHLY_2EURO_TRIAL = "bl_plus_monthly_2euros_7d_trial";
  public static final String SKU_YEARLY_12EURO_TRIAL = "bl_plus_yearly_12euros_7d_trial";
  /**
   * None of the period or trial predicates match the one-time id, so a stored value equal to it
   * sends both pickers to their fallback.
   */
  public static final String SKU_PLUS_ALL_TRANSLATION = "bl_plus_upgrade";

  /**
   * These defaults apply until the static block below runs on class load. That block rewrites only
   * the two subscription labels. The micro amounts and the one-time price keep these values.
   */
  public static String monthlyPriceLabel = "€1";
  /**
   * Micro amounts are millionths of the currency unit, so 1000000 matches the one-euro label.
   */
  public static long monthlyPriceMicros = 1000000;
  public static String yearlyPriceLabel = "€6";
  public static long yearlyPriceMicros = 6000000;
  public static String upgradePrice = "€3";
  public static long fixedPriceMicros = 3000000;

  /**
   * Exists in process memory only. It starts empty on each launch until setOwnedSkus is called and
   * is never written to preferences.
   */
  private static List<String> ownedSkus = new ArrayList<>();

  /**
   * Returns a new nine-entry list on every call. The order is the four trial SKUs, then the four
   * full-price SKUs, then the one-time SKU.
   */
  public static List<String> getAllSkus() {
    List<String> all_skus = new ArrayList<>();
    all_skus.add(SKU_MONTHLY_1EURO_TRIAL);
    all_skus.add(SKU_YEARLY_6EURO_TRIAL);
    all_skus.add(SKU_MONTHLY_2EURO_TRIAL);
    all_skus.add(SKU_YEARLY_12EURO_TRIAL);
    all_skus.add(SKU_MONTHLY_1EURO);
    all_skus.add(SKU_YEARLY_6EURO);
    all_skus.add(SKU_MONTHLY_2EURO);
    all_skus.add(SKU_YEARLY_12EURO);
    all_skus.add(SKU_PLUS_ALL_TRANSLATION);
    return all_skus;
  }

  // Only the subscription price labels depend on the active price tier
  static {
    // The tier is read once here, at class initialization, while getMonthlySku and getYearlySku
    // read it again on every call.
    monthlyPriceLabel = ThemeColors.isSubscriptionSmallPriceOn() ? "€1" : "€2";
    yearlyPriceLabel = ThemeColors.isSubscriptionSmallPriceOn() ? "€6" : "€12";
  }

  /**
   * A stored monthly subscription is returned unchanged. A stored yearly trial maps to the monthly
   * trial of the same price tier, whatever the trial flag says. For example, the yearly 6 euro
   * trial gives the monthly 1 euro trial. Anything else falls back to the trial flag and the
   * current price tier.
   */
  static String getMonthlySku(Context context) {
    // Example: no stored SKU, trial flag false and small tier on. Neither branch below runs, and
    // SKU_MONTHLY_1EURO is returned.
    String currentSubscription = getSubscriptionSku(context);

    boolean hasTrial = SettingsStore.isFreeTrialUnlocked(context);

    // Both tier candidates are worked out first; the tier flag chooses between them only on the
    // fallback path.
    String sku = hasTrial ? SKU_MONTHLY_1EURO_TRIAL : SKU_MONTHLY_1EURO;
    String bigSku = hasTrial ? SKU_MONTHLY_2EURO_TRIAL : SKU_MONTHLY_2EURO;

    if (currentSubscription != null) {
      // The stored value is returned with its own letter case, since the predicate ignores case.
      if (isMonthlySku(currentSubscription)) {
        return currentSubscription;
      }

      // Only trial SKUs are mapped across periods. A full-price subscription of the other period
      // falls through to the default below.
      if (isTrialSku(currentSubscription)) {
        return isCheapSku(currentSubscription) ? SKU_MONTHLY_1EURO_TRIAL : SKU_MONTHLY_2EURO_TRIAL;
      }
    }

    return ThemeColors.isSubscriptionSmallPriceOn() ? sku : bigSku;
  }

  /**
   * Mirrors getMonthlySku. A stored yearly SKU is kept, and a monthly trial maps to the yearly
   * trial of the same tier.
   */
  static String getYearlySku(Context context) {
    // Example: a stored bl_plus_monthly_2euros_7d_trial is not yearly, but it is a trial and not
    // in the lower tier, so SKU_YEARLY_12EURO_TRIAL is returned.
    String currentSubscription = getSubscriptionSku(context);

    boolean hasTrial = SettingsStore.isFreeTrialUnlocked(context);

    String sku = hasTrial ? SKU_YEARLY_6EURO_TRIAL : SKU_YEARLY_6EURO;
    String bigSku = hasTrial ? SKU_YEARLY_12EURO_TRIAL : SKU_YEARLY_12EURO;

    if (currentSubscription != null) {
      if (isYearlySku(currentSubscription)) {
        return currentSubscription;
      }

      if (isTrialSku(currentSubscription)) {
        return isCheapSku(currentSubscription) ? SKU_YEARLY_6EURO_TRIAL : SKU_YEARLY_12EURO_TRIAL;
      }
    }

    return ThemeColors.isSubscriptionSmallPriceOn() ? sku : bigSku;
  }

  /**
   * All the SKU predicates ignore case and require a non-null argument. Callers check for null
   * first.
   */
  private static boolean isCheapSku(@NonNull String currentSubscription) {
    // False for anything but these four ids. At both call sites the argument is already known to
    // be a trial id, so false there means a higher-tier trial.
    return currentSubscription.equalsIgnoreCase(SKU_MONTHLY_1EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_YEARLY_6EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_MONTHLY_1EURO) ||
        currentSubscription.equalsIgnoreCase(SKU_YEARLY_6EURO);
  }

  private static boolean isMonthlySku(@NonNull String currentSubscription) {
    return currentSubscription.equalsIgnoreCase(SKU_MONTHLY_2EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_MONTHLY_1EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_MONTHLY_2EURO) ||
        currentSubscription.equalsIgnoreCase(SKU_MONTHLY_1EURO);
  }

  private static boolean isYearlySku(@NonNull String currentSubscription) {
    return currentSubscription.equalsIgnoreCase(SKU_YEARLY_12EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_YEARLY_6EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_YEARLY_12EURO) ||
        currentSubscription.equalsIgnoreCase(SKU_YEARLY_6EURO);
  }

  /**
   * Only the four trial constants match; the full-price ids and the one-time id do not.
   */
  private static boolean isTrialSku(@NonNull String currentSubscription) {
    return currentSubscription.equalsIgnoreCase(SKU_YEARLY_12EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_YEARLY_6EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_MONTHLY_2EURO_TRIAL) ||
        currentSubscription.equalsIgnoreCase(SKU_MONTHLY_1EURO_TRIAL);
  }

  /**
   * Every item gets normalSpacing on its left, right and bottom. The first item also gets it on
   * top. The last item's bottom is replaced by lastItemBottomSpacing. A single item gets both the
   * top and the last-item bottom. The RecyclerView must already have an adapter.
   */
  static RecyclerView.ItemDecoration createSpacingDecoration(final int normalSpacing, final int lastItemBottomSpacing) {
    return new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View rView, RecyclerView parent, RecyclerView.State sv) {
        // getChildAdapterPosition gives -1 for a view no longer tied to an adapter item. Such a
        // view gets neither the top spacing nor the last-item spacing unless the adapter is empty.
        final int itemPosition = parent.getChildAdapterPosition(rView);
        final int itemCount = parent.getAdapter().getItemCount();

        outRect.left = normalSpacing;
        outRect.right = normalSpacing;
        outRect.bottom = normalSpacing;
        // Other items keep the top of 0 that RecyclerView sets before each decoration call, so
        // neighbours are separated only by the upper item's bottom spacing.
        if (itemPosition == 0) outRect.top = normalSpacing;
        // Example: with three items, position 2 gets lastItemBottomSpacing below it, while
        // positions 0 and 1 get normalSpacing.
        if (itemPosition == itemCount - 1) outRect.bottom = lastItemBottomSpacing;
      }
    };
  }

  public static String getPublicKey() {
    // Every piece is a constant literal, so the concatenation happens at compile time and each
    // call returns the same string.
    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArXUQqiYWPqFfBqjZuY4fM9NShYgK7nxvXisG8j1fJZ"
        + "Vbw3JnEEexbnUW20ZxniWRXsddBx0rRawNm2IFnWA7EEtAkVt+EmeBRepcoC0N3UNZkz7wWVMn2WHF/jOBKB9c5NkNdeywDBcwikbtBz7FMk/"
        + "3YG1ke9VKm/yNaMgjAjm32oF/k8kSdLzp6HV4SIgvTJoNZz1Fjujmr/Lr7XRKdjEfuGUlhFkPNUxdaiHsrsGMIrWx3Iayvdk7voobEHDTPuHr+"
        + "48bKZqvWcw1z660593EacSOSLJRHdiSxOee6IEjMbCUMpgEXt4v3f3M7wNYgsMoayqlXqsy2bakrSKHZwIDAQAB";
  }

  public static boolean isSubscribed(Context context) {
    // Reads only the two period flags. HasUserSubscribed, which this class sets and never clears,
    // is not consulted.
    return isMonthlySubscribed(context) || isYearlySubscribed(context);
  }

  /**
   * Setting true also sets HasUserSubscribed. Setting false never clears that flag.
   */
  public static void setMonthlySubscribed(Context context, boolean subscribed) {
    // apply updates the in-memory preferences at once and writes to disk in the background, so an
    // isMonthlySubscribed call straight afterwards already sees the new value.
    getPreferences(context).edit().putBoolean("IsUserSubscribedMonthly", subscribed).apply();

    if (subscribed) {
      markSubscribed(context);
    }
  }

  public static boolean isMonthlySubscribed(Context context) {
    return getPreferences(context).getBoolean("IsUserSubscribedMonthly", false);
  }

  public static void setYearlySubscribed(Context context, boolean subscribed) {
    // Follows the same contract as setMonthlySubscribed: true also records HasUserSubscribed, and
    // false clears only the yearly flag.
    getPreferences(context).edit().putBoolean("IsUserSubscribedYearly", subscribed).apply();

    if (subscribed) {
      markSubscribed(context);
    }
  }

  public static boolean isYearlySubscribed(Context context) {
    return getPreferences(context).getBoolean("IsUserSubscribedYearly", false);
  }

  /**
   * In SharedPreferences, a null sku removes the key, so getSubscriptionSku returns null again.
   */
  public static void setSubscriptionSku(Context context, String sku) {
    // Overwrites any earlier SKU. From then on, the pickers prefer this value over the tier and
    // trial flags.
    getPreferences(context).edit().putString("UserSubscriptionSku", sku).apply();
  }

  /**
   * Returns null when no SKU was stored. The SKU pickers above treat null as "no current
   * subscription".
   */
  public static String getSubscriptionSku(Context context) {
    return getPreferences(context).getString("UserSubscriptionSku", null);
  }

  /**
   * The flag for the one-time upgrade, which both canUpgrade and canRestorePurchases depend on.
   */
  public static void setPurchasedProduct(Context context, boolean purchased) {
    getPreferences(context).edit().putBoolean("HasUserPurchasedProduct", purchased).apply();
  }

  public static boolean hasPurchasedProduct(Context context) {
    return getPreferences(context).getBoolean("HasUserPurchasedProduct", false);
  }

  /**
   * True when a subscription flag or the one-time purchase flag is set.
   */
  public static boolean canRestorePurchases(Context context) {
    return isSubscribed(context) || hasPurchasedProduct(context);
  }

  /**
   * Subscriptions are offered until the one-time upgrade is bought.
   */
  public static boolean canUpgrade(Context context) {
    // Ignores the subscription flags, so a subscriber who has not made the one-time purchase still
    // gets true.
    return !hasPurchasedProduct(context);
  }

  public static void setOwnedSkus(List<String> skus) {
    // Keeps the caller's list object itself in a process-wide static field, so later changes to
    // that list show up in getOwnedSkus.
    ownedSkus = skus;
  }

  /**
   * The owned SKUs as one comma-separated line, empty when none are owned.
   */
  public static String getOwnedSkus() {
    return TextUtils.join(",", ownedSkus);
  }

  private static SharedPreferences getPreferences(Context context) {
    // Every flag and the stored SKU share this one private file. Reading under another name would
    // turn every entitlement into its default of false or null.
    return context.getSharedPreferences("com.bear.applock.Upgrade", Context.MODE_PRIVATE);
  }

  /**
   * The result flag is written before the screen starts. overridePendingTransition must follow
   * startActivity to affect that transition.
   */
  public static void openUpgradeScreen(Activity activity) {
    ResultStore.setResult(activity, true);
    activity.startActivity(new Intent(activity, UpgradeActivity.class));
    activity.overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
  }

  private static void markSubscribed(Context context) {
    // Only the two subscription setters set this flag; nothing in this class reads or clears it.
    getPreferences(context).edit().putBoolean("HasUserSubscribed", true).apply();
  }
}
