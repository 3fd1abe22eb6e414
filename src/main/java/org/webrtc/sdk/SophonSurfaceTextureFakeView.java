/*
 * Wraps a caller-supplied SurfaceTexture in a Surface at construction, so a render sink can be
 * backed by a texture the caller owns rather than by a view's own surface. The native pointer is
 * guarded by nativeLock, while the listener and view status are guarded by lock. The Surface is
 * released either when the native pointer is reset to zero or on finalization. releaseSurface
 * tolerates repeated calls because it nulls the field after the first release.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import com.alivc.rtc.init.RtcInitializer;
import com.alivc.rtc.logging.RtcLog;

import org.webrtc.model.SophonViewStatus;

public class SophonSurfaceTextureFakeView extends View implements IVideoRenderSink {
   private final Object lock = new Object();
   private final Object nativeLock = new Object();
   private boolean created;
   private SophonSurfaceChange surfaceChange;
   private SophonViewStatus viewStatus;
   private long nativePtr = 0L;
   private SurfaceTexture surfaceTexture = null;
   private Surface surface = null;
   private int width = 0;
   private int height = 0;

   public SophonSurfaceTextureFakeView(Context context, SurfaceTexture texture) {
      super(context);
      // Runtime initialization runs with an empty second argument and is skipped when
      // RtcInitializer.initialized is already true.
      if (!RtcInitializer.initialized) {
         RtcInitializer.init(context, "");
      }

      this.surfaceTexture = texture;
      this.surface = new Surface(texture);
      RtcLog.i("SophonSurfaceTextureFakeView", "[SophonSurfaceTextureFakeView:" + this + "] ctor");
   }

   private void setNative(long nativePtr) {
      synchronized(this.nativeLock) {
         this.nativePtr = nativePtr;
      }

      // Resetting the pointer to zero also releases the Surface, outside nativeLock; any non-zero
      // value only stores the pointer.
      if (nativePtr == 0L) {
         RtcLog.i("SophonSurfaceTextureFakeView", "[SophonSurfaceTextureFakeView:" + this + "] setNative:0");
         this.releaseSurface();
      }

   }

   public boolean isCreate() {
      return this.created;
   }

   public Surface getSurface() {
      return this.surface;
   }

   public void setListener(SophonSurfaceChange listener) {
      synchronized(this.lock) {
         this.surfaceChange = listener;
      }
   }

   public void removeListener() {
      synchronized(this.lock) {
         if (this.surfaceChange != null) {
            this.surfaceChange = null;
         }

      }
   }

   public void setSophonViewStatus(SophonViewStatus status) {
      synchronized(this.lock) {
         this.viewStatus = status;
      }
   }

   public void releaseSurface() {
      try {
         if (this.surface != null) {
            this.surface.release();
            this.surface = null;
         }

         this.surfaceTexture = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   protected void finalize() throws Throwable {
      super.finalize();
      this.releaseSurface();
   }
}
