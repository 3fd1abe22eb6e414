/*
 * Renders RTC video into an on-screen TextureView by acting as its own SurfaceTextureListener and
 * forwarding each surface lifecycle event to two consumers. First, under mNativeLock, it passes
 * the Surface and size to native code through mNative. Then, under mLock, it decides from the
 * shared SophonViewStatus whether the optional SophonSurfaceChange listener should hear the event.
 * Creation reports only when isAddDisplayWindow is false and then sets it, size changes report
 * only while it is true, and destruction reports only while it is true and then clears it.
 * Listener calls are made after mLock is released, with a field-by-field snapshot of the status.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.init.RtcInitializer;
import com.alivc.rtc.logging.RtcLog;

import java.lang.ref.WeakReference;

import org.webrtc.model.SophonViewStatus;

public class SophonTextureView extends TextureView implements TextureView.SurfaceTextureListener, IVideoRenderSink {
   private static final String TAG = "SophonTextureView";
   private Surface mSurface = null;
   private int mWidth = 0;
   private int mHeight = 0;
   private boolean isCreate;
   private final Object mLock = new Object();
   private final Object mNativeLock = new Object();
   private SophonSurfaceChange surfaceChange;
   private SophonViewStatus sophonViewStatus;
   /**
    * Native handle passed to each native notify call; it starts at zero and is changed only
    * through setNative.
    */
   private long mNative = 0L;

   public SophonTextureView(Context context) {
      super(context);
      if (!RtcInitializer.initialized) {
         RtcInitializer.init(context, "");
      }

      // Registering itself means the four SurfaceTextureListener methods below are driven by this
      // TextureView's surface lifecycle.
      this.setSurfaceTextureListener(this);
      RtcLog.i(TAG, "[SophonTextureView:" + this + "] ctor");
   }

   private void setNative(long nativePtr) {
      synchronized(this.mNativeLock) {
         this.mNative = nativePtr;
      }
   }

   public boolean isCreate() {
      return this.isCreate;
   }

   private native void nativeNotifySurfaceCreated(long nativePtr, Surface surface);

   private native void nativeNotifySurfaceChanged(long nativePtr, Surface surface, int width, int height);

   private native void nativeNotifySurfaceDestroyed(long nativePtr, Surface surface);

   public Surface getSurface() {
      return this.mSurface;
   }

   public void setListener(SophonSurfaceChange listener) {
      synchronized(this.mLock) {
         this.surfaceChange = listener;
      }
   }

   public void removeListener() {
      synchronized(this.mLock) {
         if (this.surfaceChange != null) {
            this.surfaceChange = null;
         }

      }
   }

   public void setSophonViewStatus(SophonViewStatus status) {
      synchronized(this.mLock) {
         this.sophonViewStatus = status;
      }
   }

   /**
    * An existing Surface is reused, and otherwise the new texture is wrapped; because a destroy
    * nulls mSurface, each availability after a destroy gets a fresh Surface.
    */
   public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      if (this.mSurface == null) {
         this.mSurface = new Surface(texture);
      }

      this.isCreate = true;
      this.mWidth = width;
      this.mHeight = height;
      // Native gets a created event immediately followed by a changed event carrying the texture
      // size, so it learns the initial dimensions; both run under mNativeLock so mNative cannot
      // change between them.
      synchronized(this.mNativeLock) {
         RtcLog.i(TAG, "[SophonTextureView:" + this + "] [Native:" + this.mNative + "] onSurfaceTextureAvailable surface " + this.mSurface + " width " + this.mWidth + " height " + this.mHeight);
         this.nativeNotifySurfaceCreated(this.mNative, this.mSurface);
         this.nativeNotifySurfaceChanged(this.mNative, this.mSurface, this.mWidth, this.mHeight);
      }

      SophonViewStatus statusCopy = null;
      SophonSurfaceChange change = null;
      synchronized(this.mLock) {
         boolean needsDisplay = false;

         try {
            // needsDisplay is true only for a status not yet added to the display window, so a
            // second availability event without an intervening destroy does not report again.
            if (this.sophonViewStatus != null && !this.sophonViewStatus.isAddDisplayWindow) {
               needsDisplay = true;
            }

            RtcLog.i(TAG, "surfaceCreated " + this.mSurface + " sophonSurfaceChange is " + this.surfaceChange);
            if (this.surfaceChange != null && this.sophonViewStatus != null && needsDisplay) {
               // the listener gets a snapshot of the status taken under the lock
               statusCopy = new SophonViewStatus();
               // The flag is copied before the original is set to true below, so the copy holds
               // false, which the check after the lock requires; e.g. status false gives copy
               // false and original true, and the callback fires once.
               statusCopy.setAddDisplayWindow(this.sophonViewStatus.isAddDisplayWindow);
               statusCopy.setWidth(this.sophonViewStatus.width);
               statusCopy.setHeight(this.sophonViewStatus.height);
               statusCopy.setUid(this.sophonViewStatus.uId);
               statusCopy.setVideoTrack(this.sophonViewStatus.videoTrack);
               statusCopy.flip = this.sophonViewStatus.flip;
               // Only a live referent is rewrapped; a cleared or absent weak reference leaves the
               // copy's view null.
               if (this.sophonViewStatus.view != null && this.sophonViewStatus.view.get() != null) {
                  statusCopy.view = new WeakReference<>(this.sophonViewStatus.view.get());
               }

               // The canvas is rebuilt rather than shared; a null videoCanvas throws here, and the
               // catch then skips both setting the flag and reading the listener, so no callback
               // fires and a later availability event can retry.
               AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
               canvas.textureId = this.sophonViewStatus.videoCanvas.textureId;
               canvas.textureWidth = this.sophonViewStatus.videoCanvas.textureWidth;
               canvas.textureHeight = this.sophonViewStatus.videoCanvas.textureHeight;
               canvas.sharedContext = this.sophonViewStatus.videoCanvas.sharedContext;
               canvas.renderMode = this.sophonViewStatus.videoCanvas.renderMode;
               canvas.mirrorMode = this.sophonViewStatus.videoCanvas.mirrorMode;
               canvas.rotationMode = this.sophonViewStatus.videoCanvas.rotationMode;
               canvas.enableBeauty = this.sophonViewStatus.videoCanvas.enableBeauty;
               canvas.backgroundColor = this.sophonViewStatus.videoCanvas.backgroundColor;
               canvas.view = this.sophonViewStatus.videoCanvas.view;
               statusCopy.setVideoCanvas(canvas);
            }

            if (this.sophonViewStatus != null && needsDisplay) {
               this.sophonViewStatus.setAddDisplayWindow(true);
            }

            change = this.surfaceChange;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // The callback receives the view's current getWidth and getHeight, not the texture size
      // passed to this method.
      if (change != null && statusCopy != null && !statusCopy.isAddDisplayWindow) {
         change.onsurfaceCreated(this.mSurface, this.getWidth(), this.getHeight(), statusCopy);
      } else {
         RtcLog.i(TAG, "surfaceCreated,Surface:" + this.mSurface + " sophonSurfaceChange is:" + this.surfaceChange);
      }

   }

   public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
      // Identical dimensions are ignored entirely, so neither native nor the listener hears a
      // repeated size.
      if (this.mWidth != width || this.mHeight != height) {
         this.mWidth = width;
         this.mHeight = height;
         // Native always gets the new size; the listener below only hears it once creation has
         // marked the status as displayed.
         synchronized(this.mNativeLock) {
            RtcLog.i(TAG, "[SophonTextureView:" + this + "] [Native:" + this.mNative + "] onSurfaceTextureAvailable surface " + this.mSurface + " width " + this.mWidth + " height " + this.mHeight);
            this.nativeNotifySurfaceChanged(this.mNative, this.mSurface, this.mWidth, this.mHeight);
         }

         SophonViewStatus statusCopy = null;
         SophonSurfaceChange change;
         synchronized(this.mLock) {
            RtcLog.i(TAG, "surfaceChanged " + this.mSurface + " sophonSurfaceChange is " + this.surfaceChange);
            boolean displayed = false;

            try {
               // displayed mirrors the flag set during availability; a status whose window was
               // never added gets no change report.
               if (this.sophonViewStatus != null && this.sophonViewStatus.isAddDisplayWindow) {
                  displayed = true;
               }

               if (this.surfaceChange != null && this.sophonViewStatus != null && displayed) {
                  statusCopy = new SophonViewStatus();
                  statusCopy.setAddDisplayWindow(this.sophonViewStatus.isAddDisplayWindow);
                  statusCopy.setWidth(this.sophonViewStatus.width);
                  statusCopy.setHeight(this.sophonViewStatus.height);
                  statusCopy.setUid(this.sophonViewStatus.uId);
                  statusCopy.setVideoTrack(this.sophonViewStatus.videoTrack);
                  statusCopy.flip = this.sophonViewStatus.flip;
                  if (this.sophonViewStatus.view != null && this.sophonViewStatus.view.get() != null) {
                     statusCopy.view = new WeakReference<>(this.sophonViewStatus.view.get());
                  }

                  AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
                  canvas.textureId = this.sophonViewStatus.videoCanvas.textureId;
                  canvas.textureWidth = this.sophonViewStatus.videoCanvas.textureWidth;
                  canvas.textureHeight = this.sophonViewStatus.videoCanvas.textureHeight;
                  canvas.sharedContext = this.sophonViewStatus.videoCanvas.sharedContext;
                  canvas.renderMode = this.sophonViewStatus.videoCanvas.renderMode;
                  canvas.mirrorMode = this.sophonViewStatus.videoCanvas.mirrorMode;
                  canvas.rotationMode = this.sophonViewStatus.videoCanvas.rotationMode;
                  canvas.enableBeauty = this.sophonViewStatus.videoCanvas.enableBeauty;
                  canvas.backgroundColor = this.sophonViewStatus.videoCanvas.backgroundColor;
                  canvas.view = this.sophonViewStatus.videoCanvas.view;
                  statusCopy.setVideoCanvas(canvas);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Unlike the creation path, the listener is read outside the try, so it is captured
            // even if building the snapshot threw.
            change = this.surfaceChange;
         }

         if (change != null && statusCopy != null && statusCopy.isAddDisplayWindow) {
            // Here the callback gets the size passed to this method rather than the view's own
            // dimensions.
            change.onSurfaceChange(this.mSurface, width, height, statusCopy);
         }

      }
   }

   /**
    * Native is told first, while the Surface is still valid, and only then is the Surface
    * released, so native code does not receive an already-released Surface in this event.
    */
   public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
      synchronized(this.mNativeLock) {
         RtcLog.i(TAG, "[SophonTextureView:" + this + "] [Native:" + this.mNative + "] onSurfaceTextureAvailable surface " + this.mSurface + " width " + this.mWidth + " height " + this.mHeight);
         this.nativeNotifySurfaceDestroyed(this.mNative, this.mSurface);
      }

      // Clearing isCreate and nulling mSurface lets the next availability event wrap a new
      // Surface.
      this.isCreate = false;
      if (this.mSurface != null) {
         RtcLog.i(TAG, "onSurfaceTextureDestroyed mSurface is:" + this.mSurface);
         this.mSurface.release();
         this.mSurface = null;
      }

      SophonViewStatus statusCopy = null;
      SophonSurfaceChange change;
      synchronized(this.mLock) {
         boolean displayed = false;

         try {
            if (this.sophonViewStatus != null && this.sophonViewStatus.isAddDisplayWindow) {
               displayed = true;
            }

            RtcLog.i(TAG, "surfaceDestroyed listener is " + this.surfaceChange);
            if (this.surfaceChange != null && this.sophonViewStatus != null && displayed) {
               statusCopy = new SophonViewStatus();
               statusCopy.setAddDisplayWindow(this.sophonViewStatus.isAddDisplayWindow);
               statusCopy.setWidth(this.sophonViewStatus.width);
               statusCopy.setHeight(this.sophonViewStatus.height);
               statusCopy.setUid(this.sophonViewStatus.uId);
               statusCopy.setVideoTrack(this.sophonViewStatus.videoTrack);
               statusCopy.flip = this.sophonViewStatus.flip;
               if (this.sophonViewStatus.view != null && this.sophonViewStatus.view.get() != null) {
                  statusCopy.view = new WeakReference<>(this.sophonViewStatus.view.get());
               }

               AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
               canvas.textureId = this.sophonViewStatus.videoCanvas.textureId;
               canvas.textureWidth = this.sophonViewStatus.videoCanvas.textureWidth;
               canvas.textureHeight = this.sophonViewStatus.videoCanvas.textureHeight;
               canvas.sharedContext = this.sophonViewStatus.videoCanvas.sharedContext;
               canvas.renderMode = this.sophonViewStatus.videoCanvas.renderMode;
               canvas.mirrorMode = this.sophonViewStatus.videoCanvas.mirrorMode;
               canvas.rotationMode = this.sophonViewStatus.videoCanvas.rotationMode;
               canvas.enableBeauty = this.sophonViewStatus.videoCanvas.enableBeauty;
               canvas.backgroundColor = this.sophonViewStatus.videoCanvas.backgroundColor;
               canvas.view = this.sophonViewStatus.videoCanvas.view;
               statusCopy.setVideoCanvas(canvas);
            }

            // Clearing the flag after copying it keeps true in the snapshot for the check below
            // and lets the next availability event report creation again; e.g. true gives copy
            // true and original false.
            if (this.sophonViewStatus != null && this.sophonViewStatus.isAddDisplayWindow) {
               this.sophonViewStatus.setAddDisplayWindow(false);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         change = this.surfaceChange;
      }

      if (change != null && statusCopy != null && statusCopy.isAddDisplayWindow) {
         RtcLog.i(TAG, "surfaceDestroyed listener is " + change);
         change.onSurfaceDestroyed(this.mSurface, statusCopy);
      }

      // Zeroing the cached size means any size reported before the next availability event differs
      // and is forwarded.
      this.mWidth = 0;
      this.mHeight = 0;
      // Returning true tells the TextureView it may release the SurfaceTexture itself after this
      // callback.
      return true;
   }

   /**
    * No work is done per frame; only lifecycle events are forwarded.
    */
   public void onSurfaceTextureUpdated(SurfaceTexture texture) {
   }
}
