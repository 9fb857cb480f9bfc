/*
 * Row view holder for the cleaner list: bind fills the icon, label, formatted size and selection
 * state from an AppEntry and keeps the listener. The icon, the title container and the checkbox
 * container all forward clicks to that listener with the clicked view and the current adapter
 * position, so the listener tells them apart by the view.
 */
package net.alvanex.lockapp.cleaner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.text.SimpleDateFormat;

public class CleanerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView icon;
    public final LinearLayout titleContainer;
    public final TextView title;
    public final TextView subtitle;
    public final CheckBox checkbox;
    public final FrameLayout checkboxContainer;
    /**
     * Replaced on each bind, so a recycled holder reports to the latest listener; clicks before
     * the first bind are ignored.
     */
    private CleanerItemListener listener;

    public CleanerItemViewHolder(View itemView) {
        super(itemView);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        icon = itemView.findViewById(R.id.image);
        titleContainer = itemView.findViewById(R.id.container_title);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);

        checkbox = itemView.findViewById(R.id.checkbox);
        checkboxContainer = itemView.findViewById(R.id.container_checkbox);

        icon.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
        checkboxContainer.setOnClickListener(this);
    }

    public void bind(AppEntry entry, CleanerItemListener listener) {
        this.listener = listener;
        icon.setImageDrawable(entry.app.icon);
        title.setText(entry.app.label);
        subtitle.setText(AppScanner.formatSize(entry.size, false));
        checkbox.setChecked(entry.selected);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out anew, and the listener receives that value unchanged.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
