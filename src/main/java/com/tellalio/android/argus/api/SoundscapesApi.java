/*
 * Lists the soundscape catalogue as one emission; the path resolves under the API address, as
 * api/soundscapes.
 */
package com.tellalio.android.argus.api;

import com.tellalio.android.sleeptime.model.SoundscapeDataItem;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The server's soundscape catalogue.
 */
public interface SoundscapesApi {
    @GET("soundscapes")
    Observable<List<SoundscapeDataItem>> getSoundscapes();
}
