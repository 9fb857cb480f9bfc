/*
 * Static ad helpers keyed on config and subscription state. Unit ids, the ad tag and the security
 * layout all follow one flag, ColorConfig.isSecurityBigBottomAdEnabled(), so they always agree
 * with each other. MoPub renderers bind layout ids to ad fields. The app-wall red-dot expiry is
 * stored and read as a formatted date string. loadNativeAds fills BearLockApplication.nativeAds
 * with success-screen ads, up to one per entry in adPositions.
 */
package net.alvanex.lockapp.util;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.config.ColorConfig;
import net.alvanex.lockapp.upgrade.SubscriptionStore;

public class NativeAdHelper {

    private static final String[] adPlacementIds;
    private static final int[] adLayoutIds;

    private static final String[] securityAdPlacementIds;
    private static final int[] securityAdLayoutIds;

    /**
     * The same pattern is used to write and to parse, so a stored date written by saveAdExpiry
     * parses back, including milliseconds and zone offset.
     */
    private static final SimpleDateFormat expiryDateFormat;

    /**
     * The array length, two, caps how many success-screen ads canLoadMoreAds allows.
     */
    public static final Integer[] adPositions = {1, 4};

    static {
        adPlacementIds = new String[]{
                "YOUR_MOPUB_AD_UNIT_ID_1",
                "YOUR_MOPUB_AD_UNIT_ID_2",
                "YOUR_MOPUB_AD_UNIT_ID_3",
                "YOUR_MOPUB_AD_UNIT_ID_4"
        };
        adLayoutIds = new int[]{
                R.layout.ad_type_v2,
                R.layout.ad_type_v3,
                R.layout.ad_type_v4,
                R.layout.item_success_ad
        };
        securityAdPlacementIds = new String[]{
                "YOUR_MOPUB_SECURITY_AD_UNIT_ID_1",
                "YOUR_MOPUB_SECURITY_AD_UNIT_ID_2",
                "YOUR_MOPUB_SECURITY_AD_UNIT_ID_3"
        };
        securityAdLayoutIds = new int[]{
                R.layout.view_security_ad_v3,
                R.layout.view_security_ad_v4,
                R.layout.view_security_ad_v5
        };
        expiryDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
    }

    public static MoPubStaticNativeAdRenderer createAppsRenderer() {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_ad_apps)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .privacyInformationIconImageId(R.id.ad_privacy_policy)
                .callToActionId(R.id.ad_button).build();
        return new MoPubStaticNativeAdRenderer(viewBinder);
    }


    /**
     * Ads are enabled only when purchases cannot be restored and the config flag allows them.
     */
    public static boolean isFirstAdEnabled(Context context) {
        return (!SubscriptionStore.canRestorePurchases(context)) && ColorConfig.isAppListsNotMopub();
    }

    public static boolean isSecondAdEnabled(Context context) {
        return (!SubscriptionStore.canRestorePurchases(context)) && ColorConfig.isAppListsMobvista();
    }

    public static MoPubNativeAdPositioning.MoPubServerPositioning createServerPositioning() {
        return MoPubNativeAdPositioning.serverPositioning();
    }

    /**
     * Every bound id must exist in both possible security layouts, since the layout switches with
     * the big-bottom-ad flag.
     */
    public static MoPubStaticNativeAdRenderer createSecurityBannerRenderer() {
        ViewBinder viewBinder = new ViewBinder.Builder(getSecurityLayoutRes())
                .mainImageId(R.id.ad_image)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_text)
                .privacyInformationIconImageId(R.id.ad_privacy_policy)
                .callToActionId(R.id.ad_button).build();
        return new MoPubStaticNativeAdRenderer(viewBinder);
    }

    public static MoPubStaticNativeAdRenderer createSuccessRenderer() {
        ViewBinder viewBinder = new ViewBinder.Builder(getSuccessAdLayout())
                .mainImageId(R.id.ad_image)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_text)
                .privacyInformationIconImageId(R.id.ad_privacy_policy)
                .callToActionId(R.id.ad_button).build();
        return new MoPubStaticNativeAdRenderer(viewBinder);
    }

    /**
     * With the flag on, the scrollable unit is chosen; this matches getUnitId, getSecurityAdTag
     * and the expandable layout below.
     */
    public static String getPlacementId() {
        return ColorConfig.isSecurityBigBottomAdEnabled()
                ? "YOUR_MOPUB_SECURITY_SCROLLABLE_AD_UNIT_ID"
                : "YOUR_MOPUB_SECURITY_SMALL_AD_UNIT_ID";
    }

    public static String getUnitId() {
        return ColorConfig.isSecurityBigBottomAdEnabled() ? "YOUR_MOBVISTA_SCROLLABLE_UNIT_ID" : "YOUR_MOBVISTA_SMALL_UNIT_ID";
    }

    public static String getSecurityAdTag() {
        return ColorConfig.isSecurityBigBottomAdEnabled() ? "security_bottom_scrollable" : "security_bottom";
    }

    public static int getSecurityLayoutRes() {
        return ColorConfig.isSecurityBigBottomAdEnabled()
                ? R.layout.ad_security_bottom_expandle
                : R.layout.ad_security_bottom_small;
    }

    private static int getSuccessAdLayout() {
        return R.layout.item_success_ad;
    }

    // A missing or unparsable stored date counts as expired.
    public static boolean isAdExpired(Context context) {
        String date = SettingsStore.getAppWallRedDotExpireDate(context);
        if (date == null) {
            return true;
        }
        Date expiryDate;
        try {
            expiryDate = expiryDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        return expiryDate == null || new Date().after(expiryDate);
    }

    public static void saveAdExpiry(Context context) {
        // Converts the configured hours to milliseconds. For example, 24 hours gives 24 × 60 × 60
        // × 1000 = 86,400,000 ms after now.
        long offset = ColorConfig.getRedDotInterval() * 60 * 60 * 1000;
        Date expiryDate = new Date();
        expiryDate.setTime(expiryDate.getTime() + offset);
        SettingsStore.setAppWallRedDotExpireDate(context, expiryDateFormat.format(expiryDate));
    }

    public static void loadNativeAds(Context context) {
        // Sends at most one request per position. The cap check before each request counts only
        // ads already delivered; requests still in flight are not counted.
        for (final Integer adPosition : adPositions) {
            if (!canLoadMoreAds(context)) {
                break;
            }
            MoPubNative moPubNative = new MoPubNative(context, ColorConfig.getSuccessAdUnitId(), new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd ad) {
                    // Each loaded ad is appended to the shared list, and failures add nothing.
                    BearLockApplication.nativeAds.add(ad);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                }
            });
            moPubNative.registerAdRenderer(createSuccessRenderer());
            moPubNative.makeRequest();
        }
    }

    /**
     * Loading stops once purchases can be restored or the list already holds as many ads as there
     * are positions.
     */
    private static boolean canLoadMoreAds(Context context) {
        return (!SubscriptionStore.canRestorePurchases(context)
                && (BearLockApplication.nativeAds.size() < adPositions.length));
    }

}
