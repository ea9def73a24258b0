/*
 * Decodes a Base64 attachment into a list of longs. The list starts with an 8-byte little-endian
 * timestamp, followed by pairs of 4-byte values read from offset 9 on a 9-byte stride. Each chunk
 * is read after reversing its bytes.
 */
package com.tellalio.android.argus.legacy;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MeasurementDecoder
{
    private static final int CHUNK_SIZE = 8;

    List<Long> decode(String value)
    {
        List<Long> readings = new ArrayList<Long>();
        byte[] binary = Base64.decode(value, Base64.NO_WRAP);
        long initialTimestamp = readInitialTimestamp(binary);
        readings.add(initialTimestamp);
        List<Long> entries = readRemainingReadings(binary);
        readings.addAll(entries);
        return readings;
    }

    private List<Long> readRemainingReadings(byte[] binary)
    {
        List<Long> readings = new ArrayList<Long>();

        int HEURISTIC_CHUNK_SIZE = CHUNK_SIZE + 1; // The first chunk is the initial timestamp chunk + 1 byte.
        int previousReadingIndex = HEURISTIC_CHUNK_SIZE;
        // For 27 bytes, chunks start at 9 and 18 and the loop stops at 27, giving four values. The
        // byte after each chunk is skipped.
        for (; previousReadingIndex + CHUNK_SIZE <= binary.length; previousReadingIndex += HEURISTIC_CHUNK_SIZE)
        {
            byte[] chunk = Arrays.copyOfRange(binary, previousReadingIndex, previousReadingIndex + CHUNK_SIZE);
            ByteBuffer valueAndDelta = wrap(chunk);
            // Because the whole 8-byte chunk is reversed, value comes from its last four bytes and
            // delta from its first four, each read little-endian.
            long value = valueAndDelta.getInt();
            long delta = valueAndDelta.getInt();
            readings.add(value);
            readings.add(delta);
        }

        return readings;
    }

    private long readInitialTimestamp(byte[] binary)
    {
        // copyOfRange pads with zeros when fewer than 8 bytes exist.
        byte[] firstReadingBytes = Arrays.copyOfRange(binary, 0, CHUNK_SIZE); // 8 bytes for timestamp.
        ByteBuffer initialTimestampBytes = wrap(firstReadingBytes);
        return initialTimestampBytes.getLong();
    }

    private ByteBuffer wrap(byte[] data)
    {
        byte[] buff = reverted(data);
        return ByteBuffer.wrap(buff);
    }

    private byte[] reverted(byte[] data)
    {
        byte[] buff = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            buff[data.length - i - 1] = data[i];
        }
        return buff;
    }
}
