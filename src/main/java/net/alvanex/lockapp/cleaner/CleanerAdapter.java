/*
 * Renders the cleaner's mixed list of ListItem rows. The class of each item picks a view type (1
 * for app, 2 for section header, 3 for permission prompt), which in turn picks the layout and the
 * view holder. The adapter keeps the caller's list rather than a copy, so the activity refills
 * that list and calls the notify methods. Clicks in the view holders come back through
 * CleanerItemListener and are forwarded, with the item at that position, to the
 * CleanerActionListener.
 */
package net.alvanex.lockapp.cleaner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.List;

public class CleanerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CleanerItemListener {

    interface CleanerActionListener {
        void onItemClick(View v, int position, ListItem entry);
        void onRefresh();
    }

    private List<ListItem> items = new ArrayList<>();
    private CleanerActionListener listener;

    public CleanerAdapter(List<ListItem> items, CleanerActionListener listener) {
        // Not copied, so changes to the caller's list appear after a notify call.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        if (item instanceof AppEntry) {
            return 1;
        } else if (item instanceof HeaderItem) {
            return 2;
        } else if (item instanceof PermissionHeaderItem) {
            return 3;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem info = items.get(position);
        // The holder's own view type decides the cast, matching the class checks in
        // getItemViewType.
        switch (holder.getItemViewType()) {
            case 1:
                AppEntry entry = (AppEntry) info;
                ((CleanerItemViewHolder) holder).bind(entry, this);
                break;
            case 2:
                ((HeaderViewHolder) holder).bind((HeaderItem) info);
                break;
            case 3:
                ((NotificationAccessViewHolder) holder).bind(this);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.item_cleaner_app, parent, false);
                return new CleanerItemViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_cleaner_heading, parent, false);
                return new HeaderViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.item_cleaner_heading_permission, parent, false);
                return new NotificationAccessViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Called from the permission row; asks the activity to open usage-access settings.
     */
    @Override
    public void onPrimaryAction() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        if (listener != null) {
            // The item is looked up at click time from the position the holder supplies.
            listener.onItemClick(v, position, items.get(position));
        }
    }
}
