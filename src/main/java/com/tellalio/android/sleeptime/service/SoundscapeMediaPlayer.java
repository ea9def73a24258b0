package com.tellalio.android.sleeptime.service;

import android.media.MediaPlayer;

import com.tellalio.android.argus.utils.Log;

import java.io.IOException;

/**
 * Plays one soundscape file at a time at the chosen volume.
 */
public class SoundscapeMediaPlayer {
    private static final String LOG_TAG = "SoundscapeMediaPlayer";

    private MediaPlayer mPlayer;
    private float mVolume = 1f;

    /** Stops what plays and plays this file once; onCompletion runs when it has played to its end. */
    public void startAndPlayTrack(String localPath, Runnable onCompletion) {
        stop();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(localPath);
            mPlayer.setVolume(mVolume, mVolume);
            mPlayer.setOnCompletionListener(player -> {
                stop();
                onCompletion.run();
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            Log.w(LOG_TAG, "Could not play " + localPath, e);
            stop();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void release() {
        stop();
    }

    /** @param volume 0 to 1 */
    public void setVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }
}
