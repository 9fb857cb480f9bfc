/*
 * Shows one bottom ad in a given container, using the provider named by
 * ColorConfig.getSecurityAdProvider(). loadAds() starts requests whose results are cached on the
 * application object (campaign with mvNativeHandler, pubnativeAdModel). showAd() later reads
 * nativeAd and those fields, builds a view from them, and attaches it to the parent. If nothing is
 * cached, it shows an app-wall banner instead. Showing a Pubnative or Mobvista ad starts a new
 * request, so the next show has fresh data. The Context must be an AppCompatActivity, because the
 * remove-ads dialog and the app-wall transition cast it.
 */
package net.alvanex.lockapp.util;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pubnative.mediation.request.PubnativeNetworkRequest;
import net.pubnative.mediation.request.model.PubnativeAdModel;
import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.activities.AppWallActivity;
import net.alvanex.lockapp.config.ColorConfig;
import net.alvanex.lockapp.dialog.RemoveAdsDialog;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.upgrade.UpgradeActivity;

public class AdBannerManager {

    /**
     * Each label is compared case-insensitively with the configured provider string, and each one
     * selects one branch of showAd and a set of loaders in loadAds.
     */
    private enum AdProvider {

        MOPUB_MOVISTA("mopub_mobvista"),
        MOPUB_PUBNATIVE("mopub_pubnative"),
        MOBVISTA("mobvista"),
        PUBNATIVE("pubnative"),
        MOPUB_BANNER("mopub_banner")
        ;

        private String label;

        AdProvider(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Holds the shared ad cache (nativeAd, campaign, mvNativeHandler, pubnativeAdModel), so
     * results from one call carry over to later shows.
     */
    private BearLockApplication application;
    private Context context;
    /**
     * Set only by showMopubBanner; it stays null for the other providers, so destroyBanner then
     * does nothing.
     */
    private MoPubView mopubBanner;

    public AdBannerManager(BearLockApplication application, Context context) {
        this.application = application;
        this.context = context;
    }

    /**
     * Which requests run depends on the provider. For example, "mopub_pubnative" runs the MoPub
     * and Pubnative loads but not Mobvista. "mopub_banner" runs none, because the banner loads
     * itself when shown. A null or unknown provider loads nothing.
     */
    public void loadAds() {
        if (loadMopubAdEnabled()) {
            loadMopubAd();
        }
        if (loadPubnativeEnabled()) {
            loadPubnativeAd();
        }
        if (loadMobvistaEnabled()) {
            preloadMobvistaAd();
        }
    }

    /**
     * Only the first matching branch runs. If no provider matches, the parent is left untouched;
     * hasAnyAd tells callers beforehand whether any branch will match. The app string is used only
     * as a tag on MoPub views.
     */
    public void showAd(ViewGroup parent, String app) {
        if (isMopubMobvistaSelected()) {
            showNativeAd(parent, app);
        } else if (isPubnativeSelected()) {
            showPubnativeAd(parent);
        } else if (isMobvistaSelected()) {
            showMobvistaAd(parent);
        } else if (isMopubPubnativeSelected()) {
            showFallbackAd(parent, app);
        } else if (isMopubBannerSelected()) {
            showMopubBanner(parent);
        }
    }

    /**
     * Does nothing when no banner was ever shown by this instance.
     */
    public void destroyBanner() {
        if (mopubBanner != null) {
            mopubBanner.destroy();
        }
    }

    // load ad

    private void loadMopubAd() {
        // No result is handled here. The loaded ad goes to application.moPubListener, and showAd
        // later reads application.nativeAd, which this method does not set itself.
        MoPubNative moPubNative = new MoPubNative(context, NativeAdHelper.getPlacementId(), application.moPubListener);
        // The renderer uses getSecurityLayoutRes(), the same layout the Mobvista and Pubnative
        // views inflate. This keeps ids such as ad_close_button present whichever network supplied
        // the ad.
        moPubNative.registerAdRenderer(NativeAdHelper.createSecurityBannerRenderer());
        moPubNative.makeRequest();
    }

    /**
     * Sends the SDK a preload with the same settings as the real load below, then starts that
     * load. It runs after every Mobvista show and after every click.
     */
    private void preloadMobvistaAd() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("unit_id", NativeAdHelper.getUnitId());
        preloadMap.put("isPreloadImg", true);
        preloadMap.put("ad_num", 1);
        sdk.preload(preloadMap);
        loadMobvistaAd();
    }

