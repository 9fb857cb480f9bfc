/*
 * Shows one AppEntry in a RecyclerView row as an icon, a title, a formatted size and a checkbox
 * reflecting the entry's selected flag. Taps on the image, the title area or the checkbox area all
 * go to one onClick, which forwards the tapped view and the row's adapter position to the
 * listener. The listener tells the three targets apart by the view it receives.
 */
package net.alvanex.lockapp.cleaner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import net.alvanex.lockapp.R;

public class CleanerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ImageView image;
    public final LinearLayout titleContainer;
    public final FrameLayout checkBoxContainer;
    public final TextView title;
    public final TextView subtitle;
    public final CheckBox checkBox;
    private CleanerListener listener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CleanerViewHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.image);
        titleContainer = (LinearLayout) view.findViewById(R.id.container_title);
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBoxContainer = (FrameLayout) view.findViewById(R.id.container_checkbox);

        // The holder itself is the click listener and is registered once here; bind only changes
        // which CleanerListener the taps are forwarded to.
        image.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
        checkBoxContainer.setOnClickListener(this);
    }

    public void bind(AppEntry appEntry, CleanerListener listener) {
        this.listener = listener;
        image.setImageDrawable(appEntry.appInfo.icon);
        title.setText(appEntry.appInfo.title);
        subtitle.setText(AppScanner.formatSize(appEntry.sizeBytes, false));
        // This only mirrors the entry's flag; toggling the selection is left to the listener,
        // since taps on the checkbox area arrive through onClick.
        checkBox.setChecked(appEntry.selected);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, so the listener has to handle that value.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
