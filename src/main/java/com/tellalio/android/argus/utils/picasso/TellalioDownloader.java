/*
 * Serves Picasso's image loads through an OkHttp client supplied by the caller. Each load is one
 * blocking call; failures become Picasso ResponseExceptions carrying the HTTP code.
 */
package com.tellalio.android.argus.utils.picasso;

import android.net.Uri;

import com.squareup.picasso.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Picasso's downloader through the API's HTTP client, so that images of the server are fetched
 * signed like the API calls.
 */
public class TellalioDownloader implements Downloader {
    private final OkHttpClient mClient;

    public TellalioDownloader(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        // execute() blocks on the calling thread, which for Picasso is one of its download
        // threads.
        okhttp3.Response response = mClient.newCall(new Request.Builder().url(uri.toString()).build()).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            response.close();
            // The code is read before closing so it can travel in the exception with the network
            // policy.
            throw new ResponseException(code + " " + response.message(), networkPolicy, code);
        }
        // The stream stays open for Picasso to read; the cache flag is true when OkHttp served any
        // of the response from its cache.
        return new Response(response.body().byteStream(), response.cacheResponse() != null, response.body().contentLength());
    }

    @Override
    public void shutdown() {
        // Stops the client's dispatcher thread pool, which affects every other user of the same
        // client.
        mClient.dispatcher().executorService().shutdown();
    }
}
