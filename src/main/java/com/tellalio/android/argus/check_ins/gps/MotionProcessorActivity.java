/*
 * Binds MotionMonitorService for the screen's whole life, and starts it first when an activity to
 * record is given. The binder goes into a CheckInRecorderUriHandler, which this screen uses only
 * to read the recorder's state. Pause, resume and stop are sent as recorder links opened inside
 * the app.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInRecorderUriHandler;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;

/**
 * The recorder screen: starts recording the activity given as extra "ACTIVITY DEFINITION", shows
 * the recorder's state, and pauses, resumes or stops it through the recorder links.
 */
public class MotionProcessorActivity extends AppCompatActivity {

    /**
     * Holds the service binder, and showState reads the recorder state through it.
     */
    private final CheckInRecorderUriHandler mRecorderState = new CheckInRecorderUriHandler();
    private TextView mStateView;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The state is shown as soon as the binder arrives, because onResume may already have
            // run before the connection was made.
            mRecorderState.setIMotionMonitorService(IMotionMonitorService.Stub.asInterface(service));
            showState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service's connection is lost, so the state is no longer read
            // through the old binder.
            mRecorderState.setIMotionMonitorService(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_processor);
        mStateView = findViewById(R.id.motion_processor_state);
        findViewById(R.id.motion_processor_pause).setOnClickListener(v -> openRecorderLink(DeepLinkUtils.URI_RECORDER_PAUSE));
        findViewById(R.id.motion_processor_resume).setOnClickListener(v -> openRecorderLink(DeepLinkUtils.URI_RECORDER_RESUME));
        findViewById(R.id.motion_processor_stop).setOnClickListener(v -> {
            openRecorderLink(DeepLinkUtils.URI_RECORDER_STOP);
            finish();
        });

        Intent serviceIntent = new Intent(this, MotionMonitorService.class);
        // Only a start that carries an activity starts the service, passing the screen's extras
        // along. Reopening the screen without one just binds, for example to a recording that is
        // already running.
        if (getIntent().hasExtra("ACTIVITY DEFINITION")) {
            serviceIntent.putExtras(getIntent());
            startService(serviceIntent);
        }
        // BIND_AUTO_CREATE creates the service if needed, so the bind works whether or not the
        // start above ran.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showState();
    }

    @Override
    protected void onDestroy() {
        // This matches the bind in onCreate. A service that was also started with startService
        // keeps running after the unbind.
        unbindService(mConnection);
        super.onDestroy();
    }

    private void showState() {
        // The string array must hold one label per state, in enum order, because the state's
        // ordinal indexes into it.
        mStateView.setText(getResources().getStringArray(R.array.motion_monitor_states)[mRecorderState.getState().ordinal()]);
    }

    private void openRecorderLink(Uri uri) {
        // setPackage limits the link to this app's own handlers, so no chooser of other apps is
        // shown.
        startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(getPackageName()));
    }
}
