/*
 * Builds a technical-support zip from the logs directory on an AsyncTask and creates the email
 * intent that carries it. compressCheckInDetailsFile calls onStartZipping on the caller's thread,
 * then FileCompressTask in the background picks the newest ten regular log files. When check-ins
 * are given, it adds a JSON file of them and the motion-processor logs for the day of the oldest
 * check-in. It then zips everything into a TS_-prefixed file in the same directory. purge deletes
 * those generated zips, and the filters keep earlier zips, lock files and motion logs out of the
 * general selection.
 */
package com.tellalio.android.argus.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogsEmailSenderManager {

    /**
     * Non-static, so the background work calls the enclosing instance's file helpers.
     */
    private class FileCompressTask extends AsyncTask {

        private ZipManager.ZipProcessListener listener;
        private List<ICheckIn> checkInsFile;

        public FileCompressTask(ZipManager.ZipProcessListener listener, List<ICheckIn> checkInsFile) {
            this.listener = listener;
            this.checkInsFile = checkInsFile;
        }


        @Override
        protected Object doInBackground(Object... params) {

            try {

                ArrayList<File> sortedFiles = getSortedByLastModifiedLogFiles();

                ArrayList<File> filesToZip = filesToZip(sortedFiles, AMOUNT_OF_FILE_TO_SEND);

                if (checkInsFile != null) {
                    // Check-in data and motion logs are added after the cap, so they do not count
                    // toward the ten files.
                    filesToZip.addAll(createFilesFromCheckIns(checkInsFile));
                }

                ZipManager compress = new ZipManager(listener);

                compress.zip(filesToZip, createTechnicalSupportFilePath());

            } catch (Exception e) {
                // Any exception, including one from writing the check-in file, skips the zip and
                // is told to the listener.
                Log.e(LOG_TAG, "Error attempting to compress a file", e);
                listener.onZippingFailed();
            }
            return null;
        }
    }

    private static final String LOG_TAG = LogsEmailSenderManager.class.getSimpleName();

    private static final String ZIP_FILE_SUFFIX = ".zip";

    private static final String TECHNICAL_SUPPORT_PREFIX = "TS_";

    /**
     * Upper limit on regular log files per zip; check-in and motion files come on top of it.
     */
    private static final int AMOUNT_OF_FILE_TO_SEND = 10;

    /**
     * Files with this suffix are skipped when choosing regular logs.
     */
    private static final String LOCKED_FILE_SUFFIX = ".lck";

    /**
     * Files with this prefix are left out of the newest-ten selection and added only when their
     * day matches the oldest check-in.
     */
    private static final String MOTION_PROCESSOR_SENSORS_LOGS_PREFIX = "motion_processor";

    public static Intent createIntent(String filePath,
                                      final String id,
                                      final UserProfile userProfile) {
        SendEmailIntentBuilder sender = new SendEmailIntentBuilder();
        String subjectString = sender.createSubjectText(id, userProfile);
        String userEmailMessage = sender.createEmailMessage(userProfile);
        // The support recipient is fixed, while the subject and body come from the id and user
        // profile.
        return sender.build(subjectString, userEmailMessage, "support@company.example", filePath);
    }



    /**
     * Compresses the most recent log files together with the given check-ins.
     * @param listener
     * @param checkInsFile
     */
    public void compressCheckInDetailsFile(ZipManager.ZipProcessListener listener, List<ICheckIn> checkInsFile) {
        FileCompressTask fileCompressTask = new FileCompressTask(listener, checkInsFile);

        // Called on the caller's thread before the task starts, so the listener hears of the start
        // before any result or failure.
        listener.onStartZipping();

        fileCompressTask.execute();
    }

    public static void purge() {
        try {
            File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));
            if (!logsDirectory.exists() || null == logsDirectory.listFiles()) {
                return;
            }
            final File[] filesArray = logsDirectory.listFiles();
            if (null != filesArray && filesArray.length > 0) {
                for(File f: filesArray) {
                    // Only generated support zips (TS_ prefix and .zip suffix) are removed, and
                    // all other log files stay.
                    if (f.getName().startsWith(TECHNICAL_SUPPORT_PREFIX) && f.getName().endsWith(ZIP_FILE_SUFFIX)) {
                        f.delete();
                    }
                }
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error while attempting to purge the logs directory", t);
        }

    }

    @Nullable
    private File writeCheckInsToFileInLogsDirectory(List<ICheckIn> checkInsToSend) throws IOException {
        File myFile = null;
        if (checkInsToSend != null && !checkInsToSend.isEmpty()) {
            final ICheckIn oldest = APIObjectUtils.getOldestCheckIn(checkInsToSend);
            // Named after the oldest check-in, for example a null id and timestamp 1500 give
            // "ID_not_synced__TS_1500.txt".
            final String compressedFileName = "ID_" + (oldest.getId() != null ? oldest.getId() : "not_synced") + "__TS_" + oldest.getTimeStamp() + ".txt";

            final File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));

            myFile = new File(logsDirectory.getPath(), compressedFileName);

            FileOutputStream fileOutputStream = null;
            try {
                // Opened with append false, so an earlier file with the same name is overwritten.
                fileOutputStream = new FileOutputStream(myFile, false);

                final ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();

                objectMapper.writeValue(fileOutputStream, checkInsToSend);

            } finally {
                // Runs even when serialization throws, so the stream is closed before the
                // IOException reaches the task's catch.
                FileUtils.quietCloseStream(fileOutputStream);
            }
        }
        // Null when the list is null or empty, because no file is written then.
        return myFile;
    }

    private List<File> createFilesFromCheckIns(List<ICheckIn> checkInsFile) throws IOException {
        List<File> filesToZip = new ArrayList<>();

        final File file = writeCheckInsToFileInLogsDirectory(checkInsFile);

        // Adds the check-in file only if it was created and exists on disk.
        if (file != null && file.exists()){
            filesToZip.add(file);
        }

        // The day count of the oldest check-in picks which motion logs go along.
        final long timeStampInDays = APIObjectUtils.getOldestCheckIn(checkInsFile).countTimestampInDays();

        final ArrayList<File> motions = getMotionLogsFile(getAllLogFiles(), timeStampInDays);

        filesToZip.addAll(motions);

        return filesToZip;
    }

    private String createTechnicalSupportFilePath() {
        // Inside the logs directory, where purge() looks: "TS_", then epoch milliseconds, then ".zip".
        return FileUtils.createExternalStorageFilePath("/logs/") + TECHNICAL_SUPPORT_PREFIX +(new Date()).getTime() + ZIP_FILE_SUFFIX;
    }

    /**
     * Returns every entry of the logs directory, unfiltered, or an empty list when the directory
     * is missing or cannot be listed.
     */
    private ArrayList<File> getAllLogFiles() {
        ArrayList<File> files;
        File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));

        if (logsDirectory.exists()) {

            File[] unprocessedLogFiles = logsDirectory.listFiles();

            if (null!= unprocessedLogFiles) {
                files = new ArrayList<File>(unprocessedLogFiles.length);

                for (File f : unprocessedLogFiles) {
                    files.add(f);
                }
            }
            else {
                files = new ArrayList<File>();
            }
        } else {
            files = new ArrayList<File>();
        }
        return files;
    }

    /**
     * Retrieve the log file for motion processor sensors, for a given period of time
     * @param allFiles
     * @param timestampInDays
     * @return the motion processor log files of that day
     */
    private ArrayList<File> getMotionLogsFile(ArrayList<File> allFiles, long timestampInDays) {

        // Underscores on both sides keep a day number from matching inside a longer number; for
        // example, day 19000 matches "_19000_" but not "_190001_".
        final String dateTimeInsensitiveEquality = "_" + timestampInDays + "_";

        ArrayList<File> rv = new ArrayList<>();

        for (File f : allFiles) {
            if (f.getName().startsWith(MOTION_PROCESSOR_SENSORS_LOGS_PREFIX)) {
                if (f.getName().contains(dateTimeInsensitiveEquality)) {
                    rv.add(f);
                }
                else if (DateUtils.countTimestampInDaysFromTimestampInMilliseconds(f.lastModified(), null) == timestampInDays) {
                    rv.add(f);
                }
            }
        }

        return rv;
    }

    private ArrayList<File> getSortedByLastModifiedLogFiles() {
        ArrayList<File> logsFile;
        File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));

        if (logsDirectory.exists() && null != logsDirectory.listFiles()) {
            logsFile = new ArrayList<File>();
            File[] files = logsDirectory.listFiles();
            if (files != null && files.length > 0) {

                for (File file : files) {
                    if (null != file) {
                        logsFile.add(file);
                    }
                }
            }

            // Sorts newest first: times 100, 300, 200 come out as 300, 200, 100.
            Collections.sort(logsFile, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    int t;
                    if(rhs.lastModified() < lhs.lastModified()) {
                        t = -1;
                    } else if(rhs.lastModified() == lhs.lastModified()) {
                        t = 0;
                    } else {
                        t = 1;
                    };
                    return t;
                }
            });
        } else {
            logsFile = new ArrayList<File>();
        }

        return logsFile;
    }

    /**
     * Walks the list in order and stops once `numbers` files pass shouldBeZip. With fewer matches
     * it returns all of them, and it returns an empty list for empty input.
     */
    private ArrayList<File> filesToZip(ArrayList<File> sorted, int numbers) {
        ArrayList<File> fileToZip = new ArrayList<File>();
        int numberOfFile = 0;

        for (File file : sorted) {

            if (shouldBeZip(file)) {
                fileToZip.add(file);
                numberOfFile++;

                if (numberOfFile == numbers) {
                    break;
                }
            }
        }

        return fileToZip;
    }

    private boolean shouldBeZip(File file) {
        final String fileName = file.getName();

        // The .zip rule keeps earlier support archives out of new archives.
        return !fileName.endsWith(LOCKED_FILE_SUFFIX) &&
                ! fileName.startsWith(MOTION_PROCESSOR_SENSORS_LOGS_PREFIX) &&
                ! fileName.endsWith(ZIP_FILE_SUFFIX);
    }

}
