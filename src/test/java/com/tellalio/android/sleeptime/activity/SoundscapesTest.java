/*
 * Drives the soundscape screen under Robolectric against the backend rule, whose store publish
 * fills with zipped audio files. Each test opens the activity itself and leaves mScreen set for
 * leaveTheScreen to tear down. Media players are watched through a static create listener that
 * records each shadow in creation order, so an index in mPlayers counts the plays. One test swaps
 * RxJava's io scheduler for a TestScheduler and resets the plugins in finally, because that hook
 * is static.
 */
package com.tellalio.android.sleeptime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.adapter.SoundscapeAdapter;
import com.tellalio.android.sleeptime.model.SoundscapeDataItem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The soundscape screen with the server's catalogue: the first soundscape is free and downloads,
 * unpacks and plays; the others lead an unpaid user to the premium page and are open to a paid one.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundscapesTest {
    /**
     * A JUnit rule, so it is set up and torn down around each test; the tests sign in, create
     * accounts, mark payment and publish soundscapes through it.
     */
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in the first test, one shadow per MediaPlayer the screen
     * makes, so indexes 0, 1 and 2 are the first, second and third plays.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    private ActivityController<SleepTimeSoundscapesActivity> mScreen;

    /** The screen is left as a user leaves it, which stops its premium watch and its loads. */
    @After
    public void leaveTheScreen() {
        // mScreen must have been set by the test body before this runs.
        mScreen.pause().stop().destroy();
    }

    @Test
    public void theFreeSoundscapeDownloadsUnpacksAndPlaysTheOthersNeedPremium() throws Exception {
        mServer.signIn("ann@example.com");
        publish("rain", "Rain", "rain.wav");
        publish("waves", "Waves", "waves.wav");
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source is described as a 60-second clip with no preparation delay, so the
        // shadow players accept whatever file path the screen gives them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60 * 1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));

        ListView list = openList();
        // The list carries a header and a footer, so its adapter wraps the SoundscapeAdapter,
        // whose count is the catalogue alone.
        SoundscapeAdapter adapter = (SoundscapeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Rain", adapter.getItem(0).item.getTitle());

        // a premium one: the unpaid user goes to the premium page
        adapter.getView(1, null, list).performClick();
        // The user from signIn is not marked paid, so the click only records a start of the
        // premium page on the shadow application.
        assertEquals(PremiumPurchaseActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // the free one: downloaded, unpacked, played
        adapter.getView(0, null, list).performClick();
        File audio = new File(SoundscapeDataItem.getFolder(), "rain.wav");
        // A player appears only after the zip has been fetched and unpacked, so waiting for it
        // also waits for the file read next.
        BackendServerRule.waitForMainThread(() -> !mPlayers.isEmpty());
        // publish wrote "rain" plus " sound" into the entry rain.wav, so this proves the entry was
        // unpacked under its own name into the soundscape folder.
        assertEquals("rain sound", new String(java.nio.file.Files.readAllBytes(audio.toPath()), "UTF-8"));
        ShadowMediaPlayer player = mPlayers.get(0);
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // tapping the playing one stops it
        adapter.getView(0, null, list).performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        // played to its end, a tap plays it again
        adapter.getView(0, null, list).performClick();
        // The tap above made a second player; reporting its end leaves nothing playing, so the
        // next tap starts a third player instead of stopping one.
        mPlayers.get(1).invokeCompletionListener();
        adapter.getView(0, null, list).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(2).getState());
    }

    @Test
    public void aPauseBeforeTheListArrivesLoadsItAgainOnResume() throws Exception {
        publish("rain", "Rain", "rain.wav");
        TestScheduler io = new TestScheduler(); // holds the load until the screen is back
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // setup runs create, start and resume, so the first load is queued on the held
            // scheduler before the pause; nothing runs until triggerActions.
            mScreen = Robolectric.buildActivity(SleepTimeSoundscapesActivity.class).setup().pause().resume();
            io.triggerActions();
            assertEquals(1, showList().getAdapter().getCount() - 2); // the header and footer aside
        } finally {
            // Reset even when an assertion fails, so the next test gets the normal io scheduler.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aPaidUserFindsThePremiumSoundscapesOpen() throws Exception {
        Session session = mServer.createAccount("ann@example.com", "secret");
        mServer.markPaid("ann@example.com", true);
        SessionController.setDefaultSession(session);
        // The premium status must read paid before the screen opens, so that the rows are built
        // for a paid user.
        BackendServerRule.waitForMainThread(() -> PremiumStatus.isPremium(PremiumStatusHandler.getLastStatus()));
        publish("rain", "Rain", "rain.wav");
        publish("waves", "Waves", "waves.wav");

        ListView list = openList();
        View waves = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list);
        assertTrue(waves.findViewById(R.id.soundscape_choose).isEnabled());
        // The premium row's state text shows the download label.
        assertEquals(mApp.getString(R.string.soundscape_download),
                ((TextView) waves.findViewById(R.id.soundscape_state)).getText().toString());
    }

    private ListView openList() throws InterruptedException {
        mScreen = Robolectric.buildActivity(SleepTimeSoundscapesActivity.class).setup();
        return showList();
    }

    private ListView showList() throws InterruptedException {
        ListView list = mScreen.get().findViewById(R.id.listview);
        // Polls until the list's adapter is the header wrapper around a SoundscapeAdapter, which
        // the tests take as the catalogue having arrived.
        BackendServerRule.waitForMainThread(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof SoundscapeAdapter);
        return list;
    }

    /** The server is given a soundscape: its zip holds the audio file. */
    private void publish(String id, String title, String audio) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, so toByteArray below gets a
        // complete archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(audio));
            out.write((title.toLowerCase() + " sound").getBytes("UTF-8"));
        }
        // The zip bytes become a Jackson binary node, which JSON output carries as base64; the
        // soundscape is keyed by its id in the soundscapes collection.
        mServer.getStore().collection("soundscapes").put(id, ObjectMapperProvider.getSharedJsonInstance()
                .createObjectNode().put("title", title).put("audio", audio).put("zip", zip.toByteArray()));
    }
}
