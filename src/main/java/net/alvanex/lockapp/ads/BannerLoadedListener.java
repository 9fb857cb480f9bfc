/*
 * Waits for the SDK's banner-loaded events and hands the view named "banner" to a caller-supplied
 * function. showBanner registers it only when the banner was not ready yet; invoke returns true
 * after delivering the view and false for events whose data does not contain "banner".
 */
package net.alvanex.lockapp.ads;

import android.view.View;

import com.torverel.ivorysdk.core.Ivory_Java;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BannerLoadedListener implements Ivory_Java.RemovableListener {
    final Function1<View, Unit> onBannerLoaded;

    BannerLoadedListener(Function1<? super View, Unit> onBannerLoaded) {
        this.onBannerLoaded = (Function1<View, Unit>) onBannerLoaded;
    }

    @Override
    public boolean invoke(String event, String data) {
        Intrinsics.checkNotNullParameter((Object) event, "event");
        Intrinsics.checkNotNullParameter((Object) data, "data");
        if (data.contains("banner")) {
            View view = Ivory_Java.Instance.Ads.GetBannerView("banner");
            Intrinsics.checkNotNullExpressionValue(view, "Instance.Ads.GetBannerView(BANNER_NAME)");
            onBannerLoaded.invoke(view);
            return true;
        }
        return false;
    }
}
