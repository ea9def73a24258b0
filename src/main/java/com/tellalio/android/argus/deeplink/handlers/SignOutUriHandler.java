/*
 * Signs the user out in response to an app-scheme link with authority "signout". When a session
 * exists, the "userid" parameter must equal its user id; with no session, sign-out goes ahead
 * anyway. signOut resets one-time messages, disconnects Google and invalidates its token, clears
 * session and profile, resets profile and check-in sync data, and logs out of Facebook. It then
 * restarts the launcher in a fresh task and asks the server to end the saved session. The nested
 * task invalidates the Google token off the main thread.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.LogoutRequest;
import com.tellalio.android.argus.authentication.GooglePlusUtils;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.settings.OneTimeMessagesPreferencesHelper;
import com.tellalio.android.argus.settings.UserProfileSyncService;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

/**
 * Handler for signout uri - signout?userid=[current_user_id]
 */
public class SignOutUriHandler implements UriHandler {

    private static final String EMAIL_SCOPE = "email";
    private static final String LOG_TAG = "SignOutUriHandler";

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && "signout".equalsIgnoreCase(uri.getAuthority())) {
            Session session = SessionController.getDefaultSession();
            // Signed in: the uri must name the current user
            if (session != null) {
                String userId = uri.getQueryParameter("userid");
                // A missing or different userid only logs a warning and returns false; for
                // example, userid=7 signs out only when the session user id is "7".
                if (userId != null && userId.equals(session.getUserId())) {
                    signOut(context, startBundle);
                    rv = true;
                } else {
                    Log.w(LOG_TAG, "Sign out uri needs to contain \"userid\" query parameter " +
                            "equal to user id of currently signed in user!");
                }
            } else {
                // No current session, proceed with signing out
                signOut(context, startBundle);
                rv = true;
            }
        }
        return rv;
    }

    /**
     * implements logging out from the app
     */
    private static void signOut(@NonNull Context context, @Nullable Bundle startBundle) {
        OneTimeMessagesPreferencesHelper oneTimeMessagesPreferencesHelper =
                new OneTimeMessagesPreferencesHelper(context);
        oneTimeMessagesPreferencesHelper.reset();

        // Google is cleared only when a client exists and is connected; otherwise its token is
        // left as it is.
        GoogleApiClient googleApiClient = GooglePlusUtils.getInstance().getGoogleApiClient();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // clear the default Google account and invalidate its token
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();

            // The token is read from the shared helper and handed to a background task, since
            // invalidation makes a blocking network call.
            InvalidateGooglePlusTokenTask invalidateGooglePlusTokenTask = new InvalidateGooglePlusTokenTask(
                    context, GooglePlusUtils.getInstance().getToken());
            invalidateGooglePlusTokenTask.execute();
        }

        // The session is kept before it is cleared so the server logout below can still use it
        // after local state is gone.
        Session argusSession = SessionController.getDefaultSession();
        SessionController.setDefaultSession(null);

        UserProfileManager.setLoggedUserProfile(null);

        Intent profileSyncIntent = new Intent(context, UserProfileSyncService.class);
        // Asks the profile sync service to reset its record of the last upload, so the next user's
        // profile is not treated as already uploaded.
        profileSyncIntent.putExtra("Action", "Reset last uploaded");
        context.startService(profileSyncIntent);

        // Log out from Facebook if necessary
        AccessToken facebookSession = AccessToken.getCurrentAccessToken();
        // Facebook logout runs only when a current token exists and has not expired.
        if (facebookSession != null && !facebookSession.isExpired()) {
            LoginManager.getInstance().logOut();
        }

        Intent checkInsSyncIntent = new Intent(context, CheckInsSyncService.class);
        // Tells the check-in sync service to drop the signed-out user's sync data.
        checkInsSyncIntent.putExtra("ACTION TYPE",
                "CLEAR SYNC DATA");
        context.startService(checkInsSyncIntent);

        Intent launcherIntent = new Intent(context, LaunchHelper.getLauncherClass());
        // These flags clear every existing screen and start the launcher as the root of a new
        // task, without a transition animation.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The extra, keyed by this class's simple name, marks the launch as the result of a
        // sign-out.
        launcherIntent.putExtra(SignOutUriHandler.class.getSimpleName(), true);
        // start the launcher activity and finish the current activity.
        ContextUtils.startActivity(context, launcherIntent, startBundle);

        // The server call is made after the local sign-out has finished, so its outcome does not
        // change what the user sees.
        if (argusSession != null) {
            // log the session out on the server
            API.getInstance().asyncCallRequest(new LogoutRequest(argusSession),
                    new API.OnAPIAsyncResponse<Boolean>() {

                        @Override
                        public void onAPIRequestSuccess(APIRequest<Boolean> request,
                                                        Boolean response) {
                            // Nothing to do, the user is already logged out locally
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<Boolean> request,
                                                        APIException exception) {
                            // A failed server logout is only logged; the local sign-out is not
                            // undone.
                            Log.w(LOG_TAG, "Could not log out user!", exception);
                        }
                    }
            );
        }

        // Runs last, after the launcher has been started, so the task is not left empty.
        ContextUtils.finishIfActivity(context);
    }

    /**
     * Invalidates the Google+ token of currently signed in user
     */
    private static class InvalidateGooglePlusTokenTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The context is held until the background call finishes, because invalidateToken needs
         * it.
         */
        private Context mContext;

        private String mToken;

        public InvalidateGooglePlusTokenTask(Context context, String token) {
            mContext = context;
            mToken = token;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                // Asks Google Play services to drop this token from its cache; any exception
                // counts as failure.
                GoogleAuthUtil.invalidateToken(mContext, mToken);
                success = true;
            } catch (final Exception e) {
                Log.w(LOG_TAG, "Error occurred while trying to " +
                        "invalidate a Google+ token", e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread and clears the stored token only after a successful
            // invalidation; on failure the stored token is kept.
            if (success) {
                GooglePlusUtils.getInstance().setToken("");
                Log.d(LOG_TAG, "Google token invalidated");
            }
        }
    }
}
