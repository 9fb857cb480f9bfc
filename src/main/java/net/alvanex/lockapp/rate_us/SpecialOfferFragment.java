/*
 * Inflates the special offer screen, which has two actions. The first logs a five-star acceptance
 * labelled "special offer" and asks the listener to open the store rating. The second asks the
 * listener to show the rate popup overlay. With no listener set, only the logging still happens.
 */
package net.alvanex.lockapp.rate_us;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;

public class SpecialOfferFragment extends Fragment {

    private RateUsListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_us, container, false);

        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged even when no listener is set. Its label differs from the popup's "special
                // offer dialog", so analytics can tell the two entry points apart.
                AnalyticsEvents.logRate5StarsAccepted((BearLockApplication) getActivity().getApplication(), "special offer");
                if (listener != null) {
                    listener.onRateRequested();
                }
            }
        });

        v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRatePopupRequested();
                }
            }
        });

        return v;
    }

    public void setListener(RateUsListener listener) {
        this.listener = listener;
    }
}
