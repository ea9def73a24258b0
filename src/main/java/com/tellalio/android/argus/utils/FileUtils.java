package com.tellalio.android.argus.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {
    /** The absolute path of {@code relativePath} under the app's external files folder (its files folder where none). */
    public static String createExternalStorageFilePath(String relativePath) {
        Context context = ApplicationContextProvider.getApplicationContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + relativePath;
    }

    public static void quietCloseStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Exception ignored) {
            // nothing left to do
        }
    }
}
