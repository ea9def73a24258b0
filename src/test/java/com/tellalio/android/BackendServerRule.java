package com.tellalio.android;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.server.BackendServer;
import com.tellalio.server.Store;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the backend stand-in on a free port for one test and points the app at it. Helpers make
 * accounts, sign a user in, give the server remote settings, and mark an account paid (which only
 * tests may do).
 */
public class BackendServerRule extends ExternalResource {
    private BackendServer mServer;

    @Override
    protected void before() throws Throwable {
        mServer = BackendServer.start(0);
        System.setProperty(API.SERVER_ADDRESS_PROPERTY, mServer.getAddress());
    }

    @Override
    protected void after() {
        System.clearProperty(API.SERVER_ADDRESS_PROPERTY);
        mServer.stop();
    }

    public Store getStore() {
        return mServer.getStore();
    }

    /** Makes an account on the server and a session for it (the app is not told). */
    public Session createAccount(String email, String password) {
        Store.Account account = getStore().createAccount(email, password);
        return new Session(account.id, getStore().newToken(account));
    }

    /** Makes the account and signs the app in as it: default session and logged profile. */
    public Session signIn(String email) {
        Session session = createAccount(email, "secret");
        SessionController.setDefaultSession(session);
        UserProfileManager.setLoggedUserProfile(ObjectMapperProvider.getSharedJsonInstance()
                .convertValue(getStore().account(email).profile, UserProfile.class));
        return session;
    }

    /** Test-only: the server now answers that the account is premium. */
    public void markPaid(String email, boolean fromAward) {
        getStore().account(email).premium.put("premium", true).put("fromAward", fromAward);
    }

    /** Gives the server a remote setting (what AZB reads). */
    public void putSetting(String name, Object value) {
        getStore().collection("settings").put(name, ObjectMapperProvider.getSharedJsonInstance().<JsonNode>valueToTree(value));
    }

    /** Waits (up to 20 s) until the app's background calls have answered on the main thread. */
    public static void waitForMainThread(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
