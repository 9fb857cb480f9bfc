/*
 * Runs a one-shot front-camera capture on a private HandlerThread. openCamera starts the thread
 * and, once the TextureView has a surface, open picks the first front camera, sizes a one-image
 * JPEG reader to its largest output and opens the device. onOpened leads to startPreview, whose
 * configured session starts a repeating preview and then tries capture. takePicture only sets a
 * flag and tries capture, so whichever comes second, the request or the session, triggers the
 * still. deliver copies the JPEG, tears everything down through close and passes the bytes to the
 * callback; camera state is touched only on the camera thread.
 */
package net.alvanex.lockapp.intruder_snap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Takes one JPEG with the front camera through camera2 (API 21 and up). openCamera shows the
 * preview on the texture view; takePicture captures a still as soon as the preview runs, closes
 * the camera and hands the bytes to the callback. All camera work runs on a thread of its own.
 */
class Camera2CameraController {
    private final Context context;
    private final AutoFitTextureView textureView;
    private final PhotoCallback callback;
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private ImageReader reader;
    private int sensorOrientation;
    /**
     * Set by takePicture and cleared by capture, so one request yields at most one still.
     */
    private boolean pictureRequested;

    Camera2CameraController(Context context, AutoFitTextureView textureView, PhotoCallback callback) {
        this.context = context;
        this.textureView = textureView;
        this.callback = callback;
    }

    void openCamera() {
        // Only the first call does anything, because close quits the thread but never clears this
        // field.
        if (thread != null) return;
        thread = new HandlerThread("IntruderCamera");
        thread.start();
        handler = new Handler(thread.getLooper());
        // A surface that is already available fires no listener callback, so open is posted
        // straight away.
        if (textureView.isAvailable()) {
            handler.post(this::open);
            return;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                handler.post(Camera2CameraController.this::open);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /**
     * Does nothing before openCamera. Called while the camera still opens, the still is taken once
     * the preview runs.
     */
    void takePicture() {
        // Before openCamera there is no thread to post to, so the request is dropped.
        if (handler == null) return;
        handler.post(() -> {
            pictureRequested = true;
            capture();
        });
    }

    // The CAMERA permission is checked before (IntruderSnapStore.isFrontCameraAvailable).
    @SuppressLint("MissingPermission")
    private void open() {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) continue;
                Size largest = null;
                for (Size size : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        .getOutputSizes(ImageFormat.JPEG)) {
                    // Compares areas as long. For example, 4032x3024 (12,192,768) beats 3840x2160
                    // (8,294,400).
                    if (largest == null || (long) size.getWidth() * size.getHeight()
                            > (long) largest.getWidth() * largest.getHeight()) {
                        largest = size;
                    }
                }
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                sensorOrientation = orientation != null ? orientation : 0;
                // Room for one image is enough, because only one still is taken.
                reader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 1);
                // Passing handler makes deliver run on the camera thread as well.
                reader.setOnImageAvailableListener(this::deliver, handler);
                manager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice device) {
                        camera = device;
                        startPreview();
                    }

                    @Override
                    public void onDisconnected(CameraDevice device) {
                        // On disconnect or error the device is stored only so that close can close
                        // it.
                        camera = device;
                        close();
                    }

                    @Override
                    public void onError(CameraDevice device, int error) {
                        camera = device;
                        close();
                    }
                }, handler);
                // Returns after the first front camera, so the close below runs only when no front
                // camera matched or an exception was caught.
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
        // No front camera, or it could not be opened.
        close();
    }

    private void startPreview() {
        try {
            Surface preview = new Surface(textureView.getSurfaceTexture());
            CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(preview);
            // The reader's surface is listed with the preview because a capture can only target
            // surfaces the session was configured with.
            camera.createCaptureSession(Arrays.asList(preview, reader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession configured) {
                            session = configured;
                            try {
                                // Even if the repeating preview fails, the still is tried below.
                                session.setRepeatingRequest(request.build(), null, handler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                            // Covers a takePicture that arrived before the session existed; if
                            // none did, capture returns at once.
                            capture();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession failed) {
                            close();
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            close();
        }
    }

    private void capture() {
        // Needs both a pending request and a live session. The flag is cleared first, so each
        // request fires once.
        if (!pictureRequested || session == null) return;
        pictureRequested = false;
        try {
            CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(reader.getSurface());
            // Uses the sensor angle read in open, or 0 when the camera reported none.
            request.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
            session.capture(request.build(), null, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            close();
        }
    }

    private void deliver(ImageReader imageReader) {
        // Null when no image is ready, and then nothing happens.
        Image image = imageReader.acquireLatestImage();
        if (image == null) return;
        // A JPEG arrives in one plane. Its bytes are copied out before image.close, after which
        // the buffer is no longer valid.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        image.close();
        // The camera is released before the callback runs. The callback still runs on the camera
        // thread, because quitSafely lets the current message finish.
        close();
        callback.onPhotoLoaded(bytes);
    }

    /**
     * Each resource is set to null after closing, so a repeat call skips it. quitSafely then lets
     * only messages already due run before the thread stops.
     */
    private void close() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        thread.quitSafely();
    }
}
