/*
 * Stateless Function0 kept as one shared instance for every initAndLoadMainScreen call; when
 * initializeAds runs it, it emits "on_main_screen_loaded" to the ad SDK and returns Unit.
 */
package net.alvanex.lockapp.ads;

import com.torverel.ivorysdk.core.Ivory_Java;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainScreenLoadedCallback extends Lambda implements Function0 {
    public static final MainScreenLoadedCallback INSTANCE = new MainScreenLoadedCallback();

    MainScreenLoadedCallback() {
        super(0);
    }

    public final void run() {
        Ivory_Java ivory = Ivory_Java.Instance;
        ivory.Events.Emit("on_main_screen_loaded");
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }
}
