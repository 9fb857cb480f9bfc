/*
 * Renders the navigation drawer from a list of DrawerItem rows, each drawn as a header, section
 * title, special item or default item. getItemViewType maps a row's ItemType to an int,
 * onCreateViewHolder inflates the layout for that int, and onBindViewHolder picks a bind method
 * from the holder's class. Clicks reach the IndexListener as a row index, and the row whose
 * position equals selectedPosition gets the active styling. The header labels depend on
 * subscription state read at bind time, so rebinding refreshes them.
 */
package net.alvanex.lockapp.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;

import net.alvanex.lockapp.interfaces.IndexListener;
import net.alvanex.lockapp.intruder_snap.IntruderLogStore;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.widgets.BlackTextColorWithActiveTextView;
import net.alvanex.lockapp.widgets.FontTextView;
import net.alvanex.lockapp.widgets.LockImageView;
import net.alvanex.lockapp.widgets.PrimaryColorRelativeLayout;

class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;

    /**
     * The caller's list is stored as is, and a null list gives an empty drawer through
     * getItemCount.
     */
    private ArrayList<DrawerItem> items;
    private Context context;
    private IndexListener listener;
    /**
     * Set only in the constructor, so highlighting another row needs a new adapter; the 0 default
     * is always overwritten.
     */
    private int selectedPosition = 0;

    DrawerAdapter(Context context, IndexListener listener, ArrayList<DrawerItem> items, int selectedPosition) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    /*
        Here is where we inflate the rows (header + items). We must specify the view type for each row (item type).
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These ints must match getItemViewType: 0 header, 2 special, 1 section, and any other
        // value (3 in practice) gets the default item layout.
        if (viewType == 0)
            return new HeaderViewHolder(inflater.inflate(R.layout.drawer_header, parent, false));
        if (viewType == 2)
            return new SpecialItemViewHolder(inflater.inflate(R.layout.drawer_item_special, parent, false));
        if (viewType == 1)
            return new SectionViewHolder(inflater.inflate(R.layout.drawer_item_section, parent, false));
        else
            return new ItemViewHolder(inflater.inflate(R.layout.drawer_item_default, parent, false));
    }

    /*
        This is where we bind the inflated rows with information.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatching on the holder's class gives the same result as the view type, because each
        // holder class comes from exactly one branch of onCreateViewHolder.
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            bindDefaultItem((ItemViewHolder) holder, position);
        } else if (holder instanceof SpecialItemViewHolder) {
            bindSpecialItem((SpecialItemViewHolder) holder, position);
        } else if (holder instanceof SectionViewHolder) {
            bindSectionItem((SectionViewHolder) holder, position);
        }
    }

    /*
        Returns the view type of the item at x position. Useful for multiple view type rows (mixed lists)
    */
    @Override
    public int getItemViewType(int position) {
        // Header, default item, special item or section
        ItemType type = items.get(position).type;
        // The returned ints are the keys onCreateViewHolder tests; for example a TYPE_SECTION row
        // returns 1 and is given a SectionViewHolder.
        if (type == ItemType.TYPE_HEADER) {
            return 0;
        } else if (type == ItemType.TYPE_DEFAULT_ITEM) {
            return 3;
        } else if (type == ItemType.TYPE_SPECIAL_ITEM) {
            return 2;
        } else if (type == ItemType.TYPE_SECTION) {
            return 1;
        } else {
            // should never get here
            return 3;
        }
    }

    /*
        Total amount of elements to show in the list
    */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /*
        Item ids are not used, so 0 is returned.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void bindHeader(HeaderViewHolder holder) {
        // One flag decides both labels: true shows the plus plan with a manage button, false the
        // basic plan with an upgrade button, each uppercased.
        final boolean hasPlus = SubscriptionStore.canRestorePurchases(context);
        final String plan = hasPlus
                ? context.getString(R.string.plus).toUpperCase()
                : context.getString(R.string.basic).toUpperCase();
        // The uppercased plan name is passed as the format argument of upgrade_nav_plan.
        holder.planText.setText(context.getString(R.string.upgrade_nav_plan, plan));
        holder.planButton.setText(hasPlus
                ? context.getString(R.string.manage).toUpperCase()
                : context.getString(R.string.upgrade).toUpperCase());
        // With no listener no click handler is attached, so the header does nothing when tapped.
        if (listener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the fixed index 1, not the header's own position.
                    listener.onIndexChanged(1);
                }
            });
        holder.headerLayout.applyPrimaryBackground(context);
    }

    private void bindDefaultItem(ItemViewHolder holder, final int position) {
        // it's one of our items
        DrawerItem rowData = items.get(position);

        holder.icon.setImageResource(rowData.iconRes);
        holder.text.setText(rowData.titleRes);
        // The badge depends only on the item, while the red dot needs both the item's indicator
        // flag and unseen intruder entries, so an indicator row stays plain once everything has
        // been seen.
        holder.premiumIcon.setVisibility(rowData.hasBadge ? View.VISIBLE : View.GONE);
        holder.redDot.setVisibility(rowData.hasIndicator && IntruderLogStore.hasUnseen(context)
                ? View.VISIBLE : View.GONE);

        if (listener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time, so the click reports the index the row
                    // had when it was bound.
                    listener.onIndexChanged(position);
                }
            });

        // Runs before the selection check so that, for the selected row, the styling from
        // startAnimations is applied last.
        holder.text.applyColors(context);

        // add clicked effect when the item is selected
        if (position == selectedPosition) {
          startAnimations(holder);
        }
    }

    private void bindSpecialItem(SpecialItemViewHolder holder, final int position) {
        // it's one of our items
        DrawerItem rowData = items.get(position);

        holder.icon.setImageResource(rowData.iconRes);
        // Special rows get only icon, title and click: no badge, red dot or selected styling, even
        // when their position equals selectedPosition.
        holder.text.setText(rowData.titleRes);

        if (listener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIndexChanged(position);
                }
            });
    }

    private void bindSectionItem(SectionViewHolder holder, final int position) {
        // it's one of our items
        DrawerItem rowData = items.get(position);

        // Section rows get no click listener, so tapping a title never reaches the IndexListener.
        holder.text.setText(rowData.titleRes);
    }

    private void startAnimations(ItemViewHolder holder) {
        // Gives both the icon and the title of the row at selectedPosition their selected look.
        holder.icon.tintCurrentDrawableSelected();
        holder.text.applyActiveColor();
    }

    /*
     * ViewHolder for our header of the list
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        PrimaryColorRelativeLayout headerLayout;
        TextView planText;
        TextView planButton;
        /**
         * Child views are looked up once here and reused on every rebind of this holder.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = (PrimaryColorRelativeLayout) itemView.findViewById(R.id.drawer_header_layout);
            planText = (TextView) itemView.findViewById(R.id.navigation_plan);
            planButton = (TextView) itemView.findViewById(R.id.navigation_plan_button);
        }
    }

    /*
        ViewHolder for our regular item of the list
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        LockImageView icon;
        BlackTextColorWithActiveTextView text;
        ImageView premiumIcon;
        /**
         * A plain View whose visibility is the only thing bindDefaultItem changes.
         */
        View redDot;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = (LockImageView) itemView.findViewById(R.id.item_icon);
            text = (BlackTextColorWithActiveTextView) itemView.findViewById(R.id.item_text);
            premiumIcon = (ImageView) itemView.findViewById(R.id.item_icon_premium);
            redDot = itemView.findViewById(R.id.intruder_red_dot);
        }
    }

    /**
     * ViewHolder for a section title of the list
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        FontTextView text;

        SectionViewHolder(View itemView) {
            super(itemView);
            text = (FontTextView) itemView.findViewById(R.id.item_text);
        }
    }

    /*
        ViewHolder for our special item of the list
    */
    private class SpecialItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        FontTextView text;

        SpecialItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            text = (FontTextView) itemView.findViewById(R.id.item_text);
        }
    }
}
