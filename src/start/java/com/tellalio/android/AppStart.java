package com.tellalio.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainScreenViewPager;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.InstantHeartRateFragmentTest;
import com.tellalio.server.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine (README, `mvn -B test -Pstart [-Dlink=<uri>]`). Robolectric is
 * its host: the server stand-in starts on a free local port, then the app from the launcher
 * intent, or, given a link, from that link as a VIEW intent. Each activity the app starts is
 * followed in turn: its name is printed and a PNG of its screen saved under target/screens. On the
 * measure tab, the shadow camera is fed frames pulsing at 72 a minute, as a fingertip's would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private static final int MAX_SCREENS = 25;
    private static BackendServer sServer;

    /** Before the app starts, so that its first calls already reach the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        sServer = BackendServer.start(0);
        System.setProperty(API.SERVER_ADDRESS_PROPERTY, sServer.getAddress());
        System.out.println("[start] server stand-in at " + sServer.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link", "");
        Deque<Intent> started = new ArrayDeque<>();
        started.add(link.isEmpty()
                ? application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(application.getPackageName()));
        bindServicesOfTheApp(application);
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int screen = 1; !started.isEmpty() && screen <= MAX_SCREENS; screen++) {
            Intent intent = started.poll();
            ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() == null && resolved == null) {
                System.out.println("[start] outside the app: " + intent);
                continue;
            }
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolved.activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().visible().get();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            File png = new File(folder, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            save(activity.getWindow().getDecorView(), png);
            System.out.println("[start] " + name + (activity.isFinishing() ? " (finished)" : "") + " -> " + png);
            if (activity instanceof MainActivity && ((MainActivity) activity).viewPager.getCurrentItem() == 0) {
                measureAPulseOf72(application, (MainActivity) activity, new File(folder, String.format("%02d-measured.png", screen)));
            }
            for (Intent next; (next = shadowOf(application).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
        }
    }

    /** On the measure tab, the user grants the camera and measures: its frames' red pulses at 72 a minute. */
    private static void measureAPulseOf72(Application application, MainActivity activity, File png) throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        InstantHeartRateFragment page = (InstantHeartRateFragment) ((MainScreenViewPager) activity.viewPager.getAdapter()).getItem(0);
        InstantHeartRateFragmentTest.measure(page, 72, 3);
        save(activity.getWindow().getDecorView(), png);
        System.out.println("[start] measured frames pulsing at 72/min: " + ((TextView) page.mainViewGroup.findViewById(R.id.ihr_bpm)).getText() + " -> " + png);
    }

    /** As Android does, a bind to one of the app's services connects to a running instance of it. */
    private static void bindServicesOfTheApp(Application application) throws Exception {
        for (ServiceInfo service : application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            try {
                Class<? extends Service> serviceClass = Class.forName(service.name).asSubclass(Service.class);
                Intent intent = new Intent(application, serviceClass);
                shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                        intent.getComponent(), Robolectric.buildService(serviceClass, intent).create().get().onBind(intent));
            } catch (Exception | LinkageError e) {
                System.out.println("[start] can't bind " + service.name + ": " + e);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
