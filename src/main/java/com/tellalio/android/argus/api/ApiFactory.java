package com.tellalio.android.argus.api;

import com.tellalio.android.argus.utils.ObjectMapperProvider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Makes the server's RxJava interfaces (Retrofit-annotated, paths under the API address), signed
 * with the default session. Add a getter per interface: {@code return create(XApi.class);}.
 */
public class ApiFactory {
    static <T> T create(Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(API.getApiAddress())
                .client(API.getInstance().getClient())
                .addConverterFactory(JacksonConverterFactory.create(ObjectMapperProvider.getSharedJsonInstance()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }

    public static ReferralsApi getReferralsAPI() {
        return create(ReferralsApi.class);
    }

    public static BlogApi getBlogApi() {
        return create(BlogApi.class);
    }

    public static SoundscapesApi getSoundscapesApi() {
        return create(SoundscapesApi.class);
    }
}
