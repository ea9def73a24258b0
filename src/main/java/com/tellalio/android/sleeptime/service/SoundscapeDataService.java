/*
 * Fetches the list of offered soundscapes through the SoundscapesApi from ApiFactory and returns
 * it unchanged. newInstance is the only way to build one.
 */
package com.tellalio.android.sleeptime.service;

import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.SoundscapesApi;
import com.tellalio.android.sleeptime.model.SoundscapeDataItem;

import java.util.List;

import io.reactivex.Observable;

/**
 * The soundscapes the server offers, in its order (the first one is free).
 */
public class SoundscapeDataService {
    private final SoundscapesApi mApi;

    private SoundscapeDataService(SoundscapesApi api) {
        mApi = api;
    }

    public static SoundscapeDataService newInstance() {
        return new SoundscapeDataService(ApiFactory.getSoundscapesApi());
    }

    /**
     * Returns the API's Observable as it is; no scheduler or error handling is applied here.
     */
    public Observable<List<SoundscapeDataItem>> getSoundscapes() {
        return mApi.getSoundscapes();
    }
}
