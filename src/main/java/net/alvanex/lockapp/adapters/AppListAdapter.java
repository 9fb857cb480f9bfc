/*
 * Binds one mixed list in which each element's class picks the row layout: strings become section
 * headings, app entries show icon, label and lock state, and every other element becomes the
 * upgrade banner. The caller owns the list; the adapter reads it by reference and changes only the
 * lock flag of a tapped app. A tap updates the app first, redraws its row and then tells the
 * listener.
 */
package net.alvanex.lockapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;

import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.interfaces.AppPickListener;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.widgets.LockImageView;

/**
 * Rows of an app list: AppInfo rows with their lock icon, String section titles and the
 * PremiumBanner row. The row type comes from each element's class. Tapping an app flips its lock
 * flag and hands it to the listener; tapping the banner opens the upgrade screen. The lists put the
 * banner in items only while canShowAds holds, so the rows need no second check.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_APP = 1;
    private static final int TYPE_BANNER = 2;

    private final Activity activity;
    private final ArrayList<Object> items;
    private final AppPickListener listener;

    public AppListAdapter(Activity activity, ArrayList<Object> items, AppPickListener listener, boolean canShowAds) {
        this.activity = activity;
        // The list is kept, not copied, so changes its owner makes show after a notify such as
        // onBecomeVisible.
        this.items = items;
        this.listener = listener;
    }

    /**
     * The list replaces its items without notifying while its page is hidden; they are drawn here.
     */
    public void onBecomeVisible() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof AppInfo) {
            return TYPE_APP;
        }
        // Any element that is neither an AppInfo nor a String, not only PremiumBanner.ITEM, falls
        // to the banner type.
        return item instanceof String ? TYPE_SECTION : TYPE_BANNER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_APP ? R.layout.item_app_info
                : viewType == TYPE_SECTION ? R.layout.item_section_title : R.layout.item_premium_banner;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Views are looked up by id on every bind, so a plain anonymous holder carries nothing
        // extra.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View row = holder.itemView;
        if (item instanceof String) {
            ((TextView) row.findViewById(R.id.section_title)).setText((String) item);
        } else if (item instanceof AppInfo) {
            final AppInfo app = (AppInfo) item;
            ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
            ((TextView) row.findViewById(R.id.app_name)).setText(app.label);
            ((LockImageView) row.findViewById(R.id.app_locked)).setImageResource(app.locked ? R.drawable.ic_locked : R.drawable.ic_unlocked);
            // The listener is replaced on every bind, so a recycled row never acts on the app it
            // showed before.
            row.setOnClickListener(v -> {
                app.locked = !app.locked;
                // Uses the holder's current position rather than the bound one, which is stale if
                // rows have moved since binding.
                notifyItemChanged(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onAppPicked(app);
                }
            });
        } else {
            row.setOnClickListener(v -> SubscriptionStore.openUpgradeScreen(activity));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        return items != null ? items.size() : 0;
    }
}
