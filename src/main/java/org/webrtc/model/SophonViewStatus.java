/*
 * Mutable record of one render view's state: the user and video track it shows, its size,
 * mirroring and canvas, and whether its display window is added. Fields are public, and most also
 * have setters.
 */
package org.webrtc.model;

import android.view.View;

import com.alivc.rtc.AliRtcEngine;

import java.lang.ref.WeakReference;

/**
 * What a render view shows: the user and track, its size, and whether its display window is
 * added.
 */
public class SophonViewStatus {
    public boolean isAddDisplayWindow;
    public int width;
    public int height;
    public String uId;
    public int videoTrack;
    public boolean flip;
    /**
     * Weak, so a kept status does not by itself keep the View from being collected.
     */
    public WeakReference<View> view;
    public AliRtcEngine.AliRtcVideoCanvas videoCanvas;

    public void setAddDisplayWindow(boolean addDisplayWindow) {
        this.isAddDisplayWindow = addDisplayWindow;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUid(String uId) {
        this.uId = uId;
    }

    public void setVideoTrack(int videoTrack) {
        this.videoTrack = videoTrack;
    }

    public void setVideoCanvas(AliRtcEngine.AliRtcVideoCanvas videoCanvas) {
        this.videoCanvas = videoCanvas;
    }
}
