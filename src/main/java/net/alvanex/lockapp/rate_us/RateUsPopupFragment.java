/*
 * Inflates a rate-us popup with two buttons and forwards their clicks to an optional
 * UpgradeFlowListener given through setListener. The first button logs a rate acceptance analytics
 * event and then calls onRateClick. The second button calls onNotNowClick. With no listener set,
 * both clicks do nothing beyond the analytics logging.
 */
package net.alvanex.lockapp.rate_us;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.analytics.AnalyticsEvents;

public class RateUsPopupFragment extends Fragment {
    /**
     * The listener lives only in this field, so a recreated fragment has none until setListener is
     * called again.
     */
    private UpgradeFlowListener listener;

    public void setListener(UpgradeFlowListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_us_popup, container, false);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged even without a listener. The cast expects the host
                // activity's application to be a BearLockApplication.
                AnalyticsEvents.logRate5StarsAccepted((BearLockApplication) getActivity().getApplication(), "special offer dialog");
                if (listener != null) {
                    listener.onRateClick();
                }
            }
        });
        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNotNowClick();
                }
            }
        });
        return view;
    }
}
