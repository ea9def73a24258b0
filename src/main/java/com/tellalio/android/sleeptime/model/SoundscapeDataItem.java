package com.tellalio.android.sleeptime.model;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

import java.io.File;

/**
 * One soundscape of the server's list: its title, the zip file to download ("url") and the
 * audio file inside it ("audio"), which is unpacked into the app's soundscape folder.
 */
public class SoundscapeDataItem {
    private String title;
    private String audio;
    private String url;

    public String getTitle() {
        return title;
    }

    /** Name of the audio file in the zip. */
    public String getAudio() {
        return audio;
    }

    /** The zip's address, as the server gives it: absolute, or a path on the server. */
    public String getUrl() {
        return url;
    }

    /** Where the audio file is unpacked to. */
    public File getLocalFile() {
        return new File(getFolder(), audio);
    }

    public boolean fileExists() {
        return getLocalFile().exists();
    }

    /** The folder of the unpacked soundscapes, on external storage when there is one. */
    public static File getFolder() {
        final File external = ApplicationContextProvider.getApplicationContext().getExternalFilesDir("soundscapes");
        return external != null ? external
                : new File(ApplicationContextProvider.getApplicationContext().getFilesDir(), "soundscapes");
    }
}
