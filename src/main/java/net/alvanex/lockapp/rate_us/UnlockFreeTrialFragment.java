/*
 * Inflates the free-trial layout and routes its single button to onUnlockClick on a listener given
 * through setListener. If no listener has been set, the click is ignored.
 */
package net.alvanex.lockapp.rate_us;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.alvanex.lockapp.R;

public class UnlockFreeTrialFragment extends Fragment {
    /**
     * The listener is kept only here, so a recreated fragment has none until setListener is called
     * again.
     */
    private UpgradeFlowListener listener;

    public void setListener(UpgradeFlowListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlock_free_trial, container, false);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUnlockClick();
                }
            }
        });
        return view;
    }
}
