/*
 * Builds the upgrade tab: a RecyclerView of feature cards plus either monthly and yearly
 * subscription cards or a single one-time product card, chosen by SubscriptionStore.canUpgrade.
 * onCreateView finds the views, fills the card list and adapter, and binds whichever purchase
 * cards apply. refresh runs from onResume and whenever the tab is reported visible; it rebuilds
 * the list, notifies the adapter, updates prices and visibility, then rebinds. Purchase-card
 * clicks clear any hint and forward to the UpgradeListener given through setListener. The
 * showUpgradeHint flag, set by onSpecialOfferBound, lets the next refresh inflate a bouncing hint
 * before the flag is reset.
 */
package net.alvanex.lockapp.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.rate_us.UpgradeRateUsActivity;

public class UpgradeFragment extends Fragment implements UpgradeCardListener {
    /**
     * Receives purchase clicks; it stays null until setListener is called, so each click handler
     * checks it before forwarding.
     */
    private UpgradeListener listener;

    private LinearLayout productLayout;
    private LinearLayout subscriptionLayout;
    private LinearLayout hintLayout;
    private View monthSubscriptionView;
    private View yearSubscriptionView;
    private View productCardView;

    private UpgradeCardAdapter adapter;
    private ArrayList<UpgradeCard> cards;

    /**
     * True only between onSpecialOfferBound and the next onResume or visible refresh; while true,
     * updateCardVisibility inflates the hint, but only when upgrades are possible and the free
     * trial is unlocked.
     */
    private boolean showUpgradeHint = false;

    private void loadCards() {
        // The same list instance handed to the adapter in setupRecyclerView is refilled in place
        // rather than replaced, so the notifyDataSetChanged in refresh applies to the new
        // contents.
        if (cards == null) {
            cards = new ArrayList<>();
        } else {
            cards.clear();
        }
        UpgradeActivity activity = (UpgradeActivity) getActivity();
        // At most one status card leads the list, picked by the first matching check in this
        // order: monthly subscription, yearly subscription, purchased product, then no upgrade
        // available. A user who can still upgrade gets none, so the list holds 7 or 8 cards, since
        // the seven feature cards below are always added.
        if (SubscriptionStore.isMonthlySubscribed(getActivity())) {
            cards.add(new UpgradeCard(
                    CardType.TYPE_UPGRADE_YEAR,
                    R.string.card_success_title,
                    R.string.card_success_description, 0));
        } else if (SubscriptionStore.isYearlySubscribed(getActivity())) {
            cards.add(new UpgradeCard(CardType.TYPE_UPGRADE_YEAR,
                    R.string.card_success_title,
                    R.string.upgrade_success_yearly_description, 0));
        } else if (SubscriptionStore.hasPurchasedProduct(getActivity())) {
            cards.add(new UpgradeCard(CardType.TYPE_UPGRADE_YEAR,
                    R.string.card_success_title,
                    R.string.upgrade_success_description, 0));
        } else if (!SubscriptionStore.canUpgrade(getActivity())) {
            cards.add(new UpgradeCard(
                    CardType.TYPE_UPGRADE_BEAR,
                    R.string.upgrade_your_bear,
                    R.string.upgrade_your_bear_description, 0));
        }
        cards.add(new UpgradeCard(
                CardType.TYPE_PROTECT_NOTIFICATIONS,
                R.string.card_notifications_title,
                R.string.card_notifications_description, 0));
        cards.add(new UpgradeCard(
                CardType.TYPE_INTRUDER_SNAP,
                R.string.card_intruders_title,
                R.string.card_intruders_description, R.drawable.upgrade_intruder_snap));
        cards.add(new UpgradeCard(
                CardType.TYPE_ADS,
                R.string.card_ads_title,
                R.string.card_ads_description, R.drawable.upgrade_ads));
        cards.add(new UpgradeCard(
                CardType.TYPE_INVISIBLE_PATTERN,
                R.string.card_pattern_title,
                R.string.card_pattern_description, R.drawable.upgrade_invisible_pattern));
        cards.add(new UpgradeCard(
                CardType.TYPE_SECRET_PROTECTION,
                R.string.card_protection_title,
                R.string.card_protection_description, 0));
        cards.add(new UpgradeCard(
                CardType.TYPE_RANDOM_KEYBOARD,
                R.string.card_keyboard_title,
                R.string.card_keyboard_description, R.drawable.upgrade_random_keyboard));
        cards.add(new UpgradeCard(
                CardType.TYPE_SNOOZE,
                R.string.card_snooze_title,
                R.string.card_snooze_description, R.drawable.upgrade_snooze));
    }

