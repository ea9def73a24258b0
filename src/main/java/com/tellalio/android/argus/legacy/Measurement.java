/*
 * Holds one row of the legacy sleep measurement table and turns it into the JSON object of a
 * "sleepreport" check-in. TableMeasurement fills the fields through the package-private setters.
 * toObjectNode then writes the top-level fields and a nested sleep report. For sleeps of at least
 * 30 minutes with stored data points, it also adds a normalized chart and phase statistics from
 * the sleep time processor. The stored report text is parsed into data points lazily and cached.
 * Exceptions are caught at several levels, so a failure drops the fields of that level while what
 * was built before it is still returned.
 */
package com.tellalio.android.argus.legacy;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataPoint;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataProcessor;
import com.tellalio.android.sleeptime.algorithm.SleepTimePhases;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

class Measurement {

    public static final String LOG_TAG = "Measurement";

	private long dateCreated=0;
	private long start=0;
	private long sleepTime=0;
	private long timezone=0;
    /**
     * Stays -1 until set, so an unpopulated measurement yields a remote id ending in
     * "_legacy_id_-1".
     */
    private int id=-1;
    private String note="";
    private String report="";

    /**
     * Parsed form of report, filled on the first call to getProcessedReport.
     */
    private SleepTimeDataPoint[] processedDataPoints;

    /**
     * 5 * 60 * 1000 = 300000 milliseconds.
     */
    public static final int MIN_STORE_LEN = 5 * 60 * 1000; //5m

    private int quality = 0;

    //phases threshold levels
    public static final float PHASE_LIGHT_TRESHOLD = 0.4f;
    public static final float PHASE_WAKE_TRESHOLD = 0.9f;

    //alarm data
    private long riseTime=0;
    private long alarmSet=0;
    private long alarmRing=0;
    private int snoozeCount=0;

    void setId(int _id) {
        this.id = _id;
    }

    public int getId() {
        return id;
    }

    void setNote(String _note) {
        this.note = _note;
    }

    public String getNote() {
        return note;
    }

    void setReport(String _report) {
        this.report = _report;
    }

