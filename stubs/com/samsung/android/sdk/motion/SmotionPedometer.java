package com.samsung.android.sdk.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Samsung Motion SDK's pedometer (not served): counts from the device's step
 * counter sensor (steps since boot), reported on the given looper.
 */
public class SmotionPedometer {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private final long mCount;

        Info(long count) {
            mCount = count;
        }

        /** Type 0 is the total of steps. */
        public long getCount(int type) {
            // Every type gives the same step-counter total in this stub, whereas the Samsung SDK
            // reports separate walking and running counts by type.
            return mCount;
        }
    }

    private final Handler mHandler;
    private final SensorManager mSensorManager;
    private volatile Info mInfo;
    private SensorEventListener mSensorListener;

    public SmotionPedometer(Looper looper, Smotion smotion) {
        mHandler = new Handler(looper);
        mSensorManager = (SensorManager) smotion.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void start(ChangeListener listener) {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            throw new IllegalStateException("no step counter");
        }
        mSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                mInfo = new Info((long) event.values[0]);
                listener.onChanged(mInfo);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, mHandler);
    }

    public void stop() {
        if (mSensorListener != null) {
            mSensorManager.unregisterListener(mSensorListener);
            mSensorListener = null;
        }
    }

    /** The last reading, null before the first. */
    public Info getInfo() {
        return mInfo;
    }
}
