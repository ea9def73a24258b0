package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;

/**
 * Turns a heart-rate measurement into a heart-rate check-in and hands it to
 * {@link CheckInsSyncService}, which stores and syncs it.
 */
public class HeartRateMeasurementController {

    /** Told when a measurement's check-in has been handed on. */
    public interface OnCompleteListener {
        void onComplete(boolean showRater, CheckIn checkIn);
    }

    @Nullable
    public OnCompleteListener completeListener;

    private final Context mContext;
    private final String mNote;
    private final long[] mHeartBeats;

    public HeartRateMeasurementController(Context context) {
        this(context, null, null);
    }

    /**
     * @param note       the check-in's note, or null
     * @param heartBeats the times (epoch ms) of the beats the measurement found, or null; kept with
     *                   the check-in as "beats"
     */
    public HeartRateMeasurementController(Context context, @Nullable String note, @Nullable long[] heartBeats) {
        mContext = context;
        mNote = note;
        mHeartBeats = heartBeats;
    }

    public void handleHeartRateMeasurement(int heartRate) {
        handleHeartRateMeasurement(heartRate, false);
    }

    /** Saves a heart-rate check-in of now, then tells {@link #completeListener}. */
    public void handleHeartRateMeasurement(int heartRate, boolean showRater) {
        CheckIn checkIn = new CheckIn("heartrate");
        checkIn.setValue(heartRate);
        if (mNote != null) {
            checkIn.put("note", mNote);
        }
        if (mHeartBeats != null) {
            checkIn.getAdditionalValues().put("beats", mHeartBeats);
        }
        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn);
        handleHeartRateMeasurement(checkIn);
        if (completeListener != null) {
            completeListener.onComplete(showRater, checkIn);
        }
    }

    /** Stores the check-in and syncs it. */
    public void handleHeartRateMeasurement(CheckIn checkIn) {
        mContext.startService(newInsertIntent().putExtra("CHECK IN", checkIn));
    }

    /** Stores and syncs the check-ins of a file from {@link CheckInsSyncService#writeCheckInsToFile}. */
    public void synchronizeMeasurement(Uri checkInsFileUri) {
        mContext.startService(newInsertIntent().setData(checkInsFileUri));
    }

    private Intent newInsertIntent() {
        return new Intent(mContext, CheckInsSyncService.class).putExtra("ACTION TYPE", "INSERT");
    }
}
