package com.tellalio.android.argus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each under its own name.
 */
public class ZipManager {
    /** Told when zipping starts and when the archive is written, or could not be. */
    public interface ZipProcessListener {
        void onStartZipping();

        void onZippingFinished(String zipFilePath);

        void onZippingFailed();
    }

    private static final int BUFFER_SIZE = 8192;

    private final ZipProcessListener mListener;

    public ZipManager(ZipProcessListener listener) {
        mListener = listener;
    }

    /** Writes the files into the archive at {@code zipFilePath}, then tells the listener. */
    public void zip(List<File> files, String zipFilePath) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
        try {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out, buffer);
                } finally {
                    FileUtils.quietCloseStream(in);
                }
                out.closeEntry();
            }
        } finally {
            FileUtils.quietCloseStream(out);
        }
        mListener.onZippingFinished(zipFilePath);
    }

    /** Unpacks every file of the archive into the folder, each under its own name. */
    public static void unzip(File zipFile, File folder) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
                try {
                    copy(in, out, buffer);
                } finally {
                    FileUtils.quietCloseStream(out);
                }
            }
        } finally {
            FileUtils.quietCloseStream(in);
        }
    }

    /** Copies the rest of {@code in} to {@code out}. */
    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
