// Stand-in for the Ivory ads SDK's Java entry point (not served here). Its event bus works; its ads
// module shows no ad: it reports itself initialized at once and never has a banner or an
// interstitial, and an emitted screen event is handled at once with no ad, so callers' flows go on.
package com.torverel.ivorysdk.core;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ivory_Java {
    public static final Ivory_Java Instance = new Ivory_Java();

    public final EventsModule Events = new EventsModule();
    public final AdsModule Ads = new AdsModule();

    public void LoadConfig(String json) {
        // no ad network to configure: defaults are kept
    }

    public static final class SystemEvents {
        public static final String ADS_AD_MEDIATOR_SDK_Initialized = "ads_ad_mediator_sdk_initialized";
        public static final String ADS_BANNER_Loaded = "ads_banner_loaded";
        public static final String ADS_INTERSTITIAL_Shown = "ads_interstitial_shown";
    }

    public interface Listener {
        void invoke(String event, String data);
    }

    /** Returns true to be removed after this event. */
    public interface RemovableListener {
        boolean invoke(String event, String data);
    }

    public static final class EventsModule {
        private final Map<String, List<RemovableListener>> listeners = new HashMap<>();

        public void AddOneTimeListener(String event, Listener listener) {
            SystemAddRemovableListener(event, (e, data) -> {
                listener.invoke(e, data);
                return true;
            });
        }

        public synchronized void SystemAddRemovableListener(String event, RemovableListener listener) {
            listeners.computeIfAbsent(event, key -> new ArrayList<>()).add(listener);
        }

        public void Emit(String event) {
            dispatch(event, "");
        }

        /** No ad answers a screen event, so it is handled at once. */
        public void Emit(String event, Listener handled) {
            dispatch(event, "");
            handled.invoke(event, "");
        }

        void dispatch(String event, String data) {
            List<RemovableListener> current;
            synchronized (this) {
                current = new ArrayList<>(listeners.getOrDefault(event, new ArrayList<>()));
            }
            for (RemovableListener listener : current) {
                if (listener.invoke(event, data)) {
                    synchronized (this) {
                        listeners.get(event).remove(listener);
                    }
                }
            }
        }
    }

    public final class AdsModule {
        private boolean disabled;

        public void Initialize() {
            if (!disabled) {
                Events.dispatch(SystemEvents.ADS_AD_MEDIATOR_SDK_Initialized, "");
            }
        }

        public void Disable() {
            disabled = true;
        }

        /** No ad network here, so no banner is ever loaded. */
        public View GetBannerView(String name) {
            return null;
        }
    }
}
