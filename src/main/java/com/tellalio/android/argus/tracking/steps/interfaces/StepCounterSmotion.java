/*
 * Reports step counts from the Samsung Smotion pedometer to one
 * OnStepCounterInterfaceChangedListener along two paths: the registered change listener pushes a
 * count whenever the pedometer reports a change, and forceTrigger pulls the current pedometer info
 * asynchronously with a five-second timeout. start stores the listener, registers the change
 * listener and then forces an immediate read. stop unregisters, clears the listener and resets the
 * registration flag so that a later start registers again. Both paths stamp the shared
 * mLastUpdateTime, read the listener into a local first and drop zero counts. isSupported lets
 * callers probe for the feature before the constructor binds a pedometer to the main looper.
 */
package com.tellalio.android.argus.tracking.steps.interfaces;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.MainThreadExecutorService;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Counts the steps of the user using the Samsung Smotion pedometer.
 */
public class StepCounterSmotion implements StepCounterInterface {

    public static final String TAG = StepCounterSmotion.class.getSimpleName();

    /**
     * Epoch milliseconds of the latest change callback or forced read request, sent to the
     * listener with each count.
     */
    private long mLastUpdateTime;
    /**
     * Makes repeated start calls no-ops until stop or a start failure clears it.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Listener that gets notified of changes in the steps counter.
     */
    private volatile OnStepCounterInterfaceChangedListener mOnStepCounterInterfaceChangedListener;

    /**
     * Push path: the pedometer calls this on each change once start has registered it.
     */
    private SmotionPedometer.ChangeListener changeListener = new SmotionPedometer.ChangeListener() {
        /**
         * @param pedometerInfo current state of the pedometer
         */
        @Override
        public void onChanged(SmotionPedometer.Info pedometerInfo) {
            logMethod("onChanged");
            mLastUpdateTime = System.currentTimeMillis();
            long stepCounts = pedometerInfo.getCount(0);
            Log.i(TAG, "[ChangeListener] Steps count since boot: " + stepCounts);
            // The volatile field is read once into a local, so a concurrent stop that nulls it
            // cannot cause a null call between the check and the call.
            OnStepCounterInterfaceChangedListener listener = mOnStepCounterInterfaceChangedListener;
            // A zero count is logged but never forwarded.
            if (null != listener && stepCounts != 0) {
                listener.onStepCounterInterfaceChanged(
                    StepCounterSmotion.this,
                    mLastUpdateTime,
                    stepCounts);
            }
        }
    };

    private final MainThreadExecutorService threadExecutor = new MainThreadExecutorService();

    private SmotionPedometer mPedometer = null;
    private boolean mChangeListenerRegistered = false;

    /**
     * Creates the pedometer bound to the main looper.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public StepCounterSmotion(Context applicationContext) {
        Log.i(TAG, "Created smotion counter");

        if (null == mPedometer) {
            mPedometer = new SmotionPedometer(Looper.getMainLooper(), createSmotion(applicationContext));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isSupported(Context applicationContext) {
        try {
            Smotion smotion = createSmotion(applicationContext);
            // A null Smotion (see createSmotion) or a disabled feature gives false, and any
            // Throwable during setup is logged and also gives false.
            return null != smotion && smotion.isFeatureEnabled(1);
        } catch (Throwable ex) {
            Log.e(TAG, "Smotion initialization failed", ex);
        }

        return false;
    }

    private static Smotion createSmotion(Context applicationContext) {
        logMethod("createSmotion");
        Smotion smotion = new Smotion();
        try {
            // Probing for the platform class first turns its absence into a
            // ClassNotFoundException, which the catch turns into a null Smotion.
            Class.forName("android.hardware.scontext.SContextManager");
            smotion.initialize(applicationContext);
        } catch (ClassNotFoundException | IllegalArgumentException | SsdkUnsupportedException | SecurityException e) {
            smotion = null;
        }
        return smotion;
    }

    private static void logMethod(String method) {
    }

    private static String getThreadName() {
        return Looper.myLooper() == Looper.getMainLooper() ?
            "Main Thread" :
            "NonManThread ";
    }

    /**
     * Starts listening to the counter sensor for changes.
     *
     * @param onStepCounterInterfaceChangedListener Listener to receive the updated step counts.
     */
    @Override
    public void start(OnStepCounterInterfaceChangedListener onStepCounterInterfaceChangedListener) {
        if (!isRunning.get()) {
            logMethod("start");
            Log.i(TAG, "started smotion counter");
            try {
                mOnStepCounterInterfaceChangedListener = onStepCounterInterfaceChangedListener;

                isRunning.set(true);

                // The flag keeps a second start before stop from registering the change listener
                // twice.
                if (!mChangeListenerRegistered) {
                    mPedometer.start(changeListener);
                    mChangeListenerRegistered = true;
                }

                mLastUpdateTime = System.currentTimeMillis();
                // Pulls the current count at once, so the listener gets a value without waiting
                // for the next change.
                forceTrigger();

            } catch (Throwable ex) {
                Log.e(TAG, "Failed to start smotion pedometer", ex);
                // Resetting the flag lets a later start retry after a failure.
                isRunning.set(false);
            }
        }
    }


    /**
     * It stops the sensor listener.
     */
    @Override
    public void stop() {
        threadExecutor.cancel();
        isRunning.set(false);
        mPedometer.stop();
        // Cleared so the next start registers the change listener again after mPedometer.stop.
        mChangeListenerRegistered = false;
        // Forced reads that finish after this find no listener and deliver nothing.
        mOnStepCounterInterfaceChangedListener = null;
    }

    @Override
    public void forceTrigger() {
        logMethod("forceTrigger");
        // The timestamp is taken when the read is requested, not when the result arrives.
        mLastUpdateTime = System.currentTimeMillis();

        CompositeDisposable disposable = new CompositeDisposable();

        // If the info read takes longer than five seconds, timeout signals an error, and the error
        // consumer only logs it.
        disposable.add(Maybe.create(getInfo())
            .compose(SchedulersHelper.computingMaybe())
            .timeout(5, TimeUnit.SECONDS)
            .subscribe(pedometerInfo -> {
                long stepCounts = pedometerInfo.getCount(0);
                Log.i(TAG, "[Forced] Steps count since boot: " + stepCounts);
                OnStepCounterInterfaceChangedListener listener = mOnStepCounterInterfaceChangedListener;
                if (null != listener && stepCounts != 0) {
                    listener.onStepCounterInterfaceChanged(this, mLastUpdateTime, stepCounts);
                }
                disposable.clear();
            }, throwable -> {
                Log.e(TAG, "Failed to get Smotion info", throwable);
            }));
    }

    private MaybeOnSubscribe<SmotionPedometer.Info> getInfo() {
        // When getInfo returns null the Maybe completes empty and the success consumer is never
        // called; after onSuccess, the following onComplete has no effect.
        return e -> {

            SmotionPedometer.Info pedometerInfo = mPedometer.getInfo();

            if (null != pedometerInfo) {
                e.onSuccess(pedometerInfo);
            }
            e.onComplete();
        };
    }

    @Override
    public String getName() {
        return "SMotion";
    }
}
