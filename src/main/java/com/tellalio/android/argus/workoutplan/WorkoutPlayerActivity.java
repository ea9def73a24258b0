package com.tellalio.android.argus.workoutplan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Plays a workout program: a ready countdown, then each exercise with its video and its sets of
 * reps, announced by voice, with a counted-down rest after each set, while the workout clock runs.
 * The fitness test plays its exercises for a fixed time each, one after another.
 */
public class WorkoutPlayerActivity extends AppCompatActivity {

    private static final String TAG = "WorkoutPlayerActivity";
    /**
     * The name of the program to play; without it the fitness test is played.
     */
    public static final String EXTRA_PROGRAM_NAME = "program_name";
    private static final int READY_SECONDS = 10;
    private static final long SECOND_MILLIS = 1000;
    /**
     * How long one rep takes.
     */
    private static final long REP_MILLIS = 2000;
    /**
     * The numbers spoken in the rest's last seconds, one second per entry.
     */
    private static final int[] NUMBER_SOUNDS = {R.raw.number_1, R.raw.number_2, R.raw.number_3};

    boolean mIsPaused;
    int mWorkoutTimerCount;
    int mReadyCount;
    Ticker mCountTimer;
    TimerTask countDownReady;
    TextView mLblTime;
    TextView mLblTotalTime;
    TextView mRestLabel;

    private final Handler mHandler = new Handler();
    private final MediaPlayer.OnCompletionListener mVoiceCompletionListener = VoiceCompletionListener.create(this);
    private final View.OnClickListener mMusicPlayListener = MusicPlayClickListener.create(this);
    private final View.OnClickListener mMusicNextListener = MusicNextClickListener.create(this);

    private DataProgram mProgram;
    private ArrayList<DataProgram.Exercise> mExercises;
    private MediaPlayer mVideoPlayer;
    private SurfaceHolder mVideoSurface;
    private MediaPlayer mVoicePlayer;
    private Runnable mAfterVoice;
    private boolean mVoiceOn = true;
    private Ticker mWorkoutTimer;
    private Ticker mRepTimer;
    private Ticker mRestTimer;
    private int mExerciseIndex = -1;
    private int mVideoIndex = -1;
    private boolean mVideoPrepared;
    private int mSet;
    private int mRepCount;
    private int mRestCount;
    private int mRestNumber;
    private int mExerciseCount;
    private boolean mResting;

    private TextView mTitle;
    private TextView mRestTitle;
    private TextView mNextExercise;
    private TextView mExerciseName;
    private TextView mExerciseCountLabel;
    private TextView mSetLabel;
    private TextView mRepLabel;
    private View mRestLayout;
    private View mExerciseLayout;
    private View mFinishLayout;

    /**
     * Opens the player for the program of that name, or for the fitness test when it is null.
     */
    public static void start(Context context, String programName) {
        context.startActivity(new Intent(context, WorkoutPlayerActivity.class).putExtra(EXTRA_PROGRAM_NAME, programName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_player);
        mProgram = DataProgram.find(this, getIntent().getStringExtra(EXTRA_PROGRAM_NAME));
        mExercises = mProgram.exercises;
        musicViewActionBar();

        mTitle = findViewById(R.id.workout_title);
        mRestTitle = findViewById(R.id.workout_rest_title);
        mRestLabel = findViewById(R.id.workout_rest_label);
        mNextExercise = findViewById(R.id.workout_next_exercise);
        mExerciseName = findViewById(R.id.workout_exercise_name);
        mExerciseCountLabel = findViewById(R.id.workout_exercise_count);
        mSetLabel = findViewById(R.id.workout_set_label);
        mRepLabel = findViewById(R.id.workout_rep_label);
        mLblTime = findViewById(R.id.workout_time);
        mLblTotalTime = findViewById(R.id.workout_total_time);
        RelativeLayout restLayout = findViewById(R.id.workout_rest_layout);
        RelativeLayout finishLayout = findViewById(R.id.workout_finish_layout);
        RelativeLayout pauseLayout = findViewById(R.id.workout_pause_layout);
        RelativeLayout controls = findViewById(R.id.workout_controls);
        mRestLayout = restLayout;
        mExerciseLayout = findViewById(R.id.workout_exercise_layout);
        mFinishLayout = finishLayout;

        findViewById(R.id.workout_pause_button).setOnClickListener(PauseResumeClickListener.create(this, pauseLayout, controls));
        findViewById(R.id.workout_resume_button).setOnClickListener(PauseResumeClickListener.create(this, pauseLayout, controls));
        findViewById(R.id.workout_quit_button).setOnClickListener(QuitClickListener.create(this));
        findViewById(R.id.workout_next_button).setOnClickListener(NextClickListener.create(this));
        findViewById(R.id.workout_skip_button).setOnClickListener(SkipRestClickListener.create(this, restLayout));
        findViewById(R.id.workout_previous_button).setOnClickListener(PreviousClickListener.create(this));
        findViewById(R.id.workout_set_done_button).setOnClickListener(SetDoneClickListener.create(this));
        findViewById(R.id.workout_pause_quit_button).setOnClickListener(PauseQuitClickListener.create(this));
        findViewById(R.id.workout_voice_button).setOnClickListener(VoiceClickListener.create(this));
        findViewById(R.id.workout_end_button).setOnClickListener(EndClickListener.create(this));
        findViewById(R.id.workout_finish_button).setOnClickListener(FinishClickListener.create(this, finishLayout));
        findViewById(R.id.workout_music_previous).setOnClickListener(MusicPreviousClickListener.create(this));
        findViewById(R.id.workout_music_play).setOnClickListener(mMusicPlayListener);
        findViewById(R.id.workout_music_next).setOnClickListener(mMusicNextListener);

        mVideoPlayer = new MediaPlayer();
        ((SurfaceView) findViewById(R.id.workout_video)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mVideoSurface = holder;
                mVideoPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mVideoSurface = null;
                mVideoPlayer.setDisplay(null);
            }
        });

