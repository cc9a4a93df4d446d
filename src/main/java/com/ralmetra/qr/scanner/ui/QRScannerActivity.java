/*
 * Scans barcodes with the back camera and opens CodeInfoActivity for the first one found. onCreate
 * checks the camera permission and, once it is granted, builds the detector and the camera source.
 * onResume starts the preview and attaches the detection processor, and onPause stops the preview.
 * The resultPending and shareSent flags limit the scan result and the share item to one launch
 * each until the next onResume. The menu switches the torch and shares a fixed message.
 */
package com.ralmetra.qr.scanner.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;

import com.ralmetra.qr.scanner.R;
import com.ralmetra.qr.scanner.camera.CameraPreview;
import com.ralmetra.qr.scanner.camera.ScannerCamera;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Activity that detects barcodes with the camera and displays the value.
 */
public class QRScannerActivity extends AppCompatActivity {

    /**
     * The surface the preview draws on. It also anchors the permission Snackbar.
     */
    private SurfaceView previewSurface;
    private CameraPreview cameraPreview;
    /**
     * Null until the camera permission is granted, and set back to null if starting it fails. The
     * flash item and the preview start both check for null.
     */
    private ScannerCamera cameraSource;
    /**
     * resultPending stops further scans from opening more screens once one barcode has opened the
     * info screen. shareSent stops repeated share sheets. onResume clears both flags.
     */
    private boolean flashOn = false, resultPending = false,shareSent = false;
    private BarcodeDetector barcodeDetector;
    private AdRequest adRequest;


    /**
     * CodeInfoActivity reads the "barcode_info" key. FLAG_ACTIVITY_CLEAR_TOP clears any activities
     * that sit above an existing instance of the target in this task, instead of stacking another
     * copy on top.
     */
    private void startResultActivity(Class activityClass, Barcode info) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("barcode_info", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Requests the camera permission, showing a rationale first when one is needed.
     */
    private void requestCameraPermission() {
        Log.w("Barcode-reader", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The rationale check is false on the first request, so the permission is requested at
        // once. When it is true, a Snackbar is shown instead, and its OK action makes the same
        // request. The code 108 must match the one onRequestPermissionsResult checks.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, 108);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        108);
            }
        };

        Snackbar.make(previewSurface, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, listener)
                .show();

    }

    /**
     * Creates the barcode detector and the camera source that feeds it.
     */
    @SuppressLint("InlinedApi")
    private void startCameraSource() {
        // Only builds the detector and the camera source. Nothing is shown until
        // startCameraPreview hands the source to cameraPreview. The detector has no processor
        // until setDetectorProcessor attaches one.
        barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(0)
                        .build();

        cameraSource =
                new ScannerCamera.Builder(getApplicationContext(), barcodeDetector)
                        .setFacing(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
                        .setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        .build();
    }

    /**
     * Loads the banner in the layout's adView with the shared request.
     */
    private void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    /**
     * Checks that Play services are available, then starts the camera source if it exists.
     */
    private void startCameraPreview() {
        // If Play services are not available, the error dialog is shown, but the method still goes
        // on to start the camera.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 1001);
            dlg.show();
        }

        // A failed start releases the source and clears the field. After that, later resumes skip
        // the camera and the flash item does nothing.
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource);
                // Because the processor is set after each successful start, it replaces any
                // earlier processor on the same detector.
                setDetectorProcessor();
            } catch (IOException e) {
                Log.e("Barcode-reader", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private void setDetectorProcessor(){
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Only the first non-empty detection opens a result; the later ones are skipped
                // until onResume clears resultPending.
                if (barcodes.size() != 0) {
                    if(!resultPending) {
                        resultPending = true;
                        Barcode result = barcodes.valueAt(0);
                        // The result has already been taken out, so emptying the detected items
                        // loses nothing.
                        barcodes.clear();
                        if (result != null) {
                            startResultActivity(CodeInfoActivity.class,result);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qrscanner);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adRequest = new AdRequest.Builder().build();

        previewSurface = findViewById(R.id.scannerView);
        cameraPreview = new CameraPreview(this, previewSurface);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (rc == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
            loadBannerAd();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the flashlight and share items that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Releases the camera preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewSurface != null) {
            cameraPreview.release();
        }
        Log.e("Destroy", "inside on destroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_flashlight:
                // Without a started camera source there is no flash to switch.
                if (cameraSource == null) {
                    break;
                }
                if(!flashOn) {
                    // flashOn keeps the menu icon in step with the mode.
                    cameraSource.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                    item.setIcon(R.drawable.ic_flash_off);
                    flashOn = true;
                } else {
                    cameraSource.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    item.setIcon(R.drawable.ic_flash_on);
                    flashOn = false;
                }
                break;
            // shareSent lets repeated taps open only one share sheet until onResume clears the
            // flag.
            case R.id.action_share:
                if(!shareSent) {
                    shareSent = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message));
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                break;
        }

        // Handled items still go on to super, and its return value is passed back.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (previewSurface != null) {
            cameraPreview.stop();
        }
        Log.e("Pause", "inside on pause");
    }


    /**
     * Results for any other request code go to super. An empty grantResults array, as from a
     * cancelled request, counts as a denial. On a grant only the source is built, and
     * startCameraPreview starts it. A denial shows a dialog whose OK button finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode != 108) {
            Log.d("Barcode-reader", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("Barcode-reader", "Camera permission granted - initialize the camera source");

            startCameraSource();
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Multitracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onPause stops the preview, so it is restarted on every resume, ready for a new result.
        resultPending = false;
        startCameraPreview();
        // Re-arms the share item for this visit.
        shareSent = false;
        Log.e("Resume", "inside on resume");
    }


}
