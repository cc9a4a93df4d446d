/*
 * Drives android.hardware.Camera for barcode scanning. The Builder fills in the facing and focus
 * mode. start opens and configures the camera and, once a surface holder is supplied, starts the
 * preview with this object as the frame callback. Each NV21 preview frame is wrapped with the
 * preview size captured at open time and passed to the detector. stop gives the camera back and
 * nulls it, so the next start reopens and reconfigures it; release also releases the detector.
 */
package com.ralmetra.qr.scanner.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens a camera, previews it on a surface and hands every preview frame to a detector.
 */
public class ScannerCamera implements Camera.PreviewCallback {

    private final Detector<?> detector;
    /**
     * Zero by default, which is CAMERA_FACING_BACK.
     */
    private int facing;
    private String focusMode;
    private Camera camera;
    private int previewWidth, previewHeight;

    private ScannerCamera(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * The Builder sets fields directly on one instance, so build returns that same object every
     * time.
     */
    public static class Builder {
        private final ScannerCamera cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new ScannerCamera(detector);
        }

        /** Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1). */
        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        /** A focus mode the camera does not offer is not set. */
        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public ScannerCamera build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera if it is not open yet, then previews on the holder when one is given.
     */
    void start(SurfaceHolder holder) throws IOException {
        // Configuration runs only when opening. A second start on an open camera, as from
        // surfaceCreated after start(null), only attaches the holder.
        if (camera == null) {
            camera = Camera.open(cameraId());
            Camera.Parameters parameters = camera.getParameters();
            if (offers(parameters.getSupportedFocusModes(), focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            // NV21 is forced so that the format named in onPreviewFrame matches the bytes
            // delivered.
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Cached because onPreviewFrame builds every Frame from these two fields.
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
        if (holder != null) {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    private int cameraId() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first matching id, not id 0. With a front camera at 0 and a back camera at
        // 1, facing 0 yields 1; no match, including no cameras at all, throws.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        throw new IOException("No camera facing " + facing);
    }

    private static boolean offers(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        detector.receiveFrame(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), previewWidth, previewHeight, ImageFormat.NV21)
                .build());
    }

    /** "torch" or "off"; a mode the camera does not offer is not set. */
    public void setFlashMode(String mode) {
        // Without an open camera this does nothing, and the mode is lost when stop releases the
        // camera.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (offers(parameters.getSupportedFlashModes(), mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /** Stops the preview and frees the camera for other apps. */
    void stop() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches the detector from a
            // camera about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }
}
