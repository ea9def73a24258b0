package com.tellalio.android.argus.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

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

    /** A content URI of a file in the app's folders, which an intent may grant other apps to read. */
    public static Uri getUriForFile(File file) {
        Context context = ApplicationContextProvider.getApplicationContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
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
