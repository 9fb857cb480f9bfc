package net.alvanex.lockapp.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.feedback.InlineFeedbackFragment;
import net.alvanex.lockapp.success.SuccessCard;
import net.alvanex.lockapp.util.NativeAdHelper;

/**
 * Position 0 is always the header, and position n shows items.get(n - 1). That is why the count is
 * items.size() + 1.
 */
public class SuccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FEEDBACK = 2;
    private static final int TYPE_AD = 3;

    private LayoutInflater inflater;
    private AppCompatActivity activity;
    private List<SuccessCard> items;
    private ArrayList<NativeAd> ads = new ArrayList<>();

    private View.OnClickListener clickListener;

    public SuccessAdapter(final Context context,
                          final List<SuccessCard> items,
                          ArrayList<NativeAd> ads,
                          final View.OnClickListener clickListener) {
        // context must be an AppCompatActivity; any other Context fails this cast when the adapter
        // is built.
        this.activity = (AppCompatActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;
        this.ads = ads;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_success_header, parent, false));
        } else if (viewType == TYPE_FEEDBACK) {
            return new FeedbackViewHolder(inflater.inflate(R.layout.item_success_feedback, parent, false));
        } else if (viewType == TYPE_AD) {
            return new NativeAdViewHolder(inflater.inflate(R.layout.item_success_ad_frame, parent, false));
        } else {
            return new ItemViewHolder(inflater.inflate(R.layout.item_success_card, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding is chosen by holder class, and each class comes from exactly one view type in
        // onCreateViewHolder.
        if (holder instanceof ItemViewHolder) {
            // Offset by one for the header: position 3 binds items.get(2).
            final SuccessCard item = items.get(position - 1);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.icon.setImageResource(item.getIconRes());
            itemHolder.title.setText(item.getTitle());
            itemHolder.text.setText(item.getText());
            itemHolder.button.setText(item.getButtonText());

            itemHolder.rootView.setTag(item);

            // The click is reported with the card's root view, whose tag holds the SuccessCard, so
            // the listener can read the card from the view.
            itemHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (clickListener != null) {
                        clickListener.onClick(itemHolder.rootView);
                    }
                }
            });

        } else if (holder instanceof FeedbackViewHolder) {
            // Each bind puts a new InlineFeedbackFragment into container_feedback under the tag
            // "inline_feedback", replacing the one already there.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_feedback, InlineFeedbackFragment.newInstance(), "inline_feedback")
                    .commit();
        } else if (holder instanceof NativeAdViewHolder) {
            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;

            bindNativeAd(adViewHolder, position);

        }
    }

    private void bindNativeAd(final NativeAdViewHolder adViewHolder, final int position) {

        // With no ads loaded, the ad row keeps whatever its container already holds.
        if (ads == null || ads.isEmpty()) {
            return;
        }

        // The ad shown at a list position is the one at that position's index among the ad positions
        final int index = Arrays.asList(NativeAdHelper.adPositions).indexOf(position);
        // A position not in the list gives -1. An index beyond the loaded ads leaves the container
        // unchanged.
        if (index > -1 && ads.size() > index) {
            final NativeAd nativeAd = ads.get(index);

            if (nativeAd != null) {
                // The view is built in this container, rendered and prepared before it replaces
                // the previous ad view.
                View adView = nativeAd.createAdView(activity, adViewHolder.container);
                nativeAd.renderAdView(adView);
                nativeAd.prepare(adView);
                // Cleared first so a recycled container holds only one ad.
                adViewHolder.container.removeAllViews();
                adViewHolder.container.addView(adView);
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1; // + header
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        final SuccessCard card = items.get(position - 1);
        if (card.getType() == SuccessCard.CardType.TYPE_RATE) {
            return TYPE_FEEDBACK;
        }
        if (card.getType() == SuccessCard.CardType.TYPE_AD) {
            return TYPE_AD;
        }
        return TYPE_ITEM;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(final View root) {
            super(root);
        }
    }

    private class FeedbackViewHolder extends RecyclerView.ViewHolder {

        public FeedbackViewHolder(final View root) {
            super(root);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView icon;
        TextView title;
        TextView text;
        Button button;

        ItemViewHolder(final View root) {
            super(root);

            rootView = root;
            icon = (ImageView) root.findViewById(R.id.item_icon);
            title = (TextView) root.findViewById(R.id.item_title);
            text = (TextView) root.findViewById(R.id.item_text);
            button = (Button) root.findViewById(R.id.item_button);
        }
    }

    private class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;

        public NativeAdViewHolder(final View root) {
            super(root);
            container = (FrameLayout) root;
        }
    }

    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(final int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view,
                                   final RecyclerView parent, final RecyclerView.State state) {
            // The header gets half spacing below it and every other row gets full spacing, e.g. 8
            // and 16 for spacing 16.
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.bottom = spacing / 2;
            else
                outRect.bottom = spacing;
        }
    }

}
