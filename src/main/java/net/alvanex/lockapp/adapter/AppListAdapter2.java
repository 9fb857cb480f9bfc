/*
 * Shows a mixed RecyclerView list whose rows are section titles, installed-app entries and ad
 * campaigns, choosing each row's kind from the runtime class of its element in the shared items
 * list. getItemViewType maps a String to a title row, an AppItem to an app row and anything else
 * to an ad row. onCreateViewHolder inflates the matching layout, and onBindViewHolder routes to
 * the binder that casts the element back to that class. Tapping an app row flips its visible flag,
 * redraws that row and passes the item to the ResultListener. The list is kept by reference, so
 * the caller must notify the adapter after changing it.
 */
package net.alvanex.lockapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.OnImageLoadListener;

import java.util.ArrayList;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.ResultListener;
import net.alvanex.lockapp.model.AppItem;
import net.alvanex.lockapp.widgets.LockImageView;

public class AppListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Elements must be String, AppItem or Campaign (or null), because both the view type and the
     * casts in the binders depend on the element's class.
     */
    private final ArrayList<Object> items;
    /**
     * View-type codes; as constant variables they can serve as the switch case labels below.
     */
    private final int typeSection = 0;
    private final int typeApp = 1;
    private final int typeAd = 2;

    /**
     * May be null, in which case toggles are applied without any notification.
     */
    private final ResultListener listener;

    public AppListAdapter2(final Context context, final ArrayList<Object> items, ResultListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case typeSection:
                v = inflater.inflate(R.layout.item_section_title, parent, false);
                return new SectionViewHolder(v);

            case typeApp:
                v = inflater.inflate(R.layout.item_app_info, parent, false);
                return new AppViewHolder(v);

            case typeAd:
                v = inflater.inflate(R.layout.ad_sensitive_apps, parent, false);
                return new AdViewHolder(v);
            // getItemViewType only returns the three codes above, so this branch is not reached;
            // it falls back to a title row.
            default:
                v = inflater.inflate(R.layout.item_section_title, parent, false);
                return new SectionViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Routes by view type: app rows go to bindAdViewHolder, which binds an AppItem, and ad
        // rows go to bindAppViewHolder, which binds a Campaign. Each binder casts the element at
        // this position to the class that getItemViewType matched.
        switch (holder.getItemViewType()) {
            case typeSection:
                bindSectionTitle(holder, position);
                break;

            case typeApp:
                bindAdViewHolder(holder, position);
                break;
            case typeAd:
                bindAppViewHolder(holder, position);
                break;

            default:
                bindSectionTitle(holder, position);
                break;

        }

    }

    private void bindAdViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final AppItem item = (AppItem) items.get(position);
        final AppViewHolder appHolder = (AppViewHolder) holder;
        appHolder.icon.setImageDrawable(item.icon);
        appHolder.name.setText(item.label);
        // The lock icon follows item.visible: locked when true, unlocked when false.
        appHolder.lockIcon.setImageResource(item.visible ? R.drawable.ic_locked : R.drawable.ic_unlocked);

        appHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was last bound.
                onAppToggled(item, position);
            }
        });

    }

    /**
     * Flips the flag first so that notifyItemChanged rebinds the row with the new lock icon, then
     * reports the updated item.
     */
    private void onAppToggled(AppItem item, int position) {
        item.visible = !item.visible;
        notifyItemChanged(position);
        if (listener != null) {
            listener.onResult(item);
        }
    }

    private void bindSectionTitle(RecyclerView.ViewHolder holder, int position) {
        final String sectionTitle = (String) items.get(position);
        final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        sectionHolder.titleText.setText(sectionTitle);
    }

    private void bindAppViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A null element also lands here, since null is neither an AppItem nor a String; the null
        // check below then leaves the row unbound.
        final Campaign facebookNative = ((Campaign) items.get(position));
        final AdViewHolder adHolder = (AdViewHolder) holder;
        if (facebookNative != null) {
            adHolder.title.setText(facebookNative.getAppName());
            adHolder.body.setText(facebookNative.getAppDesc());
            adHolder.callToAction.setText(facebookNative.getAdCall());

            // The icon arrives asynchronously through this callback; on error the icon view is
            // left as it was.
            facebookNative.loadIconUrlAsyncWithBlock(new OnImageLoadListener() {
                @Override
                public void loadSuccess(Drawable bitmap, int srcType) {
                    adHolder.icon.setImageDrawable(bitmap);
                }

                @Override
                public void loadError(String s) {

                }
            });

            // The rating is truncated toward zero, so 4.7 gives four stars, and any rating below 1
            // gives zero and skips the block.
            int star = Double.valueOf(facebookNative.getRating()).intValue();

            if (star > 0) {
                // Clears stars added by an earlier bind before adding new ones, since holders are
                // reused.
                adHolder.ratingContainer.removeAllViews();
                int paddingMargin = context.getResources().getDimensionPixelSize(R.dimen.ad_rating_padding);
                // Adds one star ImageView per whole rating point, each followed by an
                // ad_rating_padding gap.
                for (int i = 0; i < star; i++) {
                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageParams.rightMargin = paddingMargin;
                    // rightMargin covers every API level; from API 17 the end margin is also set,
                    // so the gap follows the layout direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        imageParams.setMarginEnd(paddingMargin);
                    }
                    imageView.setLayoutParams(imageParams);
                    imageView.setImageResource(R.drawable.rating_star);
                    adHolder.ratingContainer.addView(imageView);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // The order of checks decides the type: any other class, including Campaign, becomes an ad
        // row.
        if (items.get(position) instanceof AppItem) {
            return typeApp;
        } else if (items.get(position) instanceof String) {
            return typeSection;
        } else {
            return typeAd;
        }
    }


    private class SectionViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView titleText;

        SectionViewHolder(View root) {
            super(root);
            rootView = root;

            titleText = (TextView) root.findViewById(R.id.section_title);
        }
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final ImageView icon;
        final TextView name;
        final LockImageView lockIcon;

        AppViewHolder(View root) {
            super(root);
            rootView = root;

            icon = (ImageView) root.findViewById(R.id.app_icon);
            name = (TextView) root.findViewById(R.id.app_name);
            lockIcon = (LockImageView) root.findViewById(R.id.app_locked);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        TextView title;
        TextView body;
        ImageView icon;
        TextView callToAction;
        LinearLayout ratingContainer;

        AdViewHolder(View root) {
            super(root);
            rootView = root;

            // The ad layout carries its own section_title view, which gets the fixed
            // recommended-app heading once, when the holder is created.
            TextView titleText = (TextView) root.findViewById(R.id.section_title);
            titleText.setText(R.string.recommended_app);
            icon = (ImageView) root.findViewById(R.id.ad_icon);
            title = (TextView) root.findViewById(R.id.ad_title);
            body = (TextView) root.findViewById(R.id.ad_text);
            callToAction = (TextView) root.findViewById(R.id.ad_install);
            ratingContainer = (LinearLayout) root.findViewById(R.id.ad_rating_layout);

        }
    }

}
