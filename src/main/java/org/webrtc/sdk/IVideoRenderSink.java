package org.webrtc.sdk;

import android.view.Surface;

import org.webrtc.model.SophonViewStatus;

/**
 * A view that the engine renders into through its Surface.
 */
public interface IVideoRenderSink {
    boolean isCreate();

    Surface getSurface();

    void setListener(SophonSurfaceChange listener);

    void removeListener();

    void setSophonViewStatus(SophonViewStatus status);
}
