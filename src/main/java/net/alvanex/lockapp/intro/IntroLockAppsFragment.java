/*
 * Static intro page that inflates its layout. Each time it becomes visible, it records a screen
 * view on IntroActivity and sends a labeled analytics event with a null label.
 */
package net.alvanex.lockapp.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.analytics.AnalyticsEvents;

public class IntroLockAppsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_lock_apps, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requires an attached view and IntroActivity as the host. A hint that arrives before the
        // view exists sends nothing.
        if (isVisible() && isVisibleToUser) {
            ((IntroActivity) getActivity()).trackScreen("Intro - Go Lock Apps");
            AnalyticsEvents.sendLabeledEvent(getActivity().getApplication(), "Intro - Go Lock Apps", null);
        }
    }
}
