/*
 * Shows the intruder log screen: a list of logged intrusions under a header, a switch that turns
 * photo logging on, and an attempts setting. onResume reloads the records from IntruderLogStore,
 * sorts them and builds a fresh adapter, and the activity receives that adapter's share, delete,
 * preview, toggle and attempts callbacks. Enabling logging needs an owned upgrade and the camera
 * permission; without them the upgrade screen opens or the switch stays off. onStart asks for
 * unlock unless ResultStore holds true, and sharing renders the row into an image on a background
 * task before offering it to a chooser.
 */
package net.alvanex.lockapp.intruder_snap;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import net.alvanex.lockapp.BearLockApplication;
import com.bear.applock.R;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.adapters.SuccessAdapter.SpacingDecoration;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.dialog.TwoButtonDialog;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.widgets.IntrudersLogSwitch;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class IntrudersLogActivity extends BackAppCompatActivity implements IntruderItemListener, IntruderSwitchListener, IntruderPreviewListener, IntruderAttemptsListener {

    private RecyclerView recyclerView;
    private View emptyView;
    private IntrudersLogSwitch intrudersSwitch;
    private TextView attemptsText;
    private ProgressWheel progressWheel;
    private IntruderLogAdapter adapter;
    private SpacingDecoration itemDecoration;

    private IntruderSnapStore snapStore;
    /**
     * The adapter and the attach listener share this list by reference, so it is always refilled
     * in place rather than replaced.
     */
    ArrayList<IntruderRecord> logEntries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruders_log);

        setupToolbar();

        IntruderLogStore.cancelNotification(this);

        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.view_empty);

        intrudersSwitch = findViewById(R.id.intruders_switch);
        setupSwitch();

        attemptsText = findViewById(R.id.intruders_attempts);
        // The attempts text is filled from the stored value here, and again after a choice in
        // onAttemptsSelected.
        attemptsText.setText(getString(R.string.intruders_attempts,
                IntruderLogStore.getAttempts(this)));
        attemptsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAttemptsClicked();
            }
        });

        // This store has no camera controller; here it is used only to delete snaps and build
        // share images.
        snapStore = new IntruderSnapStore(this);
        setupProgressWheel();
    }

    private void setupSwitch() {
        refreshSwitchState();

        // Clicks act on the switch's new checked state, while the checked-change listener below
        // acts only when isTouchOnly() reports true.
        intrudersSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIntrudersEnabled(intrudersSwitch.isChecked());
            }
        });
        intrudersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (intrudersSwitch.isTouchOnly()) {
                    setIntrudersEnabled(b);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The settings or the permission may have changed while the screen was in the background,
        // so the switch and the header's attempts row are refreshed before the list is rebuilt.
        refreshSwitchState();
        refreshAttemptsCount();

        loadEntries();
    }

    private void refreshSwitchState() {
        boolean logEnabled = IntruderLogStore.isLogEnabled(this);
        boolean cameraPermissionGranted = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // Checked only when purchases can be restored, logging is enabled and the camera
        // permission is granted; losing any one of these shows the switch off without changing the
        // stored setting.
        intrudersSwitch.setChecked(SubscriptionStore.canRestorePurchases(this)
                && logEnabled && cameraPermissionGranted);
    }

    private void setupToolbar() {
        PrimaryColorToolbar toolbar = findViewById(R.id.toolbar);
        super.setupToolbar(toolbar, R.id.toolbar_back);
        // Elevation exists only from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        }
        View titleView = toolbar.findViewById(R.id.toolbar_title);
        ((PrimaryTextColorSimpleTextView) titleView).setText(R.string.intruders_log);
    }

    private void loadEntries() {
        showProgress();
        logEntries.clear();
        ArrayList<IntruderRecord> intruders = IntruderLogStore.loadEntries(this);
        // A null result from the store leaves the list empty, so the empty view is shown.
        if (intruders != null) {
            logEntries.addAll(intruders);
            IntruderLogStore.sortEntries(logEntries);
        }

        if (logEntries == null || logEntries.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // A new adapter is built on each load over the same list instance, and this activity
            // fills all four listener roles.
            adapter = new IntruderLogAdapter(this, logEntries, this,
                    this, this, this);
            recyclerView.setAdapter(adapter);
            // The previous decoration is removed first so that repeated loads do not add the
            // spacing twice.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            itemDecoration = new SpacingDecoration(
                    getResources().getDimensionPixelOffset(R.dimen.intruders_items_padding));
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

                // Marks an entry as seen once its row is shown; position 0 is the header.
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    int itemPosition = recyclerView.getChildAdapterPosition(view);
                    if (itemPosition > 0) {
                        // moveToEnd stores the cleared flag, so the entry is no longer new
                        // on the next load.
                        IntruderRecord record = logEntries.get(itemPosition - 1);
                        if (record.isNew) {
                            record.isNew = false;
                            IntruderLogStore.moveToEnd(IntrudersLogActivity.this, record);
                        }
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        }
        hideProgress();
    }

    @Override
    public void onShare(View clickedView, final IntruderRecord record) {
        // Only the row's snap_share_layout part is captured, not the whole row view that the
        // adapter passes in.
        View view = clickedView.findViewById(R.id.snap_share_layout);

        // The capture and the file write run off the main thread; the progress wheel spins from
        // onPreExecute until the result is posted.
        AsyncTask<View, Object, Uri> shareTask = new AsyncTask<View, Object, Uri>() {
            @Override
            protected Uri doInBackground(View... params) {
                return captureShareImage(params);
            }

            @Override
            protected void onPostExecute(Uri o) {
                shareResult(o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            protected Uri captureShareImage(View... params) {
                View view = params[0];

                if (view != null) {
                    // The share image is keyed on the snap name, so a record shared twice reuses
                    // its first rendering.
                    return snapStore.saveShareImage(view, record.snapFile);
                }

                return null;
            }

            protected void shareResult(Uri result) {
                super.onPostExecute(result);
                hideProgress();
                if (result != null) {
                    // A null URI, from a missing view or a failed write, only hides the progress
                    // wheel.
                    shareImage(result);
                }
            }
        };

        shareTask.execute(view);
    }

    private void shareImage(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");

        // Launch failures are caught, and the share event is logged only when the chooser starts.
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
            AnalyticsEvents.logSnapIntruderPictureShared((BearLockApplication) getApplication());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDelete(IntruderRecord intruder, int index) {
        confirmDelete(intruder, index);
    }

    private void confirmDelete(final IntruderRecord record, final int position) {
        TwoButtonDialog dialog = new TwoButtonDialog();

        Bundle arguments = new Bundle();
        arguments.putString("message", getString(R.string.intruder_delete_message));
        arguments.putBoolean("button_vertical", false);
        arguments.putString("positive_button",
                getString(R.string.delete_button).toUpperCase());
        arguments.putString("negative_button",
                getString(R.string.cancel).toUpperCase());
        // The positive button reports through onLocked, which performs the delete; onUnlocked and
        // onReset are left empty.
        dialog.setListener(new LockListener() {
            @Override
            public void onLocked() {
                deleteEntry(record, position);
            }

            @Override
            public void onUnlocked() {
            }

            @Override
            public void onReset() {
            }
        });
        dialog.setArguments(arguments);
        // The dialog can be dismissed without a choice, in which case nothing is deleted.
        dialog.setCancelable(true);
        dialog.show(getSupportFragmentManager(), getString(R.string.delete_tag));
    }

    /**
     * position is the adapter position, header included. The list returned by removeEntry,
     * sorted again, replaces the contents in place, so the adapter's reference stays valid.
     */
    private void deleteEntry(IntruderRecord record, int position) {
        // The file is deleted before the record, and the result of the file deletion is not
        // checked, so the record is removed even when no file was found.
        snapStore.deleteSnap(record.snapFile);
        logEntries.clear();
        logEntries.addAll(IntruderLogStore.removeEntry(this, record));
        IntruderLogStore.sortEntries(logEntries);
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
        if (logEntries.isEmpty()) {
            // With no entries left, the whole list is hidden, header row included.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onToggle(boolean enabled) {
        setIntrudersEnabled(enabled);
    }

    /**
     * Saves the setting when the upgrade is owned and asks for the camera
     * permission when enabling; otherwise opens the upgrade screen.
     *
     * @param enabled - enable or disable
     */
    private void setIntrudersEnabled(boolean enabled) {
        // The setting is written only when the upgrade is owned, and it is saved before the
        // outcome of the permission request is known.
        if (SubscriptionStore.canRestorePurchases(this)) {
            IntruderLogStore.setLogEnabled(this, enabled);
            if (enabled) {
                AnalyticsEvents.logSnapIntrudersEnabled((BearLockApplication) getApplication());
                requestCameraPermissionIfNeeded();
            }

        } else {
            // Without the upgrade nothing is saved and the upgrade screen opens, whether the
            // switch was turned on or off.
            SubscriptionStore.openUpgradeScreen(this);
        }
    }

    private void requestCameraPermissionIfNeeded(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        // When the system says a rationale is due, the switch is unchecked first. The request is
        // made in either case with request code 1, which onRequestPermissionsResult matches.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA)) {
            intrudersSwitch.setChecked(false);
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // The switch follows the single grant result; a cancelled request arrives with empty
            // results and leaves the switch unchecked.
            intrudersSwitch.setChecked(grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            refreshAttemptsCount();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAttemptsClicked() {
        IntruderAttemptsDialog attemptsDialog = IntruderAttemptsDialog.newInstance(this);
        attemptsDialog.show(getSupportFragmentManager(), getString(R.string.intruder_attempts_tag));
    }

    @Override
    public void onAttemptsSelected(int attemptsFailed) {
        // The selected count is not used directly: the text is re-read from IntruderLogStore, and
        // the header row rebinds through refreshAttemptsCount.
        attemptsText.setText(getString(R.string.intruders_attempts,
                IntruderLogStore.getAttempts(this)));
        refreshAttemptsCount();
    }

    private void refreshAttemptsCount() {
        if (adapter != null) {
            // Rebinds the header row at position 0, which shows the switch and the attempts text,
            // so it picks up the new values.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onBackPressed() {
        // An open preview fragment is closed before the activity itself is left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Leaving sets the ResultStore flag to true and turns ads off before finishing.
            ResultStore.setResult(this, true);
            super.setAdsEnabled(false);
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start opens the lock screen unless the flag is true, and the flag is then reset,
        // so a true value lets exactly one start through without unlocking.
        if (!ResultStore.getResult(this)) {
            super.openLockScreen();
        }
        ResultStore.setResult(IntrudersLogActivity.this, false);
    }

    @Override
    public void onPreview(IntruderRecord record) {
        IntruderPreviewFragment previewFragment = IntruderPreviewFragment.newInstance(record);

        // The preview is added over the whole content area and put on the back stack, so the back
        // button removes it first.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, previewFragment,
                "preview").addToBackStack("preview").commit();
    }

    @Override
    protected String getScreenName() {
        return "Intruders Log Screen";
    }

    private void setupProgressWheel() {
        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(ThemeColors.getPrimaryColor(this));
        // The wheel starts stopped; showProgress and hideProgress check its state, so repeated
        // calls neither restart it nor stop it twice.
        progressWheel.stopSpinning();
    }

    protected void showProgress() {
        if (!progressWheel.isSpinning()) {
            progressWheel.spin();
        }
    }

    protected void hideProgress() {
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
    }
}
