package com.tellalio.android.argus.authentication;

import android.os.Looper;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.PremiumStatusRequest;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

/**
 * Reads the user's premium status from the server, keeps the last one, and tells the watchers when
 * it is read. Without a session there is no status (not premium).
 */
public class PremiumStatusHandler {
    private static final StoredValue<PremiumStatus> sLastStatus = new StoredValue<>("premiumStatus", PremiumStatus.class);
    private static final LooperAwareObservable<PremiumStatus> sObservable = new LooperAwareObservable<>();

    /** Told of each status read from the server (null when signed out). */
    public interface PremiumWatcher extends Observer<PremiumStatus> {
    }

    /** The answer of one check: the status, or the error that kept it from being read. */
    public interface OnStatusChecked {
        void onChecked(@Nullable PremiumStatus status, @Nullable APIException error);
    }

    public static void addPremiumObserver(Observer<PremiumStatus> watcher) {
        sObservable.addObserver(watcher, Looper.myLooper());
    }

    public static void removePremiumObserver(Observer<PremiumStatus> watcher) {
        sObservable.deleteObserver(watcher);
    }

    @Nullable
    public static PremiumStatus getLastStatus() {
        return SessionController.getDefaultSession() == null ? null : sLastStatus.get();
    }

    /** A new user (or none) has no known status until the server gives it. */
    static void onSessionChanged(@Nullable Session session) {
        sLastStatus.set(null);
        new PremiumStatusHandler().checkUserStatus(session);
    }

    public void checkUserStatus(@Nullable Session session) {
        checkUserStatus(session, null);
    }

    /** Reads the status of the session's user; a null session clears it. Answers on the main thread. */
    public void checkUserStatus(@Nullable Session session, @Nullable final OnStatusChecked callback) {
        if (session == null) {
            publish(null, callback);
            return;
        }
        API.getInstance().asyncCallRequest(new PremiumStatusRequest(session), new API.OnAPIAsyncResponse<PremiumStatus>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<PremiumStatus> request, PremiumStatus response) {
                publish(response, callback);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<PremiumStatus> request, APIException exception) {
                if (callback != null) {
                    callback.onChecked(null, exception);
                }
            }
        });
    }

    private static void publish(PremiumStatus status, OnStatusChecked callback) {
        sLastStatus.set(status);
        sObservable.notifyObservers(status);
        if (callback != null) {
            callback.onChecked(status, null);
        }
    }
}
