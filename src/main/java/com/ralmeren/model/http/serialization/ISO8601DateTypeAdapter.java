/*
 * Serializes java.util.Date values to ISO 8601 strings with milliseconds and parses them back. It
 * is registered through FACTORY, so Gson uses it for Date only.
 */
package com.ralmeren.model.http.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public final class ISO8601DateTypeAdapter extends TypeAdapter<Date> {

    private ISO8601DateTypeAdapter() {
    }

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for other types lets Gson fall through to its other factories;
            // nullSafe makes a JSON null read as a null Date and a null Date write as JSON null.
            return type.getRawType() == Date.class ? (TypeAdapter<T>) new ISO8601DateTypeAdapter().nullSafe() : null;
        }
    };

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        out.value(ISO8601Utils.format(value, true));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        String value = in.nextString();
        ParsePosition pos = new ParsePosition(0);
        try {
            return ISO8601Utils.parse(value, pos);
        } catch (ParseException e) {
            // A malformed string surfaces as a Gson syntax error that carries the original text.
            throw new JsonSyntaxException(value, e);
        }
    }
}
