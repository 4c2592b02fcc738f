package com.ibm.ralsalor.admin.cloudant.datastore;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Writes a Date as UTC text of fixed width, e.g. "2016-03-01T09:05:00.000Z", so that the text sorts
 * in time order, as the views that sort on dates need. Reads any ISO-8601 instant; null stays null.
 */
public class CloudantUTCDateTypeAdapter extends TypeAdapter<Date> {

    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(FORMAT.format(value.toInstant()));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return Date.from(Instant.parse(in.nextString()));
    }
}
