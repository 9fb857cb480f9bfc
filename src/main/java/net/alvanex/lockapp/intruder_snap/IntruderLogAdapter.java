/*
 * Fills a RecyclerView with a settings header at position 0, followed by one row per
 * IntruderRecord, so every entry index is the adapter position minus one. The header shows the
 * logging switch and the stored attempts count. Each row loads its snapshot on a background
 * AsyncTask, then has Glide draw a square crop; a tag on the row view discards results that arrive
 * after the holder was rebound. Taps on the switch, the attempts text, the snapshot, share and
 * delete are forwarded to the four listeners, and the adapter never changes the entries list
 * itself.
 */
package net.alvanex.lockapp.intruder_snap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import jp.wasabeef.glide.transformations.CropTransformation;

import java.io.File;
import java.util.List;

import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.widgets.IntrudersLogSwitch;

public class IntruderLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<IntruderRecord> entries;
    private LayoutInflater inflater;
    private IntruderSnapStore imageStore;
    private IntruderItemListener itemListener;
    private IntruderSwitchListener switchListener;
    private IntruderAttemptsListener attemptsListener;
    private IntruderPreviewListener previewListener;
    private RequestManager requestManager;

    public IntruderLogAdapter(Context context, List<IntruderRecord> entries,
                              IntruderItemListener itemListener,
                              IntruderSwitchListener switchListener,
                              IntruderAttemptsListener attemptsListener,
                              IntruderPreviewListener previewListener) {
        // Glide requests are tied to the constructor's context and this one manager serves every
        // row.
        requestManager = Glide.with(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.entries = entries;
        // Used both to decode the bitmap and to resolve the file path that Glide loads.
        imageStore = new IntruderSnapStore(context);
        this.itemListener = itemListener;
        this.switchListener = switchListener;
        this.attemptsListener = attemptsListener;
        this.previewListener = previewListener;
    }

    // Position 0 is the header; log entries follow it.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still yields a count of 1 and shows the
        // header.
        return entries.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_intruders_header, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_intruder_log, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) viewHolder);
        } else if (viewHolder instanceof ItemViewHolder) {
            // Shifted by the header row: position 3 shows entries.get(2).
            IntruderRecord entry = entries.get(position - 1);
            // Marks which entry this holder shows now; the async callback checks it, because a
            // recycled holder can be rebound before the load finishes.
            viewHolder.itemView.setTag(entry);
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... strings) {
                    String filename = strings[0];
                    // Runs off the main thread; a null bitmap skips the Glide load and only the
                    // background image is set.
                    return imageStore.loadSnapBitmap(filename);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // Reference comparison: a holder already rebound to another entry ignores this
                    // late result instead of showing the wrong snapshot.
                    if (viewHolder.itemView.getTag() != entry) {
                        return;
                    }
                    if (bitmap != null) {
                        // The bitmap's width sets both crop sides, giving a square anchored at the
                        // bottom; a 480 by 640 bitmap yields a 480 by 480 crop with the top 160
                        // pixels dropped.
                        int dimen = bitmap.getWidth();
                        // Glide loads from the file again, and the decoded bitmap only supplies
                        // the crop size.
                        File imageFile = imageStore.getSnapFile(entry.snapFile);
                        requestManager.load(imageFile)
                                .transform(new CropTransformation(dimen, dimen, CropTransformation.CropType.BOTTOM))
                                .into(((ItemViewHolder) viewHolder).snapImage);
                    }
                    ((ItemViewHolder) viewHolder).backgroundImage.setImageResource(R.drawable.intruder_image_background);
                }
            }.execute(entry.snapFile);

            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.snapImage.setOnClickListener(v -> {
                if (previewListener != null) {
                    previewListener.onPreview(entry);
                }
            });
            holder.redDot.setVisibility(entry.isNew ? View.VISIBLE : View.GONE);
            // Prefers the currently installed label, falls back to the name saved when the entry
            // was logged, and leaves the text empty when neither exists.
            AppInfo appInfo = AppsInfo.getAppInfo(context, entry.lockedApp);
            String appLabel = "";
            if (appInfo != null && appInfo.label != null && !TextUtils.isEmpty(appInfo.label)) {
                appLabel = appInfo.label;
            } else if (entry.lockedAppName != null) {
                appLabel = entry.lockedAppName;
            }
            holder.info1.setText(String.valueOf(entry.number));
            holder.info2.setText(IntruderLogStore.formatTime(context, entry.date));
            holder.info3.setText(IntruderLogStore.formatDate(entry.date));
            holder.info4.setText(appLabel);
            holder.shareButton.setOnClickListener(view -> {
                if (itemListener != null) {
                    itemListener.onShare(viewHolder.itemView, entry);
                }
            });
            holder.deleteButton.setOnClickListener(view -> {
                if (itemListener != null) {
                    // Passes the holder's adapter position as read at click time, which includes
                    // the header offset: the first entry reports 1, not 0.
                    itemListener.onDelete(entry, viewHolder.getAdapterPosition());
                }
            });
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        boolean hasCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        boolean enabled = IntruderLogStore.isLogEnabled(context);
        // Shown as on only when the subscription check, the saved flag and camera permission all
        // hold, the same test as IntruderLogStore.canLogIntruder; a saved flag of true alone
        // leaves it off.
        holder.logSwitch.setChecked(SubscriptionStore.canRestorePurchases(context) && enabled && hasCamera);
        holder.logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (switchListener != null) {
                    // Only forwards the new state; saving it is left to the listener.
                    switchListener.onToggle(b);
                }
            }
        });
        // Formatted with the same string resource the attempts dialog uses for its options.
        holder.attemptsText.setText(context.getString(R.string.intruders_attempts,
                IntruderLogStore.getAttempts(context)));
        holder.attemptsText.setOnClickListener(view -> {
            if (attemptsListener != null) {
                attemptsListener.onAttemptsClicked();
            }
        });
    }

    /**
     * Header views looked up once when the header is inflated.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        IntrudersLogSwitch logSwitch;
        TextView attemptsText;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            logSwitch = (IntrudersLogSwitch) itemView.findViewById(R.id.intruders_switch);
            attemptsText = (TextView) itemView.findViewById(R.id.intruders_attempts);
        }
    }

    /**
     * Row views cached at inflation so each bind skips the view lookups.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        ImageView snapImage;
        TextView info1;
        TextView info2;
        TextView info3;
        TextView info4;
        View redDot;
        TextView shareButton;
        TextView deleteButton;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            snapImage = (ImageView) itemView.findViewById(R.id.intruder_snap);
            backgroundImage = (ImageView) itemView.findViewById(R.id.intruder_snap_background);
            info1 = (TextView) itemView.findViewById(R.id.intruder_log_info1);
            info2 = (TextView) itemView.findViewById(R.id.intruder_log_info2);
            info3 = (TextView) itemView.findViewById(R.id.intruder_log_info3);
            info4 = (TextView) itemView.findViewById(R.id.intruder_log_info4);
            redDot = itemView.findViewById(R.id.intruder_red_dot);
            shareButton = (TextView) itemView.findViewById(R.id.share_button);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_button);
        }
    }
}
