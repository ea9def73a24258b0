/*
 * Binds each SoundscapeDataItemWrapper of a caller's list to one row: a title, a status text and a
 * radio button. Taps go to the activity's AdapterListener. Position 0 is always open. For a
 * non-premium user every later row is locked: its radio is disabled and a row tap calls
 * onCrownClicked instead of onItemClick. Instances come only from Builder, which must be given the
 * list, context and listener before the list view asks for rows.
 */
package com.tellalio.android.sleeptime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.activity.SleepTimeSoundscapesActivity;

import java.util.List;

/**
 * The soundscape rows: a tap plays or stops one (downloading it first), the radio button chooses
 * it. The first soundscape is free; for an unpaid user the others carry the premium crown and a
 * tap on them leads to premium.
 */
public class SoundscapeAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so changes to the wrappers' progress or checked flags
     * show at the next redraw.
     */
    private final List<SoundscapeDataItemWrapper> mMusicModel;
    private final Context mContext;
    private final SleepTimeSoundscapesActivity.AdapterListener mListener;
    private boolean mIsPremium;

    private SoundscapeAdapter(Builder builder) {
        mMusicModel = builder.mMusicModel;
        mContext = builder.mContext;
        mListener = builder.mListener;
        mIsPremium = builder.mIsPremium;
    }

    /**
     * Affects only rows bound afterwards, so the list must be redrawn (for example with
     * notifyDataSetChanged) for the crowns to change.
     */
    public void setPremium(boolean isPremium) {
        mIsPremium = isPremium;
    }

    @Override
    public int getCount() {
        return mMusicModel.size();
    }

    @Override
    public SoundscapeDataItemWrapper getItem(int position) {
        return mMusicModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous position's text, checked state and listeners,
        // which is why every one of them is set again below.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.st_soundscape_item, parent, false);
        final SoundscapeDataItemWrapper model = getItem(position);
        // For example, without premium position 0 is unlocked and positions 1 and up are locked;
        // with premium nothing is locked.
        final boolean locked = !mIsPremium && position > 0;

        ((TextView) row.findViewById(R.id.soundscape_title)).setText(model.item.getTitle());
        final TextView state = row.findViewById(R.id.soundscape_state);
        // Priority order: locked first, then a running download (progress 0 and up; a negative
        // value skips this branch), then playing, then play or download depending on whether the
        // file is on disk.
        if (locked) {
            state.setText(R.string.soundscape_premium);
        } else if (model.progress >= 0) {
            state.setText(mContext.getString(R.string.soundscape_progress, model.progress));
        } else if (model.isActive()) {
            state.setText(R.string.soundscape_stop);
        } else {
            state.setText(model.fileExists() ? R.string.soundscape_play : R.string.soundscape_download);
        }

        final RadioButton choose = row.findViewById(R.id.soundscape_choose);
        choose.setChecked(model.isChecked());
        // A locked row still shows its stored checked state but cannot be chosen.
        choose.setEnabled(!locked);
        choose.setOnClickListener(view -> mListener.onItemChoosen(model));
        row.setOnClickListener(view -> {
            if (locked) {
                mListener.onCrownClicked();
            } else {
                mListener.onItemClick(model);
            }
        });
        return row;
    }

    public static class Builder {
        private List<SoundscapeDataItemWrapper> mMusicModel;
        private Context mContext;
        private SleepTimeSoundscapesActivity.AdapterListener mListener;
        private boolean mIsPremium;

        public Builder setMusicModel(List<SoundscapeDataItemWrapper> musicModel) {
            mMusicModel = musicModel;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setIsPremium(boolean isPremium) {
            mIsPremium = isPremium;
            return this;
        }

        public Builder setListener(SleepTimeSoundscapesActivity.AdapterListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Fields that were never set stay null; a missing list or listener fails with
         * NullPointerException at getCount or at the first tap.
         */
        public SoundscapeAdapter build() {
            return new SoundscapeAdapter(this);
        }
    }
}