    /**
     * Asks for a single ad ("ad_num" 1) from the unit chosen by the big-bottom-ad flag, with
     * images preloaded.
     */
    public void loadMobvistaAd() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("layout_type", 0);
        properties.put("unit_id", NativeAdHelper.getUnitId());
        properties.put("isPreloadImg", true);
        properties.put("ad_num", 1);
        final MvNativeHandler handler = new MvNativeHandler(properties, context);
        handler.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                // On an empty list or a null first campaign, the previously cached campaign and
                // handler stay in place.
                if (list == null || list.isEmpty()) {
                    return;
                }
                Campaign campaign = list.get(0);
                if (campaign == null) {
                    return;
                }
                // The campaign and the handler that loaded it are stored together, because
                // showMobvistaAd must register its view with that same handler.
                application.campaign = campaign;
                application.mvNativeHandler = handler;
            }

            @Override
            public void onAdLoadError(String s) {
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
            }

            // A clicked campaign is replaced by starting a fresh preload and load.
            @Override
            public void onAdClick(Campaign campaign) {
                preloadMobvistaAd();
            }
        });
        handler.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
            @Override
            public void onDownloadStart(Campaign campaign) {
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
            }

            @Override
            public void onDownloadProgress(int i) {
            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                return false;
            }

            @Override
            public void onShowLoading(Campaign campaign) {
            }

            @Override
            public void onDismissLoading(Campaign campaign) {
            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
            }
        });
        // The result arrives later in onAdLoaded. Until then application.campaign keeps whatever
        // an earlier load stored, or null if there was none.
        handler.load();
    }

    public void loadPubnativeAd() {
        PubnativeNetworkRequest request = new PubnativeNetworkRequest();
        // The tag follows the big-bottom-ad flag through getSecurityAdTag, so the requested ad
        // matches the layout that will be inflated.
        request.start(context, "YOUR_PUBNATIVE_APP_TOKEN", NativeAdHelper.getSecurityAdTag(), new PubnativeNetworkRequest.Listener() {
            @Override
            public void onPubnativeNetworkRequestLoaded(PubnativeNetworkRequest request, PubnativeAdModel ad) {
                // A null ad or a failed request leaves the previously cached model untouched.
                if (ad != null) {
                    application.pubnativeAdModel = ad;
                }
            }

            @Override
            public void onPubnativeNetworkRequestFailed(PubnativeNetworkRequest request, Exception exception) {
            }
        });
    }

    // show ad

    private void showNativeAd(ViewGroup parent, String app) {
        // For "mopub_mobvista": a cached MoPub ad is used first, then a Mobvista view, and the
        // app-wall banner is used when neither yields a view.
        NativeAd ad = application.nativeAd;
        View adView;
        if (ad != null) {
            adView = createMopubAdView(ad, parent, app);
        } else {
            adView = showMobvistaAd(parent);
        }

        if (adView != null) {
            attachAdView(parent, adView);
        } else {
            showAppWallBanner(parent);
        }
    }

    /**
     * Returns the created view, or null, so showFallbackAd can tell whether Pubnative supplied an
     * ad.
     */
    private View showPubnativeAd(ViewGroup parent) {
        View adView = null;
        if (application.pubnativeAdModel != null) {
            adView = createPubnativeView(application.pubnativeAdModel, parent);
            if (adView != null) {
                attachAdView(parent, adView);
            } else {
                showAppWallBanner(parent);
            }
        } else {
            showAppWallBanner(parent);
        }
        // Runs on every call, whether or not an ad was shown, so the cached model is replaced for
        // the next show.
        loadPubnativeAd();
        return adView;
    }

    private View showMobvistaAd(ViewGroup parent) {
        View adView = null;
        // Both fields are required because the view has to be registered with the handler that
        // loaded the campaign.
        if (application.campaign != null && application.mvNativeHandler != null) {
            adView = createMobvistaView(application.campaign, parent);
            if (adView != null) {
                attachAdView(parent, adView);
                application.mvNativeHandler.registerView(adView, application.campaign);
            } else {
                showAppWallBanner(parent);
            }
        } else {
            showAppWallBanner(parent);
        }
        // Starts a new request after each show, successful or not.
        preloadMobvistaAd();
        return adView;
    }

    /**
     * For "mopub_pubnative": the same order as showNativeAd, but with Pubnative as the second
     * source instead of Mobvista.
     */
    private void showFallbackAd(ViewGroup parent, String app) {
        NativeAd ad = application.nativeAd;
        View adView;
        if (ad != null) {
            adView = createMopubAdView(ad, parent, app);
        } else {
            adView = showPubnativeAd(parent);
        }

        if (adView != null) {
            attachAdView(parent, adView);
        } else {
            showAppWallBanner(parent);
        }
    }

    // view creation

    private View createMopubAdView(NativeAd ad, ViewGroup parent, String app) {
        // Creates the view, then attaches a tag map such as {type: "large", app: app}, renders the
        // ad's fields into it, and calls prepare last, on the fully rendered view.
        View adView = ad.createAdView(context, parent);
        Map<String, String> tag = new HashMap<>();
        tag.put("type", "large");
        tag.put("app", app);
        adView.setTag(tag);
        ad.renderAdView(adView);
        ad.prepare(adView);
        return adView;
    }

    private View createMobvistaView(Campaign campaign, ViewGroup parent) {
        // The inflated layout must contain ad_title, ad_text, ad_button and ad_icon, since those
        // are used without null checks; ad_image is optional.
        View adView = LayoutInflater.from(context).inflate(NativeAdHelper.getSecurityLayoutRes(), parent, false);
        TextView title = (TextView) adView.findViewById(R.id.ad_title);
        title.setText(campaign.getAppName());
        TextView desc = (TextView) adView.findViewById(R.id.ad_text);
        desc.setText(campaign.getAppDesc());
        Button adButton = (Button) adView.findViewById(R.id.ad_button);
        adButton.setText(campaign.getAdCall());
        // The button is not clickable and mirrors its parent's pressed state. Taps therefore reach
        // the root view registered with the handler, and the button still looks pressed.
        adView.findViewById(R.id.ad_button).setClickable(false);
        adView.findViewById(R.id.ad_button).setDuplicateParentStateEnabled(true);
        RoundedImageView icon = (RoundedImageView) adView.findViewById(R.id.ad_icon);
        com.c.a.e_2.b(context).a(campaign.getIconUrl()).a(icon);
        ImageView image = (ImageView) adView.findViewById(R.id.ad_image);
        // ad_image may be absent from the small layout, so it is filled only when found.
        if (image != null) {
            com.c.a.e_2.b(context).a(campaign.getImageUrl()).a(image);
        }
        return adView;
    }

    private View createPubnativeView(PubnativeAdModel ad, ViewGroup parent) {
        View adLayout = LayoutInflater.from(context).inflate(NativeAdHelper.getSecurityLayoutRes(), parent, false);

        TextView titleView = (TextView) adLayout.findViewById(R.id.ad_title);
        titleView.setText(ad.getTitle());

        TextView textView = (TextView) adLayout.findViewById(R.id.ad_text);
        textView.setText(ad.getDescription());

        Button ctaView = (Button) adLayout.findViewById(R.id.ad_button);
        ctaView.setText(ad.getCallToAction());
        adLayout.findViewById(R.id.ad_button).setClickable(false);
        adLayout.findViewById(R.id.ad_button).setDuplicateParentStateEnabled(true);

        RoundedImageView iconView = (RoundedImageView) adLayout.findViewById(R.id.ad_icon);
        com.c.a.e_2.b(context).a(ad.getIconUrl()).a(iconView);

        ImageView bannerView = (ImageView) adLayout.findViewById(R.id.ad_image);
        if (bannerView != null) {
            com.c.a.e_2.b(context).a(ad.getBannerUrl()).a(bannerView);
        }

        // Binds the filled views for Pubnative tracking; bannerView may be null here when the
        // layout has no ad_image. Tracking covers the container returned by findAdContainer.
        ad.withTitle(titleView)
                .withDescription(textView)
                .withIcon(iconView)
                .withBanner(bannerView)
                .withAdvertisingDisclosureView(context, null)
                .startTracking(context, findAdContainer(adLayout));

        return adLayout;
    }

    /**
     * Prefers ad_layout_visible and falls back to ad_holder. It returns null if the layout has
     * neither.
     */
    private LinearLayout findAdContainer(View parent) {
        LinearLayout adVisibleContainer = (LinearLayout) parent.findViewById(R.id.ad_layout_visible);
        if (adVisibleContainer != null) {
            return adVisibleContainer;
        } else {
            return (LinearLayout) parent.findViewById(R.id.ad_holder);
        }
    }

    // attach

    private void attachAdView(final ViewGroup parent, final View adView) {
        // Clearing the parent first guarantees exactly one ad (or banner) is shown in it.
        parent.removeAllViews();
        parent.addView(adView);

        // The close button is looked up after adding the view, so every ad layout needs
        // ad_close_button. Tapping it opens the remove-ads offer rather than hiding the ad.
        final View closeButton = parent.findViewById(R.id.ad_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveAdsDialog();
            }
        });

        if (ColorConfig.isSecurityBigBottomAdEnabled()) {
            final View ad_holder = parent.findViewById(R.id.ad_holder);
            final View ad_expand_button = parent.findViewById(R.id.ad_expand_button);
            final int startColor = ContextCompat.getColor(context, R.color.security_ad_start_background);
            final int endColor = ContextCompat.getColor(context, R.color.security_ad_end_background);
            // BottomSheetBehavior.from throws IllegalArgumentException unless the parent is a
            // CoordinatorLayout child with a bottom-sheet behavior, so the expandable mode needs
            // that container.
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            behavior.setPeekHeight(context.getResources().getDimensionPixelSize(R.dimen.security_ad_peek_height));
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    ArgbEvaluator evaluator = new ArgbEvaluator();
                    // The absolute slide offset gives a 0 to 1 blend fraction. For example, offset
                    // 0.5 gives a colour halfway between start and end, and the expand arrow turns
                    // 90 degrees. At 1.0 (expanded) the colour is the end colour and the arrow is
                    // at 180 degrees.
                    int color = (int) evaluator.evaluate(Math.abs(slideOffset), startColor, endColor);
                    if (ad_holder != null) {
                        ad_holder.setBackgroundColor(color);
                    }
                    closeButton.setBackgroundColor(color);
                    if (ad_expand_button != null) {
                        ad_expand_button.setRotation(slideOffset * 180);
                    }
                }
            });
            if (ad_expand_button != null) {
                ad_expand_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps toggle only between collapsed and expanded. While the sheet is
                        // dragging or settling, a tap does nothing.
                        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            ad_expand_button.setRotation(180);
                        } else if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            ad_expand_button.setRotation(0);
                        }
                    }
                });
            }
        }

        // On tablets the ad gets a fixed width. The app-wall banner and MoPub banner reset the
        // width to MATCH_PARENT, so switching between them restores full width.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.width = context.getResources().getDimensionPixelSize(R.dimen.security_appwall_banner_width_tablet);
            parent.setLayoutParams(params);
        }
    }

    /**
     * Only onLocked acts, opening the upgrade screen; the other callbacks are ignored. The cast
     * needs the context to be an AppCompatActivity.
     */
    private void showRemoveAdsDialog() {
        final RemoveAdsDialog dialog = new RemoveAdsDialog();
        dialog.setListener(new LockListener() {

            @Override
            public void onLocked() {
                context.startActivity(new Intent(context, UpgradeActivity.class));

            }

            @Override
            public void onUnlocked() {

            }

            @Override
            public void onReset() {

            }
        });
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getString(R.string.remove_ads_tag));
    }

    private void showAppWallBanner(ViewGroup parent) {
        parent.removeAllViews();
        // Inflating with attach set to true returns the parent itself, so findViewById below
        // searches the whole container.
        View adLayout = LayoutInflater
                .from(context)
                .inflate(R.layout.view_secuirty_appwall_banner, parent, true);
        ImageButton appwallButton = (ImageButton) adLayout.findViewById(R.id.appwall_button);
        appwallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppWall();
            }
        });
        appwallButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_anim));
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parent.setLayoutParams(params);
        }
    }

    private void openAppWall() {
        // Records a true result through ResultStore before leaving. After starting the app wall,
        // it pushes the red-dot expiry forward via saveAdExpiry.
        ResultStore.setResult(context, true);
        context.startActivity(new Intent(context, AppWallActivity.class));
        ((Activity) context).overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        NativeAdHelper.saveAdExpiry(context);
    }

    private void showMopubBanner(ViewGroup parent) {
        parent.removeAllViews();
        View adLayout = LayoutInflater
                .from(context)
                .inflate(R.layout.view_mopub_banner, parent, true);
        // The banner is kept in a field so destroyBanner can release it later.
        mopubBanner = (MoPubView) adLayout.findViewById(R.id.mopub_view);
        mopubBanner.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        mopubBanner.loadAd();
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parent.setLayoutParams(params);
        }
    }

    // config

    public boolean hasAnyAd() {
        // True when the configured provider matches any of the five labels; null or unknown
        // strings give false.
        return isMopubMobvistaSelected() || isMobvistaSelected() || isMopubPubnativeSelected()
                || isPubnativeSelected() || isMopubBannerSelected();
    }

    /**
     * Only the two MoPub native combinations need a MoPub native request; "mopub_banner" loads its
     * own banner.
     */
    private boolean loadMopubAdEnabled() {
        return isMopubMobvistaSelected() || isMopubPubnativeSelected();
    }

    private boolean loadPubnativeEnabled() {
        return isMopubPubnativeSelected() || isPubnativeSelected();
    }

    private boolean loadMobvistaEnabled() {
        return isMopubMobvistaSelected() || isMobvistaSelected();
    }

    /**
     * Every check reads the config again, so a provider change between loadAds and showAd makes
     * showAd use the new provider with whatever was loaded for the old one.
     */
    private boolean isMopubMobvistaSelected() {
        String adProvider = ColorConfig.getSecurityAdProvider();
        return adProvider != null && adProvider.equalsIgnoreCase(AdProvider.MOPUB_MOVISTA.getLabel());
    }

    private boolean isMopubPubnativeSelected() {
        String adProvider = ColorConfig.getSecurityAdProvider();
        return adProvider != null && adProvider.equalsIgnoreCase(AdProvider.MOPUB_PUBNATIVE.getLabel());
    }

    private boolean isPubnativeSelected() {
        String adProvider = ColorConfig.getSecurityAdProvider();
        return adProvider != null && adProvider.equalsIgnoreCase(AdProvider.PUBNATIVE.getLabel());
    }

    private boolean isMobvistaSelected() {
        String adProvider = ColorConfig.getSecurityAdProvider();
        return adProvider != null && adProvider.equalsIgnoreCase(AdProvider.MOBVISTA.getLabel());
    }

    private boolean isMopubBannerSelected() {
        String adProvider = ColorConfig.getSecurityAdProvider();
        return adProvider != null && adProvider.equalsIgnoreCase(AdProvider.MOPUB_BANNER.getLabel());
    }

}
