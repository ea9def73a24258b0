/*
 * Drives the soundscape picker screen: it loads the soundscape list off the main thread, wraps
 * each item, marks the saved selection and hands the list to the view. Taps either preview an item
 * or select it as the saved soundscape, and a missing audio file is first downloaded after storage
 * permission is granted, then played. Volume, duration and the start-with-alarm toggle go straight
 * to settings. Premium status is observed only between onResume and onPause, and onDestroy nulls
 * the view so late download callbacks can tell the screen is gone.
 */
package com.tellalio.android.sleeptime.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.PermissionRequestBehavior;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.service.SoundscapeDataService;
import com.tellalio.android.sleeptime.service.SoundscapeMediaPlayer;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;
import com.tellalio.android.sleeptime.util.DownloadAudioTask;
import com.tellalio.android.sleeptime.view.SoundscapesView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SoundscapesPresenterImpl implements SoundscapesPresenter, PremiumStatusHandler.PremiumWatcher {

    private static final String TAG = "SoundscapesPresenterImpl";

    /**
     * Holds the list-load subscription; onPause clears it and onDestroy disposes it for good.
     */
    private CompositeDisposable subscriptionList = new CompositeDisposable();

    private final SoundscapesSettings settings;

    /**
     * Items whose download has started but not finished, so a second request for the same item is
     * dropped; each entry is removed in onPostExecute.
     */
    private List<SoundscapeDataItemWrapper> downloadQueue = new ArrayList<>();
    /**
     * Stays null until the list load succeeds.
     */
    public List<SoundscapeDataItemWrapper> soundscapeMusicModel;
    private SoundscapesView view;

    private SoundscapeDataItemWrapper selectedSoundscape;
    /**
     * Starts from the last cached status; update() replaces it when a new status arrives.
     */
    private boolean isPremium = PremiumStatus.isPremium(PremiumStatusHandler.getLastStatus());
    private SoundscapeDataItemWrapper currentlyPlayingItem;
    /**
     * Time in ms of the last throttled progress refresh; 0 lets the first progress update through.
     */
    private long lastScreenUpdate = 0;

    private FBLogEventsHelper logger;
    private Activity activity;
    private SoundscapeDataService soundscapeService = SoundscapeDataService.newInstance();

    private final SoundscapeMediaPlayer soundscapeMediaService = new SoundscapeMediaPlayer();


    /**
     * Starts the asynchronous list load, then pushes the saved duration, volume and toggle into
     * the view.
     */
    public SoundscapesPresenterImpl(Activity activity, SoundscapesView view) {
        logger = new FBLogEventsHelper(activity);
        this.activity = activity;
        this.view = view;
        this.settings = new SoundscapesSettings();

        parseJsonSoundscapes();

        view.setDuration(settings.getSoundscapeDuration());
        view.setVolume(settings.getSoundscapeVolume());
        view.setStartWhenAlarmSet(settings.getStartWhenAlarmSet());
    }

    @Override
    public void onDestroy() {
        // A null view is what the download callbacks check to detect that the presenter was
        // destroyed.
        this.view = null;
        soundscapeMediaService.release();
        this.activity = null;
        subscriptionList.dispose();
    }

    @Override
    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
        // clear() cancels pending subscriptions but keeps the container usable; the list load
        // started in the constructor is cancelled too if it is still running, and onResume
        // starts it again.
        subscriptionList.clear();
        soundscapeMediaService.stop();
        // Only unmarks the playing item; the view is not refreshed here.
        clearUi();
    }

    private void clearUi() {
        if (currentlyPlayingItem != null){
            currentlyPlayingItem.setActive(false);
            currentlyPlayingItem = null;
        }
    }

    @Override
    public void onResume() {
        PremiumStatusHandler.addPremiumObserver(this);
        // A pause before the list arrived cancelled its load (the container is empty then).
        if (soundscapeMusicModel == null && subscriptionList.size() == 0) {
            parseJsonSoundscapes();
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        // A null status is ignored, keeping the previous isPremium value.
        if (data != null) {
            isPremium = data.isPremium();
            view.refreshSoundscapes(isPremium);
        }
    }

    @Override
    public void onVolumeChanged(int value) {
        // The 0 to 100 slider value becomes a 0.0 to 1.0 volume, e.g. 75 becomes 0.75, and the
        // same float is saved.
        float volume = value / 100.0f;
        soundscapeMediaService.setVolume(volume);
        settings.setSoundScapeVolume(volume);
    }

    @Override
    public void onStartWhenAlarmSetChanged(boolean checked) {
        settings.setStartWhenAlarmSet(checked);
    }

    @Override
    public void onItemPreviewRequested(SoundscapeDataItemWrapper item) {
        // A missing file triggers a download, which plays the item on success; otherwise a tap
        // toggles, stopping the playing item or switching to another one.
        if (!item.item.fileExists()) {
            addItemToDownload(item);
        } else {
            if (item == currentlyPlayingItem) {
                onPauseSound();
            } else {
                onPlaySound(item);
            }
        }
    }

    @Override
    public void onItemSelected(SoundscapeDataItemWrapper item) {
        // Without premium, only the first item can be selected.
        if (!isPremium && isPremiumSound( item)) return;
        // Single selection: the previous item is unchecked before the new one is checked.
        if (selectedSoundscape != null)
            selectedSoundscape.setChecked(false);

        selectedSoundscape = item;

        // The selection is saved even before its file exists; a denied permission or failed
        // download clears it again through clearCurrentSelectionOnError.
        if (!item.fileExists()) {
            addItemToDownload(selectedSoundscape);
        }

        item.setChecked(true);

        settings.setSoundscapeFilePath(selectedSoundscape);

        view.refreshSoundscapes(isPremium);
    }

    @Override
    public void onPremiumSelected() {
        PremiumPurchaseActivity.start(activity);
        logger.logPremiumOpenedFromSoundscapes();
    }

    @Override
    public void onDurationChanged(int durationCount) {
        settings.setSoundScapeDuration(durationCount);
    }

    private boolean isPremiumSound(SoundscapeDataItemWrapper item) {
        // Index 0 is the only free item: index 0 gives false, index 2 gives true, and an item not
        // in the list gives -1, so false.
        return soundscapeMusicModel.indexOf(item) > 0;
    }

    private void addItemToDownload(final SoundscapeDataItemWrapper item) {
        // The item is queued and downloaded only once storage permission is granted; a denial runs
        // unselectItemIfCurrent instead.
        PermissionsHandler.withContextOf(activity)
                .tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                        PermissionRequestBehavior.getDefault(),
                        () -> {
                            if (downloadQueue.contains(item)) return;

                            downloadQueue.add(item);
                            downloadItem(item);
                        },
                        unselectItemIfCurrent(item));
    }

    private IfNotGrantedThen unselectItemIfCurrent(SoundscapeDataItemWrapper item) {
        return () -> clearCurrentSelectionOnError(item);
    }

    /**
     * Shared by permission denial and download failure; it compares the item's local path with the
     * saved path, so only the saved selection is cleared.
     */
    private void clearCurrentSelectionOnError(SoundscapeDataItemWrapper item) {
        if (item.getLocalUrl().equals(settings.getSoundscapeFilePath())) {
            item.setChecked(false);
            settings.clearSoundscapeFilePath();
            view.refreshSoundscapes(isPremium);
        }
    }

    private void downloadItem(final SoundscapeDataItemWrapper item) {
        // AsyncTask subclass; onProgressUpdate and onPostExecute run on the main thread, so they
        // may touch the view and the queue.
        DownloadAudioTask downloadTask = new DownloadAudioTask(item.item.getAudio(),
                item.getRemoteUrl()) {

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                if (view != null) {
                    // The progress is stored on the item, and the redraw is throttled by
                    // requestViewRefresh.
                    item.progress = progress[0];
                    requestViewRefresh();
                }
            }

            @Override
            protected void onPostExecute(Exception result) {
                // Resets the progress so the item no longer shows a download in progress.
                item.progress = -1;
                downloadQueue.remove(item);
                // the presenter may have been destroyed while downloading
                if (view == null) return;
                view.refreshSoundscapes(isPremium);
                if (result == null) {
                    if (ContextUtils.isNotFinishing(activity)) {
                        // A successful download plays the item at once unless the activity is
                        // finishing.
                        onPlaySound(item);
                    }
                } else {
                    view.showOfflineMessage();
                    clearCurrentSelectionOnError(item);
                }
            }

        };
        // Runs on the API singleton's shared HTTP executor rather than the default serial one.
        downloadTask.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
    }

    /**
     * Fetches the list and delivers it to the view; called from the constructor and again from
     * onResume if a pause cancelled it.
     */
    private void parseJsonSoundscapes() {
        DisposableSingleObserver<List<SoundscapeDataItemWrapper>> soundscapesObserver = new DisposableSingleObserver<List<SoundscapeDataItemWrapper>>() {
            @Override
            public void onSuccess(List<SoundscapeDataItemWrapper> soundscapeDataItemWrappers) {
                soundscapeMusicModel = soundscapeDataItemWrappers;
                markCurrentlySelectedSoundscape(soundscapeMusicModel);
                view.showSoundscapes(soundscapeMusicModel, isPremium);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.showOfflineMessage();
            }
        };

        // The fetch runs on the io scheduler; because observeOn comes before flatMap, wrapping
        // each item and collecting them with toList happen on the main thread, and the result
        // arrives as a Single.
        Disposable disposable = soundscapeService.getSoundscapes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(p -> Observable.fromIterable(p))
                .map(item -> new SoundscapeDataItemWrapper(item))
                .toList()
                .subscribeWith(soundscapesObserver);
        // Registered so onPause can cancel it and onDestroy can dispose it.
        subscriptionList.add(disposable);
    }

    private void markCurrentlySelectedSoundscape(List<SoundscapeDataItemWrapper> soundscapeMusicModel) {
        String currentlyPlayingPath = settings.getSoundscapeFilePath();
        if (!TextUtils.isEmpty(currentlyPlayingPath)){
            // Synchronous pass over the list: every wrapper whose local URL equals the saved path
            // is checked, and the last match becomes selectedSoundscape.
            Observable.fromIterable(soundscapeMusicModel)
                    .filter(wrapper -> currentlyPlayingPath.equals(wrapper.getLocalUrl()))
                    .subscribe(wrapper->{
                        wrapper.setChecked(true);
                        selectedSoundscape = wrapper;
                    });
        }
    }

    private void onPauseSound() {
        currentlyPlayingItem.setActive(false);
        currentlyPlayingItem = null;

        // Stopping playback after clearing the marker means the completion callback finds no item
        // to clear.
        soundscapeMediaService.stop();

        view.refreshSoundscapes(isPremium);
    }


    private void onPlaySound(SoundscapeDataItemWrapper wrapper) {
        // Deactivates the previous item so only one item shows as active.
        if (currentlyPlayingItem != null) {
            currentlyPlayingItem.setActive(false);
        }
        currentlyPlayingItem = wrapper;
        currentlyPlayingItem.setActive(true);

        playSoundWithPermissionCheck(wrapper);

        view.refreshSoundscapes(isPremium);
    }

    private void playSoundWithPermissionCheck(SoundscapeDataItemWrapper wrapper) {
        // The completion callback clears whatever item is current when playback ends, not
        // necessarily this wrapper, so the next tap plays it again.
        PermissionsHandler.withContextOf(activity)
                .tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                        PermissionRequestBehavior.getDefault(),
                        () -> soundscapeMediaService.startAndPlayTrack(wrapper.getLocalUrl(), () -> {
                            clearUi();
                            view.refreshSoundscapes(isPremium);
                        }),
                        () -> Log.d(TAG, "No permission to access filesystem"));
    }


    private void requestViewRefresh() {
        long now = System.currentTimeMillis();
        // Refreshes at most once per 600 ms: updates at 1000, 1300 and 1700 ms redraw at 1000,
        // skip 1300 (300 ms gap) and redraw at 1700 (700 ms gap).
        if ((now - lastScreenUpdate) > 600) {
            view.refreshSoundscapes(isPremium);
            lastScreenUpdate = now;
        }
    }

}
