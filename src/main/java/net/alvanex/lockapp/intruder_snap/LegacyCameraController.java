/*
 * Front-camera capture with the old Camera API: startPreview opens the first front camera,
 * previews into an unattached SurfaceTexture and asks for a JPEG at once. The JPEG callback
 * releases the camera before passing the data on, and any caught failure releases it as well.
 */
package net.alvanex.lockapp.intruder_snap;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Takes one JPEG with the front camera through the old camera API (below API 21). startPreview
 * opens the camera, previews into an off-screen texture and takes the picture; stopPreview releases
 * the camera, also when the picture has not come yet.
 */
@SuppressWarnings("deprecation")
class LegacyCameraController {
    private final PhotoCallback callback;
    private Camera camera;

    LegacyCameraController(Context context, PhotoCallback callback) {
        this.callback = callback;
    }

    void startPreview() {
        // A second call while a capture is open does nothing.
        if (camera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
            try {
                camera = Camera.open(id);
                // takePicture needs a running preview, so one is started on a texture that is
                // never displayed.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                camera.takePicture(null, null, (data, shot) -> {
                    stopPreview();
                    callback.onPhotoLoaded(data);
                });
            } catch (Exception e) {
                // Camera.open throws when the camera is in use, setPreviewTexture on I/O errors.
                e.printStackTrace();
                stopPreview();
            }
            // Only the first front camera is tried, whether or not it opened.
            return;
        }
    }

    void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
