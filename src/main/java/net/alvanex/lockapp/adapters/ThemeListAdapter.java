/*
 * Feeds a RecyclerView grid of themes from a private copy of the list given to the constructor, so
 * later changes to the caller's list do not reach the adapter. Each bound cell tints its
 * background drawable with the theme's primary color, or with the app's primary_color resource
 * when the theme has none. It also shows a selected or not-selected icon from the theme's flag and
 * forwards taps on the image to the ThemeListener.
 */
package net.alvanex.lockapp.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;

import net.alvanex.lockapp.interfaces.ThemeListener;
import net.alvanex.lockapp.themes.Theme;
import net.alvanex.lockapp.widgets.PrimaryTintColorImageView;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeViewHolder>{

    private final Context context;
    private final ArrayList<Theme> themes;
    private final ThemeListener listener;

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final ImageView background;
        public final PrimaryTintColorImageView selectedIcon;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.image_view);
            this.background = itemView.findViewById(R.id.image_view_background);
            this.selectedIcon = itemView.findViewById(R.id.theme_selected_image);
        }
    }

    public ThemeListAdapter(Context context, ArrayList<Theme> themes, ThemeListener listener) {
        this.context = context;
        // Copied so the item count and positions stay stable even if the caller later mutates its
        // list; nothing in this class changes the copy, so showing different themes takes a new
        // adapter.
        this.themes = new ArrayList<Theme>(themes);
        this.listener = listener;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.grid_item_theme, viewGroup, false);

        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        Theme theme = this.themes.get(position);

        Integer primaryColor = theme.getPrimaryColor();

        // getPrimaryColor returns a boxed Integer, and null means the theme defines no color of
        // its own.
        if (primaryColor == null) {
            primaryColor = ContextCompat.getColor(this.context, R.color.primary_color);
        }

        Drawable background = holder.background.getBackground();
        if (background != null) {
            // SRC_IN keeps the drawable's shape from its alpha and fills it entirely with the
            // chosen color; a view without a background is left untinted.
            background.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        holder.selectedIcon.setImageResource(theme.isSelected() ? R.drawable.themes_grid_selected_icon : R.drawable.themes_grid_not_selected_icon);

        bindClickListener(holder.image, theme, position);
    }

    @Override
    public int getItemCount() {
        return this.themes != null ? this.themes.size() : 0;
    }

    /**
     * The listener is read at click time, so a null listener makes taps do nothing instead of
     * failing.
     */
    private void bindClickListener(ImageView view, final Theme theme, int position) {
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ThemeListAdapter.this.listener != null) {
                    ThemeListAdapter.this.listener.onThemeSelected(theme);
                }
            }
        });
    }
}
