/*
 * Draws the notification-protection list from a caller-owned list of strings and app entries.
 * Headings use a bare holder and app rows use a holder that caches its views. The adapter never
 * changes the selected flag itself; the listener does, and the row is redrawn straight after.
 * Elements must be String or AppInfo, and the listener must be non-null.
 */
package net.alvanex.lockapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;

import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.interfaces.AppPickListener;

/**
 * The protect-notifications list: String items are section titles (the empty first one leaves a
 * gap at the top), AppInfo items are app rows whose check box shows the selected flag. A tap hands
 * the app to the listener, which flips the flag, and then redraws the row.
 */
public class NotificationAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_APP = 1;

    private final LayoutInflater inflater;
    private final ArrayList<Object> items;
    private final AppPickListener listener;

    public NotificationAppAdapter(Context context, ArrayList<Object> items, AppPickListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an AppInfo becomes a section row and is later cast to String, so
        // any other type throws in bind.
        return items.get(position) instanceof AppInfo ? TYPE_APP : TYPE_SECTION;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_APP) {
            return new AppViewHolder(inflater.inflate(R.layout.item_notification_app, parent, false));
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_notification_section, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (!(holder instanceof AppViewHolder)) {
            ((TextView) holder.itemView).setText((String) item);
            return;
        }
        AppInfo appInfo = (AppInfo) item;
        AppViewHolder appHolder = (AppViewHolder) holder;
        appHolder.icon.setImageDrawable(appInfo.icon);
        appHolder.name.setText(appInfo.label);
        appHolder.selected.setChecked(appInfo.selected);
        // Replaced on each bind, so a recycled holder acts only on the app it now shows.
        appHolder.itemView.setOnClickListener(view -> {
            listener.onAppPicked(appInfo);
            // Redraws after the listener so the check box shows the flag as the listener left it.
            // The current position is used because rows may have moved since binding.
            notifyItemChanged(appHolder.getAdapterPosition());
        });
    }

    /**
     * Finds its three views once per inflation, so rebinding skips the lookups.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox selected;

        AppViewHolder(View root) {
            super(root);
            icon = root.findViewById(R.id.app_icon);
            name = root.findViewById(R.id.app_name);
            selected = root.findViewById(R.id.app_selected);
        }
    }
}
