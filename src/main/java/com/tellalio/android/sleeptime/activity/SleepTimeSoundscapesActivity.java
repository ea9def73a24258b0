/*
 * Lets the user browse soundscapes and set a start-with-alarm switch, a duration and a volume,
 * forwarding each action to a SoundscapesPresenter. The presenter pushes data back through the
 * SoundscapesView methods. onCreate builds the list, with the switch in its header and the
 * duration and volume controls in its footer, wires the listeners and then creates the presenter.
 * onResume and onPause are passed on to the presenter, and the soundscape adapter exists only
 * after the presenter calls showSoundscapes.
 */
package com.tellalio.android.sleeptime.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.adapter.SoundscapeAdapter;
import com.tellalio.android.sleeptime.presenter.SoundscapesPresenter;
import com.tellalio.android.sleeptime.presenter.SoundscapesPresenterImpl;
import com.tellalio.android.sleeptime.util.OnTouchEventEmitter;
import com.tellalio.android.sleeptime.view.SoundscapesView;

import java.util.List;

/**
 * Activity for picking audio options (soundscapes)
 */
public class SleepTimeSoundscapesActivity extends AppCompatActivity implements SoundscapesView {

    @BindView(R.id.listview)
    protected ListView mListView;
    @BindView(R.id.activity_with_fragment_arrow)
    protected CenteredCustomFontView arrow;
    /**
     * Null until showSoundscapes runs, which is why refreshSoundscapes checks it before use.
     */
    private SoundscapeAdapter mSoundscapeAdapter;
    private SoundscapesPresenter presenter;
    private SwitchCompat startAlarm;
    private TextView duration;
    private SeekBar volume;
    private OnTouchEventEmitter plusListener;
    private OnTouchEventEmitter minusListener;
    private View plus;
    private View minus;
    private View listHeader;
    private View listFooter;

    /**
     * Bridges adapter events to the presenter: a click asks for a preview, choosing an item
     * selects it, and the crown goes to onPremiumSelected.
     */
    private AdapterListener mAdpaterListener = new AdapterListener() {
        @Override
        public void onItemClick(SoundscapeDataItemWrapper model) {
            presenter.onItemPreviewRequested(model);

        }

        @Override
        public void onItemChoosen(SoundscapeDataItemWrapper model) {
            presenter.onItemSelected(model);
        }

        @Override
        public void onCrownClicked() {
            presenter.onPremiumSelected();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeptime_soundscapes);
        ButterKnife.bind(this);

        // Must run first, because it looks up the switch, duration, plus, minus and volume views
        // that the later setup steps use. Those listeners are attached before the presenter exists
        // and read the presenter field only when they fire.
        setupListView();
        setupStartSwitch();
        setupInfoButton();
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(view -> {
            onBackPressed();
        });

        setupDurationPicker();
        // This activity is passed for both constructor arguments.
        presenter = new SoundscapesPresenterImpl(this,this);

        setupVolumePicker();

    }

    /**
     * Plus and minus each step the number in the duration text by one, kept within 1 to 600. At
     * 600, a plus gives 601 and Math.min brings it back to 600; at 1, a minus gives 0 and Math.max
     * lifts it to 1. The steps only change the text; the presenter hears the value when an emitter
     * runs onFinish, which parses the text again. Integer.parseInt needs the text to hold a whole
     * number, as setDuration writes it.
     */
    private void setupDurationPicker() {

        Runnable onPlus = () -> {
            int tempValue = Integer.parseInt(duration.getText().toString());
            tempValue++;
            tempValue = Math.min(600, tempValue);
            duration.setText(String.valueOf(tempValue));
        };

        Runnable onMinus = () -> {
            int tempValue = Integer.parseInt(duration.getText().toString());
            tempValue--;
            tempValue = Math.max(1, tempValue);
            duration.setText(String.valueOf(tempValue));
        };
        Runnable onFinish = () -> {
            presenter.onDurationChanged(Integer.parseInt(duration.getText().toString()));
        };

        plusListener = new OnTouchEventEmitter(onPlus, onFinish,this);
        minusListener = new OnTouchEventEmitter(onMinus, onFinish,this);
        plus.setOnTouchListener(plusListener);
        minus.setOnTouchListener(minusListener);
    }

