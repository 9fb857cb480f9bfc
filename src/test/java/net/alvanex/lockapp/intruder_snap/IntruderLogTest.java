/*
 * Writes intruder records into the "com.bear.applock.Intruders" preferences as Gson JSON, and a
 * matching PNG photo for each into the external "Images/Intruder Snap" folder. It then opens
 * IntrudersLogActivity with the drawer's intent. The tests check the list, the photo preview,
 * sharing, deleting, the camera switch, the attempts dialog and the sort order. The RecyclerView's
 * child 0 is the attempts header and the entries follow it. JobSteps.frames runs after each action
 * so that pending UI work has happened before the checks.
 */
package net.alvanex.lockapp.intruder_snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;
import com.google.gson.Gson;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.upgrade.SubscriptionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The intruder log reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class IntruderLogTest {
    /**
     * A distinct colour, so a loaded photo can be told apart from any placeholder by one pixel.
     */
    private static final int PHOTO = Color.rgb(200, 40, 90);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the records' photos are read from, and where the share copy appears.
     */
    private final File snaps = new File(app.getExternalFilesDir("Images"), "Intruder Snap");

    @After
    public void forgetSnoozeManager() throws ReflectiveOperationException {
        // Runs after every test, including failed ones.
        JobSteps.forgetSnoozeManager();
    }

    /** A logged intruder with its photo file, as the lock screen leaves them. */
    private IntruderRecord snap(String file, long time, boolean isNew) throws IOException {
        IntruderRecord record = new IntruderRecord();
        record.snapFile = file;
        record.date = new Date(time);
        record.lockedApp = "com.example.chat";
        record.lockedAppName = "Chat " + file;
        record.isNew = isNew;
        snaps.mkdirs();
        // The bytes are PNG even under a ".jpg" name; the tests only decode pixels back.
        Bitmap photo = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(new File(snaps, file))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return record;
    }

    private void store(IntruderRecord... records) {
        // commit writes synchronously, so the activity sees the records as soon as it starts.
        app.getSharedPreferences("com.bear.applock.Intruders", 0).edit()
                .putString("Intruders", new Gson().toJson(new ArrayList<>(Arrays.asList(records)))).commit();
    }

    private IntrudersLogActivity open() {
        IntrudersLogActivity log = Robolectric.buildActivity(IntrudersLogActivity.class,
                JobSteps.fromDrawer(R.string.drawer_item_intruders)).setup().get();
        JobSteps.frames(log);
        return log;
    }

    /** Waits until the image view shows the saved photo's colour. */
    private static void showsPhoto(IntrudersLogActivity log, ImageView view) throws InterruptedException {
        // Polled until pixel (0,0) carries the photo colour, since the image may arrive after the
        // view is laid out.
        assertTrue(JobSteps.await(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == PHOTO));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void answerDelete(IntrudersLogActivity log, int button) {
        DialogFragment dialog = (DialogFragment) log.getSupportFragmentManager().findFragmentByTag(log.getString(R.string.delete_tag));
        dialog.getDialog().findViewById(button).performClick();
        JobSteps.frames(log);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logListsNewestFirstMarksSeenPreviewsSharesAndDeletes() throws Exception {
        // Two unseen records; Snap2 has the later time.
        store(snap("Snap1.jpg", 1_000_000_000L, true), snap("Snap2.jpg", 2_000_000_000L, true));
        IntrudersLogActivity log = open();
        RecyclerView list = log.findViewById(R.id.recycler_view);
        // The header plus the two entries.
        assertEquals(3, list.getChildCount());
        View newest = list.getChildAt(1);
        assertEquals("Chat Snap2.jpg", text(newest, R.id.intruder_log_info4));
        assertEquals(IntruderLogStore.formatTime(app, new Date(2_000_000_000L)), text(newest, R.id.intruder_log_info2));
        // The red dot marks an entry that was new when loaded.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.intruder_red_dot).getVisibility());
        assertEquals("Chat Snap1.jpg", text(list.getChildAt(2), R.id.intruder_log_info4));
        // Opening the log marks the entries seen in the store, even though the dots are still
        // drawn.
        assertFalse(IntruderLogStore.hasUnseen(app));
        showsPhoto(log, newest.findViewById(R.id.intruder_snap));

        // A tap on the photo adds a fragment tagged "preview"; Back removes it and leaves the log
        // open.
        newest.findViewById(R.id.intruder_snap).performClick();
        JobSteps.frames(log);
        assertNotNull(log.getSupportFragmentManager().findFragmentByTag("preview"));
        showsPhoto(log, log.getSupportFragmentManager().findFragmentByTag("preview").getView().findViewById(R.id.image_view));
        log.onBackPressed();
        JobSteps.frames(log);
        assertNull(log.getSupportFragmentManager().findFragmentByTag("preview"));
        assertFalse(log.isFinishing());

        newest.findViewById(R.id.share_button).performClick();
        Intent[] chooser = new Intent[1];
        // Sharing starts a chooser around an image send intent that points at a copy named
        // "Share_" plus the photo's name.
        JobSteps.await(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(snaps, "Share_Snap2.jpg"), shared);
        assertTrue(shared.exists());

        // a tap on delete asks first; Cancel keeps the photo
        newest.findViewById(R.id.delete_button).performClick();
        JobSteps.frames(log);
        // Cancel keeps the file; yes deletes the photo, removes the record from the store and
        // shrinks the list to the header plus one entry.
        answerDelete(log, R.id.dialog_button_no);
        assertTrue(new File(snaps, "Snap2.jpg").exists());
        newest.findViewById(R.id.delete_button).performClick();
        JobSteps.frames(log);
        answerDelete(log, R.id.dialog_button_yes);
        assertFalse(new File(snaps, "Snap2.jpg").exists());
        assertEquals(1, IntruderLogStore.loadEntries(app).size());
        assertEquals(2, list.getChildCount());
        assertEquals("Chat Snap1.jpg", text(list.getChildAt(1), R.id.intruder_log_info4));

        list.getChildAt(1).findViewById(R.id.delete_button).performClick();
        JobSteps.frames(log);
        answerDelete(log, R.id.dialog_button_yes);
        // When the last entry goes, the empty view replaces the list.
        assertEquals(View.VISIBLE, log.findViewById(R.id.view_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void withPlusTheSwitchIsOnOnlyOnceTheCameraIsAllowed() {
        // With the purchase flag set, the intruder switch can be turned on.
        SubscriptionStore.setPurchasedProduct(app, true);
        IntrudersLogActivity log = open();
        assertEquals(View.VISIBLE, log.findViewById(R.id.view_empty).getVisibility());
        CompoundButton logSwitch = log.findViewById(R.id.intruders_switch);
        String[] camera = {Manifest.permission.CAMERA};

        logSwitch.performClick();
        // The first tap asks for CAMERA, and the result is then delivered by hand.
        assertEquals(Arrays.asList(camera), Arrays.asList(shadowOf(log).getLastRequestedPermission().requestedPermissions));
        // the user refuses the camera: the switch shows off and no photo would be taken
        log.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(logSwitch.isChecked());
        assertFalse(IntruderLogStore.canLogIntruder(app));

        logSwitch.performClick();
        // The permission is granted in the shadow before the result arrives, so the app's own
        // permission check also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        log.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(logSwitch.isChecked());
        assertTrue(IntruderLogStore.canLogIntruder(app));
    }

    @Test
    public void attemptsDialogStoresTwoToFive() throws Exception {
        store(snap("Snap1.jpg", 1_000_000_000L, false));
        IntrudersLogActivity log = open();
        View header = ((RecyclerView) log.findViewById(R.id.recycler_view)).getChildAt(0);
        // The header shows 2 attempts by default.
        assertEquals(app.getString(R.string.intruders_attempts, 2), text(header, R.id.intruders_attempts));
        header.findViewById(R.id.intruders_attempts).performClick();
        JobSteps.frames(log);
        DialogFragment dialog = (DialogFragment) log.getSupportFragmentManager().findFragmentByTag(log.getString(R.string.intruder_attempts_tag));
        ViewGroup options = dialog.getDialog().findViewById(R.id.container_options);
        // The four options are 2 to 5; index 0 (2) is checked and index 2 stands for 4.
        assertEquals(4, options.getChildCount());
        assertTrue(((RadioButton) options.getChildAt(0)).isChecked());
        assertEquals(app.getString(R.string.intruders_attempts, 5), ((RadioButton) options.getChildAt(3)).getText().toString());
        options.getChildAt(2).performClick();
        dialog.getDialog().findViewById(R.id.dialog_button_yes).performClick();
        JobSteps.frames(log);
        assertEquals(4, IntruderLogStore.getAttempts(app));
        // The header is fetched again after the change and now shows 4.
        header = ((RecyclerView) log.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(app.getString(R.string.intruders_attempts, 4), text(header, R.id.intruders_attempts));
    }

    @Test
    public void unseenEntriesComeFirstThenTheNewest() throws Exception {
        ArrayList<IntruderRecord> entries = new ArrayList<>(Arrays.asList(snap("Seen.jpg", 3_000L, false),
                snap("OldNew.jpg", 1_000L, true), snap("SameTime.jpg", 1_000L, true), snap("New.jpg", 2_000L, true)));
        // Unseen entries come first, newest first. The two with equal times keep their given
        // order, and the seen entry comes last despite having the latest time.
        IntruderLogStore.sortEntries(entries);
        ArrayList<String> order = new ArrayList<>();
        for (IntruderRecord entry : entries) order.add(entry.snapFile);
        assertEquals(Arrays.asList("New.jpg", "OldNew.jpg", "SameTime.jpg", "Seen.jpg"), order);
    }
}
