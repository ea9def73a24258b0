package com.tellalio.android.instantheartrate.viewwrapper;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.sleeptime.model.SoundscapeDataItem;

/**
 * A soundscape as the list shows it: chosen (checked), playing (active), and its download
 * progress in percent (-1 when not downloading).
 */
public class SoundscapeDataItemWrapper {
    public final SoundscapeDataItem item;
    public int progress = -1;
    private boolean mActive;
    private boolean mChecked;

    public SoundscapeDataItemWrapper(SoundscapeDataItem item) {
        this.item = item;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean fileExists() {
        return item.fileExists();
    }

    public String getLocalUrl() {
        return item.getLocalFile().getAbsolutePath();
    }

    /** The zip's address; a path is taken as one on the app's server. */
    public String getRemoteUrl() {
        return item.getUrl().startsWith("/") ? API.getServerAddress() + item.getUrl() : item.getUrl();
    }
}
