/*
 * Wraps the ad SDK singleton Ivory_Java.Instance for the app's screens. init reads the bundled
 * config. initAndLoadBanner and initAndLoadMainScreen start the GDPR consent flow at most once per
 * process, passing initializeAdsSdk as its callback, and post a screen callback to the main thread
 * when the SDK reports its mediator initialized. Screens then emit named events such as
 * "on_success" or "on_back_from_themes"; where an interstitial may follow, a one-time listener is
 * registered first so the shown interstitial is recorded through ResultStore. Banners go to the
 * caller at once if loaded, otherwise later through a BannerLoadedListener.
 */
package net.alvanex.lockapp.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bear.applock.R;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.InputStream;

import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.ResultStore;

public final class AdsManager {
    public static final AdsManager INSTANCE = new AdsManager();

    /**
     * Set by the first initializeAds call that passes canShowAds and never cleared, so later calls
     * skip the consent flow and run their callback straight away.
     */
    private static boolean gdprStarted;

    private AdsManager() {
    }

    /**
     * One-time listener for the interstitial that may follow the "on_success" emit; it stores true
     * in ResultStore for the captured context and ignores the event name and data.
     */
    private static final void onFreespaceInterstitialShown(Context context, String event, String data) {
        Intrinsics.checkNotNullParameter((Object) context, "$context");
        Intrinsics.checkNotNullParameter((Object) event, "$noName_0");
        Intrinsics.checkNotNullParameter((Object) data, "$noName_1");
        ResultStore.setResult(context, true);
    }

    /**
     * Static bridge that LockscreenLoadedCallback uses to reach the private showBanner.
     */
    public static final void requestBanner(AdsManager adsManager, Function1 onBannerLoaded) {
        adsManager.showBanner(onBannerLoaded);
    }

