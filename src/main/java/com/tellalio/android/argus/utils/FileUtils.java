package com.tellalio.android.argus.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.tellalio.android.argus.BuildConfig;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {
    /** The authority of the app's FileProvider (AndroidManifest.xml). */
    private static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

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

    /** A content URI another app can read the file through (it must lie in a folder of res/xml/file_paths.xml). */
    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(ApplicationContextProvider.getApplicationContext(), FILE_PROVIDER_AUTHORITY, file);
    }
}
