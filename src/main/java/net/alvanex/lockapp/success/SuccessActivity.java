/*
 * Shows the success screen as a list of feature cards chosen by AppConstants switches, each
 * leading to themes or a section of settings. Tapping a card logs the tap, starts the matching
 * activity and stores true through ResultStore. onRestart rebuilds the list, opens the lock screen
 * only if the stored flag is false, and then resets the flag. onCreate clears the flag and may
 * start the rate-us screen when the lock policy allows it.
 */
package net.alvanex.lockapp.success;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.adapters.SuccessAdapter;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.feedback.InlineFeedbackFragment;
import net.alvanex.lockapp.util.AppConstants;
import net.alvanex.lockapp.util.LockPolicy;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.rate_us.RateUsActivity;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.themes.ThemesActivity;
import net.alvanex.lockapp.widgets.AvenirTextFontTextView;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;

public class SuccessActivity extends BackAppCompatActivity implements View.OnClickListener,
        InlineFeedbackFragment.InlineFeedbackCallbacks{

/**
 * Assigned in setupToolbar; refreshViews redraws it and its title on each restart.
 */
private Toolbar toolbar;
private RecyclerView recyclerView;
private SuccessAdapter adapter;
/**
 * Rebuilt from scratch by buildCards, sorted, and handed to a new adapter. A card's order is also
 * what tap analytics report as its position.
 */
private List<FeatureCard> cards;

    /**
     * A fresh adapter is made on every rebuild, and the field keeps the latest one.
     */
    private RecyclerView.Adapter createAdapter() {
        adapter = new SuccessAdapter(this, this.cards, this);
        return adapter;
    }

    /**
     * The listener finds rows that contain an ad_text view of the Avenir type and copies the label
     * of that row's ad_button into its action text.
     */
    private void setupRecyclerView() {
        recyclerView.setAdapter(createAdapter());
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                // instanceof is false for null, so this also passes over rows without ad_text.
                if (view != null && view.findViewById(R.id.ad_text) != null && view.findViewById(R.id.ad_text) instanceof AvenirTextFontTextView) {
                    AvenirTextFontTextView textView = (AvenirTextFontTextView) view.findViewById(R.id.ad_text);
                    Button button = (Button) view.findViewById(R.id.ad_button);
                    if (textView != null && button != null) {
                        textView.setActionText(button.getText().toString());
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }
    
    /**
     * Each open method follows the same steps: it logs the card's label and order, starts the
     * activity, then stores true so the onRestart after returning does not open the lock screen.
     */
    private void openLockSettings(int position) {
        AnalyticsEvents.logSuccessScreenTap((BearLockApplication) getApplication(), FeatureCard.CardType.TYPE_LOCK_OPTIONS.getLabel(), position);
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsIntent.putExtra("lock_settings", true);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, settingsIntent);
        super.setAdsEnabled(false);
        ResultStore.setResult(this, true);
    }

    /**
     * Opens SettingsActivity with no extra, unlike the lock-options and security-question cards.
     */
    private void openPreventUninstall(int position) {
        AnalyticsEvents.logSuccessScreenTap((BearLockApplication) getApplication(), FeatureCard.CardType.TYPE_PREVENT_UNINSTALL.getLabel(), position);

        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, settingsIntent);
        super.setAdsEnabled(false);
        ResultStore.setResult(this, true);
    }

    private void openSecurityQuestion(int position) {
        AnalyticsEvents.logSuccessScreenTap((BearLockApplication) getApplication(), FeatureCard.CardType.TYPE_SECURITY_QUESTION.getLabel(), position);
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsIntent.putExtra("security_question", true);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, settingsIntent);
        super.setAdsEnabled(false);
        ResultStore.setResult(this, true);
    }

    /**
     * Same steps as the settings cards, but the target is ThemesActivity.
     */
    private void openThemes(int position) {
        AnalyticsEvents.logSuccessScreenTap((BearLockApplication) getApplication(), FeatureCard.CardType.TYPE_THEME.getLabel(), position);
        Intent settingsIntent = new Intent(this, ThemesActivity.class);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, settingsIntent);
        super.setAdsEnabled(false);
        ResultStore.setResult(this, true);
    }

    /**
     * Adds one card per enabled switch in a fixed order, then sorts by the configured order
     * values. For example, orders 2, 1 and 3 for themes, prevent-uninstall and lock options
     * display prevent-uninstall, themes, lock options. With every switch off the list is empty,
     * and no rate or ad cards are created here.
     */
    private void buildCards() {
        this.cards = new ArrayList<>();
        if (AppConstants.showThemesCard) {
            this.cards.add(new FeatureCard(R.drawable.customize_icon,
                    R.string.themes_card_title,
                    R.string.themes_card_text,
                    R.string.themes_card_btn_text,
                    AppConstants.themesCardOrder,
                    FeatureCard.CardType.TYPE_THEME));
        }

        if (AppConstants.showPreventUninstallCard) {
            this.cards.add(new FeatureCard(R.drawable.prevent_uninstall_icon,
                    R.string.prevent_uninstall_card_title,
                    R.string.prevent_uninstall_card_text,
                    R.string.prevent_uninstall_card_btn_text,
                    AppConstants.preventUninstallCardOrder,
                    FeatureCard.CardType.TYPE_PREVENT_UNINSTALL));
        }

        if (AppConstants.showLockOptionsCard) {
            this.cards.add(new FeatureCard(R.drawable.locking_options_icon,
                    R.string.lock_options_card_title,
                    R.string.lock_options_card_text,
                    R.string.lock_options_card_btn_text,
                    AppConstants.lockOptionsCardOrder,
                    FeatureCard.CardType.TYPE_LOCK_OPTIONS));
        }

        if (AppConstants.showSecurityQuestionCard) {
            this.cards.add(new FeatureCard(R.drawable.security_question_icon,
                    R.string.security_question_card_title,
                    R.string.security_question_card_text,
                    R.string.security_question_card_btn_text,
                    AppConstants.securityQuestionCardOrder,
                    FeatureCard.CardType.TYPE_SECURITY_QUESTION));
        }

        FeatureCard.sortByOrder(this.cards);
    }

    /**
     * Called on each restart so the toolbar, status bar tint and card list are redrawn from
     * current state, including a new adapter.
     */
    private void refreshViews() {
        this.toolbar.invalidate();
        this.toolbar.findViewById(R.id.toolbar_title).invalidate();
        this.applyStatusBarTint();
        this.buildCards();
        this.setupRecyclerView();
    }

    /**
     * Every activity start in this class goes through here; a null intent is ignored after the
     * debug log.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");if(intent == null){return;}activity.startActivity(intent);}

    private void setupToolbar() {
        this.toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        super.setupToolbar(toolbar, R.id.toolbar_back);
    }

    @Override
    protected String getScreenName() {
        return "Success";
    }

    @Override
    public void onFeedbackDone() {
        // Looks up the fragment tagged inline_feedback; if none is attached there is nothing to
        // remove. commit schedules the removal rather than running it at once.
        Fragment inlineFeedback = getSupportFragmentManager().findFragmentByTag("inline_feedback");
        if (inlineFeedback != null) {
            getSupportFragmentManager().beginTransaction().remove(inlineFeedback).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Stores true before leaving, so a later lock check that reads the flag skips the lock
        // screen once.
        ResultStore.setResult(this, true);
        super.setAdsEnabled(false);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Relies on each clickable view's tag holding its FeatureCard. TYPE_RATE and TYPE_AD have
        // no case and do nothing, and card.order is passed as the position.
        FeatureCard card = (FeatureCard)view.getTag();

        switch (card.type) {
            case TYPE_THEME:
                openThemes(card.order);
                break;
            case TYPE_PREVENT_UNINSTALL:
                openPreventUninstall(card.order);
                break;
            case TYPE_LOCK_OPTIONS:
                openLockSettings(card.order);
                break;
            case TYPE_SECURITY_QUESTION:
                openSecurityQuestion(card.order);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_success);
        AnalyticsEvents.logSuccessScreen((BearLockApplication) getApplication());
        // Cleared on creation so the first restart opens the lock screen unless a card was tapped
        // in between.
        ResultStore.setResult(this, false);
        setupToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Spacing between rows comes from the success_items_padding dimension.
        recyclerView.addItemDecoration(new SuccessAdapter.SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.success_items_padding)));
        this.buildCards();
        setupRecyclerView();

        // When the policy check passes, the rate screen starts on top, and calling_activity names
        // this class. The flag stays false here, so returning from it leads onRestart to open the
        // lock screen.
        if (LockPolicy.shouldShowAfterFiveUses(this)) {
            AnalyticsEvents.logRate5StarsSuccessScreen((BearLockApplication)getApplication());
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, new Intent(this, RateUsActivity.class).putExtra("calling_activity", SuccessActivity.class.getSimpleName()));
        }
    }

    /**
     * Views are rebuilt before the lock check, and the flag is reset afterwards so a true value
     * skips only one lock screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.refreshViews();
        if (!ResultStore.getResult(this)) {
            super.openLockScreen();
        }
        ResultStore.setResult(this, false);
    }
}
