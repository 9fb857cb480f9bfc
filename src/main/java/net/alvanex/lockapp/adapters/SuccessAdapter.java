/*
 * Shows a success screen list with a header row at position 0, followed by one row per
 * FeatureCard. Cards of type TYPE_RATE become a feedback row that hosts an InlineFeedbackFragment.
 * Other cards get an icon, title, text and button, and a tap on the button is passed to the shared
 * click listener. Every list position after 0 maps to items at position minus one, so
 * getItemCount, getItemViewType and binding must all keep this header offset. SpacingDecoration
 * adds bottom gaps, half as large under the header.
 */
package net.alvanex.lockapp.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.List;

import net.alvanex.lockapp.feedback.InlineFeedbackFragment;
import net.alvanex.lockapp.success.FeatureCard;

public class SuccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FEEDBACK = 2;

    private LayoutInflater inflater;
    private AppCompatActivity activity;
    private List<FeatureCard> items;

    private View.OnClickListener clickListener;

    /**
     * The context must be an AppCompatActivity, because the feedback row uses its support fragment
     * manager; any other Context fails here with a ClassCastException.
     */
    public SuccessAdapter(final Context context,
                          final List<FeatureCard> items,
                          final View.OnClickListener clickListener) {
        this.activity = (AppCompatActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // TYPE_ITEM, and any other code, falls through to the card layout.
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_success_header, parent, false));
        } else if (viewType == TYPE_FEEDBACK) {
            return new FeedbackViewHolder(inflater.inflate(R.layout.item_success_feedback, parent, false));
        } else {
            return new ItemViewHolder(inflater.inflate(R.layout.item_success_card, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Shifts by one for the header row at position 0, so list position 1 binds
            // items.get(0).
            final FeatureCard item = items.get(position - 1);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.icon.setImageResource(item.getIconRes());
            itemHolder.title.setText(item.getTitleRes());
            itemHolder.text.setText(item.getTextRes());
            itemHolder.button.setText(item.getButtonTextRes());

            // The tag is reset on every bind, so a reused holder carries the card it currently
            // shows.
            itemHolder.rootView.setTag(item);

            // The click is reported with the card's root view, whose tag holds the FeatureCard, so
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
            // The transaction targets container_feedback by id. replace removes any fragment
            // already in that container, so binding the row again leaves one inline feedback
            // fragment rather than adding another.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_feedback, InlineFeedbackFragment.newInstance(), "inline_feedback")
                    .commit();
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
        // Only reached for position 1 or more, so position - 1 is a valid index whenever position
        // is below getItemCount.
        final FeatureCard card = items.get(position - 1);
        if (card.getType() == FeatureCard.CardType.TYPE_RATE) {
            return TYPE_FEEDBACK;
        }
        return TYPE_ITEM;
    }

    /**
     * The header has no data to bind.
     */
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

    /**
     * Gives every row a bottom gap of spacing pixels, except the header, which gets half.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(final int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view,
                                   final RecyclerView parent, final RecyclerView.State state) {
            // Position 0 is the header and gets half the gap, using integer division: 16 gives 8,
            // and 15 gives 7. All other rows get the full value, including a view with no adapter
            // position, which reports -1.
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.bottom = spacing / 2;
            else
                outRect.bottom = spacing;
        }
    }

}
