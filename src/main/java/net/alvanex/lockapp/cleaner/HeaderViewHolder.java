/*
 * Header row holder whose item view must itself be a TextView, which the constructor casts; bind
 * sets its text from HeaderItem.title.
 */
package net.alvanex.lockapp.cleaner;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows simple header text.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public final TextView label;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView;
    }

    public void bind(HeaderItem headerItem) {
        label.setText(headerItem.title);
    }
}
