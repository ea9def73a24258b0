/*
 * Keeps the signed-in user's session in a StoredValue, so it survives app restarts, and tells
 * registered observers about each change. setDefaultSession stores the session, resets the premium
 * status and then notifies the observers, in that order.
 */
package com.tellalio.android.argus.authentication;

import android.os.Looper;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

/**
 * Holds the default session (the signed-in user), kept across app starts, and tells observers when
 * it changes.
 */
public class SessionController {
    private static final StoredValue<Session> sDefaultSession = new StoredValue<>("defaultSession", Session.class);
    private static final LooperAwareObservable<Session> sObservable = new LooperAwareObservable<>();

    @Nullable
    public static Session getDefaultSession() {
        return sDefaultSession.get();
    }

    public static void setDefaultSession(@Nullable Session session) {
        sDefaultSession.set(session);
        // The old user's premium status is cleared before the observers run, so none of them can
        // read it for the new session.
        PremiumStatusHandler.onSessionChanged(session);
        sObservable.notifyObservers(session);
    }

    public static void addDefaultSessionChangeObserver(Observer<Session> observer) {
        // The observer is registered together with the calling thread's Looper.
        sObservable.addObserver(observer, Looper.myLooper());
    }

    public static void deleteDefaultSessionChangeObserver(Observer<Session> observer) {
        sObservable.deleteObserver(observer);
    }
}
