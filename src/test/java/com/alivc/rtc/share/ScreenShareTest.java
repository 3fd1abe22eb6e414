/*
 * Drives the screen-share flow under Robolectric. Starting a share launches the consent activity,
 * and the test answers its capture request. It then checks what gets bound, unbound and projected.
 * Each test builds a fresh ScreenShareControl and registers a created ForegroundService's binder,
 * so binding to that service connects without a real service process. Static state on
 * ScreenShareConnection and RtcInitializer carries between calls.
 */
package com.alivc.rtc.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.alivc.rtc.init.RtcInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final ShadowApplication shadowApp = shadowOf(app);
   private ScreenShareControl control;
   private ServiceController<ForegroundService> service;

   @Before
   public void setUp() {
      // Each test has a new application, so the SDK init runs again to hold it.
      RtcInitializer.initialized = false;
      control = new ScreenShareControl(app);
      // Calling onBind here puts the service into the foreground, which the last test inspects,
      // and its binder is what later bindService calls receive.
      service = Robolectric.buildService(ForegroundService.class).create();
      shadowApp.setComponentNameAndServiceForBindService(
            new ComponentName(app, ForegroundService.class), service.get().onBind(new Intent()));
   }

   /** Starts the share and answers the consent request; returns the activity. */
   private ScreenCaptureAssistantActivity answerConsent(int resultCode, Intent data) {
      control.startScreenShare();
      Intent started = shadowApp.getNextStartedActivity();
      ScreenCaptureAssistantActivity activity =
            Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, started).create().get();
      // Answers the capture-consent request the activity made in onCreate, then runs posted
      // main-looper work so bind callbacks complete before the asserts.
      ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
      shadowOf(activity).receiveResult(request.intent, resultCode, data);
      shadowOf(Looper.getMainLooper()).idle();
      return activity;
   }

   @Test
   public void startLaunchesConsentActivityOnceWhilePending() {
      control.startScreenShare();
      Intent started = shadowApp.getNextStartedActivity();
      assertEquals(ScreenCaptureAssistantActivity.class.getName(), started.getComponent().getClassName());
      // The test expects the launch to carry FLAG_ACTIVITY_NEW_TASK, which Android needs when an
      // activity is started from outside an activity.
      assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

      // A second start while consent is pending must launch nothing.
      control.startScreenShare();
      assertNull(shadowApp.getNextStartedActivity());

      Activity activity = Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, started).create().get();
      Intent consent = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
      assertEquals(consent.getComponent(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
   }

   @Test
   public void grantedConsentBindsServiceAndObtainsProjection() {
      int[] projectionCalls = {0};
      // Counts transactions made through the binder that poses as the projection; each one returns
      // success.
      Binder projection = new Binder() {
         @Override
         protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            projectionCalls[0]++;
            return true;
         }
      };
      Intent data = new Intent();
      // MediaProjectionManager.getMediaProjection reads the projection binder from the result data
      // under this extra key.
      data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);

      Activity activity = answerConsent(Activity.RESULT_OK, data);
      assertTrue(activity.isFinishing());
      assertEquals(ForegroundService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
      assertEquals(1, shadowApp.getBoundServiceConnections().size());
      // The projection was made from the kept result: it started through the result's binder.
      assertEquals(1, projectionCalls[0]);

      control.stopScreenShare();
      // stop() makes one more transaction through the same binder, so the count goes from 1 to 2.
      assertEquals(2, projectionCalls[0]);
   }

   @Test
   public void refusedConsentBindsNothingAndAllowsNewStart() {
      Activity activity = answerConsent(Activity.RESULT_CANCELED, null);
      assertTrue(activity.isFinishing());
      assertTrue(shadowApp.getBoundServiceConnections().isEmpty());

      // A refusal clears the pending state, so a new start launches the consent activity again.
      control.startScreenShare();
      assertNotNull(shadowApp.getNextStartedActivity());
   }

   /**
    * With nothing bound, stop must swallow the unbind error and leave serviceInstance set. After a
    * granted share, stop unbinds exactly one connection and clears serviceInstance.
    */
   @Test
   public void stopUnbindsAndClearsInstanceButOnlyLogsWhenNothingBound() {
      // Robolectric throws on every unbind with this set, as Android does on unbinding what isn't bound.
      shadowApp.setUnbindServiceShouldThrowIllegalArgument(true);
      control.startScreenShare();
      control.stopScreenShare();
      assertNotNull(ScreenShareConnection.serviceInstance);
      assertTrue(shadowApp.getUnboundServiceConnections().isEmpty());

      shadowApp.setUnbindServiceShouldThrowIllegalArgument(false);
      // Drops the consent launch left by the first start, so answerConsent reads its own.
      shadowApp.getNextStartedActivity();
      answerConsent(Activity.RESULT_OK, new Intent());
      control.stopScreenShare();
      assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
      assertEquals(1, shadowApp.getUnboundServiceConnections().size());
      assertNull(ScreenShareConnection.serviceInstance);
   }

   @Test
   public void foregroundServiceRunsInForegroundWhileBound() {
      ShadowService shadow = shadowOf(service.get());
      assertNotNull(shadow.getLastForegroundNotification());
      assertFalse(shadow.isForegroundStopped());

      // onUnbind must leave the foreground state that onBind set in setUp.
      service.get().onUnbind(new Intent());
      assertTrue(shadow.isForegroundStopped());
   }
}
