package com.tellalio.android.argus.api;

import com.tellalio.android.argus.api.model.BlogResponse;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The server's blog: the newest articles with a tag.
 */
public interface BlogApi {
    @GET("blog")
    Single<BlogResponse> getArticles(@Query("tag") String tag, @Query("limit") int limit);
}
