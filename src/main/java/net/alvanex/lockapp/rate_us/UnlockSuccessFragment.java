/*
 * Shows the unlock-success screen, whose one button reports completion through onSuccessFinished.
 * In UpgradeRateUsActivity that call grants the free trial and finishes the activity.
 */
package net.alvanex.lockapp.rate_us;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

public class UnlockSuccessFragment extends Fragment {

    /**
     * Must be set before the view is used, because a null listener makes the button a no-op.
     */
    private RateUsListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unlock_success, container, false);

        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSuccessFinished();
                }
            }
        });

        return v;
    }


    public void setListener(RateUsListener listener) {
        this.listener = listener;
    }
}
