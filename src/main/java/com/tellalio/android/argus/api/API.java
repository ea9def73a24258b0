package com.tellalio.android.argus.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The client of the app's server. Its address is {@link BuildConfig#TELLALIO_HOME}, or the system
 * property {@value #SERVER_ADDRESS_PROPERTY} where a run or a test points the app at another one.
 */
public class API {
    public static final String SERVER_ADDRESS_PROPERTY = "tellalio.server";
    private static final String LOG_TAG = API.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final API sInstance = new API();

    /** Runs the app's HTTP work (API calls, downloads) off the main thread. */
    public final Executor mHTTPAsyncTasksExecutor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "http");
        thread.setDaemon(true);
        return thread;
    });

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Session session = SessionController.getDefaultSession();
                Request request = chain.request();
                if (session != null && request.header("Authorization") == null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + session.getAccessToken()).build();
                }
                return chain.proceed(request);
            })
            .build();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Answers of an asynchronous call, delivered on the main thread. */
    public interface OnAPIAsyncResponse<T> {
        void onAPIRequestSuccess(APIRequest<T> request, T response);

        void onAPIRequestFailure(APIRequest<T> request, APIException exception);
    }

    public static API getInstance() {
        return sInstance;
    }

    /** The server's address, without a trailing slash. */
    public static String getServerAddress() {
        return System.getProperty(SERVER_ADDRESS_PROPERTY, BuildConfig.TELLALIO_HOME);
    }

    /** The address the API paths are under, with a trailing slash. */
    public static String getApiAddress() {
        return getServerAddress() + "/api/";
    }

    public static Uri getUserProfilePictureUrl(String userId, int sizePx) {
        return Uri.parse(getApiAddress() + "users/" + Uri.encode(userId) + "/picture?size=" + sizePx);
    }

    /** The HTTP client; it signs each call with the default session. */
    public OkHttpClient getClient() {
        return mClient;
    }

    /** Runs the request on {@link #mHTTPAsyncTasksExecutor} and answers on the main thread. */
    public <T> void asyncCallRequest(final APIRequest<T> request, final OnAPIAsyncResponse<T> listener) {
        mHTTPAsyncTasksExecutor.execute(() -> {
            try {
                final T response = callRequest(request);
                mMainHandler.post(() -> listener.onAPIRequestSuccess(request, response));
            } catch (final APIException e) {
                Log.w(LOG_TAG, "Request failed: " + request, e);
                mMainHandler.post(() -> listener.onAPIRequestFailure(request, e));
            }
        });
    }

    /** Runs the request on the calling thread (never the main one). */
    public <T> T callRequest(APIRequest<T> request) throws APIException {
        Session session = request.getSession() != null ? request.getSession() : SessionController.getDefaultSession();
        if (request.needsSession() && session == null) {
            throw new APIException(401, "Not signed in", null);
        }
        ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        Request.Builder builder = new Request.Builder().url(getApiAddress() + request.getPath());
        if (request.getSession() != null) {
            // The client signs the others with the default session.
            builder.header("Authorization", "Bearer " + request.getSession().getAccessToken());
        }
        try {
            Object body = request.getBody();
            RequestBody requestBody = body == null ? null : body instanceof byte[] ? RequestBody.create(OCTET_STREAM, (byte[]) body)
                    : RequestBody.create(JSON, mapper.writeValueAsString(body));
            if (requestBody == null && !"GET".equals(request.getMethod()) && !"DELETE".equals(request.getMethod())) {
                requestBody = RequestBody.create(JSON, "{}");
            }
            builder.method(request.getMethod(), requestBody);
            try (Response response = mClient.newCall(builder.build()).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new APIException(response.code(), errorMessage(mapper, text, response.message()), null);
                }
                return request.parseResponse(mapper, text);
            }
        } catch (IOException e) {
            throw new APIException(0, e.getMessage(), e);
        }
    }

    private static String errorMessage(ObjectMapper mapper, String text, String fallback) {
        try {
            JsonNode error = mapper.readTree(text).get("error");
            return error != null ? error.asText() : fallback;
        } catch (IOException | RuntimeException e) {
            return fallback;
        }
    }
}
