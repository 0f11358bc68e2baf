/*
 * Converts a java.time.Duration to and from a JSON number of whole milliseconds for Gson, and
 * writes and reads JSON null for a null duration so that a missing value comes back as null.
 */
package me.lorrotix.mcmmomultiplier.gson.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Duration;

/**
 * Writes a duration as its milliseconds, the plain number that ExperienceMultiplierTypeAdapter reads.
 */
public class DurationTypeAdapter extends TypeAdapter<Duration> {

    @Override
    public void write(JsonWriter jsonWriter, Duration duration) throws IOException {
        if (duration == null) {
            jsonWriter.nullValue();
            return;
        }

        // toMillis drops any part below a millisecond, so a duration of 1.5 ms is written as 1 and
        // reads back as 1 ms.
        jsonWriter.value(duration.toMillis());
    }

    @Override
    public Duration read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        return Duration.ofMillis(jsonReader.nextLong());
    }
}
