/*
 * Shows the post-purchase confirmation. The message depends on the boolean argument
 * is_upgrade_yearly, which is false when arguments are missing. After layout, the image slides up
 * from below the screen and the remaining elements fade in as it lands. The button hands control
 * back to the host UpgradeActivity through popSuccessFragment.
 */
package net.alvanex.lockapp.upgrade;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

public class UpgradeSuccessFragment extends Fragment {
    private int imageTop;
    private DisplayMetrics displayMetrics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_upgrade_success, container, false);
        displayMetrics = getResources().getDisplayMetrics();
        boolean isUpgradeYearly = getArguments() != null && getArguments().getBoolean("is_upgrade_yearly", false);
        ((TextView) view.findViewById(R.id.success_message)).setText(
                isUpgradeYearly ?
                        R.string.upgrade_success_yearly_description:
                        R.string.upgrade_success_description);

        final ImageView imageView = (ImageView) view.findViewById(R.id.upgrade_success_image);
        // Posted so the first layout pass has run; before it, the image position would not reflect
        // the final position.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animateImageIn(imageView);
            }
        });
        // The elements block is posted after layout in the same way as the image.
        final LinearLayout elements = (LinearLayout) view.findViewById(R.id.upgrade_success_elements);
        elements.post(new Runnable() {
            @Override
            public void run() {
                animateElementsIn(elements);
            }
        });

        ((Button) view.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            // The cast requires the fragment to be attached to an UpgradeActivity.
            @Override
            public void onClick(View v) {
                ((UpgradeActivity) getActivity()).popSuccessFragment();
            }
        });
        return view;
    }

    private void animateImageIn(ImageView imageView) {
        // Records the laid-out Y before the image is moved, giving slideImageUp its target.
        imageTop = (int) imageView.getY();
        moveImageOffscreen(imageView);
        slideImageUp(imageView);
    }

    private void animateElementsIn(LinearLayout elements) {
        hideElements(elements);
        fadeInElements(elements);
    }

    /**
     * A zero-duration shift by the full display height places the image below the visible area.
     */
    private void moveImageOffscreen(ImageView imageView) {
        imageView
                .animate()
                .setDuration(0)
                .yBy(displayMetrics.heightPixels)
                .start();
    }

    private void hideElements(LinearLayout elements) {
        elements
                .animate()
                .alpha(0)
                .setDuration(0)
                .start();
    }

    /**
     * Starts 500 ms after the call and runs for 400 ms, so the fade spans 500 to 900 ms, beginning
     * as the 500 ms image slide ends.
     */
    private void fadeInElements(LinearLayout elements) {
        elements
                .animate()
                .setDuration(400)
                .alpha(1)
                .setStartDelay(500)
                .start();
    }

    /**
     * y() sets an absolute position, so the image returns to imageTop no matter how far it was
     * moved.
     */
    private void slideImageUp(ImageView imageView) {
        imageView
                .animate()
                .setDuration(500)
                .y(imageTop)
                .start();
    }
}
