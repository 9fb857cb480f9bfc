/*
 * Shows a fixed list of UpgradeCard values in a RecyclerView, with an optional extra row in front.
 * getItemCount, getItemViewType and onBindViewHolder each work out from preferences whether that
 * row exists. They agree as long as the flags do not change between layout passes. While the extra
 * row shows, list positions are shifted by one. Taps go to the UpgradeCardListener given at
 * construction.
 */
package net.alvanex.lockapp.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.List;

import net.alvanex.lockapp.util.AppPreferences;

/**
 * The upgrade screen's cards. Until the free trial is unlocked, and while the user has no Plus, a
 * special-offer card leads the list; tapping it reports onSpecialOfferBound. Tapping the status
 * card of a subscriber reports onYearlyCardClicked.
 */
public class UpgradeCardAdapter extends RecyclerView.Adapter<UpgradeCardAdapter.CardHolder> {
    /**
     * View-type ids returned by getItemViewType and tested in onCreateViewHolder to pick the
     * layout.
     */
    private static final int VIEW_SPECIAL_OFFER = 0;
    private static final int VIEW_CARD = 1;

    private final Context context;
    private final List<UpgradeCard> cards;
    private final UpgradeCardListener listener;

    public UpgradeCardAdapter(Context context, List<UpgradeCard> cards, UpgradeCardListener listener) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView image;

        CardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.card_title);
            description = itemView.findViewById(R.id.card_description);
            image = itemView.findViewById(R.id.card_image);
        }
    }

    private boolean hasSpecialOffer() {
        // Reads both flags on every call. If either changes while the list is shown, the adapter
        // needs a data-set notification, because the item count changes with it.
        return !AppPreferences.isFreeTrialUnlocked(context) && !SubscriptionStore.canRestorePurchases(context);
    }

    @Override
    public int getItemViewType(int position) {
        return hasSpecialOffer() && position == 0 ? VIEW_SPECIAL_OFFER : VIEW_CARD;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_SPECIAL_OFFER ? R.layout.item_upgrade_special_offer : R.layout.item_upgrade_card;
        return new CardHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // The offer row has no card behind it, so binding stops once its click listener is set.
        if (getItemViewType(position) == VIEW_SPECIAL_OFFER) {
            holder.itemView.setOnClickListener(v -> listener.onSpecialOfferBound());
            return;
        }
        // Example: with three cards and the offer showing there are four items, and position 1
        // binds cards.get(0).
        UpgradeCard card = cards.get(hasSpecialOffer() ? position - 1 : position);
        holder.title.setText(card.getTitleRes());
        holder.description.setText(card.getDescriptionRes());
        // Visibility is set in both directions because holders are recycled: a holder bound to a
        // card with an image may be reused for one without.
        holder.image.setVisibility(card.getImageRes() != 0 ? View.VISIBLE : View.GONE);
        if (card.getImageRes() != 0) {
            holder.image.setImageResource(card.getImageRes());
        }
        // Set to null for every other type for the same recycling reason, so only the status card
        // keeps a tap action.
        holder.itemView.setOnClickListener(card.getType() == CardType.TYPE_UPGRADE_YEAR
                ? v -> listener.onYearlyCardClicked() : null);
    }

    @Override
    public int getItemCount() {
        return cards.size() + (hasSpecialOffer() ? 1 : 0);
    }
}
