/*
 * Inflates the rate popup and routes its two buttons to the listener. The first logs a five-star
 * acceptance with the "special offer dialog" label and asks for the store rating, and the second
 * dismisses the offer. UpgradeRateUsActivity adds this fragment as an overlay under the tag
 * "rate_popup" and removes it again by that tag.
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

public class RatePopupFragment extends Fragment {

    private RateUsListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_us_popup, container, false);

        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the null check, so the acceptance is recorded even
                // when no listener is set. The cast assumes the application object is a
                // BearLockApplication.
                AnalyticsEvents.logRate5StarsAccepted((BearLockApplication) getActivity().getApplication(), "special offer dialog");
                if (listener != null) {
                    listener.onRateRequested();
                }
            }
        });

        v.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOfferDismissed();
                }
            }
        });

        return v;
    }

    public void setListener(RateUsListener listener) {
        this.listener = listener;
    }
}
