/*
 * Receives deep-link intents, decides whether each may run, and passes it to an ordered list of
 * UriHandler objects. onCreate binds to MotionMonitorService and leaves all further work to the
 * connection callback. There the shared recorder handler gets the service, tries the link first
 * and reports the service state. An unhandled link then goes through the full handler list only
 * while the monitor is idle or stopping; otherwise the running MotionProcessorActivity is brought
 * forward with an error toast. Static helpers build check-in URIs from activity definitions and
 * run the same handler list directly in the caller's context, falling back to an ACTION_VIEW
 * intent when that throws.
 */
package com.tellalio.android.argus.deeplink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.deeplink.handlers.MarketUriHandler;
import com.tellalio.android.argus.deeplink.handlers.OpenInBrowserUriHandler;
import com.tellalio.android.argus.deeplink.handlers.SetupCaloriesUriHandler;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.deeplink.handlers.UserUriHandler;
import com.tellalio.android.argus.deeplink.handlers.WebUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.AddFoodUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.AuthenticationHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInRecorderUriHandler;
import com.tellalio.android.argus.deeplink.handlers.CheckInViewUriHandler;
import com.tellalio.android.argus.deeplink.handlers.CheckInsAddUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.DevicesUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.DiscoverUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.EMailFriendRequestUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.EMailUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FriendAcceptingUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FriendsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.GroupsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.HeartRateUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.IhrInsightsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.IhrMealPlansUriHandler;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.NewsFeedUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.NotificationsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.OpenWaterCheckinUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.PremiumPageUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.ShareUrlHandler;
import com.tellalio.android.argus.deeplink.handlers.SignOutUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.StartLauncherUrlHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.WorkoutPlansUriHandler;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.webintegration.interceptors.ChallengeUriHandler;
import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.service.ISleepTimeService;
import com.tellalio.android.sleeptime.service.SleepTimeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity which resolves the received deep link and starts the matching activity.
 */
public class ParseDeepLinkActivity extends Activity {

    private static final String LOG_TAG = "ParseDeepLinkActivity";

    /**
     * A single instance shared by the motion-service callback and the handler list. The callback
     * sets its service reference just before handleUri and getState, and clears it right after.
     */
    private static final CheckInRecorderUriHandler CHECK_IN_RECORDER_URI_HANDLER = new CheckInRecorderUriHandler();

    /**
     * If you are adding your own URI handler, do not forget to register it here!
     */
    private static final List<UriHandler> URI_HANDLERS;

    private ServiceConnection mMotionMonitorServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The link is read again from the activity's intent because this callback runs
            // asynchronously, after the bindService call in onCreate has returned.
            final Intent intent = getIntent();
            final Uri data = (intent != null) ? intent.getData() : null;

            if (data == null) {
                Log.w(LOG_TAG, "ParseDeepLinkActivity: null data");
            }

            boolean isUriHandled = false;

            //
            // take the received URI and pass it to the handler
            final IMotionMonitorService motionMonitorService = IMotionMonitorService.Stub.asInterface(service);
            // The service is set before handleUri and getState are called and cleared right after,
            // so the static handler does not keep the binder past this callback.
            CHECK_IN_RECORDER_URI_HANDLER.setIMotionMonitorService(motionMonitorService);
            if (data != null) {
                isUriHandled = CHECK_IN_RECORDER_URI_HANDLER.handleUri(ParseDeepLinkActivity.this, data, null);
            }
            final MotionMonitorService.State motionMonitorServiceState = CHECK_IN_RECORDER_URI_HANDLER.getState();
            CHECK_IN_RECORDER_URI_HANDLER.setIMotionMonitorService(null);

            //
            // if URI was not handled and it wasn't running, then run it
            boolean shouldFinish = false;
            // A link that the recorder handler consumed ends here, and the activity is not
            // finished. An idle or stopping monitor lets the link go through the full handler
            // list. Any other state reopens the recorder screen; CLEAR_TOP with SINGLE_TOP reuses
            // an existing instance instead of stacking a new one. The new link is then dropped.
            if (!isUriHandled) {
                if (motionMonitorServiceState == MotionMonitorService.State.IDLE || motionMonitorServiceState == MotionMonitorService.State.STOPPING) {
                    if (data != null) {
                        resolveReceivedUrl(ParseDeepLinkActivity.this, data, null);
                        shouldFinish = true;
                    }
                } else {
                    final Intent activityIntent = new Intent(ParseDeepLinkActivity.this, MotionProcessorActivity.class);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(activityIntent);
                    ToastUtils.makeErrorToast(getApplicationContext(), "Before starting new activity, please finish previous one!", Toast.LENGTH_LONG).show();
                    shouldFinish = true;
                }
            }

            // Unbinding runs on every path, so the binding made in onCreate is released before the
            // activity finishes.
            unbindService(this);

