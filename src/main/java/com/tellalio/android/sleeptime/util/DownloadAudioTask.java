/*
 * Fetches a zip over HTTP with the app's shared client on a background thread and streams it into
 * the soundscape folder, publishing whole-percent progress. It then unpacks the zip there and
 * checks that the expected audio file came out. Any IOException or RuntimeException becomes the
 * task's result instead of being thrown, and the zip is deleted in every case.
 */
package com.tellalio.android.sleeptime.util;

import android.os.AsyncTask;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.ZipManager;
import com.tellalio.android.sleeptime.model.SoundscapeDataItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a soundscape's zip, reporting percent progress, and unpacks it into the soundscape
 * folder. The result is null on success, else what went wrong.
 */
public class DownloadAudioTask extends AsyncTask<Void, Integer, Exception> {
    private final String mAudio;
    private final String mRemoteUrl;

    /**
     * @param audio     name of the audio file the zip holds
     * @param remoteUrl the zip's address
     */
    public DownloadAudioTask(String audio, String remoteUrl) {
        mAudio = audio;
        mRemoteUrl = remoteUrl;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        final File folder = SoundscapeDataItem.getFolder();
        // The zip sits beside the unpacked audio, named after it with .zip appended.
        final File zip = new File(folder, mAudio + ".zip");
        try (Response response = API.getInstance().getClient()
                .newCall(new Request.Builder().url(mRemoteUrl).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Download of " + mRemoteUrl + " failed: " + response.code());
            }
            folder.mkdirs();
            // OkHttp reports -1 when the server sends no length, so progress is published only
            // when the length is known.
            final long length = response.body().contentLength();
            final InputStream in = response.body().byteStream();
            final OutputStream out = new FileOutputStream(zip);
            try {
                final byte[] buffer = new byte[8192];
                long done = 0;
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (length > 0) {
                        // Multiplies before dividing so integer division keeps the percent: 4096
                        // of 8192 bytes gives 100*4096/8192 = 50.
                        publishProgress((int) (100 * done / length));
                    }
                }
            } finally {
                FileUtils.quietCloseStream(out);
            }
            ZipManager.unzip(zip, folder);
            // A zip that unpacks without the expected file counts as a failure.
            if (!new File(folder, mAudio).exists()) {
                throw new FileNotFoundException(mAudio + " is not in " + mRemoteUrl);
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return e;
        } finally {
            // Runs on success and failure alike, so only the unpacked files remain.
            zip.delete();
        }
    }
}
