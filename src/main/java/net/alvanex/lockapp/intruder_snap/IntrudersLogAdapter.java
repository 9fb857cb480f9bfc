/*
 * Backs a RecyclerView whose first row is a settings header and whose later rows each show one
 * intrusion record from a list shared with the caller. Positions are offset by one for the header,
 * so the row count is the record count plus one. Each log row loads its snap on a background task,
 * fills its text from the record, and routes taps on the image, share and delete controls to
 * listener objects passed in. The header reflects the stored logging, upgrade and permission state
 * and forwards taps on the switch and the attempts text.
 */
package net.alvanex.lockapp.intruder_snap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.h_2;

import java.io.File;
import java.util.List;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.model.AppItem;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppLockUtils;
import net.alvanex.lockapp.widgets.IntrudersLogSwitch;

public class IntrudersLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private h_2 imageLoader;

    /**
     * The constructor stores the caller's list by reference, so changes the caller makes to it
     * show on the next bind.
     */
    private List<IntruderRecord> entries;
    private IntruderSnapStore snapStore;
    private IntruderItemListener shareListener;
    private ToggleListener switchListener;
    private AttemptsListener attemptsListener;
    private IntruderSelectListener deleteListener;

    public IntrudersLogAdapter(Context context, List<IntruderRecord> entries,
                               IntruderItemListener listener, ToggleListener switchListener,
                               AttemptsListener attemptsListener, IntruderSelectListener deleteListener) {
        imageLoader = com.c.a.e_2.b(context);

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.entries = entries;
        // A store without camera controllers, used here only to decode and locate snap files.
        snapStore = new IntruderSnapStore(context);
        this.shareListener = listener;
        this.switchListener = switchListener;
        this.attemptsListener = attemptsListener;
        this.deleteListener = deleteListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header; every other type gets a log row.
        if (viewType == 0) {
            return new HeaderViewHolder(inflater
                    .inflate(R.layout.item_intruders_header, parent, false));
        } else {
            return new LogViewHolder(inflater
                    .inflate(R.layout.item_intruder_log, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof LogViewHolder) {
            // Position 0 is the header, so entries start at 1.
            final IntruderRecord record = entries.get(position - 1);

            // The record is stored as the row's tag so the async load can tell whether the holder
            // was recycled for another record in the meantime.
            holder.itemView.setTag(record);
            AsyncTask<String, Bitmap, Bitmap> loadBitmapTask = new AsyncTask<String, Bitmap, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... snapName) {
                    return loadBitmap(snapName);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    showSnap(bitmap);
                }

                protected Bitmap loadBitmap(String ... snapName) {
                    String fileName = snapName[0];
                    return snapStore.loadSnapBitmap(fileName);
                }

                protected void showSnap(Bitmap bitmap){
                    super.onPostExecute(bitmap);
                    // A recycled holder that now shows another record ignores this result, so a
                    // slow load cannot paint the wrong photo.
                    if (holder.itemView.getTag() != record) {
                        return;
                    }
                    // A null bitmap, from a missing or undecodable file, skips the image, but the
                    // background drawable is still set.
                    if (bitmap != null) {
                        // The decoded bitmap is square, so its width is passed as both dimensions
                        // alongside the snap file and the row's snapImage; the bitmap itself is
                        // not set on any view.
                        int bitmapWidth = bitmap.getWidth();

                        File snapFile = snapStore.getSnapFile(record.snapFile);
                        imageLoader.a(snapFile)
                                .a(new com.c.a.d.g[]{new c.a.a.a.a_2(context, bitmapWidth, bitmapWidth, c.a.a.a.a_2.a_3.BOTTOM)})
                                .a(((LogViewHolder) holder).snapImage);
                    }
                    ((LogViewHolder) holder).snapBackground.setImageResource(R.drawable.intruder_image_background);
                }
            };
            // Each bind starts a new task; earlier tasks for the same holder are not cancelled and
            // rely on the tag check instead.
            loadBitmapTask.execute(record.snapFile);

            ((LogViewHolder) holder).snapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the image reports the record through onIntruderSelected.
                    if (deleteListener != null) {
                        deleteListener.onIntruderSelected(record);
                    }
                }
            });
            ((LogViewHolder) holder).redDot.setVisibility(record.isNew ? View.VISIBLE : View.GONE);

            // The label of the app currently installed for record.lockedApp takes priority, the
            // stored lockedAppName is the fallback, and an empty string is shown when neither
            // exists.
            String appName = "";
            AppItem appInfo = AppLockUtils.getAppInfo(context, record.lockedApp);
            if (appInfo != null && appInfo.label != null && !TextUtils.isEmpty(appInfo.label)) {
                appName = appInfo.label;
            } else if (record.lockedAppName != null) {
                appName = record.lockedAppName;
            }

            ((LogViewHolder) holder).infoLine1.setText(String.valueOf(record.number));
            ((LogViewHolder) holder).infoLine2.setText(IntruderLog.formatTime(context, record.date));
            ((LogViewHolder) holder).infoLine3.setText(IntruderLog.formatDate(record.date));
            ((LogViewHolder) holder).infoLine4.setText(appName);

            ((LogViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share passes the whole row view together with the record.
                    if (shareListener != null) {
                        shareListener.onItemClick(holder.itemView, record);
                    }
                }
            });

            ((LogViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete button also goes through shareListener, calling onIntruderUpdated
                    // with the holder's current adapter position, which counts the header.
                    if (shareListener != null) {
                        shareListener.onIntruderUpdated(record, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // The switch is checked only with restorable purchases, logging enabled and the camera
        // permission granted.
        boolean logEnabled = IntruderLog.isLogEnabled(context);
        boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        holder.intrudersSwitch.setChecked(SubscriptionStore.canRestorePurchases(context)
                && logEnabled && cameraPermissionGranted);
        // The listener is set after setChecked, so the state applied in this bind does not reach
        // the new listener.
        holder.intrudersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (switchListener != null) {
                    switchListener.onToggled(b);
                }
            }
        });

        // The attempts text uses IntruderLog.getAttemptsThreshold, and a tap on it calls
        // attemptsListener.requestPermission.
        holder.attemptsText.setText(context.getString(R.string.intruders_attempts,
                IntruderLog.getAttemptsThreshold(context)));
        holder.attemptsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attemptsListener != null) {
                    attemptsListener.requestPermission();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, the header.
        return entries.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Holds the views of one log row, looked up once when the row is inflated.
     */
    private class LogViewHolder extends RecyclerView.ViewHolder {

        View redDot;
        ImageView snapImage;
        ImageView snapBackground;
        TextView infoLine1;
        TextView infoLine2;
        TextView infoLine3;
        TextView infoLine4;
        TextView shareButton;
        TextView deleteButton;

        LogViewHolder(View itemView) {
            super(itemView);

            snapImage = itemView.findViewById(R.id.intruder_snap);
            snapBackground = itemView.findViewById(R.id.intruder_snap_background);
            infoLine1 = itemView.findViewById(R.id.intruder_log_info1);
            infoLine2 = itemView.findViewById(R.id.intruder_log_info2);
            infoLine3 = itemView.findViewById(R.id.intruder_log_info3);
            infoLine4 = itemView.findViewById(R.id.intruder_log_info4);
            redDot = itemView.findViewById(R.id.intruder_red_dot);
            shareButton = itemView.findViewById(R.id.share_button);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }

    /**
     * Holds the header's switch and attempts text.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        IntrudersLogSwitch intrudersSwitch;
        TextView attemptsText;

        HeaderViewHolder(View itemView) {
            super(itemView);

            intrudersSwitch = itemView.findViewById(R.id.intruders_switch);
            attemptsText = itemView.findViewById(R.id.intruders_attempts);
        }
    }

}
