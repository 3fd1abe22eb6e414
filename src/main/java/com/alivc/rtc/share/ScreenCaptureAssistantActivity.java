/*
 * Shows the system's screen-capture consent request as soon as it is created and stores the answer
 * in static fields. It then tells the current share connection to start or stop its service, and
 * finishes itself.
 */
package com.alivc.rtc.share;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * Invisible activity that brings up the system's screen-capture consent dialog and hands the
 * answer to ScreenShareConnection.
 */
public class ScreenCaptureAssistantActivity extends Activity {

    private static final int REQUEST_SCREEN_CAPTURE = 1;

    // The consent result, kept for ScreenShareControl.onServiceBound.
    static int resultCode;
    static Intent resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Qualified because the parameter has the same name as the field.
        ScreenCaptureAssistantActivity.resultCode = resultCode;
        resultData = data;
        // Only RESULT_OK starts the service; any other code, such as RESULT_CANCELED with null
        // data, stops it.
        if (resultCode == RESULT_OK) {
            ScreenShareConnection.serviceInstance.startService();
        } else {
            ScreenShareConnection.serviceInstance.stopService();
        }

        finish();
    }
}
