package com.tellalio.android.argus.check_ins.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.tellalio.android.TellalioEventBus;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the check-ins in the local store ({@link CheckInsDatabase}) and syncs them with the
 * server. Started with extra "ACTION TYPE": "INSERT" (extra "CHECK IN", and/or a file of
 * check-ins as data, see {@link #writeCheckInsToFile(ICheckIn[])}), "CLEAR SYNC DATA" or
 * "LOAD NEWER". The work runs in order on one background thread.
 */
public class CheckInsSyncService extends Service {

    private static final String LOG_TAG = "CheckInsSyncService";
    /** The server's "updated" mark of the newest check-in that "LOAD NEWER" read. */
    private static final String LAST_LOADED_KEY = "last loaded";

    /** Gets the result of an asynchronous query, on the main thread. */
    public interface OnQueryResultListener {
        void onQueryResult(Object result);
    }

    private interface Task {
        void run() throws Exception;
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CheckInsDatabase mDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabase = CheckInsDatabase.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CheckInsSyncServiceBinder(this);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, final int startId) {
        String actionType = intent != null ? intent.getStringExtra("ACTION TYPE") : null;
        if ("INSERT".equals(actionType)) {
            CheckIn checkIn = (CheckIn) intent.getSerializableExtra("CHECK IN");
            if (checkIn != null) {
                insert(checkIn);
            }
            final Uri checkInsFileUri = intent.getData();
            if (checkInsFileUri != null) {
                execute(() -> insertNow(ObjectMapperProvider.getSharedJsonInstance()
                        .readValue(new File(checkInsFileUri.getPath()), CheckIn[].class)));
            }
        } else if ("CLEAR SYNC DATA".equals(actionType)) {
            execute(() -> {
                mDatabase.clear();
                getSharedPreferences(LOG_TAG, MODE_PRIVATE).edit().remove(LAST_LOADED_KEY).apply();
                TellalioEventBus.checkinSyncRequired(this);
            });
        } else if ("LOAD NEWER".equals(actionType)) {
            execute(this::loadNewer);
        } else {
            Log.w(LOG_TAG, "Unknown action type: " + actionType);
        }
        execute(() -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // queued work still runs
        mExecutor.shutdown();
        super.onDestroy();
    }

    /** Stores the check-ins, then uploads what is not synced. */
    public void insert(final CheckIn... checkIns) {
        execute(() -> insertNow(checkIns));
    }

    /** Hands the listener a SortedSet of {@link com.tellalio.android.argus.check_ins.ActivityPriority}. */
    public void queryForLatestActivityPrioritiesAsynchronously(final OnQueryResultListener listener) {
        execute(() -> {
            final SortedSet<?> priorities = mDatabase.queryLatestActivityPriorities();
            mMainHandler.post(() -> listener.onQueryResult(priorities));
        });
    }

    /**
     * Writes the check-ins as JSON to a new file in the cache folder, for the "INSERT" action's
     * data; null when that fails.
     */
    @Nullable
    public static Uri writeCheckInsToFile(ICheckIn[] checkIns) {
        try {
            Context context = ApplicationContextProvider.getApplicationContext();
            File file = File.createTempFile("checkins", ".json", context.getCacheDir());
            ObjectMapperProvider.getSharedJsonInstance().writeValue(file, Arrays.asList(checkIns));
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not write check-ins to a file", e);
            return null;
        }
    }

    private void insertNow(CheckIn[] checkIns) throws IOException, APIException {
        for (CheckIn checkIn : checkIns) {
            mDatabase.save(checkIn);
        }
        TellalioEventBus.checkinSyncRequired(this);
        upload();
    }

    /** Uploads the unsynced check-ins and keeps the server's answer (with their ids); nothing when signed out. */
    private void upload() throws APIException, IOException {
        List<CheckIn> unsynced = mDatabase.queryUnsynced();
        if (SessionController.getDefaultSession() == null || unsynced.isEmpty()) {
            return;
        }
        for (CheckIn checkIn : API.getInstance().callRequest(new CheckInsRequest(unsynced))) {
            mDatabase.save(checkIn);
        }
        TellalioEventBus.checkinSyncRequired(this);
    }

    /** Stores the user's check-ins that the server wrote since the last load. */
    private void loadNewer() throws APIException, IOException {
        if (SessionController.getDefaultSession() != null) {
            SharedPreferences preferences = getSharedPreferences(LOG_TAG, MODE_PRIVATE);
            long lastLoaded = preferences.getLong(LAST_LOADED_KEY, 0);
            for (CheckIn checkIn : API.getInstance().callRequest(new CheckInsRequest(lastLoaded))) {
                mDatabase.save(checkIn);
                lastLoaded = Math.max(lastLoaded, ((Number) checkIn.get("updated")).longValue());
            }
            preferences.edit().putLong(LAST_LOADED_KEY, lastLoaded).apply();
            TellalioEventBus.checkinSyncRequired(this);
        }
        TellalioEventBus.initialCheckinLoadFinished(this);
    }

    private void execute(final Task task) {
        mExecutor.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Check-ins task failed", e);
            }
        });
    }
}
