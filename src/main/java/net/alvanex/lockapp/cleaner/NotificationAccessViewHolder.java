/*
 * Row holder with a single button, ask_notification_access, whose click calls the listener's
 * onPrimaryAction.
 */
package net.alvanex.lockapp.cleaner;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

public class NotificationAccessViewHolder extends RecyclerView.ViewHolder {

    public final Button button;

    public NotificationAccessViewHolder(View itemView) {
        super(itemView);

        button = itemView.findViewById(R.id.ask_notification_access);
    }

    public void bind(final CleanerItemListener listener) {
        // A new click handler replaces the previous one on each bind, so a recycled row calls only
        // the latest listener, and a null listener makes clicks do nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrimaryAction();
                }
            }
        });
    }
}
