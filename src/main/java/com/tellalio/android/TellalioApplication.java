package com.tellalio.android;

import android.app.Application;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ProcessUtils;

/**
 * The app's Application: gives static callers the context and installs the file logger, so that
 * log lines land in rolling files in the logs folder, one set per process.
 */
public class TellalioApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContextProvider.setApplicationContext(this);
        Log.addLogger(new FileLoggerWrapper(java.util.logging.Logger.getLogger("argus"),
                ProcessUtils.getProcessName(this), FileUtils.createExternalStorageFilePath("/logs") + "/%s_%s_%d.log"));
    }
}
