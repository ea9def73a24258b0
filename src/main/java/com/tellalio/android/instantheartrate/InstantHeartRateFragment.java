/*
 * Measures the heart rate from the camera while this page is open. A click on the measure button
 * opens the back camera with its torch on when the camera supports it, and each preview frame then
 * reaches onPreviewFrame. meanRed reduces each frame to a red level, and PulseSignal stores these
 * levels with their times. Once the measure time has passed after the first lit frame,
 * finishMeasurement finds the beats, rates how regular they are, stores their epoch times in hb
 * and tells the activity. mCamera being non-null is the only running flag; pausing, leaving the
 * page, a dark frame and the end of the measurement all clear it through stopCamera.
 */
package com.tellalio.android.instantheartrate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.instantheartrate.blog.BlogFragment;
import com.tellalio.android.instantheartrate.view.AppParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * The measure page: the heart rate from the camera. With a fingertip on the lit camera, the mean
 * red of each preview frame rises and falls with the pulse; after {@link AppParams#TOTAL_MEASURE_TIME}
 * seconds the beats are found in it and the rate goes to the host's
 * {@link OnHeartMeasurementCompleteListener}.
 */
public class InstantHeartRateFragment extends Fragment implements Camera.PreviewCallback {

    /**
     * onRequestPermissionsResult checks for this request code, then starts the measurement again
     * after a grant.
     */
    private static final int REQUEST_CAMERA = 7;

    /** The beat times (epoch ms) of the last measurement; null before one. */
    public long[] hb;
    /**
     * The inflated root; public so other code can call its show methods.
     */
    public MainViewGroup mainViewGroup;

    @BindView(R.id.ihr_preview)
    protected SurfaceView mPreview;
    @BindView(R.id.ihr_bpm)
    protected TextView mBpmText;
    @BindView(R.id.ihr_status)
    protected TextView mStatusText;
    @BindView(R.id.ihr_progress)
    protected ProgressBar mProgressBar;

    /** The open camera while measuring (package-visible: tests feed its preview frames). */
    Camera mCamera;
    /**
     * Read once when the camera opens; meanRed needs it to find where the chroma bytes begin,
     * after the width*height luma bytes.
     */
    private Camera.Size mPreviewSize;
    /**
     * Created fresh for each measurement, so no samples carry over from an earlier run.
     */
    private PulseSignal mSignal;
    /**
     * 0 means no lit frame has come in yet; the measure time counts from the first lit frame, not
     * from the click.
     */
    private long mStartTime;
    private Unbinder mUnbinder;

    public static Fragment newInstance() {
        return new InstantHeartRateFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on attach, before the view is built and before any measurement reads AppParams.
        AppParams.initInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainViewGroup = (MainViewGroup) inflater.inflate(R.layout.fragment_instant_heart_rate, container, false);
        mUnbinder = ButterKnife.bind(this, mainViewGroup);
        // Only on first creation: after a recreation the child fragment manager restores the
        // BlogFragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.ihr_blog_container, BlogFragment.newInstance()).commit();
        }
        return mainViewGroup;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind clears the view fields that ButterKnife set, so the fragment stops holding the
        // destroyed view hierarchy.
        mUnbinder.unbind();
    }

    /** The page became the pager's current page. */
    public void onNavigatedTo() {
    }

    /** Another page became the pager's current page: a running measurement stops. */
    public void onNavigatedAway() {
        // Only a running measurement is stopped; the bpm text keeps whatever it last showed.
        if (mCamera != null) {
            stopCamera();
            mStatusText.setText(R.string.measure_hint);
        }
    }

    @OnClick(R.id.ihr_measure)
    protected void startMeasuring() {
        // A second click during a measurement does nothing.
        if (mCamera != null) {
            return;
        }
        // Without the permission, the system dialog is requested and this call ends; the grant
        // callback calls this method again.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Some devices list no flash modes (null), so the torch is set only when TORCH is
            // listed.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            }
            // The preview uses the default NV21 format, which is the layout meanRed decodes.
            mPreviewSize = parameters.getPreviewSize();
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Camera.open returns null when there is no back camera, and the NullPointerException
            // that follows is a RuntimeException, so it ends up here as well; stopCamera releases
            // any half-opened camera so a later click can try again.
            stopCamera();
            mStatusText.setText(R.string.measure_no_camera);
            return;
        }
        // The state is reset only after the preview is running, so a failed open keeps the last
        // result and hb.
        mSignal = new PulseSignal();
        mStartTime = 0;
        hb = null;
        mBpmText.setText("--");
        mProgressBar.setProgress(0);
        mStatusText.setText(R.string.measure_hint);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a denial or an empty result, nothing happens and the page stays as it was.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startMeasuring();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame can still arrive after stopCamera has run; a null mCamera turns it into a no-op.
        if (mCamera == null) {
            return;
        }
        // elapsedRealtime cannot be changed by the user, so changes to the wall clock cannot
        // stretch beat intervals.
        long now = SystemClock.elapsedRealtime();
        double red = meanRed(data, mPreviewSize.width, mPreviewSize.height);
        // One dark frame ends the whole measurement with no retry; the next click starts over with
        // an empty signal.
        if (red < PulseSignal.MIN_RED) {
            stopCamera();
            mStatusText.setText(R.string.measure_no_finger);
            return;
        }
        if (mStartTime == 0) {
            mStartTime = now;
        }
        mSignal.add(now, red);
        // Example with a 20 s total: total is 20000; when elapsed is 5000 and the bar max is 100,
        // the progress is 5000*100/20000 = 25 and the status shows 15 seconds left.
        long total = AppParams.TOTAL_MEASURE_TIME * 1000L;
        long elapsed = now - mStartTime;
        mProgressBar.setProgress((int) (Math.min(elapsed, total) * mProgressBar.getMax() / total));
        mStatusText.setText(getString(R.string.measure_in_progress, (int) ((total - Math.min(elapsed, total)) / 1000)));
        // The measurement ends on the first frame at or past the total, so the last sample can lie
        // up to one frame period beyond it.
        if (elapsed >= total) {
            stopCamera();
            finishMeasurement();
        }
    }

    private void finishMeasurement() {
        long[] beats = mSignal.findBeats();
        int quality = PulseSignal.quality(beats);
        // With a weak signal, hb stays null and the activity is not told.
        if (quality < AppParams.MEDIUM_QUALITY) {
            mStatusText.setText(R.string.measure_weak_signal);
            return;
        }
        int bpm = PulseSignal.heartRate(beats);
        // Turns elapsedRealtime beat times into epoch ms. Example: a beat at 12000 with an offset
        // of 1000000 gives 1012000.
        long epochOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        hb = new long[beats.length];
        for (int i = 0; i < beats.length; i++) {
            hb[i] = beats[i] + epochOffset;
        }
        mBpmText.setText(getString(R.string.measure_bpm, bpm));
        mStatusText.setText(quality >= AppParams.GOOD_QUALITY ? R.string.measure_good_signal : R.string.measure_medium_signal);
        ((OnHeartMeasurementCompleteListener) getActivity()).onMeasurementComplete(this, bpm);
    }

    private void stopCamera() {
        // Does nothing when no camera is open, so every stop path can call it. The callback is
        // cleared before the preview stops and the camera is released.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** The mean red (0-255) of an NV21 preview frame. */
    static double meanRed(byte[] data, int width, int height) {
        // In NV21, width*height luma bytes come first, then interleaved V,U byte pairs, one pair
        // for each 2x2 block of pixels.
        int frameSize = width * height;
        long sum = 0;
        for (int row = 0; row < height; row++) {
            // Two luma rows share one chroma row. Example: width 4, height 4, row 3 gives 16 + 1*4
            // = 20.
            int uvRow = frameSize + (row >> 1) * width;
            for (int column = 0; column < width; column++) {
                int y = data[row * width + column] & 0xff;
                // column & ~1 picks the first byte of the pair, which is V in NV21 (column 5 gives
                // 4); subtracting 128 centres it on zero.
                int v = (data[uvRow + (column & ~1)] & 0xff) - 128;
                // Red is Y + 1.402 V in thousandths, clamped to 0..255. Integer division rounds a
                // negative V term toward zero.
                sum += Math.max(0, Math.min(255, y + (1402 * v) / 1000));
            }
        }
        return (double) sum / frameSize;
    }

    /**
     * The red signal of a measurement: beats are the rising crossings of its one-second moving
     * mean, at least {@link #MIN_BEAT_INTERVAL} apart.
     */
    static class PulseSignal {
        /** Below this mean red no lit fingertip covers the camera. */
        static final double MIN_RED = 60;
        /** A trough-to-peak swing (red levels) below this is no readable pulse. */
        static final double MIN_AMPLITUDE = 0.5;
        /** 200 bpm at most. */
        static final long MIN_BEAT_INTERVAL = 300;
        /**
         * The moving mean of each sample takes in every sample within ±500 ms of it.
         */
        private static final long BASELINE_WINDOW = 1000;
        /** An interval this far (as a fraction) from the median one is irregular. */
        private static final double REGULAR_DEVIATION = 0.2;
        /**
         * A signal needs at least 4 intervals, that is 5 beats, or quality returns 0.
         */
        private static final int MIN_INTERVALS = 4;

        /**
         * These are parallel lists in which one index is one sample; the times rise in the order
         * the frames arrived.
         */
        private final List<Long> mTimes = new ArrayList<>();
        private final List<Double> mReds = new ArrayList<>();

        void add(long time, double red) {
            mTimes.add(time);
            mReds.add(red);
        }

        /** The beat times; none for a signal too weak to read. */
        long[] findBeats() {
            // Each sample scans every other sample, so the cost grows with the square of the frame
            // count.
            int count = mTimes.size();
            double[] detrended = new double[count];
            double min = 0;
            double max = 0;
            for (int i = 0; i < count; i++) {
                double sum = 0;
                int n = 0;
                for (int j = 0; j < count; j++) {
                    // The window always contains sample i itself, so n is at least 1 and the
                    // division is defined.
                    if (Math.abs(mTimes.get(j) - mTimes.get(i)) <= BASELINE_WINDOW / 2) {
                        sum += mReds.get(j);
                        n++;
                    }
                }
                detrended[i] = mReds.get(i) - sum / n;
                min = Math.min(min, detrended[i]);
                max = Math.max(max, detrended[i]);
            }
            long[] beats = new long[count];
            int found = 0;
            // Below MIN_AMPLITUDE no beats are found, and quality then returns 0.
            if (max - min >= MIN_AMPLITUDE) {
                for (int i = 1; i < count; i++) {
                    if (detrended[i - 1] < 0 && detrended[i] >= 0) {
                        long before = mTimes.get(i - 1);
                        // Interpolates where the line crosses zero. Example: before 1000, next
                        // 1040, values -1 and 3: 1000 + round(40*1/4) = 1010.
                        long time = before + Math.round((mTimes.get(i) - before) * -detrended[i - 1] / (detrended[i] - detrended[i - 1]));
                        // A crossing less than 300 ms after the last accepted beat is dropped, not
                        // merged with it.
                        if (found == 0 || time - beats[found - 1] >= MIN_BEAT_INTERVAL) {
                            beats[found++] = time;
                        }
                    }
                }
            }
            return Arrays.copyOf(beats, found);
        }

        /**
         * 0 to {@link AppParams#GOOD_QUALITY}: the share of beat intervals near the median one, in
         * fifths; 0 with too few beats.
         */
        static int quality(long[] beats) {
            // Example: 4 beats give 3 intervals, which is fewer than 4, so the result is 0.
            if (beats.length - 1 < MIN_INTERVALS) {
                return 0;
            }
            long median = median(beats);
            int regular = 0;
            for (int i = 1; i < beats.length; i++) {
                if (isRegular(beats[i] - beats[i - 1], median)) {
                    regular++;
                }
            }
            // Integer division rounds down. Example: 8 regular intervals out of 10 give
            // GOOD_QUALITY*8/10.
            return AppParams.GOOD_QUALITY * regular / (beats.length - 1);
        }

        /** Beats per minute from the mean of the regular intervals. */
        static int heartRate(long[] beats) {
            // The median interval is always within its own tolerance, so whenever there is at
            // least one interval, n is at least 1.
            long median = median(beats);
            long sum = 0;
            int n = 0;
            for (int i = 1; i < beats.length; i++) {
                long interval = beats[i] - beats[i - 1];
                if (isRegular(interval, median)) {
                    sum += interval;
                    n++;
                }
            }
            // Example: regular intervals of 800, 820 and 780 give n=3 and sum=2400, and
            // 60000*3/2400 = 75.
            return (int) Math.round(60000.0 * n / sum);
        }

        private static boolean isRegular(long interval, long median) {
            // Example: a median of 800 accepts intervals from 640 to 960.
            return Math.abs(interval - median) <= median * REGULAR_DEVIATION;
        }

        private static long median(long[] beats) {
            long[] intervals = new long[beats.length - 1];
            for (int i = 1; i < beats.length; i++) {
                intervals[i - 1] = beats[i] - beats[i - 1];
            }
            Arrays.sort(intervals);
            // For an even count this takes the upper middle one: with 4 intervals, index 2.
            return intervals[intervals.length / 2];
        }
    }

    /** The measure page's views, with the detail sections other screens ask to show. */
    public static class MainViewGroup extends FrameLayout {

        /**
         * This two-argument constructor is the one layout inflation calls.
         */
        public MainViewGroup(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Each show method only makes its section visible; nothing in this class hides a section
         * again.
         */
        public void showHydrationDetails() {
            findViewById(R.id.ihr_hydration_details).setVisibility(VISIBLE);
        }

        public void showStepsDetails() {
            findViewById(R.id.ihr_steps_details).setVisibility(VISIBLE);
        }

        public void showAZBAlterMsg() {
            findViewById(R.id.ihr_azb_alert).setVisibility(VISIBLE);
        }
    }
}
