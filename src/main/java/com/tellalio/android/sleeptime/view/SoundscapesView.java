package com.tellalio.android.sleeptime.view;

import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

import java.util.List;

/**
 * The soundscape screen as its presenter drives it.
 */
public interface SoundscapesView {
    void setStartWhenAlarmSet(boolean startWhenAlarmSet);

    void showOfflineMessage();

    /** Redraws the list: checks, playing marks, download progress and premium crowns. */
    void refreshSoundscapes(boolean isPremium);

    void showSoundscapes(List<SoundscapeDataItemWrapper> soundscapes, boolean isPremium);

    /** @param durationLenght minutes */
    void setDuration(int durationLenght);

    /** @param volumeValue 0 to 1 */
    void setVolume(float volumeValue);
}
