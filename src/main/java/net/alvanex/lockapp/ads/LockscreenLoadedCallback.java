/*
 * Function0 run by initializeAds once ads are ready on the lock screen: it requests the banner
 * through AdsManager.requestBanner, so the stored function gets the view now or when it loads,
 * then emits "on_lockscreen_loaded".
 */
package net.alvanex.lockapp.ads;

import android.view.View;

import com.torverel.ivorysdk.core.Ivory_Java;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LockscreenLoadedCallback extends Lambda implements Function0 {
    final Function1<View, Unit> onBannerLoaded;

    LockscreenLoadedCallback(Function1<? super View, Unit> onBannerLoaded) {
        super(0);
        this.onBannerLoaded = (Function1<View, Unit>) onBannerLoaded;
    }

    public final void run() {
        AdsManager.requestBanner(AdsManager.INSTANCE, onBannerLoaded);
        Ivory_Java ivory = Ivory_Java.Instance;
        ivory.Events.Emit("on_lockscreen_loaded");
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }
}
