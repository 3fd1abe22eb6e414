/*
 * Drives screen sharing through the application context. requestScreenCapture starts
 * ScreenCaptureAssistantActivity and sets a pending flag, so repeated calls don't open the dialog
 * again. startService clears the flag and binds ForegroundService with this object as the
 * connection. Once bound, onServiceConnected notifies the ScreenShareControl set through
 * setShareControl. stopService unbinds and nulls the static serviceInstance.
 */
package com.alivc.rtc.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.alivc.rtc.logging.RtcLog;

import org.webrtc.ali.ContextUtils;

public class ScreenShareConnection implements ServiceConnection {

    public static ScreenShareConnection serviceInstance;

    private ScreenShareControl shareControl;
    /**
     * Stays true until startService or stopService runs.
     */
    private boolean requestPending = false;

    @NonNull
    static Context getAppContext() {
        Context context = ContextUtils.getApplicationContext();
        if (context != null) {
            return context;
        }

        // Every caller depends on ContextUtils having an application context. startService and
        // stopService catch this exception, but requestScreenCapture does not.
        throw new IllegalStateException("context null");
    }

    void setShareControl(ScreenShareControl shareControl) {
        this.shareControl = shareControl;
    }

    /**
     * 开始拉起系统录屏弹窗
     */
    public void requestScreenCapture() {

        // 防止重复多次拉起弹窗
        if (requestPending) {
            RtcLog.log("ScreenShareService", "Activity request already sent. just waiting...");
            return;
        }

        requestPending = true;

        Context context = getAppContext();
        Intent intent = new Intent(context, ScreenCaptureAssistantActivity.class);
        // This flag is needed because the application context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        RtcLog.log("ScreenShareService", "startActivity...");
    }

    /**
     * 启动前台服务
     */
    public void startService() {
        RtcLog.log("ScreenShareService", "StartService...");
        // The flag is cleared before binding, so a later request can open the dialog even if
        // binding fails.
        requestPending = false;
        try {
            Context context = getAppContext();
            Intent service = new Intent(context, ForegroundService.class);
            context.bindService(service, this, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            RtcLog.log("ScreenShareService", "StartService failed ex:" + ex.getMessage());
        }
    }

    /**
     * 停止前台服务
     */
    public void stopService() {
        try {
            requestPending = false;
            Context context = getAppContext();
            // If this connection is not bound, the exception is logged and serviceInstance stays
            // unchanged.
            context.unbindService(this);
            // 清除实例引用
            serviceInstance = null;
        } catch (Exception ex) {
            RtcLog.log("ScreenShareService", "StopService failed ex:" + ex.getMessage());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ScreenShareControl control = this.shareControl;
        if (control != null) {
            control.onServiceBound();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; shareControl is not told about the disconnect.
        RtcLog.log("ScreenShareService", "onServiceDisconnected  disconnect!");
    }

}
