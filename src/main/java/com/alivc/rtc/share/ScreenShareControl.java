package com.alivc.rtc.share;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.alivc.rtc.init.RtcInitializer;

/**
 * Starts and stops screen sharing: asks for the user's consent through ScreenShareConnection and,
 * once the foreground service is bound, holds the MediaProjection that the engine captures from.
 */
public class ScreenShareControl {

    private final ScreenShareConnection connection = new ScreenShareConnection();
    private MediaProjection mediaProjection;

    public ScreenShareControl(Context context) {
        if (!RtcInitializer.initialized) {
            RtcInitializer.init(context, "");
        }

        connection.setShareControl(this);
    }

    public void startScreenShare() {
        ScreenShareConnection.serviceInstance = connection;
        connection.requestScreenCapture();
    }

    public void stopScreenShare() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        connection.stopService();
    }

    /**
     * The foreground service runs now, so the projection may be obtained from the consent result.
     */
    void onServiceBound() {
        MediaProjectionManager manager = (MediaProjectionManager) ScreenShareConnection.getAppContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(ScreenCaptureAssistantActivity.resultCode,
                ScreenCaptureAssistantActivity.resultData);
    }
}
