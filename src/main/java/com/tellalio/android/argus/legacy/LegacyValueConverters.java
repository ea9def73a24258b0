package com.tellalio.android.argus.legacy;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.HeartRateMeasurementController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements usage of {@link LegacyValueConverter} for reading legacy key/value entries and converting
 * them to domain objects, which are written to a file and synchronized on {@link #flush()}.
 */
class LegacyValueConverters
{
    private static final String LOG_TAG = LegacyValueConverters.class.getSimpleName();

    /**
     * Shared across entries, so a later token entry overwrites the session token set by an earlier
     * one.
     */
    private final TokenConverter mTokenConverter;
    private final Map<Long, CheckIn> mCheckIns;
    private final Context mContext;

    public LegacyValueConverters(Context context)
    {
        mContext = context;
        mTokenConverter = new TokenConverter();
        mCheckIns = new HashMap<Long, CheckIn>();
    }

    /**
     * Each entry is offered to both converters. An entry whose key neither converter handles is
     * dropped without a log.
     */
    public void handle(String key, String value)
    {
        handleAsTokenEntry(key, value);
        handleAsMeasurementEntry(key, value);
    }

    public void flush()
    {
        if (mCheckIns.isEmpty())
        {
            // No need to save if there are no checkins.
            return;
        }

        ContextWrapper tmpContext = new ContextWrapper(mContext);
        HeartRateMeasurementController measurementController = new HeartRateMeasurementController(tmpContext);
        for (CheckIn checkin : mCheckIns.values())
        {
            measurementController.handleHeartRateMeasurement(checkin);
        }

        // Check-ins go to the file in HashMap order, which is unspecified and not by timestamp.
        ICheckIn[] checkInArray = mCheckIns.values().toArray(new ICheckIn[mCheckIns.size()]);
        Uri checkInsFileUri = CheckInsSyncService.writeCheckInsToFile(checkInArray);
        // When writing the file gives no URI, synchronization is skipped and the cached check-ins
        // are not written anywhere else.
        if (checkInsFileUri != null)
        {
            measurementController.synchronizeMeasurement(checkInsFileUri);
        }
    }

    /**
     * Each row of the legacy sleep table becomes a sleep report check-in. A null cursor (no such
     * table) adds none.
     */
    public void handleSleepRecords(Cursor cursor)
    {
        if (cursor == null)
        {
            return;
        }
        final ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        try
        {
            while (cursor.moveToNext())
            {
                Measurement measurement = new Measurement();
                TableMeasurement.populateMeasurement(cursor, measurement);
                add(mapper.convertValue(measurement.toObjectNode(mapper), CheckIn.class));
            }
        }
        finally
        {
            cursor.close();
        }
    }

    private void handleAsTokenEntry(String key, String value)
    {
        if (mTokenConverter.handles(key))
        {
            mTokenConverter.handle(value);
        }
    }

    private void handleAsMeasurementEntry(String key, String value)
    {
        // A fresh converter per entry, so a check-in from an earlier entry is never added again
        // when this value fails to parse.
        MeasurementConverter measurementConverter = new MeasurementConverter();
        if (measurementConverter.handles(key))
        {
            measurementConverter.handle(value);
            CheckIn convertedCheckIn = measurementConverter.getCheckIn();
            if (convertedCheckIn != null)
            {
                add(convertedCheckIn);
            }
        }
    }

    /**
     * Caches {@link CheckIn check-ins} by timestamp until {@link #flush()}; a later check-in with the same
     * timestamp replaces the earlier one.
     */
    private void add(CheckIn checkIn)
    {
        mCheckIns.put(checkIn.getTimeStamp(), checkIn);
    }
}
