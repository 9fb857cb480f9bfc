/*
 * Shows the free-trial unlock screen and passes its one button tap to the listener given by
 * setListener, which the host activity must supply right after it creates the fragment.
 */
package net.alvanex.lockapp.rate_us;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

public class FreeTrialFragment extends Fragment {

    /**
     * Stays null until setListener is called, and while it is null a tap on the button does
     * nothing.
     */
    private RateUsListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unlock_free_trial, container, false);

        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFreeTrialConfirmed();
                }
            }
        });

        return v;
    }

    public void setListener(RateUsListener listener) {
        this.listener = listener;
    }
}
