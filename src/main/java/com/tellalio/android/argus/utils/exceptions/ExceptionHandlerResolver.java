/*
 * Turns a failed server call into a log line and a long toast, choosing the message from the HTTP
 * status. Status 0 means no answer reached the app. A 401 clears the default session before the
 * optional callback runs, so the callback already sees the app signed out. Any other status gets a
 * generic server error.
 */
package com.tellalio.android.argus.utils.exceptions;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;

import java.net.HttpURLConnection;

/**
 * Tells the user why a server call failed. A session the server no longer knows (401) is dropped,
 * so the app asks for a new sign-in; {@code onSessionExpired} then runs, when given.
 */
public class ExceptionHandlerResolver {
    private static final String LOG_TAG = ExceptionHandlerResolver.class.getSimpleName();

    public static void resolveApiFailure(Activity activity, APIRequest<?> request, APIException exception,
                                         @Nullable Runnable onSessionExpired) {
        // Logged at warning level with the request's text and the exception's stack trace.
        Log.w(LOG_TAG, "Request failed: " + request, exception);
        boolean sessionExpired = exception.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
        int message = R.string.error_server_failure;
        // A status of 0 is checked first, so an unreachable server is never reported as an expired
        // session.
        if (exception.getStatusCode() == 0) {
            message = R.string.error_server_unreachable;
        } else if (sessionExpired) {
            message = R.string.error_session_expired;
            SessionController.setDefaultSession(null);
        }
        // The application context is used for the toast, so it is not tied to the activity.
        ToastUtils.makeErrorToast(activity.getApplicationContext(), activity.getString(message), Toast.LENGTH_LONG).show();
        // The callback runs only for a 401, after the toast has been shown.
        if (sessionExpired && onSessionExpired != null) {
            onSessionExpired.run();
        }
    }
}
