/*
 * Plays the device and the user for the scanner tests. It registers the cameras and the camera
 * permission, starts the app through its launch intent, fires the surface callbacks and pushes
 * synthetic NV21 frames through the open camera's preview callback. Order matters: cameras and
 * permission must exist before launch so that resume can open the camera, and the surface must be
 * created before scan so that the preview callback is installed. The camera is reached by
 * reflection through the activity's cameraSource field and then ScannerCamera's camera field.
 */
package com.ralmetra.qr.scanner.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ralmetra.qr.scanner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The host's part in the tests: the device's cameras, the launcher start, the surface and the camera's frames. */
final class Host {

    static final int WIDTH = 640, HEIGHT = 480;

    /** A front camera (id 0) and a back camera (id 1) that offers continuous-picture focus and a torch. */
    static void addCameras(boolean cameraPermission) {
        Application app = RuntimeEnvironment.getApplication();
        if (cameraPermission) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo front = new Camera.CameraInfo(), back = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // With the back camera at id 1, a scanner that simply took id 0 would get the front
        // camera.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // The modes are set on a camera opened and released here, and the tests expect them on the
        // camera the scanner opens later.
        Camera camera = Camera.open(1);
        shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "continuous-picture");
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        camera.release();
    }

    /** Starts the app as the launcher does. */
    static ActivityController<QRScannerActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(QRScannerActivity.class, launcher).setup();
    }

    /** Starts the app with the camera permission and a back camera, and creates the preview surface. */
    static ActivityController<QRScannerActivity> startScanner() {
        addCameras(true);
        ActivityController<QRScannerActivity> controller = launch();
        createSurface(controller.get());
        return controller;
    }

    static void createSurface(QRScannerActivity activity) {
        SurfaceView view = activity.findViewById(R.id.scannerView);
        // Every registered callback is called, which includes any CameraPreview attached to this
        // view.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** The camera that the scanner holds open, or null. */
    static Camera camera(QRScannerActivity activity) {
        Object cameraSource = ReflectionHelpers.getField(activity, "cameraSource");
        // Null both before the scanner has a source and after ScannerCamera.stop has nulled its
        // camera.
        return cameraSource == null ? null : ReflectionHelpers.getField(cameraSource, "camera");
    }

    /** An NV21 preview frame showing the code black on white, or a blank frame for null contents. */
    static byte[] frame(String contents, BarcodeFormat format) throws WriterException {
        // NV21 takes 1.5 bytes per pixel: 640 × 480 × 3 / 2 = 460800 bytes, of which the first
        // 307200 are the luminance plane drawn on below.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        if (contents != null) {
            BitMatrix code = new MultiFormatWriter().encode(contents, format, 560, 400);
            // Centres the code: a 560 by 400 matrix gives left = (640 − 560) / 2 = 40 and top =
            // (480 − 400) / 2 = 40.
            int left = (WIDTH - code.getWidth()) / 2, top = (HEIGHT - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only luminance bytes are written, at WIDTH bytes per row, so dark
                        // modules become black pixels on the white fill.
                        frame[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** Shows the code to the started scanner's camera and returns what the scanner started. */
    static Intent scan(QRScannerActivity activity, String contents, BarcodeFormat format) throws WriterException {
        // Delivers the frame as if the camera produced it, which reaches
        // ScannerCamera.onPreviewFrame and the detector; the result is null if no activity was
        // started.
        shadowOf(camera(activity)).invokePreviewCallback(frame(contents, format));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Scans the code from a fresh start of the app and opens the info screen with the intent the scanner started. */
    static CodeInfoActivity scanToInfo(String contents, BarcodeFormat format) throws WriterException {
        QRScannerActivity scanner = startScanner().get();
        return Robolectric.buildActivity(CodeInfoActivity.class, scan(scanner, contents, format)).setup().get();
    }
}
