/*
 * Saves, finds, loads and shares intruder photos kept in an "Intruder Snap" folder under the app's
 * external Images files directory. The three-argument constructor picks a camera controller by API
 * level and registers this store as its photo callback. startCamera and releaseCamera drive that
 * controller, and each photo delivered to onPhotoLoaded is written to a time-stamped JPEG on a
 * background task, then logged through IntruderLogStore against the locked package. The
 * one-argument constructor creates no controller, so the camera calls do nothing and only the file
 * methods apply.
 */
package net.alvanex.lockapp.intruder_snap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IntruderSnapStore implements PhotoCallback {

    private Context context;
    private String lockedPackage;
    private LegacyCameraController legacyCamera;
    private Camera2CameraController camera2;

    IntruderSnapStore(Context context){
        this.context = context;
    }

    public IntruderSnapStore(Context context, AutoFitTextureView textureView, String lockedPackage){
        this.context = context;
        this.lockedPackage = lockedPackage;
        // Below API 21 the legacy controller is used; from API 21 on, the Camera2 controller is
        // used, which also takes the preview surface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            legacyCamera = new LegacyCameraController(this.context, this);
        } else {
            camera2 = new Camera2CameraController(context, textureView, this);
        }
    }

    /**
     * True only when there is a context, the device has a front camera feature and the camera
     * permission is granted.
     */
    public boolean isFrontCameraAvailable(){
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void startCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (legacyCamera != null) {
                legacyCamera.startPreview();
            }
        } else {
            if (camera2 != null) {
                camera2.openCamera();
            }
        }
    }

    public void releaseCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (legacyCamera != null) {
                legacyCamera.stopPreview();
            }
        } else {
            if (camera2 != null) {
                // From API 21 on, this does not close the controller; it runs camera2.takePicture
                // on a background thread, and the resulting photo arrives later through
                // onPhotoLoaded.
                AsyncTask<Void, Void, Void> captureTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        return takePicture(voids);
                    }

                    protected Void takePicture(Void... voids) {
                        camera2.takePicture();
                        return null;
                    }
                };

                captureTask.execute();
            }
        }
    }

    @Override
    public void onPhotoLoaded(byte[] bytes) {
        saveImage(bytes);
    }

    private void saveImage(final byte[] bytes) {
        File directory = getSnapDirectory();
        // If the folder is missing and cannot be created, the photo is dropped without being
        // logged.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return;
            }
        }

        File snapFile = createSnapFile(directory.getPath());
        writeFile(snapFile, bytes);
    }

    private void writeFile(final File imageFile, final byte[] imageBytes) {
        AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return writeBytes(voids);
            }

            protected Void writeBytes(Void ... voids) {
                try {
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    fos.write(imageBytes);
                    fos.close();

                    // Logging happens only after the bytes are written and the stream closed; any
                    // exception skips both the log entry and the notification flag reset.
                    IntruderLogStore.logIntruder(context, imageFile.getName(), lockedPackage);
                    IntruderLogStore.setNotificationShown(context, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        saveTask.execute();
    }

    /**
     * Returns false when the folder or the file is missing, otherwise the result of File.delete.
     */
    public boolean deleteSnap(String intruderFileName) {
        File directory = getSnapDirectory();

        if (directory.exists()) {
            File fileToRemove = resolveSnapFile(directory.getPath(), intruderFileName);
            if (fileToRemove.exists()) {
                return fileToRemove.delete();
            }
        }
        return false;
    }

    public Bitmap loadSnapBitmap(String filename) {
        File directory = getSnapDirectory();
        if (!directory.exists()) {
            return null;
        }

        File snap = resolveSnapFile(directory.getPath(), filename);
        if (snap.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                // If decoding yields null, cropToSquare throws, and the catch then returns null as
                // well.
                return cropToSquare(BitmapFactory.decodeFile(snap.getAbsolutePath(), options));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Keeps the bottom square of a portrait image and the right-hand square of a landscape one: a
     * 480x640 bitmap gives size 480 and a crop starting at y=160, while a 640x480 one gives a crop
     * starting at x=160.
     */
    private Bitmap cropToSquare(Bitmap bitmap){
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (bitmap.getHeight() > bitmap.getWidth()) {
            return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - size, size, size);
        } else {
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() - size, 0, size, size);
        }
    }

    public File getSnapFile(String intruderFileName) {
        File directory = getSnapDirectory();
        if (!directory.exists()) {
            return null;
        }

        File snap = resolveSnapFile(directory.getPath(), intruderFileName);
        if (snap.exists()) {
            return snap;
        }

        return null;
    }

    private File getSnapDirectory() {
        return new File(context.getExternalFilesDir("Images"), "Intruder Snap");
    }

    private File createSnapFile(String intruderSnapPath) {
        // Names have one-second resolution in the default locale, so two snaps taken within the
        // same second get the same name, and the later write replaces the earlier file.
        String intruderSnapFilename = "Snap"
                + (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(new Date())
                + ".jpg";

        String filePath = intruderSnapPath + File.separator + intruderSnapFilename;
        return new File(filePath);
    }

    private File resolveSnapFile(String intruderSnapPath, String fileName) {
        String filePath = intruderSnapPath + File.separator + fileName;
        return new File(filePath);
    }

    /**
     * Renders the view into a JPEG named "Share_" plus the snap name in the snap folder and
     * returns its file URI. An existing share file is reused without redrawing, and a write
     * failure returns null.
     */
    Uri saveShareImage(View view, String fileName) {
        File directory = getSnapDirectory();
        String imageName = "Share_" + fileName;
        File imageFile = resolveSnapFile(directory.getPath(), imageName);

        if (!imageFile.exists()) {
            Bitmap bitmap = captureView(view);
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return Uri.fromFile(imageFile);
    }

    private Bitmap captureView(View view) {
        // The bitmap takes the view's current laid-out size, so a view with zero width or height
        // cannot be captured.
        Bitmap shareImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareImage);
        view.draw(canvas);
        return shareImage;
    }
}
