/*
 * Supplies the intro pager's pages by position and links the name, e-mail and fingerprint pages to
 * their listeners and lock status each time the pager attaches them. The page count and the
 * fingerprint slot are fixed by mode at construction. The last slot is always the app-lock page,
 * so the e-mail page moves from index 3 to 4 when the fingerprint page is present. The hosting
 * context must implement both EmailListener and StringListener.
 */
package net.alvanex.lockapp.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.alvanex.lockapp.fragments.FingerprintAuthenticator;
import net.alvanex.lockapp.interfaces.EmailListener;
import net.alvanex.lockapp.interfaces.StringListener;
import net.alvanex.lockapp.intro.EmailSetupFragment;
import net.alvanex.lockapp.intro.IntroFingerprintFragment;
import net.alvanex.lockapp.intro.IntroLockAppsFragment;
import net.alvanex.lockapp.intro.NameSetupFragment;
import net.alvanex.lockapp.intro.PinPatternFragment;
import net.alvanex.lockapp.intro.SecurityCodeInstructionsFragment;

/**
 * The intro pages: name, security instructions, PIN or pattern, the fingerprint page (only in
 * MODE_WITH_FINGERPRINT), e-mail and apps to lock. The context is the intro activity, which gets
 * the name and the e-mail. The pages act in setUserVisibleHint, so the adapter keeps that behaviour.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    public static final int MODE_WITHOUT_FINGERPRINT = 0;
    public static final int MODE_WITH_FINGERPRINT = 1;

    /**
     * The PIN or pattern page sits at 2 in both modes; the fingerprint page, when there is one,
     * follows it at 3.
     */
    private static final int LOCK_SETUP_POSITION = 2;

    private final Context context;
    private final int mode;
    private final FingerprintAuthenticator lockStatus;
    private IntroFingerprintFragment fingerprintFragment;

    public IntroPagerAdapter(Context context, FragmentManager fm, int mode, FingerprintAuthenticator lockStatus) {
        super(fm);
        this.context = context;
        this.mode = mode;
        this.lockStatus = lockStatus;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new NameSetupFragment();
        } else if (position == 1) {
            return new SecurityCodeInstructionsFragment();
        } else if (position == LOCK_SETUP_POSITION) {
            return new PinPatternFragment();
        } else if (position == getFingerprintPosition()) {
            return IntroFingerprintFragment.newInstance(lockStatus);
        } else if (position == getCount() - 1) {
            return new IntroLockAppsFragment();
        }
        return new EmailSetupFragment();
    }

    /**
     * Wires the pages whether getItem made them or the fragment manager restored them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page instanceof NameSetupFragment) {
            ((NameSetupFragment) page).setNameListener((EmailListener) context);
        } else if (page instanceof EmailSetupFragment) {
            ((EmailSetupFragment) page).setEmailListener((StringListener) context);
        } else if (page instanceof IntroFingerprintFragment) {
            // Kept so that getFingerprintFragment reaches the page the pager actually shows,
            // whether restored or new.
            fingerprintFragment = (IntroFingerprintFragment) page;
            fingerprintFragment.setLockStatus(lockStatus);
        }
        return page;
    }

    @Override
    public int getCount() {
        // The mode never changes after construction, so the count stays the same for the life of
        // this adapter.
        return mode == MODE_WITH_FINGERPRINT ? 6 : 5;
    }

    public int getLockSetupPosition() {
        return LOCK_SETUP_POSITION;
    }

    /**
     * -1, which no page has, when there is no fingerprint page.
     */
    public int getFingerprintPosition() {
        return mode == MODE_WITH_FINGERPRINT ? LOCK_SETUP_POSITION + 1 : -1;
    }

    /**
     * Null until the pager has made the fingerprint page.
     */
    public IntroFingerprintFragment getFingerprintFragment() {
        return fingerprintFragment;
    }
}
