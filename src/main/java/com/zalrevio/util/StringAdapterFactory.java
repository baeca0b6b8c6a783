/*
 * Gives Gson a lenient String adapter. create hands a StringAdapter out only for the String type.
 * That adapter reads JSON null as an empty string and writes a null String as an empty string, so
 * a JSON null never reaches a String field as null.
 */
package com.zalrevio.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson 中的 String：JSON 的 null 读成空串，数字与布尔值读成其文本；写出时 null 写成空串
 */
public class StringAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson tries its other
        // factories.
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<T>) new StringAdapter();
    }

    private static class StringAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return "";
            }
            // Booleans need nextBoolean, because nextString rejects a BOOLEAN token; true is read
            // as "true".
            if (token == JsonToken.BOOLEAN) {
                return String.valueOf(in.nextBoolean());
            }
            // nextString also accepts NUMBER tokens and returns their literal text, so 12.50 is
            // read as "12.50"; an object or array token makes it throw.
            return in.nextString();
        }

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value == null ? "" : value);
        }
    }
}