    private final void initializeAds(Context context, Function0<Unit> callback) {
        // When ads may not be shown nothing happens at all, and the callback is not run either.
        if (!canShowAds(context)) {
            return;
        }
        if (gdprStarted) {

            // Consent was already started, so the callback runs immediately on the calling thread
            // instead of waiting for the SDK event.
            if (callback != null) {
                callback.invoke();
            }
            return;
        }

        Ivory_Java ivory = Ivory_Java.Instance;
        // The listener and the flag are both in place before the consent flow starts, so the
        // initialized event cannot arrive before anyone listens and a second call cannot start
        // consent again.
        ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_AD_MEDIATOR_SDK_Initialized, (event, data) -> onAdsInitialized(callback, event, data));
        gdprStarted = true;
        PlatformHelper platformHelper = PlatformHelper.Instance;
        // The SDK is initialized only from this consent callback, never directly here.
        platformHelper.StartGDPRConsentProcess(() -> initializeAdsSdk());
    }

    private static final void onAdsInitialized(Function0 callback, String event, String data) {
        Intrinsics.checkNotNullParameter((Object) event, "$noName_0");
        Intrinsics.checkNotNullParameter((Object) data, "$noName_1");
        // Posting to the main looper makes the screen callback, which may hand a View to UI code,
        // run on the UI thread whatever thread the SDK event arrives on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> runCallback(callback));
    }

    private static final void runCallback(Function0 callback) {
        if (callback != null) {
            callback.invoke();
        }
    }


    public final boolean canShowAds(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        // Ads are allowed only when SubscriptionStore.canRestorePurchases returns false for this
        // context.
        return !SubscriptionStore.canRestorePurchases(context);
    }

    private static final void initializeAdsSdk() {
        Ivory_Java ivory = Ivory_Java.Instance;
        ivory.Ads.Initialize();
    }

    public final void disableAds() {
        try {
            Ivory_Java ivory = Ivory_Java.Instance;
            ivory.Ads.Disable();
        } catch (Exception e) {
            // SDK failures are logged at debug level and swallowed, so callers never see an
            // exception.
            Log.d("AdsManager", e.getMessage(), e);
        }
    }

    private final void loadConfig(Context context) {
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.ivory_config);
            Intrinsics.checkNotNullExpressionValue(inputStream, "context.resources.openRa\u2026ource(R.raw.ivory_config)");
            // The buffer is sized by available() and filled by one read, then decoded as UTF-8 and
            // passed to LoadConfig; any exception is logged and not rethrown.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String configString = new String(buffer, Charsets.UTF_8);
            Ivory_Java ivory = Ivory_Java.Instance;
            ivory.LoadConfig(configString);
        } catch (Exception e) {
            Log.e("AdsManager", "Error initializing Ivory", e);
        }
    }

    /**
     * loadBanner, loadBannerView and showThemesBanner all route to showBanner; only
     * showThemesBanner also emits an event.
     */
    public final void loadBanner(Function1<? super View, Unit> onBannerLoaded) {
        Intrinsics.checkNotNullParameter((Object) onBannerLoaded, "onBannerLoaded");
        showBanner(onBannerLoaded);
    }

    public final void initAndLoadBanner(Context context, Function1<? super View, Unit> onBannerLoaded) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        Intrinsics.checkNotNullParameter((Object) onBannerLoaded, "onBannerLoaded");
        // The banner is requested only once the SDK is ready, or at once if consent already
        // started, by LockscreenLoadedCallback, which also emits "on_lockscreen_loaded".
        initializeAds(context, new LockscreenLoadedCallback(onBannerLoaded));
    }

    public final void initAndLoadMainScreen(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        // The shared stateless MainScreenLoadedCallback emits "on_main_screen_loaded" once ads are
        // ready.
        initializeAds(context, MainScreenLoadedCallback.INSTANCE);
    }

    private static final void onBackFromFreespaceShown(Context context, String event, String data) {
        Intrinsics.checkNotNullParameter((Object) context, "$context");
        Intrinsics.checkNotNullParameter((Object) event, "$noName_0");
        Intrinsics.checkNotNullParameter((Object) data, "$noName_1");
        ResultStore.setResult(context, true);
    }

    private static final void onBackFromThemesShown(Context context, String event, String data) {
        Intrinsics.checkNotNullParameter((Object) context, "$context");
        Intrinsics.checkNotNullParameter((Object) event, "$noName_0");
        Intrinsics.checkNotNullParameter((Object) data, "$noName_1");
        ResultStore.setResult(context, true);
    }

    /**
     * Completion callback passed with the "on_back_from_themes" emit; a null Callback2 is
     * tolerated.
     */
    private static final void onThemesCallbackInvoked(Callback2 callback, String event, String data) {
        Intrinsics.checkNotNullParameter((Object) event, "$noName_0");
        Intrinsics.checkNotNullParameter((Object) data, "$noName_1");
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Only loads the bundled config; consent and SDK initialization start from the initAndLoad
     * methods.
     */
    public final void init(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        loadConfig(context);
    }

    private final void showBanner(Function1<? super View, Unit> onBannerLoaded) {
        Ivory_Java ivory = Ivory_Java.Instance;
        // If the "banner" view exists the caller gets it synchronously; if GetBannerView returns
        // null, a listener waits for ADS_BANNER_Loaded and the caller is invoked on that later
        // event instead.
        View view = ivory.Ads.GetBannerView("banner");
        if (view != null) {

            onBannerLoaded.invoke(view);
        } else {
            // Banner not ready yet: deliver it once the SDK reports it loaded
            ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.ADS_BANNER_Loaded, new BannerLoadedListener(onBannerLoaded));
        }
    }

    public final void onBackFromFreespace(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");

        Ivory_Java ivory = Ivory_Java.Instance;
        // Registered before the emit so an interstitial shown in response to
        // "on_back_from_freespace" is recorded in ResultStore.
        ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown, (event, data) -> onBackFromFreespaceShown(context, event, data));

        ivory.Events.Emit("on_back_from_freespace");
    }

    public final void onBackFromThemes(Context context, Callback2 callback) {
        Intrinsics.checkNotNullParameter((Object) context, "context");

        Ivory_Java ivory = Ivory_Java.Instance;
        // Same pattern as onBackFromFreespace, but the emit also carries a completion callback
        // that runs the caller's Callback2.
        ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown, (event, data) -> onBackFromThemesShown(context, event, data));

        ivory.Events.Emit("on_back_from_themes", (event, data) -> onThemesCallbackInvoked(callback, event, data));
    }

    public final void showThemesBanner(Function1<? super View, Unit> onBannerLoaded) {
        Intrinsics.checkNotNullParameter((Object) onBannerLoaded, "onBannerLoaded");
        showBanner(onBannerLoaded);

        Ivory_Java ivory = Ivory_Java.Instance;
        ivory.Events.Emit("on_themes_loaded");
    }

    public final void showInterstitial(Context context) {
        Intrinsics.checkNotNullParameter((Object) context, "context");

        Ivory_Java ivory = Ivory_Java.Instance;
        // The one-time listener goes in ahead of "on_success", so onFreespaceInterstitialShown can
        // store true when the interstitial appears.
        ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown, (event, data) -> onFreespaceInterstitialShown(context, event, data));

        ivory.Events.Emit("on_success");
    }

    public final void loadBannerView(Function1<? super View, Unit> onBannerLoaded) {
        Intrinsics.checkNotNullParameter((Object) onBannerLoaded, "onBannerLoaded");
        showBanner(onBannerLoaded);
    }

    /**
     * No-argument callback for onBackFromThemes; it may be null.
     */
    public interface Callback2 {
        void run();
    }
}
