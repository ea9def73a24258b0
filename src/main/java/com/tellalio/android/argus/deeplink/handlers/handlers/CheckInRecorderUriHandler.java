/*
 * Acts on app-scheme links with the check-ins authority. The recorder path opens the recorder
 * screen, and the pause, resume and stop paths call the motion monitor service attached through
 * setIMotionMonitorService. The screen opens whether or not a service is attached, but the three
 * commands need one, or the link is left unhandled. A handled link ends with
 * ContextUtils.finishIfActivity on the given context.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

/**
 * Handler for the recorder uris - checkins/recorder opens the recorder screen; checkins/recorder/pause,
 * /resume and /stop drive the attached motion monitor service.
 */
public class CheckInRecorderUriHandler implements UriHandler {

    private static final String LOG_TAG = "CheckInRecorderUriHandler";

    /**
     * Null until set; while it is null, only the recorder path is handled.
     */
    @Nullable
    private IMotionMonitorService mMotionMonitorService;

    public void setIMotionMonitorService(@Nullable IMotionMonitorService motionMonitorService) {
        mMotionMonitorService = motionMonitorService;
    }

    /**
     * The state of the attached service; IDLE when none is attached or it can't be asked.
     */
    public MotionMonitorService.State getState() {
        MotionMonitorService.State state = MotionMonitorService.State.IDLE;
        try {
            if (mMotionMonitorService != null) {
                // The service's number is used as an index into State.values(), so it must follow
                // the enum's declaration order.
                state = MotionMonitorService.State.values()[mMotionMonitorService.getState()];
            }
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "Could not get the motion monitor state!", e);
        }
        return state;
    }

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_CHECK_INS.equalsIgnoreCase(uri.getAuthority())) {
            // The leading slash is cut so the rest of the path is compared whole: /recorder/pause
            // becomes recorder/pause, and a null path becomes an empty string.
            String path = uri.getPath() != null && uri.getPath().startsWith("/") ? uri.getPath().substring(1) : "";
            if (DeepLinkUtils.PATH_RECORDER.equalsIgnoreCase(path)) {
                Intent intent = new Intent(context, MotionProcessorActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a recorder screen already in the task and
                // closes the screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ContextUtils.startActivity(context, intent, startBundle);
                rv = true;
            } else if (mMotionMonitorService != null) {
                try {
                    if (DeepLinkUtils.PATH_RECORDER_PAUSE.equalsIgnoreCase(path)) {
                        mMotionMonitorService.pause();
                        rv = true;
                    } else if (DeepLinkUtils.PATH_RECORDER_RESUME.equalsIgnoreCase(path)) {
                        mMotionMonitorService.resume();
                        rv = true;
                    } else if (DeepLinkUtils.PATH_RECORDER_STOP.equalsIgnoreCase(path)) {
                        mMotionMonitorService.stop();
                        rv = true;
                    }
                } catch (RemoteException e) {
                    Log.w(LOG_TAG, "Could not drive the motion monitor!", e);
                }
            }
            // Only a handled link reaches finishIfActivity; an unhandled one leaves the context as
            // it was for the next handler.
            if (rv) {
                ContextUtils.finishIfActivity(context);
            }
        }
        return rv;
    }
}
