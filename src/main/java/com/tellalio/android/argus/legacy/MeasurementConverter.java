/*
 * Turns one legacy queue entry, a JSON object stored as text, into a heart rate check-in. handle
 * parses the JSON and copies its heart rate, remote id, timestamp and note into a value holder. It
 * also decodes the first attachment's file field into readings, then builds the CheckIn that
 * getCheckIn returns. Tags are split out of the note, and the default session's user id is added
 * when one is known. An instance keeps the result of its last handle call, and
 * LegacyValueConverters creates a new converter for each entry.
 */
package com.tellalio.android.argus.legacy;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tellalio.android.argus.TagExtractor;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements {@link LegacyValueConverter} to transform legacy
 * measurements into domain {@link com.tellalio.android.argus.api.model.CheckIn CheckIn's}.
 */
public class MeasurementConverter extends LegacyValueConverter
{
    private static final String LOG_TAG = MeasurementConverter.class.getSimpleName();

    private final ObjectMapper mMapper;
    private final MeasurementDecoder mDecoder;
    private CheckIn mCheckIn;

    public MeasurementConverter()
    {
        mMapper = ObjectMapperProvider.getSharedJsonInstance();
        mDecoder = new MeasurementDecoder();
    }

    @Override
    public boolean handles(String key)
    {
        // String.matches must match the whole key, and the dot matches any character. So "queue.7"
        // and "queue_12" match, while "queue." does not.
        return key.matches("queue.[0-9]+$");
    }

    @Override
    public void handle(String value)
    {
        JsonNode jsonNode = parseJson(value);
        if (jsonNode == null)
        {
            // Unparsable text leaves mCheckIn as it was. For a new converter that is null, so no
            // check-in is produced.
            return;
        }

        LegacyDatabaseValues legacyDbValues = parseData(jsonNode);

        JsonNode attachmentsNode = jsonNode.get(NodeNames.ATTACHMENTS);
        if (attachmentsNode != null && attachmentsNode.size() > 0)
        {
            // Only the first attachment is read, and its file node is passed in its JSON text
            // form.
            JsonNode fileNode = attachmentsNode.get(0).get(NodeNames.FILE);
            if (fileNode != null)
            {
                String fileNodeContents = fileNode.toString();
                legacyDbValues.readings = mDecoder.decode(fileNodeContents);
            }
        }

        setCheckIn(legacyDbValues);
    }

    @Nullable
    public CheckIn getCheckIn()
    {
        return mCheckIn;
    }

    private void setCheckIn(LegacyDatabaseValues values)
    {
        this.mCheckIn = createCheckin(values);
    }

    private JsonNode parseJson(String value)
    {
        JsonNode node = null;
        try
        {
            node = mMapper.readTree(value);
        }
        catch (IOException e)
        {
            String exceptionMsg = "Exception while parsing Json with value \"%s\" - isn't legacy database corrupted?";
            exceptionMsg = String.format(exceptionMsg, value);
            Log.e(LOG_TAG, exceptionMsg, e);
        }

        return node;
    }

    private LegacyDatabaseValues parseData(JsonNode jsonNode)
    {
        LegacyDatabaseValues values = new LegacyDatabaseValues();
        // A missing field makes get return null, and the call then throws out of handle into the
        // upgrade's catch. toString keeps JSON quoting, so a text type "heartrate" is stored with
        // its quotes.
        values.type = jsonNode.get(NodeNames.TYPE).toString();
        values.heartRate = jsonNode.get(NodeNames.VALUE).asInt();
        values.remoteId = jsonNode.get(NodeNames.REMOTE_ID).asText();
        values.timestamp = jsonNode.get(NodeNames.TIMESTAMP).asLong();

        JsonNode noteNode = jsonNode.get(NodeNames.NOTE);
        // The note is optional. Without it, noteWithTags stays null and is passed as null to the
        // tag extractor.
        if (noteNode != null)
        {
            values.noteWithTags = noteNode.asText();
        }

        return values;
    }

    private CheckIn createCheckin(final LegacyDatabaseValues legacyDatabaseValues)
    {
        // Double-brace initialization builds an anonymous HashMap subclass with the fixed fields.
        // The type is always "heartrate", whatever the entry's type field says.
        Map<String, Object> primaryValues = new HashMap<String, Object>()
        {{
            put("client_id", "si.modula.android.instantheartratf");
            put("timestamp", legacyDatabaseValues.timestamp);
            put("remoteid", legacyDatabaseValues.remoteId);
            // The timezone is derived from the timestamp through DateUtils, not read from the
            // entry.
            put("timezone", DateUtils.getTimezoneOffset(legacyDatabaseValues.timestamp));
            put("version", 1);
            put("deleted", false);
            put("value", legacyDatabaseValues.heartRate);
            put("type", "heartrate");
        }};

        TagExtractor extractor = new TagExtractor();
        TagExtractor.Result extractionResult = extractor.extractTags(legacyDatabaseValues.noteWithTags);

        primaryValues.put("note", extractionResult.withoutTags);
        primaryValues.put("tags", extractionResult.tags);

        Session session = SessionController.getDefaultSession();
        // user_id is set only for a default session with a non-empty user id. A session created by
        // TokenConverter has an empty one, so it adds nothing.
        if (session != null && !TextUtils.isEmpty(session.getUserId()))
        {
            primaryValues.put("user_id", session.getUserId());
        }

        Map<String, Object> additionalValues = new HashMap<String, Object>();

        CheckIn checkIn = new CheckIn(primaryValues, additionalValues);

        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn);

        return checkIn;
    }

    /**
     * Plain holder for one entry's fields; readings is filled only when an attachment file node
     * exists.
     */
    static class LegacyDatabaseValues
    {
        String type;
        int heartRate;
        String remoteId;
        long timestamp;
        String noteWithTags;
        List<Long> readings;
    }

    private static class NodeNames
    {
        final static String TYPE = "type";
        final static String VALUE = "value";
        final static String REMOTE_ID = "remoteid";
        final static String NOTE = "note";
        final static String TIMESTAMP = "timestamp";
        final static String ATTACHMENTS = "attachments";
        final static String FILE = "file";
    }
}
