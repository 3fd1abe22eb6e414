/*
 * Checks how the texture render views hand their Surface to a SophonSurfaceChange listener, and
 * how the first view triggers SDK init. The texture view test walks one full cycle: available,
 * repeated and resized sizes, destroyed, resized while gone, and available again. It compares each
 * recorded call and status copy against the view's own status.
 */
package org.webrtc.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;


import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.init.RtcInitializer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.ali.ContextUtils;
import org.webrtc.model.SophonViewStatus;

@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {
   private final Context context = RuntimeEnvironment.getApplication();

   /** Records each listener call as "name surface? width height". */
   private static class Recorder implements SophonSurfaceChange {
      final List<String> calls = new ArrayList<>();
      final List<SophonViewStatus> statuses = new ArrayList<>();

      public void onsurfaceCreated(Surface surface, int width, int height, SophonViewStatus status) {
         record("created", surface, width, height, status);
      }

      public void onSurfaceChange(Surface surface, int width, int height, SophonViewStatus status) {
         record("changed", surface, width, height, status);
      }

      public void onSurfaceDestroyed(Surface surface, SophonViewStatus status) {
         record("destroyed", surface, 0, 0, status);
      }

      private void record(String name, Surface surface, int width, int height, SophonViewStatus status) {
         // For example, a created call with a live surface yields "created true 0 0"; destroyed
         // always records sizes 0 0.
         calls.add(name + " " + (surface != null) + " " + width + " " + height);
         statuses.add(status);
      }
   }

   @Test
   public void textureViewRelaysSurfaceLifeToListenerOncePerDisplayCycle() {
      SophonTextureView view = new SophonTextureView(context);
      SophonViewStatus status = new SophonViewStatus();
      status.setUid("user1");
      status.setVideoCanvas(new AliRtcEngine.AliRtcVideoCanvas());
      status.videoCanvas.textureId = 7;
      view.setSophonViewStatus(status);
      Recorder listener = new Recorder();
      view.setListener(listener);
      SurfaceTexture texture = new SurfaceTexture(0);

      view.onSurfaceTextureAvailable(texture, 640, 480);
      Surface surface = view.getSurface();
      assertTrue(view.isCreate());
      assertTrue(surface.isValid());
      // Creation reports 0 0 rather than the 640 by 480 the texture was given.
      assertEquals(List.of("created true 0 0"), listener.calls);
      SophonViewStatus copy = listener.statuses.get(0);
      // The listener gets a copy taken before the view marks its own status as added, so the copy
      // reads false and the original reads true.
      assertNotSame(status, copy);
      assertEquals("user1", copy.uId);
      assertEquals(7, copy.videoCanvas.textureId);
      assertFalse(copy.isAddDisplayWindow);
      assertTrue(status.isAddDisplayWindow);

      // A repeated available call and a same-size change are both ignored, and the same Surface is
      // kept.
      view.onSurfaceTextureAvailable(texture, 640, 480);
      view.onSurfaceTextureSizeChanged(texture, 640, 480);
      assertSame(surface, view.getSurface());
      assertEquals(1, listener.calls.size());

      view.onSurfaceTextureSizeChanged(texture, 800, 600);
      assertEquals("changed true 800 600", listener.calls.get(1));

      assertTrue(view.onSurfaceTextureDestroyed(texture));
      // Destruction hands the listener a null surface; its status copy still reads added, so the
      // original is cleared only after the copy is taken.
      assertEquals("destroyed false 0 0", listener.calls.get(2));
      assertTrue(listener.statuses.get(2).isAddDisplayWindow);
      assertFalse(status.isAddDisplayWindow);
      // The view releases its Surface and forgets it, so it reads as not created.
      assertFalse(surface.isValid());
      assertNull(view.getSurface());
      assertFalse(view.isCreate());

      // The size was cleared, so the same size is a change again; unmarked, the listener is not told.
      view.onSurfaceTextureSizeChanged(texture, 800, 600);
      assertEquals(3, listener.calls.size());

      view.onSurfaceTextureAvailable(texture, 640, 480);
      assertEquals("created true 0 0", listener.calls.get(3));
      assertTrue(view.isCreate());
      view.onSurfaceTextureDestroyed(texture);
   }

   @Test
   public void fakeViewOffersSurfaceUntilReleased() {
      RtcInitializer.initialized = false;
      // Building the fake view alone must run the SDK init.
      SophonSurfaceTextureFakeView view = new SophonSurfaceTextureFakeView(context, new SurfaceTexture(0));
      Surface surface = view.getSurface();
      assertTrue(RtcInitializer.initialized);
      assertTrue(surface.isValid());

      view.releaseSurface();
      assertFalse(surface.isValid());
      assertNull(view.getSurface());
      // A second release is harmless and leaves the surface null.
      view.releaseSurface();
      assertNull(view.getSurface());
   }

   @Test
   public void firstViewRunsSdkInitOnceAndLoadsTheEngineLibrary() {
      RtcInitializer.initialized = false;
      ContextUtils.initialize(null);

      // With initialized reset, the first view runs init, which stores the application context.
      SophonTextureView view = new SophonTextureView(context);
      assertTrue(RtcInitializer.initialized);
      assertSame(context, ContextUtils.getApplicationContext());

      ContextUtils.initialize(null);
      // Now initialized is already true, so init is skipped and the cleared context stays null.
      new SophonTextureView(context);
      assertNull(ContextUtils.getApplicationContext());
      // Restores the context before the surface calls reach the engine library.
      ContextUtils.initialize(context);

      // The natives resolve in the stand-in library, which prints each notification.
      view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
      view.onSurfaceTextureDestroyed(new SurfaceTexture(0));
   }
}
