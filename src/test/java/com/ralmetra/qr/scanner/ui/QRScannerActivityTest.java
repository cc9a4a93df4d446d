/*
 * Robolectric tests for QRScannerActivity's handling of the camera, using Host to supply cameras,
 * permission, the preview surface and frames. They cover the permission flow with request code 108
 * and opening the back camera on start, with the preview beginning once the surface exists. They
 * also cover turning a scanned frame into a single CodeInfoActivity launch, the flashlight and
 * share menu items, and freeing and reopening the camera across pause, resume and destroy.
 * Internal state is checked by reading the cameraSource field through reflection.
 */
package com.ralmetra.qr.scanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.ralmetra.qr.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    /**
     * Permissions array handed back to onRequestPermissionsResult as if the system had answered
     * the request.
     */
    private final String[] camera = {Manifest.permission.CAMERA};

    @Test
    public void startOpensTheBackCameraAndPreviewsOnTheScannerView() {
        Host.addCameras(true);
        QRScannerActivity activity = Host.launch().get();
        Camera opened = Host.camera(activity);
        // Only the back camera offers this focus mode.
        assertEquals("continuous-picture", opened.getParameters().getFocusMode());
        // The camera is open before any surface exists, but it does not preview until
        // createSurface fires surfaceCreated.
        assertFalse(shadowOf(opened).isPreviewing());

        Host.createSurface(activity);
        SurfaceView view = activity.findViewById(R.id.scannerView);
        assertTrue(shadowOf(opened).isPreviewing());
        assertSame(view.getHolder(), shadowOf(opened).getPreviewDisplay());
        assertTrue(menuItem(activity, R.id.action_flashlight) != null && menuItem(activity, R.id.action_share) != null);
    }

    @Test
    public void cameraPermissionIsRequestedAndAGrantStartsTheCameraOnTheNextResume() {
        Host.addCameras(false);
        ActivityController<QRScannerActivity> controller = Host.launch();
        QRScannerActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(108, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Without permission, no camera source is built at all.
        assertNull(ReflectionHelpers.getField(activity, "cameraSource"));

        // A grant does not open the camera at once; the test expects it to open on the next
        // resume.
        activity.onRequestPermissionsResult(108, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(Host.camera(activity));
        controller.pause().resume();
        assertTrue(Host.camera(activity) != null);
    }

    @Test
    public void aDueRationaleShowsASnackbarWhoseActionRequestsThePermission() {
        Host.addCameras(false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        QRScannerActivity activity = Host.launch().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Idling the main looper runs pending work before the snackbar is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permission_camera_rationale), text.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(108, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aDeniedOrEmptyResultShowsADialogThatFinishes() {
        // A denied result and an empty result, as after an interrupted request, are handled the
        // same way.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            Host.addCameras(false);
            QRScannerActivity activity = Host.launch().get();
            activity.onRequestPermissionsResult(108, camera, results);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.no_camera_permission),
                    shadowOf(dialog).getMessage().toString());
            // The activity keeps running until the dialog's positive button is clicked.
            assertFalse(activity.isFinishing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void anotherRequestCodeIsLeftToTheActivity() {
        Host.addCameras(false);
        QRScannerActivity activity = Host.launch().get();
        Dialog before = ShadowDialog.getLatestDialog();
        // Any code other than 108 starts no camera and shows no new dialog.
        activity.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ReflectionHelpers.getField(activity, "cameraSource"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aScannedCodeOpensTheInfoScreen() throws Exception {
        QRScannerActivity activity = Host.startScanner().get();
        Intent started = Host.scan(activity, "hello", BarcodeFormat.QR_CODE);
        assertEquals(CodeInfoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The scanned Barcode travels as a parcelable under the barcode_info key that
        // CodeInfoActivity reads.
        Barcode barcode = started.getParcelableExtra("barcode_info");
        assertEquals(Barcode.TEXT, barcode.valueFormat);
        assertEquals("hello", barcode.displayValue);
    }

    @Test
    public void aCodeInViewOpensTheInfoScreenOnceUntilTheNextResume() throws Exception {
        ActivityController<QRScannerActivity> controller = Host.startScanner();
        QRScannerActivity activity = controller.get();
        assertTrue(Host.scan(activity, "first", BarcodeFormat.QR_CODE) != null);
        // After one launch, a blank frame and the same code again start nothing; only a pause and
        // resume let the next code through.
        assertNull(Host.scan(activity, null, null));
        assertNull(Host.scan(activity, "first", BarcodeFormat.QR_CODE));
        assertNull(Host.scan(activity, "first", BarcodeFormat.QR_CODE));
        controller.pause().resume();
        assertEquals("second", ((Barcode) Host.scan(activity, "second", BarcodeFormat.QR_CODE)
                .getParcelableExtra("barcode_info")).displayValue);
    }

    private static MenuItem menuItem(QRScannerActivity activity, int id) {
        // Idles first so that pending menu work has run before the toolbar's menu is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void theFlashlightItemSwitchesTheTorchAndItsIcon() {
        QRScannerActivity activity = Host.startScanner().get();
        MenuItem item = menuItem(activity, R.id.action_flashlight);
        assertEquals(R.drawable.ic_flash_on, shadowOf(item.getIcon()).getCreatedFromResId());
        // Each selection flips the flash between torch and off and swaps the icon to show the
        // other state.
        activity.onOptionsItemSelected(item);
        assertEquals("torch", Host.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, shadowOf(item.getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(item);
        assertEquals("off", Host.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheMessageOnceUntilTheNextResume() {
        ActivityController<QRScannerActivity> controller = Host.startScanner();
        QRScannerActivity activity = controller.get();
        MenuItem item = menuItem(activity, R.id.action_share);
        activity.onOptionsItemSelected(item);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(activity.getString(R.string.share_message), sent.getStringExtra(Intent.EXTRA_TEXT));
        // A second share before a resume starts nothing.
        activity.onOptionsItemSelected(item);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().resume();
        activity.onOptionsItemSelected(item);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void missingPlayServicesShowTheirErrorDialogAndTheCameraStillStarts() {
        QRScannerActivity activity = Host.startScanner().get();
        // The Play services availability check fails in this environment, and its dialog is
        // expected to be showing while the camera is open anyway.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.camera(activity) != null);
    }

    @Test
    public void pauseFreesTheCameraResumeReopensItAndDestroyReleasesIt() throws Exception {
        ActivityController<QRScannerActivity> controller = Host.startScanner();
        QRScannerActivity activity = controller.get();
        Camera first = Host.camera(activity);
        controller.pause();
        // Pause releases the camera object itself, not just its preview, and the field is nulled.
        assertTrue(shadowOf(first).isReleased());
        assertNull(Host.camera(activity));

        controller.resume();
        Camera second = Host.camera(activity);
        // Resume opens a new camera object and previews straight away, since the surface was never
        // destroyed.
        assertNotSame(first, second);
        assertTrue(shadowOf(second).isPreviewing());
        // Scanning works again on the new camera, so the preview callback was reinstalled.
        assertTrue(Host.scan(activity, "again", BarcodeFormat.QR_CODE) != null);

        controller.pause().stop().destroy();
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void aFailedCameraStartReleasesTheSourceAndLeavesTheFlashlightOff() {
        Host.addCameras(true);
        // Clearing the camera info after addCameras leaves no camera facing back, so
        // ScannerCamera.cameraId throws when the scanner starts.
        ShadowCamera.clearCameraInfo();
        QRScannerActivity activity = Host.launch().get();
        // The failed source is not kept, so the flashlight item has no camera to switch and its
        // icon stays on.
        assertNull(ReflectionHelpers.getField(activity, "cameraSource"));
        MenuItem item = menuItem(activity, R.id.action_flashlight);
        activity.onOptionsItemSelected(item);
        assertEquals(R.drawable.ic_flash_on, shadowOf(item.getIcon()).getCreatedFromResId());
    }
}
