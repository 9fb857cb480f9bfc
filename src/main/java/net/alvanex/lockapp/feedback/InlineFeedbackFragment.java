/*
 * Shows a multi-step in-app feedback prompt inside a FrameLayout and inflates a different layout
 * for each step. The flow starts at step 1, a star rating. Submitting five stars moves to step 2,
 * any lower rating moves to step 3, and cancelling step 2 moves to step 4. Buttons on steps 2–4
 * end the flow: they notify the host through InlineFeedbackCallbacks, record completion in
 * AppPreferences and log an analytics event, and some also launch another activity and turn off
 * the host's ads. The host activity must implement the callback interface, and container must be
 * set in onViewCreated before any step is inflated.
 */
package net.alvanex.lockapp.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.StoreLinks;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.success.SuccessActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.BoldSpanHelper;
import net.alvanex.lockapp.widgets.PrimaryColorTextView;

public class InlineFeedbackFragment extends Fragment {
    /**
     * Inner FrameLayout from fragment_inline_feedback; each step's layout is inflated into it
     * after its previous children are removed.
     */
    private FrameLayout container;
    // 1: rating, 2: fully satisfied, 3: not fully satisfied, 4: gold users club
    private int step = 1;
    /**
     * Star count chosen by the user; it stays null until the bar is touched, and while null the
     * submit button does nothing.
     */
    private Integer rating;
    /**
     * Host activity, cast in onAttach; it is null-checked before each use, so a missing callback
     * does not crash a button press.
     */
    private InlineFeedbackCallbacks callbacks;

