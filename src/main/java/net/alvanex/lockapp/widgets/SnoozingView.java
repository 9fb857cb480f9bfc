/*
 * Vertical, centered, clickable panel inflated from view_snoozing, whose stop button reports to
 * one StopListener set through setDelegate. Both constructors run init, which inflates the layout
 * into this view before looking up the button. That layout must therefore contain a view with id
 * stop_snooze. animateOut slides the panel up by its own height and hides it when the slide ends.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.bear.applock.R;

/**
 * View shown while locking is snoozed, with a button to stop snoozing.
 */
public class SnoozingView extends PrimaryColorLinearLayout implements View.OnClickListener {
    private View stopButton;

    public interface StopListener {
        void onStop();
    }

    private StopListener delegate;

    public SnoozingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnoozingView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the panel consumes taps, so they do not reach views behind it.
        setClickable(true);
        inflate(getContext(), R.layout.view_snoozing, this);

        stopButton = findViewById(R.id.stop_snooze);
        stopButton.setOnClickListener(this);
    }

    public void animateOut() {
        // RELATIVE_TO_SELF values are fractions of this view's size: Y moves from 0 to -1, one
        // full height upward, while X stays at 0.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                -1f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation moves only where the view is drawn, not its layout position, so
                // hiding it here keeps it from reappearing in place when the animation ends.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.stop_snooze) {
            // With no listener set, a tap on the stop button does nothing.
            if (delegate != null) {
                delegate.onStop();
            }
        }
    }

    public void setDelegate(StopListener delegate) {
        this.delegate = delegate;
    }
}
