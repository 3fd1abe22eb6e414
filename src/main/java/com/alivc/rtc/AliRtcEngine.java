/*
 * Plain field holder for a video render target: a View, or a texture with its size and shared
 * context, plus render, mirror, rotation, beauty and background settings.
 */
package com.alivc.rtc;

import android.view.View;

public class AliRtcEngine {

    /**
     * Where and how a video track is drawn.
     */
    public static class AliRtcVideoCanvas {
        public int textureId;
        public int textureWidth;
        public int textureHeight;
        public long sharedContext;
        public int renderMode;
        public int mirrorMode;
        public int rotationMode;
        public boolean enableBeauty;
        public int backgroundColor;
        public View view;
    }
}