    private RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            if (fromUser) {
                // The float is truncated, so a value such as 4.5 would be stored as 4 and would
                // lead to step 3 on submit.
                InlineFeedbackFragment.this.rating = (int) rating;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // One listener serves the submit, ok and cancel buttons; what ok and cancel do depends
            // on which step is currently shown.
            switch (view.getId()) {
                case R.id.btn_rating_submit:
                    if (rating != null) {
                        AppPreferences.setRating(getActivity(), rating);
                        AnalyticsEvents.logFeedbackStars((BearLockApplication) getActivity().getApplication(), rating);
                        // Only a full five-star rating leads to the store-rating step; any lower
                        // value, including 0, leads to step 3.
                        if (rating == 5) {
                            setStep(2);
                        } else {
                            setStep(3);
                        }
                    }
                    break;
                case R.id.button_cancel:
                    // Declining the store rating does not end the flow; it offers the gold users
                    // club step instead, so markPromptShown is not called here.
                    if (2 == step) {
                        setStep(4);
                        AnalyticsEvents.logPlayStoreRateDeclined((BearLockApplication) getActivity().getApplication());
                    } else if (3 == step) {
                        if (callbacks != null) {
                            callbacks.onFeedbackDone();
                        }
                        markPromptShown();
                        AnalyticsEvents.logFeedbackRequestDeclined((BearLockApplication) getActivity().getApplication());
                    } else if (4 == step) {
                        if (callbacks != null) {
                            callbacks.onFeedbackDone();
                        }
                        markPromptShown();
                        AnalyticsEvents.logGcu5StarsDeclined((BearLockApplication) getActivity().getApplication());
                    }
                    break;
                case R.id.button_ok:
                    // Accepting on step 2 stores the yes flag and opens the gold users club in its
                    // Google Play mode, then opens the store page on top of it.
                    if (2 == step) {
                        if (callbacks != null) {
                            callbacks.onFeedbackDone();
                        }
                        AppPreferences.setInlineFeedbackGoogleYes(getActivity(), true);
                        markPromptShown();
                        getActivity().startActivity(GoldUsersClubActivity.createIntent(getActivity(), GoldUsersClubActivity.MODE_GOOGLE_PLAY));

                        openAppPage();
                        AnalyticsEvents.logPlayStoreRateAccepted((BearLockApplication) getActivity().getApplication());
                        // Ads are turned off only when the host is one of these two activity
                        // types; any other host is left unchanged.
                        if (getActivity() instanceof NavigationActivity) {
                            ((NavigationActivity) getActivity()).setAdsEnabled(false);
                        } else if (getActivity() instanceof SuccessActivity) {
                            ((SuccessActivity) getActivity()).setAdsEnabled(false);
                        }

                    } else if (3 == step) {
                        if (callbacks != null) {
                            callbacks.onFeedbackDone();
                        }
                        markPromptShown();
                        AnalyticsEvents.logFeedbackRequestAccepted((BearLockApplication) getActivity().getApplication());
                        // A rating below five that is accepted leads to the in-app feedback screen
                        // rather than to the store.
                        getActivity().startActivity(NewFeedbackActivity.createIntent(getActivity(), 1));
                        if (getActivity() instanceof NavigationActivity) {
                            ((NavigationActivity) getActivity()).setAdsEnabled(false);
                        } else if (getActivity() instanceof SuccessActivity) {
                            ((SuccessActivity) getActivity()).setAdsEnabled(false);
                        }
                    } else if (4 == step) {
                        if (callbacks != null) {
                            callbacks.onFeedbackDone();
                        }
                        markPromptShown();
                        AnalyticsEvents.logGcu5StarsWantMore((BearLockApplication) getActivity().getApplication());
                        getActivity().startActivity(GoldUsersClubActivity.createIntent(getActivity(), GoldUsersClubActivity.MODE_NORMAL));
                        // The slide animation applies to the gold users club activity that was
                        // just started.
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        if (getActivity() instanceof NavigationActivity) {
                            ((NavigationActivity) getActivity()).setAdsEnabled(false);
                        } else if (getActivity() instanceof SuccessActivity) {
                            ((SuccessActivity) getActivity()).setAdsEnabled(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Persists that the inline prompt was completed or declined; every button path that ends the
     * flow calls it.
     */
    private void markPromptShown() {
        AppPreferences.setInlineFeedbackFinished(getContext(), true);
    }

    private void bindButtonListeners() {
        container.findViewById(R.id.button_ok).setOnClickListener(clickListener);
        container.findViewById(R.id.button_cancel).setOnClickListener(clickListener);
    }

    /**
     * Wires up the layout that inflateStepView has just inflated, so it must run after each
     * inflation. Steps 2 and 3 only need the ok and cancel buttons; step 4 also bolds the club
     * title inside its text.
     */
    private void bindStepViews() {
        if (2 == step) {
            bindButtonListeners();
        } else if (3 == step) {
            bindButtonListeners();
        } else if (4 == step) {
            bindButtonListeners();
            ((TextView) container.findViewById(R.id.text2)).setText(BoldSpanHelper.boldSubstring(
                    getString(R.string.feedback_inline_gold_users_club_text2),
                    getString(R.string.guc_title)));
        } else {
            // Any step outside 2–4, including the initial step 1, falls back to the rating layout.
            RatingBar ratingBar = (RatingBar) container.findViewById(R.id.ratingbar);
            TextView submitBtn = (PrimaryColorTextView) container.findViewById(R.id.btn_rating_submit);
            // The submit button gets a font loaded from the app's assets each time this layout is
            // bound.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.otf");
            if(tf!=null)
            {
                try {
                    submitBtn.setTypeface(tf);
                }catch (NullPointerException ignored){

                }
            }
            // Both listeners are attached only when the inflated layout actually contains a rating
            // bar.
            if (ratingBar != null) {
                submitBtn.setOnClickListener(clickListener);
                ratingBar.setOnRatingBarChangeListener(ratingListener);
            }
        }
    }


    /**
     * Re-inflates only on an actual change, so passing the current step keeps the existing view
     * and its listeners; the first view comes from onViewCreated instead.
     */
    private void setStep(int step) {
        if (this.step != step) {
            this.step = step;
            inflateStepView();
        }
    }


    /**
     * The argument bundle is empty, so every new instance starts at step 1 with no rating.
     */
    public static InlineFeedbackFragment newInstance() {
        Bundle args = new Bundle();
        InlineFeedbackFragment fragment = new InlineFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens this app's store page through ACTION_VIEW. If an activity handles it, ads are turned
     * off and true is returned; if none can, a toast is shown and false is returned.
     */
    private boolean openAppPage() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(StoreLinks.getStoreUrl(getActivity())));
        try {
            startActivity(intent);
            if (getActivity() instanceof NavigationActivity) {
                ((NavigationActivity) getActivity()).setAdsEnabled(false);
            } else if (getActivity() instanceof SuccessActivity) {
                ((SuccessActivity) getActivity()).setAdsEnabled(false);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Clears container, inflates the layout for the current step, then binds its views. container
     * must already be non-null, which holds only after onViewCreated has run.
     */
    private void inflateStepView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (2 == step) {
            container.removeAllViews();
            inflater.inflate(R.layout.view_feedback_fully_satisfied, container, true);
            bindStepViews();
        } else if (3 == step) {
            container.removeAllViews();
            inflater.inflate(R.layout.view_feedback_not_fully_satisfied, container, true);
            bindStepViews();
        } else if (4 == step) {
            container.removeAllViews();
            inflater.inflate(R.layout.view_feedback_gold_users_club, container, true);
            bindStepViews();
        } else {
            container.removeAllViews();
            inflater.inflate(R.layout.view_feedback_overall, container, true);
            bindStepViews();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // The host activity must implement InlineFeedbackCallbacks; otherwise attaching fails
            // with a ClassCastException that names the activity.
            callbacks = (InlineFeedbackCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InlineFeedbackCallbacks");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_inline_feedback, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // container has to be looked up before inflateStepView, which draws the current step into
        // it.
        container = (FrameLayout) view.findViewById(R.id.container);
        inflateStepView();
    }

    public interface InlineFeedbackCallbacks {
        void onFeedbackDone();
    }
}
