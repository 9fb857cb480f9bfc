/*
 * Lays out a grid of themes with one grid_item_theme cell per Theme. Each cell's background is
 * tinted with the theme's primary color, and the selected theme is marked with a distinct icon.
 * Tapping a cell's image reports its Theme to the ThemeSelectionListener. The adapter itself never
 * changes which theme is selected, so the caller must update the themes and rebind to move the
 * mark.
 */
package net.alvanex.lockapp.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.ThemeSelectionListener;
import net.alvanex.lockapp.themes.Theme;
import net.alvanex.lockapp.widgets.PrimaryTintColorImageView;

public class ThemeAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindThemeViewHolder((ThemeViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell uses the same layout, so viewType is ignored.
        return inflateViewHolder(parent, viewType);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView background;
        public final PrimaryTintColorImageView selectedIcon;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_view);
            background = (ImageView) itemView.findViewById(R.id.image_view_background);
            selectedIcon = (PrimaryTintColorImageView) itemView.findViewById(R.id.theme_selected_image);
        }
    }

    private final Context context;
    /**
     * A copy of the list given to the constructor. Adding or removing themes in the caller's list
     * afterwards does not reach the adapter, though the Theme objects themselves are shared.
     */
    private final ArrayList<Theme> themes;

    private final ThemeSelectionListener listener;

    public ThemeAdapter(final Context context, final ArrayList<Theme> themes, final ThemeSelectionListener listener) {
        this.context = context;
        this.themes = new ArrayList<>(themes);
        this.listener = listener;
    }

    public ThemeViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_theme, parent, false);
        ThemeViewHolder holder = new ThemeViewHolder(view);
        return holder;
    }

    public void bindThemeViewHolder(final ThemeViewHolder holder, final int position) {
        final Theme theme = themes.get(position);

        Integer themePrimaryColor = theme.getPrimaryColor();

        // A theme without its own primary color falls back to the app's primary_color resource.
        if (themePrimaryColor == null) {
            themePrimaryColor = ContextCompat.getColor(context, R.color.primary_color);
        }

        final Drawable background = holder.background.getBackground();
        if (background != null) {
            // SRC_IN keeps the background's shape and alpha but replaces its color with the theme
            // color; this step is skipped when the view has no background drawable.
            background.setColorFilter(themePrimaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Chosen from the theme's own selected flag on every bind, so the mark moves only after
        // the themes change and the grid is rebound.
        int selectedIconResourceId = theme.isSelected() ? R.drawable.themes_grid_selected_icon :
                R.drawable.themes_grid_not_selected_icon;

        holder.selectedIcon.setImageResource(selectedIconResourceId);

        // Rebinding replaces any earlier listener, so a reused holder reports the theme now shown
        // at this position.
        attachSelectListener(holder.image, theme, position);
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    private void attachSelectListener(final ImageView view, final Theme theme, final int position) {

        // Only the image takes taps, not the whole cell; with a null listener, taps do nothing.
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.onThemeSelected(theme);
                }
            }
        });
    }
}
