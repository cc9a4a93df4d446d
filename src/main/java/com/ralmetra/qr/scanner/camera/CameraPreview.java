/*
 * Couples a ScannerCamera's lifecycle to a SurfaceView's surface callbacks. start opens the camera
 * at once but starts the preview only if the surface already exists; otherwise startRequested
 * remembers the request and surfaceCreated starts the preview later. stop and release clear that
 * request, so a surface created afterwards does not restart the camera.
 */
package com.ralmetra.qr.scanner.camera;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Runs a ScannerCamera on a SurfaceView: the camera opens at start and previews once the view's surface exists.
 */
public class CameraPreview implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private ScannerCamera cameraSource;
    /**
     * surfaceAvailable follows the holder's lifetime. startRequested is set only after
     * cameraSource.start returns, so a start that throws leaves it false.
     */
    private boolean startRequested, surfaceAvailable;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
    }

    public void start(ScannerCamera cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        cameraSource.start(surfaceAvailable ? surfaceView.getHolder() : null);
        startRequested = true;
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /** Releasing the source stops it too. */
    public void release() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.release();
            // Dropped, so a later start must be given a new source.
            cameraSource = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        if (startRequested) {
            try {
                cameraSource.start(holder);
            } catch (IOException e) {
                Log.e("CameraPreview", "Could not start the camera preview.", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable = false;
    }
}