            if (shouldFinish) {
                ParseDeepLinkActivity.this.finish();
            }
        }

        // Clears the injected service when the connection drops, so the shared handler does not
        // keep a dead binder.
        public void onServiceDisconnected(ComponentName className) {
            CHECK_IN_RECORDER_URI_HANDLER.setIMotionMonitorService(null);
        }
    };
    /**
     * Applies the same gate for SleepTimeService: the link is resolved only while that service is
     * idle or stopping, and otherwise NightActivity is brought forward. Unlike the motion
     * callback, it always unbinds and finishes.
     */
    private ServiceConnection mSleepTimeServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            final Intent intent = getIntent();
            final Uri data = (intent != null) ? intent.getData() : null;

            if (data == null) {
                Log.w(LOG_TAG, "ParseDeepLinkActivity: null data");
            }

            //
            // try to get the service state
            final ISleepTimeService sleepTimeService = ISleepTimeService.Stub.asInterface(service);
            SleepTimeService.State sleepTimeServiceState = SleepTimeService.State.IDLE;
            try {
                // getState returns an int that is used as an ordinal of SleepTimeService.State. If
                // the remote call fails, the state stays IDLE and the link is still resolved.
                sleepTimeServiceState = SleepTimeService.State.values()[sleepTimeService.getState()];
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Could not get SleepTimeServiceState!", e);
            }

            //
            // if service is idle, resolve the deep link; otherwise bring the running night activity to front
            if (sleepTimeServiceState == SleepTimeService.State.IDLE || sleepTimeServiceState == SleepTimeService.State.STOPPING) {
                if (data != null) {
                    resolveReceivedUrl(ParseDeepLinkActivity.this, data, null);
                }
            } else {
                final Intent activityIntent = new Intent(ParseDeepLinkActivity.this, NightActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(activityIntent);
                ToastUtils.makeErrorToast(getApplicationContext(), "Before starting new activity, please finish previous one!", Toast.LENGTH_LONG).show();
            }

            unbindService(this);
            ParseDeepLinkActivity.this.finish();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    static {
        final ArrayList<UriHandler> uriHandlers = new ArrayList<>();

        uriHandlers.add(new SignOutUriHandler());
        uriHandlers.add(new AuthenticationHandler());
        uriHandlers.add(new StartLauncherUrlHandler());
        uriHandlers.add(new OpenInBrowserUriHandler());
        uriHandlers.add(CHECK_IN_RECORDER_URI_HANDLER);
        uriHandlers.add(new EMailUriHandler());
        uriHandlers.add(new MarketUriHandler());
        uriHandlers.add(new MyActivityUriHandler());
        uriHandlers.add(new NewsFeedUriHandler());
        uriHandlers.add(new DiscoverUriHandler());
        uriHandlers.add(new GroupsUriHandler());
        uriHandlers.add(new HeartRateUriHandler());
        uriHandlers.add(new SetupCaloriesUriHandler());
        uriHandlers.add(new CheckInsAddUriHandler());
        uriHandlers.add(new EMailFriendRequestUriHandler());
        uriHandlers.add(new FriendAcceptingUriHandler());
        uriHandlers.add(new FriendsUriHandler());
        uriHandlers.add(new DevicesUriHandler());
        uriHandlers.add(new CheckInViewUriHandler());
        uriHandlers.add(new ShareUrlHandler());
        uriHandlers.add(new UserUriHandler());
        uriHandlers.add(new ChallengeUriHandler());
        uriHandlers.add(new NotificationsUriHandler());
        uriHandlers.add(new WorkoutPlansUriHandler());
        uriHandlers.add(new WebUriHandler());
        uriHandlers.add(new PremiumPageUriHandler());
        uriHandlers.add(new AddFoodUriHandler());
        uriHandlers.add(new OpenWaterCheckinUriHandler());


        //add for heart rate app only
        if (isHeartRateApp()) {
            uriHandlers.add(new IhrInsightsUriHandler());
            uriHandlers.add(new IhrMealPlansUriHandler());
        }

        // Wrapped as unmodifiable so the registry cannot change after class initialization.
        URI_HANDLERS = Collections.unmodifiableList(uriHandlers);
    }

    private static boolean isHeartRateApp() {
        // True when SCHEME matches either heart-rate scheme, ignoring case.
        return DeepLinkUtils.SCHEME.equalsIgnoreCase(DeepLinkUtils.SCHEME_ANDROID_HEARTRATE_PAID) || DeepLinkUtils.SCHEME.equalsIgnoreCase(DeepLinkUtils.SCHEME_ANDROID_HEARTRATE_FREE);
    }

    public static void launchAddCheckInActivity(@NonNull Activity activity, @NonNull ActivityDefinition activityDefinition) {
        launchAddCheckInActivity(activity, activityDefinition, null);
    }

    /**
     * Nothing is launched if the check-in URI could not be built; otherwise the bundle goes
     * unchanged to whichever handler accepts the link.
     */
    public static void launchAddCheckInActivity(@NonNull Activity activity, @NonNull ActivityDefinition activityDefinition, @Nullable Bundle bundle) {
        final Uri checkInUri = DeepLinkUtils.newCheckInAddUri(activityDefinition);

        if (checkInUri != null) {
            launchDeepLinkActivity(activity, checkInUri, bundle);
        }
    }

    public static boolean launchDeepLinkActivity(@NonNull Context context, @NonNull Uri url) {
        return launchDeepLinkActivity(context, url, null);
    }

    /**
     * Returns the handler list's result: true when a handler accepted the link, false when none
     * did. If resolution throws, it retries by sending an ACTION_VIEW intent with
     * FLAG_ACTIVITY_NEW_TASK, which lets the context start an activity outside an existing task.
     * In that case it returns true whether or not the retry works.
     */
    public static boolean launchDeepLinkActivity(@NonNull Context context, @NonNull Uri url, @Nullable Bundle bundle) {
        boolean ret = true;

        try {
            ret = resolveReceivedUrl(context, url, bundle);
        } catch (Throwable t) {
            ret = true;

            Log.w(LOG_TAG, "Could not launch deep link activity as new task using provided context... App will retry using the work-around callbacks method...", t);

            try {
                // open a new activity as new task
                final Intent intent = new Intent(Intent.ACTION_VIEW, url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable innerThrowable) {
                Log.e(LOG_TAG, "Could not launch deep link activity as new task!", innerThrowable);
            }
        }

        return ret;
    }

    /**
     * This method will read the received URI and pass it to the proper handlers in order to do the deep linking.
     */
    private static boolean resolveReceivedUrl(@NonNull Context context, @Nullable Uri url, @Nullable Bundle bundle) {
        boolean ret = false;

        if (url != null) {
            // Relative links are completed with the app scheme first, so handlers only ever see an
            // absolute URI. All three branches make the first path segment the authority:
            // //newsfeed, /newsfeed and newsfeed each become the scheme followed by ://newsfeed. A
            // null url returns false without logging.
            if (url.isRelative()) {
                String uriString = url.toString();
                if (uriString.startsWith("//")) {
                    url = Uri.parse(DeepLinkUtils.SCHEME + ":" + uriString);
                } else if (uriString.startsWith("/")) {
                    url = Uri.parse(DeepLinkUtils.SCHEME + ":/" + uriString);
                } else {
                    url = Uri.parse(DeepLinkUtils.SCHEME + "://" + uriString);
                }
            }

            // The first handler that returns true stops the loop, and the handlers after it are
            // not asked.
            for (UriHandler uriHandler : URI_HANDLERS) {
                if (uriHandler.handleUri(context, url, bundle)) {
                    ret = true;
                    break;
                }
            }

            if (!ret) {
                Log.e(LOG_TAG, "Could not handle uri \"" + url + "\"! Make sure specific uri handler is registered in ParseDeepLinkActivity!");
            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //
        // get the deep link information (URI)
        final Intent intent = getIntent();
        final Uri data = (intent != null) ? intent.getData() : null;

        // for less confusion, if there is no data, we should just say so
        if (data == null) {
            Log.e(LOG_TAG, "ParseDeepLinkActivity: null data received!");

            // Without a URI there is nothing to route, so the activity closes without binding any
            // service.
            finish();
        } else {
            //
            // bind to the motion monitor service; the deep link is resolved once it is connected
            final Intent motionMonitorServiceIntent = new Intent(ParseDeepLinkActivity.this, MotionMonitorService.class);
            // BIND_AUTO_CREATE starts the monitor service if it is not running. Resolving the
            // link, unbinding and finishing all happen in mMotionMonitorServiceConnection once it
            // connects.
            bindService(motionMonitorServiceIntent, mMotionMonitorServiceConnection, Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    public static void startDefinedActivity(String type, Context context) {
        startDefinedActivity(type, null, context);
    }

	/**
	 * Looks up the definition for type and an optional subtype and opens it as a check-in add
	 * link. If the lookup returns null, newCheckInAddUri catches the resulting exception and
	 * returns null, so nothing is launched.
	 */
	public static void startDefinedActivity(String type, String subtype, Context context) {
        ActivityDefinitionsProvider instance = ActivityDefinitionsProvider.getInstance();
        final ActivityDefinition act = instance.getActivityForType(type, subtype);
        openParseDeepLinkActivity(act, context);
    }

    /**
     * Goes straight to the handler list with the given context and no bundle, skipping the
     * service-state checks that a link arriving through onCreate passes.
     */
    public static void openParseDeepLinkActivity(final ActivityDefinition act, final Context context) {
        final Uri uri = DeepLinkUtils.newCheckInAddUri(act);
        if (uri != null) {
            launchDeepLinkActivity(context, uri);
        }
    }
}