        if (mProgram.fitnessTest) {
            initializeFitnessTest();
        } else {
            initialize();
        }
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    @Override
    protected void onDestroy() {
        stopExercise();
        cancelTimer(mCountTimer);
        cancelTimer(mWorkoutTimer);
        mVideoPlayer.release();
        super.onDestroy();
    }

    /* Pause and resume: both buttons toggle, the pause layout takes the controls' place. */
    void onPauseResumeClicked(RelativeLayout pauseLayout, RelativeLayout controls, View view) {
        mIsPaused = !mIsPaused;
        pauseLayout.setVisibility(mIsPaused ? View.VISIBLE : View.GONE);
        controls.setVisibility(mIsPaused ? View.GONE : View.VISIBLE);
        if (mIsPaused && mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        } else if (!mIsPaused && mVideoPrepared) {
            mVideoPlayer.start();
        }
    }

    /* The action bar's quit. */
    void onQuitClicked(View view) {
        showDialog();
    }

    /* Next exercise. */
    void onNextClicked(View view) {
        loadExerciseAtIndex(mExerciseIndex + 1);
    }

    /* Skip: the ready countdown or the rest ends at its next tick. */
    void onSkipRestClicked(RelativeLayout restLayout, View view) {
        if (restLayout.getVisibility() == View.VISIBLE) {
            mReadyCount = 0;
            mRestCount = 0;
        }
    }

    /* Previous exercise, or this one again from its first set. */
    void onPreviousClicked(View view) {
        loadExerciseAtIndex(Math.max(mExerciseIndex - 1, 0));
    }

    /* The set is done before its reps are counted out. */
    void onSetDoneClicked(View view) {
        if (mRepTimer != null) {
            playSetEnd();
        }
    }

    /* The pause layout's quit. */
    void onPauseQuitClicked(View view) {
        showDialog();
    }

    /* Voice announcements on or off. */
    void onVoiceClicked(View view) {
        mVoiceOn = !mVoiceOn;
        ((TextView) view).setText(mVoiceOn ? R.string.workout_voice_on : R.string.workout_voice_off);
    }

    /* Ends the workout now, with the time done so far. */
    void onEndClicked(View view) {
        mIsPaused = false;
        finishWorkout();
    }

    /* Leaves the finished workout. */
    void onFinishClicked(RelativeLayout finishLayout, View view) {
        finishLayout.setVisibility(View.GONE);
        finish();
    }