    private void setupStartSwitch() {
        startAlarm.setOnClickListener(view -> {
            // Runs after the click has toggled the switch, so isChecked gives the new state.
            presenter.onStartWhenAlarmSetChanged(startAlarm.isChecked());
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void setupVolumePicker() {
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);
        Drawable thumb = tintDrawableHelper.getProgressThumbDrawable(null, null, null, R.drawable.progress_bar_thumb_mask);
        volume.setThumb(thumb);

        Drawable track = tintDrawableHelper.getProgressTrackDrawable(null, null, null, R.drawable.progress_bar_track_mask_background, R.drawable.progress_bar_track_mask_foreground);
        volume.setProgressDrawable(track);

        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The fromUser flag is not checked, so progress set by setVolume also reaches the
                // presenter.
                presenter.onVolumeChanged(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupInfoButton() {
        ImageView infoBtn = findViewById(R.id.image_button_info);
        infoBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this, SoundscapeInfo.class);
            startActivity(intent);
        });
    }

    @Override
    public void setStartWhenAlarmSet(boolean b) {
        // setChecked fires no click listener, so this does not call back into the presenter.
        startAlarm.setChecked(b);

    }

    @Override
    public void showOfflineMessage() {
        if (ContextUtils.isNotFinishing(SleepTimeSoundscapesActivity.this)) {
            DialogUtils.showAlertDialog(getString(R.string.message_no_internet_title),
                    getString(R.string.message_no_internet_generic),
                    SleepTimeSoundscapesActivity.this);
        }
    }

    private void setupListView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent because addHeaderView and addFooterView attach these views to
        // the list.
        listHeader = layoutInflater.inflate(R.layout.st_listview_headerview, null);
        listFooter = layoutInflater.inflate(R.layout.st_listview_footerview, null);

        mListView.addHeaderView(listHeader);
        mListView.addFooterView(listFooter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        minus = listFooter.findViewById(R.id.minus);
        plus = listFooter.findViewById(R.id.plus);
        duration = listFooter.findViewById(R.id.duration);
        startAlarm = listHeader.findViewById(R.id.switch_compat);
        volume = listFooter.findViewById(R.id.settings_volume);

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions count the header and footer, so the item comes from the list itself;
                // the header and footer are no soundscapes.
                Object soundscapeDataItemWrapper = adapterView.getItemAtPosition(i);
                if (soundscapeDataItemWrapper instanceof SoundscapeDataItemWrapper) {
                    presenter.onItemSelected((SoundscapeDataItemWrapper) soundscapeDataItemWrapper);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the touch listeners drops the views' references to the emitters, which were
        // given this activity.
        plus.setOnTouchListener(null);
        minus.setOnTouchListener(null);
    }

    @Override
    public void refreshSoundscapes(boolean latestSubscriptionStatus) {
        // Does nothing while no list has been shown or when ContextUtils.isNotFinishing rejects
        // this activity; otherwise it updates the premium flag and redraws the rows.
        if (ContextUtils.isNotFinishing(this) && mSoundscapeAdapter != null) {
            mSoundscapeAdapter.setPremium(latestSubscriptionStatus);
            mSoundscapeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSoundscapes(List<SoundscapeDataItemWrapper> musicModels, boolean isPremiumUser) {
        // Each call builds a new adapter, replacing the list contents while keeping the same
        // AdapterListener.
        mSoundscapeAdapter = new SoundscapeAdapter.Builder()
                .setMusicModel(musicModels)
                .setContext(this)
                .setIsPremium(isPremiumUser)
                .setListener(mAdpaterListener)
                .build();
        mListView.setAdapter(mSoundscapeAdapter);
    }

    @Override
    public void setDuration(int durationLenght) {
        Log.d("DurationLength " + durationLenght);
        duration.setText(String.valueOf(durationLenght));
    }

    @Override
    public void setVolume(float volumeValue) {
        // Scales by 100 and truncates, so 0.257 gives 25.7, which is stored as 25.
        volume.setProgress((int) (volumeValue * 100));
    }

    /**
     * The contract handed to the adapter in showSoundscapes; this activity's implementation maps
     * each event to exactly one presenter call.
     */
    public interface AdapterListener {
        void onItemClick(SoundscapeDataItemWrapper model);

        void onItemChoosen(SoundscapeDataItemWrapper model);

        void onCrownClicked();
    }

}