    @Override
    public void onYearlyCardClicked() {
        // Opens the Play Store account page through a view intent, then removes any hint that is
        // showing.
        safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this, new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/account")));
        clearHintView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_upgrade_plus, container, false);

        subscriptionLayout = (LinearLayout) view.findViewById(R.id.layout_cards_subscription);
        monthSubscriptionView = view.findViewById(R.id.card_month_subscription);
        yearSubscriptionView = view.findViewById(R.id.card_year_subscription);

        hintLayout = (LinearLayout) view.findViewById(R.id.hint_layout);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHintView();
            }
        });

        productLayout = (LinearLayout) view.findViewById(R.id.layout_card_product);
        productCardView = view.findViewById(R.id.card_product);

        // Setting up the recycler also performs the first loadCards, so the adapter starts with a
        // filled list.
        setupRecyclerView(view);

        // Only binds the purchase cards here; updateCardVisibility and the computed discount do
        // not run until the first refresh.
        updateCards();

        return view;
    }

    /**
     * Used when no subscription upgrade is possible. The product card is hidden if the product was
     * already bought; otherwise it shows SubscriptionStore.upgradePrice and an upper-cased upgrade
     * label.
     */
    private void bindProductCard() {
        subscriptionLayout.setVisibility(View.GONE);
        productLayout.setVisibility(SubscriptionStore.hasPurchasedProduct(getContext()) ? View.GONE : View.VISIBLE);
        productCardView.findViewById(R.id.card_discount).setVisibility(View.GONE);
        ((TextView) productCardView.findViewById(R.id.card_price)).setText(String.valueOf(SubscriptionStore.upgradePrice));
        ((Button) productCardView.findViewById(R.id.card_free_trial)).setText(getString(R.string.upgrade).toUpperCase());
        productCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHintView();
                if (listener != null) {
                    listener.onPlusClicked();
                }
            }
        });
    }

    /**
     * Each button reads the free-trial text when AppPreferences reports the trial unlocked, and
     * otherwise the plain monthly or yearly text. The yearly discount badge is filled from the
     * constant 50 here.
     */
    private void bindSubscriptionCards() {
        subscriptionLayout.setVisibility(View.VISIBLE);
        productLayout.setVisibility(View.GONE);

        monthSubscriptionView.findViewById(R.id.card_discount).setVisibility(View.GONE);
        ((TextView) monthSubscriptionView.findViewById(R.id.card_price)).setText(getString(
                R.string.upgrade_month_price, SubscriptionStore.monthlyPriceLabel));
        String subText = getString(
                AppPreferences.isFreeTrialUnlocked(getActivity()) ?
                        R.string.upgrade_free_trial :
                        R.string.upgrade_monthly);
        ((Button) monthSubscriptionView.findViewById(R.id.card_free_trial)).setText(subText);
        monthSubscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHintView();
                if (listener != null) {
                    listener.onMonthlyClicked();
                }
            }
        });

        ((TextView) yearSubscriptionView.findViewById(R.id.card_price)).setText(getString(
                R.string.upgrade_year_price, SubscriptionStore.yearlyPriceLabel));
        subText = getString(
                AppPreferences.isFreeTrialUnlocked(getActivity()) ?
                        R.string.upgrade_free_trial :
                        R.string.upgrade_yearly);
        ((Button) yearSubscriptionView.findViewById(R.id.card_free_trial)).setText(subText);
        ((TextView) yearSubscriptionView.findViewById(R.id.card_discount)).setText(
                getString(R.string.upgrade_discount, 50)+
                "%");
        yearSubscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHintView();
                if (listener != null) {
                    listener.onYearlyClicked();
                }
            }
        });
    }

    /**
     * Logs the call through Logger, then starts the activity only for a non-null intent; both
     * activity launches in this class go through it.
     */
    public static void safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(Fragment fragment, Intent intent){Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");if(intent!=null){fragment.startActivity(intent);}}
@Override
    public void onResume() {
        super.onResume();
        // refresh runs before the flag is cleared, so a hint requested by onSpecialOfferBound
        // shows once on return and not again.
        refresh();
        showUpgradeHint = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Follows the same refresh-then-reset order as onResume when the tab becomes visible.
        if (isVisibleToUser) {
            refresh();
            showUpgradeHint = false;
        }
    }

    public void refresh() {
        // Returns early when detached, because every later step needs the activity for
        // SubscriptionStore lookups and resources.
        if (getActivity() == null) {
            return;
        }
        // The list is rebuilt and the adapter notified first. Prices and visibility come next, and
        // updateCards rebinds last, so its bindings are the ones left in place.
        loadCards();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateCardVisibility();
        updateCards();
    }

    private void updateCardVisibility() {
        if (getActivity() == null) {
            return;
        }
        if (SubscriptionStore.canUpgrade(getActivity())) {
            subscriptionLayout.setVisibility(View.VISIBLE);
            productLayout.setVisibility(View.GONE);
            if (monthSubscriptionView != null) {
                ((TextView) monthSubscriptionView.findViewById(R.id.card_price)).setText(getString(
                        R.string.upgrade_month_price, SubscriptionStore.monthlyPriceLabel));
            }
            if (yearSubscriptionView != null) {
                ((TextView) yearSubscriptionView.findViewById(R.id.card_price)).setText(getString(
                        R.string.upgrade_year_price, SubscriptionStore.yearlyPriceLabel));
                int discount = getMonthlyToYearlyDiscount();
                ((TextView) yearSubscriptionView.findViewById(R.id.card_discount)).setText(
                        getString(R.string.upgrade_discount, discount) + "%");
            }
            // Clearing first keeps repeated refreshes from stacking a second hint inside
            // hintLayout.
            clearHintView();
            if (showUpgradeHint && AppPreferences.isFreeTrialUnlocked(getActivity())) {
                // Inflating with attachToRoot set to true adds the hint directly as a child of
                // hintLayout.
                getActivity().getLayoutInflater().inflate(R.layout.view_upgrade_hint, hintLayout, true);
                hintLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce));
            }
        } else {
            // When the product was bought, only the product layout is hidden here; the
            // subscription layout keeps whatever visibility bindProductCard gives it.
            if (SubscriptionStore.hasPurchasedProduct(getContext())) {
                productLayout.setVisibility(View.GONE);
            } else {
                subscriptionLayout.setVisibility(View.GONE);
                productLayout.setVisibility(View.VISIBLE);
                if (productCardView != null) {
                    ((TextView) productCardView.findViewById(R.id.card_price)).setText(
                            String.valueOf(SubscriptionStore.upgradePrice));
                }
            }
        }
    }

    // Prices are stored in micros; result is the yearly price as a percentage of twelve monthly payments.
    private int getMonthlyToYearlyDiscount() {
        // For example, 2,990,000 and 17,990,000 micros give 2.99 and 17.99; 17.99 / 35.88 =
        // 0.5014, and times 100 truncated gives 50. With zero monthly micros, the division yields
        // Infinity, which casts to Integer.MAX_VALUE, or NaN when the yearly value is zero too,
        // which casts to 0.
        double monthlyOriginalPrice = SubscriptionStore.monthlyPriceMicros / 1E06;
        double yearlyPrice = SubscriptionStore.yearlyPriceMicros / 1E06;
        return (int) ((yearlyPrice / (monthlyOriginalPrice * 12)) * 100);
    }

    private void updateCards() {
        // Exactly one of the two bindings runs, and each sets both layouts' visibility itself.
        if (SubscriptionStore.canUpgrade(getActivity())) {
            bindSubscriptionCards();
        } else {
            bindProductCard();
        }
    }

    private void clearHintView() {
        // The guard skips removeAllViews when no hint is present.
        if (hintLayout.getChildCount() > 0) {
            hintLayout.removeAllViews();
        }
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        loadCards();
        adapter = new UpgradeCardAdapter(getActivity(), cards, this);
        recyclerView.setAdapter(adapter);
        // Card spacing and extra bottom spacing are read as pixel offsets from dimension resources
        // and passed to the spacing decoration built by SubscriptionStore.
        int cardMargin = getResources().getDimensionPixelOffset(R.dimen.upgrade_cards_spacing);
        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.upgrade_bottom_spacing);
        recyclerView.addItemDecoration(SubscriptionStore.createSpacingDecoration(cardMargin, bottomMargin));
    }

    @Override
    public void onSpecialOfferBound() {
        // The flag is set before launching, so the onResume that follows the return from the
        // rate-us screen shows the hint.
        showUpgradeHint = true;
        AnalyticsEvents.logSpecialOfferTap((BearLockApplication) getActivity().getApplication());
        // A true result is stored in ResultStore before UpgradeRateUsActivity is started.
        ResultStore.setResult(getActivity(), true);
        safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this, new Intent(getActivity(), UpgradeRateUsActivity.class));
        // Called right after the start call so that launch uses the left-slide transition.
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }
}