    /* Music bar: previous track of the phone's music player. */
    void onMusicPreviousClicked(View view) {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /* A voice announcement ended: what was to follow it runs. */
    void onVoiceCompleted(MediaPlayer mediaPlayer) {
        Runnable after = mAfterVoice;
        releaseVoice();
        if (after != null) {
            after.run();
        }
    }

    /* Music bar: play or pause the phone's music player. */
    void onMusicPlayClicked(View view) {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /* Music bar: next track. */
    void onMusicNextClicked(View view) {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    private void sendMediaKey(int keyCode) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Starts the program once the screen is up.
     */
    private void initialize() {
        mHandler.post(StartProgramRunnable.create(this));
    }

    void startProgram() {
        mTitle.setText(mProgram.programName);
        showReady();
    }

    /* After "get ready" is said, the ready countdown starts. */
    void startReadyCountdown() {
        countDownReady = new ReadyCountdownTask(this);
        mCountTimer = new Ticker(countDownReady, 0);
    }

    /**
     * Starts the fitness test once the screen is up.
     */
    private void initializeFitnessTest() {
        mHandler.post(StartFitnessTestRunnable.create(this));
    }

    void startFitnessTest() {
        mTitle.setText(R.string.workout_fitness_test);
        showReady();
    }

    /**
     * Shows the ready countdown with the first exercise loading behind it.
     */
    private void showReady() {
        mReadyCount = READY_SECONDS;
        mRestTitle.setText(R.string.workout_get_ready);
        showRest();
        playVoice(R.raw.voice_get_ready, StartReadyCountdownRunnable.create(this));
    }

    /**
     * Plays the exercise at index from its first set, or in the fitness test for its seconds; past
     * the last one the workout ends.
     */
    void loadExerciseAtIndex(int index) {
        stopExercise();
        if (index >= mExercises.size()) {
            finishWorkout();
            return;
        }
        if (mWorkoutTimer == null) {
            mWorkoutTimer = new Ticker(new WorkoutClockTask(this), SECOND_MILLIS);
        }
        showExercise(index);
        if (mProgram.fitnessTest) {
            loadFTExerciseAtIndex(index);
            return;
        }
        mSet = 1;
        if (mVideoIndex == index) {
            // Loaded during the rest before it; if still preparing, its listener starts the set.
            if (mVideoPrepared) {
                onExerciseVideoPrepared(mExercises, mVideoPlayer);
            }
        } else {
            loadExerciseVideo(index, ExerciseVideoPreparedListener.create(this, mExercises));
        }
    }

    /* The exercise's video is ready: it plays, and, unless it is only loaded during a rest, the first set starts. */
    void onExerciseVideoPrepared(ArrayList exercises, MediaPlayer mediaPlayer) {
        mVideoPrepared = true;
        mediaPlayer.start();
        if (!mResting) {
            mExerciseCountLabel.setText(getString(R.string.workout_exercise_count, mExerciseIndex + 1, exercises.size()));
            playInitalizeSet();
        }
    }

    /**
     * Loads the video of the exercise at index; listener starts it once it is prepared.
     */
    private void loadExerciseVideo(int index, MediaPlayer.OnPreparedListener listener) {
        mVideoIndex = index;
        mVideoPrepared = false;
        mVideoPlayer.reset();
        try {
            mVideoPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/raw/" + mExercises.get(index).video));
        } catch (IOException e) {
            Log.e(TAG, "No video for " + mExercises.get(index).name, e);
            return;
        }
        mVideoPlayer.setDisplay(mVideoSurface);
        mVideoPlayer.setOnPreparedListener(listener);
        mVideoPlayer.setOnCompletionListener(ExerciseVideoCompletionListener.create(this));
        mVideoPlayer.prepareAsync();
    }

    /* The video ended: it plays again while the workout is not paused. */
    void onExerciseVideoCompleted(MediaPlayer mediaPlayer) {
        if (!mIsPaused) {
            mediaPlayer.start();
        }
    }

    /**
     * Counts down the fitness test exercise's seconds; at zero the next exercise follows.
     */
    private void timeObserver(ArrayList exercises) {
        mHandler.postDelayed(ExerciseSecondElapsedRunnable.create(this, exercises), SECOND_MILLIS);
    }

    void onExerciseSecondElapsed(ArrayList exercises) {
        if (!mIsPaused) {
            mExerciseCount--;
            mRepLabel.setText(getString(R.string.workout_time_left, mExerciseCount));
        }
        if (mExerciseCount > 0) {
            timeObserver(exercises);
        } else {
            loadExerciseAtIndex(mExerciseIndex + 1);
        }
    }

    /**
     * Speaks a number of the rest's last seconds, or "go" as it runs out.
     */
    private void playRestNumber(int number) {
        mRestNumber = number;
        mHandler.post(number > 0 ? RestNumberVoiceRunnable.create(this) : GoVoiceRunnable.create(this));
    }

    void playRestNumberVoice() {
        playVoice(NUMBER_SOUNDS[mRestNumber - 1], null);
    }

    void playGoVoice() {
        playVoice(R.raw.voice_go, null);
    }

    /**
     * During the rest after an exercise's last set (or the ready countdown) the next exercise is
     * shown and its video loaded.
     */
    private void loadExerciseDuringRest() {
        mHandler.post(LoadNextExerciseRunnable.create(this));
    }

    void loadNextExercise() {
        int next = mExerciseIndex + 1;
        if (next < mExercises.size()) {
            mNextExercise.setText(getString(R.string.workout_next_exercise, mExercises.get(next).name));
            loadExerciseVideo(next, ExerciseVideoPreparedListener.create(this, mExercises));
        }
    }

    /**
     * The rest countdown: each tick shows the time left, the last seconds are spoken, at zero the
     * next set or exercise starts.
     */
    class UpdateTask extends TimerTask {
        @Override
        public void run() {
            if (mIsPaused) {
                return;
            }
            if (mRestCount <= 0) {
                runOnUiThread(RestOverRunnable.create(this));
                return;
            }
            mRestCount--;
            runOnUiThread(RestTickRunnable.create(this, mRestCount / 60, mRestCount % 60));
        }

        void onRestOver() {
            cancelTimer(mRestTimer);
            mRestTimer = null;
            if (mSet < exercise().sets) {
                mSet++;
                playInitalizeSet();
            } else {
                loadExerciseAtIndex(mExerciseIndex + 1);
            }
        }

        void onRestTick(int min, int sec) {
            mRestLabel.setText(String.format("%02d:%02d", min, sec));
            int left = min * 60 + sec;
            if (left <= NUMBER_SOUNDS.length) {
                playRestNumber(left);
            }
        }
    }

    /**
     * Ends the set: after "set complete" a rest follows, unless it was the workout's last set.
     */
    private void playSetEnd() {
        cancelTimer(mRepTimer);
        mRepTimer = null;
        playVoice(R.raw.voice_set_complete, SetEndAnnouncedRunnable.create(this));
    }

    void onSetEndAnnounced() {
        if (mSet < exercise().sets || mExerciseIndex + 1 < mExercises.size()) {
            playRest();
        } else {
            finishWorkout();
        }
    }

    /**
     * Starts set mSet of the current exercise.
     */
    private void playInitalizeSet() {
        mResting = false;
        showPanel(mExerciseLayout);
        mSetLabel.setText(getString(R.string.workout_set, mSet, exercise().sets));
        mRepLabel.setText(getString(R.string.workout_rep, 0, exercise().reps));
        playVoice(R.raw.voice_set, SetAnnouncedRunnable.create(this));
    }

    void onSetAnnounced() {
        playInitalizeRep();
    }

    /**
     * The rep clock of a set: each tick is one rep, counted and sounded, until the reps are done.
     */
    class RepTask extends TimerTask {
        @Override
        public void run() {
            if (mIsPaused) {
                return;
            }
            if (mRepCount >= exercise().reps) {
                runOnUiThread(RepsDoneRunnable.create(this));
                return;
            }
            mRepCount++;
            runOnUiThread(RepCountedRunnable.create(this, mRepCount, exercise().reps));
        }

        void onRepsDone() {
            playSetEnd();
        }

        void onRepCounted(int rep, int reps) {
            mRepLabel.setText(getString(R.string.workout_rep, rep, reps));
            playVoice(R.raw.voice_rep, null);
        }
    }

    /**
     * Starts the reps of the set after "go".
     */
    private void playInitalizeRep() {
        mRepCount = 0;
        playVoice(R.raw.voice_go, StartRepTimerRunnable.create(this));
    }

    void startRepTimer() {
        mRepTimer = new Ticker(new RepTask(), REP_MILLIS);
    }

    /**
     * The rest after a set; after an exercise's last set the next exercise loads meanwhile.
     */
    private void playRest() {
        mRestCount = exercise().rest;
        mRestTitle.setText(R.string.workout_rest);
        mRestLabel.setText(String.format("%02d:%02d", mRestCount / 60, mRestCount % 60));
        showRest();
        playVoice(R.raw.voice_rest, StartRestTimerRunnable.create(this));
    }

    void startRestTimer() {
        mRestTimer = new Ticker(new UpdateTask(), SECOND_MILLIS);
    }

    /**
     * Plays the shown fitness test exercise for its seconds.
     */
    private void loadFTExerciseAtIndex(int index) {
        mExerciseCount = exercise().seconds;
        mSetLabel.setText(R.string.workout_fitness_test);
        mRepLabel.setText(getString(R.string.workout_time_left, mExerciseCount));
        loadExerciseVideo(index, FitnessTestVideoPreparedListener.create(this, mExercises));
    }

    void onFitnessTestVideoPrepared(ArrayList exercises, MediaPlayer mediaPlayer) {
        mVideoPrepared = true;
        mediaPlayer.start();
        mExerciseCountLabel.setText(getString(R.string.workout_exercise_count, mExerciseIndex + 1, exercises.size()));
        playVoice(R.raw.voice_go, null);
        timeObserver(exercises);
    }

    /**
     * Puts the title bar and the music bar in the action bar; the music button swaps them.
     */
    private void musicViewActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View bar = getLayoutInflater().inflate(R.layout.workout_action_bar, null);
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        RelativeLayout titleBar = bar.findViewById(R.id.workout_title_bar);
        RelativeLayout musicBar = bar.findViewById(R.id.workout_music_bar);
        bar.findViewById(R.id.workout_music_button).setOnClickListener(MusicButtonClickListener.create(this, titleBar, musicBar));
        bar.findViewById(R.id.workout_music_close).setOnClickListener(MusicCloseClickListener.create(this, titleBar, musicBar));
    }

    void onMusicButtonClicked(RelativeLayout titleBar, RelativeLayout musicBar, View view) {
        titleBar.setVisibility(View.GONE);
        musicBar.setVisibility(View.VISIBLE);
    }

    void onMusicCloseClicked(RelativeLayout titleBar, RelativeLayout musicBar, View view) {
        musicBar.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Asks whether to quit the workout.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.workout_quit_message)
                .setPositiveButton(R.string.workout_quit, DialogQuitClickListener.create(this))
                .setNegativeButton(R.string.workout_stay, DialogStayClickListener.getInstance())
                .show();
    }

    void onDialogQuitClicked(DialogInterface dialog, int which) {
        finish();
    }

    static void onDialogStayClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private DataProgram.Exercise exercise() {
        return mExercises.get(mExerciseIndex);
    }

    private void showExercise(int index) {
        mExerciseIndex = index;
        mResting = false;
        mExerciseName.setText(exercise().name);
        showPanel(mExerciseLayout);
    }

    private void showRest() {
        mResting = true;
        mNextExercise.setText(null);
        showPanel(mRestLayout);
        if (mSet >= (mExerciseIndex < 0 ? 0 : exercise().sets)) {
            loadExerciseDuringRest();
        }
    }

    private void showPanel(View panel) {
        mRestLayout.setVisibility(panel == mRestLayout ? View.VISIBLE : View.GONE);
        mExerciseLayout.setVisibility(panel == mExerciseLayout ? View.VISIBLE : View.GONE);
        mFinishLayout.setVisibility(panel == mFinishLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the clocks and media; the finish layout shows the workout's time.
     */
    private void finishWorkout() {
        stopExercise();
        cancelTimer(mWorkoutTimer);
        mWorkoutTimer = null;
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        }
        showPanel(mFinishLayout);
        playVoice(R.raw.voice_workout_complete, null);
    }

    /**
     * Cancels what the current exercise has running: its rep or rest clock, its announcement and
     * its pending steps.
     */
    private void stopExercise() {
        cancelTimer(mRepTimer);
        cancelTimer(mRestTimer);
        mRepTimer = null;
        mRestTimer = null;
        releaseVoice();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Says sound, then runs after (at once when the voice is off).
     */
    private void playVoice(int sound, Runnable after) {
        releaseVoice();
        mVoicePlayer = mVoiceOn ? MediaPlayer.create(this, sound) : null;
        if (mVoicePlayer == null) {
            if (after != null) {
                mHandler.post(after);
            }
            return;
        }
        mAfterVoice = after;
        mVoicePlayer.setOnCompletionListener(mVoiceCompletionListener);
        mVoicePlayer.start();
    }

    private void releaseVoice() {
        if (mVoicePlayer != null) {
            mVoicePlayer.release();
            mVoicePlayer = null;
        }
        mAfterVoice = null;
    }

    private static void cancelTimer(Ticker ticker) {
        if (ticker != null) {
            ticker.cancel();
        }
    }

    /**
     * Runs a TimerTask every period on the UI thread until cancelled, so the tasks only touch
     * views, counters and players there.
     */
    static final class Ticker implements Runnable {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final TimerTask mTask;
        private final long mPeriod;

        /**
         * The first run comes after period; with 0 it comes at once and then every second.
         */
        Ticker(TimerTask task, long period) {
            mTask = task;
            mPeriod = period > 0 ? period : SECOND_MILLIS;
            mHandler.postDelayed(this, period);
        }

        @Override
        public void run() {
            mHandler.postDelayed(this, mPeriod);
            mTask.run();
        }

        void cancel() {
            mHandler.removeCallbacks(this);
        }
    }
}
