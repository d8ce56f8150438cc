/*
 * Runs the frame editor's save only once write-storage permission is granted, requesting it when
 * it is missing. The requested action waits in one static field that is shared by all activities.
 * The activity's permission result has to be passed to onRequestPermissionsResult, which starts
 * the save only if it is this request and the user allowed it. Cancelling the rationale drops the
 * waiting action.
 */
package com.norsato.android.framelibrary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * Saves the frame editor's picture once the storage permission is there, asking for it first
 * when it is not.
 */
public class ImageSaveHelper {
    /**
     * The request code sent with the request and checked in onRequestPermissionsResult.
     */
    static final int REQUEST_WRITE_STORAGE = 0x57;
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The save action waiting for the user's answer. */
    private static Integer pendingAction;

    public static void saveWithPermissionCheck(final FrameActivity activity, Integer action) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            activity.startSaveTask(action);
            return;
        }
        // This is stored before either branch, so both the rationale path and the direct request
        // have an action to resume.
        pendingAction = action;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)) {
            activity.showPermissionRationale(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, REQUEST_WRITE_STORAGE);
                }

                @Override
                public void cancel() {
                    pendingAction = null;
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, REQUEST_WRITE_STORAGE);
        }
    }

    public static void onRequestPermissionsResult(FrameActivity activity, int requestCode, int[] grantResults) {
        // Results for other request codes, and results that arrive when nothing is waiting, are
        // ignored.
        if (requestCode != REQUEST_WRITE_STORAGE || pendingAction == null) {
            return;
        }
        Integer action = pendingAction;
        // Cleared before starting, so a repeated result cannot run the save twice.
        pendingAction = null;
        // An empty result array means the request was interrupted, and it is treated like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.startSaveTask(action);
        }
    }
}
