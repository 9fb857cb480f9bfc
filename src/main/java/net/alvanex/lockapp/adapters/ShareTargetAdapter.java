/*
 * Turns an array of ResolveInfo entries into list rows that show the owning app's label and icon.
 * The array goes to ArrayAdapter, which supplies the count, and to a field from which getView
 * casts each element.
 */
package net.alvanex.lockapp.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bear.applock.R;

/**
 * Shows the application label and icon for each entry. Every element of objects must be a
 * ResolveInfo.
 */
public class ShareTargetAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private final Object[] items;

    public ShareTargetAdapter(final Context context, Object[] objects) {
        // The stock layout given to super is never used for rows, because getView inflates
        // item_provider itself.
        super(context, android.R.layout.simple_selectable_list_item, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each visible row
        // also reloads its label and icon from the package manager.
        final View view = inflater.inflate(R.layout.item_provider, parent, false);
        TextView text = (TextView) view.findViewById(R.id.text);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        text.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        icon.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        return view;
    }

}
