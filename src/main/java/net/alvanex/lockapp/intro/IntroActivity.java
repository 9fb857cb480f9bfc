/*
 * Runs the intro as a paged ViewPager flow. Each page change updates the navigation dots, the next
 * and back labels and the toolbar. Callbacks from the page fragments store the chosen code in
 * PasswordStore and the pattern and email in currentUser. onCreate must create the fingerprint
 * authenticator and find the toolbar and both buttons before setupPager, because setupPager reads
 * the hardware check and fires onPageSelected(0), which touches those views. Pressing next on the
 * last page clears the first-time flag, logs the setup status and tries to register the user with
 * the API. The success, failure and offline paths all open NavigationActivity and finish this
 * activity.
 */
package net.alvanex.lockapp.intro;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bear.applock.R;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BaseTrackingActivity;
import net.alvanex.lockapp.adapters.IntroPagerAdapter;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.api.ApiClient;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.fragments.FingerprintAuthenticator;
import net.alvanex.lockapp.fragments.FingerprintFactory;
import net.alvanex.lockapp.interfaces.EmailListener;
import net.alvanex.lockapp.interfaces.PatternCallbacks;
import net.alvanex.lockapp.interfaces.StringListener;
import net.alvanex.lockapp.interfaces.TextListener;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.pattern.PatternSetupFragment;
import net.alvanex.lockapp.pattern.PatternView;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.ApiErrorHandler;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.NetworkUtils;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.Sha1Hasher;
import net.alvanex.lockapp.widgets.IntroViewPager;
import net.alvanex.lockapp.widgets.PrimaryTintColorImageView;
import net.alvanex.lockapp.widgets.SnackbarStyler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntroActivity extends BaseTrackingActivity implements View.OnClickListener, PatternCallbacks,
        EmailListener, StringListener, TextListener {

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private IntroViewPager introPager;
    private TextView nextButton;
    private TextView backButton;

    /**
     * Loaded from currentUser.name in onCreate and replaced by onPatternSet.
     */
    private String pattern;
    /**
     * Loaded from currentUser.email in onCreate and replaced by onEmailSet.
     */
    private String email;

    /**
     * Stores the pin that the user set
     */
    private String code;

    /**
     * Built once in onCreate; answers both the hardware check that picks the pager mode and the
     * enrolled-fingerprints check that picks the Next or Skip label.
     */
    private FingerprintAuthenticator lockStatus;

    private Snackbar codeSnackbar;
    private Snackbar emailSnackbar;

    private ProgressWheel progressWheel;

    private final List<ImageView> dotViews = new ArrayList<>();

    /**
     * Set to false whenever a snackbar is created and to true once it is dismissed. The
     * page-change code dismisses only while the flag is false, so each snackbar is dismissed at
     * most once.
     */
    private boolean codeSnackbarShown = false;
    private boolean emailSnackbarShown = false;

    private void createAccount() {

        // gold and notified are reset and saved before any network call. If the user is offline or
        // the request fails, these reset values are what stays persisted.
        currentUser.gold = false;
        currentUser.notified = false;
        saveUser();

        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgress();

            // The email is hashed from this activity's email field; the other arguments come from
            // currentUser.
            ApiClient.getService().createUser(currentUser.email, currentUser.name, currentUser.token, Sha1Hasher.sha1(email),
                    new Callback<User>() {
                        @Override
                        public void success(User newUser, Response response) {
                            // On success the server id is adopted and gold is set to true. The
                            // token is replaced only when the response carries one, so a null
                            // token keeps the existing value.
                            currentUser.id = newUser.id;
                            currentUser.gold = true;

                            if (newUser.token != null) {
                                currentUser.token = newUser.token;
                            }

                            saveUser();

                            AnalyticsEvents.identifyUser(currentUser);

                            openNavigation(true);

                            hideProgress();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ApiErrorHandler.logRetrofitError("On Intro; try to create user; failure; error is ", error);

                            // A failed request is logged but does not block the user; navigation
                            // proceeds exactly as on success.
                            openNavigation(true);

                            hideProgress();
                        }
                    });
        } else {
            openNavigation(true);
        }
    }

    private void finishIntro() {
        // The first-time flag is cleared before the account request starts, so the intro is marked
        // done even if registration never completes.
        AppPreferences.setFirstTime(this, false);

        trackSetupStatus();

        createAccount();
    }

    private void goToNextPage() {
        int nextPage = introPager.getCurrentItem() + 1;

        // A next index past the last page means the user is on the final page. For example, with 4
        // pages and the current item at index 3, nextPage is 4, which is greater than 3, so the
        // intro finishes.
        if (nextPage > introPager.getAdapter().getCount() - 1) {
            finishIntro();
        } else {
            IntroPagerAdapter adapter = (IntroPagerAdapter) introPager.getAdapter();

            // The page being left is the fingerprint page, and its button does not read Skip.
            // onPageSelected and onResume show Skip only when no fingerprints are enrolled, so the
            // switch value is saved only when enrollment exists.
            if (nextPage - 1 == adapter.getFingerprintPosition() &&
                    !nextButton.getText().toString().equals(getString(R.string.skip))) {
                // Need to save fingerprint unlock setting
                IntroFingerprintFragment fragment = adapter.getFingerprintFragment();

                // The adapter may not have created the fingerprint fragment yet, in which case the
                // stored preference is left unchanged.
                if(fragment != null) {
                    AppPreferences.setFingerprintUnlockEnabled(this, fragment.isFingerprintChecked());
                }
            }

            introPager.setCurrentItem(nextPage);

            // Moving forward dismisses any snackbar still pending from the previous step.
            if (!codeSnackbarShown) {
                dismissCodeSnackbar();
            }

            if (!emailSnackbarShown) {
                dismissEmailSnackbar();
            }
        }
    }

    private void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    private void dismissCodeSnackbar() {
        if (codeSnackbar != null) {
            codeSnackbar.dismiss();
            codeSnackbarShown = true;
        }
    }

    private void dismissEmailSnackbar() {
        if (emailSnackbar != null) {
            emailSnackbar.dismiss();
            emailSnackbarShown = true;
        }
    }

    private void hideToolbar() {
        toolbar.setVisibility(View.INVISIBLE);
    }

    private void initNavigationDots() {
        LinearLayout dotsLayout =  findViewById(R.id.layout_navigation_dots);
        dotsLayout.removeAllViews();

        int pagesCount = introPager.getAdapter().getCount();
        // The half margin becomes 2.5 dp and is rounded to pixels; at density 3.0 this gives 7.5,
        // which rounds to 8 px on each side of a dot.
        int halfMarginDp = 2;
        int halfMarginPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, halfMarginDp + 0.5f,
                getResources().getDisplayMetrics()));

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(halfMarginPx, 0, halfMarginPx, 0);

        for (int i = 0; i < pagesCount; i++) {
            // Each dot gets its own copy of params, because enlargeDot and shrinkDot mutate the
            // layout params object of a single dot in place.
            dotsLayout.addView(new PrimaryTintColorImageView(this), new LinearLayout.LayoutParams(params));
        }

        // dotViews keeps the dots in page order, so dot index i matches pager position i in
        // selectDot.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            View child = dotsLayout.getChildAt(i);

            if (child instanceof ImageView) {
                dotViews.add(((ImageView) child));
            }
        }
    }

    private void setupPager() {
        // The adapter's page set depends on whether fingerprint hardware is present.
        int mode = IntroPagerAdapter.MODE_WITHOUT_FINGERPRINT;

        if (lockStatus.isHardwareDetected()) {
            mode = IntroPagerAdapter.MODE_WITH_FINGERPRINT;
        }

        IntroPagerAdapter adapter = new IntroPagerAdapter(this, getSupportFragmentManager(), mode, lockStatus);
        introPager.setAdapter(adapter);
        introPager.addOnPageChangeListener(pageChangeListener);
        // Adding a listener does not report the page already showing, so page 0 is applied by
        // hand. At this point the dots have not been built yet, so selectDot skips.
        pageChangeListener.onPageSelected(0);
    }

    private boolean isLockConfigured() {
        // Returns true only when fingerprints are enrolled. The fingerprint page uses this to
        // choose between the Next and Skip labels.
        return lockStatus.hasEnrolledFingerprints();
    }

    private void loadLockCode() {
        code = PasswordStore.getPassword(this);
    }

    private void loadSavedState() {
        // The pattern and email come from currentUser, and the code comes from PasswordStore.
        loadPattern();
        loadEmail();
        loadLockCode();
    }

    private void loadEmail() {
        email = currentUser.email;
    }

    /**
     * The pattern is read from currentUser.name, and persistPattern writes it back there.
     */
    private void loadPattern() {
        pattern = currentUser.name;
    }

    @Override
    public void onClick(View view) {
        // Tracking runs before navigation so that it logs the page the click happened on, not the
        // page navigated to.
        trackButtonClick(view.getId());

        switch (view.getId()) {
            case R.id.next_button:
                goToNextPage();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_intro);

        lockStatus = FingerprintFactory.create(getApplication());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        setupToolbar();
        loadSavedState();

        introPager = (IntroViewPager) findViewById(R.id.intro_pager);
        nextButton = (TextView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        backButton = (TextView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        setupPager();

        initNavigationDots();
        setupProgressWheel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_intro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both menu actions take effect only while the lock setup page is showing. Elsewhere they
        // are consumed by returning true without doing anything.
        if (id == R.id.item_pin) {
            if (introPager.getCurrentItem() == ((IntroPagerAdapter) introPager.getAdapter()).getLockSetupPosition()) {
                SecurityCodeFragment fragment = new SecurityCodeFragment();
                // The code entry screen replaces whatever is in content_frame under the tag
                // set_code.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "set_code").commit();
            }

            return true;
        } else if (id == R.id.item_pattern) {
            if (introPager.getCurrentItem() == ((IntroPagerAdapter) introPager.getAdapter()).getLockSetupPosition()) {
                // The pager is disabled while the pattern screen is shown. It is re-enabled in
                // onPatternComplete through enableControls.
                introPager.setEnabled(false);

                // Add fragment
                PatternSetupFragment fragment = new PatternSetupFragment();
                fragment.setCallbacks(this);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "set_pattern")
                        .commit();

                introPager.setEnabled(false);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If they are on fingerprint page, update the button text if necessary
        IntroPagerAdapter adapter = (IntroPagerAdapter) introPager.getAdapter();
        // After returning from system settings, fingerprint enrollment may have changed, so the
        // label on the fingerprint page is re-evaluated.
        if (adapter != null && introPager.getCurrentItem() == adapter.getFingerprintPosition()) {
            if(isLockConfigured()) {
                nextButton.setText(getString(R.string.next));
            } else {
                nextButton.setText(getString(R.string.skip));
            }
        }
    }

    @Override
    protected void onStop() {
        // Ads are turned off through the base class before the base onStop runs.
        super.setAdsEnabled(false);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (introPager.getCurrentItem() == 0) {
            // On the first page the default back handling applies; any later page just steps back
            // one position.
            super.onBackPressed();
        } else {
            introPager.setCurrentItem(introPager.getCurrentItem() - 1);
        }
    }

    private void onCodeSet(String code) {
        this.code = code;
        persistLockCode();

        // Setting a code clears any stored pattern, so only one lock mode stays active.
        PasswordStore.setPattern(this, null);

        AnalyticsEvents.logIntroSecurityCodeSetup((BearLockApplication) getApplication(), "code");
    }

    private void persistLockCode() {
        // The code is stored as the temporary password first, and PasswordStore.resetAll is called
        // afterwards, in that order.
        PasswordStore.storeTempPassword(this, code);
        PasswordStore.resetAll(this);
    }

    private void persistEmail() {
        currentUser.email = email;
        saveUser();
    }

    private void persistPattern() {
        currentUser.name = pattern;
        saveUser();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_intro);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void trackSetupStatus() {
        // The lock type is reported as code when PasswordStore holds a password and as pattern
        // otherwise.
        String lockType = PasswordStore.hasPassword(this) ? "code" : "pattern";
        String fingerprintStatus = "disabled";

        // Missing hardware reports not_supported whatever the preference says. Otherwise the saved
        // preference gives enabled or disabled.
        if (!lockStatus.isHardwareDetected()) {
            fingerprintStatus = "not_supported";
        } else if (AppPreferences.isFingerprintUnlockEnabled(this)) {
            fingerprintStatus = "enabled";
        }

        AnalyticsEvents.logIntroCompleted((BearLockApplication) this.getApplication(), lockType, fingerprintStatus);
    }

    private void trackButtonClick(int buttonId) {
        IntroPagerAdapter adapter = (IntroPagerAdapter) introPager.getAdapter();
        String action = (buttonId == R.id.back_button) ? "back" : "next";

        // Page index 1 is tracked as the security instructions page. This check comes before the
        // fingerprint check, so it wins if the two positions coincide.
        if (introPager.getCurrentItem() == 1) {
            AnalyticsEvents.logIntroSecurityInstructions((BearLockApplication) this.getApplication(), action);
        } else if (introPager.getCurrentItem() == adapter.getFingerprintPosition() &&
                lockStatus.hasEnrolledFingerprints()) {
            // On the fingerprint page with enrolled fingerprints, next is logged as skip and back
            // stays back.
            action = (buttonId == R.id.next_button) ? "skip" : action;
            AnalyticsEvents.logIntroFingerprintConfigureScreen((BearLockApplication) this.getApplication(), action);
        }
    }

    private void onPatternSet(String pattern) {
        this.pattern = pattern;
        // Attached instruction fragments are updated before the pattern is saved, so they show the
        // new value immediately.
        notifyFragmentsPattern();

        persistPattern();

        AnalyticsEvents.logIntroNameSetup((BearLockApplication) this.getApplication());
    }

    private void notifyFragmentsPattern() {
        // Pager pages are hosted by this same support fragment manager, so the instruction page is
        // found in this list. Fragments that are not added are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SecurityCodeInstructionsFragment && fragment.isAdded()) {
                ((SecurityCodeInstructionsFragment) fragment).showInstructions(pattern);
            }
        }
    }

    private void resetDots() {
        for (ImageView dot : dotViews) {
            dot.setImageResource(R.drawable.ic_dot_not_selected);
            shrinkDot(dot);
        }
    }

    private void selectDot(int pageIndex) {
        // Out-of-range indexes are ignored, which includes any call made before initNavigationDots
        // has filled dotViews. For example, selectDot(2) with 4 dots resets all 4 to the small,
        // unselected image and then enlarges dot 2 with the selected image.
        if (pageIndex < dotViews.size()) {
            resetDots();
            ImageView dot = dotViews.get(pageIndex);
            dot.setImageResource(R.drawable.ic_dot_selected);
            enlargeDot(dot);
        }
    }

    private void setupProgressWheel() {
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(ThemeColors.getPrimaryColorDark(this));
        // The wheel starts idle and spins only while the createAccount request is running.
        progressWheel.stopSpinning();
    }

    private void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    private void showCodeSnackbar() {
        // A new snackbar replaces the previous reference, and clearing the flag lets the next page
        // change dismiss it.
        codeSnackbar = SnackbarStyler.makeSnackbar(coordinatorLayout, getString(R.string.intro_confirm_pattern_snackbar_text));
        codeSnackbarShown = false;
    }

    protected void showCodeSnackbarForMode() {
        // The snackbar text follows the active lock mode: the code text when a password exists,
        // and the pattern text otherwise.
        if (PasswordStore.hasPassword(this)) {
            codeSnackbar = SnackbarStyler.makeSnackbar(coordinatorLayout, getString(R.string.intro_code_snackbar_text));
        } else {
            codeSnackbar = SnackbarStyler.makeSnackbar(coordinatorLayout, getString(R.string.intro_pattern_snackbar_text));
        }

        codeSnackbarShown = false;
    }

    private void showDoneLabel() {
        nextButton.setText(R.string.done);
    }

    private void enlargeDot(ImageView dot) {
        ViewGroup.LayoutParams layoutParams = dot.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates them. Reassigning the
        // params makes the view lay itself out again.
        layoutParams.height = (int) getResources().getDimension(R.dimen.intro_dot_size_medium);
        layoutParams.width = (int) getResources().getDimension(R.dimen.intro_dot_size_medium);
        dot.setLayoutParams(layoutParams);
    }

    private void shrinkDot(ImageView dot) {
        ViewGroup.LayoutParams layoutParams = dot.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.intro_dot_size_small);
        layoutParams.width = (int) getResources().getDimension(R.dimen.intro_dot_size_small);
        dot.setLayoutParams(layoutParams);
    }

    protected void showEmailSnackbar() {
        emailSnackbar = SnackbarStyler.makeSnackbar(coordinatorLayout, getString(R.string.intro_email_snackbar_text));
        emailSnackbarShown = false;
    }

    private void showNextLabel() {
        nextButton.setText(R.string.next);
    }

    private void openNavigation(boolean afterIntro) {
        Intent intent = new Intent(IntroActivity.this, NavigationActivity.class);
        // NavigationActivity receives after_intro so it knows it was opened at the end of the
        // intro. finish removes the intro from the back stack.
        intent.putExtra("after_intro", afterIntro);
        startActivity(intent);

        finish();
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectDot(position);

            IntroPagerAdapter adapter = (IntroPagerAdapter) introPager.getAdapter();

            // The branches are checked in order, so the first page, lock setup and fingerprint
            // cases take precedence. If the fingerprint page were also the last page, it would
            // show Next or Skip rather than Done. The toolbar is hidden on every page.
            if (position == 0) {
                hideBackButton();
                showNextLabel();
                hideToolbar();
            } else if (position == adapter.getLockSetupPosition()) {
                showBackButton();
                showNextLabel();
                hideToolbar();
            } else if (position == adapter.getFingerprintPosition()) {
                showBackButton();
                if(isLockConfigured()) {
                    nextButton.setText(getString(R.string.next));
                } else {
                    nextButton.setText(getString(R.string.skip));
                }
                hideToolbar();
                if (!codeSnackbarShown) {
                    dismissCodeSnackbar();
                }
            } else if (position == adapter.getCount() - 1) {
                showBackButton();
                showDoneLabel();
                hideToolbar();
                if (!emailSnackbarShown) {
                    dismissEmailSnackbar();
                }
            } else {
                showBackButton();
                showNextLabel();
                hideToolbar();
                if (!codeSnackbarShown) {
                    dismissCodeSnackbar();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void showProgress() {
        // Both checks prevent a repeated spin or stop from acting again on a wheel that is already
        // in that state.
        if (!progressWheel.isSpinning()) {
            progressWheel.spin();
        }
    }

    private void hideProgress() {
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
    }

    /**
     * Intro pages call these methods to lock or unlock both forward navigation and the pager.
     */
    protected void disableControls() {
        nextButton.setEnabled(false);
        introPager.setEnabled(false);
    }

    protected void enableControls() {
        nextButton.setEnabled(true);
        introPager.setEnabled(true);
    }

    protected String getCode() {
        return this.code;
    }

    protected String getEmail() {
        return this.email;
    }

    protected String getPattern() {
        return this.pattern;
    }

    @Override
    public void onEmailChanged(String oldName) {
        // This EmailListener callback routes into onPatternSet, so the value is stored as the
        // pattern in currentUser.name.
        onPatternSet(oldName);
    }

    @Override
    public void onPatternStart() {
        // The pager stays disabled while the user is drawing a pattern, and the confirm snackbar
        // is prepared.
        introPager.setEnabled(false);

        showCodeSnackbar();
    }

    @Override
    public void onStringSelected(String name) {
        // This StringListener callback routes into onEmailSet, so the value is stored as
        // currentUser.email.
        onEmailSet(name);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void trackScreen(String title) {
        super.trackScreen(title);
    }

    @Override
    public void onPatternComplete(List<PatternView.Cell> pattern) {
        enableControls();

        // Once a pattern is complete, PasswordStore.clearCredentials runs before the mode-specific
        // snackbar is chosen. That snackbar check reads PasswordStore.hasPassword.
        PasswordStore.clearCredentials(this);

        showCodeSnackbarForMode();
    }

    @Override
    public void onPatternError() {
        // A pattern error keeps the pager disabled until a pattern completes.
        introPager.setEnabled(false);
    }

    private void onEmailSet(String email) {
        this.email = email;
        // The email is written to currentUser.email and saved before the analytics event is
        // logged.
        persistEmail();

        AnalyticsEvents.logIntroEmailSetup((BearLockApplication) this.getApplication());
    }

    @Override
    public void onTextEntered(String code) {
        onCodeSet(code);
    }
}
