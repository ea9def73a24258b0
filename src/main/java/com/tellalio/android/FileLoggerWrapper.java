/*
 * Sends Log.Logger calls to a java.util.logging Logger whose output goes to a file. The
 * constructor turns the process name into a short tag and opens the first file through
 * swapFileHandler. Each later swapFileHandler call detaches and closes the current file and
 * attaches a new one, named from the path format, that tag, a timestamp and System.nanoTime(). log
 * converts the byte level through the static table and writes the message under the tag.
 */
package com.tellalio.android;

import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Wraps the java.util.logging.Logger and logs to files.
 */
class FileLoggerWrapper implements Log.Logger {
    /**
     * Only keys 0 to 7 are present: 0 and 1 both become FINEST, and 6 and 7 both become SEVERE.
     */
    protected static final HashMap<Byte, Level> LOG_LEVEL_TO_LOGGER_LEVEL = new HashMap<>();
    static {
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 1, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 2, Level.FINER);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 3, Level.FINE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 4, Level.INFO);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 5, Level.WARNING);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 6, Level.SEVERE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 7, Level.SEVERE);
    }

    private final String mLogPathFormat;

    private final String mProcessName;

    private final Logger mLogger;

    private FileHandler mFileHandler;

    /**
     * Constructor.
     * @param aLogger The Logger to which to wrap.
     * @param aProcessName The name of the current process.
     * @param aLogPathFormat The format of log file names.
     */
    public FileLoggerWrapper(final Logger aLogger, final String aProcessName, final String aLogPathFormat){
        mLogPathFormat = aLogPathFormat;
        mLogger = aLogger;
        String techProcessName = "main";
        // A null name or the bare fixed package name gives "main". Otherwise the "package:" prefix
        // is stripped and every non-alphanumeric character becomes an underscore, so
        // "package:sync.worker" becomes "sync_worker".
        if(aProcessName != null && !aProcessName.equals("si.modula.android.instantheartratf")) {
            techProcessName = aProcessName;
            if(techProcessName.startsWith("si.modula.android.instantheartratf:")){
                techProcessName = techProcessName.substring("si.modula.android.instantheartratf:".length());
            }
            techProcessName = techProcessName.replaceAll("[^a-zA-Z0-9]", "_");
        }
        mProcessName = techProcessName;
        // Runs last because the file name needs both mProcessName and mLogPathFormat.
        swapFileHandler();
    }

    /**
     * Swaps the log file into which to log.
     */
    public void swapFileHandler(){
        if (mFileHandler != null) {
            // The handler is removed before it is closed, so no record is published to a closed
            // handler.
            mLogger.removeHandler(mFileHandler);
            mFileHandler.close();
        }

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        // The format receives three arguments in this order: the process tag, a timestamp string
        // with millisecond precision, and nanoTime as a long.
        final File logFile = new File(String.format(Locale.US, mLogPathFormat, mProcessName, simpleDateFormat.format(new Date()), System.nanoTime()));
        // Every failure here is swallowed, including a path with no parent, which makes
        // getParentFile() return null. The logger may then have no file handler until the next
        // swap.
        try {
            logFile.getParentFile().mkdirs();
            // Passing true appends if the file already exists instead of truncating it.
            mFileHandler = new FileHandler(logFile.getAbsolutePath(), true);
            mFileHandler.setFormatter(new SimpleFormatter());
            mLogger.addHandler(mFileHandler);
            // ALL lets every record reach the handler, so only the handler's own level filters
            // what is written.
            mLogger.setLevel(Level.ALL); // let handler decide
        }catch(Throwable ignored){
            // Ignore error, won't be able to open log file otherwise.
        }
    }

    @Override
    public void log(final byte aLogLevel, final String aTag, final String aMessage, final Throwable aThrowable) {
        // The tag is passed as the source class and the method name is empty. Only aMessage is
        // recorded, and aThrowable is not passed on.
        mLogger.logp(LOG_LEVEL_TO_LOGGER_LEVEL.get(aLogLevel), aTag, "", aMessage);
    }
}
