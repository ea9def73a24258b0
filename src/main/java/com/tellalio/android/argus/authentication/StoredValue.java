/*
 * Caches one account value and persists it as JSON under its key in the private "account"
 * preferences. get() reads the preferences only the first time it is called for an application
 * context, and uses the cache after that. set() updates the cache and the preferences together.
 * Both methods are synchronized.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;

/**
 * One account value kept as JSON in the "account" preferences across app starts, read once per
 * application.
 */
class StoredValue<T> {
    private static final String PREFERENCES = "account";
    private final String mKey;
    private final Class<T> mType;
    private T mValue;
    /** The application the value was read for; a new one (a new test) reads it anew. */
    private Context mLoadedFor;

    StoredValue(String key, Class<T> type) {
        mKey = key;
        mType = type;
    }

    @Nullable
    synchronized T get() {
        Context context = ApplicationContextProvider.getApplicationContext();
        // Compared by identity. The first call, or a call after the application context changed,
        // rereads the preferences.
        if (mLoadedFor != context) {
            mLoadedFor = context;
            String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(mKey, null);
            try {
                // A missing key gives null.
                mValue = json == null ? null : ObjectMapperProvider.getSharedJsonInstance().readValue(json, mType);
            } catch (IOException e) {
                // Unreadable JSON is logged and read as null instead of throwing.
                Log.e(mKey, "Stored value unreadable", e);
                mValue = null;
            }
        }
        return mValue;
    }

    synchronized void set(@Nullable T value) {
        Context context = ApplicationContextProvider.getApplicationContext();
        // Marks the value as loaded, so the next get() returns it without reading the preferences.
        mLoadedFor = context;
        mValue = value;
        try {
            // apply() writes asynchronously. A null string removes the key.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(mKey,
                    value == null ? null : ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(value)).apply();
        } catch (IOException e) {
            // The cached value is already set, so get() still returns it until the application
            // context changes.
            Log.e(mKey, "Value not stored", e);
        }
    }
}
