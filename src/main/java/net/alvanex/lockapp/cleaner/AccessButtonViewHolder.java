/*
 * Holds the single button row of a RecyclerView list and routes its tap to
 * CleanerListener.onCleanClick.
 */
package net.alvanex.lockapp.cleaner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import net.alvanex.lockapp.R;

public class AccessButtonViewHolder extends RecyclerView.ViewHolder {
    public final Button button;

    public AccessButtonViewHolder(View itemView) {
        super(itemView);
        // The cast requires the item layout to give this id to a Button.
        button = (Button) itemView.findViewById(R.id.ask_notification_access);
    }

    /**
     * Each call replaces the button's click listener, so a recycled holder always reports to the
     * latest listener passed in.
     */
    public void bind(final CleanerListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap do nothing.
                if (listener != null) {
                    listener.onCleanClick();
                }
            }
        });
    }
}