    /**
     * Parses the report JSON into an array of data points on the first call and caches it. If
     * parsing throws an IOException, the error is logged, null is returned and the next call tries
     * again.
     */
    public SleepTimeDataPoint[] getProcessedReport() {
        if(processedDataPoints == null)
        {
            try
            {
                final ObjectMapper mapperInstance = ObjectMapperProvider.getSharedJsonInstance();
                processedDataPoints = mapperInstance.readValue(this.report, SleepTimeDataPoint[].class);
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, "Could not extract data points!", e);
            }
        }
        return processedDataPoints;
    }

    void setQuality(int _quality) {
        this.quality = _quality;
    }

    public int getQuality() {
        return quality;
    }
    void setDateCreated(long _created) {
        this.dateCreated = _created;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    void setStart(long _start)
    {
        this.start = _start;
    }

    public long getStart() {
        return start;
    }

    void setSleepTime(long _sleepTime)
    {
        this.sleepTime = _sleepTime;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    void setTimezone(long _timeZone)
    {
        this.timezone = _timeZone;
    }

    public long getTimezone() {
        return timezone;
    }


    void setSnoozeCount(int _snoozeCount) {
        this.snoozeCount = _snoozeCount;
    }

    public int getSnoozeCount() {
        return snoozeCount;
    }

    void setAlarmRing(long _alarmRing) {
        this.alarmRing = _alarmRing;
    }

    public long getAlarmRing() {
        return alarmRing;
    }

    void setAlarmSet(long _alarmSet) {
        this.alarmSet = _alarmSet;
    }

    public long getAlarmSet() {
        return alarmSet;
    }
    void setRiseTime(long _riseTime) {
        this.riseTime = _riseTime;
    }

    public long getRiseTime() {
        return riseTime;
    }
    /**
     * Builds a new JSON node on each call. The measurement is left unchanged apart from the cached
     * data points.
     */
    public ObjectNode toObjectNode(final ObjectMapper mapper)
    {
        return toJson(mapper, this);
    }

    private static ObjectNode toJson(final ObjectMapper mapper, final Measurement measurement)
    {
        ObjectNode namedValues = mapper.createObjectNode();
        try
        {
            // The remote id is the device-specific prefix, then "_legacy_id_", then the row id;
            // for example, id 42 gives prefix + "_legacy_id_42".
            namedValues.put("remoteid", Measurement.getMeasurementRemoteId(measurement));
            namedValues.put("privacy", 4);
            namedValues.put("type", "sleepreport");
            // The check-in timestamp is the row's created time, not its start time.
            namedValues.put("timestamp", measurement.getDateCreated());

            namedValues.put("legacy", true);
            namedValues.put("version", 1);
            namedValues.put("live", false);
            // stored offset is in milliseconds, sent in hours
            double timezone = measurement.getTimezone() / 3600000.0;
            namedValues.put("timezone", timezone);
            namedValues.put("client_id", "si.modula.android.instantheartratf");
            namedValues.put("note", measurement.getNote());

            //Sleep report and chart properties follow:
            Measurement.buildSleepReportAndChartsNestedJsonObjects(mapper, namedValues, measurement);
        }
        catch(Exception e)
        {
            // The exception is printed, and the node is returned with whatever fields were put
            // before it.
            e.printStackTrace();
        }

        return namedValues;
    }

    private static String getMeasurementRemoteId(final Measurement measurement) {
        final String remoteIdPrefix = APIObjectUtils.getDeviceSpecificRemoteIdPrefix();
        return remoteIdPrefix + "_legacy_id_" + String.valueOf(measurement.getId());
    }

    private static void buildSleepReportAndChartsNestedJsonObjects(final ObjectMapper mapper, final ObjectNode checkIn,
                                                            final Measurement measurement) {
        // sleepReport collects the nested report; charts holds at most one chart.
        final ObjectNode sleepReport = mapper.createObjectNode();
        final ArrayNode charts = mapper.createArrayNode();

        try
        {
            // Start and rise time are written both at the top level of the check-in and inside the
            // report.
            checkIn.put("start", measurement.getStart());
            sleepReport.put("start", measurement.getStart());
            checkIn.put("end", measurement.getRiseTime());
            sleepReport.put("end", measurement.getRiseTime());
            sleepReport.put("alarmTime", measurement.getAlarmSet());
            sleepReport.put("firstAlarmRingTime", measurement.getAlarmRing());
            long sleepTime = measurement.getSleepTime();
            // Milliseconds become seconds as a double; for example, 27000000 ms gives 27000.0.
            double sleepTimeInSecs = sleepTime / 1000.0;
            sleepReport.put("duration", sleepTimeInSecs);
            checkIn.put("duration", sleepTimeInSecs);
            sleepReport.put("quality", measurement.getQuality());
            sleepReport.put("snoozeCount", measurement.getSnoozeCount());

            SleepTimeDataPoint[] rawReport = null;
            SleepTimeDataPoint[] normalizedReport = null;
            SleepTimePhases sleepTimePhases = null;
            rawReport = measurement.getProcessedReport();

            // Normalization runs only when data points exist and the sleep lasted at least 1800000
            // ms. A sleep of 1799999 ms keeps the plain report, with no chart and no phase fields.
            SleepTimeDataProcessor dataProcessor = new SleepTimeDataProcessor();

            // charts and phases only for sleeps of at least 30 minutes
            if (rawReport != null && rawReport.length > 0 && sleepTime >= 1800000L)
            {
                //normalize data before sending
                normalizedReport = dataProcessor.normalize(
                        measurement.getStart(),
                        measurement.getRiseTime(),
                        rawReport
                );
            }

            // Phases are computed from the same normalized points the chart shows, and before the
            // chart is built, so a chart failure below does not lose them.
            if (normalizedReport != null && normalizedReport.length > 0)
            {
                //get phases from normalized data
                sleepTimePhases = dataProcessor.countSleepTimePhases(
                        measurement.getStart(),
                        measurement.getRiseTime(),
                        normalizedReport
                );
                ObjectNode singleChart = mapper.createObjectNode();
                try
                {
                    // The y range is fixed at 0 to 1. The x range spans the first and last
                    // normalized timestamps.
                    singleChart.put("miny", 0.0);
                    singleChart.put("maxy", 1.0);
                    singleChart.put("minx", normalizedReport[0].getTimestamp());
                    singleChart.put("maxx", normalizedReport[normalizedReport.length - 1].getTimestamp());

                    ArrayNode dataArrX = mapper.createArrayNode();
                    ArrayNode dataArrY = mapper.createArrayNode();

                    for (SleepTimeDataPoint normalizedDataPoint : normalizedReport)
                    {

                        // X values are timestamps cast to double and are paired by index with the
                        // y values.
                        dataArrX.add((double)
                                normalizedDataPoint.getTimestamp()
                        );
                        dataArrY.add(normalizedDataPoint.getValue());
                    }

                    singleChart.replace("x", dataArrX);
                    singleChart.replace("y", dataArrY);

                    charts.add(singleChart);
                }
                catch (Exception e)
                {
                    Log.e(
                            LOG_TAG, "getCharts - error processing charts",
                            e
                    );
                }
            }

            if (sleepTimePhases != null)
            {
                try
                {
                    // Replaces the quality read from the table with the sum of the deep and light
                    // percentages; for example, 40 and 35 give 75.
                    float phasesQuality = sleepTimePhases.getDeepPercentage() + sleepTimePhases.getLightPercentage();
                    sleepReport.put("quality", phasesQuality);
                    sleepReport.put("efficiency", sleepTimePhases.getEfficiency());
                    sleepReport.put("deepDuration", sleepTimePhases.getDeepDuration());
                    sleepReport.put("lightDuration", sleepTimePhases.getLightDuration());
                    sleepReport.put("awakeDuration", sleepTimePhases.getAwakeDuration());

                    // The check-in's value is the efficiency, and it is set only when phases were
                    // computed.
                    checkIn.put("value", sleepTimePhases.getEfficiency());
                }
                catch (Exception e)
                {
                    Log.e(
                            LOG_TAG, "getSleepReport - error generating report",
                            e
                    );

                }
            }

            if (sleepReport.size() > 0)
            {
                // replace puts the nested report under "sleepreport", overwriting any earlier
                // entry with that name.
                checkIn.replace("sleepreport", sleepReport);
            }

            if (charts != null && charts.size() > 0)
            {
                checkIn.replace("charts", charts);
            }

        }
        catch (Exception ex)
        {
            // A failure here skips attaching the sleep report and charts. Top-level fields already
            // put on the check-in remain.
            Log.e(LOG_TAG, "setSleepReportAndCharts - error retrieving legacy data!", ex);
        }
    }
} // Measurement
