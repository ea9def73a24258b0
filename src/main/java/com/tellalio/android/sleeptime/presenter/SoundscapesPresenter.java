package com.tellalio.android.sleeptime.presenter;

import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

/**
 * What the soundscape screen reports to its presenter.
 */
public interface SoundscapesPresenter {
    void onDestroy();

    void onPause();

    void onResume();

    /** @param value 0 to 100 */
    void onVolumeChanged(int value);

    void onStartWhenAlarmSetChanged(boolean checked);

    /** A tap on a soundscape: download it, play it, or stop it when it plays. */
    void onItemPreviewRequested(SoundscapeDataItemWrapper item);

    /** The soundscape chosen for the night. */
    void onItemSelected(SoundscapeDataItemWrapper item);

    void onPremiumSelected();

    /** @param durationCount minutes */
    void onDurationChanged(int durationCount);
}
