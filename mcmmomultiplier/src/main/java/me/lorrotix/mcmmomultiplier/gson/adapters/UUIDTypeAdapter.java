/*
 * Converts a UUID to and from its JSON string form for Gson, and maps a null UUID to JSON null and
 * back.
 */
package me.lorrotix.mcmmomultiplier.gson.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

/**
 * Writes a UUID as its string form.
 */
public class UUIDTypeAdapter extends TypeAdapter<UUID> {

    @Override
    public void write(JsonWriter jsonWriter, UUID uuid) throws IOException {
        if (uuid == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.value(uuid.toString());
    }

    @Override
    public UUID read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        // UUID.fromString throws IllegalArgumentException on text not in UUID form, so one
        // malformed stored value fails the whole read.
        return UUID.fromString(jsonReader.nextString());
    }
}
